/*
 * When the fade-in ends, it shows the end shortcut view and hides every other shortcut view except
 * start. The start view is left in whatever state it already had.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintLayout

class ShortcutFadeInListener(
    private val end: ConstraintLayout,
    private val courseMap: CourseMapActivity,
    private val start: ConstraintLayout
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        end.visibility= View.VISIBLE
        for (shortcutView in courseMap.listOfShortcuts) {
          if (shortcutView!=start && shortcutView!=end) shortcutView.visibility= View.GONE
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

}
