/*
 * Connects the Unreal engine's Java side to the LORSARA SDK. Each public method forwards an engine
 * request to LORSARA, most of them by posting it to the activity's UI thread. Each SDK callback is
 * wrapped by Ue4Message into a JSON envelope and handed back through one of its native methods.
 * init comes first; a successful login shows the floating view, from which the player can log out
 * or switch account and so restart login.
 */
package com.lorsara.sdk.ue4plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorsara.sdk.LORSARA;
import com.lorsara.sdk.base.callback.InitCallback;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.callback.PurchaseCallback;
import com.lorsara.sdk.base.util.ClassUtil;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKLogUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.track.LORSARATrack;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class SDKPlugin {

    /**
     * Setting the locale and initializing the SDK share one UI-thread task, so the locale is
     * always set before LORSARA.init starts. The result reaches the engine only through initResult.
     */
    public static void init(Activity activity, final String lang) {
        SDKLogUtil.i("SDK init : " + lang);
        activity.runOnUiThread(() -> {
            setLanguage(activity, lang);
            LORSARA.init(activity, new InitCallback() {
                @Override
                public void onInitSuccess() {
                    Ue4Message.initResult(Ue4Message.buildSuccessMsg("success"));
                }

                @Override
                public void onInitFailed(int code, String errMsg) {
                    SDKLogUtil.i("SDK init Failed. " + errMsg);
                    Ue4Message.initResult(Ue4Message.buildFailedMsg(code, errMsg));
                }
            });

            if (ClassUtil.isSupportTrack())
            {
                LORSARATrack.Init(activity);
            }
        });
    }

    public static void setBaseUrl(String baseUrl) {
        LORSARA.setBaseUrl(baseUrl);
    }

    public static void setDebug(boolean isDebug) {
        LORSARA.setDebug(isDebug);
    }

    public static void setLanguage(Activity context, String language) {
        LORSARA.setLocale(context, language);
    }

    /**
     * Login needs WRITE_EXTERNAL_STORAGE. When it is missing, this call only asks for it with
     * request code 9956 and starts no login, so the engine gets no loginResult from it. When it is
     * held, doLogin runs.
     */
    public static void login(Activity context) {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(
                    context, SDKResourceUtil.getString(context, "lorsara_storage_permission_prompt"),
                    9956,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
        }
        else {
            doLogin(context);
        }
    }

    public static void logout(Activity context) {
        // Both steps are posted to the UI thread in this order, so the SDK logout is queued before
        // the floating view is hidden.
        context.runOnUiThread(LORSARA::logout);
        hideFloatView(context);
    }

    private static void doLogin(Activity context) {
        context.runOnUiThread(() -> LORSARA.login(new LoginCallback() {
            @Override
            public void onSuccess(String s) {
                // The floating view is shown before the engine hears of the login. The success
                // string is parsed into a JsonObject so that it is nested under data as an object,
                // not as a quoted string.
                showFloatView(context);
                JsonObject object = SDKGsonUtil.fromJson(s, JsonObject.class);
                Ue4Message.loginResult(Ue4Message.buildSuccessMsg(object));
            }

            @Override
            public void onFailed(int code, String errMsg) {
                Ue4Message.loginResult(Ue4Message.buildFailedMsg(code, errMsg));
            }
        }));
    }

    public static void setQueryPurchasesCallback() {
        // Unlike most calls here, the registration is not posted to the UI thread, and query
        // results reach the engine only after this has been called.
        LORSARA.setQueryPurchasesCallback(s -> {
            JsonObject object = SDKGsonUtil.fromJson(s, JsonObject.class);
            Ue4Message.queryPurchaseResult(Ue4Message.buildSuccessMsg(object));
        });
    }

    public static void purchase(Activity context, String serverCode, String roleCode, String productId, String extendInfo) {
        // The three engine values become one JSON object with keys server_id, role_id and payload,
        // passed to LORSARA.purchase as its data string. A JSONException is only printed, and the
        // purchase still goes ahead with whatever keys were put.
        JSONObject json = new JSONObject();
        try {
            json.put("server_id", serverCode);
            json.put("role_id", roleCode);
            json.put("payload", extendInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        context.runOnUiThread(() -> LORSARA.purchase(productId, data, new PurchaseCallback() {
            @Override
            public void onSuccess(String s) {
                JsonObject object = SDKGsonUtil.fromJson(s, JsonObject.class);
                Ue4Message.purchaseResult(Ue4Message.buildSuccessMsg(object));
            }

            @Override
            public void onFailed(int code, String errMsg) {
                Ue4Message.purchaseResult(Ue4Message.buildFailedMsg(code, errMsg));
            }
        }));
    }

    public static void TrackEvent(String jsonData) {
        // This is the same isSupportTrack guard that init uses, so when tracking is not available
        // each event is dropped with an error log.
        if (!ClassUtil.isSupportTrack())
        {
            SDKLogUtil.e("SDK not support track.");
            return;
        }

        LORSARATrack.TrackEvent(jsonData);
    }

    public static void userCenter(Activity context) {
        // The first callback switches account: it logs out, tells the engine, then runs login
        // again, including its permission check. The second callback only tells the engine of the
        // logout.
        context.runOnUiThread(() ->
            LORSARA.userCenter(
                () -> {
                    LORSARA.logout();
                    Ue4Message.logout(Ue4Message.buildSuccessMsg("success"));
                    login(context);
                },
                () -> {
                    Ue4Message.logout(Ue4Message.buildSuccessMsg("success"));
                }));
    }

    public static void openUrl(Activity context, String url) {
        context.runOnUiThread(() ->
                LORSARA.openUrl(context, url));
    }

    public static void showFloatView(Activity context) {
        context.runOnUiThread(() -> LORSARA.showFloatView(context,
                () -> {
                    LORSARA.logout();
                    Ue4Message.logout(Ue4Message.buildSuccessMsg("success"));
                    login(context);
                }, () -> {
                    Ue4Message.logout(Ue4Message.buildSuccessMsg("success"));
                    hideFloatView(context);
                }));
    }

    /**
     * A result with code 5651 only tells the engine that the web page closed and is not forwarded;
     * results with any other request code go to LORSARA.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of the SDK's web page
        if(requestCode == 5651)
        {
            Ue4Message.webClose();
        }
        else
            LORSARA.onActivityResult(requestCode, resultCode, data);
    }

    public static void hideFloatView(Activity context) {
        context.runOnUiThread(() -> LORSARA.hideFloatView(context));
    }
}
