package com.eltator.gamesdk.eventbus.event;

/**
 * Read state of the messages: "0" when nothing unread is left, so the red point is hidden.
 */
public class RedPointShowEvent {
    private String read;

    /**
     * A String, so compare it with equals("0") and not with ==.
     */
    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}
