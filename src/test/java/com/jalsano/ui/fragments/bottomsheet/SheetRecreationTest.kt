/*
 * Opens six bottom sheets on one activity and idles the main looper so every show takes effect. It
 * then recreates the activity, idles again, and compares the rebuilt BottomSheetDialogFragments
 * with the originals by class and order. Each rebuilt sheet must still have its dialog showing.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.jalsano.R
import com.jalsano.ShadowSoLoader
import com.jalsano.ui.fragments.tournament.TournamentScorecardWidgetFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A sheet open while its screen is rotated comes back: the system rebuilds it without arguments. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoLoader::class], instrumentedPackages = ["com.facebook.soloader"])
class SheetRecreationTest {

    @Test
    fun sheetsOpenOnARotatedScreenAreRebuilt() {
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme)
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val sheets = listOf<BottomSheetDialogFragment>(
            EnterWeightHeightFragment.newInstance(EnterWeightHeightFragment.Companion.TYPE.HEIGHT, false) { _, _ -> },
            ProblemItemBottomSheetDialogFragment.newInstance(arrayListOf()) { },
            ItemBottomSheetDialogFragment.newInstance(arrayListOf()),
            ScorecardWidgetFragment.newInstance({ }, R.id.rd_all_holes),
            EditWidgetsFragment({ }, arrayListOf(), arrayListOf()),
            TournamentScorecardWidgetFragment.newInstance(null, { }, R.id.rd_all_holes)
        )
        // Each sheet is tagged with its class name. show() commits its transaction asynchronously,
        // so the sheets are only added by the idle that follows.
        sheets.forEach { it.show(screen.get().supportFragmentManager, it.javaClass.simpleName) }
        shadowOf(Looper.getMainLooper()).idle()

        // recreate() tears this activity down and builds a new one that restores the saved
        // fragments. From here on screen.get() returns the new activity.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        val rebuilt = screen.get().supportFragmentManager.fragments.filterIsInstance<BottomSheetDialogFragment>()
        // Comparing the class lists also checks order, so the sheets must come back in the order
        // they were shown.
        assertEquals(sheets.map { it.javaClass }, rebuilt.map { it.javaClass })
        // dialog!! throws if a restored sheet has no dialog, so that case fails loudly and does
        // not pass as not showing.
        assertTrue(rebuilt.all { it.dialog!!.isShowing })
    }
}
