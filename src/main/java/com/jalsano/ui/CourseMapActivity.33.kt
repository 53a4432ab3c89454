package com.jalsano.ui

import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.LanguageModel
import com.jalsano.data.LanguageModel2
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity
import com.google.android.material.radiobutton.MaterialRadioButton

/**
 * The lateinit views must be assigned before setUpLanguage runs, or the first access throws
 * UninitializedPropertyAccessException. The nullable views are updated only when they are set.
 */
class CourseMapActivity : ReactActivity() {
    private lateinit var btnEndRound: AppCompatButton
    lateinit var btnPauseRound: AppCompatButton
    private lateinit var tvReportBug: TextView
    private lateinit var frontText: TextView
    private lateinit var middleText: TextView
    private lateinit var backText: TextView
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
    private lateinit var settingText: TextView
    private lateinit var colorModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var classicModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var metricsText: TextView
    private lateinit var chooseYourDistance: TextView
    private lateinit var approachAssistText: TextView
    private lateinit var dualDistanceText: TextView
    private lateinit var clubSuggestionText: TextView
    private lateinit var showClubText: TextView
    private lateinit var offText2: TextView
    private lateinit var onText2: TextView
    private lateinit var offText3: TextView
    private lateinit var onText3: TextView
    private lateinit var metersText: MaterialRadioButton
    private lateinit var yardsText: MaterialRadioButton
    private lateinit var offText4: TextView
    private lateinit var offText5: TextView
    private lateinit var onText4: TextView
    private lateinit var onText5: TextView
    private lateinit var offText6: TextView
    private lateinit var onText6: TextView
    private var tvFlyoverText: TextView? = null
    private var tvGreenText: TextView? = null
    private var tvhFairway: TextView? = null
    private var tvhGreens: TextView? = null
    private var tvhStrokes: TextView? = null
    private var tvhPutts: TextView? = null
    private var scoreText1: TextView? = null
    private var puttsText1: TextView? = null
    var btnShortcutTrack: AppCompatButton? = null
    var btnStartShot: AppCompatButton? = null
    private var btnViewAll: AppCompatButton? = null
    private var btnSaveScore: AppCompatButton? = null
    private var tvPlayerText: TextView? = null
    private var tvThruText: TextView? = null
    private lateinit var offText7: TextView
    private lateinit var onText7: TextView
    private lateinit var offText8: TextView
    private lateinit var onText8: TextView

    // Loads the language resource for the course and applies its translated strings
    // to the screen's labels and buttons.
    private fun setUpLanguage() {
        // When no language code is set, nothing here runs. The labels keep their current text and
        // the GlobalParams models keep whatever they held before.
        if (GlobalParams.courseDetailsModel.languageCode != null) {
            // The language code is used directly as a raw resource name. If no file matches,
            // getIdentifier returns 0 and openRawResource then throws Resources.NotFoundException.
            val resId = resources.getIdentifier(
                GlobalParams.courseDetailsModel.languageCode, "raw", packageName
            )
            // use closes the reader even if reading fails. trimIndent removes any indentation
            // shared by every line before parsing.
            val json = resources.openRawResource(resId)
                .bufferedReader().use { reader -> reader.readText() }
                .trimIndent()
            // The same JSON is parsed twice, once per model class. Each class picks out its own
            // keys from the one file.
            val model = MyUtils().getObjectFromJson(json, LanguageModel::class.java)
            val model2 = MyUtils().getObjectFromJson(json, LanguageModel2::class.java)
            // Both models are stored in GlobalParams, replacing earlier ones, so other code
            // reading them sees this language.
            GlobalParams.languageModel = model
            GlobalParams.languageModel2 = model2
            frontText.setText(model.front)
            middleText.setText(model.middle)
            backText.setText(model.back)
            settingText.setText(model.settings)
            colorModeText.setText(model.color_mode)
            darkModeText.setText(model.dark_mode)
            classicModeText.setText(model.classic_mode)
            lightModeText.setText(model.light_mode)
            metricsText.setText(model.metrics)
            chooseYourDistance.setText(model.choose_how_your_distances_are_displayed)
            approachAssistText.setText(model.approach_assist)
            dualDistanceText.setText(model.dual_distances_with_guide_lines_to_plan_approach_shots)
            clubSuggestionText.setText(model.club_suggestion)
            showClubText.setText(model.show_club_recommendations_for_each_distance)
            // Every off/on toggle pair gets the same two strings, so one translation change
            // affects all of them.
            offText2.setText(model.off)
            onText2.setText(model.on)
            offText3.setText(model.off)
            onText3.setText(model.on)
            metersText.setText(model.meters)
            yardsText.setText(model.yards)
            btnEndRound.setText(model.end_round)
            btnPauseRound.setText(model.pause_round)
            tvReportBug.setText(model.report_a_problem)
            // These radio buttons are looked up on every call, so their ids must exist in the
            // current content view.
            findViewById<RadioButton>(R.id.rd_front_9).setText(model.front_9)
            findViewById<RadioButton>(R.id.rd_back_9).setText(model.back_9)
            offText4.setText(model.off)
            onText4.setText(model.on)
            offText5.setText(model.off)
            onText5.setText(model.on)
            offText6.setText(model.off)
            onText6.setText(model.on)
            offText7.setText(model.off)
            onText7.setText(model.on)
            offText8.setText(model.off)
            onText8.setText(model.on)
            scoreDisplayText.setText(model.score_display)
            showTotalScoreText.setText(model.show_total_score)
            flyoverWidgetText.setText(model.flyover_widget)
            showSideWidgetText.setText(model.show_side_widget_for_flyover_and_greenview)
            dynamicShortcutsText.setText(model.dynamic_shortcuts)
            showDynamicShortcutsText.setText(model.show_dynamic_shortcut)
            autoHoleText.setText(model.auto_hole_advance)
            autoHoleDescText.setText(model.automatically_identify_and_navigate)
            incompleteIndicatorText.setText(model.missed_score_indicator)
            incompleteIndicatorDescText.setText(model.highlight_incomplete_holes_with_red_indicators)
            // Safe calls leave any unset nullable view untouched.
            tvFlyoverText?.setText(model.flyover)
            tvGreenText?.setText(model.green_view)
            tvhFairway?.setText(model.fairway)
            tvhGreens?.setText(model.greens)
            // The score string is used for both the header and scoreText1.
            tvhStrokes?.setText(model.score)
            tvhPutts?.setText(model.putts)
            scoreText1?.setText(model.score)
            puttsText1?.setText(model.putts)
            btnShortcutTrack?.setText(model.track)
            btnStartShot?.setText(model.start_shot)
            btnViewAll?.setText(model.view_all)
            btnSaveScore?.setText(model.save)
            tvPlayerText?.setText(model.player)
            tvThruText?.setText(model.thru)
        }
    }
}
