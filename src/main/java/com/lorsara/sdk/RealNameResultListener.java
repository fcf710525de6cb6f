package com.lorsara.sdk;

/**
 * The real-name form calls this. SocialLoginManager treats isRealResult false as a user cancel.
 */
interface RealNameResultListener {
    void onVerifyResult(boolean isRealResult, int realType, boolean canLogin, String antiMessage);
}
