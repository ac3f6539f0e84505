/*
 * Wraps the legacy notices answer as a list of entries, each with a link, a date, a title, a read
 * state and a string notice id.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * The user's notices (get_gg), newest first.
 */
public class NoticeBean extends BaseData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String URL;
        private String tdate;
        private String title;
        /**
         * A primitive int, so an entry without a read field counts as 0, unread.
         */
        private int read;
        private String notice_id;

        public String getURL() {
            return URL;
        }

        public String getTdate() {
            return tdate;
        }

        public String getTitle() {
            return title;
        }

        /**
         * 0 unread, 1 read.
         */
        public int getRead() {
            return read;
        }

        public String getNotice_id() {
            return notice_id;
        }
    }
}
