/*
 * Covers account and password login through the login dialog. A correct login reports "ok" with
 * the user JSON and stores the user as last user and in both caches. Empty fields are stopped by
 * toasts before any request is sent, and a wrong password reports 1004. Closing the dialog during
 * a request drops the late answer. The last test removes the server address from both the package
 * meta-data and the SDK and expects a -1 failure.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.lorsara.sdk.base.LoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordLoginTest extends GameTest {

    @Test
    public void loginWithPasswordReachesCallbackAndCaches() {
        signUp("player01", "secret1", "p1@example.com");
        loginWithPassword("player01", "secret1");

        assertTrue(results.toString(), results.toString().startsWith("ok ") && results.toString().contains("\"username\":\"player01\""));
        assertEquals("player01", UserManager.readLastLoginUser().username);
        // Index 0 of each cache holds the newest entry; the account cache also keeps the password.
        assertEquals("player01", UserManager.getUserCacheList().get(0).username);
        assertEquals("player01", UserManager.getAccountCacheList().get(0).account);
        assertEquals("secret1", UserManager.getAccountCacheList().get(0).password);
        // The form dialog is closed after a successful login.
        assertTrue(!latestDialog().isShowing());
    }

    @Test
    public void emptyFieldsToastWithoutRequestAndWrongPasswordFails() {
        signUp("player02", "secret2", "p2@example.com");
        LORSARA.login(loginCallback);
        View root = dialogView();
        snapshot(root, "login");

        click(root, "lorsara_login_bt");
        assertEquals(string("lorsara_please_input_account"), toast());
        type(root, "lorsara_account_edit", "player02");
        click(root, "lorsara_login_bt");
        assertEquals(string("lorsara_please_input_password"), toast());
        // Both refusals came from local checks: two toasts, and nothing written to the callback.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", results.toString());

        type(root, "lorsara_password_edit", "wrong-password");
        click(root, "lorsara_login_bt");
        waitForResult();
        // The callback gets "failed 1004", while the toast shows the localized message with "
        // :1004" appended.
        assertEquals("failed 1004\n", results.toString());
        assertEquals(string("lorsara_username_or_password_wrong") + " :1004", toast());
        assertTrue(UserManager.readLastLoginUser() == null);

        // Closed before the server answers: the answer is dropped and the spinner goes.
        type(root, "lorsara_password_edit", "secret2");
        // The two clicks run back to back with no wait between them, so the close happens while
        // the login request is still outstanding.
        view(root, "lorsara_login_bt").performClick();
        view(root, "lorsara_close").performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        // Results still hold only the earlier failure.
        assertEquals("failed 1004\n", results.toString());
        assertTrue(UserManager.readLastLoginUser() == null);
    }

    @Test
    public void withNoServerAddressLoginFails() {
        // Reaches the package's own meta-data bundle so base_url can be removed and later
        // restored; setBaseUrl("") empties the address on the SDK as well.
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        String baseUrl = meta.getString("base_url");
        meta.remove("base_url");
        LORSARA.setBaseUrl("");
        try {
            loginWithPassword("player03", "secret3");
            // -1 is the code for a request that reached no server, the same code showNetTip turns
            // into the net-failed toast.
            assertEquals("failed -1\n", results.toString());
        } finally {
            // Restores the entry so later tests in the same run find the server.
            meta.putString("base_url", baseUrl);
        }
    }
}
