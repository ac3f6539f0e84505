/*
 * Holds one POST request's url and parameters, taken from a PostBuilder, and sends them with
 * HttpURLConnection on the TwHttpUtils pool. The builder's do name leads the parameters, and appid
 * and channel from TwBaseInfo are added when the builder did not set them. execute can show a
 * loading dialog, then sends the form either plain or as one Base64 JSON data field with an MD5
 * sign. Back on the main thread it closes the dialog and calls onSucceed with the body for a 2xx
 * answer, or onFailure with the status or -1. The request also gives its url and plain parameters
 * to both callback kinds for their error reports.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;
import android.util.Base64;

import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One built POST request. execute() runs it on the pool of TwHttpUtils and hands the answer
 * text (or the failure) to the callback on the main thread.
 */
public class TwHttpRequest {

    /**
     * Used for both the connect and the read timeout, so one request can hold a pool thread for
     * about 15 seconds in each phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private final TwHttpUtils http;
    private final String url;
    private final String tag;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final boolean encrypt;
    private final boolean showDialog;
    private final Activity activity;
    private final String dialogMsg;

    TwHttpRequest(TwHttpUtils.PostBuilder builder) {
        http = builder.http;
        // The url is kept after BaseService.rewriteUrl, and getUrl returns this rewritten form.
        url = BaseService.rewriteUrl(builder.url);
        tag = builder.doName;
        if (builder.doName != null) {
            // Put in first so do leads the form, and a builder param also named do would replace
            // its value but keep this first place.
            params.put("do", builder.doName);
        }
        params.putAll(builder.params);
        // appid and channel are added only when the caller did not set them and the global is not
        // null, so a request built with channel=abc keeps abc.
        if (!params.containsKey("appid") && TwBaseInfo.gAppId != null) {
            params.put("appid", TwBaseInfo.gAppId);
        }
        if (!params.containsKey("channel") && TwBaseInfo.gChannelId != null) {
            params.put("channel", TwBaseInfo.gChannelId);
        }
        encrypt = builder.encrypt;
        showDialog = builder.showDialog;
        activity = builder.activity;
        dialogMsg = builder.dialogMsg;
    }

    /** The url actually requested (after the server setting). */
    public String getUrl() {
        return url;
    }

    /** The plain parameters as form text, for error reports. */
    public String getParams() {
        // Always the plain form, even for an encrypted request, so error reports show the readable
        // parameters.
        return encodeForm(params);
    }

    public void execute(final CommomCallBack callBack) {
        // Both callback kinds read this field in their failure path to report url and params, so
        // it is set before the request starts.
        if (callBack instanceof Callback) {
            ((Callback<?>) callBack).request = this;
        } else if (callBack instanceof BaseCallback) {
            ((BaseCallback<?>) callBack).request = this;
        }
        // Without an activity no dialog is shown, even when the builder asked for one, and then
        // none is cancelled either.
        final boolean dialog = showDialog && activity != null;
        if (dialog) {
            http.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity gets no dialog, but the cancel call later still runs,
                    // since it depends only on the flag.
                    if (!activity.isFinishing()) {
                        if (dialogMsg == null) {
                            TwLoadingDialog.showDialogForLoading(activity);
                        } else {
                            TwLoadingDialog.showDialogForLoading(activity, dialogMsg, true);
                        }
                    }
                }
            });
        }
        http.executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // Stays -1 for any failure other than a non-2xx status, such as a timeout or an
                // unknown host.
                int errCode = -1;
                String errMsg = null;
                try {
                    body = send();
                } catch (HttpStatusException e) {
                    errCode = e.status;
                    errMsg = e.getMessage();
                } catch (Exception e) {
                    errMsg = "网络异常: " + e;
                }
                final String result = body;
                final int code = errCode;
                final String msg = errMsg;
                http.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog) {
                            TwLoadingDialog.cancelDialogForLoading();
                        }
                        // With no callback the request still runs and the dialog is still closed.
                        if (callBack == null) {
                            return;
                        }
                        // send returns a string for every 2xx answer, even an empty one, so null
                        // here means the request failed.
                        if (result != null) {
                            callBack.onSucceed(result, tag, TwHttpRequest.this);
                        } else {
                            callBack.onFailure(code, msg);
                        }
                    }
                });
            }
        });
    }

    private String send() throws IOException {
        String form;
        // In encrypted mode, params such as {do: login, appid: 1} become one JSON object. The
        // UTF-8 bytes of that JSON are Base64 encoded without line breaks as data, and sign is the
        // MD5 string of data, so the body holds only data and sign.
        if (encrypt) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                try {
                    json.put(e.getKey(), e.getValue());
                } catch (Exception ignored) {
                }
            }
            String data = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            LinkedHashMap<String, String> encrypted = new LinkedHashMap<>();
            encrypted.put("data", data);
            encrypted.put("sign", MD5.getMD5String(data));
            form = encodeForm(encrypted);
        } else {
            form = encodeForm(params);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = form.getBytes("UTF-8");
            // The exact body length is set so the connection streams the bytes at that fixed
            // length instead of chunking them.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            // Any status outside 200 to 299 becomes an exception carrying the status, which
            // execute turns into onFailure with that status and the text HTTP plus the number.
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The whole body is read into memory and decoded as UTF-8.
            return buffer.toString("UTF-8");
        } finally {
            // The connection is released in finally, on success and on any exception.
            conn.disconnect();
        }
    }

    private static String encodeForm(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                // Null values are skipped, so a key whose value is null is not sent at all in the
                // plain form.
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
