/*
 * Builds the two payment calls to the backend, order creation and purchase verification, each sent
 * as a signed JSON POST through HttpRequest. Both start from shared device and app fields plus a
 * fixed region. Order creation also merges the caller's extra properties and sends the access
 * token as a bearer header.
 */
package com.lorsara.sdk.channel;

import android.content.Context;

import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.net.HttpRequest;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PayApi {
    // 创建订单
    protected static void createOrder(Context context, String productId, String priceAmount, String currency, String accessToken, String props, HttpRequestCallBack callback) {
        Map<String, String> args = buildCommonParams(context);
        try {
            // If props is not a JSON object, the error is logged and the order is sent without
            // extras; keys added before a failure stay in args.
            JSONObject propsJson = new JSONObject(props);
            Iterator<String> iterator = propsJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = propsJson.getString(key);
                args.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Put after the props, so a prop named price, currency or product_id is overwritten by the
        // argument.
        args.put("price", priceAmount);
        args.put("currency", currency);
        args.put("product_id", productId);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer ".concat(accessToken));
        HttpRequest.postJson(MetaUtil.getBaseURL(context).concat("api/v1/pay/google/order"), args, header, callback);
    }

    // 验证订单
    protected static void verifyOrder(Context context, String orderId, String token, String productId, HttpRequestCallBack callback) {
        Map<String, String> args = buildCommonParams(context);
        args.put("order_id", orderId);
        args.put("token", token);
        args.put("product_id", productId);
        // Sends no Authorization header, unlike order creation.
        HttpRequest.postJson(MetaUtil.getBaseURL(context).concat("api/v1/pay/google/verify"), args, callback);
    }

    private static Map<String, String> buildCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // With a null context, only region is sent.
        if (context != null) {
            params.put("device_id", DeviceUtil.getAndroidId(context));
            params.put("device_name", DeviceUtil.getDeviceName(context));
            params.put("app_id", MetaUtil.getApplicationMetaValue(context, "lorsara_app_id"));
        }
        params.put("region", "sea");
        return params;
    }
}
