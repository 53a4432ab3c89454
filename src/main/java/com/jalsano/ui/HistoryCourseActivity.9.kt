package com.jalsano.ui

import android.widget.RadioGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import com.jalsano.R
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScorecardDetailsResponseModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer

class HistoryCourseActivity : ReactActivity() {
    private var courseCurrentHoleIndex = 0
    private var viewerMode: Course3DRendererBase.ViewerMode? = null

    internal var strCourseScoreCardApiResponse: String? = null
    internal var strCourseGPSDetailsAPIResponse: String? = null
    internal var strCourseGPSVectorDetailsApiResponse: String? = null

    internal var progressBar: CustomProgressDialog? = null

    private var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()

    private var strElevationJSON: String? = null
    // par data
    private var parData = ArrayList<Int>()
    private var hcpData = ArrayList<Int>()
    private val parDataMap = HashMap<String, Array<Int>>()

    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var rgMetrics: RadioGroup

    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    private var motionScoreShortcut: MotionLayout? = null
    private var motionFlyoverGreenShortcut: MotionLayout? = null

    private var roundDetailsModel: RoundDetailsModel? = null
    private var golfClubModel: GolfClubModel? = null
    private var viewerViewModel: HistoryViewerViewModel? = null

    internal var course3DViewer: Course3DViewer? = null

    private var holeNumberIndex: Int = 0

    /**
     * Copies the profile's settings into GlobalParams and reflects them in the controls. A null
     * profile leaves settings and controls as they are.
     */
    private fun setGlobalUserSettings(userProfileResponseModel: UserProfileResponseModel?) {
        if (userProfileResponseModel != null) {
            GlobalParams.userSettingModel.emailExist = userProfileResponseModel.data.email.isNotEmpty()
            GlobalParams.userSettingModel.metrics = userProfileResponseModel.data.customize_settings.metrics
            GlobalParams.userSettingModel.activeSlope = userProfileResponseModel.data.customize_settings.active_slope
            GlobalParams.userSettingModel.approachAssist = userProfileResponseModel.data.customize_settings.approach_assist
            GlobalParams.userSettingModel.clubSuggestion = userProfileResponseModel.data.customize_settings.club_suggestion
            GlobalParams.userSettingModel.viewerMode = userProfileResponseModel.data.personalize_experince
            GlobalParams.userSettingModel.scoreDisplay = userProfileResponseModel.data.customize_settings.score_suggestion
            // The flyover widget is on no matter what the profile says.
            GlobalParams.userSettingModel.flyoverWidget = true
            GlobalParams.userSettingModel.dynamicShortcuts = userProfileResponseModel.data.customize_settings.dynamic_shortcut
            GlobalParams.userSettingModel.autoHoleAdvance = userProfileResponseModel.data.customize_settings.auto_hole
            GlobalParams.userSettingModel.language = userProfileResponseModel.data.language
            if (GlobalParams.userSettingModel.metrics == "meters") {
                rgMetrics.check(R.id.rd_meter)
            } else {
                rgMetrics.check(R.id.rd_yds)
            }

            // Switches are only ever turned on here. A false setting leaves the switch in its
            // current state.
            if(GlobalParams.userSettingModel.approachAssist == true){
                approachAssistSwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.clubSuggestion == true){
                clubSuggestionSwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.scoreDisplay){
                scoreDisplaySwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.flyoverWidget){
                flyoverWidgetSwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.scoreDisplay){
                // Transitions to the end only from the start state, so an already-shown shortcut
                // does not animate again. Turning it off always transitions to start.
                if(motionScoreShortcut?.currentState == motionScoreShortcut?.startState){
                    motionScoreShortcut?.transitionToEnd()
                }
            } else{
                motionScoreShortcut?.transitionToStart()
            }
            if(GlobalParams.userSettingModel.flyoverWidget){
                if(motionFlyoverGreenShortcut?.currentState == motionFlyoverGreenShortcut?.startState){
                    motionFlyoverGreenShortcut?.transitionToEnd()
                }
            } else{
                motionFlyoverGreenShortcut?.transitionToStart()
            }
            if(GlobalParams.userSettingModel.dynamicShortcuts){
                dynamicShortcutsSwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.autoHoleAdvance){
                autoHoleSwitch.isChecked = true
            }
            // "yes" in any letter case enables USGA settings; any other value or null disables
            // them.
            GlobalParams.userSettingModel.usgaSettings = userProfileResponseModel.data.controls.usga_settings?.equals("yes", true) ?: false
            GlobalParams.courseDetailsModel.device_sound_url = userProfileResponseModel.data.device_sound_url
            GlobalParams.courseDetailsModel.player_plus_url = userProfileResponseModel.data.player_plus_url
        }
        //user can not change mode
        motionScoreShortcut?.setInteractionEnabled(false)
        // Interaction is disabled even when the profile is null, so the shortcuts can only move
        // from code.
        motionFlyoverGreenShortcut?.setInteractionEnabled(false)

        onClickNavView()
    }

