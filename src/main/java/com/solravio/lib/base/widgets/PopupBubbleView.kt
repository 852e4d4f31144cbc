package com.solravio.lib.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A small hint bubble: its text (android:text, or set in code) in white on an orange rounded box
 * with a little arrow under its middle, pointing at what it describes. The bubble starts hidden;
 * [show] fades it in and [hide] removes it from the layout (GONE). It keeps its own colours and
 * padding, so the padding and text colour of the XML are not used.
 */
class PopupBubbleView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val dp = resources.displayMetrics.density
    private val arrowHeight = 6 * dp
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BUBBLE_COLOR }
    private val box = RectF()
    private val arrow = Path()

    init {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val horizontalPadding = (12 * dp).toInt()
        val verticalPadding = (6 * dp).toInt()
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding + arrowHeight.toInt())
        visibility = GONE
    }

    fun show() {
        animate().cancel()
        alpha = 0f
        visibility = VISIBLE
        animate().alpha(1f).setDuration(200).start()
    }

    fun hide() {
        animate().cancel()
        alpha = 1f
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        val radius = 8 * dp
        box.set(0f, 0f, width.toFloat(), height - arrowHeight)
        canvas.drawRoundRect(box, radius, radius, paint)
        arrow.reset()
        arrow.moveTo(width / 2f - arrowHeight, box.bottom)
        arrow.lineTo(width / 2f + arrowHeight, box.bottom)
        arrow.lineTo(width / 2f, height.toFloat())
        arrow.close()
        canvas.drawPath(arrow, paint)
        super.onDraw(canvas)
    }

    private companion object {
        const val BUBBLE_COLOR = 0xFFFF8F00.toInt()
    }
}
