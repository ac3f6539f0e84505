package com.eltator.gamesdk.net.model;

/**
 * Envelope of the v2 API answers: errorCode 0 is success; sessionId is the session the answer opens
 * or continues (phone-code and reset flows pass it on to the next request).
 */
public class BaseDataV2 {
    /**
     * Stays 0 when the answer carries no errorCode, which reads as success.
     */
    private int errorCode;
    private String errorMessage;
    private String sessionId;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSessionId() {
        return sessionId;
    }
}
