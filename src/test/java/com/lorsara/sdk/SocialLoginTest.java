/*
 * Starts a Google or Facebook login from the form and reads the intent the SDK started for a
 * result. The test answers it through LORSARA.onActivityResult, as the game activity would forward
 * it. A token answer logs in with the server under the provider's channel. A cancelled answer
 * reports a failure code that differs per provider.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SocialLoginTest extends GameTest {

    /**
     * Kept between calls so the cancel test can click the second provider on the same dialog.
     */
    private View root;

    /**
     * Opens a new login dialog, clicks the icon and returns the next activity started for a
     * result, whose request code must be handed back.
     */
    private ShadowActivity.IntentForResult openProvider(String icon) {
        LORSARA.login(loginCallback);
        root = dialogView();
        click(root, icon);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void googleSignInLogsInWithTheServer() {
        ShadowActivity.IntentForResult started = openProvider("lorsara_google_login");
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        LORSARA.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token-1"));
        waitForResult();
        assertTrue(results.toString(), results.toString().contains("\"channel\":\"google\""));
        // The stored last user records the provider as its channel.
        assertEquals("google", UserManager.readLastLoginUser().channel);
    }

    @Test
    public void facebookLoginLogsInWithTheServer() {
        ShadowActivity.IntentForResult started = openProvider("lorsara_facebook_login");
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        LORSARA.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "facebook-token-1"));
        waitForResult();
        assertTrue(results.toString(), results.toString().contains("\"channel\":\"facebook\""));
    }

    @Test
    public void cancelledProvidersReportTheFailure() {
        ShadowActivity.IntentForResult google = openProvider("lorsara_google_login");
        LORSARA.onActivityResult(google.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled Google sign-in with null data reports 101.
        assertEquals("failed 101\n", results.toString());

        results.setLength(0);
        // Reuses the dialog still open after the Google cancel, without calling login again.
        click(root, "lorsara_facebook_login");
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        LORSARA.onActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login reports 99001 instead.
        assertEquals("failed 99001\n", results.toString());
    }
}
