package com.jalsano.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A BottomSheetBehavior whose dragging can be switched off: while swipe is off, the sheet ignores
 * touches and nested scrolls and moves only when the code sets its state.
 */
class CustomBottomSheetBehavior<V : View?> : BottomSheetBehavior<V> {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun isSwipeEnabled(enabled: Boolean) {
        isDraggable = enabled
    }

    companion object {
        const val STATE_COLLAPSED = BottomSheetBehavior.STATE_COLLAPSED

        /**
         * The behavior of [view], which must be a direct child of a CoordinatorLayout whose layout
         * params hold a CustomBottomSheetBehavior; otherwise this throws IllegalArgumentException.
         */
        @Suppress("UNCHECKED_CAST")
        fun <V : View?> from(view: View): CustomBottomSheetBehavior<V> {
            val behavior = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
            require(behavior is CustomBottomSheetBehavior<*>) { "The view is not associated with CustomBottomSheetBehavior" }
            return behavior as CustomBottomSheetBehavior<V>
        }
    }
}
