/*
 * A draggable floating ball added straight to the WindowManager. layoutParams holds its window
 * position and is pushed through updateWindowManager only while showing. A touch down cancels any
 * animation and records where the finger and window started. Moving more than 3 px drags the ball,
 * and release snaps it to the nearer side. The snap animates y, then x, then after a 1 s delay
 * shifts the content half off-screen and, after another 1 s, fades it to half alpha. Rotation
 * keeps the ball on its side and restores its pre-rotation y.
 */
package com.lorsara.sdk;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lorsara.sdk.base.util.SDKResourceUtil;

/**
 * 悬浮球
 */
public class LORSARAFloatingViewV2 extends RelativeLayout {

    private WindowManager windowManager;
    //WindowManager布局参数
    private WindowManager.LayoutParams layoutParams;

    //是否显示中
    private boolean isShowing;
    /**
     * Static, so all instances share them; each pushed window update overwrites them.
     */
    private static int savedX,savedY;

    /**
     * The down* fields hold the finger's raw position and the window position at ACTION_DOWN. A
     * move places the window at its start plus the finger's travel.
     */
    private int downRawX = 0;
    private int downRawY = 0;
    private int downViewX = 0;
    private int downViewY = 0;
    private int rawX = 0;
    private int rawY = 0;

    //手指移动的距离大于这个值 被认为是拖拽 否则为点击事件
    private int touchSlop;
    //是否是拖拽
    private boolean isDragging;

    private Context context;
    //屏幕宽高和屏幕 需要减按钮宽或高
    private int screenWidth, screenHeight;


    /**
     * The current snap animation. It is cancelled by a new snap or a touch down so that two
     * animations never write layoutParams at once.
     */
    private AnimatorSet animatorSet;

    public LORSARAFloatingViewV2(Context context) {
        this(context, null);
    }

