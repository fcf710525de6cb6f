/*
 * Collects a real name and ID number, submits them with an access token through
 * UserManager.submitRealName, and reports the outcome through a RealNameResultListener. The view
 * sits in a parent ViewGroup. Success notifies the listener and then removes the view, while
 * failed or pending states stack a tip on top and keep the form in place. The back button removes
 * it and reports a not-verified result.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

public class LORSARARealNameView extends FrameLayout {

    public LORSARARealNameView(Context context, String accessToken, RealNameResultListener listener) {
        super(context);
        inflate(context, SDKResourceUtil.getLayoutId( context, "lorsara_real_name_view"), this);
        findViewById(SDKResourceUtil.getId(context,"lorsara_back")).setOnClickListener(v -> onBackClick(listener, v));
        EditText realNameEdit = findViewById(SDKResourceUtil.getId(context,"lorsara_real_name_edit"));
        EditText idNumEdit = findViewById(SDKResourceUtil.getId(context,"lorsara_id_number_edit"));
        findViewById(SDKResourceUtil.getId(context,"lorsara_submit_bt")).setOnClickListener(v -> onSubmit(realNameEdit, context, idNumEdit, accessToken, listener, v));
    }

    /**
     * Sends isRealResult false, which LORSARALoginView.handleRealNameResult ignores.
     */
    private void onBackClick(RealNameResultListener listener, View v) {
        ((ViewGroup)getParent()).removeView(this);
        listener.onVerifyResult(false, 0, false, "");
    }

    private void onSubmit(EditText realNameEdit, Context context, EditText idNumEdit, String accessToken, RealNameResultListener listener, View v) {
        // Both fields must be non-empty before any request or loading dialog starts.
        if (TextUtils.isEmpty(realNameEdit.getText().toString())) {
            ToastUtils.show(context, "lorsara_please_enter_your_real_name");
            return;
        }
        if (TextUtils.isEmpty(idNumEdit.getText().toString())) {
            ToastUtils.show(context, "lorsara_please_enter_id_number");
            return;
        }
        LoadingDialog.show(context);
        UserManager.submitRealName(accessToken, realNameEdit.getText().toString(), idNumEdit.getText().toString(), new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject responseJson) {
                LoadingDialog.dismissDialog();
                // real_name_state 0 ends the flow; 2 and 3 add a tip and leave the form open; any
                // other value only closes the loading dialog.
                int real_name_state = responseJson.get("real_name_state").getAsInt();
                if (real_name_state == 0) {
                    // For state 0, can_login, anti_message and real_type must all be present in
                    // the response, or the getters throw.
                    boolean can_login = responseJson.get("can_login").getAsBoolean();
                    String anti_message = responseJson.get("anti_message").getAsString();
                    int real_type = responseJson.get("real_type").getAsInt();
                    // The listener is told first and the form then removes itself, so views the
                    // listener adds to the same parent stay.
                    listener.onVerifyResult(true, real_type, can_login, anti_message);
                    ((ViewGroup)getParent()).removeView(LORSARARealNameView.this);
                  } else if (real_name_state == 2) {
                    LORSARARealNameTipView realNameErrorView = new LORSARARealNameTipView(getContext(), SDKResourceUtil.getString( getContext(), "lorsara_real_name_failed_tip"), null);
                    ((ViewGroup)getParent()).addView(realNameErrorView);
                }else if (real_name_state == 3) {
                    LORSARARealNameTipView realNameProgView = new LORSARARealNameTipView(getContext(), SDKResourceUtil.getString( getContext(), "lorsara_real_name_progress_tip"), null);
                    ((ViewGroup)getParent()).addView(realNameProgView);
                }
            }

            @Override
            protected void onError(int httpCode, String errorTip) {
                // Shows a toast from the HTTP code and tip before the base handler runs.
                ToastUtils.showNetTip(context, httpCode, errorTip);
                super.onError(httpCode, errorTip);
            }
        });

    }



}
