package com.jalsano.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomSwitch
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView

class HistoryCourseActivity : ReactActivity() {
    /**
     * Calls on these nullable views use ?., so nothing happens until they are set.
     */
    private var drawerLayout: DrawerLayout? = null
    private var clMenu: ConstraintLayout? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null

    private var viewPager: ViewPager2? = null
    /**
     * These lateinit views throw UninitializedPropertyAccessException if read before initNavView
     * has run.
     */
    private lateinit var ivLight: ShapeableImageView
    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivClassic: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    private var tvReportBug: TextView? = null
    private lateinit var btnEndRound: AppCompatButton
    private lateinit var rgMetrics: RadioGroup
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var autoHoleSwitch: CustomSwitch
    private var nsvBottomSheet: LinearLayout? = null
    private var clIncompleteIndicator: ConstraintLayout? = null


    private lateinit var navView: NavigationView

    /**
     * Binds the views of the navigation view and hides the controls that do not apply
     * to a round from the history.
     */
    private fun initNavView() {
        // Retrieve and initialize views from the navigation view

        btnEndRound = navView.findViewById(R.id.btn_end_round)
        // The end-round button is relabelled for use in a history view.
        btnEndRound.text = "back"

        rgMetrics = navView.findViewById(R.id.rg_metrics)

        approachAssistSwitch = navView.findViewById(R.id.switch_approach_assist)

        clubSuggestionSwitch = navView.findViewById(R.id.switch_club_suggestion)
        scoreDisplaySwitch = navView.findViewById(R.id.switch_score_display)
        flyoverWidgetSwitch = navView.findViewById(R.id.switch_flyover_widget)
        dynamicShortcutsSwitch = navView.findViewById(R.id.switch_dynamic_shortcuts)
        autoHoleSwitch = navView.findViewById(R.id.switch_auto_hole_advance)
        clIncompleteIndicator = navView.findViewById(R.id.cl_incomplete_indicator)

        tvReportBug = navView.findViewById(R.id.tv_report_bug)

        ivClassic = navView.findViewById(R.id.iv_classic)
        ivClassicSmall = navView.findViewById(R.id.viewer_classic)
        ivDark = navView.findViewById(R.id.iv_dark)
        ivDarkSmall = navView.findViewById(R.id.viewer_dark)
        ivLight = navView.findViewById(R.id.iv_light)
        ivLightSmall = navView.findViewById(R.id.viewer_light)

        // The layout must contain this button, because there is no null check here, unlike the
        // divider below.
        navView.findViewById<AppCompatButton>(R.id.btn_pause_round).visibility = View.GONE
        clIncompleteIndicator?.visibility = View.GONE
        navView.findViewById<View>(R.id.view_last_divider)?.visibility = View.GONE
    }

    /**
     * Adds a [DrawerLayout.DrawerListener] to the [DrawerLayout]. The listener unlocks the drawer
     * when it is opened and locks it closed when it is closed.
     */
    private fun drawerListener() {
        // Each call adds another listener; calling this twice runs both callbacks on every event.
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // No action needed here
            }

            override fun onDrawerOpened(drawerView: View) {
                // Unlocked while open, so the user can swipe the drawer shut.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                // Locked closed, an edge swipe cannot open the drawer, so it opens only when code
                // opens it.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            override fun onDrawerStateChanged(newState: Int) {
                // No action needed here
            }
        })
    }

    /**
     * Sets up a [BottomSheetBehavior.BottomSheetCallback] on the bottom sheet behavior.
     * Without a subscription the sheet is kept collapsed when dragged; once collapsed,
     * the related UI components are shown again.
     */
    private fun bottomSheetStateCallBack() {
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Without a subscription a drag is turned straight back into a collapse,
                        // so the sheet can never be pulled open; subscribers can drag it freely.
                        if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable()) {
                            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    // Collapsing restores the view pager and menu and hides the hole view, so the
                    // hole view only shows while the sheet is not collapsed.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Show the view pager and the main layout
                        viewPager?.visibility = View.VISIBLE
                        clMenu?.visibility = View.VISIBLE
                        clHoleView?.visibility = View.GONE
                        // Scroll the bottom sheet to the top
                        nsvBottomSheet?.scrollTo(0, 0)
                        // Keeps this flag in step with the hole view that was just hidden.
                        isHoleViewVisible = false
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // No action needed here
            }

        })
    }

    private var clHoleView: ConstraintLayout? = null
    private var isHoleViewVisible = false
}
