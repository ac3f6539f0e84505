package com.eltator.gamesdk.net.model;

/**
 * Answer of the real-name (anti-addiction) verification: data.age is the age on the ID card.
 */
public class FcmBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Stays 0 when the answer omits age.
         */
        private int age;

        public int getAge() {
            return age;
        }
    }
}
