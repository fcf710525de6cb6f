/*
 * Watches the billing client's connection for one BillingManager and restarts it through
 * BillingManager.reconnect: three seconds after a failed setup, or right away after a disconnect.
 * Once the manager is released, those restarts do nothing.
 */
package com.lorsara.sdk.channel;

import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.lorsara.sdk.base.util.SDKLogUtil;

class ConnectionListener implements BillingClientStateListener {
    final BillingManager billingManager;

    ConnectionListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SDKLogUtil.e("Google Billing Client Connection success!");
        } else {
            // A no-argument Handler is bound to the looper of the thread running this callback, so
            // the retry runs on that thread after 3000 ms.
            Handler handler = new Handler();
            handler.postDelayed(() -> retryConnection(billingManager), 3000);
            SDKLogUtil.e("Google Billing Client Connection failed! code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage());
        }

    }

    @Override
    public void onBillingServiceDisconnected() {
        SDKLogUtil.e("Google Billing Client Disconnected ");
        Handler handler = new Handler();
        // post queues the reconnect on the looper instead of starting it inside the disconnect
        // callback.
        handler.post(() -> reconnectAfterDisconnect(billingManager));
    }

    private static void reconnectAfterDisconnect(BillingManager billingManager) {
        BillingManager.reconnect(billingManager);
    }

    private static void retryConnection(BillingManager billingManager) {
        // 当google play连接失败后，调用这个方法进行重连。
        BillingManager.reconnect(billingManager);
    }

}
