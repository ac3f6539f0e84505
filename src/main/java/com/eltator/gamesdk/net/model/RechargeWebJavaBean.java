package com.eltator.gamesdk.net.model;

/**
 * Answer of the pay request: a QR code text, a pay page URL or an Alipay order string, by pay type.
 */
public class RechargeWebJavaBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String qrCode;
        private String payUrl;
        private String appInfo;

        public String getQrCode() {
            return qrCode;
        }

        public String getPayUrl() {
            return payUrl;
        }

        public String getAppInfo() {
            return appInfo;
        }
    }
}
