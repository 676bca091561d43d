/*
 * A horizontal progress bar whose range is fixed at 0 to MAX in both constructors.
 * progressBarStyleHorizontal is passed as the default style, so the bar is horizontal even when it
 * is inflated from XML without a style.
 */
package com.welvivik.administrator.therapeuticapparatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 强度条 0..36，只显示，不可拖动
 */
public class MySeekBar extends ProgressBar {

    // 最大强度
    private static final int MAX = 36;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(MAX);
    }
}
