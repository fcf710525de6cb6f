/*
 * Single-method callback run when a close control is clicked.
 */
package com.lorsara.sdk;

interface CloseClickListener {
    void onCloseClick();
}
