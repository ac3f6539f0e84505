package com.eltator.gamesdk.net.http;

import android.util.Log;

import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Callback of the legacy API: the answer {"ret":1,"msg":...} is parsed whole into T and given to
 * onNext when ret == 1; any other ret, a parse error or a network failure goes to onError and
 * onErrorData.
 */
public abstract class Callback<T> implements CommomCallBack {

    /**
     * This Gson is shared with BaseCallback.
     */
    static final Gson GSON = new Gson();

    private final Class<T> clazz;
    TwHttpRequest request;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onNext(T t);

    protected abstract void onError(int ret, String msg);

    /**
     * Failure with the request's url and parameters, for error reports.
     */
    public void onErrorData(int ret, String msg, String url, String params) {
        Log.e("Callback", "ret: " + ret + ", msg: " + msg + ", url: " + url + ", params: " + params);
    }

    @Override
    public void onSucceed(String result, String mTag, TwHttpRequest request) {
        int ret;
        String msg;
        T t = null;
        try {
            JSONObject json = new JSONObject(result);
            // A missing ret counts as -2, the same as a parse error. Only ret 1 is parsed into T.
            ret = json.optInt("ret", -2);
            msg = json.optString("msg");
            if (ret == 1) {
                t = GSON.fromJson(result, clazz);
            }
        } catch (Exception e) {
            ret = -2;
            msg = "数据解析异常";
        }
        if (t != null) {
            if (t instanceof LoginReturn) {
                // a legacy login answer is the new session
                TwBaseInfo.gSessionObj = (LoginReturn) t;
            }
            onNext(t);
        } else {
            fail(ret, msg);
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        fail(errCode, errMsg);
    }

    /**
     * onError always runs before onErrorData.
     */
    private void fail(int ret, String msg) {
        onError(ret, msg);
        onErrorData(ret, msg, request == null ? null : request.getUrl(),
                request == null ? null : request.getParams());
    }
}
