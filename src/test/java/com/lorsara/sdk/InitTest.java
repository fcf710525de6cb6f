/*
 * Builds a bare activity and initializes the SDK on it with debug logging on. It checks the init
 * callback, the channel class that was loaded, the publish channel, and the billing connection log
 * line. It then runs the activity through pause, stop and destroy, and expects the login and
 * purchase entry points to throw afterwards.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorsara.sdk.base.callback.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initLoadsChannelSdkAndConnectsBillingThenLoginNeedsIt() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        StringBuilder result = new StringBuilder();
        LORSARA.setDebug(true);
        LORSARA.init(controller.get(), new InitCallback() {
            @Override
            public void onInitSuccess() {
                result.append("success");
            }

            @Override
            public void onInitFailed(int code, String msg) {
                result.append(code);
            }
        });
        // Runs queued main-thread work so the init callback has fired before the asserts; debug is
        // switched off right after so later tests log normally.
        ShadowLooper.idleMainLooper();
        LORSARA.setDebug(false);

        assertEquals("success", result.toString());
        assertTrue(LORSARA.channel instanceof com.lorsara.sdk.channel.ChannelSDK);
        assertEquals("sea", LORSARA.publishChannel);
        // The billing connection is confirmed only through this log line under the "LORSARA" tag,
        // which is why debug logging had to be on during init.
        assertTrue(ShadowLog.getLogsForTag("LORSARA").stream()
                .anyMatch(log -> log.msg.equals("Google Billing Client Connection success!")));

        // Destroying the game activity releases the SDK: login and purchase then need init again.
        controller.pause().stop().destroy();
        // Both entry points throw rather than report through a callback, so null and placeholder
        // arguments are enough here.
        assertThrows(ExceptionInInitializerError.class, () -> LORSARA.login(null));
        assertThrows(ExceptionInInitializerError.class, () -> LORSARA.purchase("gem", "{}", null));
    }
}
