/*
 * Reads values from the application's manifest meta-data and caches the server base address in a
 * static field. Each lookup fetches the package's ApplicationInfo with meta-data included. When
 * the package cannot be found, each falls back to a fixed value.
 */
package com.lorsara.sdk.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class MetaUtil {

    /**
     * Cached base address. Once it is non-empty, getBaseURL returns it without reading the
     * manifest again. It is public, so other code can overwrite it.
     */
    public static String BASE_URL = "";
    /**
     * 获取服务器域名
     * @param context
     * @return
     */
    public static String getBaseURL(Context context){
        if(TextUtils.isEmpty(BASE_URL)){
            BASE_URL =  MetaUtil.getApplicationMetaValue(context, "base_url");
        }
        if(BASE_URL == null){
            BASE_URL = "";
        }
        // Appends a slash when one is missing, so "api/v1" becomes "api/v1/". A missing entry
        // becomes "/", which is non-empty and so is not read again on later calls.
        if(!BASE_URL.endsWith("/")){
            BASE_URL += "/";
        }
        return BASE_URL;
    }

    public static boolean showReg(Context context){
        return MetaUtil.getBooleanMetaValue(context, "show_reg");
    }

    /**
     * 获取boolean类型的MetaValue
     *
     * @param context
     * @param name
     * @return
     */
    public static boolean getBooleanMetaValue(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key reads as false, while an unknown package reads as true.
            return info.metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 获取int类型的MetaValue
     *
     * @param context 上下文对象
     * @param key     键
     */
    public static Integer getIntValue(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key and an unknown package both give 1.
            return info.metaData.getInt(key, 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * 获取指定Key对应的value
     *
     * @param context
     * @param name
     * @return
     */
    public static String getApplicationMetaValue(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives null from getString, but an unknown package gives an empty
            // string.
            return info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
