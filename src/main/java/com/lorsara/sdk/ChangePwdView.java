/*
 * A FrameLayout screen that changes the current user's password. The constructor inflates the
 * layout and finds views by resource name. It wires the back and submit buttons, shows the
 * username, aligns the labels, and sends a real-name info request whose response is only logged.
 * submit validates the fields locally, then calls UserManager.changePassword. On status 1007 it
 * refreshes the token with a ChangePwdCallback, whose success reruns submit. On success it saves
 * the new password and removes itself from its parent.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.SwitchAccountListener;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

/**
 * 修改密码dialog
 */
class ChangePwdView extends FrameLayout {

    private EditText originalPwdEt;
    private EditText newPwdEt;
    private TextView accountTv;
    private EditText newPwdAgainEt;
    private TextView accountTip;
    private TextView originalPwdTip;
    private TextView newPwdTip;
    private TextView newPwdAgainTip;
    /**
     * Package-visible so ChangePwdCallback can start the switch-account flow; it may be null, and
     * that callback checks for this.
     */
    SwitchAccountListener switchListener;

    public ChangePwdView(Context context,SwitchAccountListener switchListener) {
        super(context);

        this.switchListener=switchListener;

        // Layout and view ids are looked up by name at runtime through SDKResourceUtil, so these
        // strings must match the resource names exactly.
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_change_pwd_view"), this);
        setClipChildren(false);

        findViewById(SDKResourceUtil.getId(context, "lorsara_back")).setOnClickListener(this::onBackClick);

        //获取view
        accountTip = findViewById(SDKResourceUtil.getId(context, "lorsara_account_tip"));
        accountTv = findViewById(SDKResourceUtil.getId(context, "lorsara_account_tv"));
        originalPwdTip = findViewById(SDKResourceUtil.getId(context, "lorsara_original_pwd_tip"));
        originalPwdEt = findViewById(SDKResourceUtil.getId(context, "lorsara_original_pwd_et"));
        newPwdTip = findViewById(SDKResourceUtil.getId(context, "lorsara_new_pwd_tip"));
        newPwdEt = findViewById(SDKResourceUtil.getId(context, "lorsara_new_pwd_et"));
        newPwdAgainTip = findViewById(SDKResourceUtil.getId(context, "lorsara_new_pwd_again_tip"));
        newPwdAgainEt = findViewById(SDKResourceUtil.getId(context, "lorsara_new_pwd_again_et"));

        //添加监听
        findViewById(SDKResourceUtil.getId(context, "lorsara_submit")).setOnClickListener(this::onSubmitClick);

        setLayerType(LAYER_TYPE_HARDWARE, null);
        loadAccount();

        // The response is only logged at error level; nothing else in this view reads it.
        UserManager.fetchRealNameInfo(new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject data) {
                Log.e("ChangePwdView", "onResponse: " + data.toString() );

            }

        });
    }

    /**
     * The current user's username is read without a null check, so a user must be logged in when
     * this view is built.
     */
    private void loadAccount() {
        //加载账号
        accountTv.setText(UserManager.getCurrentUser().username);

        //对齐
        accountTip.postDelayed(this::alignLabelWidths, 1);
    }

    private void onSubmitClick(View view) {
        submit();
    }

    /**
     * Package-visible so ChangePwdCallback.onSuccess can rerun it after a token refresh; each call
     * reads the fields again. The checks stop at the first failure with a toast: original empty,
     * new empty, either shorter than six characters, confirmation empty, confirmation different
     * from the new password.
     */
    final void submit() {
        //检查输入
        if (TextUtils.isEmpty(originalPwdEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_please_input_original_pwd");
            return;
        }
        if (TextUtils.isEmpty(newPwdEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_please_input_new_pwd");
            return;
        }
        // Example: original "abc123" (6 characters) with new "pass1" (5 characters) stops here
        // even though both are non-empty.
        if (originalPwdEt.getText().toString().length() < 6 || newPwdEt.getText().toString().length() < 6) {
            ToastUtils.show(getContext(), "lorsara_password_length_tip");
            return;
        }

        if (TextUtils.isEmpty(newPwdAgainEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_please_input_new_pwd_again");
            return;
        }

        if (!newPwdAgainEt.getText().toString().equals(newPwdEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_new_pwd_different");
            return;
        }

        // The loading dialog opens before the request, and the success branch dismisses it.
        LoadingDialog.show(getContext());
        UserManager.changePassword(originalPwdEt.getText().toString(),
                newPwdEt.getText().toString(),
                newPwdAgainEt.getText().toString(),
                new HttpRequestCallBack() {
                    @Override
                    protected void onError(int status, String msg) {
                        super.onError(status, msg);
                        if (status == 1007) {
                            // token expired: refresh it, then retry the submit
                            UserInfo info = UserManager.getCurrentUser();
                            SocialLoginManager loginManager = SocialLoginManager.getInstance();
                            ChangePwdCallback retryCallback = new ChangePwdCallback(ChangePwdView.this, info);
                            UserManager.refreshToken(info.access_token, info.refresh_token,
                                    new TokenRefreshCallback(loginManager, info, ChangePwdView.this, retryCallback));
                        } else {
                            ToastUtils.showNetTip(getContext(), status, msg);
                        }
                    }

                    @Override
                    protected void onResponse(JsonObject data) {
                        ToastUtils.show(getContext(), "lorsara_change_success");
                        LoadingDialog.dismissDialog();
                        // Stores the username together with the new password as the field holds it
                        // when the response arrives.
                        UserManager.saveAccount(UserManager.getCurrentUser().username, newPwdEt.getText().toString());
                        //关闭修改密码窗口
                        ((ViewGroup) getParent()).removeView(ChangePwdView.this);
                    }
                });
    }

    /**
     * Applies the widest of the four label measurements to all four, so the input columns line up.
     * For example, widths 80, 120, 100 and 95 all become 120.
     */
    private void alignLabelWidths() {
        int maxWidth = Math.max(accountTip.getMeasuredWidth(), originalPwdTip.getMeasuredWidth());
        maxWidth = Math.max(maxWidth, newPwdTip.getMeasuredWidth());
        maxWidth = Math.max(maxWidth, newPwdAgainTip.getMeasuredWidth());
        accountTip.setWidth(maxWidth);
        originalPwdTip.setWidth(maxWidth);
        newPwdAgainTip.setWidth(maxWidth);
        newPwdTip.setWidth(maxWidth);
    }

    private void onBackClick(View view) {
        //直接关闭修改密码窗口
        ((ViewGroup) getParent()).removeView(this);
    }

}
