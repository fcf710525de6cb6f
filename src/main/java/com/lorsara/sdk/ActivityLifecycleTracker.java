/*
 * Follows the application's activity lifecycle on behalf of one activity handed to register. When
 * that activity resumes, it forwards the resume to the active channel. When it is destroyed, it
 * closes the loading dialog, clears the social login manager's activity, releases SDK state and
 * then unregisters itself. Events from any other activity pass through untouched, and the single
 * tracker and activity are kept in static fields shared by these callbacks.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorsara.sdk.base.IChannelSDK;
import com.lorsara.sdk.base.LoadingDialog;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityLifecycleTracker instance;
    private static Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the registered activity triggers the channel resume, and the null check skips the
        // call when no channel has been set yet.
        if (activity.equals(ActivityLifecycleTracker.currentActivity)) {
            IChannelSDK channel = LORSARA.channel;
            if (channel != null)  channel.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.equals(currentActivity)) {
            LoadingDialog.onDestroy();
            // Release SDK state tied to the destroyed activity
            SocialLoginManager.currentActivity = null;
            LORSARA.release();
            // Unregistering goes through currentActivity to reach the Application, so it must
            // happen before that field is nulled on the next lines.
            currentActivity.getApplication().unregisterActivityLifecycleCallbacks(instance);
            instance = null;
            currentActivity = null;
        }
    }


    /**
     * Each call overwrites both static fields and registers a new instance. Only the destruction
     * of the most recently stored activity runs the teardown and unregisters that instance.
     */
    protected static void register(Activity activity) {
        currentActivity = activity;
        instance = new ActivityLifecycleTracker();
        currentActivity.getApplication().registerActivityLifecycleCallbacks(instance);
    }
}
