/*
 * Opens the register page of the login dialog and covers three modes: custom username, email with
 * a verification code, and phone with a code sent to the email address. Form checks run in a fixed
 * order and stop at the first failing rule, which shows a toast and sends no request. In the code
 * modes the get-code button disables itself and counts down in seconds before it is enabled again.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class RegisterTest extends GameTest {

    /**
     * Opens the login form and switches the same dialog to the register page, so the returned root
     * holds the register fields.
     */
    private View openRegister() {
        LORSARA.login(loginCallback);
        View root = dialogView();
        click(root, "lorsara_register_tv");
        return root;
    }

    /**
     * Both password fields are always set together because the form compares them.
     */
    private void fillPasswords(View root, String password, String again) {
        type(root, "lorsara_password_edit", password);
        type(root, "lorsara_password_again_edit", again);
    }

    @Test
    public void customUsernameRegistersAndLogsIn() {
        View root = openRegister();
        snapshot(root, "register");
        type(root, "lorsara_username_edit", "newplayer");
        type(root, "lorsara_email_edit", "new@example.com");
        fillPasswords(root, "secret9", "secret9");
        click(root, "lorsara_register_btn");
        waitForResult();

        assertTrue(results.toString(), results.toString().startsWith("ok ") && results.toString().contains("\"username\":\"newplayer\""));
        // The new account also becomes the SDK's current user.
        assertEquals("newplayer", UserManager.getCurrentUser().username);
    }

    @Test
    public void formChecksStopAtFirstFault() {
        // The email is bad from the start, yet the first two toasts are about passwords. The order
        // of checks is password length, password match, email format, username length, then
        // username format.
        View root = openRegister();
        type(root, "lorsara_email_edit", "bad-email");
        // Five characters fail the length rule; six pass, as the next steps show.
        fillPasswords(root, "12345", "12345");
        click(root, "lorsara_register_btn");
        assertEquals(string("lorsara_password_length_tip"), toast());

        fillPasswords(root, "123456", "1234567");
        click(root, "lorsara_register_btn");
        assertEquals(string("lorsara_password_different_tip"), toast());

        fillPasswords(root, "123456", "123456");
        click(root, "lorsara_register_btn");
        assertEquals(string("lorsara_email_wrong_format"), toast());

        type(root, "lorsara_email_edit", "ok@example.com");
        // "short" fails the length rule; "bad name!" then passes length and fails the format rule
        // because of the space and '!'.
        type(root, "lorsara_username_edit", "short");
        click(root, "lorsara_register_btn");
        assertEquals(string("lorsara_username_length_tip"), toast());

        type(root, "lorsara_username_edit", "bad name!");
        click(root, "lorsara_register_btn");
        assertEquals(string("lorsara_username_format_tip"), toast());
        // None of the refused attempts reached the callback.
        assertEquals("", results.toString());
    }

    @Test
    public void emailModeSendsCodeCountsDownAndRegisters() {
        View root = openRegister();
        click(root, "lorsara_email_register");
        type(root, "lorsara_email_edit", "mail@example.com");
        Button getCode = view(root, "lorsara_get_code_btn");
        assertTrue(getCode.isEnabled());
        click(root, "lorsara_get_code_btn");
        // Waits until the server holds a code for the address and the button has disabled itself.
        waitFor(() -> server.codeFor("mail@example.com") != null && !getCode.isEnabled());
        assertEquals(string("lorsara_send_success"), toast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second in, the label is a countdown such as "59s".
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\d+s"));
        // Sixty more seconds end the countdown, so the original label and the enabled state are
        // back.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(string("lorsara_get_verify_code"), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(root, "lorsara_verify_edit", server.codeFor("mail@example.com"));
        fillPasswords(root, "secret9", "secret9");
        click(root, "lorsara_register_btn");
        waitForResult();
        // In email mode the new username is the email address itself.
        assertTrue(results.toString(), results.toString().contains("\"username\":\"mail@example.com\""));
    }

    @Test
    public void phoneModeRegistersWithThePhoneNumber() {
        View root = openRegister();
        click(root, "lorsara_email_register");
        click(root, "lorsara_phone_register");
        // The country code field shows only in phone mode.
        assertTrue(shown(root, "lorsara_country_code"));
        type(root, "lorsara_phone_edit", "13812345678");
        // The code is still keyed by the email address, as codeFor shows.
        type(root, "lorsara_email_edit", "phone@example.com");
        click(root, "lorsara_get_code_btn");
        waitFor(() -> server.codeFor("phone@example.com") != null);
        // Picks a code that surely differs from the sent one: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(root, "lorsara_verify_edit", "000000".equals(server.codeFor("phone@example.com")) ? "111111" : "000000");
        fillPasswords(root, "secret9", "secret9");
        click(root, "lorsara_register_btn");
        // A wrong code is refused by the server with 1003, shown in the toast.
        waitFor(() -> toast().endsWith(":1003"));
        assertEquals(string("lorsara_verify_code_worng") + " :1003", toast());

        type(root, "lorsara_verify_edit", server.codeFor("phone@example.com"));
        fillPasswords(root, "secret9", "secret9");
        click(root, "lorsara_register_btn");
        waitForResult();
        // A phone registration logs in under channel "phone" and closes the dialog.
        assertTrue(results.toString(), results.toString().contains("\"channel\":\"phone\""));
        assertFalse(latestDialog().isShowing());
    }
}
