/*
 * Single notification that fires when the switch-account button is clicked.
 */
package com.lorsara.sdk.base.callback;

public interface SwitchAccountListener {
    void onSwitchAccountBtnClick();
}
