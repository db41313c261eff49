/*
 * An image view that serves as a floating button the user can drag anywhere on screen. init caches
 * the screen and status-bar sizes and starts an animator that, after a 2.5-second delay, holds the
 * view at half opacity. onTouchEvent does all the work: a press sets full opacity and records the
 * time and position, a move shifts the view by the raw finger delta clamped to the screen, and a
 * release snaps the view to the nearer side edge after a drag. A release that was not a drag, or
 * that came within 90 ms of the press, counts as a click. The click listener is kept in a field
 * and called directly, and alpha() dims the button again after 2 seconds.
 */
package com.tencent.tmgp.ztxy.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.lang.reflect.Method;

public class DragFloatActionButton extends AppCompatImageView {
    /**
     * 按钮变量
     */
    private int lastX;
    /**
     * lastX and lastY hold the raw screen coordinates of the previous touch event; each move is
     * measured from them.
     */
    private int lastY;
    private int screenWidth;
    /**
     * Release x at or past this value snaps the view to the right edge.
     */
    private int screenWidthHalf;
    private int screenHeight;
    private int statusHeight;
    private int virtualHeight;
    /**
     * Set by any move event and cleared on press. The 90 ms rule can clear it again on release.
     */
    private boolean isDrag;
    private ObjectAnimator objectAnimator;


    /**
     * 构造方法
     *
     * @param context context
     */
    public DragFloatActionButton(Context context) {
        super(context);
        init();
    }


    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     *  获取底部虚拟按键栏高度
     */
    public static int getVirtualBarHeigh(Context context) {
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    /**
     * Keeps the listener in a field instead of passing it to View. onTouchEvent returns true for
     * every event, so View's own click handling never runs; ACTION_UP calls this field.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    OnClickListener onClickListener;

    private void init() {
        screenWidth = ScreenUtils.getScreenWidth();
        screenWidthHalf = screenWidth / 2;
//        这里还可以减去底部安全区域的高度，全面屏手机底部会有一个手势安全区域，获取不要覆盖在上面
        screenHeight = ScreenUtils.getScreenHeight();
        statusHeight = BarUtils.getStatusBarHeight();
        virtualHeight = getVirtualBarHeigh(getContext());
        // Animating alpha from 0.5 to 0.5 with infinite repeats holds the view at half opacity
        // once the 2500 ms start delay has passed.
        objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.5f, 0.5f);
        objectAnimator.setDuration(300);// 一次动画结束所需要的时间，单位为ms

        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);// 动画播放次数

        objectAnimator.setStartDelay(2500);// 动画延迟播放时间
        objectAnimator.start();
    }


    /**
     * Wall-clock millis of the last ACTION_DOWN, used for the 90 ms click rule.
     */
    private long time = 0;

    /**
     * 重写按钮的触摸事件方法
     *
     * @param ev 事件
     * @return 是否消息已被处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 获取当前触摸点在屏幕中的坐标位置
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        // Masking drops the pointer index bits, so only the action kind is compared.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 按钮被按下
                objectAnimator.cancel();
                // Cancelling first stops a pending delayed dim from firing; the replacement
                // animator holds full opacity while the finger is down.
                objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 1f);
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);// 动画播放次数
                objectAnimator.start();
                time = System.currentTimeMillis();
                isDrag = false;
                // Stops parent views from intercepting the move events that follow, for example
                // for scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
                // 设置移动变量的初始值
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:// 按钮被移动
                isDrag = true;
                // Example: lastX 300 and x 320 give dx 20, so the view moves 20 px right.
                int dx = x - lastX;
                int dy = y - lastY;
                // 计算偏移量，刷新视图
                float newX = getX() + dx;
                float newY = getY() + dy;
                // Clamps x to the range 0 to screenWidth minus width, and y to the range 0 to
                // screenHeight minus statusHeight minus height. For example, 2000, 80 and 150 give
                // a maximum y of 1770.
                if (newX < 0) {
                    newX = 0;
                } else if (newX > screenWidth - getWidth()) {
                    newX = screenWidth - getWidth();
                }
                if (newY < 0) {
                    newY = 0;
                }
                if (newY > screenHeight - statusHeight - getHeight()) {
                    newY = screenHeight - statusHeight - getHeight();
                }
                setX(newX);
                setY(newY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:// 按钮被放开
                if (isDrag) {
                    setPressed(false);
                    // The edge is chosen by the finger's raw x, not by the view's center.
                    if (x >= screenWidthHalf) {
                        toRight();
                    } else {
                        toLeft();
                    }
                }
                // A release within 90 ms of the press counts as a click even if move events set
                // isDrag; any edge snap has already started.
                if (System.currentTimeMillis() - time < 90) {
                    isDrag = false;
                }
                if (!isDrag) {
                    onClickListener.onClick(this);
                    alpha();
                }


                break;
        }
        return true;
    }

    private void alpha() {
        objectAnimator.cancel();
        objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.5f, 0.5f);
        objectAnimator.setDuration(300);// 一次动画结束所需要的时间，单位为ms

        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);// 动画播放次数

        objectAnimator.setStartDelay(2000);// 动画延迟播放时间
        objectAnimator.start();
    }

    /**
     * 松手后回到屏幕右边
     */
    private void toRight() {
        // Moves by the distance to the right edge. Example: screen width 1080, view width 150 and
        // x 500 give a shift of 430, ending at x 930.
        this.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(screenWidth - getWidth() - getX()).start();
        alpha();
    }

    /**
     * 松手后回到屏幕左边
     */
    private void toLeft() {
        // Both edge snaps last 500 ms with deceleration; this one animates x straight to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);
        animator.start();
        alpha();
    }
}
