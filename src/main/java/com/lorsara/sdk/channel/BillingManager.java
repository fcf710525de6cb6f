/*
 * Runs in-app purchases through the Play Billing client and settles each one with the game server.
 * A purchase first fetches the product's price and asks the server to create an order. It then
 * launches the billing flow tagged with that order id. The result arrives in onPurchasesUpdated,
 * goes to server verification in handlePurchase, and ends with consumption in onConsumed, which
 * reports to the caller. A timer also polls owned purchases every 30 seconds and sends them down
 * the same verify-and-consume path, skipping its run while the purchasing flag marks a live flow.
 * release stops the timer and ends the connection.
 */
package com.lorsara.sdk.channel;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.PurchaseCallback;
import com.lorsara.sdk.base.callback.QueryPurchasesCallback;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKLogUtil;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

class BillingManager implements PurchasesUpdatedListener {

    /**
     * Used to show the loading dialog and to launch the billing flow; release sets it to null.
     */
    private Activity activity;

    /**
     * Callback of the latest purchase call; each purchase call replaces it, so later results of a
     * flow go to whichever caller started the most recent one.
     */
    private PurchaseCallback purchaseCallback;

    /**
     * Receives purchases found by polling; while it is null, polled purchases are verified by the
     * server but then not consumed (see consumePurchase).
     */
    private QueryPurchasesCallback queryCallback;

    /**
     * Null after release; connect and reconnect check for that before starting a connection.
     */
    private BillingClient billingClient;

    /**
     * True from just before the billing flow is launched until that purchase ends. It ends on
     * cancel, failure, a pending result, a server verify error, or consume completion. While
     * true, the poller skips its run so it does not handle the same purchase at the same time.
     */
    private boolean purchasing = false;

