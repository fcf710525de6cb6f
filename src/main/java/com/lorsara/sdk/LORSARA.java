/*
 * Static entry point for the SDK. init creates a channel implementation by reflection and stores
 * it with the host activity, publish channel, login callback and locale in static fields that the
 * other methods and package classes read. login and purchase require a successful init and throw
 * otherwise. login chooses a dialog mode from the cached users. purchase forwards to the channel
 * with the current user's token and screens its result for a can_pay refusal. The user center and
 * floating button tie logout and account switching together, and release tears down the floating
 * views and the channel.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.IChannelSDK;
import com.lorsara.sdk.base.callback.InitCallback;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.callback.PurchaseCallback;
import com.lorsara.sdk.base.callback.QueryPurchasesCallback;
import com.lorsara.sdk.base.callback.SwitchAccountListener;
import com.lorsara.sdk.base.callback.LORSARALogoutListener;
import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKLogUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;

import java.util.Locale;

public class LORSARA {
    /**
     * Stays null until init gets past reflection, and release resets it, so checkInitialized
     * treats null as "not initialized".
     */
    protected static IChannelSDK channel;
    protected static Activity activity;
    /**
     * Filled from the channel only when empty, so a non-empty value already present is kept;
     * LORSARAAccountManageView compares it to "cn".
     */
    protected static String publishChannel;
    protected static LoginCallback loginCallback;
    protected static Locale locale;
    private static LORSARAFloatingViewV2 floatingView; //悬浮窗按钮

    public static void init(Activity context, InitCallback initCallback) {
        try {
            LORSARA.activity = context;
            ActivityLifecycleTracker.register(context);
            // The channel class is resolved at run time, so whichever implementation is on the
            // classpath is used; if it is absent, the ClassNotFoundException branch below reports
            // code 33.
            Class<?> clazz = Class.forName("com.lorsara.sdk.channel.ChannelSDK");
            // newInstance needs an accessible no-arg constructor. Only the three reflection
            // failures caught below reach onInitFailed; anything else thrown, including from
            // channel.init, propagates to the caller.
            channel = (IChannelSDK) clazz.newInstance();

            if (TextUtils.isEmpty(publishChannel)) {
                publishChannel = channel.getPublishChannel();
            }
            channel.init(context);

            initCallback.onInitSuccess();
        } catch (ClassNotFoundException e) {
            SDKLogUtil.e("lorsara sdk init failed. channel sdk not found.");
            // All three failure branches use the same code 33 and differ only in the message.
            initCallback.onInitFailed(33, "lorsara sdk init failed. channel sdk not found.");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            SDKLogUtil.e("lorsara sdk init failed. channel sdk illegal access.");
            initCallback.onInitFailed(33, "lorsara sdk init failed. channel sdk illegal access.");
            e.printStackTrace();
        } catch (InstantiationException e) {
            SDKLogUtil.e("lorsara sdk init failed. channel sdk instantiation failed.");
            initCallback.onInitFailed(33, "lorsara sdk init failed. channel sdk instantiation failed.");
            e.printStackTrace();
        }
    }

    /**
     * Removes both the LORSARAFloatingView tied to the activity and the V2 button, then destroys
     * the channel; afterwards login and purchase throw until init runs again.
     */
    protected static void release() {
        LORSARAFloatingView.get(activity).remove();
        LORSARAFloatingView.get(activity).detach(activity);

        if (floatingView != null) {
            floatingView.dismissFloatView();
            floatingView = null;
        }

        if (channel != null) {
            channel.onDestroy();
            channel = null;
        }
        // Cleared last because the calls above still use it.
        activity = null;
    }

    /**
     * The callback is kept in a shared static field rather than handed to the dialog. The mode is
     * 3 when a last-login user is stored, 2 when only cached accounts exist, and 1 otherwise. For
     * example, no last user but two cached accounts gives mode 2.
     */
    public static void login(LoginCallback loginCallback) {
        checkInitialized();
        LORSARA.loginCallback = loginCallback;

        LORSARALoginDialog dialog;
        if (UserManager.readLastLoginUser() != null) {
            dialog = new LORSARALoginDialog(activity, 3);
        } else if (!UserManager.getUserCacheList().isEmpty()) {
            dialog = new LORSARALoginDialog(activity, 2);
        } else {
            dialog = new LORSARALoginDialog(activity, 1);
        }

        dialog.show();
    }

    private static void checkInitialized() {
        if (channel == null) {
            // An Error rather than an Exception, so a caller's catch (Exception) will not
            // intercept it.
            throw new ExceptionInInitializerError("SDK not init or ChannelSDK init error.");
        }
    }

    /**
     * Not guarded by checkInitialized, and it uses the static activity.
     */
    public static void logout() {
        SocialLoginManager.getInstance().logout(activity);
    }

    public static void setBaseUrl(String url) {
        SDKLogUtil.e("setBaseUrl:" + url);
        MetaUtil.BASE_URL = url;
    }

    public static void setDebug(boolean isDebug) {
        SDKLogUtil.isDebug = isDebug;
    }

    /**
     * Without a logged-in user it shows a toast and returns without calling the callback at all.
     */
    public static void purchase(String productId, String extParams, PurchaseCallback callback) {
        checkInitialized();
        if (!UserManager.hasLoginUser()) {
            ToastUtils.show(activity, "lorsara_please_login");
            return;
        }

        channel.purchase(productId, extParams, UserManager.getCurrentUser().access_token, new PurchaseCallback() {
            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }

            @Override
            public void onSuccess(String order) {
                JsonObject jsonObject = SDKGsonUtil.fromJson(order, JsonObject.class);
                // Unparseable order data is reported as code 8330.
                if (jsonObject == null) {
                    callback.onFailed(8330, "data parse json error.");
                    return;
                }

                // The refusal branch runs only when can_pay is present and false; an order without
                // can_pay goes straight to onSuccess.
                if (jsonObject.has("can_pay") && !jsonObject.get("can_pay").getAsBoolean()) {
                    String msg = "";
                    int realType = jsonObject.get("real_type").getAsInt();
                    double price = jsonObject.get("price").getAsDouble();
                    double maxPrice = jsonObject.get("once_quota").getAsDouble();
                    double totalQuota = jsonObject.get("month_quota").getAsDouble();
                    double quota = jsonObject.get("remaining_quota").getAsDouble();
                    // Type 31 shows the ban tip. Types 32 and 33 show the once-limit tip when
                    // price exceeds once_quota and the month-limit tip otherwise, each with its
                    // own fixed pair of leading numbers. For example, month_quota 200 and
                    // remaining_quota 30 give the values 200, 170 and 30. Any other type leaves
                    // msg empty but still shows the tip view.
                    if (realType == 31) {
                        msg = String.format(SDKResourceUtil.getString(activity, "lorsara_pay_ban_tip"), 8);
                    } else if (realType == 32) {
                        if (price > maxPrice) {
                            msg = String.format(SDKResourceUtil.getString(activity, "lorsara_pay_once_limit_tip"), 8, 16, maxPrice);
                        } else {
                            msg = String.format(SDKResourceUtil.getString(activity, "lorsara_pay_month_limit_tip"), 8, 16, totalQuota, totalQuota - quota, quota);
                        }
                    } else if (realType == 33) {
                        if (price > maxPrice) {
                            msg = String.format(SDKResourceUtil.getString(activity, "lorsara_pay_once_limit_tip"), 16, 18, maxPrice);
                        } else {
                            msg = String.format(SDKResourceUtil.getString(activity, "lorsara_pay_month_limit_tip"), 16, 18, totalQuota, totalQuota - quota, quota);
                        }
                    }
                    LORSARARealNameTipView tipView = new LORSARARealNameTipView(activity, msg, null);
                    ViewGroup view = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                    // The tip is layered over the stored activity's root view, and the caller's
                    // callback is never invoked on this path.
                    view.addView(tipView);
                    return;
                }
                callback.onSuccess(order);
            }
        });
    }

    /**
     * Changes the application-level resources, not just this activity's, and keeps the locale in
     * the static field.
     */
    public static void setLocale(Activity activity, String code) {
        SDKLogUtil.i("set language : " + code);
        Resources resources = activity.getApplication().getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        configuration.locale = locale = DeviceUtil.getLocalByCode(code);
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, LORSARAWebActivity.class);
        intent.putExtra("url", url);
        // The result comes back to the calling activity under request code 5651.
        activity.startActivityForResult(intent, 5651);
    }

    public static void setQueryPurchasesCallback(QueryPurchasesCallback callback) {
        // Silently ignored before init, so it has to be called after init to take effect.
        if (LORSARA.channel != null) {
            LORSARA.channel.setQueryPurchasesCallback(callback);
        }
    }

    public static void userCenter(SwitchAccountListener switchAccountListener, LORSARALogoutListener logoutListener) {
        // With no logged-in user, the user center is skipped and this is treated as a
        // switch-account request.
        if (!UserManager.hasLoginUser()) {
            switchAccountListener.onSwitchAccountBtnClick();
            return;
        }

        LORSARAUserCenterDialog.showUserCenter(activity, () -> logoutAndSwitch(switchAccountListener), () -> logoutWithCallback(logoutListener));
    }

    /**
     * Both exit paths log out and hide the button; this one tolerates a null listener, while
     * logoutAndSwitch calls its listener unchecked.
     */
    private static void logoutWithCallback(LORSARALogoutListener logoutListener) {
        logout();
        hideFloatView(activity);
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    private static void logoutAndSwitch(SwitchAccountListener switchAccountListener) {
        logout();
        hideFloatView(LORSARA.activity);
        switchAccountListener.onSwitchAccountBtnClick();
    }

    /**
     * Acts on the shared static button; the activity argument is not used.
     */
    public static void hideFloatView(Activity activity) {
        if (floatingView != null) {
            floatingView.dismissFloatView();
            floatingView = null;
        }
    }

    public static void showFloatView(Activity activity, SwitchAccountListener switchAccountListener, LORSARALogoutListener logoutListener) {
        if (!MetaUtil.showReg(activity)) {
            return;
        }

        // The button and its click listeners are created once and reused, so later calls with
        // different listeners keep the first ones until hideFloatView clears the field.
        if (floatingView == null) {
            floatingView = new LORSARAFloatingViewV2(activity);
            floatingView.setOnClickListener(v -> onFloatClick(switchAccountListener, logoutListener, v));
        }
        floatingView.showFloat();
    }

    private static void onFloatClick(SwitchAccountListener switchAccountListener, LORSARALogoutListener logoutListener, View view) {
        userCenter(switchAccountListener, logoutListener);
    }

    /**
     * The host should forward its results here; both managers receive every result, whatever the
     * request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SocialLoginManager.getInstance().onActivityResult(requestCode, resultCode, intent);
        UserManager.handleFacebookResult(requestCode, resultCode, intent);
    }
}
