/*
 * Gates all logging on the public isDebug flag and maps each public method to an android.util.Log
 * level under a fixed tag.
 */
package com.lorsara.sdk.base.util;

import android.util.Log;

/**
 * 封装Log
 */
public class SDKLogUtil {
    /**
     * Defaults to false, so nothing is logged until a caller sets it.
     */
    public static boolean isDebug;
    public static void d(Object msg) {
        log("LORSARA", msg, 2);
    }

    public static void i(Object msg) {
        log("LORSARA", msg, 3);
    }

    public static void e(Object msg){
        log("LORSARA", msg, 5);
    }

    public static void net(Object msg){
        log("LORSARA-HTTP", msg, 6);
    }

    private static void log(String tag, Object msg, int level) {
        if(!isDebug){
            return;
        }
        /** 如果没有打印出来,请检查isDebug是否等于true */
        if (msg == null) {
            // A null message is logged as the text "null".
            msg = "null";
        }
        switch (level) {
            case 1:
                Log.v(tag, msg.toString());
                break;
            case 2:
                Log.d(tag, msg.toString());
                break;
            case 3:
                Log.i(tag, msg.toString());
                break;
            case 4:
                Log.w(tag, msg.toString());
                break;
            case 5:
                String str = msg.toString();
                //分段打印
                int max = 2001 - tag.length();
                while (str.length() > max) {
                    Log.e(tag, str.substring(0, max));
                    str = str.substring(max);
                }
                Log.e(tag, str);
                break;
            case 6:
                Log.e(tag, msg.toString());
                break;
        }
    }
}
