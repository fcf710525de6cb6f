/*
 * Drives LORSARA.purchase against a billing client whose products and pay outcome are set per
 * test. A paid flow yields an "ok" callback with an order id. An unpaid flow fails with
 * USER_CANCELED, and an unknown product fails with 0. With no user there is only a toast, and a
 * minor above the limit sees a tip with no callback. The @After hook resets the pay flag and the
 * default locale, because both are static and outlive the test.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class PurchaseTest extends GameTest {
    /**
     * Role JSON passed as the second argument of every purchase.
     */
    static final String ROLE = "{\"server_id\":\"s1\",\"role_id\":\"r1\",\"payload\":\"p\"}";

    /**
     * Captured at construction so unpaid() can restore the locale that the German test replaces.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void unpaid() {
        BillingClient.setFlowsPay(false);
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReturnsTheOrder() {
        player("buyer01");
        // Prices are in millionths of the currency unit: 4_990_000 is 4.99 USD.
        BillingClient.addProduct("gem_60", 4_990_000L, "USD");
        BillingClient.setFlowsPay(true);
        // A device whose numbers have a decimal comma.
        Locale.setDefault(Locale.GERMANY);
        LORSARA.purchase("gem_60", ROLE, purchaseCallback);
        waitForResult();
        // The whole callback text is "ok " plus a JSON object with one order_id, "LS" followed by
        // digits.
        assertTrue(results.toString(), results.toString().matches("ok \\{\"order_id\":\"LS\\d+\"}"));
    }

    @Test
    public void unpaidFlowFailsAndNoUserGetsAToast() {
        player("buyer02");
        BillingClient.addProduct("gem_60", 4_990_000L, "USD");
        LORSARA.purchase("gem_60", ROLE, purchaseCallback);
        waitForResult();
        assertEquals("failed " + BillingClient.BillingResponseCode.USER_CANCELED, results.toString());

        results.setLength(0);
        LORSARA.purchase("no_such_item", ROLE, purchaseCallback);
        waitForResult();
        // A product id the billing client does not know fails with code 0.
        assertEquals("failed 0", results.toString());

        results.setLength(0);
        LORSARA.logout();
        LORSARA.purchase("gem_60", ROLE, purchaseCallback);
        // With no logged-in user the purchase stops at a toast and the callback is never called.
        assertEquals(string("lorsara_please_login"), toast());
        assertEquals("", results.toString());
    }

    @Test
    public void minorPastTheLimitGetsTheTipAndNoCallback() {
        player("buyer03");
        // A twelve-year-old: 50 a purchase at most.
        StringBuilder done = new StringBuilder();
        UserManager.submitRealName(UserManager.getCurrentUser().access_token, "Xiao Ming", "110101201401011234", new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject response) {
                done.append(response.get("real_type").getAsInt());
            }
        });
        waitFor(() -> done.length() > 0);
        // The server reports real_type 32 for this ID, and the purchase below depends on that
        // answer.
        assertEquals("32", done.toString());
        // 60_000_000 is 60.00 USD, above the 50 cap, so the SDK shows the limit tip in the
        // activity window and never reaches the callback.
        BillingClient.addProduct("gem_pack", 60_000_000L, "USD");
        LORSARA.purchase("gem_pack", ROLE, purchaseCallback);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> shown(root, "lorsara_content_tv"));
        snapshot(root, "pay_limit");
        assertEquals(string("lorsara_pay_once_limit_tip", 8, 16, 50.0), text(root, "lorsara_content_tv"));
        assertEquals("", results.toString());
    }
}
