/*
 * When the animation ends, shows start and hides every layout in activity.listOfShortcuts except
 * start and end. It then records start as activity.selectedShortCutCl. End keeps its visibility
 * here, because ShortcutSwapEndListener is the listener that hides a layout.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutSwapStartListener(
        private val start: ConstraintLayout,
        private val activity: CourseMapActivity,
        private val end: ConstraintLayout
) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        start.visibility = View.VISIBLE
        for (i in activity.listOfShortcuts) {
            if (i != start && i != end) {
                i.visibility = View.GONE
            }
        }
        activity.selectedShortCutCl = start
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}
}
