/*
 * Handles the token check for a saved user. On success it copies can_login and, when login is
 * refused, the real-name fields into that UserInfo, then hands it to checkLoginPermission. On
 * error code 1007 it starts a refresh whose callback ends in the same check; other errors go to
 * onFailed. The loading dialog is dismissed on every path.
 */
package com.lorsara.sdk;

import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class UserInfoFetchCallback extends HttpRequestCallBack {

    final UserInfo userInfo;
    final ViewGroup container;
    final LoginCallback loginCallback;
    final SocialLoginManager loginManager;

    UserInfoFetchCallback(SocialLoginManager loginManager, UserInfo userInfo, ViewGroup container, LoginCallback loginCallback) {
        this.loginManager = loginManager;
        this.userInfo = userInfo;
        this.container = container;
        this.loginCallback = loginCallback;
    }

    @Override
    protected void onError(int code, String msg) {
        super.onError(code, msg);
        LoadingDialog.dismissDialog();
        if (code == 1007) {
            // 令牌失效时刷新后重新检查
            UserManager.refreshToken(userInfo.access_token, userInfo.refresh_token, new TokenRefreshCallback(loginManager, userInfo, container, loginCallback));
        } else {
            loginCallback.onFailed(code, msg);
        }
    }

    @Override
    protected void onResponse(JsonObject data) {
        LoadingDialog.dismissDialog();
        userInfo.can_login = data.get("can_login").getAsBoolean();
        if (!userInfo.can_login) {
            userInfo.real_name_state = data.get("real_name_state").getAsInt();
            userInfo.real_type = data.get("real_type").getAsInt();
            userInfo.anti_message = data.get("anti_message").getAsString();
        }
        loginManager.checkLoginPermission(container, userInfo, loginCallback);
    }
}
