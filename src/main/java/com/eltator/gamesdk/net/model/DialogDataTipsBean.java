/*
 * Holds the tips dialog text (msge) and its back button label; AuthenticationBean carries it as
 * data_tips.
 */
package com.eltator.gamesdk.net.model;

public class DialogDataTipsBean {
    private String msge;
    private Button button;

    public String getMsge() {
        return msge;
    }

    public Button getButton() {
        return button;
    }

    public static class Button {
        private String user_back;

        public String getUser_back() {
            return user_back;
        }
    }
}
