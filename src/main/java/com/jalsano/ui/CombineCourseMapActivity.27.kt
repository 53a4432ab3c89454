package com.jalsano.ui

import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.LanguageModel
import com.jalsano.data.LanguageModel2
import com.jalsano.data.MenuDataModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity
import com.google.android.material.radiobutton.MaterialRadioButton
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.Job

/**
 * Activity that hosts the React screen alongside a Course3DViewer, a ViewPager2 of sections and a
 * bottom sheet of settings; the sheet, pager and menu list are kept in step by the scorecard
 * observer.
 */
class CombineCourseMapActivity : ReactActivity() {
    internal var viewerViewModel: ViewerViewModel? = null
    internal var courseCurrentHoleIndex = 0
    private var viewPager: ViewPager2? = null
    internal var btnStartShot: AppCompatButton? = null
    private lateinit var lightModeText: TextView
    private lateinit var classicModeText : TextView
    private lateinit var frontText : TextView
    private lateinit var middleText : TextView
    private lateinit var backText : TextView
    private lateinit var settingText: TextView
    private lateinit var incompleteIndicatorDescText: TextView
    private lateinit var incompleteIndicatorText: TextView
    private lateinit var autoHoleDescText: TextView
    private lateinit var clubSuggestionText: TextView
    private var tvFlyoverText: TextView? = null
    private var tvhFairway: TextView? = null
    private var tvhPutts: TextView? = null
    private var tvhGreens: TextView? = null
    private var tvhStrokes: TextView? = null
    private var tvGreenText: TextView? = null
    private lateinit var dualDistanceText: TextView
    private lateinit var colorModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var approachAssistText: TextView
    private lateinit var offText2: TextView
    private lateinit var showClubText: TextView
    private lateinit var onText2: TextView
    private lateinit var offText3: TextView
    private lateinit var scoreDisplayText: TextView
    private lateinit var autoHoleText: TextView
    private lateinit var onText3: TextView
    private lateinit var metricsText: TextView
    private lateinit var chooseYourDistance: TextView
    private lateinit var yardsText: MaterialRadioButton
    private lateinit var metersText: MaterialRadioButton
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
    private lateinit var tvReportBug: TextView
    private var nsvBottomSheet: LinearLayout? = null
    internal var isScoreSectionOpened = false
    private lateinit var btnEndRound: AppCompatButton
    internal var btnShortcutTrack: AppCompatButton? = null
    internal var course3DViewer: Course3DViewer? = null
    internal lateinit var btnPauseRound: AppCompatButton
    private var bottomSheetBehavior: CustomBottomSheetBehavior<LinearLayout>? = null
    private var activityJob: Job? = null


