/*
 * Stand-in for com.liulishuo.magicprogresswidget.MagicProgressCircle (MagicProgressWidget library),
 * written for this project from the app's calls (controller/activity/TodoActivity.kt). Not the
 * library's code.
 *
 * A ring showing a percent (0..1): a faint full ring and an arc from the top, clockwise, in the
 * theme's accent colour. setSmoothPercent animates the arc to the new percent.
 */
package com.liulishuo.magicprogresswidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class MagicProgressCircle extends View {

    private static final long DURATION_MILLIS = 600;

    private float percent;
    private ValueAnimator animator;

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        int color = 0xFFF44336;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            color = a.getColor(0, color);
        } finally {
            a.recycle();
        }
        float stroke = 8 * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(color);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor((color & 0x00FFFFFF) | 0x33000000);
    }

    /** The percent drawn now (0..1); during an animation it moves towards the last one set. */
    public float getPercent() {
        return percent;
    }

    /** Animates from the percent drawn now to target (clamped to 0..1); the last frame is exactly target. */
    public void setSmoothPercent(float target) {
        final float to = Math.max(0f, Math.min(1f, target));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(percent, to);
        animator.setDuration(DURATION_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int want = (int) (100 * density);
        setMeasuredDimension(resolveSize(want + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(want + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        float half = arcPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + (w - size) / 2 + half;
        float top = getPaddingTop() + (h - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(oval, backPaint);
        if (percent > 0) {
            canvas.drawArc(oval, -90, 360 * percent, false, arcPaint);
        }
    }
}
