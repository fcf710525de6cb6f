/*
 * A FrameLayout form that resets a forgotten password with an emailed code. onGetCodeClick sends a
 * code through GetCodeCallBack. Submit sends the account, email, new password and code through
 * UserManager.resetPassword and ForgetPwdSubmitCallBack. lastSendTime and countDownTimer are
 * shared with those callbacks and VerifyCodeTimer2 to hold the get-code button disabled for 60
 * seconds after a send, with a countdown shown. Text watchers enable the buttons as fields fill,
 * and resetForm clears all state and detaches the view.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.RegularUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;

/**
 * 忘记密码dialog
 */
class ForgetPwdView extends FrameLayout {
    private final EditText verifyEt;
    private final EditText passwordEt;
    /**
     * The package-visible fields let ForgetPwdSubmitCallBack read the account and password, and
     * let VerifyCodeTimer2 and refreshGetCodeState read the email and drive getCodeBtn.
     */
    final EditText accountEt;
    final EditText emailEt;
    final EditText passwordAgainEt;
    private final Button submitBtn;
    final Button getCodeBtn;
    private final CheckBox pwdToggle;
    private final CheckBox pwdAgainToggle;
    /**
     * Set only by refreshGetCodeState during a cooldown; resetForm cancels it and sets it back to
     * null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Millisecond time of the last successful code send. Zero means none, so the 60-second checks
     * pass at once.
     */
    long lastSendTime = 0;

    public ForgetPwdView(Context context) {
        super(context);

        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_forget_pwd_view"), this);
        setClipChildren(false);

        accountEt = findViewById(SDKResourceUtil.getId(context, "lorsara_account_et"));
        emailEt = findViewById(SDKResourceUtil.getId(context, "lorsara_email_edit"));
        getCodeBtn = findViewById(SDKResourceUtil.getId(context, "lorsara_get_code_btn"));
        passwordEt = findViewById(SDKResourceUtil.getId(context, "lorsara_password_edit"));
        passwordAgainEt = findViewById(SDKResourceUtil.getId(context, "lorsara_password_again_edit"));
        verifyEt = findViewById(SDKResourceUtil.getId(context, "lorsara_verify_edit"));
        submitBtn = findViewById(SDKResourceUtil.getId(context, "lorsara_submit"));
        pwdToggle = findViewById(SDKResourceUtil.getId(context, "lorsara_pwd_toggle"));
        pwdAgainToggle = findViewById(SDKResourceUtil.getId(context, "lorsara_pwd_again_toggle"));

        findViewById(SDKResourceUtil.getId(context, "lorsara_close")).setOnClickListener(this::onCloseClick);
        submitBtn.setOnClickListener(this::onSubmitClick);
        bindListeners();
    }

    private void onCloseClick(View view) {
        // Closing goes through resetForm, so it both clears the input and removes the view.
        resetForm();
    }