    /**
     * Builds the viewer from the three stored API responses. Steps run in order: par data and
     * parDataMap must be filled before initWithMode, and the viewer must be initialised before the
     * current hole, tee boxes and listeners are set.
     */
    internal fun loadDataViewer() {
        val scoreCardPojo = MyUtils().getObjectFromJson(
            strCourseScoreCardApiResponse,
            ScorecardDetailsResponseModel::class.java
        )

        val courseGpsModel = MyUtils().getObjectFromJson(strCourseGPSDetailsAPIResponse, CourseGpsModel::class.java)
        // gpsList must be non-null; the !! throws on null.
        if (courseGpsModel.gpsList?.isNotEmpty()!!) {
            courseGpsList.addAll(courseGpsModel.gpsList)
        }
        if (courseGpsList.isNotEmpty()) {
            // With no GPS holes, the previous totalHole is kept.
            GlobalParams.courseDetailsModel.totalHole = courseGpsList.size
        }

        // "wmn" selects the women's scorecard; any other value, including null, falls back to the
        // men's one. Only the first scorecard entry is used, so that list must not be empty.
        when (GlobalParams.courseDetailsModel.gender) {
            "men" -> {
                val list = scoreCardPojo.menScorecardList[0].parHole
                // The cast succeeds only if parHole is an ArrayList at runtime; otherwise it
                // throws ClassCastException.
                parData = list as ArrayList<Int>
            }
            "wmn" -> {
                val list = scoreCardPojo.wmnScorecardList[0].parHole
                parData = list as ArrayList<Int>
            }
            else -> {
                val list = scoreCardPojo.menScorecardList[0].parHole
                parData = list as ArrayList<Int>
            }

        }

        when (GlobalParams.courseDetailsModel.gender) {
            "men" -> {
                val list = scoreCardPojo.menScorecardList[0].hcpHole
                hcpData = list as ArrayList<Int>
            }
            "wmn" -> {
                val list = scoreCardPojo.wmnScorecardList[0].hcpHole
                hcpData = list as ArrayList<Int>
            }
            else -> {
                val list = scoreCardPojo.menScorecardList[0].hcpHole
                hcpData = list as ArrayList<Int>
            }
        }

        // The response must be non-null. An empty string skips vector parsing, leaving the
        // background and perimeter lists unfilled.
        if (strCourseGPSVectorDetailsApiResponse!!.isNotEmpty()) {
            gpsVectorModel = MyUtils().getObjectFromJson(strCourseGPSVectorDetailsApiResponse, GpsVectorDetailsResponseModel::class.java)
            if(gpsVectorModel?.vectorGPSObject != null){
                addDataToCourseBackgroundList()
                addDataPerimeterList()
            }
        }

        val courseID = GlobalParams.courseDetailsModel.courseId
        // The viewer looks up par per course id, so courseId must be non-null here or the !!
        // throws.
        parDataMap[courseID!!] = parData.toTypedArray()

        setDynamicBottomSheetPeekHeight()

        course3DViewer?.viewer?.initWithMode(
            vectorObj,
            false,
            true,
            parDataMap,
            null,
            viewerMode
        )

        // Elevation is applied only when all three source strings are present.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(vectorObjForCourseElevation, true)
        }

        // On a nine-hole round over a back nine of a course with more than 9 holes, holes 10–18
        // map to indexes 0–8; for example, selectedHole 12 gives 2. Every other round maps hole 1
        // to index 0.
        holeNumberIndex = if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if ((GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9)) {
                GlobalParams.courseDetailsModel.selectedHole - 10
            } else{
                GlobalParams.courseDetailsModel.selectedHole - 1
            }
        } else {
            GlobalParams.courseDetailsModel.selectedHole - 1
        }

        course3DViewer?.viewer?.setCurrentHole(
            GlobalParams.courseDetailsModel.selectedHole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            true,
            0,
            false
        )

        course3DViewer?.viewer?.setAutoZoomEnabled(true)

        course3DViewer?.viewer?.setLocationVisible(true)

        setHoleType()

        distanceChangeListener()
        flyoverFinishListener()
        if (courseGpsList.isNotEmpty()) {
            addDataToTeeBoxList()
        }

        setTeeBox()

        addDataToHoleNumber(courseCurrentHoleIndex + 1)
        addDataToHoleView(courseGpsList.size, courseCurrentHoleIndex + 1)

        onClickFlyoverSection()

        onClickFlyoverAndGreen()

        addScoreCardHoleSelectListener()
        viewerViewModel?.scoreUpdateLiveData?.postValue(roundDetailsModel)
        addMenuItemData()
        initBottomViewPager()

        if (golfClubModel != null) {
            viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
        }

        // The hole comes from holeNumberIndex but the par from courseCurrentHoleIndex, so parData
        // must have an entry at that index.
        viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(holeNumberIndex, parData[courseCurrentHoleIndex]))
        // The progress dialog is dismissed only after every setup step above has finished.
        progressBar?.dismiss()
    }

}
