/*
 * Adapts the channel interface to in-app billing for the "sea" publish channel. init creates a
 * BillingManager for the activity; purchase requests and the purchase-query callback pass straight
 * to it, and onDestroy releases it. Platform login is not offered, so the login methods do nothing
 * or return false or null.
 */
package com.lorsara.sdk.channel;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorsara.sdk.base.IChannelSDK;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.callback.PurchaseCallback;
import com.lorsara.sdk.base.callback.QueryPurchasesCallback;

public class ChannelSDK implements IChannelSDK {
    private BillingManager paymentManager;

    @Override
    public void init(Activity activity) {
        // init must run before purchase, setQueryPurchasesCallback or onDestroy, since all of them
        // use this manager.
        paymentManager = new BillingManager(activity);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        paymentManager.release();
    }

    @Override
    public void platformLogin(Activity activity, ViewGroup container, LoginCallback callback) {
    }

    @Override
    public boolean supportPlatformLogin() {
        return false;
    }

    @Override
    public String getPlatformLoginLogoDrawableName() {
        return null;
    }

    @Override
    public String getPlatformLoginLogoStringName() {
        return null;
    }

    @Override
    public void purchase(String productId, String extParams, String accessToken, PurchaseCallback callback) {
        paymentManager.purchase(productId, extParams, accessToken, callback);
    }

    @Override
    public void setQueryPurchasesCallback(QueryPurchasesCallback callback) {
        paymentManager.setQueryPurchasesCallback(callback);
    }

    @Override
    public String getPublishChannel() {
        return "sea";
    }
}
