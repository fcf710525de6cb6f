/*
 * Handles the result of a login-style call made for a cached user while a password change is
 * pending. Success runs ChangePwdView.submit again. A 1007 or 1006 failure removes that user from
 * the persisted cache and passes control to the view's switch-account listener.
 */
package com.lorsara.sdk;

import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SharedPreferencesUtils;
import com.lorsara.sdk.base.util.ToastUtils;

import java.util.List;

class ChangePwdCallback implements LoginCallback {
    final ChangePwdView changePwdView;
    final UserInfo userInfo;

    ChangePwdCallback(ChangePwdView changePwdView, UserInfo userInfo) {
        this.changePwdView = changePwdView;
        this.userInfo = userInfo;
    }

    @Override
    public void onFailed(int code, String message) {
        ToastUtils.showNetTip(this.changePwdView.getContext(), code, message);
        // For these two codes the user is removed with List.remove, which matches on equals, and
        // the remaining list is written back as JSON under "user_cache_list". The listener is
        // called only when the view holds one.
        if (code == 1007 || code == 1006) {
            List<UserInfo> userCacheList = UserManager.getUserCacheList();
            userCacheList.remove(userInfo);
            SharedPreferencesUtils.setParam(LORSARA.activity, "user_cache_list", SDKGsonUtil.toJson(userCacheList));
            if (this.changePwdView.switchListener != null) {
                this.changePwdView.switchListener.onSwitchAccountBtnClick();
            }
        }
    }

    @Override
    public void onSuccess(String jsonData) {
        this.changePwdView.submit();
    }
}
