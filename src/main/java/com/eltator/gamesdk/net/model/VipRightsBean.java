package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * The VIP rights; status "true" when the user's level has the right.
 */
public class VipRightsBean extends BaseDataV2 {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String status;
        private String text;
        private String icon;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }
    }
}
