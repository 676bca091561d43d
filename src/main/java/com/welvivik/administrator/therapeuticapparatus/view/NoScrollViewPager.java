/*
 * A ViewPager whose swiping can be switched off at runtime; with the flag set, both touch hooks
 * return false before ViewPager's own handling runs.
 */
package com.welvivik.administrator.therapeuticapparatus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager，setCurrentItem不受影响
 */
public class NoScrollViewPager extends ViewPager {

    // 为true时不响应滑动
    private boolean mNoScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mNoScroll) {
            // Returning false from both hooks means the pager neither intercepts nor pages, while
            // child views still receive their touches.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mNoScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
