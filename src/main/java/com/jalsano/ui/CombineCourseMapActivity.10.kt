package com.jalsano.ui

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.jalsano.R
import com.jalsano.ui.custom.CustomSwitch
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView

/**
 * Activity hosting the React screen plus a settings drawer whose controls are looked up inside
 * navView.
 */
class CombineCourseMapActivity : ReactActivity() {

    /**
     * Nullable, so drawerListener() does nothing if this is still null when it runs.
     */
    private var drawerLayout: DrawerLayout? = null
    private lateinit var btnPauseRound: AppCompatButton

    /**
     * Must be assigned before initNavView(), otherwise the first lookup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navView: NavigationView
    private lateinit var btnEndRound: AppCompatButton
    private lateinit var rgMetrics: RadioGroup
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var scoreIndicatorSwitch: CustomSwitch
    /**
     * These two are nullable, unlike the lateinit views, so their absence from the drawer layout
     * can be tolerated.
     */
    private var clClubSuggestion: ConstraintLayout? = null
    private var clTrueDistance: ConstraintLayout? = null
    private lateinit var tvReportBug: TextView

    private lateinit var ivClassic: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLight: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private lateinit var offText4: TextView
    private lateinit var onText4: TextView
    private lateinit var offText5: TextView
    private lateinit var onText5: TextView
    private lateinit var offText6: TextView
    private lateinit var onText6: TextView
    private lateinit var offText7: TextView
    private lateinit var onText7: TextView
    private lateinit var offText8: TextView
    private lateinit var onText8: TextView
    private lateinit var scoreDisplayText: TextView
    private lateinit var showTotalScoreText: TextView
    private lateinit var flyoverWidgetText: TextView
    private lateinit var showSideWidgetText: TextView
    private lateinit var dynamicShortcutsText: TextView
    private lateinit var showDynamicShortcutsText: TextView
    private lateinit var autoHoleText: TextView
    private lateinit var autoHoleDescText: TextView
    private lateinit var incompleteIndicatorText: TextView
    private lateinit var incompleteIndicatorDescText: TextView
    private lateinit var trueDistanceSwitch: CustomSwitch

    /**
     * Lookups are scoped to navView, so every id here must sit inside the drawer's own view
     * hierarchy. Call once, before any of these fields is read.
     */
    private fun initNavView() {
        btnEndRound = navView.findViewById(R.id.btn_end_round)
        btnPauseRound = navView.findViewById(R.id.btn_pause_round)
        rgMetrics = navView.findViewById(R.id.rg_metrics)
        approachAssistSwitch = navView.findViewById(R.id.switch_approach_assist)
        clubSuggestionSwitch = navView.findViewById(R.id.switch_club_suggestion)
        scoreDisplaySwitch = navView.findViewById(R.id.switch_score_display)
        flyoverWidgetSwitch = navView.findViewById(R.id.switch_flyover_widget)
        dynamicShortcutsSwitch = navView.findViewById(R.id.switch_dynamic_shortcuts)
        autoHoleSwitch = navView.findViewById(R.id.switch_auto_hole_advance)
        scoreIndicatorSwitch = navView.findViewById(R.id.switch_incomplete_indicator)
        clClubSuggestion = navView.findViewById(R.id.cl_club_suggestion)
        clTrueDistance = navView.findViewById(R.id.cl_true_distance)
        tvReportBug = navView.findViewById(R.id.tv_report_bug)

        ivClassic = navView.findViewById(R.id.iv_classic)
        // Each large theme preview is paired with a small viewer of the same theme.
        ivClassicSmall = navView.findViewById(R.id.viewer_classic)
        ivDark = navView.findViewById(R.id.iv_dark)
        ivDarkSmall = navView.findViewById(R.id.viewer_dark)
        ivLight = navView.findViewById(R.id.iv_light)
        ivLightSmall = navView.findViewById(R.id.viewer_light)
        // On/off labels are numbered 4 to 8 and match by suffix.
        offText4 = navView.findViewById(R.id.off_text4)
        onText4 = navView.findViewById(R.id.on_text4)
        offText5 = navView.findViewById(R.id.off_text5)
        onText5 = navView.findViewById(R.id.on_text5)
        offText6 = navView.findViewById(R.id.off_text6)
        onText6 = navView.findViewById(R.id.on_text6)
        offText7 = navView.findViewById(R.id.off_text7)
        onText7 = navView.findViewById(R.id.on_text7)
        offText8 = navView.findViewById(R.id.off_text8)
        onText8 = navView.findViewById(R.id.on_text8)

        scoreDisplayText = navView.findViewById(R.id.score_display_text)
        showTotalScoreText = navView.findViewById(R.id.show_total_score_text)
        flyoverWidgetText = navView.findViewById(R.id.flyover_widget_text)
        showSideWidgetText = navView.findViewById(R.id.show_side_widget_text)
        dynamicShortcutsText = navView.findViewById(R.id.dynamic_shortcuts_text)
        showDynamicShortcutsText = navView.findViewById(R.id.show_dynamic_shortcuts_text)
        autoHoleText = navView.findViewById(R.id.auto_hole_text)
        autoHoleDescText = navView.findViewById(R.id.auto_hole_desc_text)
        incompleteIndicatorText = navView.findViewById(R.id.incomplete_indicator_text)
        incompleteIndicatorDescText = navView.findViewById(R.id.incomplete_indicator_desc_text)
        trueDistanceSwitch = navView.findViewById(R.id.switch_true_distance)

    }

    // Unlocks the drawer while open and locks it closed again once it is dismissed.
    private fun drawerListener() {
        // Each call adds another listener; calling this twice runs both callbacks on every open
        // and close.
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                // Unlocked while open so the user can swipe or tap the scrim to dismiss it.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                // LOCKED_CLOSED blocks the edge-swipe gesture, so the drawer only opens through
                // openDrawer() calls.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            // Required by the DrawerListener interface; drag and slide progress are ignored.
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        })
    }

}
