/*
 * Wraps one lazily created Gson instance for converting objects to JSON and back, including
 * parsing a JSON array into a typed list.
 */
package com.lorsara.sdk.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson工具类
 */
public class SDKGsonUtil {
    private static Gson gson;

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    private static synchronized Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * @param obj 需要转换的对象
     * @return 返回转换成JSON字符串
     */
    public static String toJson(Object obj) {
        return getGson().toJson(obj);
    }

    /**
     * @param str 转换成对象的JSON格式字符串
     * @param clz 对象
     * @return
     */
    public static <T> T fromJson(String str, Class<T> clz) {
        // When parsing throws, this returns a fresh instance from the class's no-argument
        // constructor instead, or null if that also fails. A null input string yields null without
        // an exception.
        try {
            return getGson().fromJson(str, clz);
        } catch (Exception e) {
            e.printStackTrace();
            T t = null;
            try {
                t = clz.newInstance();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return t;
        }
    }

    /**
     * 将JSON 的数组转换成对应的List
     * @param str
     * @param clz
     * @param <T>
     * @return
     */
    public static <T>  List<T> toList(String str, Class<T> clz){
        List<T> list = new ArrayList<>();
        if(TextUtils.isEmpty(str)){
            return list;
        }
        // Empty or null input has already returned an empty list. Otherwise the text must be a
        // JSON array, and each element is converted to clz separately with no error handling, so
        // malformed input throws.
        JsonArray array = getGson().fromJson(str, JsonArray.class);
        for (int i = 0; i < array.size(); i++) {
            JsonElement elem = array.get(i);
            T t = getGson().fromJson(elem, clz);
            list.add(t);
        }
        return list;
    }
}
