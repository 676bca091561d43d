/*
 * Draws a ring with a progress arc and a round thumb, and turns touches into a whole-minute value
 * from 0 to MAX. A touch becomes an angle measured clockwise from the top, which maps linearly
 * onto 0..MAX. Every change, from touch or from setProgress, goes through onProgressRefresh, which
 * clamps, stores, notifies and redraws. The listener hears the start and end of each gesture and
 * every value, with fromUser telling touches from setProgress.
 */
package com.welvivik.administrator.therapeuticapparatus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形时间盘 0..30分钟，0在正上方，顺时针增加，可拖动
 */
public class SeekArc extends View {

    // 最大分钟数
    private static final int MAX = 30;

    private static final int COLOR_ARC = 0xFFDDDDDD;
    private static final int COLOR_PROGRESS = 0xFF33B5E5;

    private int mProgress = 0;

    private float mArcWidth;
    private float mThumbRadius;

    private Paint mArcPaint;
    private Paint mProgressPaint;
    private Paint mThumbPaint;
    private RectF mArcRect = new RectF();

    private OnSeekArcChangeListener mOnSeekArcChangeListener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mArcWidth = 6 * density;
        mThumbRadius = 10 * density;

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mArcWidth);
        mArcPaint.setColor(COLOR_ARC);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mArcWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(COLOR_PROGRESS);

        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(COLOR_PROGRESS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The ring is inset by the thumb radius so the thumb stays inside the padded area; a view
        // too small for that draws nothing.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - mThumbRadius;
        if (radius <= 0) {
            return;
        }
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // 背景圆环
        canvas.drawArc(mArcRect, 0, 360, false, mArcPaint);
        // 进度，从正上方(-90度)顺时针画
        float sweep = 360f * mProgress / MAX;
        canvas.drawArc(mArcRect, -90, sweep, false, mProgressPaint);
        // 拖动点
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                cy + (float) (radius * Math.sin(angle)), mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Consuming every event, wherever it lands, keeps the gesture on this view, so MOVE and UP
        // still arrive after the finger leaves the ring.
        return true;
    }

    // 根据触摸点的角度计算进度
    private void updateOnTouch(MotionEvent event) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // atan2(dx, -dy) measures clockwise from the top because screen y grows downward; a touch
        // straight right of the centre gives 90 degrees, and 90 / 360 * 30 = 7.5 rounds to 8.
        double angle = Math.toDegrees(Math.atan2(event.getX() - cx, cy - event.getY()));
        // Angles on the left half come out negative; adding 360 maps them to 180..360, so a drag
        // across the top jumps directly between 30 and 0.
        if (angle < 0) {
            angle += 360;
        }
        onProgressRefresh((int) Math.round(angle / 360 * MAX), true);
    }

    private void onProgressRefresh(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        mProgress = progress;
        // The listener is called even when the value did not change, so a drag reports on every
        // move event.
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    public void setProgress(int progress) {
        onProgressRefresh(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener onSeekArcChangeListener) {
        mOnSeekArcChangeListener = onSeekArcChangeListener;
    }

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }
}
