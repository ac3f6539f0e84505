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
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }

        public String getUid() {
            return uid;
        }
    }
}
