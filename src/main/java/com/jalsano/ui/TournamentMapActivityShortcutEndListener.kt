/*
 * Listens to the animation that brings in the end shortcut panel. When the animation ends, the
 * panel is shown and every other shortcut is hidden.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout

class TournamentMapActivityShortcutEndListener internal constructor(
    private val end: ConstraintLayout,
    private val activity: TournamentMapActivity,
    private val start: ConstraintLayout
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        end.visibility = View.VISIBLE
        // start is skipped here; its own listener sets it to GONE.
        activity.listOfShortcuts.forEach { if (it != start && it != end) it.visibility = View.GONE }
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

}
