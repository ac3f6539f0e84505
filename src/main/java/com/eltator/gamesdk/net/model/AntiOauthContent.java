package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * Button labels of the anti-addiction notice; an empty label hides its button.
 */
public class AntiOauthContent implements Serializable {
    /**
     * Every field is a String, so the whole object can be serialized.
     */
    private String nameFcm;
    private String appLogout;
    private String userLogout;
    private String userBack;

    public String getNameFcm() {
        return nameFcm;
    }

    public String getAppLogout() {
        return appLogout;
    }

    public String getUserLogout() {
        return userLogout;
    }

    public String getUserBack() {
        return userBack;
    }
}
