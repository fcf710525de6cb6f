/*
 * Produces a signature for request parameters through a native function.
 */
package com.lorsara.sdk.base.util;

import java.util.Map;

import org.json.JSONObject;

public class SignUtil {
    static{
        // Loads the native library the first time the class is used; if the library is missing,
        // class initialisation fails.
        System.loadLibrary("native-lib");
    }

    public static String getSign(Map<String, String> req){
        // The map is serialised to a JSON object string before signing.
        return getSign(new JSONObject(req).toString());
    }

    public static native String getSign(String req);
}
