package com.eltator.gamesdk.zxing;

/**
 * Base of the optional QR scanner helper; ZxingManager loads the implementation by name.
 */
public abstract class AbstractZxingHelper {

    /**
     * A subclass needs a public no-argument constructor to be created by name.
     */
    public AbstractZxingHelper() {
    }

    public abstract void startQRScan(IQRScanLoginSuccessListener listener);
}
