/*
 * Reapplies immersive full screen to the given window every time system UI visibility changes, so
 * bars the system brings back are hidden again. The incoming visibility value is ignored, and the
 * layout flags keep content sized as if the bars were never there.
 */
package com.lorsara.sdk;

import android.view.View;
import android.view.Window;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final Window window;

    SystemUiVisibilityListener(Window window) {
        this.window = window;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
