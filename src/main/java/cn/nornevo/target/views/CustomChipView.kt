/*
 * Draws a rounded chip with a text label centred in it. The chip is a filled rounded rectangle
 * with an outline over it, and the label is drawn last so it sits on top. initPaint sets up the
 * three paints once, from the colour properties. onDraw then reads only those paints, the label
 * and the view's current size. The setters change a paint or the label and call invalidate, so the
 * next draw uses the new values.
 */
package cn.nornevo.target.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import cn.nornevo.target.utils.ThemeUtils

class CustomChipView : View {
    /**
     * Outline paint. It draws a 1px stroke over the fill.
     */
    private var paint = Paint()
    /**
     * Fill paint for the chip background, seeded from bgColor.
     */
    private var contentPaint = Paint()
    private var textPaint = Paint()
    /**
     * Reused on every draw. drawText resets it to the view bounds before it reads any value.
     */
    private var textRect = Rect()
    var textColor = ThemeUtils.theme()
    var strokeColor = ThemeUtils.theme()
    var bgColor = Color.parseColor("#FAFAFA")
    var label = "content"


    constructor(context: Context) : super(context){
        this.initPaint()
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        // Paints copy textColor, strokeColor and bgColor only in the constructors; later colour
        // changes must go through setBackColor or setChipTextColor, which edit the paints.
        this.initPaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        this.drawChip(canvas)
        this.drawText(canvas)
    }

    private fun initPaint(){
        paint.color = strokeColor
        paint.strokeWidth = 1f
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true

        contentPaint.color = bgColor
        contentPaint.style = Paint.Style.FILL
        contentPaint.isAntiAlias = true

        textPaint.color = textColor
        textPaint.textSize = 30f
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true
    }

    /**
     * Both rectangles are inset by 1px, so the centred 1px stroke stays inside the view's bounds
     * and is not clipped. The fill is drawn first so the outline covers its edge.
     */
    private fun drawChip(canvas: Canvas){
        val width = this.width
        val height = this.height

        canvas.drawRoundRect(
            1f,
            1f,
            width-1f,
            height-1f,
            13f,
            13f,
            this.contentPaint)
        canvas.drawRoundRect(
            1f,
            1f,
            width-1f,
            height-1f,
            15f,
            15f,
            this.paint)
    }

    private fun drawText(canvas: Canvas) {
        textRect.left = 0
        textRect.top = 0
        textRect.right = this.width
        textRect.bottom = this.height

        val fontMetrics = textPaint.fontMetricsInt
        // Centres the text's top-to-bottom metric box vertically. The top metric is negative and
        // the bottom is positive. For example, with height 60, top -32 and bottom 8, the baseline
        // is (60 - 8 + 32) / 2 = 42. Integer division truncates the result.
        val baseLine = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2

        // The x value is the centre because textAlign is CENTER.
        canvas.drawText(label, textRect.centerX().toFloat(), baseLine.toFloat(), textPaint)
    }

    /**
     * Sets the fill paint directly, and invalidate schedules onDraw so the change shows.
     */
    fun setBackColor(color: Int) {
        this.contentPaint.color = color
        invalidate()
    }

    fun setChipText(text: String) {
        this.label = text
        invalidate()
    }

    fun setChipTextColor(color: Int) {
        this.textPaint.color = color
        invalidate()
    }

    /**
     * Redraws after label is assigned directly.
     */
    fun refresh() {
        invalidate()
    }

}
