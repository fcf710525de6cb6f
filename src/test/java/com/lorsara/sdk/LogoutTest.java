/*
 * Signs in through Google and then Facebook by answering the activity each provider started with a
 * token. It then checks that logout clears the SDK's current and last user as well as both
 * providers' own sessions.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LogoutTest extends GameTest {

    /**
     * Opens the form, clicks the provider icon and takes the activity the SDK started for a
     * result. It sends back RESULT_OK with the token under the given extra key, waits for the
     * callback, then empties results. The request code is passed back unchanged so the answer
     * matches the pending request.
     */
    private void answer(String icon, String extra, String token) {
        // Without a last user, login opens the form rather than the quick login.
        UserManager.clearLoginUser();
        click(openLoginForm(), icon);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LORSARA.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(extra, token));
        waitForResult();
        results.setLength(0);
    }

    @Test
    public void logoutForgetsUsersAndSignsOutOfGoogleAndFacebook() {
        answer("lorsara_google_login", GoogleSignIn.EXTRA_ID_TOKEN, "google-token-9");
        answer("lorsara_facebook_login", LoginManager.EXTRA_TOKEN, "facebook-token-9");
        // Both provider sessions exist before logout, so the null checks below show that logout
        // ended them.
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNotNull(AccessToken.getCurrentAccessToken());

        LORSARA.logout();
        assertFalse(UserManager.hasLoginUser());
        assertNull(UserManager.readLastLoginUser());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
