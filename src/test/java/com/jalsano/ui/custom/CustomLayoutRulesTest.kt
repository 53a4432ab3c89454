/*
 * Exercises two custom layout pieces under Robolectric, CustomBottomSheetBehavior's swipe switch
 * and GridSpacingItemDecoration's offsets. The sheet test lays out an 800 px sheet with a 200 px
 * peek in a 1000 px parent, so a press at y 900 falls inside the collapsed sheet. It then asks
 * whether the behavior takes that press with swipe off and with swipe on. The grid test lays out
 * six items in three columns, 330 px wide, and reads each child's decoration rect back from the
 * layout manager.
 */
package com.jalsano.ui.custom

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalsano.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomLayoutRulesTest {
    private val context = RuntimeEnvironment.getApplication().apply { setTheme(R.style.AppTheme) }

    /**
     * Builds a single-pointer event at x 50 with both down time and event time set to now and no
     * meta state.
     */
    private fun touch(action: Int, y: Float) =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50f, y, 0)

    @Test
    fun bottomSheetRefusesDragsWhileSwipeIsOff() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = CoordinatorLayout(activity)
        val sheet = FrameLayout(activity)
        parent.addView(sheet, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800).apply {
            behavior = CustomBottomSheetBehavior<FrameLayout>().apply { peekHeight = 200 }
        })
        activity.setContentView(parent, ViewGroup.LayoutParams(400, 1000))
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 400, 1000)
        val behavior = CustomBottomSheetBehavior.from<FrameLayout>(sheet)
        // The intercept call comes first so the behavior sees the gesture start, as in a real
        // dispatch, and the answer is what onTouchEvent returns for the same press.
        fun takesTouch(): Boolean {
            behavior.onInterceptTouchEvent(parent, sheet, touch(MotionEvent.ACTION_DOWN, 900f))
            return behavior.onTouchEvent(parent, sheet, touch(MotionEvent.ACTION_DOWN, 900f))
        }

        behavior.isSwipeEnabled(false)
        assertFalse(takesTouch())
        behavior.isSwipeEnabled(true)
        assertTrue(takesTouch())
    }

    @Test
    fun gridSpacingKeepsEqualGapsPerColumn() {
        val grid = RecyclerView(context)
        grid.layoutManager = GridLayoutManager(context, 3)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(View(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50)
            }) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, p: Int) {}
            override fun getItemCount() = 6
        }
        // Three columns, 30 px spacing and edges included. Each column is 330 / 3 = 110 px wide
        // and loses 40 px to its offsets (30+10, 20+20 and 10+30), so all items end up the same
        // width.
        grid.addItemDecoration(GridSpacingItemDecoration(3, 30, true))
        grid.measure(View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 330, 500)

        // Children are read by index 0 to 5, which needs all six laid out. Two rows of 50 px items
        // with a 30 px top offset fit well inside 500 px.
        val offsets = (0 until 6).map { i -> Rect().also { grid.layoutManager!!.calculateItemDecorationsForChild(grid.getChildAt(i), it) } }
        // outer edges and the gaps between columns are all 30 px: left + previous right
        assertEquals(listOf(30, 20, 10), offsets.take(3).map { it.left })
        assertEquals(listOf(10, 20, 30), offsets.take(3).map { it.right })
        // Only the first row gets top spacing. Rows below it get a top of 0, so any gap between
        // rows has to come from bottom offsets.
        assertEquals(listOf(30, 30, 30, 0, 0, 0), offsets.map { it.top })
    }
}
