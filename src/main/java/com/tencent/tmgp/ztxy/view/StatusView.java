/*
 * Provides a white bar whose height is the status bar height from BarUtils, whatever height the
 * XML sets.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.BarUtils;

public class StatusView extends LinearLayout {

    public StatusView(Context context) {
        super(context);
        init();
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width spec is passed through unchanged, and only the height is replaced
        // with an exact spec, so a parent cannot stretch or shrink it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(BarUtils.getStatusBarHeight(), MeasureSpec.EXACTLY));
        // Measured at the status bar height and kept in the layout params too. Layout params must
        // already exist.
        getLayoutParams().height = BarUtils.getStatusBarHeight();
    }
}
