package com.eltator.gamesdk.eventbus.event;

/**
 * Result of the real-name authentication, sent to the anti-addiction notice.
 */
public class AntiOauthEvent {
    private boolean success;

    /**
     * AuthenticationDialog posts true once a real-name result is confirmed.
     */
    public AntiOauthEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
