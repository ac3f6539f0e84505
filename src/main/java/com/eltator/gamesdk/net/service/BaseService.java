package com.eltator.gamesdk.net.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * Server addresses of the SDK, and the server setting that every request url goes through.
 */
public class BaseService {

    public static final String BASE_URL = "https://sdkapi.sdkhost.example/api/sdk.php";
    public static final String DATAS_URL = "https://sdkapi.sdkhost.example/api/datas.php";
    public static final String V2_URL = "https://sdkapi.sdkhost.example/v2022/";
    public static final String REPORT_URL = "https://sdkapi.sdkhost.example/api/report.php";
    public static final String XIEYIHTML = "https://sdkapi.sdkhost.example/xieyi.html";

    private static final String SERVER_PROPERTY = "eltator.server";
    private static final String SERVER_META_DATA = "ELTATOR_SERVER";

    /**
     * The server setting: system property "eltator.server", else the app's meta-data
     * "ELTATOR_SERVER"; null when neither is set.
     */
    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) && TwBaseInfo.gContext != null) {
            try {
                Context context = TwBaseInfo.gContext;
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    server = info.metaData.getString(SERVER_META_DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(server) ? null : server;
    }

    /**
     * Replaces scheme://host[:port] of the url by the server setting, keeping path and query.
     * The url is returned unchanged when no server is set or it has no scheme.
     */
    public static String rewriteUrl(String url) {
        String server = getServer();
        if (server == null || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < pathStart) {
                pathStart = i;
            }
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
