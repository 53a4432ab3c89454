package com.jalsano.ui

import android.view.View
import android.widget.LinearLayout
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

class CourseMapActivity : ReactActivity() {

    private var drawerLayout: DrawerLayout? = null

    private lateinit var navView: NavigationView
    private lateinit var btnEndRound: AppCompatButton
    /**
     * Unlike the other views, this button is not private and can be reached from outside the
     * class.
     */
    lateinit var btnPauseRound: AppCompatButton
    private lateinit var clendLayout: LinearLayout
    private lateinit var rgMetrics: RadioGroup
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var scoreIndicatorSwitch: CustomSwitch
    private lateinit var trueDistanceSwitch: CustomSwitch
    private var clTrueDistance: ConstraintLayout? = null
    private lateinit var tvReportBug: TextView
    private lateinit var ivClassic: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLight: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private var clClubSuggestion: ConstraintLayout? = null
    private lateinit var clPostRoundSurvey: ConstraintLayout
    private lateinit var viewLastDivider2: View
    private lateinit var switchPostRoundSurvey: CustomSwitch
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

    // Binds the views inside the navigation drawer
    private fun initNavView() {
        // Every lookup is scoped to navView, which must be assigned before this runs or the
        // lateinit access throws.
        btnEndRound = navView.findViewById(R.id.btn_end_round)
        btnPauseRound = navView.findViewById(R.id.btn_pause_round)
        clendLayout = navView.findViewById(R.id.cl_button)
        // The pause button's tag starts as the Int 0, so reading it never returns the null an
        // unset tag would give.
        btnPauseRound.tag = 0
        rgMetrics = navView.findViewById(R.id.rg_metrics)

        approachAssistSwitch = navView.findViewById(R.id.switch_approach_assist)
        clubSuggestionSwitch = navView.findViewById(R.id.switch_club_suggestion)
        scoreDisplaySwitch = navView.findViewById(R.id.switch_score_display)
        flyoverWidgetSwitch = navView.findViewById(R.id.switch_flyover_widget)
        dynamicShortcutsSwitch = navView.findViewById(R.id.switch_dynamic_shortcuts)
        autoHoleSwitch = navView.findViewById(R.id.switch_auto_hole_advance)
        scoreIndicatorSwitch = navView.findViewById(R.id.switch_incomplete_indicator)
        trueDistanceSwitch = navView.findViewById(R.id.switch_true_distance)
        // clTrueDistance and clClubSuggestion are nullable, so a drawer layout without these ids
        // leaves them null instead of failing.
        clTrueDistance = navView.findViewById(R.id.cl_true_distance)
        tvReportBug = navView.findViewById(R.id.tv_report_bug)
        
        ivClassic = navView.findViewById(R.id.iv_classic)
        ivClassicSmall = navView.findViewById(R.id.viewer_classic)
        ivDark = navView.findViewById(R.id.iv_dark)
        ivDarkSmall = navView.findViewById(R.id.viewer_dark)
        ivLight = navView.findViewById(R.id.iv_light)
        ivLightSmall = navView.findViewById(R.id.viewer_light)
        clClubSuggestion = navView.findViewById(R.id.cl_club_suggestion)
        clPostRoundSurvey = navView.findViewById(R.id.cl_post_round_survey)
        viewLastDivider2 = navView.findViewById(R.id.view_last_divider_2)
        switchPostRoundSurvey = navView.findViewById(R.id.switch_post_round_survey)
        
        // The off and on labels are bound in numbered pairs, and each pair shares its suffix with
        // its ids.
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
    }

    // Unlocks the drawer while open and locks it closed once dismissed
    private fun drawerListener() {
        // The listener is attached only if drawerLayout is already set when this runs. If it is
        // null at that point, the lock handling is never installed.
        drawerLayout?.let { dl ->
            dl.addDrawerListener(object : DrawerLayout.DrawerListener {
                // The callbacks read the property again rather than using dl, so clearing
                // drawerLayout later turns them into no-ops.
                override fun onDrawerOpened(drawerView: View) {
                    // While open, the drawer is unlocked so the user can swipe or tap outside to
                    // dismiss it.
                    drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }

                override fun onDrawerClosed(drawerView: View) {
                    // Once closed, the drawer stays locked shut, so a swipe cannot reopen it. Only
                    // a programmatic open can show it again.
                    drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                }

                // The interface requires all four callbacks, and only open and close matter here.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    // no-op
                }

                override fun onDrawerStateChanged(newState: Int) {
                    // no-op
                }
            })
        }
    }
}
