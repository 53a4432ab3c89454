/*
 * Shows CustomProgressDialog on a Robolectric activity and waits for its Lottie view to load a
 * composition. It then checks the animation's end frame and dismisses the dialog. The wait polls
 * for up to 10 s, sleeping 20 ms and idling the main looper each time, so a result posted to that
 * looper is delivered.
 */
package com.jalsano.ui.custom

import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.jalsano.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomProgressDialogTest {

    @Test
    fun progressDialogShowsTheLoopingCrossAnimation() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        // The theme is set after create() but before the dialog is built, so the dialog inflates
        // under LightAppTheme.
        activity.setTheme(R.style.LightAppTheme)
        val dialog = CustomProgressDialog(activity)
        dialog.show()
        ShadowLooper.idleMainLooper()

        val ball = dialog.findViewById<LottieAnimationView>(R.id.animation_view)
        // Lottie parses the file on its own executor and hands the result to the main looper.
        val until = System.currentTimeMillis() + 10_000
        while (ball.composition == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(dialog.isShowing)
        assertNotNull("res/raw/cross parses as a Lottie composition", ball.composition)
        // An end frame of 30, within 0.1, ties the check to that one animation file and not just
        // to any composition.
        assertEquals(30f, ball.composition!!.endFrame, 0.1f)

        dialog.dismiss()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
    }
}
