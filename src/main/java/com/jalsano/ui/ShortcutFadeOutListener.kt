/*
 * When the fade-out animation ends, it removes the start shortcut view from the layout with GONE.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutFadeOutListener(private val start: ConstraintLayout) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        start.visibility= View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

}
