package com.NorlaVo.GoldStore.Model;

/**
 * One page of categories (data.category) for the category picker. The rows are parsed separately
 * from its data array into DataBean.
 */
public class ChooseModel {

    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private String name;
        private int type;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }
}
