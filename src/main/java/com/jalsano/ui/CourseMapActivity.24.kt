package com.jalsano.ui

import android.app.Dialog
import android.location.Location
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.LatLng
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.WeatherProvider
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var cardBottomSheet: CardView? = null
    private var clMenu: ConstraintLayout? = null
    private var clViewer: ConstraintLayout? = null
    var course3DViewer: Course3DViewer? = null
    var courseCurrentHoleIndex = 0
    var currentLocation: Location? = null
    private var dialog: Dialog? = null
    var holeLast = 0
    private var holeNumberIndex = 0
    var holeStart = 0
    private var i1 = 0
    private var isPreviousRoundAvailable = false
    private var isTeamResume = false
    var progressBar: CustomProgressDialog? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var strCourseGPSDetailsAPIResponse: String? = null
    var strCourseGPSVectorDetailsApiResponse: String? = null
    private var userProfileResponseModel: UserProfileResponseModel? = null
    private var viewerMode: Course3DRendererBase.ViewerMode? = null
    var viewerViewModel: ViewerViewModel? = null
    var courseGpsList: ArrayList<CourseGpsModel.GPS> = arrayListOf()
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    private var strElevationJSON: String? = null
    private var parData = ArrayList<Int>()
    private val parDataMap = HashMap<String, Array<Int>>()
    val teeBoxLocationList = ArrayList<LatLng>()
    val perimeterArrayList = ArrayList<ArrayList<LatLng>>()
    var isViewerLoaded = false
    private var weatherDataModel: CurrentWeatherDataModel? = null
    private fun loadDataViewer() {
        if (courseGpsList.isNotEmpty()) {
            // get teebox list
            addDataToTeeBoxList()
        }
        if (!strCourseGPSVectorDetailsApiResponse.isNullOrEmpty()) {
            gpsVectorModel = MyUtils().getObjectFromJson(strCourseGPSVectorDetailsApiResponse!!, GpsVectorDetailsResponseModel::class.java)
            if (gpsVectorModel?.vectorGPSObject != null) {
                // get course background list
                addDataToCourseBackgroundList()
                addDataPerimeterList()
                addDataToGreenCenterList()
                // verify the green center data
                checkingIsGreenCenterMatch()
                // get courseCentralPath list
                addDataToCourseCentralPathList()
            }
        }


        // Throws if courseId is null. The viewer reads par values by course id.
        parDataMap[GlobalParams.courseDetailsModel.courseId!!] = parData.toTypedArray()
        addMenuItemData()
        setDynamicBottomSheetPeekHeight()
        course3DViewer?.viewer?.initWithMode(getVectorObj(), false, true, parDataMap, null, this.viewerMode)
        // Elevation is only pushed when the GPS, vector and elevation strings are all present.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null)
            course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
        var userCurrentHole = GlobalParams.courseDetailsModel.selectedHole
        // Check if its back 9 and the course has more than 9 holes.
        holeNumberIndex = if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9) {
            userCurrentHole - 10
        } else {
            userCurrentHole - 1
        }
        calculateClubData()
        // need to set club suggestion here
        course3DViewer?.viewer?.isApproachAssistEnabled = GlobalParams.userSettingModel.approachAssist
        course3DViewer?.viewer?.isActiveSlopEnabled = false //-- disabled for now
        course3DViewer?.viewer?.isClubSuggestionEnabled = GlobalParams.userSettingModel.clubSuggestion
        currentLocation?.let { course3DViewer?.viewer?.setCurrentLocationGPS(it, false) }
        // Only the exact value "meters" selects metric. Any other value, including null, gives
        // imperial.
        if (GlobalParams.userSettingModel.metrics == "meters") {
            course3DViewer?.viewer?.measurementSystem = true
        } else {
            course3DViewer?.viewer?.measurementSystem = false
        }
        setCurrentHoleFirstTime()
        checkTeeBoxIsValid()
        onHazardDistanceChangeListener()
        onSlopDistanceChangeListener()
        flyoverFinishListener()
        captureCourseImage()
        onClubListUpdateListener()
        // Hole numbers shown to the user are 1-based, so the index is incremented.
        addDataToHoleNumber(courseCurrentHoleIndex + 1)
        addDataToHoleView(courseGpsList.size, courseCurrentHoleIndex + 1)
        onSaveScoreListener()
        onEndRoundListener()
        onContinueRoundListener()
        initMenuViewPager()
        downloadSound(0)
        setUpPar(courseCurrentHoleIndex)
        addDataToLeaderboardTypes()