    /**
     * A Timer runs its tasks on its own background thread, so each poll runs off the main thread.
     */
    private Timer pollTimer = new Timer();
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (purchasing) {
                return;
            }
            queryInAppPurchases(BillingManager.this);
        }
    };


    /**
     * Builds the client with this object as purchase listener and pending purchases enabled, then
     * starts polling before the connection opens; early polls do nothing until isReady turns true.
     */
    protected BillingManager(Activity activity) {
        this.activity = activity;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();

        schedulePolling();
        connect();
    }

    private void connect() {
        if (billingClient == null) {
            return;
        }
        ConnectionListener connectionListener = new ConnectionListener(this);
        billingClient.startConnection(connectionListener);
    }

    /**
     * Static so ConnectionListener can restart the connection on the same client with a new
     * listener; does nothing once release has cleared the client.
     */
    static void reconnect(BillingManager billingManager) {
        if (billingManager.billingClient == null) {
            return;
        }
        ConnectionListener connectionListener = new ConnectionListener(billingManager);
        billingManager.billingClient.startConnection(connectionListener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped here and end this flow. Once they become PURCHASED,
                // the poller picks them up instead.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                    handlePurchase(purchase, false);
                } else {
                    purchasing = false;
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchasing = false;
            SDKLogUtil.e("Purchases failed. code: " + responseCode + ". msg: " + billingResult.getDebugMessage());
            if (purchaseCallback != null) {
                purchaseCallback.onFailed(BillingClient.BillingResponseCode.USER_CANCELED, "user cancel.");
            }
        } else {
            purchasing = false;
            SDKLogUtil.e("Purchases failed. code: " + responseCode + ". msg: " + billingResult.getDebugMessage());
            if (purchaseCallback != null) {
                purchaseCallback.onFailed(responseCode, billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Runs on the timer thread. Reads the client's in-app purchases and sends each one in
     * PURCHASED state to handlePurchase as a polled purchase; pending ones wait for a later run.
     * Nothing happens while the client is not connected.
     */
    private static void queryInAppPurchases(BillingManager billingManager) {
        if (billingManager.billingClient.isReady()) {
            SDKLogUtil.d("start queryPurchases.");
            Purchase.PurchasesResult result = billingManager.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (int i = 0; i < result.getPurchasesList().size(); i++) {
                    Purchase purchase = result.getPurchasesList().get(i);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        billingManager.handlePurchase(purchase, true);
                    }
                }
            }
        }
    }

    private void schedulePolling() {
        // Delay 0 and period 30000 ms: the first poll runs at once, then one every 30 seconds
        // until release cancels the timer.
        pollTimer.schedule(pollTask, 0L, 30000L);
    }

    /**
     * Starts a purchase in three steps: product details, then a server order, then the billing
     * flow. Unavailable billing fails at once with BILLING_UNAVAILABLE. extParams and accessToken
     * are only passed on to the server order request.
     */
    protected void purchase(String productId, final String extParams, final String accessToken, final PurchaseCallback callback) {
        purchaseCallback = callback;

        if (!billingClient.isReady()) {
            SDKLogUtil.e("purchase: google billing unavailable.");
            if (callback != null) {
                callback.onFailed(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "google billing unavailable.");
            }
            return;
        }
        LoadingDialog.show(activity);

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(Collections.singletonList(productId));
        skuDetailsParamsBuilder.setType(BillingClient.SkuType.INAPP);
        SkuDetailsParams skuDetailsParams = skuDetailsParamsBuilder.build();

        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsResultList) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsResultList == null || skuDetailsResultList.size() <= 0) {
                        SDKLogUtil.e("querySkuDetailsAsync resultList is empty. ");
                        callback.onFailed(result.getResponseCode(), "querySkuDetailsAsync resultList is empty.");
                    } else {
                        final SkuDetails details = skuDetailsResultList.get(0);
                        // Price in major units from micros, two decimals in US format regardless
                        // of device locale, so 4990000 micros gives "4.99".
                        String price = String.format(Locale.US, "%.2f", details.getPriceAmountMicros() / 1000000f);
                        String currencyCode = details.getPriceCurrencyCode();

                        // The server decides whether the purchase may go ahead and returns the
                        // order id that tags the billing flow.
                        PayApi.createOrder(activity, productId, price, currencyCode, accessToken, extParams, new HttpRequestCallBack() {
                            @Override
                            protected void onError(int errorCode, String msg) {
                                super.onError(errorCode, msg);
                                if (callback != null) {
                                    callback.onFailed(errorCode, "server error: " + msg);
                                }
                                LoadingDialog.dismissDialog();
                            }

                            @Override
                            protected void onResponse(JsonObject data) {
                                LoadingDialog.dismissDialog();

                                boolean canPay = data.get("can_pay").getAsBoolean();

                                if (!canPay) {// 不存在订单 直接返回前端 不能进行支付
                                    // The server's whole response is handed to onSuccess as text,
                                    // and no billing flow starts.
                                    callback.onSuccess(data.toString());
                                } else {
                                    String orderNo = data.get("order_id").getAsString();

                                    launchBillingFlow(details, orderNo);
                                }
                            }
                        });
                    }
                } else {
                    SDKLogUtil.e("querySkuDetailsAsync Failed. code: " + result.getResponseCode() + ",msg: " + result.getDebugMessage());
                    callback.onFailed(result.getResponseCode(), result.getDebugMessage());
                }
            }
        };

        billingClient.querySkuDetailsAsync(skuDetailsParams, listener);

        LoadingDialog.dismissDialog();
    }

    /**
     * Puts the server order id in both the account and profile identifiers of the flow;
     * verification later reads the profile one, and the success report reads the account one.
     */
    private void launchBillingFlow(SkuDetails details, String apiOrderId) {
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setSkuDetails(details);
        billingFlowParamsBuilder.setObfuscatedAccountId(apiOrderId);
        billingFlowParamsBuilder.setObfuscatedProfileId(apiOrderId);
        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

        // Set before launching so a poll that runs during the flow does not also handle the new
        // purchase.
        purchasing = true;

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Sends the purchase to the server for verification and consumes it if the server accepts it.
     * isFromQuery marks a polled purchase: it gets no loading dialog, toast or purchaseCallback
     * failure.
     */
    private void handlePurchase(final Purchase purchase, final boolean isFromQuery) {
        if (!billingClient.isReady() && !isFromQuery) {
            SDKLogUtil.e("handlePurchase: google billing unavailable.");
            if (purchaseCallback != null) {
                purchaseCallback.onFailed(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "google billing unavailable.");
            }
            return;
        }
        if (!isFromQuery) {
            LoadingDialog.show(activity);
        }

        // 验证订单是否有效
        PayApi.verifyOrder(activity, purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getPurchaseToken(), purchase.getSku(), new HttpRequestCallBack() {
            @Override
            protected void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                LoadingDialog.dismissDialog();
                // server error code 1029: consume without reporting success
                if (errorCode == 1029) {
                    consumePurchase(purchase, isFromQuery, true);
                } else {
                    if (!isFromQuery) {
                        ToastUtils.showNetTip(activity, errorCode, msg);
                    }

                    purchasing = false;
                    SDKLogUtil.e("server verify error: " + errorCode + " . " + msg);
                    if (!isFromQuery && purchaseCallback != null) {
                        purchaseCallback.onFailed(errorCode, "server verify error: " + msg);
                    }
                }
            }

            @Override
            protected void onResponse(JsonObject data) {
                LoadingDialog.dismissDialog();
                consumePurchase(purchase, isFromQuery, false);
            }
        });
    }

    /**
     * Consuming lets the product be bought again and keeps it out of later polls. Returns early,
     * leaving the purchase owned, when the callback for its path is null; a polled purchase is
     * then verified again by a later poll.
     */
    private void consumePurchase(final Purchase purchase, final boolean isFromQuery, final boolean consumeOnly) {
        if (isFromQuery && queryCallback == null) {
            return;
        }
        if (!isFromQuery && purchaseCallback == null) {
            return;
        }
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams params = builder.build();

        // consumeOnly is passed through so onConsumed can consume without reporting success.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> onConsumed(isFromQuery, purchase, consumeOnly, billingResult, purchaseToken);

        billingClient.consumeAsync(params, listener);
    }

    /**
     * Outcome of consumption. A live purchase clears purchasing here, while a polled one leaves
     * the flag as it is. On success the reported payload holds the order id from the account
     * identifier, for example {"order_id":"A1"}; on failure only a live purchase reports it.
     */
    private void onConsumed(boolean isFromQuery, Purchase purchase, boolean consumeOnly, BillingResult billingResult, String purchaseToken) {
        if (!isFromQuery) {
            purchasing = false;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SDKLogUtil.i("consume success. json: " + purchase.getOriginalJson());
            String orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            HashMap<String, String> data = new HashMap<>();
            data.put("order_id", orderId);

            // A live purchase reports to purchaseCallback, and a polled one to queryCallback. With
            // consumeOnly set, neither is told.
            if (!isFromQuery && !consumeOnly && purchaseCallback != null) {
                purchaseCallback.onSuccess(SDKGsonUtil.toJson(data));
            } else if (!consumeOnly && queryCallback != null) {
                queryCallback.onPurchasesFound(SDKGsonUtil.toJson(data));
            }

            // After a successful consume, the product details are fetched again to read its price.
            queryDetailsForPurchase(purchase);
        } else {
            if (!isFromQuery && purchaseCallback != null) {
                purchaseCallback.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
            SDKLogUtil.e("consume failed. code: " + billingResult.getResponseCode() + ". msg: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Looks up the purchased product's details and hands the result to logPurchasePrice.
     */
    private void queryDetailsForPurchase(final Purchase purchase) {
        String productId = purchase.getSku();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Collections.singletonList(productId));
        params.setType(BillingClient.SkuType.INAPP);
        SkuDetailsParams skuDetailsParams = params.build();
        SkuDetailsResponseListener listener = (result, skuDetailsList) -> logPurchasePrice(purchase, result, skuDetailsList);
        billingClient.querySkuDetailsAsync(skuDetailsParams, listener);
    }

    private void logPurchasePrice(final Purchase purchase, BillingResult result, List<SkuDetails> skuDetailsList) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
            SkuDetails details = skuDetailsList.get(0);

            // Exact decimal division of micros, rounded half up to two places, so 1234567 micros
            // gives 1.23.
            BigDecimal amount = new BigDecimal(Long.toString(details.getPriceAmountMicros()))
                    .divide(new BigDecimal(Double.toString(1000000)), 2, RoundingMode.HALF_UP);

            amount.doubleValue();
        }
    }

    /**
     * Until this is set, polled purchases are verified but left unconsumed.
     */
    protected void setQueryPurchasesCallback(QueryPurchasesCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    /**
     * Cancels the timer so no new poll starts, then ends the connection and clears the client so
     * later reconnect attempts return at once.
     */
    protected void release() {
        pollTimer.cancel();

        billingClient.endConnection();
        billingClient = null;

        activity = null;
    }
}
