package com.lorsara.sdk;

/**
 * Tap callback for the floating ball; receives the view that was tapped.
 */
public interface LORSARAFloatViewListener {

    /**
     * 点击监听
     * @param floatView
     */
    void onClick(LORSARAFloatingViewV2 floatView);

}
