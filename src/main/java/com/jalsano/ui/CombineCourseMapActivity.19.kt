package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.location.Location
import android.util.Log
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.apiService.CustomApiCallWithMultipart
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.LatLng
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import android.app.Dialog
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    var courseCurrentHoleIndex = 0
    var course3DViewer: Course3DViewer? = null
    var progressBar: CustomProgressDialog? = null
    var isViewerLoaded = false

    var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    var parData: ArrayList<Int> = ArrayList()
    private val parDataMap = HashMap<String, Array<Int>>()
    val teeBoxLocationList = ArrayList<LatLng>()
    val perimeterArrayList = ArrayList<ArrayList<LatLng>>()
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var strCourseGPSVectorDetailsApiResponse: String? = null
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    var currentLocation: Location? = null
    var holeStart = 0
    var holeLast = 0
    private var viewerMode: Course3DRendererBase.ViewerMode? = null
    var viewerViewModel: ViewerViewModel? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var clMenu: ConstraintLayout? = null
    private var clViewer: ConstraintLayout? = null
    private var cardBottomSheet: CardView? = null
    private var holeNumberIndex = 0
    private var isPreviousRoundAvailable = false
    private var strElevationJSON: String? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    private var i1: Int = 0
    private var dialog: Dialog? = null
    private var file: File? = null

    var strCourseGPSDetailsAPIResponse: String? = null
    private fun clubDetailsApiCall() {
        try {
            val strRequestModel = JsonObject()
            val strApiUrl = "https://api.appservice.example/api/user/golfclub/list"
            CustomApiCallWithHeader(this@CombineCourseMapActivity, strApiUrl, strRequestModel, GlobalParams.courseDetailsModel.accessToken, CustomApiCallWithHeader.RESTActions.GET, object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // Only a 200 status posts the parsed clubs to observers. Any other status only
                    // shows a toast.
                    if (statusCode == 200) {
                        golfClubModel = MyUtils().getObjectFromJson<GolfClubModel>(response, GolfClubModel::class.java)
                        viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
                    } else {
                        showToast("Unable To Fetch Clubs")
                    }
                }

                override fun onFailure(e: Exception?) {
                    showToast("Unable To Fetch Clubs")
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendCoursePictureApiCall() {
        try {
            // Without a captured file nothing is uploaded.
            if (file != null) {
                val strUserName = GlobalParams.courseDetailsModel.combineCourseId
                val courseName = GlobalParams.courseDetailsModel.courseName
                val courseImage = GlobalParams.userSettingModel.viewerMode
                val strCourseImageApi = "https://api.appservice.example/api/golfcourseimage/create"
                CustomApiCallWithMultipart(this@CombineCourseMapActivity, strCourseImageApi, strUserName, courseName, courseImage, file, GlobalParams.courseDetailsModel.accessToken, object : CustomApiCallWithMultipart.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        Log.d("strPictureResponse", response.toString())
                        // The image is deleted after the upload on both success and failure, so
                        // the same capture is never sent twice.
                        file?.delete()
                    }

                    override fun onFailure(e: Exception?) {
                        file?.delete()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadDataViewer() {
        // Read string data for courseGPSList object and courseGPSVectorDetailsApiResponse objects
        if (courseGpsList.isNotEmpty()) {
            addDataToTeeBoxList()
        }
        // A null response string throws here. An empty string skips all vector parsing, so the
        // viewer is initialised with tee boxes only.
        if (strCourseGPSVectorDetailsApiResponse!!.isNotEmpty()) {
            gpsVectorModel = MyUtils().getObjectFromJson(strCourseGPSVectorDetailsApiResponse, GpsVectorDetailsResponseModel::class.java)
            if (gpsVectorModel?.vectorGPSObject != null) {
                addDataToCourseBackgroundList()
                addDataPerimeterList()
                addDataToGreenCenterList()
                checkingIsGreenCenterMatch()
                addDataToCourseCentralPathList()
            }
        }
        // toTypedArray copies parData, so the array in the map keeps the original pars when
        // parData is later rebuilt from the saved round. A null combineCourseId throws.
        parDataMap[GlobalParams.courseDetailsModel.combineCourseId!!] = parData.toTypedArray()
        addMenuItemData()
        setDynamicBottomSheetPeekHeight()
        course3DViewer?.viewer?.initWithMode(getVectorObj(), false, true, parDataMap, null, viewerMode)
        // Elevation data is applied only when the GPS, vector and elevation strings are all
        // present.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
        }

        var i = GlobalParams.courseDetailsModel.selectedHole
        i = if (GlobalParams.courseDetailsModel.isNineHole!!) {
            // This turns the 1-based selectedHole into an index. On the back nine of a course with
            // more than nine holes, 10 is subtracted, so hole 13 gives 3. Otherwise 1 is
            // subtracted, so hole 13 gives 12.
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9) i - 10 else i - 1
        } else i - 1

        holeNumberIndex = i

        calculateClubData()
        course3DViewer?.viewer?.approachAssistEnabled = GlobalParams.userSettingModel.approachAssist
        course3DViewer?.viewer?.setActiveSlopEnabled(false)
        course3DViewer?.viewer?.clubSuggestionEnabled = GlobalParams.userSettingModel.clubSuggestion
        currentLocation?.let { course3DViewer?.viewer?.setCurrentLocationGPS(currentLocation, false) }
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
        setUpPar(courseCurrentHoleIndex)
        onClubListUpdateListener()
        addDataToHoleNumber(courseCurrentHoleIndex + 9)
        addDataToHoleView(courseCurrentHoleIndex + 9)
        onSaveScoreListener()
        onEndRoundListener()
        initMenuViewPager()
        initMenuViewPager()
        observeFleetDevices()
        if (isPreviousRoundAvailable) {
            bottomSheetStateCallBack()
            setUpScorecardWidget()
            if (realmRoundDetailsModel != null) {
                parData.clear()
                realmRoundDetailsModel?.roundData.apply {
                    for (data in this!!) {
                        // A missing par is stored as 0, so parData keeps one entry per round hole.
                        parData.add(data.par ?: 0)
                    }
                }
            }
            mSpeakerBluetoothGatt?.let { bleWriteFirstTime(it, GlobalParams.mPlayerPlusDevice) }
            mPlayerPlus2BluetoothGatt?.let { bleWriteFirstTime(it, GlobalParams.mPlayerPlus2Device) }
            lifecycleScope.launch {
                realmRoundDetailsModel?.let {
                    viewerViewModel?.scoreUpdateLiveData?.postValue(it)
                }
                // The 50 ms pause lets the score update go out before the hole change. The hole
                // change reads parData, which was rebuilt above.
                delay(50)
                // parData[courseCurrentHoleIndex] throws if the saved round has fewer entries than
                // the current index.
                viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(courseCurrentHoleIndex, parData[courseCurrentHoleIndex]))
                progressBar?.dismiss()
                // isViewerLoaded is set only on this branch, after the progress dialog is
                // dismissed.
                isViewerLoaded = true
            }
        } else {
            createRoundDetailsAPI()
        }
    }

    private fun setDynamicBottomSheetPeekHeight() {
        // The peek height is the card height minus the menu height, and the viewer's bottom margin
        // is 100 less than that. For example, a card of 900 and a menu of 300 give a peek of 600
        // and a margin of 500. A null card or menu throws.
        bottomSheetBehavior?.peekHeight = cardBottomSheet?.height?.minus(clMenu?.height!!)!!
        val layoutParams = clViewer?.layoutParams as ConstraintLayout.LayoutParams
        val margin = cardBottomSheet?.height?.minus(clMenu?.height!!)?.minus(100)!!
        layoutParams.setMargins(0, 0, 0, margin)
        clViewer?.layoutParams = layoutParams
    }

    private fun setCurrentHoleFirstTime() {
        var lastHoleWithPerimeterMatch = 0
        // The selected hole is kept unless the location is inside the course and matches a
        // perimeter or, on a resumed round, a nearest tee box.
        var index = GlobalParams.courseDetailsModel.selectedHole
        if (currentLocation != null) {
            if (isInTheCourse(currentLocation!!.latitude, currentLocation!!.longitude)) {
                for (i in perimeterArrayList.indices) {
                    if (isInThePerimeter(currentLocation!!.latitude, currentLocation!!.longitude, i) && i < holeLast && holeStart <= i) {//checks whether location fall within the polygon.
                        // Only a hole at or after the selected one is taken
                        if (i + 1 >= index) {
                            lastHoleWithPerimeterMatch = i + 1
                            index = lastHoleWithPerimeterMatch
                            break
                        }
                    } else if (i == perimeterArrayList.size - 1 && isPreviousRoundAvailable) {
                        val distanceToTeeBoxCord = mutableListOf<Pair<Int, Float>>()
                        for (a in teeBoxLocationList.indices) {
                            if (holeStart <= a && a < holeLast) {
                                // Only the coordinates of this Location are used for distanceTo.
                                // Missing tee coordinates default to 0.0.
                                val endLocation = Location("")
                                endLocation.latitude = teeBoxLocationList[a].lat ?: 0.0
                                endLocation.longitude = teeBoxLocationList[a].lng ?: 0.0
                                if (distanceToTeeBoxCord.isEmpty()) {
                                    distanceToTeeBoxCord.add(Pair(a + 1, currentLocation!!.distanceTo(endLocation)))
                                } else {
                                    val previousDistance = distanceToTeeBoxCord[0].second
                                    val newDistance = currentLocation!!.distanceTo(endLocation)
                                    // With <=, a tie in distance goes to the later hole.
                                    if (newDistance <= previousDistance) {
                                        distanceToTeeBoxCord[0] = Pair(a + 1, currentLocation!!.distanceTo(endLocation))
                                    }
                                }
                            }
                        }
                        if (distanceToTeeBoxCord.isNotEmpty()) {
                            // The result is a 1-based hole number within holeStart..holeLast-1,
                            // and it replaces the selected hole.
                            index = distanceToTeeBoxCord[0].first
                        }
                    }
                }
            }
        }
        setCurrentHole(index, true)
    }

}
