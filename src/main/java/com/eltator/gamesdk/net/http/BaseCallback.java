package com.eltator.gamesdk.net.http;

/**
 * Callback of the v2 API: every answer that parses into T goes to onNext (the caller checks its
 * errorCode); a network or parse failure goes to onError with the request's url and parameters.
 */
public abstract class BaseCallback<T> implements CommomCallBack {

    private final Class<T> clazz;
    /**
     * Set by TwHttpRequest.execute. It is null when onFailure runs without a request, and then url
     * and params are null too.
     */
    TwHttpRequest request;

    public BaseCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onNext(T t);

    protected abstract void onError(int code, String msg, String url, String params);

    @Override
    public void onSucceed(String result, String mTag, TwHttpRequest request) {
        T t = null;
        try {
            // A null or empty answer makes Gson return null, which counts as a parse failure.
            t = Callback.GSON.fromJson(result, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (t != null) {
            onNext(t);
        } else {
            // The failure goes through onFailure so that the url and params are attached as well.
            onFailure(-2, "数据解析异常");
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        onError(errCode, errMsg, request == null ? null : request.getUrl(),
                request == null ? null : request.getParams());
    }
}
