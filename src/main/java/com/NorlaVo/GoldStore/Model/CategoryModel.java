/*
 * Gson fills one home-screen category from the reply: its id, name, banner string and a list of
 * SubcategoryBean rows, each with its own id, name and image. Only getters exist, so values come
 * from parsing alone.
 */
package com.NorlaVo.GoldStore.Model;

import java.util.List;

/**
 * A category row of the home screen (data.home.category[]), with its banner and subcategories.
 */
public class CategoryModel {

    private int id;
    private String name;
    private String banner;
    /**
     * Null when the category has no subcategory array in the reply.
     */
    private List<SubcategoryBean> subcategory;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public List<SubcategoryBean> getSubcategory() {
        return subcategory;
    }

    public static class SubcategoryBean {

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
