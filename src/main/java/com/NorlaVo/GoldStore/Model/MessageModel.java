/*
 * Gson fills the page and its DataBean rows by field name. The extra constructors let a message be
 * built in code with the same fields, so it can sit in the same list as parsed ones. A row holds
 * its sender both as user_id and inside UserBean, and only the UserBean id has a getter.
 */
package com.NorlaVo.GoldStore.Model;

/**
 * One page of chat messages (data.messages), newest first. A sent message is also built locally
 * from the reply's fields with the DataBean constructor.
 */
public class MessageModel {

    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int conversation_id;
        private String message;
        private String created_at;
        private int user_id;
        private UserBean user;

        /**
         * The no-argument constructor is there because the class also has one with arguments; Gson
         * uses a no-argument constructor when one exists.
         */
        public DataBean() {
        }

        /**
         * Takes every field in one call. user may be null if the caller passes none, and getUser
         * then returns null.
         */
        public DataBean(int conversation_id, String message, String created_at, int user_id, UserBean user) {
            this.conversation_id = conversation_id;
            this.message = message;
            this.created_at = created_at;
            this.user_id = user_id;
            this.user = user;
        }

        public String getMessage() {
            return message;
        }

        public String getCreated_at() {
            return created_at;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * The sender of the message.
         */
        public static class UserBean {

            private int id;
            private String name;
            private String image;

            /**
             * Gson builds the sender through this constructor, while the three-argument one serves
             * code that makes a sender locally.
             */
            public UserBean() {
            }

            public UserBean(int id, String name, String image) {
                this.id = id;
                this.name = name;
                this.image = image;
            }

            public int getId() {
                return id;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
