package com.eltator.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.net.model.LoginInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已保存账号的存取。
 * 账号列表以 JSON([{"u":..,"p":..}]) 存在应用私有目录 files/eltator_login_info.json,
 * 按登录先后排列,最近登录的在最后;本次运行中登录过的账号另存一份在内存里(getInnerLoginInfo)。
 * 最近一次登录的账号/密码同时写入 TwUtils 的 eltator_account / eltator_password(自动登录使用)。
 */
public class LoginInfoUtils {

    private static final String FILE_NAME = "eltator_login_info.json";
    private static final String KEY_ACCOUNT = "eltator_account";
    private static final String KEY_PASSWORD = "eltator_password";

    private static final List<LoginInfo> sInnerLoginInfo = new ArrayList<>();

    /**
     * 保存账号并移到最后(最近登录);save 为 false 时不保存密码
     */
    public static synchronized void addLoginInfoToSDCard(Context context, String user, String pwd, boolean save) {
        if (TextUtils.isEmpty(user)) {
            return;
        }
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setU(user);
        loginInfo.setP(save ? pwd : "");
        List<LoginInfo> list = read(context);
        remove(list, user);
        list.add(loginInfo);
        write(context, list);
        remove(sInnerLoginInfo, user);
        sInnerLoginInfo.add(loginInfo);
        TwUtils.setSharePreferences(context, KEY_ACCOUNT, user);
        TwUtils.setSharePreferences(context, KEY_PASSWORD, save ? pwd : null);
    }

    /**
     * 删除账号;删除的是最近登录的账号时同时清除自动登录的账号密码
     */
    public static synchronized void delAccountFromSDCard(Context context, String user) {
        List<LoginInfo> list = read(context);
        if (remove(list, user)) {
            write(context, list);
        }
        remove(sInnerLoginInfo, user);
        if (!TextUtils.isEmpty(user) && user.equals(TwUtils.getStringKeyForValue(context, KEY_ACCOUNT))) {
            TwUtils.setSharePreferences(context, KEY_ACCOUNT, null);
            TwUtils.setSharePreferences(context, KEY_PASSWORD, null);
        }
    }

    public static synchronized boolean isHaveAccountFromSDCard(Context context, String user) {
        for (LoginInfo loginInfo : read(context)) {
            if (TextUtils.equals(loginInfo.getU(), user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 所有保存的账号,最近登录的在最后
     */
    public static synchronized List<LoginInfo> getLoginInfoFromSDCard(Context context) {
        return read(context);
    }

    /**
     * 本游戏包保存的账号。账号存在应用私有目录,保存的账号都属于本包,与 getLoginInfoFromSDCard 相同
     */
    public static synchronized List<LoginInfo> getPackageLoginInfoFromSDCard(Context context) {
        return read(context);
    }

    /**
     * 本次运行中登录过的账号(内存),最近登录的在最后
     */
    public static synchronized List<LoginInfo> getInnerLoginInfo(Context context) {
        return new ArrayList<>(sInnerLoginInfo);
    }

    /**
     * 列表中最近一次登录的账号;不在列表中时取第一个,列表为空时返回 null
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        String lastAccount = TwUtils.getStringKeyForValue(context, KEY_ACCOUNT);
        for (LoginInfo loginInfo : list) {
            if (!TextUtils.isEmpty(lastAccount) && lastAccount.equals(loginInfo.getU())) {
                return loginInfo;
            }
        }
        return list.get(0);
    }

    /**
     * 按账号名去重,保留先出现的一项,顺序不变
     */
    public static List<LoginInfo> removeRepeatLoginInfoNew(List<LoginInfo> list) {
        Map<String, LoginInfo> map = new LinkedHashMap<>();
        for (LoginInfo loginInfo : list) {
            if (!map.containsKey(loginInfo.getU())) {
                map.put(loginInfo.getU(), loginInfo);
            }
        }
        return new ArrayList<>(map.values());
    }

    private static boolean remove(List<LoginInfo> list, String user) {
        boolean removed = false;
        Iterator<LoginInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getU(), user)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static List<LoginInfo> read(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            List<LoginInfo> list = TwUtils.getLoginInfo(context, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return list == null ? new ArrayList<LoginInfo>() : list;
        } catch (Exception e) {
            LogUtil.e("read login info fail: " + e);
            return new ArrayList<>();
        }
    }

    private static void write(Context context, List<LoginInfo> list) {
        try {
            Files.write(new File(context.getFilesDir(), FILE_NAME).toPath(), new Gson().toJson(list).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("save login info fail: " + e);
        }
    }
}
