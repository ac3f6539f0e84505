/*
 * Reports install, registration and purchase events: each event is first posted to a report
 * server, and registration and purchase are logged to Baidu's action SDK only when that post
 * succeeds. initLogReport configures Baidu with privacy status 0, and onCreateReport later sets
 * the OAID, privacy status 1 and clipboard use. The user name from the last login is kept in a
 * field and sent with purchase reports. Only successful payments are reported.
 */
package com.eltator.logreport.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.gamesdk.logreport.impl.AbstractReporter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaChannel extends AbstractReporter {


    /**
     * Constant ad_id sent with every post to the report server.
     */
    private final String AD_ID_VALUE = "8";
    private final String INSTALL_ACTION = "install";
    private final String REGISTER_ACTION = "game_reg";
    private final String GDTREPAYNUMS_ACTION = "gdtRegPayNums";
    private String adAppId;
    /**
     * Set by onLoginResult; until a login result arrives, purchase posts pass it as null.
     */
    private String uname;

    @Override
    public void initLogReport(final Context application) {
        super.initLogReport(application);
        final TWSDKParams params = TWSDK.getInstance().getSDKParams();
        final String appId = params.getString("app_id");
        final String secretKey = params.getString("secret_key");
        Log.e("MediaReport", "appid = " + appId);
        BaiduAction.enableClip(false);
        BaiduAction.setPrintLog(true);
        // app_id must be a numeric string: a missing or non-numeric value makes Long.parseLong
        // throw here.
        BaiduAction.init(application, Long.parseLong(appId), secretKey);
        BaiduAction.setActivateInterval(application, 3650);
        BaiduAction.setPrivacyStatus(0);
        Log.e("baidu_action", "baidu 初始化完成");
    }

    @Override
    public void onCreateReport(final Context activity, final Bundle savedInstanceState) {
        super.onCreateReport(activity, savedInstanceState);

        // The OAID is passed only when one was obtained; an empty value is skipped.
        if (!TextUtils.isEmpty(TwBaseInfo.gOAId)) {
            BaiduAction.setOaid(TwBaseInfo.gOAId);
        }
        BaiduAction.setPrivacyStatus(1);
        BaiduAction.enableClip(true);

        // The install flag is saved only after the server accepts the post, so a failed post is
        // retried on the next onCreateReport.
        String value = (String) SPUtils.get(activity, INSTALL_ACTION, "");
        if (value == null || value.equals("")) {
            String uuid = Util.getDeviceParams(activity);
            postEltaTor(INSTALL_ACTION, uuid, new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData baseData) {
                    SPUtils.put(activity, INSTALL_ACTION, INSTALL_ACTION);
                }

                @Override
                protected void onError(int ret, String msg) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResultReport(final int requestCode, final String[] permissions, final int[] grantResults) {
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onLoginResult(String uname, String userid) {

        // Kept for onPayReport; every login result also triggers a registration post.
        this.uname = uname;
        Log.i("baidu_action", "LogReportSDK onLoginReport uname: " + uname);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uname", uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onRegisterReport(jsonObject);

    }

    //注册
    private void onRegisterReport(final JSONObject actionParam) {

        Log.i("baidu_action", "LogReportSDK: " + "onRegisterReport");

        // Stays 0 if formatting fails, and then registeration_time is left out of the Baidu
        // params.
        Long registerTime = 0L;

        try {
            // Formats the current local time as 14 digits, year first, which fits in a Long.
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String dateName = df.format(date);
            registerTime = Long.valueOf(dateName);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // getString throws JSONException if uname is absent (JSONObject.put with a null value
            // removes the key), which skips the post entirely.
            uname = actionParam.getString("uname");

            Log.i("baidu_action", "LogReportSDK: " + "onRegisterReport" + " time " + registerTime + ", uname: " + uname);

            if (registerTime != 0L) {
                actionParam.put("registeration_time", registerTime);
            }

            postEltaTor(REGISTER_ACTION, uname, new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData baseData) {
                    // The Baidu REGISTER event is logged only after the report server accepts the
                    // registration.
                    BaiduAction.logAction("REGISTER", actionParam);
                    String js = actionParam.toString();
                    Log.i("baidu_action", "LogReportSDK: BaiduOcpc REGISTER 注册成功 日记 : " + js);
                }

                @Override
                protected void onError(int ret, String msg) {
                    Log.i("baidu_action", "LogReportSDK: " + "TW媒体 注册 不上报: ret : " + ret + ", msg : " + msg);
                }

                @Override
                public void onErrorData(int ret, String msg, String url, String mParameters) {
                    super.onErrorData(ret, msg, url, mParameters);
                    // Errors with ret -1 are not uploaded to the system service; other codes are
                    // sent along with the URL and parameters.
                    if (ret != -1) {
                        SystemService.getInstance().upInfoToServer(101, "LogReportSDK getRegPayMon getRegPayDay上报onError：" + " ret:" + ret + ", msg: " + msg + ", url: " + url + ", mParameters: " + mParameters);
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayReport(final TWPayParams payParams, String payChannel, final boolean isSuccess) {

        //上报的是支付成功
        if (isSuccess) {
            // The order ID goes in ext and the price in money.
            postEltaTor(GDTREPAYNUMS_ACTION, payParams.getOrderID(), uname, payParams.getPrice(), new Callback<TWMEDIA>(TWMEDIA.class) {
                @Override
                protected void onNext(TWMEDIA twmedia) {
                    // Worked example: a price of 30.0 gives 30, but a server money of "6.99"
                    // overrides it to 6, so purchase_money becomes 600; a money string that is not
                    // a number keeps the price-based value.
                    int money = (int) payParams.getPrice();
                    TWMEDIA.Data data = twmedia.getData();
                    if (data != null && !TextUtils.isEmpty(data.getMoney())) {
                        try {
                            money = Float.valueOf(data.getMoney()).intValue();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject actionParam = new JSONObject();
                    try {
                        actionParam.put("purchase_money", money * 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaiduAction.logAction("PURCHASE", actionParam);
                    String js = actionParam.toString();
                    Log.i("baidu_action", "LogReportSDK BaiduOcpc 付费PURCHASE 上报日记 : " + js);
                }

                @Override
                protected void onError(int ret, String msg) {
                    Log.i("baidu_action", "LogReportSDK  BaiduOcpc 付费PURCHASE 不上报: " + msg);
                }

                @Override
                public void onErrorData(int ret, String msg, String url, String mParameters) {
                    super.onErrorData(ret, msg, url, mParameters);
                    if (ret != -1) {
                        SystemService.getInstance().upInfoToServer(101, "LogReportSDK getRegPayMon getRegPayDay上报onError：" + " ret:" + ret + ", msg: " + msg + ", url: " + url + ", mParameters: " + mParameters);
                    }
                }
            });

        }

    }


    /**
     * The money float is sent in its string form, so 30f goes out as "30.0".
     */
    private void postEltaTor(String addDo, String ext, String uname, float money, CommomCallBack callback) {
        TwHttpUtils.getInstance()
                .post()
                .url("https://api.adreport.example/api/sdk_up_data.php")
                .addDo(addDo)
                .addParams("ad_appid", adAppId)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ext", ext)
                .addParams("uname", uname)
                .addParams("money", money + "")
                .build()
                .execute(callback);
    }

    /**
     * Same endpoint as the five-argument overload but without uname and money; install and
     * registration use it.
     */
    private void postEltaTor(String addDo, String ext, CommomCallBack callback) {
        TwHttpUtils.getInstance()
                .post()
                .url("https://api.adreport.example/api/sdk_up_data.php")
                .addDo(addDo)
                .addParams("ad_appid", adAppId)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ext", ext)
                .build()
                .execute(callback);
    }

    /**
     * Response body of the purchase post: BaseData's ret and msg plus an optional data object with
     * a money string.
     */
    public class TWMEDIA extends BaseData {
        private Data data;

        public Data getData() {
            return data;
        }

        @Override
        public String toString() {
            // Prints money as 0 when the response has no data object.
            return "{" +
                    " ret: " + getRet() +
                    ", money: " + (data == null ? 0 : data.getMoney()) +
                    ", msg: " + getMsg() +
                    "}";
        }

        public class Data {
            private String money;

            public String getMoney() {
                return money;
            }
        }
    }
}
