/*
 * Static helpers for device state: switching the app's locale, mapping short language codes to
 * locales, saving a bitmap to the shared image store, reading settings values and measuring the
 * physical screen. Every method is independent and keeps no state. The screen-size helpers return
 * 0 instead of failing when no Activity is given.
 */
package com.lorsara.sdk.base.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 设备工具
 */
public class DeviceUtil {


    /**
     * Changes the JVM default locale and also the application-wide Resources, so strings loaded
     * afterwards through the application's resources use the new language.
     */
    public static void setLocal(Activity context, Locale locale) {
        Resources resources = context.getApplication().getResources();
        Configuration configuration = new Configuration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * 获取对应的地区
     *
     * @param code
     * @return
     */
    public static Locale getLocalByCode(String code) {
        // Any unknown code falls back to English, as does "en". For example "tl" yields a Thai
        // locale and "vl" a Vietnamese one. A null code throws NullPointerException from the
        // string switch.
        switch (code) {
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "tw":
                return Locale.TAIWAN;
            case "id":
                return new Locale("id");
            case "tl":
                return new Locale("th");
            case "vl":
                return new Locale("vi");
            case "en":
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * On Android 6.0 and later this returns false without writing when the storage write
     * permission has not been granted at runtime; below 6.0 the check is skipped.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        context.grantUriPermission(context.getPackageName(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ContentResolver resolver = context.getContentResolver();
        // The current time in milliseconds is appended to the title so that repeated saves get
        // distinct names. insertImage returns the new content URI as a string, or null on failure,
        // and the empty check turns null into false.
        String url = MediaStore.Images.Media.insertImage(resolver, bitmap, "lorsara_guset_user_info" + System.currentTimeMillis(), "");
        return !TextUtils.isEmpty(url);
    }

    /**
     * 获取设备的AndroidId
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 屏幕高度
     */
    public static int getScreenHeight(Activity activity) {
        if(activity == null) {
            return 0;
        }
        // Uses the real display size, which includes the areas taken by system bars. Before API 17
        // the getRawHeight method is called by reflection, and any failure there leaves the result
        // at 0.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int displayHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            displayHeight = realMetrics.heightPixels;
        } else {
            try {
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                displayHeight = (Integer) getRawHeight.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return displayHeight;
    }
    /**
     *获取屏幕宽度
     */
    public static int getScreenWidth(Activity activity){
        if(activity == null) {
            return 0;
        }
        // Same approach as getScreenHeight: real metrics from API 17 on, reflective getRawWidth
        // before that, and 0 on failure.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int displayWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            displayWidth = realMetrics.widthPixels;
        } else {
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                displayWidth = (Integer) getRawWidth.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return displayWidth;
    }

    /**
     *根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue){
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 is 28.0, which gives 28 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getDeviceName(Context context){
        // Reads the secure setting named bluetooth_name, which gives null when that setting is
        // absent.
        return Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
    }

}
