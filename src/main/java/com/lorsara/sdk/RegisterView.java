/*
 * A sign-up form with three modes (email, phone, custom username) picked through a radio group.
 * Switching mode clears the password and code fields, changes which inputs show, and restarts the
 * resend countdown from that mode's entry in sendTimestamps, so each mode keeps its own 60-second
 * wait. Text watchers enable or disable the get-code and register buttons. Clicking register
 * checks the fields locally, shows a loading dialog and passes the chosen account plus every
 * field's text to UserManager.signUp with a RegisterResponseCallback. A successful code request
 * stores the current time for the current mode and starts a fresh countdown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.RegularUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

import java.util.HashMap;

/**
 * A caller adds it to a parent ViewGroup; it removes itself from that parent on back, and
 * RegisterResponseCallback removes it after a successful sign-up.
 */
class RegisterView extends FrameLayout {

    /**
     * At most one timer runs: each path that creates a new one cancels the previous one first, and
     * onBackClick cancels it as well.
     */
    private CountDownTimer countDownTimer;
    /**
     * 注册类型：1 邮箱，2 手机，3 自定义用户名
     */
    private int registerType = 3;
    /**
     * 记录每一个页面发送验证码的时间，保证切换页面后仍然是同一个倒计时。
     */
    private HashMap<Integer, Long> sendTimestamps = new HashMap<>();

    /**
     * Read directly by RegisterResponseCallback, which hands it the account and password after a
     * successful sign-up.
     */
    LORSARALoginView.CredentialsCallback listener;

    private final RadioGroup typeGroup;
    private final LinearLayout countryCodeLayout;
    private final RadioButton emailRadio;
    private final Button getCodeButton;
    private final RadioButton phoneRadio;
    private final RadioButton customRadio;
    private final EditText emailEdit;
    /**
     * Read by RegisterResponseCallback on success to pass the password on to the listener.
     */
    final EditText passwordEdit;
    private final EditText passwordAgainEdit;
    private final EditText verifyEdit;
    private final Button registerButton;
    private final ImageView backButton;
    private final EditText phoneEdit;
    private final EditText usernameEdit;
    private final CheckBox pwdToggle;
    private final CheckBox pwdAgainToggle;

    public RegisterView(Context context, LORSARALoginView.CredentialsCallback listener) {
        super(context);
        this.listener = listener;
        // Inflating with this view as root attaches the layout as its child, so the findViewById
        // calls below search it; the layout and every id are resolved from string names through
        // SDKResourceUtil.
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_register_view"), this);
        // Lets child views draw outside their own bounds instead of being clipped.
        setClipChildren(false);

        typeGroup = findViewById(SDKResourceUtil.getId(context, "lorsara_radio_group"));
        countryCodeLayout = findViewById(SDKResourceUtil.getId(context, "lorsara_country_code"));
        TextView countryCode = findViewById(SDKResourceUtil.getId(context, "lorsara_tv_country_code"));
        emailRadio = findViewById(SDKResourceUtil.getId(context, "lorsara_email_register"));
        getCodeButton = findViewById(SDKResourceUtil.getId(context, "lorsara_get_code_btn"));
        phoneRadio = findViewById(SDKResourceUtil.getId(context, "lorsara_phone_register"));
        customRadio = findViewById(SDKResourceUtil.getId(context, "lorsara_custom_register"));
        emailEdit = findViewById(SDKResourceUtil.getId(context, "lorsara_email_edit"));
        passwordEdit = findViewById(SDKResourceUtil.getId(context, "lorsara_password_edit"));
        passwordAgainEdit = findViewById(SDKResourceUtil.getId(context, "lorsara_password_again_edit"));
        verifyEdit = findViewById(SDKResourceUtil.getId(context, "lorsara_verify_edit"));
        registerButton = findViewById(SDKResourceUtil.getId(context, "lorsara_register_btn"));
        backButton = findViewById(SDKResourceUtil.getId(context, "lorsara_back"));
        phoneEdit = findViewById(SDKResourceUtil.getId(context, "lorsara_phone_edit"));
        usernameEdit = findViewById(SDKResourceUtil.getId(context, "lorsara_username_edit"));
        pwdToggle = findViewById(SDKResourceUtil.getId(context, "lorsara_pwd_toggle"));
        pwdAgainToggle = findViewById(SDKResourceUtil.getId(context, "lorsara_pwd_again_toggle"));

        // redraw the verify-code input and this view whenever the code text changes
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyEdit.postInvalidate();
                RegisterView.this.postInvalidate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Listeners are bound before refreshByType, so its clearing of the password fields already
        // runs registerWatcher and the register button starts disabled.
        bindListeners();

        // Applies the default mode 3 inputs and countdown state.
        refreshByType();
    }

