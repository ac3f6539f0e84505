/*
 * Wraps the game event answer as data.eventInfo, which holds the on/off state, icon and page
 * address. It extends neither envelope, so it carries no error code. Every level is Serializable,
 * so the whole object can be passed between screens.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * The current game event (activity page) shown in the user centre.
 */
public class GameEventBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private EventInfo eventInfo;

        public EventInfo getEventInfo() {
            return eventInfo;
        }
    }

    public static class EventInfo implements Serializable {
        /**
         * A primitive boolean, so false when unset.
         */
        private boolean status;
        private String icon;
        private String address;

        public boolean isStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }

        public String getAddress() {
            return address;
        }
    }
}
