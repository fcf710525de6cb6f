/*
 * Tests password reset from the login dialog's forget link, using account, email, the emailed code
 * and the new password entered twice. The success path reads the code the server issued for that
 * email. It then checks that the cached password is updated and that the new one logs in. The
 * refusal path shows the repeat check runs locally, before any request. It also shows that an
 * email not matching the account comes back as 1013 with its message.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class ForgetPasswordTest extends GameTest {

    @Test
    public void resetWithEmailCodeThenNewPasswordLogsIn() {
        signUp("forgetful", "oldpass1", "forget@example.com");
        LORSARA.login(loginCallback);
        View root = dialogView();
        click(root, "lorsara_forget_pwd");
        snapshot(root, "forget_pwd");
        type(root, "lorsara_account_et", "forgetful");
        type(root, "lorsara_email_edit", "forget@example.com");
        click(root, "lorsara_get_code_btn");
        // The code is taken from the server's record, so this waits until the request has reached
        // it.
        waitFor(() -> server.codeFor("forget@example.com") != null);
        type(root, "lorsara_verify_edit", server.codeFor("forget@example.com"));
        type(root, "lorsara_password_edit", "newpass1");
        type(root, "lorsara_password_again_edit", "newpass1");
        click(root, "lorsara_submit");
        waitFor(() -> string("lorsara_change_success").equals(toast()));

        assertEquals("newpass1", UserManager.getAccountCacheList().get(0).password);
        submitLogin(root, "forgetful", "newpass1");
        assertTrue(results.toString(), results.toString().startsWith("ok "));
    }

    @Test
    public void wrongEmailAndMismatchAreRefused() {
        signUp("forgetful2", "oldpass1", "forget2@example.com");
        LORSARA.login(loginCallback);
        View root = dialogView();
        click(root, "lorsara_forget_pwd");
        type(root, "lorsara_account_et", "forgetful2");
        type(root, "lorsara_email_edit", "other@example.com");
        type(root, "lorsara_verify_edit", "123456");
        type(root, "lorsara_password_edit", "newpass1");
        type(root, "lorsara_password_again_edit", "newpass2");
        click(root, "lorsara_submit");
        // This toast is read without waiting, since the mismatch is caught in the form itself.
        assertEquals(string("lorsara_new_pwd_different"), toast());

        type(root, "lorsara_password_again_edit", "newpass1");
        click(root, "lorsara_submit");
        waitFor(() -> toast().endsWith(":1013"));
        // The error toast is the message, a space, a colon, then the code.
        assertEquals(string("lorsara_email_not_match") + " :1013", toast());
    }
}
