/*
 * Changes only measurement: each onMeasure swaps the incoming height spec for an AT_MOST limit of
 * maxHeight dp converted to pixels for the current display, then lets ScrollView measure as usual.
 * Content shorter than the limit keeps its own height, and taller content scrolls inside it.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

/**
 * ScrollView whose height is capped at {@link #maxHeight} dp.
 */
public class MyScrollView extends ScrollView {

    public static final int maxHeight = 500;
    private Context context;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeightPx = dpToPx(getResources(), maxHeight);
        // The parent's height mode and size are discarded on every pass, so even an EXACTLY 200px
        // request becomes AT_MOST the cap. At density 2.0 the cap is 1000px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dpToPx(Resources resources, int dp) {
        // applyDimension returns a float and the cast truncates it, for example 500 dp at density
        // 1.5 gives 750.0, which becomes 750 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

}
