package com.lorsara.sdk;

/**
 * The real-name form calls this. SocialLoginManager treats canConfirm false as a user cancel.
 */
interface RealNameResultListener {
    void onVerifyResult(boolean canConfirm, int verifyResult, boolean isValidUser, String antiMessage);
}
