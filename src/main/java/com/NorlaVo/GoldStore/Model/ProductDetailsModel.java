/*
 * Holds the ad details as plain beans: a ProductBean with its owner in UserBean and its slider
 * media in a list of ImagesBean, plus SimilarGoodsBean for the similar ads. Every nested type
 * implements Serializable, so a ProductBean can be written out together with its user and images.
 * That works only when the list it holds is itself of a Serializable class. The beans have getters
 * only, except has_favorite, which both ProductBean and SimilarGoodsBean let callers change after
 * the bean is filled.
 */
package com.NorlaVo.GoldStore.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the beans of the ad details reply (data.product). ProductBean travels to the edit form as a
 * Serializable extra, so it and every bean it holds are Serializable.
 */
public class ProductDetailsModel {

    /**
     * Fields that are never set keep their Java defaults. A missing number reads 0, a missing flag
     * reads false, and name, user or images read null, so callers must check user and images
     * before use.
     */
    public static class ProductBean implements Serializable {

        private int id;
        private String name;
        private String img;
        /**
         * Price is a double here, while SimilarGoodsBean keeps its price as a String, so the two
         * cannot be compared or formatted the same way without converting one of them.
         */
        private double price;
        private String category;
        private int category_id;
        private String sub_category;
        private int subcategory_id;
        private String type;
        private String price_statuse;
        private int caliber;
        private double gram;
        private double money;
        private String desc;
        private int view;
        private double latitude;
        private double longitude;
        private String phone;
        private boolean has_bill;
        private boolean has_favorite;
        private boolean allow_msg;
        private boolean is_pinned;
        private boolean is_repost;
        private boolean has_video;
        /**
         * Writing this bean also writes the owner, which is why UserBean is Serializable; a null
         * user is simply written as null.
         */
        private UserBean user;
        private List<ImagesBean> images;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public double getPrice() {
            return price;
        }

        public String getCategory() {
            return category;
        }

        public int getCategory_id() {
            return category_id;
        }

        public String getSub_category() {
            return sub_category;
        }

        public int getSubcategory_id() {
            return subcategory_id;
        }

        public String getType() {
            return type;
        }

        public String getPrice_statuse() {
            return price_statuse;
        }

        public int getCaliber() {
            return caliber;
        }

        public double getGram() {
            return gram;
        }

        public double getMoney() {
            return money;
        }

        public String getDesc() {
            return desc;
        }

        public int getView() {
            return view;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getPhone() {
            return phone;
        }

        public boolean isHas_bill() {
            return has_bill;
        }

        public boolean isHas_favorite() {
            return has_favorite;
        }

        /**
         * The one setter on this bean; it lets the favourite state change without a fresh reply.
         */
        public void setHas_favorite(boolean has_favorite) {
            this.has_favorite = has_favorite;
        }

        public boolean isAllow_msg() {
            return allow_msg;
        }

        public boolean isIs_pinned() {
            return is_pinned;
        }

        public boolean isIs_repost() {
            return is_repost;
        }

        public boolean isHas_video() {
            return has_video;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * Returns the held list itself, not a copy, so a caller that changes it changes this bean.
         */
        public List<ImagesBean> getImages() {
            return images;
        }

        /**
         * The owner of the ad.
         */
        public static class UserBean implements Serializable {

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

        /**
         * One slider entry: img_type "1" is an image, anything else a video.
         */
        public static class ImagesBean implements Serializable {

            private String image;
            /**
             * Held as text, so only the exact string "1" marks an image; null, "01" or any other
             * text all fall to the video case.
             */
            private String img_type;

            public String getImage() {
                return image;
            }

            public String getImg_type() {
                return img_type;
            }
        }

        /**
         * An ad of the same subcategory, parsed separately from similar_goods.
         */
        public static class SimilarGoodsBean implements Serializable {

            private int id;
            private String name;
            /**
             * Kept as the reply's text, unlike ProductBean's double price.
             */
            private String price;
            private String img;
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

            public String getImg() {
                return img;
            }

            public boolean isHas_favorite() {
                return has_favorite;
            }

            /**
             * Lets a similar-ads card change its favourite state in place, as
             * ProductBean.setHas_favorite does.
             */
            public void setHas_favorite(boolean has_favorite) {
                this.has_favorite = has_favorite;
            }

            public boolean isIs_pinned() {
                return is_pinned;
            }
        }
    }
}
