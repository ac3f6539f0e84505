package com.eltator.gamesdk.net.model;

public class CheckAccountHasPhoneBean extends BaseDataV2 {
    /**
     * Null when the answer has no data block.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String phone;

        /**
         * The full bound number; the views mask it themselves.
         */
        public String getPhone() {
            return phone;
        }
    }
}
