/*
 * Slides one ConstraintLayout panel out and another in, forward with exit-left and enter-right
 * animations and back with enter-left and exit-right. Each transition loads new animations into
 * the shared animationStart and animationEnd fields and attaches listeners that change visibility
 * when an animation starts or ends. It then starts both animations together. In landscape, the
 * panel that ends up shown is placed 146dp from the top.
 */
package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.MenuDataModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.facebook.react.ReactActivity

class CombineCourseMapActivity : ReactActivity() {

    /**
     * Forward transition. It records endCl in selectedShortCutCl before animating; the backward
     * method leaves that field unchanged.
     */
    internal fun startToEndShortcutTransition(
        startCl: ConstraintLayout, endCl: ConstraintLayout
    ) {
        selectedShortCutCl = endCl
        // Each call replaces the held animations with newly loaded instances, so the listeners
        // below apply only to this transition.
        animationStart = AnimationUtils.loadAnimation(this, R.anim.exit_to_left)
        animationEnd = AnimationUtils.loadAnimation(this, R.anim.enter_from_right)

        animationStart?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {

                // startCl stays visible while it slides out and is hidden only after its exit
                // animation finishes.
                startCl.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        animationEnd?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // endCl is made visible as soon as its slide-in begins, so it is drawn throughout
                // the animation.
                endCl.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Converts 146dp to pixels; at density 2.0, endCl.y becomes 292px.
                if (isLandscape) {

                    if (startCl == resetHoleUpCl || startCl == scoreLandscapeCl) {
                        endCl.y = 146f * resources.displayMetrics.density
                    } else {
                        endCl.y = 146f * resources.displayMetrics.density
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })

        startCl.startAnimation(animationStart)
        endCl.startAnimation(animationEnd)

    }

    private fun endToStartShortcutTransition(
        endCl: ConstraintLayout, startCl: ConstraintLayout
    ) {
        animationStart = AnimationUtils.loadAnimation(this, R.anim.enter_from_left)
        animationEnd = AnimationUtils.loadAnimation(this, R.anim.exit_to_right)

        animationStart?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // startCl's visibility and landscape y are set only once its enter animation
                // completes.
                startCl.visibility = View.VISIBLE
                if (isLandscape) {
                    startCl.y = 146f * resources.displayMetrics.density
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        animationEnd?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // endCl is hidden only after its exit animation ends.
                endCl.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })

        startCl.startAnimation(animationStart)
        endCl.startAnimation(animationEnd)

    }
}
