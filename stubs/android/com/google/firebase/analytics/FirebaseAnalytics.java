// Stand-in for Firebase Analytics (analytics service, not rebuilt): keeps the events and user id
// it is given where a test can read them, and logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * There are no name checks here, whereas Firebase drops events with invalid or reserved names.
     */
    public void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params);
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params + " user " + userId);
    }

    public void setUserId(String id) {
        userId = id;
    }
}
