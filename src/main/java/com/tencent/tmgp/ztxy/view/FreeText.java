package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView on a rounded background whose fill and border colours are set in code. A plain colour
 * given as android:background in a layout becomes the first fill.
 */
public class FreeText extends AppCompatTextView {
    private GradientDrawable shape;

    public FreeText(Context context) {
        super(context);
        init();
    }

    public FreeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FreeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        shape = new GradientDrawable();
        shape.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        shape.setColor(getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : Color.TRANSPARENT);
        setBackground(shape);
    }

    public void setSolid(int colour) {
        shape.setColor(colour);
    }

    /**
     * A 1 dp border in the given colour.
     */
    public void setStrokeColor(int colour) {
        shape.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), colour);
    }
}
