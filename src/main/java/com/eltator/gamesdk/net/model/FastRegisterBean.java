package com.eltator.gamesdk.net.model;

/**
 * A random account proposed by the server (not yet registered).
 */
public class FastRegisterBean extends BaseDataV2 {
    /**
     * Null when the answer has no data block.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String uname;
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