    // Loads the raw JSON file named by the course language code and applies its strings to the UI.
    private fun setUpLanguage() {
        // With no language code the UI keeps its existing texts. If no raw resource has this name,
        // getIdentifier returns 0 and openRawResource throws.
        if (GlobalParams.courseDetailsModel.languageCode != null) {
            val resourceId =
                resources.getIdentifier(GlobalParams.courseDetailsModel.languageCode, "raw", this.packageName)
            // use closes the reader even when reading fails.
            val json = resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
            // The same JSON is parsed into two models, and both are stored globally for other
            // screens.
            val model = MyUtils().getObjectFromJson(json, LanguageModel::class.java)
            val model2 = MyUtils().getObjectFromJson(json, LanguageModel2::class.java)
            GlobalParams.languageModel = model
            GlobalParams.languageModel2 = model2
            frontText.setText(model.front)
            middleText.setText(model.middle)
            backText.setText(model.back)
            settingText.setText(model.settings)
            colorModeText.text = model.color_mode
            darkModeText.text = model.dark_mode
            classicModeText.text = model.classic_mode
            lightModeText.text = model.light_mode
            metricsText.text = model.metrics
            chooseYourDistance.text = model.choose_how_your_distances_are_displayed
            approachAssistText.text = model.approach_assist
            dualDistanceText.text = model.dual_distances_with_guide_lines_to_plan_approach_shots
            clubSuggestionText.text = model.club_suggestion
            showClubText.text = model.show_club_recommendations_for_each_distance
            // One off/on pair of strings is shared by every toggle row.
            offText2.text = model.off
            onText2.text = model.on
            offText3.text = model.off
            onText3.text = model.on
            metersText.text = model.meters
            yardsText.text = model.yards
            btnEndRound.text = model.end_round
            btnPauseRound.text = model.pause_round
            tvReportBug.text = model.report_a_problem
            findViewById<RadioButton>(R.id.rd_front_9).text = model.front_9
            findViewById<RadioButton>(R.id.rd_back_9).text = model.back_9
            offText4.text = model.off
            onText4.text = model.on
            offText5.text = model.off
            onText5.text = model.on
            offText6.text = model.off
            onText6.text = model.on
            offText7.text = model.off
            onText7.text = model.on
            offText8.text = model.off
            onText8.text = model.on
            scoreDisplayText.text = model.score_display
            showTotalScoreText.text = model.show_total_score
            flyoverWidgetText.text = model.flyover_widget
            showSideWidgetText.text = model.show_side_widget_for_flyover_and_greenview
            dynamicShortcutsText.text = model.dynamic_shortcuts
            showDynamicShortcutsText.text = model.show_dynamic_shortcut
            autoHoleText.text = model.auto_hole_advance
            autoHoleDescText.text = model.automatically_identify_and_navigate
            incompleteIndicatorText.text = model.missed_score_indicator
            incompleteIndicatorDescText.text = model.highlight_incomplete_holes_with_red_indicators

            // These views are nullable, so a view that is not bound is skipped instead of failing.
            tvFlyoverText?.text = model.flyover
            tvGreenText?.text = model.green_view
            tvhFairway?.text = model.fairway
            tvhGreens?.text = model.greens
            tvhStrokes?.text = model.score
            tvhPutts?.text = model.putts

            btnShortcutTrack?.text = model.track
            btnStartShot?.text = model.start_shot

        }
    }

    private lateinit var showTotalScoreText : TextView
    private lateinit var flyoverWidgetText : TextView
    private lateinit var showSideWidgetText : TextView
    private lateinit var dynamicShortcutsText : TextView
    private lateinit var showDynamicShortcutsText : TextView
    private var i1=0

    private fun addScoreCardHoleSelectListener(){
        viewerViewModel?.onSelectScorecardHoleLiveData?.observe(this, Observer {
            // LiveData values are 1-based hole numbers, while courseCurrentHoleIndex is 0-based.
            // With index 2, a value of 3 means the hole is already current and setCurrentHole is
            // skipped.
            if (it == null || ((courseCurrentHoleIndex + 1) != it)) setCurrentHole(it!!, false)
            // Posted so the scroll runs after the pending layout from the hole change, not before
            // it.
            nsvBottomSheet?.post {
                nsvBottomSheet?.scrollTo(0, 0)
            }

            (0 until menuItemList.size).forEach {
                menuItemList[it].clicked = false
            }

            // Score section counts as opened only when it was already showing with the sheet expanded
            isScoreSectionOpened = !isPreviousHole && viewPager?.currentItem == 1 && bottomSheetBehavior?.state == 3
            // Pager page 1 and menuItemList[1] must be the same section, and the list needs at
            // least two items by this point.
            viewPager?.setCurrentItem(1, true)
            menuItemList[1].clicked = true
            selectMenuAdapter?.notifyDataSetChanged()
        })
    }

    internal var isActivityRunning = true
    override fun onPause() {
        // Cancels pending work before the running flag is cleared, so callers checking the flag
        // see the paused state.
        activityJob?.cancel()
        isActivityRunning = false
        // Leaves the sheet at state 4, so the next score selection is not seen as already opened
        // with state 3.
        bottomSheetBehavior?.state = 4
        // Sets the renderer pause flag only when the viewer and renderer both exist and the flag
        // is not already true.
        if (course3DViewer?.viewer != null && course3DViewer?.viewer?.renderer != null && course3DViewer?.viewer?.renderer?.isActivityPause != true) {
            course3DViewer?.viewer?.renderer?.isActivityPause = true
        }
        // The superclass call comes last, after local work is stopped.
        super.onPause()
    }




    private var selectMenuAdapter: MenuAdapter? = null
    private val menuItemList = ArrayList<MenuDataModel>()

    /**
     * Read by the scorecard observer: when true, the score section is never treated as already
     * opened.
     */
    private var isPreviousHole = false

}
