// Stand-in for the Adjust attribution SDK (ad service, not rebuilt): keeps the events and
// session parameters it is given where a test can read them, and logs them. Nothing is tracked
// before onCreate.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    public static AdjustConfig config;
    public static int resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w("Adjust", "not created, event dropped: " + event.eventToken);
            return;
        }
        trackedEvents.add(event);
        Log.i("Adjust", "trackEvent " + event.eventToken + " " + event.revenue + " " + event.currency + " " + sessionCallbackParameters);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    /**
     * Only counts calls here, unlike the Adjust SDK, whose onResume and onPause drive session
     * tracking.
     */
    public static void onResume() {
        resumed++;
    }

    public static void onPause() {
        resumed--;
    }
}
