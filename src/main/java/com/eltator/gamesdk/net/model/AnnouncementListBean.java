/*
 * Holds the v2 announcement list: each entry has a title, a push time, a link and an HTML body,
 * under BaseDataV2's error fields.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

public class AnnouncementListBean extends BaseDataV2 {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String pushTime;
        private String url;
        private String content;

        public String getTitle() {
            return title;
        }

        /**
         * Kept as the server's string and not parsed here.
         */
        public String getPushTime() {
            return pushTime;
        }

        public String getUrl() {
            return url;
        }

        /**
         * HTML text of the announcement.
         */
        public String getContent() {
            return content;
        }
    }
}
