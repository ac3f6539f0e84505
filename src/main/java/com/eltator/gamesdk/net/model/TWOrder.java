package com.eltator.gamesdk.net.model;

import java.io.Serializable;

public class TWOrder {

    /**
     * A voucher usable on an order of at least minOrderMoney; checked marks the one chosen.
     */
    public static class VoucherBean implements Serializable {
        private float money;
        private float minOrderMoney;
        private String title;
        private String expiredTime;
        private String code;
        private boolean checked;

        public float getMoney() {
            return money;
        }

        public float getMinOrderMoney() {
            return minOrderMoney;
        }

        public String getTitle() {
            return title;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public String getCode() {
            return code;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
