/*
 * Starts the standalone login activity by intent with action values 1, 2 and 3 in turn. Each start
 * must complete a login through the shared callback, and the activity must then finish. Action 1
 * logs in through the form, action 2 through a click on the login button, and action 3 with no
 * input at all. Results are emptied between starts so each check sees only its own login.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends GameTest {

    /**
     * The callback is set directly because the activity is started by intent rather than through
     * login(), so it must be in place before setup runs.
     */
    private LORSARALoginActivity start(int action) {
        LORSARA.loginCallback = loginCallback;
        Intent intent = new Intent(activity, LORSARALoginActivity.class).putExtra("lorsara_login_action", action);
        return Robolectric.buildActivity(LORSARALoginActivity.class, intent).setup().get();
    }

    @Test
    public void eachActionShowsItsViewAndFinishesAfterLogin() {
        signUp("screen01", "secret1", "screen01@example.com");
        LORSARALoginActivity login = start(1);
        View root = login.getWindow().getDecorView();
        submitLogin(root, "screen01", "secret1");
        assertTrue(results.toString(), results.toString().contains("screen01"));
        assertTrue(login.isFinishing());

        results.setLength(0);
        // Action 2 starts with no logged-in user. Its successful login stores screen01 again, and
        // action 3 then logs that user in without any input.
        UserManager.clearLoginUser();
        LORSARALoginActivity manage = start(2);
        click(manage.getWindow().getDecorView(), "lorsara_login_bt");
        waitForResult();
        assertTrue(results.toString(), results.toString().contains("screen01"));
        assertTrue(manage.isFinishing());

        results.setLength(0);
        LORSARALoginActivity quick = start(3);
        waitForResult();
        assertTrue(results.toString(), results.toString().contains("screen01"));
        assertTrue(quick.isFinishing());
    }
}
