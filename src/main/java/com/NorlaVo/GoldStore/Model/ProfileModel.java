package com.NorlaVo.GoldStore.Model;

/**
 * The signed-in user's profile (data.profile). Its own ads are parsed separately from the product
 * array into ProductBean.
 */
public class ProfileModel {

    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {

        private String name;
        private String image;
        private String phone;
        private String email;
        private String product_number;
        private double latitude;
        private double longitude;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getProduct_number() {
            return product_number;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class ProductBean {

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
