/*
 * Hides the end layout by setting it to GONE once the animation ends, and ignores start and repeat
 * events.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout

class TournamentMapActivityShortcutSwapEndListener internal constructor(private val end: ConstraintLayout) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        end.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}

}
