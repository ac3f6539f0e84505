/*
 * Nests the settings under data. Both levels are Serializable, so the answer can travel in a
 * Bundle or an Intent. The contact channels are strings; the unread count and the scan switch are
 * ints.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * Customer-service and site settings of the game (getGameCss). "0" marks a channel that is not offered.
 */
public class GetGameCssBean extends BaseData implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String onkf;
        private String kfq;
        private String pyq;
        private String gzh;
        private String kft;
        private String download_url;
        private String game_url;
        /**
         * Count of unread online-service messages; as a primitive it reads 0 when absent.
         */
        private int onkf_unread;
        /**
         * An int switch; InitBean.UiConfig carries a field of the same name.
         */
        private int scanSwitch;

        /**
         * Online customer-service URL.
         */
        public String getOnkf() {
            return onkf;
        }

        /**
         * Service QQ number.
         */
        public String getKfq() {
            return kfq;
        }

        /**
         * QQ group key.
         */
        public String getPyq() {
            return pyq;
        }

        /**
         * WeChat official account.
         */
        public String getGzh() {
            return gzh;
        }

        /**
         * Service hotline.
         */
        public String getKft() {
            return kft;
        }

        /**
         * Download and game site URLs, kept as sent.
         */
        public String getDownload_url() {
            return download_url;
        }

        public String getGame_url() {
            return game_url;
        }

        public int getOnkf_unread() {
            return onkf_unread;
        }

        public int getScanSwitch() {
            return scanSwitch;
        }
    }
}
