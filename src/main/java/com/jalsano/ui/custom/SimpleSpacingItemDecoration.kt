package com.jalsano.ui.custom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The column gaps of GridSpacingItemDecoration without its row gaps, for a single row of
 * itemCount items.
 */
class SimpleSpacingItemDecoration(itemCount: Int, spacing: Int, includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    private val columns = GridSpacingItemDecoration(itemCount, spacing, includeEdge)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        columns.getItemOffsets(outRect, view, parent, state)
        outRect.top = 0
        outRect.bottom = 0
    }
}
