/*
 * Tests binding a contact to the logged-in account from the user center's account screen: a code
 * is requested, read back from the server and submitted. The email test first submits a code that
 * is surely wrong and expects error 1003, then the right one. After that the bind button is
 * disabled, the current user is flagged as bound and the code field is gone. The phone test sets
 * the publish channel to "cn", where the phone option appears. It also shows that a badly formed
 * number is refused before any code is sent.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class BindTest extends GameTest {

    private View openAccountManage() {
        // The two lambdas only record "switch" or "logout" in results if the user center triggers
        // them.
        LORSARA.userCenter(() -> results.append("switch"), () -> results.append("logout"));
        View root = dialogView();
        click(root, "lorsara_account_manage");
        return root;
    }

    @Test
    public void bindEmailWithCodeDisablesTheButton() {
        player("binder01");
        View root = openAccountManage();
        assertFalse(shown(root, "tv_bind_phone"));
        View bindEmail = view(root, "tv_bind_email");
        assertTrue(bindEmail.isEnabled());
        click(root, "tv_bind_email");
        snapshot(root, "bind_email");
        click(root, "lorsara_get_code_btn");
        assertEquals(string("lorsara_please_input_email"), toast());
        type(root, "lorsara_email_edit", "bound@example.com");
        click(root, "lorsara_get_code_btn");
        waitFor(() -> server.codeFor("bound@example.com") != null);
        String code = server.codeFor("bound@example.com");
        // Picks a code certain to differ from the issued one, so the first submit must fail with
        // 1003.
        type(root, "lorsara_verify_edit", code.equals("000000") ? "111111" : "000000");
        click(root, "lorsara_submit");
        waitFor(() -> toast().endsWith(":1003"));

        type(root, "lorsara_verify_edit", code);
        click(root, "lorsara_submit");
        waitFor(() -> string("lorsara_bind_success").equals(toast()));
        assertFalse(bindEmail.isEnabled());
        assertTrue(UserManager.getCurrentUser().email_bound);
        assertFalse(shown(root, "lorsara_verify_edit"));
    }

    @Test
    public void bindPhoneInChina() {
        player("binder02");
        LORSARA.publishChannel = "cn";
        View root = openAccountManage();
        click(root, "tv_bind_phone");
        // The phone form reuses the email field's id for the number.
        type(root, "lorsara_email_edit", "12345");
        click(root, "lorsara_get_code_btn");
        assertEquals(string("lorsara_phone_error_tip"), toast());
        type(root, "lorsara_email_edit", "13900001111");
        click(root, "lorsara_get_code_btn");
        waitFor(() -> server.codeFor("13900001111") != null);
        type(root, "lorsara_verify_edit", server.codeFor("13900001111"));
        click(root, "lorsara_submit");
        waitFor(() -> string("lorsara_bind_success").equals(toast()));
        assertFalse(view(root, "tv_bind_phone").isEnabled());
        assertTrue(UserManager.getCurrentUser().phone_bound);
    }
}
