/*
 * Draws a filled circle the size of the view's smaller side, with white text centred in it. The
 * fill colour comes from ThemeUtils.theme() at construction, and setButtonBg and setButtonText
 * change the state and redraw. Only the XML constructor exists, so the view is made from layouts.
 */
package cn.nornevo.target.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import cn.nornevo.target.utils.ThemeUtils

/**
 * 圆形的打卡按钮，文字居中。初始文字取自 android:text，没有时为“打卡”
 */
class CustomButtonView : View {
    private val bgPaint = Paint()
    private val textPaint = Paint()
    private var buttonText = "打卡"

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(attributeSet)
    }

    private fun init(attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            // The attribute array has one entry, so index 0 is android:text; an absent
            // android:text keeps the default.
            val typedArray = context.obtainStyledAttributes(attributeSet, intArrayOf(android.R.attr.text))
            val text = typedArray.getText(0)
            if (text != null) {
                buttonText = text.toString()
            }
            // A TypedArray must be recycled after reading.
            typedArray.recycle()
        }
        bgPaint.color = ThemeUtils.theme()
        bgPaint.style = Paint.Style.FILL
        bgPaint.isAntiAlias = true

        textPaint.color = Color.WHITE
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true

        // Clickable so that it takes touches and shows press state even before a listener is
        // attached.
        isClickable = true
    }

    fun setButtonBg(color: Int) {
        bgPaint.color = color
        invalidate()
    }

    fun setButtonText(text: String) {
        buttonText = text
        invalidate()
    }

    fun getButtonText(): String {
        return buttonText
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // wrap_content gets an 80dp circle
        val defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, resources.displayMetrics).toInt()
        // Exact sizes win, and wrap_content gets 80dp unless the parent allows less.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f
        // The radius uses the smaller side, so a 120×80 px view gets a circle of radius 40 centred
        // at (60, 40).
        canvas.drawCircle(centerX, centerY, Math.min(width, height) / 2f, bgPaint)
        // 基线下移半个字高，使文字垂直居中
        val baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(buttonText, centerX, baseline, textPaint)
    }
}
