/*
 * Carries the bind-phone prompt as nested holders: Data wraps DataTips, which holds the message,
 * an int label and the Button texts.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * Bind-phone prompt: its DataTips is handed to BindPhoneTipsDialog in a Bundle.
 */
public class CheckBindPhoneBean {

    /**
     * Static nested, so each class serializes on its own without the outer CheckBindPhoneBean,
     * which is not Serializable.
     */
    public static class Data implements Serializable {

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

            /**
             * Must be Serializable too, because DataTips holds it as a field and Java
             * serialization writes the whole graph.
             */
            public static class Button implements Serializable {
                private String bindPhone;

                public String getBindPhone() {
                    return bindPhone;
                }
            }
        }
    }
}
