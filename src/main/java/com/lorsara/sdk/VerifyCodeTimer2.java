/*
 * Runs the get-code cooldown on ForgetPwdView's button. Each tick shows the seconds remaining. On
 * finish the label is restored and the button is re-enabled if the email field is filled.
 */
package com.lorsara.sdk;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.lorsara.sdk.base.util.SDKResourceUtil;

class VerifyCodeTimer2 extends CountDownTimer {
    final ForgetPwdView forgetPwdView;

    VerifyCodeTimer2(ForgetPwdView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        forgetPwdView = view;
    }

    @Override
    public void onFinish() {
        forgetPwdView.getCodeBtn.setText(SDKResourceUtil.getString(forgetPwdView.getContext(), "lorsara_get_verify_code"));
        forgetPwdView.getCodeBtn.setEnabled(!TextUtils.isEmpty(forgetPwdView.emailEt.getText().toString()));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Adds one to the whole seconds left so the count rounds up: 59850 ms shows "60s" and 999
        // ms shows "1s".
        forgetPwdView.getCodeBtn.setText(String.format("%ss", 1 + (millisUntilFinished / 1000)));
    }
}
