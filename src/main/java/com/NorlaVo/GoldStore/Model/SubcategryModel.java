package com.NorlaVo.GoldStore.Model;

/**
 * One page of subcategories (data.subcategory). The rows are parsed separately from its data
 * array into DataBean.
 */
public class SubcategryModel {

    public static class DataBean {

        private int id;
        private String name;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
