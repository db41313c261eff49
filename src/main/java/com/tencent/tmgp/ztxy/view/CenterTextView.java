/*
 * A text view whose three constructors each set centred gravity after the superclass constructor
 * has run. Any android:gravity from layout XML or a style is therefore replaced, though a later
 * setGravity call still changes it.
 */
package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose text is centred, horizontally and vertically.
 */
public class CenterTextView extends AppCompatTextView {

    public CenterTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }
}
