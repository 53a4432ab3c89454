/*
 * Caps the switch's measured width with a limit read once from styled attributes, applied after
 * SwitchCompat's own measurement.
 */
package com.jalsano.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R as AppCompatR
import androidx.appcompat.widget.SwitchCompat
import com.jalsano.R

/**
 * A SwitchCompat that is never measured wider than app:switchMaxWidth (no limit when unset).
 */
class CustomSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppCompatR.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    private val switchMaxWidth: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitch, defStyleAttr, 0)
        // An unset attribute gives 0, which turns the cap off.
        switchMaxWidth = a.getDimensionPixelSize(R.styleable.CustomSwitch_switchMaxWidth, 0)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only the width is cut and the height is kept: a 300 px measurement under a 200 px cap
        // becomes 200 px.
        if (switchMaxWidth > 0 && measuredWidth > switchMaxWidth)
            setMeasuredDimension(switchMaxWidth, measuredHeight)
    }
}
