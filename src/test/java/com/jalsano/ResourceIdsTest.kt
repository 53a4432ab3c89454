/*
 * Resolves the theme attribute c_1A_F3_FF under both the dark and the light theme through
 * MyUtils.getColorFromTheme, and loads the enter_from_left animation. A plain Application is
 * configured, so MainApplication's onCreate does not run here.
 */
package com.jalsano

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import com.jalsano.utils.MyUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The screens read theme colours and animations through R.java's ids, which the build gives the resources. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourceIdsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun themeColoursAndAnimationsResolveThroughRJavaIds() {
        val dark = ContextThemeWrapper(app, R.style.AppTheme)
        val light = ContextThemeWrapper(app, R.style.LightAppTheme)
        // The same attribute gives a different colour in each theme. toInt keeps the ARGB bits as
        // the negative Int that Android colours use.
        assertEquals(0xFF1A1A1A.toInt(), MyUtils().getColorFromTheme(dark, R.attr.c_1A_F3_FF))
        assertEquals(0xFFF3F3F3.toInt(), MyUtils().getColorFromTheme(light, R.attr.c_1A_F3_FF))
        assertTrue(AnimationUtils.loadAnimation(app, R.anim.enter_from_left) is TranslateAnimation)
    }
}
