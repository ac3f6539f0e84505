package com.eltator.gamesdk.model.vo;

/**
 * An account name and password typed or picked on the login views.
 */
public class Access {
    private String userName;
    private String password;

    /**
     * With this constructor, both fields stay null until they are set.
     */
    public Access() {
    }

    public Access(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