    /**
     * Maps the checked radio id to a mode; an id matching none of the three leaves registerType as
     * it was but still refreshes the form.
     */
    private void onTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == emailRadio.getId()) {
            registerType = 1;
        } else if (checkedId == phoneRadio.getId()) {
            registerType = 2;
        } else if (checkedId == customRadio.getId()) {
            registerType = 3;
        }
        refreshByType();
    }

    private void bindListeners() {

        typeGroup.setOnCheckedChangeListener((group, checkedId) -> onTypeChanged(group, checkedId));

        pwdToggle.setOnCheckedChangeListener((buttonView, isChecked) -> togglePasswordVisible(buttonView, isChecked));

        backButton.setOnClickListener(v -> onBackClick(v));

        getCodeButton.setOnClickListener(v -> onGetCodeClick(v));

        pwdAgainToggle.setOnCheckedChangeListener((buttonView, isChecked) -> togglePasswordAgainVisible(buttonView, isChecked));

        // Attached only to emailEdit, so it reacts to email edits alone; the countdown end is
        // handled by the timer's onFinish.
        TextWatcher sendCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean emailValid = !TextUtils.isEmpty(emailEdit.getText().toString());
                Long sentAt = sendTimestamps.get(registerType);
                // No successful send yet for this mode: a start time of 0 makes deltaTime far
                // above 60 000, so only the email check decides.
                if (sentAt == null) {
                    sentAt = 0L;
                }
                long deltaTime = System.currentTimeMillis() - sentAt;
                // Same 60 000 ms window as startCountDown; for example a send 30 000 ms ago keeps
                // the button off even with an email typed.
                getCodeButton.setEnabled(emailValid && deltaTime > 60_000);
            }
        };

        // Attached to the email, password, repeat-password and verify fields; typing in the
        // username or phone field does not rerun it. The email must be non-empty in every mode.
        TextWatcher registerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean emailValid = !emailEdit.getText().toString().isEmpty();
                boolean passwordValid = !TextUtils.isEmpty(passwordEdit.getText().toString());
                boolean passwordAgainValid = !TextUtils.isEmpty(passwordAgainEdit.getText().toString());

                boolean formValid = emailValid && passwordValid && passwordAgainValid;

                // Mode 3 asks for no verification code; modes 1 and 2 also need the code field to
                // be non-empty.
                if (registerType == 3) {
                    registerButton.setEnabled(formValid);
                } else {
                    boolean verifyValid = !TextUtils.isEmpty(verifyEdit.getText().toString());
                    registerButton.setEnabled(formValid && verifyValid);
                }
            }
        };

        // emailEdit gets both watchers, in this order, so one email edit updates both buttons.
        emailEdit.addTextChangedListener(sendCodeWatcher);
        passwordEdit.addTextChangedListener(registerWatcher);
        emailEdit.addTextChangedListener(registerWatcher);
        verifyEdit.addTextChangedListener(registerWatcher);
        passwordAgainEdit.addTextChangedListener(registerWatcher);

        registerButton.setOnClickListener(v -> onRegisterClick(v));
    }

    /**
     * Checks run in order and stop at the first failure with its toast, so only one message shows:
     * password length, match, email format, username length (mode 3 only), then username format.
     */
    private void onRegisterClick(View v) {
        // Minimum of 6 characters: a 5-character password such as abc12 is rejected, abc123
        // passes.
        if (passwordEdit.getText().toString().length() < 6) {
            ToastUtils.show(getContext(), "lorsara_password_length_tip");
            return;
        }
        if (!passwordEdit.getText().toString().equals(passwordAgainEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_password_different_tip");
            return;
        }
        if (!RegularUtil.EmailMatch(emailEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_email_wrong_format");
            return;
        }
        if (registerType == 3 && usernameEdit.getText().toString().length() < 6) {
            ToastUtils.show(getContext(), "lorsara_username_length_tip");
            return;
        }
        // Applied in every mode to the username field's text, not just in mode 3.
        if (!RegularUtil.UsernameMatch(usernameEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_username_format_tip");
            return;
        }

        // RegisterResponseCallback.onResponse dismisses this dialog.
        LoadingDialog.show(getContext());

        // Mode 3 signs up with the username, mode 1 with the email and mode 2 with the phone field
        // text. The same value goes to the callback, which reports it after success.
        String account = registerType == 3 ?
                usernameEdit.getText().toString() :
                registerType == 1 ? emailEdit.getText().toString() : phoneEdit.getText().toString();

        // All six field texts are sent whatever the mode, including any left empty.
        UserManager.signUp(account,
                passwordEdit.getText().toString(),
                passwordAgainEdit.getText().toString(),
                emailEdit.getText().toString(),
                verifyEdit.getText().toString(),
                phoneEdit.getText().toString(),
                new RegisterResponseCallback(this, account));
    }

    /**
     * Bound to pwdToggle; checked shows the password as plain text, unchecked masks it again.
     */
    private void togglePasswordVisible(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // 设置为明文，点击后为密文
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 设置为密文，点击后为明文
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 重新设置光标到文本末尾
        if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    }

    private void onBackClick(View v) {
        ((ViewGroup) (getParent())).removeView(this);
        // The timer is cancelled but kept, while sendTimestamps stays as it is, so a later
        // countdown still counts from each mode's last send.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Clearing the fields runs both watchers, so the view comes back empty with the register
        // and get-code buttons disabled.
        passwordAgainEdit.setText("");
        usernameEdit.setText("");
        emailEdit.setText("");
        passwordEdit.setText("");
        phoneEdit.setText("");
        verifyEdit.setText("");
    }

    /**
     * 根据设置的类型，刷新不同的输入界面
     */
    private void refreshByType() {
        // Clearing these three fields runs registerWatcher, which disables the register button;
        // email, phone and username keep their text across switches.
        passwordEdit.setText("");
        passwordAgainEdit.setText("");
        verifyEdit.setText("");
        usernameEdit.setVisibility(GONE);
        // The country code row is shown by default and hidden only in mode 1 below.
        countryCodeLayout.setVisibility(VISIBLE);
        if (registerType == 1) {
            verifyEdit.setVisibility(VISIBLE);
            countryCodeLayout.setVisibility(GONE);
            getCodeButton.setVisibility(VISIBLE);
            // Each branch cancels and nulls the old timer before startCountDown, so the countdown
            // follows the new mode's timestamp. For example, after an email code 20 s ago,
            // switching to mode 3 with no send shows the get-code text, and returning to mode 1 at
            // once resumes with about 40 s left.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startCountDown();
        } else if (registerType == 2) {
            // In mode 2 focus moves from the phone field to the password layout; mode 3 below
            // sends it to the username field instead.
            phoneEdit.setNextFocusDownId(SDKResourceUtil.getId(getContext(), "lorsara_password_layout"));
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startCountDown();
        } else {
            phoneEdit.setNextFocusDownId(SDKResourceUtil.getId(getContext(), "lorsara_username_edit"));
            usernameEdit.setVisibility(VISIBLE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startCountDown();
        }
    }

    /**
     * Works out the remaining wait from the current mode's last successful send. Past 60 000 ms no
     * timer is made: the button shows the get-code text and is enabled only if an email is typed.
     * Otherwise the button is disabled and a timer runs for the rest, e.g. a send 15 000 ms ago
     * gives a 45 000 ms timer ticking each second.
     */
    private void startCountDown() {
        Long sentAt = sendTimestamps.get(registerType);
        if (sentAt == null) {
            sentAt = 0L;
        }
        long deltaTime = System.currentTimeMillis() - sentAt;
        if (deltaTime > 60_000) {
            getCodeButton.setEnabled(!TextUtils.isEmpty(emailEdit.getText().toString()));
            getCodeButton.setText(SDKResourceUtil.getString(getContext(), "lorsara_get_verify_code"));
        } else {
            getCodeButton.setEnabled(false);
            countDownTimer = new CountDownTimer(60_000 - deltaTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 1 after integer division rounds the remaining time up. So 44 500 ms
                    // shows "45s", and the last second shows "1s" rather than "0s".
                    getCodeButton.setText(String.format("%ss", millisUntilFinished / 1000 + 1));
                }

                @Override
                public void onFinish() {
                    // Restores the label and reapplies the email check, the same state as the
                    // over-60 s branch above.
                    getCodeButton.setText(SDKResourceUtil.getString(getContext(), "lorsara_get_verify_code"));
                    getCodeButton.setEnabled(!TextUtils.isEmpty(emailEdit.getText().toString()));
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Mirror of togglePasswordVisible for the repeat-password field, bound to pwdAgainToggle.
     */
    private void togglePasswordAgainVisible(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // 设置为明文，点击后为密文
            passwordAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 设置为密文，点击后为明文
            passwordAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 重新设置光标到文本末尾
        if (!TextUtils.isEmpty(passwordAgainEdit.getText().toString())) {
            passwordAgainEdit.setSelection(passwordAgainEdit.getText().toString().length());
        }
    }

    /**
     * Bound in every mode and sends to the email field's address; a format failure returns before
     * the loading dialog appears.
     */
    private void onGetCodeClick(View v) {
        if (!RegularUtil.EmailMatch(emailEdit.getText().toString())) {
            ToastUtils.show(getContext(), "lorsara_email_wrong_format");
            return;
        }
        LoadingDialog.show(getContext());
        UserManager.sendEmailVerifyCode(emailEdit.getText().toString(), verifyCodeCallback);
    }

    /**
     * One shared instance; on success it stores the send time under registerType as it stands when
     * the reply arrives, so switching mode while waiting files the time under the new mode.
     */
    private final HttpRequestCallBack verifyCodeCallback = new HttpRequestCallBack() {
        @Override
        public void onError(int error, String errorMsg) {
            super.onError(error, errorMsg);
            ToastUtils.showNetTip(RegisterView.this.getContext(), error, errorMsg);
        }

        @Override
        public void onResponse(JsonObject response) {
            ToastUtils.show(RegisterView.this.getContext(), "lorsara_send_success");
            sendTimestamps.put(registerType, System.currentTimeMillis());
            // Stops the running timer before startCountDown builds a new one, so the old timer no
            // longer updates the label; with the fresh timestamp the new wait is a full 60 s.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            startCountDown();
            LoadingDialog.dismissDialog();
        }
    };

}
