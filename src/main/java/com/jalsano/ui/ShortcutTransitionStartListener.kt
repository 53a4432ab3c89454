/*
 * When its animation ends, it shows the start layout, hides every other shortcut in the activity's
 * list except start and end, and records start as the activity's selected shortcut.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutTransitionStartListener(
    private val start: ConstraintLayout,
    private val activity: CombineCourseMapActivity,
    private val end: ConstraintLayout
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        start.visibility = View.VISIBLE
        for (i in activity.listOfShortcuts) {
            // The end layout is skipped here, so this listener never changes its visibility.
            if (i != start && i != end) {
                i.visibility = View.GONE
            }
        }
        activity.selectedShortCutCl = start
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
