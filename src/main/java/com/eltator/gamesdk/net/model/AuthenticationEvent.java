package com.eltator.gamesdk.net.model;

/**
 * EventBus event asking for real-name verification; msg is the notice text.
 */
public class AuthenticationEvent {
    /**
     * Both fields are final, so an event never changes after construction.
     */
    private final String msg;
    private final AntiOauthContent antiOauthContent;

    public AuthenticationEvent(String msg, AntiOauthContent antiOauthContent) {
        this.msg = msg;
        this.antiOauthContent = antiOauthContent;
    }

    public AntiOauthContent getAntiOauthContent() {
        return antiOauthContent;
    }

    public String getMsg() {
        return msg;
    }
}
