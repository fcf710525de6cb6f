/*
 * Drives the user-center dialog through LORSARA.userCenter with two listeners that append "switch"
 * or "logout" to results, so each test can read which one ran. The tests cover the no-user case,
 * the shown name, today's last-login date, and the login-log and terms pages. They also check that
 * switching or logging out closes the dialog and leaves no logged-in user.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCenterTest extends GameTest {

    /**
     * Opens the center for the current player and returns the dialog's root view for the finders.
     */
    private View openCenter() {
        LORSARA.userCenter(() -> results.append("switch"), () -> results.append("logout"));
        return dialogView();
    }

    /**
     * With no player logged in, no dialog is opened, and the switch listener runs at once.
     */
    @Test
    public void withoutUserTheSwitchListenerIsCalledAtOnce() {
        LORSARA.userCenter(() -> results.append("switch"), () -> results.append("logout"));
        assertEquals("switch", results.toString());
    }

    @Test
    public void showsUserLoginLogAndTerms() {
        player("center01");
        View root = openCenter();
        snapshot(root, "user_center");
        assertEquals("center01", text(root, "lorsara_username_tv"));
        // The expected text is the lorsara_last_login_time string filled with today's date as
        // yyyy-MM-dd, so a run that crosses midnight can fail.
        assertEquals(string("lorsara_last_login_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())), text(root, "tv_last_time"));
        assertFalse(shown(root, "lorsara_real_name"));

        click(root, "lorsara_login_manage");
        waitFor(() -> shown(root, "lorsara_tv_title"));
        snapshot(root, "login_log");
        ListView logs = view(root, "lorsara_list_view");
        // The list should hold one entry, titled "Test phone" and flagged.
        assertEquals(1, logs.getAdapter().getCount());
        assertEquals("Test phone", text(root, "lorsara_tv_title"));
        assertTrue(shown(root, "lorsara_flag"));
        click(root, "lorsara_back");

        // The terms page opens on the user agreement, and the policy radio button switches the
        // same text view to the privacy policy.
        click(root, "lorsara_terms");
        waitFor(() -> text(root, "lorsara_content_tv").contains("User agreement"));
        click(root, "lorsara_rb_policy");
        assertTrue(text(root, "lorsara_content_tv").contains("Privacy policy"));
    }

    @Test
    public void switchAndLogoutCloseAndCallTheirListeners() {
        player("center02");
        View root = openCenter();
        click(root, "lorsara_switch_account_btn");
        assertEquals("switch", results.toString());
        assertFalse(root.isShown());
        assertFalse(UserManager.hasLoginUser());

        // results is cleared so the second half sees only the logout listener's text.
        results.setLength(0);
        player("center03");
        root = openCenter();
        click(root, "lorsara_logout_item");
        assertEquals("logout", results.toString());
        assertFalse(root.isShown());
        assertFalse(UserManager.hasLoginUser());
    }
}
