/*
 * Mirrors the init answer as three groups under data: UI switches, with the one-tap setting nested
 * in OnceLoginData, customer-service contacts, and the voucher switch. Most switches are primitive
 * ints, so a field the answer omits reads as 0. For regHidden, passportCheck and onceLoginStatus,
 * 0 keeps the default behaviour: registration shown, no verification step, no one-tap offer.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of /v2022/init, cached as a string under "INITLOGINDATA": UI switches, customer service and
 * voucher settings of the game.
 */
public class InitBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private UiConfig uiConfig;
        private Customer customer;
        private VoucherConfig voucherConfig;

        public UiConfig getUiConfig() {
            return uiConfig;
        }

        public Customer getCustomer() {
            return customer;
        }

        public VoucherConfig getVoucherConfig() {
            return voucherConfig;
        }
    }

    public static class UiConfig {
        private int regHidden;
        /**
         * A nested object, not a flag; it stays null unless set, so check it before reading
         * onceLoginStatus.
         */
        private OnceLoginData onceLoginData;
        private int passportCheck;
        /**
         * A string kept beside the int passportCheck switch.
         */
        private String passportCheckStr;
        private int showBuoy;
        private String prepaidUrl;
        /**
         * Same name as the switch in GetGameCssBean.Data, but it is read here from the init
         * answer.
         */
        private int scanSwitch;
        private int useMixSdk;
        private String mixSdkUrl;
        private int checkUp;

        /**
         * 1 hides registration.
         */
        public int getRegHidden() {
            return regHidden;
        }

        public OnceLoginData getOnceLoginData() {
            return onceLoginData;
        }

        /**
         * 1 asks for the verification step before login.
         */
        public int getPassportCheck() {
            return passportCheck;
        }

        public String getPassportCheckStr() {
            return passportCheckStr;
        }

        public int getShowBuoy() {
            return showBuoy;
        }

        public String getPrepaidUrl() {
            return prepaidUrl;
        }

        public int getScanSwitch() {
            return scanSwitch;
        }

        public int getUseMixSdk() {
            return useMixSdk;
        }

        public String getMixSdkUrl() {
            return mixSdkUrl;
        }

        public int getCheckUp() {
            return checkUp;
        }
    }

    public static class OnceLoginData {
        private int onceLoginStatus;

        /**
         * 1 offers the carrier one-tap login.
         */
        public int getOnceLoginStatus() {
            return onceLoginStatus;
        }
    }

    /**
     * Holds some of the contact channels found in GetGameCssBean.Data (onkf and kft), plus pyqn,
     * which that class does not have.
     */
    public static class Customer {
        private String onkf;
        private String kft;
        private String pyqn;

        public String getOnkf() {
            return onkf;
        }

        public String getKft() {
            return kft;
        }

        public String getPyqn() {
            return pyqn;
        }
    }

    /**
     * Its only field keeps the snake_case name use_voucher, unlike the camelCase fields around it.
     */
    public static class VoucherConfig {
        private int use_voucher;

        public int getUse_voucher() {
            return use_voucher;
        }
    }
}
