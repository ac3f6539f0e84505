/*
 * Holds the v2 pay record answer: data.recordList lists each order's product name, pay time and
 * amount, and data.payTotal gives their total.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Paid orders of the user in a time range, with their total.
 */
public class PayRecordBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Record> recordList;
        private String payTotal;

        public List<Record> getRecordList() {
            return recordList;
        }

        public String getPayTotal() {
            return payTotal;
        }

        public static class Record {
            private String productName;
            private String payTime;
            /**
             * Amounts, payTotal included, are strings, so they keep the server's formatting and
             * must be parsed before any arithmetic.
             */
            private String money;

            public String getProductName() {
                return productName;
            }

            public String getPayTime() {
                return payTime;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
