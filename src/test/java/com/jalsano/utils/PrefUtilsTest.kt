/*
 * Checks that values saved through one PrefUtils are read back by a fresh PrefUtils on the same
 * context, so they are kept in the context's storage and not in the instance. Before anything is
 * saved, course details read as "" and the weather token as null.
 */
package com.jalsano.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrefUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun resumedRoundReadsBackTheSavedCourseAndRound() {
        val prefs = PrefUtils()
        assertEquals("", prefs.getCourseDetails(context))
        assertNull(prefs.getWeatherToken(context))

        prefs.saveCourseDetails("""{"courseId":"c1"}""", context)
        prefs.saveRoundId("r42", context)
        // A fixed date-time with minutes set, so the equality check shows the stored form keeps at
        // least minute precision.
        val at = LocalDateTime.of(2026, 12, 15, 9, 30)
        prefs.saveCurrentDateTime(context, at)

        val fresh = PrefUtils()
        assertEquals("""{"courseId":"c1"}""", fresh.getCourseDetails(context))
        assertEquals("r42", fresh.getRoundId(context))
        assertEquals(at, fresh.getDateTime(context))
    }
}