//         Calling weather API to fetch the temprature data
        if (isPreviousRoundAvailable || GlobalParams.courseDetailsModel.teamId != null) {
            if (GlobalParams.courseDetailsModel.is_group) {
                observeNewUserJoin()
                observeScoreChange()
                observeGameOver()
                onUserChangeListener()
                observeUserEndRound()
                observeContinueRound()
                observeTrailLine()
            }
            observeFleetDevices()
            bottomSheetStateCallBack()
            if (realmRoundDetailsModel != null) {
                updateUserHoleVisit(courseCurrentHoleIndex)
            }
            setUpScorecardWidget()
            setUpScoreWidgetUI()
            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                this@CourseMapActivity.course3DViewer?.viewer?.setTrueDistanceToViewer(GlobalParams.userSettingModel.isEnableTrueDistance)
                setWeatherDataToViewer(realmRoundDetailsModel)
            }
            lifecycleScope.launch {
                realmRoundDetailsModel?.let {
                    viewerViewModel?.scoreUpdateLiveData?.postValue(it)
                }
                // The score update is posted first and the hole change 50 ms later. The posting
                // order is kept by the delay.
                delay(50)
                // Throws if parData has no entry for the current hole index.
                viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(courseCurrentHoleIndex, parData[courseCurrentHoleIndex]))
                if (GlobalParams.courseDetailsModel.teamId != null) {
                    viewerViewModel?.onNewUserAddObserver?.postValue(true)
                }
                if (GlobalParams.courseDetailsModel.isViewer) {
                    viewerViewModel?.onUserChangeLiveData?.postValue(realmRoundDetailsModel)
                }
                val lang = getUserProfileResponseModel()?.data?.language ?: ""
                courseSurveyApiCall(lang)
                progressBar?.dismiss()
                // Set only on this path. The new-round path leaves it false here.
                isViewerLoaded = true
                delay(50)
                // The location dialog comes after the progress bar is dismissed and the viewer is
                // marked loaded.
                setUpLocationTurnOnDialog()
            }
        } else {
            WeatherProvider().processWeatherApiCall(
                activity = this@CourseMapActivity,
                location = Location("").apply {
                    // A missing course coordinate becomes 0.0, so weather is requested for that
                    // point.
                    latitude = GlobalParams.courseDetailsModel.lat ?: 0.0
                    longitude = GlobalParams.courseDetailsModel.lng ?: 0.0
                },
                lifecycleScope = lifecycleScope
            ) { weatherApiResponseModel ->
                weatherDataModel = weatherApiResponseModel
                createRoundDetailsAPI()
            }
        }
    }

    private fun setDynamicBottomSheetPeekHeight() {
        // set peek height
        bottomSheetBehavior?.peekHeight = cardBottomSheet!!.height - clMenu!!.height
        // set viewer height
        val params = clViewer!!.layoutParams as ConstraintLayout.LayoutParams
        // The bottom margin is the peek height less 100 px. Both heights are 0 until the views
        // have been laid out, which would leave the peek at 0.
        params.setMargins(0, 0, 0, (cardBottomSheet!!.height - clMenu!!.height) - 100)
        clViewer?.layoutParams = params
    }

    private fun setCurrentHoleFirstTime() {
        var hole = GlobalParams.courseDetailsModel.selectedHole
        if (currentLocation != null && isInTheCourse(currentLocation?.latitude, currentLocation?.longitude)) {
            for (index in perimeterArrayList.indices) {
                // Only perimeters in holeStart until holeLast count. The first one that holds the
                // location and is at or after the selected hole wins. Earlier holes are skipped,
                // so a player is never moved back.
                if (currentLocation != null && isInThePerimeter(currentLocation!!.latitude, currentLocation?.longitude!!, index) && holeStart <= index && index < holeLast) {
                    if ((index + 1) >= hole) {
                        hole = index + 1
                        break
                    } else {
                        continue
                    }
                } else if (index == perimeterArrayList.lastIndex && (isTeamResume || isPreviousRoundAvailable)) {
                    val list = ArrayList<Pair<Int, Float?>>()
                    //check for nearest teebox from user current location
                    for (teeBoxIndex in teeBoxLocationList.indices) {
                        if (holeStart <= teeBoxIndex && teeBoxIndex < holeLast) {
                            val teeBoxLocation = Location("").apply {
                                // A tee box with a missing coordinate is measured from 0.0.
                                latitude = teeBoxLocationList[teeBoxIndex].lat ?: 0.0
                                longitude = teeBoxLocationList[teeBoxIndex].lng ?: 0.0
                            }
                            // The list holds at most one pair: the nearest tee box so far, as a
                            // 1-based hole number and its distance in metres.
                            if (list.isEmpty()) {
                                list.add(Pair(teeBoxIndex + 1, currentLocation?.distanceTo(teeBoxLocation)))
                            } else if (currentLocation?.distanceTo(teeBoxLocation)!! <= list[0].second!!) {
                                list[0] = Pair(teeBoxIndex + 1, currentLocation?.distanceTo(teeBoxLocation))
                            }
                        }
                    }
                    //updating hole value from teebox nearest compare
                    if (list.isNotEmpty()) {
                        hole = list[0].first
                    }
                }
            }
        }
        // Falls back to the selected hole when no perimeter or tee box matched.
        setCurrentHole(hole, true)
    }
}
