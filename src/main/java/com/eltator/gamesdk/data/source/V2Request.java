/*
 * Sends one POST to the v2 server and turns its JSON answer into a bean for a Result callback.
 * post copies the caller's parameters and adds the session's sessionid and uid where the caller
 * gave none. It sends them encrypted, then calls either onSuccess, or onFail with the request's
 * URL and parameters. params builds the ordered map the repositories pass in.
 */
package com.eltator.gamesdk.data.source;

import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared request of the repositories: an encrypted POST to V2_URL + method. The answer
 * {"errorCode":0,"errorMessage":...,"data":...} is success when errorCode is 0; it is then parsed
 * into the callback's bean (the whole answer, or only its "data").
 */
public final class V2Request {

    private static final Gson GSON = new Gson();

    public interface Result<T> {
        void onSuccess(T bean);

        void onFail(int code, String msg, String url, String params);
    }

    private V2Request() {
    }

    public static <T> void post(String method, Map<String, String> params, final Class<T> clazz,
                                final boolean parseData, final Result<T> result) {
        TwHttpUtils.PostBuilder builder = TwHttpUtils.getInstance().postV2()
                .url(BaseService.V2_URL + method)
                .setEncrypt(true);
        // A new map, so the caller's map is left as it was; the caller's keys come first, then
        // sessionid and uid.
        Map<String, String> all = new LinkedHashMap<>(params);
        if (TwBaseInfo.gSessionObj != null) {
            // Keys are case-sensitive: a caller's "sessionId" does not stop "sessionid" from being
            // added.
            if (!all.containsKey("sessionid")) {
                all.put("sessionid", text(TwBaseInfo.gSessionObj.getSessionid()));
            }
            if (!all.containsKey("uid")) {
                all.put("uid", text(TwBaseInfo.gSessionObj.getUid()));
            }
        }
        for (Map.Entry<String, String> e : all.entrySet()) {
            builder.addParams(e.getKey(), e.getValue());
        }
        final TwHttpRequest request = builder.build();
        request.execute(new CommomCallBack() {
            @Override
            public void onSucceed(String answer, String mTag, TwHttpRequest req) {
                int code;
                String msg;
                T bean = null;
                try {
                    JSONObject json = new JSONObject(answer);
                    // A missing errorCode counts as -2, a failure; a missing errorMessage becomes
                    // an empty string.
                    code = json.optInt("errorCode", -2);
                    msg = json.optString("errorMessage");
                    if (code == 0) {
                        Object data = json.opt("data");
                        // With parseData false the whole answer becomes the bean; with true only
                        // "data" does, and a missing or null "data" still reports success with a
                        // null bean.
                        if (!parseData) {
                            bean = GSON.fromJson(answer, clazz);
                        } else if (data != null && data != JSONObject.NULL) {
                            bean = GSON.fromJson(data.toString(), clazz);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a failed Gson conversion ends up here as code -2.
                    code = -2;
                    msg = "数据解析异常";
                }
                if (code == 0) {
                    result.onSuccess(bean);
                } else {
                    result.onFail(code, msg, request.getUrl(), request.getParams());
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                result.onFail(errCode, errMsg, request.getUrl(), request.getParams());
            }
        });
    }

    /**
     * Parameters from key, value pairs, in order.
     */
    public static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        // Pairs are read two at a time, so an odd last key is dropped: params("a","1","b") gives
        // {a=1}, because at i=2 the test 3 < 3 fails. A repeated key keeps its first position and
        // takes the later value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
