package com.jalsano.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jalsano.R

/**
 * A text view that draws its text twice: first stroked outlineSize wide in outlineColor, then
 * filled in its own text colour on top. outlineSize 0 (the default) draws plain text.
 */
class TextViewOutline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val outlineColor: Int
    private val outlineSize: Float
    private var drawingOutline = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextViewOutline, defStyleAttr, 0)
        outlineColor = a.getColor(R.styleable.TextViewOutline_outlineColor, currentTextColor)
        outlineSize = a.getDimension(R.styleable.TextViewOutline_outlineSize, 0f)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        if (outlineSize > 0f) {
            val textColor = textColors
            drawingOutline = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = outlineSize
            setTextColor(outlineColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            setTextColor(textColor)
            drawingOutline = false
        }
        super.onDraw(canvas)
    }

    // setTextColor asks for a redraw; the swaps made while drawing must not start another one
    override fun invalidate() {
        if (!drawingOutline) super.invalidate()
    }
}
