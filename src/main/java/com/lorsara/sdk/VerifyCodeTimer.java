/*
 * Drives the countdown label on the bind view's get-code button and restores the original text
 * when the countdown ends.
 */
package com.lorsara.sdk;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.lorsara.sdk.base.util.SDKResourceUtil;

class VerifyCodeTimer extends CountDownTimer {

    final LORSARABindEmailView view;

    VerifyCodeTimer(LORSARABindEmailView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onFinish() {
        view.getCodeButton.setText(SDKResourceUtil.getString(view.getContext(), "lorsara_get_verify_code"));
        // The button comes back enabled only if the email field holds text.
        view.getCodeButton.setEnabled(!TextUtils.isEmpty(view.emailEdit.getText().toString()));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Adding 1 rounds up: 59500 ms left shows 60s, and 400 ms shows 1s.
        view.getCodeButton.setText(String.format("%ss", millisUntilFinished / 1000 + 1));
    }
}
