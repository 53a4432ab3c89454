/*
 * Hides the given layout once the animation it listens to ends; start and repeat events do
 * nothing.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutTransitionEndListener(
    private val end: ConstraintLayout
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        end.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
