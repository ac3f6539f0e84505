/*
 * Loads a QR scan helper by reflective class name when an instance is built and forwards scan
 * requests to it; getInstance shares one instance through double-checked locking on a volatile
 * field.
 */
package com.eltator.gamesdk.zxing;

public class ZxingManager {
    private static volatile ZxingManager instance;
    private AbstractZxingHelper zxingHelper;

    public ZxingManager() {
        try {
            Class<?> helper = Class.forName("com.journeyapps.barcodescanner.custom.TWZxingHelper");
            // If the class is absent or cannot be instantiated or cast, zxingHelper stays null and
            // startScan does nothing.
            zxingHelper = (AbstractZxingHelper) helper.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ZxingManager getInstance() {
        if (instance == null) {
            synchronized (ZxingManager.class) {
                if (instance == null) {
                    instance = new ZxingManager();
                }
            }
        }
        return instance;
    }

    public void startScan(IQRScanLoginSuccessListener listener) {
        if (zxingHelper != null) {
            zxingHelper.startQRScan(listener);
        }
    }
}
