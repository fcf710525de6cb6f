/*
 * Covers login when a last user is stored. The SDK logs that user in without showing the form and
 * refreshes an expired access token first. When the refresh token has already been spent, it opens
 * the login form and shows a 1006 toast.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

import org.junit.Test;

public class QuickLoginTest extends GameTest {

    @Test
    public void lastUserLogsInWithoutForm() {
        player("quick01");
        LORSARA.login(loginCallback);
        waitForResult();
        assertTrue(results.toString(), results.toString().startsWith("ok ") && results.toString().contains("quick01"));
        // The form's account field never appears during a quick login.
        assertFalse(shown(activity.getWindow().getDecorView(), "lorsara_account_edit"));
    }

    @Test
    public void expiredTokenIsRefreshedFirst() {
        player("quick02");
        String oldToken = UserManager.readLastLoginUser().access_token;
        // Makes the test server reject current access tokens, so login has to take the refresh
        // path.
        server.expireAccessTokens();
        LORSARA.login(loginCallback);
        waitForResult();
        assertTrue(results.toString(), results.toString().startsWith("ok "));
        // The stored last user now carries a new access token.
        assertNotEquals(oldToken, UserManager.readLastLoginUser().access_token);
    }

    @Test
    public void refusedTokenOpensTheLoginView() {
        player("quick03");
        server.expireAccessTokens();
        // Another device used the refresh token first.
        UserInfo last = UserManager.readLastLoginUser();
        StringBuilder refreshed = new StringBuilder();
        // Spends the refresh token outside the SDK so the SDK's own refresh attempt is refused.
        UserManager.refreshToken(last.access_token, last.refresh_token, new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject response) {
                refreshed.append("ok");
            }
        });
        waitFor(() -> refreshed.length() > 0);

        LORSARA.login(loginCallback);
        // The wait is on the toast because a refused refresh writes nothing to the callback.
        waitFor(() -> toast() != null && toast().endsWith(":1006"));
        assertEquals(string("lorsara_need_login") + " :1006", toast());
        View root = dialogView();
        assertTrue(shown(root, "lorsara_account_edit"));
        assertEquals("", results.toString());
    }
}
