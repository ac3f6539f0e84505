package com.eltator.gamesdk.net.model;

/**
 * Answer of a registration; sessionId is the session of the new account.
 */
public class RegisterBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String uname;
        private String uid;

        public String getUname() {
            return uname;
        }

        public String getUid() {
            return uid;
        }
    }
}
