package com.NorlaVo.GoldStore.Model;

/**
 * One page of product cards (data.product). The cards are parsed separately from its data array,
 * and from the favourites list, into DataBean.
 */
public class ProductsModel {

    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String price;
        private String image;
        private boolean has_favorite;
        private boolean is_pinned;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getImage() {
            return image;
        }

        public boolean isHas_favorite() {
            return has_favorite;
        }

        public void setHas_favorite(boolean has_favorite) {
            this.has_favorite = has_favorite;
        }

        public boolean isIs_pinned() {
            return is_pinned;
        }
    }
}
