/*
 * Tests the change-password form reached through the user center's security item. The first test
 * walks the local checks in their order: original, new, length, repeat and match. A wrong original
 * is then refused by the server with 1004, a correct change succeeds and the new password logs in.
 * The second test expires access tokens on the server first. The change still succeeds, and the
 * cached account's password becomes the new one.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class ChangePasswordTest extends GameTest {

    private View openChangePassword() {
        LORSARA.userCenter(() -> results.append("switch"), () -> results.append("logout"));
        View root = dialogView();
        click(root, "lorsara_safe_item");
        click(root, "tv_change_pwd");
        return root;
    }

    private void submit(View root, String old, String fresh, String again) {
        type(root, "lorsara_original_pwd_et", old);
        type(root, "lorsara_new_pwd_et", fresh);
        type(root, "lorsara_new_pwd_again_et", again);
        click(root, "lorsara_submit");
    }

    @Test
    public void checksThenChangeAndNewPasswordLogsIn() {
        player("changer01");
        View root = openChangePassword();
        snapshot(root, "change_pwd");
        assertEquals("changer01", text(root, "lorsara_account_tv"));
        submit(root, "", "", "");
        assertEquals(string("lorsara_please_input_original_pwd"), toast());
        submit(root, "secret1", "", "");
        assertEquals(string("lorsara_please_input_new_pwd"), toast());
        // A five-character new password fails the length check, while the eight-character
        // "newpass1" below passes it.
        submit(root, "secret1", "12345", "");
        assertEquals(string("lorsara_password_length_tip"), toast());
        submit(root, "secret1", "newpass1", "");
        assertEquals(string("lorsara_please_input_new_pwd_again"), toast());
        submit(root, "secret1", "newpass1", "newpass2");
        assertEquals(string("lorsara_new_pwd_different"), toast());
        submit(root, "wrongpw1", "newpass1", "newpass1");
        // Only the server can tell the original is wrong, so this waits for its reply rather than
        // checking the toast at once.
        waitFor(() -> toast().endsWith(":1004"));
        submit(root, "secret1", "newpass1", "newpass1");
        waitFor(() -> string("lorsara_change_success").equals(toast()));

        LORSARA.logout();
        loginWithPassword("changer01", "newpass1");
        // player cleared results, so this reads only the login with the new password.
        assertTrue(results.toString(), results.toString().startsWith("ok "));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheChangeRetried() {
        player("changer02");
        View root = openChangePassword();
        server.expireAccessTokens();
        submit(root, "secret1", "newpass2", "newpass2");
        waitFor(() -> string("lorsara_change_success").equals(toast()));
        // The cache holds the new password, so later cached logins keep working.
        assertEquals("newpass2", UserManager.getAccountCacheList().get(0).password);
    }
}
