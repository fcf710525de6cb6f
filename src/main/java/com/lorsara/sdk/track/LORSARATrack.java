/*
 * Forwards game analytics events to Adjust and Firebase Analytics, each used only when its classes
 * are present at runtime. Init registers lifecycle callbacks that pass activity resume and pause
 * to Adjust, detects the two libraries and sets them up. Until Init runs, both flags are false and
 * every tracking method does nothing. TrackEvent reads a JSON description and picks, for each
 * library, a user event, a purchase with revenue or a plain event.
 */
package com.lorsara.sdk.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.lorsara.sdk.base.util.ClassUtil;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKLogUtil;

public class LORSARATrack {
    /**
     * Set in Init from a runtime class lookup; every Adjust call here is guarded by it.
     */
    private static boolean adjustSupport;
    private static boolean firebaseSupport;
    /**
     * Only assigned when firebaseSupport is true, which is also the guard on every use.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void Init(Activity activity) {
        // Registered on the application, so resume and pause of every activity reach Adjust, not
        // only those of the activity passed in.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                LORSARATrack.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LORSARATrack.onPaused();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        adjustSupport = ClassUtil.classIsExist("com.adjust.sdk.Adjust");
        firebaseSupport = ClassUtil.classIsExist("com.google.firebase.analytics.FirebaseAnalytics");

        if (adjustSupport) {
            initAdjust(activity);
        }
        if (firebaseSupport) {
            initFirebase(activity);
        }
    }

    private static void initFirebase(Context activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    private static void initAdjust(Context activity) {
        // When the SDK log is in debug mode, events go to the sandbox with debug logging;
        // otherwise they go to production with logs suppressed.
        String environment = SDKLogUtil.isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        // The app token is read from the application meta-data key adjust_token.
        AdjustConfig config = new AdjustConfig(activity, MetaUtil.getApplicationMetaValue(activity, "adjust_token"), environment);
        if (environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
            config.setLogLevel(LogLevel.DEBUG);
        } else {
            config.setLogLevel(LogLevel.SUPRESS);
        }
        Adjust.onCreate(config);
    }

    public static void FirebaseTrackEvent(String eventName) {
        if (firebaseSupport) {
            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Also sets the analytics user id, which stays on later events, and adds the id as a userId
     * parameter to this event.
     */
    public static void FirebaseTrackEvent(String eventName, String userId) {
        if (firebaseSupport) {
            mFirebaseAnalytics.setUserId(userId);
            Bundle params = new Bundle();
            params.putString("userId", userId);
            mFirebaseAnalytics.logEvent(eventName, params);
        }

    }

    /**
     * value and currency are the standard Firebase parameter names for an amount and its currency
     * code.
     */
    public static void FirebaseTrackPurchase(String eventName, double money, String currencyType) {
        if (firebaseSupport) {
            Bundle params = new Bundle();
            params.putDouble("value", money);
            params.putString("currency", currencyType);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    public static void AdJustTrackEvent(String eventName) {
        if (adjustSupport) {
            AdjustEvent adjustEvent = new AdjustEvent(eventName);
            Adjust.trackEvent(adjustEvent);
        }
    }

    public static void AdJustTrackPurchase(String eventName, double money, String currencyType) {
        if (adjustSupport) {
            AdjustEvent adjustEvent = new AdjustEvent(eventName);
            adjustEvent.setRevenue(money, currencyType);
            Adjust.trackEvent(adjustEvent);
        }
    }

    public static void AdJustTrackEvent(String eventName, String userId) {
        if (adjustSupport) {
            AdjustEvent adjustEvent = new AdjustEvent(eventName);
            // Added as a session callback parameter, so the id is attached to later events as
            // well, not just this one.
            Adjust.addSessionCallbackParameter("userId", userId);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Expects a JSON object in which adJust and firebase name the event for each library; either
     * or both may be present. For each library, userId wins over price, and a purchase needs both
     * currency and price. For example {"adJust":"ev","currency":"USD","price":"4.99"} sends an
     * Adjust revenue event of 4.99 USD and nothing to Firebase.
     */
    public static void TrackEvent(String eventJson) {
        if (TextUtils.isEmpty(eventJson)) {
            SDKLogUtil.e("TrackEvent content is null");
            return;
        }
        SDKLogUtil.i("TrackEvent: " + eventJson);
        JsonObject eventObj = SDKGsonUtil.fromJson(eventJson, JsonObject.class);

        //打点adjust
        if (eventObj.has("adJust")) {
            String event = eventObj.get("adJust").getAsString();

            if (eventObj.has("userId")) {
                String payUserId = eventObj.get("userId").getAsString();
                AdJustTrackEvent(event, payUserId);
            } else {
                if (eventObj.has("currency") && eventObj.has("price")) {
                    String currency = eventObj.get("currency").getAsString();
                    String price = eventObj.get("price").getAsString();
                    // A price that does not parse as a number is printed as a stack trace, and
                    // Adjust then gets no event at all.
                    try {
                        double money = Double.parseDouble(price);
                        AdJustTrackPurchase(event, money, currency);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AdJustTrackEvent(event);
                }
            }
        }
        //打点firebase
        if (eventObj.has("firebase")) {
            String event = eventObj.get("firebase").getAsString();

            if (eventObj.has("userId")) {
                String payUserId = eventObj.get("userId").getAsString();
                FirebaseTrackEvent(event, payUserId);
            } else {
                if (eventObj.has("currency") && eventObj.has("price")) {
                    String currency = eventObj.get("currency").getAsString();
                    String price = eventObj.get("price").getAsString();
                    // As with Adjust, a price that does not parse leaves Firebase with no event.
                    try {
                        double money = Double.parseDouble(price);
                        FirebaseTrackPurchase(event, money, currency);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    FirebaseTrackEvent(event);
                }
            }
        }
    }

    /**
     * Called from the lifecycle callbacks registered in Init whenever any activity resumes or
     * pauses.
     */
    public static void onResume() {
        if (adjustSupport) {
            Adjust.onResume();
        }
    }

    public static void onPaused() {
        if (adjustSupport) {
            Adjust.onPause();
        }
    }
}
