package com.jalsano.ui

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase.NavigationMode
import com.elritor.viewer.Course3DRendererBase.ViewerMode
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.launch

class HistoryCourseActivity : ReactActivity() {
    private var isGreenViewEnabled = false
    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivLight: ShapeableImageView
    private lateinit var ivClassic: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private var viewerMode: ViewerMode? = null
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var autoHoleSwitch: CustomSwitch
    private var tvReportBug: TextView? = null
    internal var strCourseGPSDetailsAPIResponse: String? = null
    internal var strCourseGPSVectorDetailsApiResponse: String? = null
    private val parDataMap = HashMap<String, Array<Int>>()
    private lateinit var btnEndRound: AppCompatButton
    private var btnSubscribeToPremium: AppCompatButton? = null
    internal var course3DViewer: Course3DViewer? = null
    private var courseCurrentHoleIndex = 0
    private var drawerLayout: DrawerLayout? = null
    internal var isPauseFlyOver = false
    private var ivCrossFlyOver: ImageView? = null
    internal var ivPauseFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    private var llFlyOver: LinearLayout? = null
    private lateinit var rgMetrics: RadioGroup
    private var strElevationJSON: String? = null


    private fun onClickNavView() {
        btnEndRound.setOnClickListener {
            val params: WritableMap = Arguments.createMap()
            params.putInt("event", 201)
            navigateToReactNative(params)
        }

        // Only the yards and meters ids change the unit. The global setting is updated before
        // onUnitChange so that it reads the new value, and the choice is then saved to the
        // profile.
        rgMetrics.setOnCheckedChangeListener { _: RadioGroup?, i: Int ->
            if (i == R.id.rd_yds) {
                GlobalParams.userSettingModel.metrics = "yards"
                // Passing false selects yards and true selects meters.
                course3DViewer?.viewer?.setMeasurementSystem(false)
            } else if (i == R.id.rd_meter) {
                GlobalParams.userSettingModel.metrics = "meters"
                course3DViewer?.viewer?.setMeasurementSystem(true)
            }
            onUnitChange()
            //Update the value in the user profile
            val jsonObject: JsonObject = JsonObject()
            jsonObject.addProperty(
                "customize_settings.metrics",
                GlobalParams.userSettingModel.metrics
            )
            userProfileUpdate(jsonObject)
        }


        // History mode keeps this setting read-only. Any toggle snaps back to the stored value,
        // and a null value counts as off.
        approachAssistSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            var toggleValue = false
            if (GlobalParams.userSettingModel.approachAssist == true) {
                toggleValue = true
            }
            approachAssistSwitch.isChecked = toggleValue
            showToast("Approach Assist is disabled in history mode.")
        }
        clubSuggestionSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            var toggleValue = false
            if (GlobalParams.userSettingModel.clubSuggestion == true) {
                toggleValue = true
            }
            clubSuggestionSwitch.isChecked = toggleValue
            showToast("Club Suggestion is disabled in history mode.")
        }


        // As with approach assist, the switch is forced back to the stored setting so history mode
        // cannot change it.
        scoreDisplaySwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.scoreDisplay
            scoreDisplaySwitch.isChecked = toggleValue
            showToast("Score Display is disabled in history mode.")
        }
        flyoverWidgetSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.flyoverWidget
            flyoverWidgetSwitch.isChecked = toggleValue
            showToast("Flyover Widget is disabled in history mode.")
        }
        dynamicShortcutsSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.dynamicShortcuts
            dynamicShortcutsSwitch.isChecked = toggleValue
            showToast("Dynamic Shortcuts is disabled in history mode.")
        }
        autoHoleSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.autoHoleAdvance
            autoHoleSwitch.isChecked = toggleValue
            showToast("Auto Hole Advance is disabled in history mode.")

        }
        tvReportBug?.setOnClickListener {
            // The drawer is closed before leaving, so it is not still open when the user comes
            // back.
            val drawer = drawerLayout
            drawer?.closeDrawer(GravityCompat.START)
            startActivity(Intent(this@HistoryCourseActivity, ReportProblemActivity::class.java))
        }
        // Re-selecting the mode that is already active does nothing, which avoids a viewer
        // re-initialisation and a profile update.
        ivDark.setOnClickListener {
            if (viewerMode == ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.dark)
            } else {
                if (viewerMode != ViewerMode.dark) {
                    setUpChangingModeType(ViewerMode.dark)
                }
            }
        }

        ivDarkSmall.setOnClickListener {
            if (viewerMode != ViewerMode.dark) setUpChangingModeType(ViewerMode.dark)
        }

        ivLight.setOnClickListener {
            if (viewerMode != ViewerMode.light) setUpChangingModeType(ViewerMode.light)
        }

        ivLightSmall.setOnClickListener {
            if (viewerMode != ViewerMode.light) setUpChangingModeType(ViewerMode.light)
        }

        ivClassic.setOnClickListener {
            if (viewerMode != ViewerMode.classic) setUpChangingModeType(ViewerMode.classic)
        }

        ivClassicSmall.setOnClickListener {
            if (viewerMode != ViewerMode.classic) setUpChangingModeType(ViewerMode.classic)
        }

        btnSubscribeToPremium?.setOnClickListener {
            // The button is disabled before dispatching so that repeated taps cannot send event
            // 111 more than once.
            btnSubscribeToPremium?.isClickable = false
            btnSubscribeToPremium?.setEnabled(false)
            val params: WritableMap = Arguments.createMap()
            params.putInt("event", 111)
            navigateToReactNative(params)
        }
    }

    private fun setUpChangingModeType(viewerMode: ViewerMode?) {
        when (viewerMode) {
            ViewerMode.classic -> {
                // Classic mode passes an empty string to setUpUIAccordingToMode, while light and
                // dark pass their mode names.
                setUpUIAccordingToMode("")
                changeViewerMode(ViewerMode.classic)
                // This exact string is both stored globally and written to the
                // "personalize_experince" profile key.
                GlobalParams.userSettingModel.viewerMode = "clasic_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "personalize_experince",
                    GlobalParams.userSettingModel.viewerMode
                )
                userProfileUpdate(jsonObject)
            }

            ViewerMode.light -> {
                setUpUIAccordingToMode("light_mode")
                changeViewerMode(ViewerMode.light)
                GlobalParams.userSettingModel.viewerMode = "light_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "personalize_experince",
                    GlobalParams.userSettingModel.viewerMode
                )
                userProfileUpdate(jsonObject)
                this.viewerMode = ViewerMode.light
            }

            ViewerMode.dark -> {
                setUpUIAccordingToMode("dark_mode")
                changeViewerMode(ViewerMode.dark)
                GlobalParams.userSettingModel.viewerMode = "dark_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "personalize_experince",
                    GlobalParams.userSettingModel.viewerMode
                )
                userProfileUpdate(jsonObject)

            }

            else -> {}
        }
    }

    /**
     * Changes the viewer mode.
     *
     * @param viewerMode The viewer mode to set.
     */
    private fun changeViewerMode(viewerMode: ViewerMode) {
        // The viewer is re-initialised with the new mode, so the elevation data and the current
        // hole are applied again afterwards.
        course3DViewer?.viewer?.initWithMode(
            getVectorObj(),
            false,
            true,
            parDataMap,
            null,
            viewerMode
        )

        // Set the course elevation data if available
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(
                getVectorObjForCourseElevation(),
                true
            )
        }

        // Set the current hole
        course3DViewer?.viewer?.setCurrentHole(
            courseCurrentHoleIndex + 1,
            NavigationMode.OverallHole3,
            true,
            GlobalParams.courseDetailsModel.teeBoxOrder,
            false
        )

    }

    /**
     * Click listeners for the Flyover Section buttons
     *
     */
    private fun onClickFlyoverSection() {
        // Click Listener for Reload Flyover button
        ivReloadFlyOver?.setOnClickListener {
            // The reload runs in lifecycleScope, so it is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch {
                reloadFlyOverBlock(this@HistoryCourseActivity)
            }
        }

        // Click Listener for Cross Flyover button
        ivCrossFlyOver?.setOnClickListener {
            // Closing the flyover returns the viewer to the overall hole view. It also resets the
            // pause state and icon so that the next flyover starts out playing.
            llFlyOver?.visibility = View.GONE
            course3DViewer?.viewer?.setNavigationMode(NavigationMode.OverallHole3)
            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            isPauseFlyOver = false
            isGreenViewEnabled = false
        }

        // Click Listener for Pause Flyover button
        ivPauseFlyOver?.setOnClickListener {
            // The icon always shows the action the next tap performs: play while paused, pause
            // while running.
            if (!isPauseFlyOver) {
                // Pause the flyover
                course3DViewer?.viewer?.setNavigationMode(NavigationMode.FlyoverPause)
                ivPauseFlyOver?.setImageResource(R.drawable.play_button)
                isPauseFlyOver = true
            } else {
                // Resume the flyover
                course3DViewer?.viewer?.setNavigationMode(NavigationMode.Flyover)
                ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                isPauseFlyOver = false
            }
        }
    }

}
