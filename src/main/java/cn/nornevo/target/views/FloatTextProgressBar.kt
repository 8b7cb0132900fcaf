/*
 * Draws a horizontal progress bar itself instead of through ProgressBar's drawable: a rounded grey
 * track, a filled part up to the progress, and above it a percentage label with a triangle
 * pointing down at the progress. onMeasure and onDraw use the same stack from top to bottom:
 * label, triangle, a 2dp gap and the bar. Colours come from ThemeUtils.theme() once, at
 * construction, and the setters repaint.
 */
package cn.nornevo.target.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ProgressBar

import cn.nornevo.target.utils.ThemeUtils

/**
 * 水平进度条：填充的进度条上方有一个带三角指针的矩形，显示当前百分比。
 * 进度为 0 到 100，读写沿用 ProgressBar 的 getProgress/setProgress。
 */
class FloatTextProgressBar : ProgressBar {
    private val fillPaint = Paint()
    private val trackPaint = Paint()
    private val rectPaint = Paint()
    private val trianglePaint = Paint()
    private val textPaint = Paint()
    private val rectF = RectF()
    private val trianglePath = Path()

    private val barHeight = dp(4f)
    private val rectPadding = dp(4f)
    private val triangleHeight = dp(4f)

    /**
     * The horizontal style is passed as the default style so the base class sets up a horizontal
     * bar.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet, android.R.attr.progressBarStyleHorizontal) {
        init()
    }

    private fun init() {
        isIndeterminate = false
        // init runs after the base constructor, so any android:max from the layout is replaced by
        // 100.
        max = 100

        fillPaint.color = ThemeUtils.theme()
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        trackPaint.color = Color.parseColor("#E0E0E0")
        trackPaint.style = Paint.Style.FILL
        trackPaint.isAntiAlias = true

        rectPaint.color = ThemeUtils.theme()
        rectPaint.style = Paint.Style.FILL
        rectPaint.isAntiAlias = true

        trianglePaint.color = ThemeUtils.theme()
        trianglePaint.style = Paint.Style.FILL
        trianglePaint.isAntiAlias = true

        textPaint.color = Color.WHITE
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true
    }

    private fun dp(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
    }

    fun setFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setRectColor(color: Int) {
        rectPaint.color = color
        invalidate()
    }

    fun setTriangleColor(color: Int) {
        trianglePaint.color = color
        invalidate()
    }

    /**
     * The height is the text line height plus padding above and below, so a 12 px line with 4 px
     * padding gives 20 px.
     */
    private fun rectHeight(): Float {
        return textPaint.descent() - textPaint.ascent() + rectPadding * 2
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val contentHeight = (rectHeight() + triangleHeight + dp(2f) + barHeight).toInt() + paddingTop + paddingBottom
        // The width comes from the parent, and the height is the content stack plus vertical
        // padding unless the layout fixes it.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val barWidth = right - left
        // Integer division truncates, so progress 2 of max 3 shows 66%.
        val percent = if (max > 0) progress * 100 / max else 0
        // Math.max keeps the divisor at least 1; progress 50 of 100 on a bar from 16 to 216 puts
        // progressX at 116.
        val progressX = left + barWidth * progress / Math.max(max, 1)

        // 矩形、三角和进度条整体垂直居中
        val contentHeight = rectHeight() + triangleHeight + dp(2f) + barHeight
        // When the view is shorter than its content, top stays at paddingTop and the stack runs
        // past the bottom.
        val top = paddingTop + Math.max((height - paddingTop - paddingBottom - contentHeight) / 2, 0f)

        // 进度条：底色和已完成部分
        val barTop = top + contentHeight - barHeight
        val radius = barHeight / 2
        rectF.set(left, barTop, right, barTop + barHeight)
        canvas.drawRoundRect(rectF, radius, radius, trackPaint)
        rectF.set(left, barTop, progressX, barTop + barHeight)
        canvas.drawRoundRect(rectF, radius, radius, fillPaint)

        // 显示百分比的矩形，跟随进度，不超出左右边界
        val text = "$percent%"
        val rectWidth = textPaint.measureText(text) + rectPadding * 2
        val rectTop = top
        val rectBottom = rectTop + rectHeight()
        // The label is centred on the progress but kept between the bar ends: with left 0, right
        // 300 and a 40 px label, progressX 10 gives rectLeft 0 and progressX 290 gives 260.
        val rectLeft = Math.min(Math.max(progressX - rectWidth / 2, left), right - rectWidth)
        rectF.set(rectLeft, rectTop, rectLeft + rectWidth, rectBottom)
        canvas.drawRoundRect(rectF, dp(2f), dp(2f), rectPaint)
        val baseline = (rectTop + rectBottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, rectF.centerX(), baseline, textPaint)

        // 矩形下方指向当前进度的三角
        val triangleX = Math.min(Math.max(progressX, rectLeft + triangleHeight), rectLeft + rectWidth - triangleHeight)
        trianglePath.reset()
        trianglePath.moveTo(triangleX - triangleHeight, rectBottom)
        trianglePath.lineTo(triangleX + triangleHeight, rectBottom)
        trianglePath.lineTo(triangleX, rectBottom + triangleHeight)
        trianglePath.close()
        canvas.drawPath(trianglePath, trianglePaint)
    }
}
