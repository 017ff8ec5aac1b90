/*
 * Gson fills the page and its rows by field name, so each field name must equal its JSON key.
 * Getters are the only access. A nested user or message bean stays null when that object is
 * missing from a row.
 */
package com.NorlaVo.GoldStore.Model;

/**
 * One page of conversations (data.conversations). Each row holds the other participant and the
 * latest message.
 */
public class ConversationModel {

    /**
     * Null when the reply has no next page link, or has it as JSON null.
     */
    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private UserBean user;
        private MessageBean message;

        public int getId() {
            return id;
        }

        public UserBean getUser() {
            return user;
        }

        public MessageBean getMessage() {
            return message;
        }

        public static class UserBean {

            private String name;
            private String image;

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }
        }

        public static class MessageBean {

            private String message;

            public String getMessage() {
                return message;
            }
        }
    }
}
