package com.eltator.gamesdk.net.service;

import android.util.Log;

import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;

/**
 * Sends SDK-side problem reports to the report server.
 */
public class SystemService {

    private static volatile SystemService instance;

    public static SystemService getInstance() {
        if (instance == null) {
            synchronized (SystemService.class) {
                if (instance == null) {
                    instance = new SystemService();
                }
            }
        }
        return instance;
    }

    /**
     * Posts do=upInfoToServer with the report type and text; the answer is only logged.
     */
    public void upInfoToServer(int type, String info) {
        TwHttpUtils.getInstance()
                .post()
                .url(BaseService.REPORT_URL)
                .addDo("upInfoToServer")
                .addParams("type", type + "")
                .addParams("info", info)
                .build()
                .execute(new CommomCallBack() {
                    @Override
                    public void onSucceed(String result, String mTag, TwHttpRequest request) {
                        Log.i("SystemService", "upInfoToServer: " + result);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        Log.e("SystemService", "upInfoToServer failed: " + errCode + " " + errMsg);
                    }
                });
    }
}
