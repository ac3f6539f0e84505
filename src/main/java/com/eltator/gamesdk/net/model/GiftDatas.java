package com.eltator.gamesdk.net.model;

/**
 * One gift code of the user; had 1 = the code is already taken by this user.
 */
public class GiftDatas {
    private String name;
    private String e_date;
    private String content;
    private String code;
    /**
     * Stays 0 when absent, which reads as not taken.
     */
    private int had;

    public String getName() {
        return name;
    }

    public String getE_date() {
        return e_date;
    }

    public String getContent() {
        return content;
    }

    public String getCode() {
        return code;
    }

    public int getHad() {
        return had;
    }
}
