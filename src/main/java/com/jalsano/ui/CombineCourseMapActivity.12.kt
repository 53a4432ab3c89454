package com.jalsano.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.fragments.bottomsheet.VerifyScorecardFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    private var end: Int = 0
    private var start: Int = 0

    private var dialog: Dialog? = null

    private var popupWindow: PopupWindow? = null

    private var viewerMode: Course3DRendererBase.ViewerMode? = null

    var course3DViewer: Course3DViewer? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var viewerViewModel: ViewerViewModel? = null
    var strCourseGPSDetailsAPIResponse: String? = null
    var strCourseGPSVectorDetailsApiResponse: String? = null
    private var strElevationJSON: String? = null

    private lateinit var scoreDisplaySwitch: CustomSwitch
    var courseCurrentHoleIndex = 0
    var isViewerLoaded = false
    private var viewNotch: ShapeableImageView? = null
    private var viewCenterBack: View? = null
    private var viewFontCenter: View? = null
    private var viewFrontCenterBack: View? = null
    private val parDataMap = HashMap<String, Array<Int>>()
    private var motionScoreShortcut: MotionLayout? = null
    private var viewScoreShortcut: View? = null
    private var isChangingFromUser = true
    private var initialTransition = true
    private var value = 0.0
    /**
     * With true distance on, the front/center/back view gets the highlight color. Otherwise a dark
     * mode value outside 0 to 2 leaves its color unchanged.
     */
    private fun trueDistanceFrontCenterBackUiSet() {
        if (GlobalParams.userSettingModel.isEnableTrueDistance) {
            viewNotch?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFrontCenterBack?.setBackgroundColor(getColor(R.color.blue))
        } else {
            viewNotch?.setBackgroundColor(getColor(R.color.c_36))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_36))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_36))
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                0 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                1 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                2 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
            }
        }
    }

    private fun onShortcutMotionListener() {
        motionScoreShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                viewScoreShortcut?.visibility = View.GONE
            }

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {

            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // The first completed transition only records that it happened; the score-display
                // setting is saved and uploaded only from the second completion on.
                if (!initialTransition) {
                    // Cleared while the switch is set from code below, so that update is marked as
                    // not coming from the user; set back to true once the switch matches.
                    isChangingFromUser = false
                    // Score display is on exactly when the transition ended in the layout's end
                    // state, and off for any other state.
                    GlobalParams.userSettingModel.scoreDisplay = motionLayout?.endState == currentId
                    scoreDisplaySwitch.setChecked(GlobalParams.userSettingModel.scoreDisplay)
                    // The profile is updated only once the viewer has loaded; before that, the
                    // value is kept only in GlobalParams.
                    if (isViewerLoaded) {
                        val jsonObject = JsonObject().apply {
                            addProperty(
                                "customize_settings.score_suggestion",
                                GlobalParams.userSettingModel.scoreDisplay
                            )
                        }
                        userProfileUpdateWithOutProgressBar(jsonObject)
                    }
                    isChangingFromUser = true
                }
                initialTransition = false
                // The shortcut view is hidden when any transition starts and shown again only when
                // one ends in the end state.
                if (motionLayout?.endState == currentId) {
                    viewScoreShortcut?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {

            }
        })
    }

    private fun setUpChangingModeType(mode: Course3DRendererBase.ViewerMode) {
        when (mode) {
            Course3DRendererBase.ViewerMode.classic -> {
                setUpUIAccordingToMode("")
                changeViewerMode(Course3DRendererBase.ViewerMode.classic)
                // This value is stored as spelled here, and code that compares the viewer mode
                // must use the same spelling. The classic branch passes an empty string to the UI
                // setup.
                GlobalParams.userSettingModel.viewerMode = "clasic_mode"
                val jsonObject = JsonObject().apply {
                    addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                }
                userProfileUpdate(jsonObject)
            }

            Course3DRendererBase.ViewerMode.light -> {
                setUpUIAccordingToMode("light_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.light)
                GlobalParams.userSettingModel.viewerMode = "light_mode"
                val jsonObject = JsonObject().apply {
                    addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                }
                userProfileUpdate(jsonObject)
                viewerMode = Course3DRendererBase.ViewerMode.light
            }

            Course3DRendererBase.ViewerMode.dark -> {
                setUpUIAccordingToMode("dark_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.dark)
                GlobalParams.userSettingModel.viewerMode = "dark_mode"
                val jsonObject = JsonObject().apply {
                    addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                }
                userProfileUpdate(jsonObject)
            }

            else -> {}
        }
    }

    private fun changeViewerMode(viewerMode: Course3DRendererBase.ViewerMode) {
        popupWindow?.dismiss()
        // Re-initialises the viewer for the new mode, with meters as the unit only when the
        // metrics setting is exactly "meters".
        course3DViewer?.viewer?.initWithMode(
            getVectorObj(),
            false,
            GlobalParams.userSettingModel.metrics == "meters",
            parDataMap,
            null,
            viewerMode
        )
        // Elevation data is applied only when all three responses are present.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
        }
        // The stored hole index starts at 0 and the hole number passed here starts at 1, so index
        // 0 selects hole 1.
        setCurrentHole(courseCurrentHoleIndex + 1, false)
        course3DViewer?.viewer?.setMeasurementSystem(GlobalParams.userSettingModel.metrics == "meters")
    }

    private fun showEndRoundDialog() {
        // Only an existing dialog that is not already on screen is filled in and shown; if none
        // exists, nothing is shown.
        if (dialog != null && dialog?.isShowing == false) {
            val h1View: TextView? = dialog?.findViewById(R.id.h1)
            val h2View: TextViewOutline? = dialog?.findViewById(R.id.h2)
            val yesView: AppCompatButton? = dialog?.findViewById(R.id.btn_yes)
            val noView: AppCompatButton? = dialog?.findViewById(R.id.btn_no)
            h1View?.text = GlobalParams.languageModel?.do_you_want_to
            h2View?.text = GlobalParams.languageModel?.save_your_score
            yesView?.text = GlobalParams.languageModel?.yes
            noView?.text = GlobalParams.languageModel?.no
            yesView?.setOnClickListener {
                dialog?.dismiss()
                endRoundApiCall()
            }
            noView?.setOnClickListener {
                dialog?.dismiss()
                // The !! throws if the language model or this string is null.
                showToast(GlobalParams.languageModel?.round_end_successfully!!)
                onRoundEnding("")
            }
            dialog?.show()
        }
    }


    private fun showIncompleteRoundDialog() {
        // A new dialog is built on every call, unlike the end-round dialog, which is reused.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.incomplete_round_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val currentRoundInComplete = dialog.findViewById<TextView>(R.id.h1)
        val postMissingScoreButton = dialog.findViewById<AppCompatButton>(R.id.btn_input_missing_score)
        val postAndRoundButton = dialog.findViewById<AppCompatButton>(R.id.btn_post_round_anyway)
        currentRoundInComplete.text = GlobalParams.languageModel?.your_current_round_is_incomplete
        postMissingScoreButton.text = GlobalParams.languageModel?.input_Missing_scores
        postAndRoundButton.text = GlobalParams.languageModel?.post_round_anyway


        postAndRoundButton.setOnClickListener {
            dialog.dismiss()
            endRoundApiCall()
        }
        postMissingScoreButton.setOnClickListener {
            dialog.dismiss()
            val fragment = VerifyScorecardFragment(
                realmDataBaseProvider?.getCurrentUserRoundDetails(
                    GlobalParams.courseDetailsModel.userId
                )
            )
            fragment.show(supportFragmentManager, "")
        }
        dialog.show()
    }

    private fun showDialogAccordingToRoundComplete() {
        // A hole whose completion flag is unset counts as completed here
        val isAllRoundsCompleted =
            realmRoundDetailsModel?.roundData?.withIndex()!!.all { it.value.isCompleted != false }
        // Only indices from start up to end, excluding end, are checked; with start 0 and end 9,
        // indices 0 to 8 are checked.
        val isAnyRoundCompleted = realmRoundDetailsModel?.roundData?.withIndex()!!
            .any { (index, round) ->
                index in start until end && round.isCompleted != false
            }
        // The incomplete-round dialog appears only when the round has an unfinished hole, a
        // subscription is available, and some hole in that range is completed; otherwise the
        // end-round dialog is shown.
        if (!isAllRoundsCompleted && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            if (isAnyRoundCompleted) {
                showIncompleteRoundDialog()
            } else {
                showEndRoundDialog()
            }
        } else {
            showEndRoundDialog()
        }
    }

    /**
     * By default the function and event flags are both true.
     */
    private fun onRoundEnding(roundId: String, function: Boolean = true, sendEvent: Boolean = true) {
        lifecycleScope.launch {
            handleRoundEnding(function, sendEvent = sendEvent, roundId = roundId)
        }
    }

    private fun onEndRoundListener() {
        // True ends the round directly. False ends with a toast and closes the screen when there
        // are no round details; otherwise it asks the user how to end the round.
        viewerViewModel?.endRoundLiveData?.observe(this) {
            if (it) {
                endRoundApiCall()
            } else {
                if (realmRoundDetailsModel == null) {
                    showToast(GlobalParams.languageModel?.unable_to_save!!)
                    finish()
                } else {
                    showDialogAccordingToRoundComplete()
                }
            }
        }
    }
}
