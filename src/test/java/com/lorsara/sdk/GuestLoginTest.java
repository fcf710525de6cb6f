/*
 * Exercises the guest login path from the login form's guest icon. A first guest login shows a tip
 * dialog holding the new account and saves a screenshot of it. A login from a known device goes
 * straight to the login callback. The first test walks the whole cycle in order: tip, saved image,
 * enter game, logout, then a second login with no tip. The second test switches to a new device id
 * so the tip appears again, and checks the toast shown when storage was never granted.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class GuestLoginTest extends GameTest {

    /**
     * Waits until either the tip dialog is on top or the callback has written something, so one
     * helper serves both a first login and a repeat login.
     */
    private Dialog guestLogin() {
        click(openLoginForm(), "lorsara_guest_login");
        waitFor(() -> latestDialog() instanceof GuestTipDialog || results.length() > 0);
        return latestDialog();
    }

    @Test
    public void firstGuestLoginShowsAccountThenEntersAndLaterLogsStraightIn() {
        grantStorage();
        Dialog tip = guestLogin();
        View root = tip.getWindow().getDecorView();
        String account = ((TextView) view(root, "lorsara_account_tv")).getText().toString();
        // The account text must fit the localized format, which wraps "guest" plus eight digits,
        // e.g. "guest12345678".
        assertTrue(account, account.matches(string("lorsara_account_format", "guest\\d{8}")));
        // Lets the delayed screenshot save run before the toast and the media store are checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        snapshot(root, "guest_tip");
        assertEquals(string("lorsara_auto_save_success"), toast());
        try (Cursor images = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, images.getCount());
        }
        // Nothing reaches the login callback while the tip is still open.
        assertEquals("", results.toString());

        click(root, "lorsara_enter_game_btn");
        assertTrue(results.toString(), results.toString().startsWith("ok ") && results.toString().contains("\"channel\":\"guest\""));
        String guest = UserManager.getCurrentUser().username;
        // The account shown in the tip must contain the username that was actually logged in.
        assertTrue(account.contains(guest));

        LORSARA.logout();
        // Emptied so the check below sees only the second login's result.
        results.setLength(0);
        guestLogin();
        // On the same device the second guest login skips the tip and reports straight to the
        // callback.
        waitForResult();
        assertTrue(results.toString(), results.toString().contains("\"username\":\"" + guest + "\""));
    }

    @Test
    public void withoutStorageTheScreenshotIsNotSaved() {
        // Another device: its first guest login opens the tip again.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        guestLogin();
        assertEquals(string("lorsara_auto_save_failed"), toast());
    }
}
