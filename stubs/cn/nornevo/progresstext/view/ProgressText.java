/*
 * Stand-in for cn.nornevo.progresstext.view.ProgressText (the app maker's progresstext library),
 * written for this project from the app's calls (adapter/TodoRecyclerViewAdapter.kt,
 * controller/activity/TodoActivity.kt, controller/activity/TodoCompleteActivity.kt). Not the
 * library's code.
 *
 * Shows a progress as text on three centred lines: the head text, then "start<line>end" (two numbers
 * joined by the line text, each in its own colour), then the bottom text. The two numbers can be set
 * at once or counted up by an animation that ends on the exact values.
 */
package cn.nornevo.progresstext.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ProgressText extends View {

    private static final long DURATION_MILLIS = 800;

    private String headText = "";
    private String lineText = "/";
    private String bottomText = "";
    private int startNumber;
    private int endNumber;

    private final int headColor = 0xFF757575;
    private final int bottomColor = 0xFF757575;
    private int startTextColor = 0xFF212121;
    private int lineColor = 0xFF212121;
    private int endTextColor = 0xFF212121;

    private ValueAnimator animator;
    private int targetStart;
    private int targetEnd;

    private final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public ProgressText(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        smallPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        bigPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, context.getResources().getDisplayMetrics()));
        bigPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setHeadText(String text) {
        headText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setLineText(String text) {
        lineText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setBottomText(String text) {
        bottomText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setStartText(int value) {
        stopAnimation();
        startNumber = value;
        targetStart = value;
        requestLayout();
        invalidate();
    }

    public void setEndText(int value) {
        stopAnimation();
        endNumber = value;
        targetEnd = value;
        requestLayout();
        invalidate();
    }

    public void setStartTextColor(int color) {
        startTextColor = color;
        invalidate();
    }

    public void setEndTextColor(int color) {
        endTextColor = color;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /** Counts both numbers up from 0 to start and end. */
    public void startSetTextAnimation(int start, int end) {
        animateNumbers(0, start, 0, end);
    }

    /** Counts both numbers from the ones shown now to start and end. */
    public void startSetTextAnimationWithNumber(int start, int end) {
        animateNumbers(startNumber, start, endNumber, end);
    }

    /** The start number shown now (during an animation, the value reached so far). */
    public int getStartText() {
        return startNumber;
    }

    /** The end number shown now (during an animation, the value reached so far). */
    public int getEndText() {
        return endNumber;
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void animateNumbers(final int fromStart, final int toStart, final int fromEnd, final int toEnd) {
        stopAnimation();
        startNumber = fromStart;
        endNumber = fromEnd;
        targetStart = toStart;
        targetEnd = toEnd;
        requestLayout();
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(DURATION_MILLIS);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator != anim) {
                    return;
                }
                float f = animation.getAnimatedFraction();
                startNumber = f >= 1f ? toStart : Math.round(fromStart + (toStart - fromStart) * f);
                endNumber = f >= 1f ? toEnd : Math.round(fromEnd + (toEnd - fromEnd) * f);
                invalidate();
            }
        });
        animator = anim;
        anim.start();
    }

    /** The number line, sized for the widest numbers the view will show (target or current). */
    private float numberLineWidth() {
        String start = String.valueOf(Math.abs(targetStart) > Math.abs(startNumber) ? targetStart : startNumber);
        String end = String.valueOf(Math.abs(targetEnd) > Math.abs(endNumber) ? targetEnd : endNumber);
        return bigPaint.measureText(start) + bigPaint.measureText(lineText) + bigPaint.measureText(end);
    }

    private float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, paint.getTextSize() * 1.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = Math.max(numberLineWidth(), Math.max(smallPaint.measureText(headText), smallPaint.measureText(bottomText)));
        float height = lineHeight(bigPaint);
        if (!headText.isEmpty()) {
            height += lineHeight(smallPaint);
        }
        if (!bottomText.isEmpty()) {
            height += lineHeight(smallPaint);
        }
        int wantWidth = (int) Math.ceil(width + 4 * density) + getPaddingLeft() + getPaddingRight();
        int wantHeight = (int) Math.ceil(height) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + contentWidth / 2;
        float total = lineHeight(bigPaint)
                + (headText.isEmpty() ? 0 : lineHeight(smallPaint))
                + (bottomText.isEmpty() ? 0 : lineHeight(smallPaint));
        float y = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - total) / 2);

        if (!headText.isEmpty()) {
            smallPaint.setColor(headColor);
            y -= smallPaint.getFontMetrics().ascent;
            canvas.drawText(headText, centerX - smallPaint.measureText(headText) / 2, y, smallPaint);
            y += smallPaint.getFontMetrics().descent;
        }

        String start = String.valueOf(startNumber);
        String end = String.valueOf(endNumber);
        float lineWidth = bigPaint.measureText(start) + bigPaint.measureText(lineText) + bigPaint.measureText(end);
        float x = centerX - lineWidth / 2;
        y -= bigPaint.getFontMetrics().ascent;
        bigPaint.setColor(startTextColor);
        canvas.drawText(start, x, y, bigPaint);
        x += bigPaint.measureText(start);
        bigPaint.setColor(lineColor);
        canvas.drawText(lineText, x, y, bigPaint);
        x += bigPaint.measureText(lineText);
        bigPaint.setColor(endTextColor);
        canvas.drawText(end, x, y, bigPaint);
        y += bigPaint.getFontMetrics().descent;

        if (!bottomText.isEmpty()) {
            smallPaint.setColor(bottomColor);
            y -= smallPaint.getFontMetrics().ascent;
            canvas.drawText(bottomText, centerX - smallPaint.measureText(bottomText) / 2, y, smallPaint);
        }
    }
}
