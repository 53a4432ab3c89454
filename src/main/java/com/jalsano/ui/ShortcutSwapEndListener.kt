/*
 * When the animation ends, sets the given layout to GONE, so it is hidden and takes no space.
 * Start and repeat events do nothing.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutSwapEndListener(private val end: ConstraintLayout) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        end.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}
}
