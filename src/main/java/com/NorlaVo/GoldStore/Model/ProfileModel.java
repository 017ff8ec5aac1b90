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

    /**
     * A card of the user's own ads (data.profile.product), the same card as a product list's.
     */
    public static class ProductBean extends ProductsModel.DataBean {
    }
}
