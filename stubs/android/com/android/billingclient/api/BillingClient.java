// Stand-in for Google Play Billing's BillingClient (billing service, not rebuilt). The store's
// catalogue is filled by the host through addProduct; a billing flow ends unpaid (USER_CANCELED)
// unless a test's own call to setFlowsPay(true) makes flows pay. Listeners are answered on the
// main looper, as Play answers.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean flowsPay;
    private static boolean flowsPend;

    /** Stand-in only: puts a product in the store's catalogue. */
    public static synchronized void addProduct(String sku, long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, new SkuDetails(sku, priceAmountMicros, currencyCode));
    }

    /** Stand-in only, for a test's own call: whether billing flows pay. */
    public static synchronized void setFlowsPay(boolean pay) {
        flowsPay = pay;
    }

    /**
     * Stand-in only, for a test's own call: paid flows stay pending, as with a slow payment
     * method, until this is set back to false, which completes them.
     */
    public static synchronized void setFlowsPending(boolean pending) {
        flowsPend = pending;
        if (!pending) {
            for (Purchase purchase : owned) {
                purchase.state = Purchase.PurchaseState.PURCHASED;
            }
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the returned builder keeps only the listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks, while Play Billing's build throws when no listener was set or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Always connects at once and never calls onBillingServiceDisconnected, while Play Billing
     * binds to the Play Store service and can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        onMain(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ignores skuType and readiness and returns every owned purchase, while Play Billing answers
     * SERVICE_DISCONNECTED when not connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (catalogue.containsKey(sku)) {
                    found.add(catalogue.get(sku));
                }
            }
        }
        onMain(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Shows no screen and ignores the activity and readiness. The outcome comes only from the
     * static flags.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            if (!flowsPay) {
                onMain(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null));
                return new BillingResult(BillingResponseCode.OK, "");
            }
            Purchase purchase = new Purchase(params.getSkuDetails().getSku(), UUID.randomUUID().toString(),
                    "GPA." + UUID.randomUUID(), new AccountIdentifiers(params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
            purchase.state = flowsPend ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED;
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            onMain(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "item not owned");
        onMain(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }
}
