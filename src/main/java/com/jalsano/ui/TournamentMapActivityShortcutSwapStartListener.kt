/*
 * When the animation ends, shows the start layout, hides every other shortcut in the activity's
 * list except start and end, and records start as the selected shortcut.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout

class TournamentMapActivityShortcutSwapStartListener internal constructor(
    private val start: ConstraintLayout,
    private val activity: TournamentMapActivity,
    private val end: ConstraintLayout
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        start.visibility = View.VISIBLE
        for (shortcutCl in activity.listOfShortcuts) {
            // The end layout keeps whatever visibility it already has here.
            if (shortcutCl != start && shortcutCl != end) {
                shortcutCl.visibility = View.GONE
            }
        }
        activity.selectedShortCutCl = start
    }

    override fun onAnimationRepeat(animation: Animation) {}

}
