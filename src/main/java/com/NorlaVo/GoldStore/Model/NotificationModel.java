package com.NorlaVo.GoldStore.Model;

/**
 * One page of notifications (data.current). Its next_page_url is requested as is for the next page.
 */
public class NotificationModel {

    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String description;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