    /**
     * Checks run in this order: account non-empty, email accepted by RegularUtil.EmailMatch, the
     * two passwords equal. The verify code is not checked here; the submit watcher enables the
     * button only when it is filled.
     */
    private void onSubmitClick(View view) {
        if (TextUtils.isEmpty(accountEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_please_input_account");
            return;
        }
        if (!RegularUtil.EmailMatch(emailEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_please_input_proper_email");
            return;
        }
        if (!passwordEt.getText().toString().equals(passwordAgainEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_new_pwd_different");
            return;
        }

        LoadingDialog.show(getContext());
        // The confirmation field is sent as the new password; the check above makes it equal to
        // passwordEt.
        UserManager.resetPassword(accountEt.getText().toString(), emailEt.getText().toString(), passwordAgainEt.getText().toString(), verifyEt.getText().toString(),
                new ForgetPwdSubmitCallBack(this));
    }

    /**
     * 重置表单
     */
    final void resetForm() {
        // Cancelling the timer first stops its ticks from writing to the button after the form is
        // cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        emailEt.setText("");
        passwordAgainEt.setText("");
        passwordEt.setText("");
        // Setting lastSendTime back to 0 lifts the cooldown for the next time this form is shown.
        lastSendTime = 0;
        accountEt.setText("");
        verifyEt.setText("");
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Checked shows the password as plain text through HideReturnsTransformationMethod; unchecked
     * masks it again. Afterwards the cursor is placed at the end of any existing text.
     */
    private void togglePwdVisibility(CompoundButton button, boolean checked) {
        if (checked) {
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (!TextUtils.isEmpty(passwordEt.getText().toString())) {
            passwordEt.setSelection(passwordEt.getText().toString().length());
        }
    }

    /**
     * Same as togglePwdVisibility, applied to the confirmation field.
     */
    private void togglePwdAgainVisibility(CompoundButton button, boolean checked) {
        if (checked) {
            passwordAgainEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordAgainEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (!TextUtils.isEmpty(passwordAgainEt.getText().toString())) {
            passwordAgainEt.setSelection(passwordAgainEt.getText().toString().length());
        }
    }

    private void bindListeners() {
        pwdToggle.setOnCheckedChangeListener(this::togglePwdVisibility);
        pwdAgainToggle.setOnCheckedChangeListener(this::togglePwdAgainVisibility);
        getCodeBtn.setOnClickListener(this::onGetCodeClick);
        // Attached to the email field only, so the cooldown is checked again on each email edit.
        // Example: an edit 30 s after a send gives 30000, which is not above 60000, so the button
        // stays disabled.
        TextWatcher getCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmailEmpty = TextUtils.isEmpty(emailEt.getText().toString());
                long timeSinceLastSend = System.currentTimeMillis() - lastSendTime;
                getCodeBtn.setEnabled(!isEmailEmpty && timeSinceLastSend > 60000);
            }
        };
        // One watcher shared by all five fields recomputes whether submit is enabled from every
        // field, whichever one changed.
        TextWatcher submitWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = !emailEt.getText().toString().isEmpty()
                        && !TextUtils.isEmpty(passwordEt.getText().toString())
                        && !TextUtils.isEmpty(passwordAgainEt.getText().toString())
                        && !TextUtils.isEmpty(verifyEt.getText().toString())
                        && !TextUtils.isEmpty(accountEt.getText().toString());
                submitBtn.setEnabled(enabled);
            }
        };
        emailEt.addTextChangedListener(getCodeWatcher);
        // The email field carries both watchers, so an email edit updates both buttons.
        emailEt.addTextChangedListener(submitWatcher);
        accountEt.addTextChangedListener(submitWatcher);
        passwordEt.addTextChangedListener(submitWatcher);
        passwordAgainEt.addTextChangedListener(submitWatcher);
        verifyEt.addTextChangedListener(submitWatcher);
    }

    private void onGetCodeClick(View view) {
        if (!RegularUtil.EmailMatch(emailEt.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_email_wrong_format");
            return;
        }
        // GetCodeCallBack dismisses this loading dialog on success.
        LoadingDialog.show(getContext());
        UserManager.sendEmailCode(emailEt.getText().toString(), new GetCodeCallBack(this));
    }

    /**
     * Static helper that GetCodeCallBack calls after a send. Right after a send the else branch
     * runs: for example, 150 ms elapsed starts a VerifyCodeTimer2 of 59850 ms that ticks every
     * second. Once more than 60 s have passed, the label is restored and the button is enabled
     * only if the email is non-empty.
     */
    static void refreshGetCodeState(ForgetPwdView forgetPwdView) {
        long timeSinceLastSend = System.currentTimeMillis() - forgetPwdView.lastSendTime;
        if (timeSinceLastSend > 60000) {//已过60s，发送按钮转亮起
            forgetPwdView.getCodeBtn.setEnabled(!TextUtils.isEmpty(forgetPwdView.emailEt.getText().toString()));
            forgetPwdView.getCodeBtn.setText(SDKResourceUtil.getString(forgetPwdView.getContext(), "lorsara_get_verify_code"));
        } else {//还在冷却中
            forgetPwdView.getCodeBtn.setEnabled(false);
            forgetPwdView.countDownTimer = new VerifyCodeTimer2(forgetPwdView, 60000 - timeSinceLastSend, 1000);
            forgetPwdView.countDownTimer.start();
        }
    }
}
