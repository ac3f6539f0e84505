package com.eltator.gamesdk.net.model;

/**
 * Pay state of an order: data.success is true once the order is paid.
 */
public class QueryOrderResultBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
