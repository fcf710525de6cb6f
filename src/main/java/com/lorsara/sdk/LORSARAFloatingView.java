/*
 * Keeps one process-wide holder for a floating ball view and a weak reference to the container it
 * sits in. get creates the holder once; the Activity passed on later calls is ignored. detach
 * removes the ball from a given container, or from an activity's content view, and forgets the
 * container when it matches. remove posts the removal to the main thread and drops the ball
 * reference.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.lorsara.sdk.base.util.SDKResourceUtil;

import java.lang.ref.WeakReference;

/**
 * 悬浮球 单例类
 */
public class LORSARAFloatingView {
    
    /**
     * volatile lets the double-checked locking in get see a fully built instance from any thread.
     */
    private static volatile LORSARAFloatingView instance;
    
    private LORSARAFloatingViewV2 floatView;
    /**
     * A weak reference, so this singleton does not keep a view tree alive after its activity goes
     * away.
     */
    private WeakReference<ViewGroup> parentRef;
    
    private LORSARAFloatingView(Activity activity) {
        createLayoutParams();
        SDKResourceUtil.getLayoutId(activity, "lorsara_float_button");
    }

    private ViewGroup getParentView() {
        return parentRef == null ? null : parentRef.get();
    }
    
    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        params.setMargins(15,params.topMargin,15,500);
        return params;
    }
    
    private ViewGroup getContentView(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            // Returns the android.R.id.content container. If that view is not a FrameLayout, the
            // cast throws, and the exception is caught and turned into null.
            return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private void removeFloatView() {
        if (floatView == null) {
            return;
        }
        // Removal happens only when the ball is attached and the remembered container still
        // exists. The ball reference is cleared either way.
        if (ViewCompat.isAttachedToWindow(floatView) && getParentView() != null) {
            getParentView().removeView(floatView);
        }
        floatView = null;
    }
    
    public static LORSARAFloatingView get(Activity activity) {
        if (instance == null) {
            synchronized (LORSARAFloatingView.class) {
                if (instance == null) {
                    instance = new LORSARAFloatingView(activity);
                }
            }
        }
        return instance;
    }
    
    public LORSARAFloatingView detach(Activity activity) {
        ViewGroup decorView = getContentView(activity);
        return detach(decorView);
    }
    
    public LORSARAFloatingView remove() {
        // Removal is posted to the main looper so it runs on the UI thread. This call returns
        // before the ball is actually removed.
        new Handler(Looper.getMainLooper()).post(
                this::removeFloatView);
        return this;
    }
    
    public LORSARAFloatingView detach(ViewGroup parent) {
        // A null parent skips removal. parentRef is cleared only if it equals the given parent,
        // which includes null when no container is remembered.
        if (floatView != null && parent != null && ViewCompat.isAttachedToWindow(floatView)) {
            parent.removeView(floatView);
        }
        if (getParentView() == parent) {
            this.parentRef = null;
        }
        return this;
    }
}
