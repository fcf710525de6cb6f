/*
 * Detects optional libraries at runtime by checking whether a named class can be loaded, so
 * features can follow what the app bundles.
 */
package com.lorsara.sdk.base.util;

/**
 * 类相关工具
 */
public class ClassUtil {

    /**
     * 是否支持FB
     *
     * @return
     */
    public static boolean isSupportFB() {
        return classIsExist("com.facebook.FacebookSdk");
    }

    /**
     * Class.forName also initialises the class when it is found. Only ClassNotFoundException is
     * caught, so other loading errors propagate to the caller.
     */
    public static boolean classIsExist(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否支持谷歌登录
     *
     * @return
     */
    public static boolean isSupportGoogleLogin() {
        return classIsExist("com.google.android.gms.auth.api.signin.GoogleSignInAccount");
    }

    /**
     * 是否支持统计
     *
     * @return
     */
    public static boolean isSupportTrack() {
        return classIsExist("com.lorsara.sdk.track.LORSARATrack");
    }
}
