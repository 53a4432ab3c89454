package com.jalsano.ui

import android.app.Dialog
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.utils.isGuestInRound
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import java.util.HashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    internal var course3DViewer: Course3DViewer? = null
    internal var courseCurrentHoleIndex = 0

    internal var strCourseGPSDetailsAPIResponse: String? = null
    internal var strCourseGPSVectorDetailsApiResponse: String? = null
    private var strElevationJSON: String? = null
    internal var realmDataBaseProvider: RealmDataBaseProvider? = null

    /**
     * The same par map is handed to the viewer on every mode re-initialisation.
     */
    private val parDataMap = HashMap<String, Array<Int>>()

    private var popupWindow: PopupWindow? = null

    private var drawerLayout: DrawerLayout? = null

    private lateinit var scoreDisplaySwitch: CustomSwitch
    private var motionScoreShortcut: MotionLayout? = null
    private var viewScoreShortcut: View? = null
    private var isChangingFromUser = true
    private var initialTransition = true

    private var dialog: Dialog? = null
    private var viewerModeChangeJob: Job? = null
    private var viewerMode: Course3DRendererBase.ViewerMode? = null

    internal var isViewerLoaded = false
    /**
     * A null round sends nothing. Missing forecast fields fall back to false, 0.0 or an empty
     * direction.
     */
    private fun setWeatherDataToViewer(realmRoundDetailsModel: RealmRoundDetailsModel?) {
        realmRoundDetailsModel?.let { round ->
            val weatherData = JsonObject().apply {
                // isWeatherAvailable
                addProperty("isWeatherAvailable", round.weather_forecast?.isWeatherAvailable == true)
                // humidity
                addProperty("humidity", round.weather_forecast?.humidity ?: 0.0)
                // temperature
                addProperty("temperature", round.weather_forecast?.temp ?: 0.0)
                // windSpeed
                addProperty("windSpeed", round.weather_forecast?.wind_speed ?: 0.0)
                // windDir
                addProperty("windDir", round.weather_forecast?.compassDirection ?: "")
            }
            // The viewer receives the weather as a serialised JSON string.
            course3DViewer?.viewer?.setWeatherData(weatherData.toString())
        }
    }

    private fun onShortcutMotionListener() {
        motionScoreShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
                // Hidden during any transition. It is shown again only when the motion settles on
                // the end state.
                viewScoreShortcut?.visibility = View.GONE
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(
                motionLayout: MotionLayout?,
                currentId: Int
            ) {
                // The first completed transition only sets up the layout, so it neither changes
                // the setting nor updates the profile. Every later completion is treated as a user
                // toggle.
                if (!initialTransition) {
                    // Held false only while the switch is set from this listener, then set back to
                    // true afterwards.
                    isChangingFromUser = false
                    GlobalParams.userSettingModel.scoreDisplay =
                        motionLayout != null && currentId == motionLayout.endState
                    scoreDisplaySwitch.isChecked = GlobalParams.userSettingModel.scoreDisplay
                    // The profile is pushed only once the viewer has loaded. Before that, the
                    // setting changes locally only.
                    if (isViewerLoaded) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty(
                            "customize_settings.score_suggestion",
                            GlobalParams.userSettingModel.scoreDisplay
                        )
                        jsonObject.addProperty(
                            "customize_settings.flyover_suggestion",
                            GlobalParams.userSettingModel.flyoverWidget
                        )
                        userProfileUpdateWithOutProgressBar(jsonObject)
                    }
                    isChangingFromUser = true
                }
                initialTransition = false
                if (motionLayout != null && motionLayout.endState == currentId) {
                    viewScoreShortcut?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int, positive: Boolean,
                progress: Float
            ) {
            }

        })
    }

    private fun setUpChangingModeType(mode: Course3DRendererBase.ViewerMode) {
        when (mode) {
            Course3DRendererBase.ViewerMode.classic -> {
                // Classic mode passes an empty string to setUpUIAccordingToMode, where light and
                // dark pass their own names.
                setUpUIAccordingToMode("")
                changeViewerMode(Course3DRendererBase.ViewerMode.classic)
                GlobalParams.userSettingModel.viewerMode = "clasic_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                userProfileUpdate(jsonObject)
            }
            Course3DRendererBase.ViewerMode.light -> {
                setUpUIAccordingToMode("light_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.light)
                GlobalParams.userSettingModel.viewerMode = "light_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                userProfileUpdate(jsonObject)
                viewerMode = Course3DRendererBase.ViewerMode.light
            }
            Course3DRendererBase.ViewerMode.dark -> {
                setUpUIAccordingToMode("dark_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.dark)
                GlobalParams.userSettingModel.viewerMode = "dark_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                userProfileUpdate(jsonObject)
            }
            else -> {

            }
        }
    }

    private fun changeViewerMode(mode: Course3DRendererBase.ViewerMode) {
        // Cancels a pending mode change so only the most recent one re-initialises the viewer.
        // Fast toggling cannot interleave two initWithMode runs.
        viewerModeChangeJob?.cancel()
        viewerModeChangeJob = lifecycleScope.launch {
            popupWindow?.dismiss()
            val viewer = course3DViewer?.viewer
            // Metric units apply only when metrics is exactly "meters". Any other value, including
            // null, means non-metric.
            viewer?.initWithMode(
                getVectorObj(),
                false,
                GlobalParams.userSettingModel.metrics == "meters",
                parDataMap,
                null,
                mode
            )
            // Elevation data is applied only when the GPS, vector and elevation responses are all
            // present.
            if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
                course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
            }
            // The stored index is 0-based and the hole number is 1-based, so index 0 selects hole
            // 1.
            setCurrentHole(courseCurrentHoleIndex + 1,true)
            course3DViewer?.viewer?.setMeasurementSystem(
                GlobalParams.userSettingModel.metrics == "meters"
            )
        }
    }

    private fun showEndRoundDialog() {
        // When dialog is null, isShowing is null, which is not false, so nothing is filled in or
        // shown. An already visible dialog is also left alone.
        if (dialog?.isShowing == false) {
            val h1 = dialog?.findViewById<TextView>(R.id.h1)
            val h2 = dialog?.findViewById<TextViewOutline>(R.id.h2)
            val btnYes = dialog?.findViewById<AppCompatButton>(R.id.btn_yes)
            val btnNo = dialog?.findViewById<AppCompatButton>(R.id.btn_no)
            val rl_usga = dialog?.findViewById<RelativeLayout>(R.id.rl_usga)
            val tv_usga = dialog?.findViewById<TextView>(R.id.tv_usga)
            h1?.text = GlobalParams.languageModel?.do_you_want_to
            if (GlobalParams.courseDetailsModel.is_group) {
                if (GlobalParams.courseDetailsModel.is_creator) {
                    h2?.text = getString(R.string.end_the_game)
                } else {
                    h2?.text = getString(R.string.end_the_round)
                }
            } else {
                h2?.text = GlobalParams.languageModel?.save_your_score
            }

            if (GlobalParams.courseDetailsModel.USGA) {
                rl_usga?.visibility = View.VISIBLE
                tv_usga?.text = GlobalParams.languageModel?.your_score_will_post_automatically
            }
            btnYes?.text = GlobalParams.languageModel?.yes
            btnNo?.text = GlobalParams.languageModel?.no

            btnYes?.setOnClickListener {
                dialog?.dismiss()
                if (GlobalParams.courseDetailsModel.is_creator) {
                    // For a creator, teamId must be set, or this throws.
                    val currentTeamDetails = realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId!!)

                    //check guest in round
                    if (currentTeamDetails != null && currentTeamDetails.isGuestInRound()) {
                        showGuestUserInformationDialog()
                    } else {
                        val jsonObj = JsonObject()
                        jsonObj.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                        multiUserEndRoundApiCall(jsonObj, "https://api.roundtracker.example/api/team/game/end")
                    }
                } else {
                    if (GlobalParams.courseDetailsModel.is_group) {
                        val currentRound = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                        var jsonObj = JsonObject()
                        // If no current round is found, round_id is sent as JSON null.
                        jsonObj.addProperty("round_id", currentRound?._id)
                        multiUserEndRoundApiCall(jsonObj, "https://api.roundtracker.example/api/team/round/end")
                    } else {
                        endRoundApiCall()
                    }
                }
            }

            btnNo?.setOnClickListener {
                // In a team group, No only closes the drawer and the dialog. In every other case,
                // No still ends the round locally.
                if (GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId != null) {
                    if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
                        drawerLayout?.closeDrawer(GravityCompat.START)
                    }
                    dialog?.dismiss()
                } else {
                    dialog?.dismiss()
                    // Throws if the language model or its message is null.
                    showToast(this, GlobalParams.languageModel?.round_end_successfully!!)
                    onRoundEnding("")
                }

            }
            dialog?.show()
        }
    }
}
