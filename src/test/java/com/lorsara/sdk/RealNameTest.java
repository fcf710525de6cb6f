/*
 * With the publish channel set to "cn", a login is followed by a real-name form in the same
 * dialog. The login callback fires only after that form is passed. The tests cover a valid
 * submission and its display in the user center, refusals of an empty name and a bad ID, and
 * backing out of the form after a quick login.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class RealNameTest extends GameTest {

    /**
     * Sets the channel before login so the real-name step is required, signs up a fresh user, logs
     * in through the form and waits for the real-name field.
     */
    private View loginInChina(String name) {
        LORSARA.publishChannel = "cn";
        signUp(name, "secret1", name + "@example.com");
        LORSARA.login(loginCallback);
        View root = dialogView();
        type(root, "lorsara_account_edit", name);
        type(root, "lorsara_password_edit", "secret1");
        click(root, "lorsara_login_bt");
        waitFor(() -> shown(root, "lorsara_real_name_edit"));
        return root;
    }

    @Test
    public void validIdLogsInAndUserCenterShowsIt() {
        View root = loginInChina("real01");
        snapshot(root, "real_name");
        // The login is not reported yet; it waits on the real-name step.
        assertEquals("", results.toString());
        type(root, "lorsara_real_name_edit", "Wang Fang");
        type(root, "lorsara_id_number_edit", "110101199001011234");
        click(root, "lorsara_submit_bt");
        waitForResult();
        assertTrue(results.toString(), results.toString().startsWith("ok ") && results.toString().contains("real01"));

        // The two runnables would append "switch" or "logout"; neither is triggered in this test.
        LORSARA.userCenter(() -> results.append("switch"), () -> results.append("logout"));
        View center = dialogView();
        click(center, "lorsara_real_name");
        waitFor(() -> latestDialog() instanceof LORSARARealNameInfoDialog);
        View info = latestDialog().getWindow().getDecorView();
        assertEquals("Wang Fang", text(info, "tv_real_name"));
        assertEquals("110101199001011234", text(info, "tv_id_number"));
    }

    @Test
    public void emptyNameAndBadIdAreRefused() {
        View root = loginInChina("real02");
        // An empty name is caught with a toast before anything is sent.
        click(root, "lorsara_submit_bt");
        assertEquals(string("lorsara_please_enter_your_real_name"), toast());
        type(root, "lorsara_real_name_edit", "Li Lei");
        type(root, "lorsara_id_number_edit", "1234");
        click(root, "lorsara_submit_bt");
        // A bad ID number gets a tip in the dialog rather than a toast, and still nothing reaches
        // the callback.
        waitFor(() -> shown(root, "lorsara_content_tv"));
        assertEquals(string("lorsara_real_name_failed_tip"), text(root, "lorsara_content_tv"));
        assertEquals("", results.toString());
    }

    @Test
    public void backFromTheFormOfAQuickLoginReportsCancel() {
        player("real03");
        // Set after player() has logged in, so only the next login meets the real-name step.
        LORSARA.publishChannel = "cn";
        LORSARA.login(loginCallback);
        View root = dialogView();
        waitFor(() -> shown(root, "lorsara_real_name_edit"));
        click(root, "lorsara_back");
        // Going back shows the cancel toast with 99001 and returns to a view that shows the
        // quick-login account.
        assertEquals(string("lorsara_cancel_login") + " :99001", toast());
        assertEquals("real03", text(root, "lorsara_account_tv"));
    }
}
