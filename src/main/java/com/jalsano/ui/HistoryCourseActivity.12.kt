package com.jalsano.ui

import android.content.Context
import android.content.res.Configuration
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.LanguageModel
import com.jalsano.data.LanguageModel2
import com.jalsano.data.MenuDataModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity
import com.google.android.material.radiobutton.MaterialRadioButton

class HistoryCourseActivity : ReactActivity() {

    private var viewerViewModel: HistoryViewerViewModel?=null
    private lateinit var colorModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var classicModeText: TextView
    private lateinit var metricsText: TextView
    private lateinit var metersText: MaterialRadioButton
    private lateinit var yardsText: MaterialRadioButton
    private lateinit var approachAssistText: TextView
    private lateinit var dualDistanceText: TextView
    private lateinit var showTotalScoreText: TextView
    private lateinit var clubSuggestionText: TextView
    private lateinit var showClubText: TextView
    private lateinit var offText2: TextView
    private lateinit var onText2: TextView
    private lateinit var offText3: TextView
    private lateinit var onText3: TextView
    private lateinit var frontText: TextView
    private lateinit var middleText: TextView
    private lateinit var backText: TextView
    private lateinit var settingText: TextView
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
    private lateinit var dynamicShortcutsText: TextView
    private lateinit var showDynamicShortcutsText: TextView
    private lateinit var autoHoleText: TextView
    private lateinit var autoHoleDescText: TextView
    private lateinit var incompleteIndicatorText: TextView
    private lateinit var incompleteIndicatorDescText: TextView
    private lateinit var chooseYourDistance: TextView
    private lateinit var flyoverWidgetText: TextView
    private lateinit var scoreDisplayText: TextView
    private lateinit var showSideWidgetText: TextView

    private var viewPager: ViewPager2?=null
    private var selectMenuAdapter: MenuAdapter?=null
    private val menuItemList = ArrayList<MenuDataModel>()
    private var nsvBottomSheet: LinearLayout?=null
    private var tvFlyoverText: TextView?=null
    private var tvGreenText: TextView?=null
    private var tvReportBug: TextView?=null
    private lateinit var btnEndRound:AppCompatButton
    /**
     * Zero-based index of the hole currently shown.
     */
    private var courseCurrentHoleIndex: Int = 0

    // Loads the course's language JSON from raw resources and applies the labels
    private fun setUpLanguage() {
        GlobalParams.courseDetailsModel.run {
            // With no language code, nothing is loaded and every label keeps its layout text.
            if(languageCode!=null){
                // languageCode must match a raw resource name. getIdentifier returns 0 for an
                // unknown name, and openRawResource then throws.
                val id = resources.getIdentifier(languageCode, "raw", packageName)
                val inputStream = resources.openRawResource(id)
                val byteArray = inputStream.bufferedReader().use { it.readText() }
                // The same JSON text is parsed into both models. Both are kept in GlobalParams for
                // use beyond this screen.
                val mModel = MyUtils().getObjectFromJson(byteArray, LanguageModel::class.java)
                val mModel2 = MyUtils().getObjectFromJson(byteArray, LanguageModel2::class.java)
                GlobalParams.languageModel = mModel
                GlobalParams.languageModel2 = mModel2
                frontText.text = mModel.front
                middleText.text = mModel.middle
                backText.text = mModel.back
                settingText.text = mModel.settings
                colorModeText.text = mModel.color_mode
                darkModeText.text = mModel.dark_mode
                classicModeText.text = mModel.classic_mode
                lightModeText.text = mModel.light_mode
                metricsText.text = mModel.metrics
                chooseYourDistance.text = mModel.choose_how_your_distances_are_displayed
                approachAssistText.text = mModel.approach_assist
                dualDistanceText.text = mModel.dual_distances_with_guide_lines_to_plan_approach_shots
                clubSuggestionText.text = mModel.club_suggestion
                showClubText.text = mModel.show_club_recommendations_for_each_distance
                offText2.text = mModel.off
                onText2.text = mModel.on
                offText3.text = mModel.off
                onText3.text = mModel.on
                metersText.text = mModel.meters
                yardsText.text = mModel.yards
                // The end-round button is labelled with the "back" string.
                btnEndRound.text = mModel.back
                tvReportBug?.text = mModel.report_a_problem
                findViewById<RadioButton>(R.id.rd_front_9).text = mModel.front_9
                findViewById<RadioButton>(R.id.rd_back_9).text = mModel.back_9
                offText4.text = mModel.off
                onText4.text = mModel.on
                offText5.text = mModel.off
                onText5.text = mModel.on
                offText6.text = mModel.off
                onText6.text = mModel.on
                offText7.text = mModel.off
                onText7.text = mModel.on
                offText8.text = mModel.off
                onText8.text = mModel.on

                scoreDisplayText.text = mModel.score_display
                showTotalScoreText.text = mModel.show_total_score
                flyoverWidgetText.text = mModel.flyover_widget
                showSideWidgetText.text = mModel.show_side_widget_for_flyover_and_greenview
                dynamicShortcutsText.text = mModel.dynamic_shortcuts
                showDynamicShortcutsText.text = mModel.show_dynamic_shortcut
                autoHoleText.text = mModel.auto_hole_advance
                autoHoleDescText.text = mModel.automatically_identify_and_navigate
                incompleteIndicatorText.text = mModel.missed_score_indicator
                incompleteIndicatorDescText.text = mModel.highlight_incomplete_holes_with_red_indicators
                tvFlyoverText?.setText(mModel.flyover)
                tvGreenText?.setText(mModel.green_view)
            }
        }
    }

    private fun addScoreCardHoleSelectListener() {
        // If the view model is null, no observer is registered and scorecard hole taps have no
        // effect here.
        viewerViewModel?.onSelectScorecardHoleLiveData?.observe(this) { hole ->
            if(hole <=  GlobalParams.courseDetailsModel.totalHole) {
                // The incoming hole number is 1-based while courseCurrentHoleIndex is 0-based.
                // Hole 3 matches index 2, so reselecting the current hole does not reload it.
                if(courseCurrentHoleIndex + 1 != hole){
                    setCurrentHole(hole)
                }
                // Posted so the scroll runs after the pending layout pass. A direct call could be
                // undone once the sheet is laid out again.
                nsvBottomSheet?.post {
                    nsvBottomSheet?.scrollTo(0, 0)
                }
                // All flags are cleared first so only one menu item is marked clicked. This needs
                // at least two menu items, or the index 1 access below throws.
                for (index in 0 until menuItemList.size){
                    menuItemList[index].isClicked = false
                }
                viewPager?.setCurrentItem(1, true)
                menuItemList[1].isClicked = true
                // A full refresh is needed because every item's isClicked flag may have changed.
                selectMenuAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * Fixing fontScale at 1.0 keeps text at the size the layouts were built for, whatever the
     * system font size is. The override must be applied before the activity's resources are first
     * read, so it comes before super.attachBaseContext.
     */
    override fun attachBaseContext(newBase: Context?) {
        // Ignore the system font size setting
        val config = Configuration(newBase?.resources?.configuration)
        config.fontScale = 1.0f
        applyOverrideConfiguration(config)

        super.attachBaseContext(newBase)
    }
}
