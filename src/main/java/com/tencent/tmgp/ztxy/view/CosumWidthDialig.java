package com.tencent.tmgp.ztxy.view;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog whose window is as wide as the width given to the constructor, in pixels.
 */
public class CosumWidthDialig extends AlertDialog {
    private final int width;

    public CosumWidthDialig(Context context, int width) {
        super(context);
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show(), before the window is added, so the width applies from the
        // start.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
