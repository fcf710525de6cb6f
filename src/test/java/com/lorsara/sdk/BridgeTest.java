/*
 * Checks that each SDKPlugin call ends in one engine message of the form "method json", in call
 * order. The calls run as init, then login with a wrong and then the right password, then purchase
 * cancelled and then paid. Logout through the user center follows, and last the switch path with
 * nobody logged in. next blocks until a message arrives, removes it from the head of the list and
 * strips the method prefix, so every expected message is consumed exactly once and in sequence.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.lorsara.sdk.host.ShadowUe4Message;
import com.lorsara.sdk.ue4plugin.SDKPlugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class BridgeTest extends GameTest {
    /**
     * Static list shared with everything the engine receives; it is cleared at the start of the
     * test so earlier messages cannot be mistaken for these.
     */
    private final List<String> engine = ShadowUe4Message.received;

    private String next(String method) {
        waitFor(() -> !engine.isEmpty());
        String message = engine.remove(0);
        assertTrue(message, message.startsWith(method + " "));
        // Example: "initResult {...}" with method "initResult" (10 characters) returns the text
        // from index 11, the JSON alone.
        return message.substring(method.length() + 1);
    }

    @Test
    public void everyCallEndsInTheMatchingEngineMessage() {
        engine.clear();
        SDKPlugin.init(activity, "en");
        ShadowLooper.idleMainLooper();
        assertEquals("{\"code\":1000,\"data\":\"success\",\"message\":\"success\"}", next("initResult"));

        // Without storage, login only asks for it.
        SDKPlugin.login(activity);
        ShadowLooper.idleMainLooper();
        // Only the permission request happens here; the empty list below shows login sends no
        // engine message while storage is missing.
        assertEquals(9956, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(engine.isEmpty());

        grantStorage();
        signUp("bridge01", "secret1", "bridge01@example.com");
        SDKPlugin.login(activity);
        ShadowLooper.idleMainLooper();
        View root = dialogView();
        type(root, "lorsara_account_edit", "bridge01");
        type(root, "lorsara_password_edit", "wrong-password");
        click(root, "lorsara_login_bt");
        // A wrong password reaches the engine as code 1004 with a non-empty message; the dialog
        // stays open for the retry.
        assertTrue(next("loginResult").matches("\\{\"code\":1004,\"message\":\".+\"}"));
        type(root, "lorsara_password_edit", "secret1");
        click(root, "lorsara_login_bt");
        String login = next("loginResult");
        assertTrue(login, login.startsWith("{\"code\":1000,\"data\":{\"user_id\":") && login.contains("\"username\":\"bridge01\""));

        BillingClient.addProduct("gem_bridge", 1_990_000L, "USD");
        SDKPlugin.purchase(activity, "s1", "r1", "gem_bridge", "extra");
        // With paying flows off, the billing flow reports a user cancel as code 1.
        assertEquals("{\"code\":1,\"message\":\"user cancel.\"}", next("purchaseResult"));
        BillingClient.setFlowsPay(true);
        try {
            SDKPlugin.purchase(activity, "s1", "r1", "gem_bridge", "extra");
            assertTrue(next("purchaseResult").matches("\\{\"code\":1000,\"data\":\\{\"order_id\":\"LS\\d+\"},\"message\":\"success\"}"));
        } finally {
            // Reset in finally so a failing assertion cannot leave paying flows on for later
            // tests.
            BillingClient.setFlowsPay(false);
        }

        SDKPlugin.userCenter(activity);
        ShadowLooper.idleMainLooper();
        click(dialogView(), "lorsara_logout_item");
        assertEquals("{\"code\":1000,\"data\":\"success\",\"message\":\"success\"}", next("logout"));

        // With nobody logged in, the user center's switch logs out and opens login again.
        SDKPlugin.userCenter(activity);
        ShadowLooper.idleMainLooper();
        // Nobody is logged in after the logout above, so opening the user center sends logout
        // again and shows the login form.
        assertEquals("{\"code\":1000,\"data\":\"success\",\"message\":\"success\"}", next("logout"));
        assertTrue(shown(dialogView(), "lorsara_login_bt"));
    }
}
