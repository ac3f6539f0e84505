package com.eltator.gamesdk.net.model;

/**
 * Answer of the v2 logins (account, phone code, one-tap); sessionId is the new session.
 */
public class LoginInfoBean extends BaseDataV2 {
    /**
     * Null when the answer has no data block; LoginReturn.setInfoBean then keeps its earlier user
     * fields.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String uname;
        private String pwd;
        /**
         * A long here; LoginReturn keeps it as a String through String.valueOf.
         */
        private long uid;
        private int cancelResetLogin;
        private String cancelResetMsg;
        private boolean adult;
        private int reg;
        private boolean upgrade;
        /**
         * A String compared with "1", unlike the boolean adult and the int reg.
         */
        private String fcm;
        private int age;
        private int bindPhone;
        private String phone;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }

        public long getUid() {
            return uid;
        }

        /**
         * 1 when the account was pending deletion and this login cancelled it (message in cancelResetMsg).
         */
        public int getCancelResetLogin() {
            return cancelResetLogin;
        }

        public String getCancelResetMsg() {
            return cancelResetMsg;
        }

        public boolean isAdult() {
            return adult;
        }

        /**
         * 1 when this login also created the account.
         */
        public int getReg() {
            return reg;
        }

        /**
         * true when the account was already upgraded (renamed), so the upgrade is not offered.
         */
        public boolean isUpgrade() {
            return upgrade;
        }

        /**
         * "1" when the real-name verification is done.
         */
        public String getFcm() {
            return fcm;
        }

        public int getAge() {
            return age;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public String getPhone() {
            return phone;
        }
    }
}
