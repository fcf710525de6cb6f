/*
 * Builds the JSON envelopes that SDKPlugin sends to the engine and declares the native methods
 * that carry them, whose bodies are bound in native code through JNI.
 */
package com.lorsara.sdk.ue4plugin;

import android.util.Log;

import com.lorsara.sdk.base.util.SDKGsonUtil;

import java.util.HashMap;
import java.util.Map;

public class Ue4Message {

    /**
     * Success always uses code 1000 and message "success", with the payload under data, and is
     * logged at error level. Failures carry the SDK's code and message and have no data key.
     */
    protected static String buildSuccessMsg(Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", 1000);
        map.put("message", "success");
        map.put("data", data);
        String json = SDKGsonUtil.toJson(map);
        Log.e("Ue4Message", "buildSuccessMsg: " + json);
        return json;
    }

    protected static String buildFailedMsg(int code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", msg);
        return SDKGsonUtil.toJson(map);
    }

    // initialize -----------------------------
    public static native void initResult(String message);

    // account ---------------------
    public static native void loginResult(String message);

    public static native void logout(String message);

    // web -----------------------------
    public static native void webClose();

    // product ---------------------------
    public static native void queryPurchaseResult(String message);

    public static native void purchaseResult(String message);
}
