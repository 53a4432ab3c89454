/*
 * When an animation ends, shows the target layout. It then sets every shortcut in the activity's
 * list to GONE, except the target and the start layout.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutTransitionShowEndListener(private val end: ConstraintLayout, private val activity: CombineCourseMapActivity, private val start: ConstraintLayout?) : AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        //do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
        end.visibility = View.VISIBLE
        activity.listOfShortcuts.forEach {
            // start is left out, so its visibility is not changed here; with a null start, every
            // shortcut but end is hidden.
            if (it != start && it != end)
                it.visibility = View.GONE
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {
        //do nothing on repeat
    }
}
