package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * Bind-phone prompt: dataTips is handed to BindPhoneTipsDialog in a Bundle.
 */
public class CheckBindPhoneBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private DataTips dataTips;

        public DataTips getDataTips() {
            return dataTips;
        }

        public static class DataTips implements Serializable {
            private String msge;
            private int clLabel;
            private Button button;

            public String getMsge() {
                return msge;
            }

            public int getClLabel() {
                return clLabel;
            }

            public Button getButton() {
                return button;
            }

            public static class Button implements Serializable {
                private String bindPhone;

                public String getBindPhone() {
                    return bindPhone;
                }
            }
        }
    }
}
