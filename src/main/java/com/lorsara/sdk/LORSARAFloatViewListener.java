package com.lorsara.sdk;

/**
 * Tap callback for the magnet view; receives the view that was tapped.
 */
public interface LORSARAFloatViewListener {

    /**
     * 点击监听
     * @param floatView
     */
    void onClick(LORSARAFloatingViewV2 floatView);

}
