/*
 * Tests the account screen that login shows once players have logged in on this device. The most
 * recent account is preselected, and another can be picked from the list. Entries are deleted only
 * after a confirmation tip, and new accounts can be added until five are cached. Each test builds
 * its cache with player, which registers and logs in, so the newest player is listed first.
 * openManageView logs out before opening login, so the screen appears with no current user.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class CachedAccountsTest extends GameTest {

    private View openManageView() {
        LORSARA.logout();
        LORSARA.login(loginCallback);
        return dialogView();
    }

    @Test
    public void firstCachedAccountShownAndLoginVerifiesIt() {
        player("cacheA");
        player("cacheB");
        View root = openManageView();
        snapshot(root, "account_manage");
        // cacheB logged in last, so it is the preselected account.
        assertEquals("cacheB", text(root, "lorsara_account_tv"));
        click(root, "lorsara_login_bt");
        // The cached account logs in without typing a password, and the server verifies it before
        // the callback reports success.
        waitForResult();
        assertTrue(results.toString(), results.toString().contains("cacheB"));
        assertEquals("cacheB", UserManager.getCurrentUser().username);
    }

    @Test
    public void listSelectsAnotherAndDeletesAfterConfirming() {
        player("cacheC");
        player("cacheD");
        View root = openManageView();
        click(root, "lorsara_account_info");
        snapshot(root, "user_cache_list");
        ListView list = view(root, "lorsara_user_cache_list");
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the older account, cacheC, because the newest sits at row 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("cacheC", text(root, "lorsara_account_tv"));
        click(root, "lorsara_login_bt");
        waitForResult();
        assertTrue(results.toString(), results.toString().contains("cacheC"));

        root = openManageView();
        click(root, "lorsara_account_info");
        click(root, "lorsara_tv_del");
        assertTrue(shown(root, "lorsara_tv_done"));
        list = view(root, "lorsara_user_cache_list");
        // The name is read before deleting, because the list shrinks once the entry is removed.
        String removed = ((UserInfo) list.getAdapter().getItem(1)).username;
        // In delete mode the row's arrow acts as the delete control and opens a confirmation tip
        // rather than deleting at once.
        list.getChildAt(1).findViewById(com.lorsara.sdk.R.id.lorsara_down_arrow_iv).performClick();
        View tip = dialogView();
        assertEquals(string("lorsara_del_login_log_tip"), text(tip, "lorsara_content_tv"));
        click(tip, "lorsara_confirm_btn");
        assertEquals(1, UserManager.getUserCacheList().size());
        assertFalse(removed.equals(UserManager.getUserCacheList().get(0).username));
    }

    @Test
    public void addsAccountsUntilFiveAreCached() {
        player("cacheE");
        View root = openManageView();
        signUp("cacheF", "secret1", "cacheF@example.com");
        click(root, "lorsara_other_account_login_tv");
        submitLogin(root, "cacheF", "secret1");
        assertEquals("cacheF", UserManager.getCurrentUser().username);
        // Logging in through the other-account form adds cacheF beside cacheE.
        assertEquals(2, UserManager.getUserCacheList().size());

        // Through the account list's Add: the added account becomes the current user.
        signUp("cacheG", "secret1", "cacheG@example.com");
        root = openManageView();
        click(root, "lorsara_account_info");
        click(root, "lorsara_tv_add");
        submitLogin(root, "cacheG", "secret1");
        results.setLength(0);
        // The purchase is of an unknown product and fails with code 0; it runs only to show that
        // the account added through Add is now the current user.
        LORSARA.purchase("no_such_item", PurchaseTest.ROLE, purchaseCallback);
        waitForResult();
        assertEquals("failed 0", results.toString());
        assertEquals("cacheG", UserManager.getCurrentUser().username);
        results.setLength(0);
        player("cacheH");
        player("cacheI");
        assertEquals(5, UserManager.getUserCacheList().size());
        root = openManageView();
        // With five cached, the other-account link shows a full-cache tip instead of the form, and
        // confirming it returns to the list with its Add button.
        click(root, "lorsara_other_account_login_tv");
        View tip = dialogView();
        assertEquals(string("lorsara_cached_account_full"), text(tip, "lorsara_content_tv"));
        assertFalse(shown(root, "lorsara_account_edit"));
        click(tip, "lorsara_confirm_btn");
        assertTrue(shown(root, "lorsara_tv_add"));
    }
}
