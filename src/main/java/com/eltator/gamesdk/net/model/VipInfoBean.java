package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * VIP level of the user: points, current level, progress (bar 0..1) to the next level.
 */
public class VipInfoBean extends BaseDataV2 implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String pointsDesc;
        private int points;
        private String vipName;
        private float bar;
        private int vipUpNeed;
        private String vipNextLevel;
        private String vipDesc;

        /**
         * URL of the points rules page.
         */
        public String getPointsDesc() {
            return pointsDesc;
        }

        public int getPoints() {
            return points;
        }

        public String getVipName() {
            return vipName;
        }

        public float getBar() {
            return bar;
        }

        public int getVipUpNeed() {
            return vipUpNeed;
        }

        public String getVipNextLevel() {
            return vipNextLevel;
        }

        /**
         * URL of the VIP rules page.
         */
        public String getVipDesc() {
            return vipDesc;
        }
    }
}
