/*
 * Handles the reply to the real-name info request started from the user center. An error shows a
 * network toast built from the code and message. A successful JSON reply opens a
 * LORSARARealNameInfoDialog built from that data. Both use the owning view's context.
 */
package com.lorsara.sdk;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class RealNameCallback extends HttpRequestCallBack {

    final UserCenterView userCenterView;

    RealNameCallback(UserCenterView userCenterView) {
        this.userCenterView = userCenterView;
    }

    @Override
    protected void onError(int code, String errorMsg) {
        super.onError(code, errorMsg);
        ToastUtils.showNetTip(userCenterView.getContext(), code, errorMsg);
    }

    @Override
    protected void onResponse(JsonObject returnData) {
        LORSARARealNameInfoDialog dialog = new LORSARARealNameInfoDialog(userCenterView.getContext(), returnData);
        dialog.show();
    }
}
