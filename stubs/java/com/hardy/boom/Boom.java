/*
 * Stand-in for the Boom event-tracing library (com.hardy.boom). Nothing is sent anywhere: each
 * finished event is logged with android.util.Log (tag "Boom").
 */
package com.hardy.boom;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Boom {

    private static final String TAG = "Boom";
    private static final Map<String, Map<String, String>> sOpenEvents = new HashMap<>();

    public static Event create(String event) {
        return new Event(event);
    }

    /** Adds a value to the event; it is reported when the event ends. */
    public static synchronized void put(String event, String key, String value) {
        Map<String, String> data = sOpenEvents.get(event);
        if (data == null) {
            data = new LinkedHashMap<>();
            sOpenEvents.put(event, data);
        }
        data.put(key, value);
    }

    public static void endEvent(String event) {
        endEvent(event, true, null);
    }

    public static synchronized void endEvent(String event, boolean status, String message) {
        Map<String, String> data = sOpenEvents.remove(event);
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        data.put("status", String.valueOf(status));
        if (message != null) {
            data.put("message", message);
        }
        String line = event + " " + data;
        Log.i(TAG, line);
    }

    public static class Event {
        private final String event;
        private boolean status = true;
        private String message;

        Event(String event) {
            this.event = event;
        }

        public Event message(String message) {
            this.message = message;
            return this;
        }

        public Event status(boolean status) {
            this.status = status;
            return this;
        }

        public void endEvent() {
            Boom.endEvent(event, status, message);
        }
    }
}
