/*
 * Passes the theme resource straight to Dialog and adds no behaviour for the SDK dialogs built on
 * it.
 */
package com.lorsara.sdk;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the SDK's dialogs, each built on one of the SDK's dialog styles.
 */
class BaseDialog extends Dialog {

    BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