    public LORSARAFloatingViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LORSARAFloatingViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        RelativeLayout.inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_float_button"), this);
        initLayoutParams(this.context);
        screenWidth = getScreenWidth(context);
        screenHeight = getScreenHeight(context);
        // A fixed 3 pixels, not scaled by screen density.
        touchSlop = 3;
    }

    private void initLayoutParams(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        // Not focusable and not touch-modal, so key input and touches outside the ball go to the
        // windows behind it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.dimAmount = 0.2f;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // LEFT|TOP gravity makes x and y offsets from the top-left corner, which the edge and
        // clamp maths assume.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        this.setAlpha(1f);
        //设置默认显示的位置
        layoutParams.x = 0;
        layoutParams.y = getScreenHeight(this.context) / 2;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.e("FloatingView", "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateScreenSize();
        // Posted with a delay so the snap runs on a later pass of the main loop rather than inside
        // attach.
        postDelayed(this::moveToEdge, 1);
    }

    /**
     * 0 means no y is saved, so a real saved y of 0 cannot be told apart from none.
     */
    private float savedEdgeY;
    private boolean isLeftEdge;

    /**
     * In landscape the pre-rotation y is saved. The posted snap keeps the current y (captured is
     * true), and the next snap with keepCurrentY false restores the saved y, unless a touch has
     * cleared it since. The ball stays on the side it was on.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reacts while attached to a window.
        if (getParent() != null) {
            boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                savedEdgeY = layoutParams.y;
            }
            final boolean captured = isLandscape;
            post(new Runnable() {
                @Override
                public void run() {
                    updateScreenSize();
                    moveToEdge(isLeftEdge, captured);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (animatorSet != null && animatorSet.isRunning()) {
                    animatorSet.cancel();
                }
                setAlpha(1);
                // Clears the content offset left by a previous tuck, and the alpha is back at 1,
                // before the player handles the ball.
                setLeft(0);
                setRight(0);
                updateWindowManager();
                // 按下的时候更新屏幕宽高 不然横竖屏切换时没有更新
                // 更新宽度需要减按钮宽度 否则边缘检测不准确
                updateScreenSize();
                setPressed(true);
                isDragging = false;
                // The player now places the ball, so the y saved for a rotation no longer applies.
                savedEdgeY = 0;
                //获取手指按下的坐标
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downViewX = layoutParams.x;
                downViewY = layoutParams.y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                //获取按钮当前的坐标
                int viewX = downViewX + rawX - downRawX;
                int viewY = downViewY + rawY - downRawY;
                //布局未渲染不能拖拽 主要对于viewX未渲染时 更新不准确问题
               /*
               第一次加载时  screenWidth screenHeight  viewWidth viewHeight 都未更新
               导致未移动已超过屏幕右侧
                 */
                if (screenHeight <= 0 || screenWidth <= 0) {
                    isDragging = false;
                    break;
                }
                // Either axis must move more than 3 px, so a purely horizontal or vertical slide
                // drags too. The check is redone on every move, so isDragging can switch back to
                // false.
                if (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop) {
                    //拖拽状态
                    isDragging = true;

                }
                //仅仅是点击
                else {
                    isDragging = false;
                }
                // While not dragging, the window stays where it is.
                if (isDragging) {
                    //设置按钮坐标
                    layoutParams.x = viewX;
                    layoutParams.y = viewY;
                    updateWindowManager();

                }
                break;
            }
            // Release always snaps, even after a tap. Pressed state is cleared only after a drag,
            // so a tap still reaches super as a click.
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    //设置拖拽时松开取消点击
                    setPressed(false);
                }
                moveToEdge();
                break;
            }
        }
        //如果是拖拽则消耗事件，否则正常传递即可。
        return isDragging || super.onTouchEvent(event);
    }

    public static float dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 rounds when the caller truncates to int. Example: density 2.75 and 10 dp give
        // 27.5 + 0.5 = 28.0.
        return dpValue * scale + 0.5f;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    protected void updateScreenSize() {
        // Width is reduced by the ball's measured width, so screenWidth is the largest x that
        // keeps the ball fully on screen. Height is not reduced here; moveToEdge subtracts
        // getHeight when clamping.
        screenWidth = getScreenWidth(context) - getMeasuredWidth();
        screenHeight = getScreenHeight(context);
    }


    //关闭悬浮按钮的显示
    public void dismissFloatView() {
        if (isShowing) {
            // isShowing is cleared first, so later updateWindowManager calls do nothing for this
            // view.
            isShowing = false;
            if (getParent() != null) {
                windowManager.removeViewImmediate(this);
            }
        }
    }

    /**
     * 获取当前状态栏的高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform's status bar dimension by name and returns 0 when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    //悬浮按钮是否已经显示中
    public boolean isShow() {
        return isShowing;
    }

    /**
     * Compares x with half of the already reduced width, which is the ball's centre against the
     * screen's. Example: screenWidth 936 gives a threshold of 468. The result is also stored for
     * use after rotation.
     */
    protected boolean isLeftSide() {
        int halfWidth = screenWidth / 2;
        isLeftEdge = (layoutParams.x < halfWidth);
        return isLeftEdge;
    }

    public void moveToEdge() {
        moveToEdge(isLeftSide(), false);
    }
    public void moveToEdge(boolean left, boolean keepCurrentY) {

        // The right edge is the reduced screenWidth. Example: a 1080-pixel screen with a 144-pixel
        // ball gives x = 936.
        float moveDistance = left ? 0 : screenWidth;

        float y = layoutParams.y;
        // A saved rotation y is used once, then cleared.
        if (!keepCurrentY && savedEdgeY != 0) {
            y = savedEdgeY;
            savedEdgeY = 0;
        }
        // Clamps y to the range 0 through screenHeight minus the ball height. Example:
        // screenHeight 2340, height 144 and y 2300 give 2196.
        animateToEdge(moveDistance, Math.min(Math.max(0, y), screenHeight-getHeight()),left);
    }

    private void animateToEdge(float x, float y, final boolean left) {
        if(animatorSet!=null)animatorSet.cancel();
        animatorSet = new AnimatorSet();
        ValueAnimator animatorX = ValueAnimator.ofFloat(layoutParams.x, x);
        animatorX.setDuration(200L);
        animatorX.addUpdateListener(this::applyAnimatedX);

        ValueAnimator animatorY = ValueAnimator.ofFloat(layoutParams.y, y);
        animatorY.addUpdateListener(this::applyAnimatedY);
        animatorY.setDuration(200L);

        // The tuck distance is half the first child's measured width, negative on the left. For a
        // 144-pixel child it is ±72, applied through setLeft.
        ValueAnimator animatorTuck = ValueAnimator.ofFloat(0, left ? -(getChildAt(0).getMeasuredWidth() >> 1) : (getChildAt(0).getMeasuredWidth() >> 1));
        animatorTuck.setDuration(50L);
        animatorTuck.setStartDelay(1000L);
        animatorTuck.addUpdateListener(animation -> applyAnimatedTuck(left, animation));
        ValueAnimator animatorAlpha = ValueAnimator.ofFloat(1f, 0.5f);
        animatorAlpha.setDuration(50L);
        animatorAlpha.setStartDelay(1000L);
        animatorAlpha.addUpdateListener(this::onAlphaUpdate);
        // Run in sequence: y for 200 ms, x for 200 ms, a 1 s wait, the tuck for 50 ms, another 1 s
        // wait, then alpha for 50 ms.
        animatorSet.playSequentially(animatorY,animatorX, animatorTuck,animatorAlpha);
        animatorSet.start();
    }

    private void applyAnimatedY(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        // intValue truncates the animated float toward zero.
        layoutParams.y = value.intValue();
        updateWindowManager();
    }
    private void applyAnimatedX(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        layoutParams.x = value.intValue();
        updateWindowManager();
    }
    public void updateWindowManager() {
        // Does nothing before showFloat or after dismissFloatView, so animation ticks never update
        // a window that is not added. savedX and savedY change only when an update is pushed.
        if (!isShowing) return;
        windowManager.updateViewLayout(this, layoutParams);
        savedX = layoutParams.x;
        savedY = layoutParams.y;
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        setAlpha(value);
    }

    private void applyAnimatedTuck(boolean left, ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        if (left) {
            setLeft(value.intValue());
        } else {
            setLeft(value.intValue());
        }
    }
    public void showFloat() {
        // Repeated calls while showing are ignored.
        if (isShow()) return;
        isShowing = true;
        if (savedX == -1 || savedY == -1) {
            savedX = layoutParams.x;
            savedY = layoutParams.y;
        }
        // The window is added at the right side and mid-height, then snapped at once. isShowing is
        // already true, so the snap's updates reach the window manager.
        layoutParams.x = getScreenWidth(context) - getMeasuredWidth();
        layoutParams.y = getScreenHeight(context) / 2;
        windowManager.addView(this, layoutParams);
        moveToEdge();
    }
}
