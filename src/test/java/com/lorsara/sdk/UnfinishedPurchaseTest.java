package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.lorsara.sdk.host.ShadowUe4Message;
import com.lorsara.sdk.ue4plugin.SDKPlugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class UnfinishedPurchaseTest extends GameTest {
    /** What the engine gets when the poll finds, verifies and consumes a purchase. */
    private static final String FOUND = "queryPurchaseResult \\{\"code\":1000,\"data\":\\{\"order_id\":\"LS\\d+\"},\"message\":\"success\"}";

    /**
     * The server is stopped only after the store records a paid purchase, so the order exists and
     * payment succeeds while verification fails.
     */
    @Test
    public void pollVerifiesConsumesAndReportsAPaidPurchaseLeftUnconsumed() throws Exception {
        player("poller01");
        BillingClient.addProduct("gem_poll", 990_000L, "USD");
        BillingClient.setFlowsPay(true);
        BillingClient store = BillingClient.newBuilder(activity).build();
        LORSARA.purchase("gem_poll", PurchaseTest.ROLE, purchaseCallback);
        // The server goes down once the order exists and the player has paid: verify fails.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The billing listener is answered through the main looper, and this loop drives it by
        // hand. It runs one queued task at a time, sleeps 5 ms when the looper is idle, and fails
        // the test after 10 seconds with no purchase.
        long end = System.currentTimeMillis() + 10000;
        while (store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty()) {
            assertTrue("no purchase", System.currentTimeMillis() < end);
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        // flowsPay is static, so it is switched off here to keep later flows, including other
        // tests' flows, unpaid.
        BillingClient.setFlowsPay(false);
        server.stop();
        waitForResult();
        // The server comes back before the poll starts, so the poll's verification can succeed.
        server.start();
        assertEquals("failed -1", results.toString());
        // The purchase call failed, yet the paid purchase stays in the store's owned list,
        // unconsumed.
        assertEquals(1, store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());

        ShadowUe4Message.received.clear();
        SDKPlugin.setQueryPurchasesCallback();
        // The poll runs every 30 seconds.
        waitFor(() -> !ShadowUe4Message.received.isEmpty(), 40000);
        assertTrue(ShadowUe4Message.received.toString(), ShadowUe4Message.received.get(0).matches(FOUND));
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void pollVerifiesAPendingPurchaseOnceItIsPaid() {
        player("poller02");
        BillingClient.addProduct("gem_slow", 990_000L, "USD");
        BillingClient store = BillingClient.newBuilder(activity).build();
        ShadowUe4Message.received.clear();
        // The poll is armed before the purchase, so it can meet the purchase while it is still
        // pending.
        SDKPlugin.setQueryPurchasesCallback();
        // Pay and pending are both set so the flow records the purchase as PENDING. The finally
        // block resets both even if the wait fails. setFlowsPending(false) also turns the owned
        // purchase PURCHASED, which the poll then reports.
        BillingClient.setFlowsPay(true);
        BillingClient.setFlowsPending(true);
        try {
            LORSARA.purchase("gem_slow", PurchaseTest.ROLE, purchaseCallback);
            waitFor(() -> !store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        } finally {
            BillingClient.setFlowsPay(false);
            BillingClient.setFlowsPending(false);
        }
        waitFor(() -> !ShadowUe4Message.received.isEmpty(), 40000);
        assertTrue(ShadowUe4Message.received.toString(), ShadowUe4Message.received.get(0).matches(FOUND));
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }
}
