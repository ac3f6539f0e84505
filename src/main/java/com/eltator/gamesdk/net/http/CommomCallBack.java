package com.eltator.gamesdk.net.http;

/**
 * Raw answer of a request: the body text on success, or the failure code and message
 * (-1 for network errors, the HTTP status otherwise). Called on the main thread.
 */
public interface CommomCallBack {

    /**
     * mTag is the request's do name, or null when none was given.
     */
    void onSucceed(String result, String mTag, TwHttpRequest request);

    void onFailure(int errCode, String errMsg);
}
