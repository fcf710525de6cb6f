/*
 * A view that binds an email address or, when phoneMode is true, a phone number to the current
 * user. The player types the address into one field, requests a code, then submits the address
 * with the code. The get-code button stays disabled while the field is empty or for 60 seconds
 * after a successful send. The text watcher and refreshCodeButton both apply that rule, and a
 * countdown timer covers the rest of the wait. dismiss resets the shared state (timer, fields,
 * lastSendTime) and removes the view from its parent.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.RegularUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

public class LORSARABindEmailView extends FrameLayout {

    EditText emailEdit;
    Button getCodeButton;
    private EditText verifyEdit;

    /**
     * Epoch milliseconds of the last successful code send. At 0 the 60-second check passes at
     * once, because the current time minus 0 is far above 60000.
     */
    private long lastSendTime;
    /**
     * Holds the latest timer so that dismiss can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Selects phone or email validation, hint, toasts and request for the same input field.
     */
    boolean phoneMode = false;
    interface DismissListener{
        void onDismiss();
    }
    DismissListener dismissListener;


    /**
     * Reads UserManager.getCurrentUser().username here, so a current user must exist before this
     * view is built.
     */
    public LORSARABindEmailView(Context context, boolean phoneMode, DismissListener dismissListener) {
        super(context);
        this.phoneMode = phoneMode;
        this.dismissListener = dismissListener;
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_bind_email_view"), this);
        setClipChildren(false);

        findViewById(SDKResourceUtil.getId(context,"lorsara_back")).setOnClickListener(this::onBackClick);
        findViewById(SDKResourceUtil.getId(context,"lorsara_submit")).setOnClickListener(this::onSubmitClick);
        ((TextView)findViewById(SDKResourceUtil.getId(context,"lorsara_account_tv"))).setText(UserManager.getCurrentUser().username);

        emailEdit = findViewById(SDKResourceUtil.getId(context,"lorsara_email_edit"));
        // The hint matters beyond display, because onGetCodeClick shows it as the toast for an
        // empty field.
        if(phoneMode) emailEdit.setHint(SDKResourceUtil.getString(context,"lorsara_please_input_phone"));
        getCodeButton = findViewById(SDKResourceUtil.getId(context,"lorsara_get_code_btn"));
        verifyEdit = findViewById(SDKResourceUtil.getId(context,"lorsara_verify_edit"));

        getCodeButton.setOnClickListener(this::onGetCodeClick);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a send at time t followed by typing at t+30s gives an interval of
                // 30000, which is not above 60000, so the button stays off. At t+61s it turns on
                // if the field has text.
                boolean enableSend = !TextUtils.isEmpty(emailEdit.getText().toString());

                long intervalSinceLastSend = System.currentTimeMillis() - lastSendTime;
                getCodeButton.setEnabled(enableSend && intervalSinceLastSend > 60*1000);
            }
        };
        emailEdit.addTextChangedListener(textWatcher);
    }

    private void onSubmitClick(View v) {
        // The checks run in order: format for the current mode, then a non-empty code. The first
        // failure shows its toast and returns before any loading dialog or request.
        if (!phoneMode && !RegularUtil.EmailMatch(emailEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_please_input_proper_email");
            return;
        }
        if (phoneMode && !RegularUtil.PhoneMatch(emailEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_phone_error_tip");
            return;
        }
        if (TextUtils.isEmpty(verifyEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_please_input_verify_code");
            return;
        }

        /**
         * 绑定手机或邮箱
         */
        LoadingDialog.show(getContext());
        // The loading dialog is shown just before either bind request starts.
        if(phoneMode) {
            UserManager.bindMobile(getContext(), emailEdit.getText().toString(), verifyEdit.getText().toString(), new BindPhoneCallback(this));
        }else {
            // Email binding passes the current user's access token, while phone binding passes the
            // context instead.
            UserManager.bindEmail(UserManager.getCurrentUser().access_token,
                    emailEdit.getText().toString(), verifyEdit.getText().toString(), new BindEmailCallback(this));
        }
    }

    /**
     * Emptiness is checked first and reported with the field's hint. Format is checked second.
     */
    private void onGetCodeClick(View v) {
        if (TextUtils.isEmpty(emailEdit.getText().toString())) {
            Toast.makeText(getContext(), emailEdit.getHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!phoneMode && !RegularUtil.EmailMatch(emailEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_email_wrong_format");
            return;
        }
        if (phoneMode && !RegularUtil.PhoneMatch(emailEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_phone_error_tip");
            return;
        }
        LoadingDialog.show(getContext());
        if(phoneMode){
            UserManager.sendMobileCode(getContext(), emailEdit.getText().toString(),sendCodeCallback);
        }else{
            UserManager.sendEmailVerifyCode(emailEdit.getText().toString(), sendCodeCallback);
        }
    }


    private void onBackClick(View v) {
        dismiss();
    }

    /**
     * The timer is cancelled first so that no tick reaches the button after removal. The getParent
     * cast requires the view to be attached to a ViewGroup, or removeView fails.
     */
    final void dismiss() {
        if(countDownTimer!=null) countDownTimer.cancel();
        // Clearing the field fires the text watcher. Because the field is now empty, the watcher
        // disables the get-code button.
        emailEdit.setText("");
        verifyEdit.setText("");
        // Resetting to 0 lets the next use send a code immediately.
        lastSendTime = 0;
        ((ViewGroup)getParent()).removeView(this);
    }


    /**
     * Shared by the phone and email send paths, so both mark the send time and start the same
     * countdown.
     */
    private final HttpRequestCallBack sendCodeCallback = new HttpRequestCallBack() {
        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            ToastUtils.showNetTip(LORSARABindEmailView.this.getContext(), code, message);
        }

        @Override
        public void onResponse(JsonObject data) {
            ToastUtils.show(LORSARABindEmailView.this.getContext(), "lorsara_send_success");
            // Set before refreshCodeButton so the interval is near 0 and the countdown branch
            // runs.
            lastSendTime = System.currentTimeMillis();
            refreshCodeButton();
            LoadingDialog.dismissDialog();
        }
    };

    /**
     * Example: right after a send, the interval is about 0, so a timer runs for 60000 ms ticking
     * every 1000 ms. When called more than 60 s after a send, it restores the label and enables
     * the button only if the field has text.
     */
    private void refreshCodeButton() {
        long intervalSinceLastSend = System.currentTimeMillis() - this.lastSendTime;
        if (intervalSinceLastSend > 60*1000) {
            getCodeButton.setEnabled(!TextUtils.isEmpty(emailEdit.getText().toString()));
            getCodeButton.setText(SDKResourceUtil.getString(getContext(),"lorsara_get_verify_code"));
        } else {
            getCodeButton.setEnabled(false);
            countDownTimer = new VerifyCodeTimer(this, 60 * 1000 - intervalSinceLastSend, 1000);
            countDownTimer.start();
        }
    }




}
