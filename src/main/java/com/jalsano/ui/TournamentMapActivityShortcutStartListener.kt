/*
 * Listens to the animation of the outgoing shortcut panel. When it ends, the panel is set to GONE,
 * so it no longer takes layout space or receives touches.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout

class TournamentMapActivityShortcutStartListener internal constructor(private val start: ConstraintLayout) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        start.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

}
