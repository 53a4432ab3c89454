package com.jalsano.ui.custom.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View

/**
 * A view filled with a triangle in its background colour instead of a rectangle. The subclasses
 * name the side its tip points to; the base spans the opposite side.
 */
abstract class TriangleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val path = Path()

    init {
        // a colour from the layout's android:background becomes the triangle's colour
        val background = background
        paint.color = if (background is ColorDrawable) background.color else Color.TRANSPARENT
        setBackground(null)
    }

    override fun setBackgroundColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /** The three corners as x0, y0, x1, y1, x2, y2 for a view of width w and height h. */
    protected abstract fun corners(w: Float, h: Float): FloatArray

    override fun onDraw(canvas: Canvas) {
        val c = corners(width.toFloat(), height.toFloat())
        path.reset()
        path.moveTo(c[0], c[1])
        path.lineTo(c[2], c[3])
        path.lineTo(c[4], c[5])
        path.close()
        canvas.drawPath(path, paint)
    }
}

class TriangleViewTop(context: Context, attrs: AttributeSet? = null) : TriangleView(context, attrs) {
    override fun corners(w: Float, h: Float) = floatArrayOf(w / 2, 0f, w, h, 0f, h)
}

class TriangleViewBottom(context: Context, attrs: AttributeSet? = null) : TriangleView(context, attrs) {
    override fun corners(w: Float, h: Float) = floatArrayOf(0f, 0f, w, 0f, w / 2, h)
}

class TriangleViewLeft(context: Context, attrs: AttributeSet? = null) : TriangleView(context, attrs) {
    override fun corners(w: Float, h: Float) = floatArrayOf(0f, h / 2, w, 0f, w, h)
}

class TriangleViewRight(context: Context, attrs: AttributeSet? = null) : TriangleView(context, attrs) {
    override fun corners(w: Float, h: Float) = floatArrayOf(0f, 0f, w, h / 2, 0f, h)
}
