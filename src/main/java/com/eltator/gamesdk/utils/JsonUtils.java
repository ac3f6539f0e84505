package com.eltator.gamesdk.utils;

import com.google.gson.Gson;

/**
 * Gson 转换工具
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * null 或 "" 返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
