package com.eltator.gamesdk.zxing;

/**
 * Told when a QR-code login was confirmed.
 */
public interface IQRScanLoginSuccessListener {
    /**
     * Called once the scanned login is confirmed; it carries no data.
     */
    void onQRLoginSuccess();
}
