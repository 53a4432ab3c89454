/*
 * Hides the given layout by setting it to GONE once its animation ends, so it stops taking space
 * in the layout. Start and repeat events are ignored.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutTransitionHideStartListener(private val start: ConstraintLayout) : AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        //do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
        start.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
        //do nothing on repeat
    }
}
