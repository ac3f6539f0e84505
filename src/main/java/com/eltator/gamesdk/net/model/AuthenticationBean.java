package com.eltator.gamesdk.net.model;

/**
 * Real-name state: the answer of setFcm, also kept by TwConnectSDK for the logged-in user
 * (code 1 = verified, age from the id card).
 */
public class AuthenticationBean extends BaseData {
    /**
     * This is separate from ret in BaseData: ret is the request result and code the verification
     * result.
     */
    private int code;
    private int age;
    private String playero;
    /**
     * Null when the answer carries no tips.
     */
    private DialogDataTipsBean data_tips;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * "dialog" when a tips dialog (data_tips) must follow the verification.
     */
    public String getPlayero() {
        return playero;
    }

    public DialogDataTipsBean getData_tips() {
        return data_tips;
    }
}
