package com.lorsara.sdk.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.callback.PurchaseCallback;
import com.lorsara.sdk.base.callback.QueryPurchasesCallback;

/**
 * 渠道SDK标准接口
 */
public interface IChannelSDK {

    /**
     * 初始化SDK
     * @param activity 当前Activity
     */
    void init(final Activity activity);

    /**
     * 平台登录
     * @param activity 当前Activity,
     * @param lorsaraLoginContainer 游戏登录容器
     */
    void platformLogin(Activity activity, ViewGroup lorsaraLoginContainer, LoginCallback loginCallback);

    /**
     * 支付
     * @param productId 商品ID
     * @param extParams 额外数据
     * @param accessToken 用户令牌
     * @param callback 回调
     */
    void purchase(String productId, String extParams, String accessToken, PurchaseCallback callback);


    /**
     * Unlike purchase(), the query callback is not passed per call; it is set once here and held
     * by the implementation.
     */
    void setQueryPurchasesCallback(QueryPurchasesCallback queryPurchasesCallback);
    /**
     * Lifecycle hooks matching the host Activity's onDestroy and onResume.
     */
    void onDestroy();

    void onResume();

    /**
     * @return 发行渠道
     */
    String getPublishChannel();

    /**
     * @return 是否支持平台登录
     */
    boolean supportPlatformLogin();

    /**
     * @return 平台登录logo图片 String名称
     */
    String getPlatformLoginLogoStringName();

    /**
     * @return 平台登录logo图片名
     */
    String getPlatformLoginLogoDrawableName();
}
