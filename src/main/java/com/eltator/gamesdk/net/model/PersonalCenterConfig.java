package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Menu of the user centre: the entries (uiConfigList) and the current activity entry (hdConfig).
 */
public class PersonalCenterConfig extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private UiConfig hdConfig;
        private List<UiConfig> uiConfigList;

        public UiConfig getHdConfig() {
            return hdConfig;
        }

        public List<UiConfig> getUiConfigList() {
            return uiConfigList;
        }

        public static class UiConfig {
            private String url;
            private String icon;
            private String label;
            private boolean activity;

            public String getUrl() {
                return url;
            }

            public String getIcon() {
                return icon;
            }

            public String getLabel() {
                return label;
            }

            /**
             * true marks the activity entry once it is put in the menu list.
             */
            public boolean isActivity() {
                return activity;
            }

            public void setActivity(boolean activity) {
                this.activity = activity;
            }
        }
    }
}
