package com.eltator.gamesdk.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 多次点击过滤
 */
public class IsFastClickUtils {

    private static final String DEFAULT_TAG = "";
    private static final Map<String, Long> LAST_CLICK_TIMES = new HashMap<>();

    /**
     * 距离上次有效点击不足 ms 毫秒时返回 true
     */
    public static boolean isFastClick(int ms) {
        return isFastClick(ms, DEFAULT_TAG);
    }

    public static synchronized boolean isFastClick(int ms, String tag) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK_TIMES.get(tag);
        if (last != null && now - last < ms) {
            return true;
        }
        LAST_CLICK_TIMES.put(tag, now);
        return false;
    }

    /**
     * 重新允许点击(如支付结果返回后)
     */
    public static synchronized void setFastClickTrue(String tag) {
        LAST_CLICK_TIMES.remove(tag);
    }
}
