package com.eltator.gamesdk.net.model;

/**
 * Answer of checkBindPhones: code 1 = a phone is bound (upgrade allowed), -16 = no phone bound.
 */
public class CheckBindPhonesBean extends BaseData {
    /**
     * This is separate from ret, which is the request result. It stays 0 when absent, which is
     * neither 1 nor -16.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
