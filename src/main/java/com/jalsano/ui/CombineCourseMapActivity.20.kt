package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.location.Location
import android.view.View
import android.widget.TextView
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.getUserSmallTittleClub
import com.jalsano.utils.showToast
import com.jalsano.utils.toMeters
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.parcer.ClubDataModel
import kotlin.math.roundToInt

class CombineCourseMapActivity : ReactActivity() {

    private var courseCurrentHoleIndex = 0
    private var course3DViewer: Course3DViewer? = null

    private var tvDrivingDistance: TextView? = null
    private var tvPar: TextView? = null
    private var tvHcp: TextView? = null
    private var tvCourseName: TextView? = null
    private var tvCourseName1: TextView? = null
    private var tvUnitSmallMiddle: TextView? = null
    private var tvUnitSmallFront: TextView? = null
    private var tvUnitSmallBack: TextView? = null
    private var tvDrivingUnit: TextView? = null

    private var mode = 0
    private var front = 0
    private var center = 0
    private var back = 0
    private var drivingDistance = 0f

    private var currentLocation: Location? = null
    private var value = 0.0
    private var clubDataList: ArrayList<ClubDataModel> = ArrayList()

    private var totalLoggedClub = 0

    private var progressBar: CustomProgressDialog? = null

    private var userSuggestClub = ""

    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    //AutoHoleFeature
    private val teeBoxLocationList = ArrayList<LatLng>()
    private var currentLon = 0.0
    private var currentLat = 0.0

    private var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var playerPlusCourseDataModel: DeviceCourseDataModel? = null

    private var isDistanceWriting = false
    private var isHoleWriting = false
    private var settingsWriting = false

    private var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    private var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var isDistanceWriting2 = false
    private var isHoleWriting2 = false
    private var settingsWriting2 = false



    private fun onUnitChange() {
        if (GlobalParams.userSettingModel.metrics == "meters") {

            tvUnitSmallMiddle?.text = "M"
            tvUnitSmallFront?.text = "M"
            tvUnitSmallBack?.text = "M"
            tvDrivingUnit?.text = "M"
        } else {
            tvUnitSmallMiddle?.text = "Y"
            tvUnitSmallFront?.text = "Y"
            tvUnitSmallBack?.text = "Y"
            tvDrivingUnit?.text = "Y"
        }
        // Hole rows in `roundData` are read at `courseCurrentHoleIndex + 9`. The driving distance
        // label is updated only when that row exists.
        val model = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
        totalLoggedClub = model?.allShots?.size ?: 0
        if (model != null) {
            tvDrivingDistance?.text = drivingDistance.roundToInt().toString()
        }

        // Throws if `metrics` is null. The device unit then follows the same setting as the
        // labels.
        GlobalParams.mPlayerGoDevice?.deviceUnit = GlobalParams.userSettingModel.metrics!!
    }

    private fun checkTeeBoxIsValid() {
        // An empty tee box list, or a first tee box at 0,0, closes the screen after dismissing the
        // progress dialog.
        if (teeBoxLocationList.isNotEmpty()) {
            if (teeBoxLocationList[0].lat == 0.0 && teeBoxLocationList[0].lng == 0.0) {
                progressBar?.dismiss()
                showToast(GlobalParams.languageModel?.there_is_no_such_teeBox!!)
                finish()
            }
        } else {
            progressBar?.dismiss()
            showToast(GlobalParams.languageModel?.there_is_no_such_teeBox!!)
            finish()
        }
    }


    private fun setTeeBox() {
        // Out-of-range indexes leave the viewer unchanged. A missing lat or lng becomes 0.0.
        if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
            val location = Location("")
            location.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
            location.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            course3DViewer?.viewer?.setCurrentLocationGPS(location, false)

        }
    }

    private fun setCurrentHole(hole: Int, isSaveScore: Boolean) {
        // The viewer is told to ignore location when there is no fix yet or the fix lies outside
        // the course.
        val isIgnoreLocation = currentLocation == null || !isInTheCourse(
            currentLocation?.latitude ?: 0.0, currentLocation?.longitude ?: 0.0
        )
        if (isSaveScore) {
            // A hole visit is recorded only when the round holds an entry at
            // `courseCurrentHoleIndex + 9`.
            if (realmRoundDetailsModel != null &&
                (courseCurrentHoleIndex + 9) < (realmRoundDetailsModel?.roundData?.size ?: 0) &&
                realmDataBaseProvider != null
            ) {
                realmDataBaseProvider?.changeIsHoleVisitFromAutoHole(
                    roundId = GlobalParams.courseDetailsModel.roundId,
                    holeId = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id
                        ?: ""
                )
            }
        }
        course3DViewer?.viewer?.setCurrentHole(
            hole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            isIgnoreLocation,
            GlobalParams.courseDetailsModel.teeBoxOrder,
            isSaveScore
        )
    }


    private fun setUpPar(index: Int) {
        tvCourseName?.text = GlobalParams.courseDetailsModel.s3
        // With no second course name, its line is hidden.
        if (GlobalParams.courseDetailsModel.s4 != null) {
            tvCourseName1?.text = GlobalParams.courseDetailsModel.s4
        } else {
            tvCourseName1?.visibility = View.GONE
        }

        // Display rows use `index + 9`, while the device models below read `roundData` at `index`.
        if (realmRoundDetailsModel != null && (index + 9) < realmRoundDetailsModel?.roundData?.size!! && index > -1
        ) {
            tvPar?.text =
                (GlobalParams.languageModel?.par ?: "PAR") + " ${
                    realmRoundDetailsModel?.roundData?.get(
                        index + 9
                    )?.par
                }"

            tvHcp?.text =
                (GlobalParams.languageModel?.hcp ?: "HCP") + " ${
                    realmRoundDetailsModel?.roundData?.get(
                        index + 9
                    )?.hcp
                }"

            //playerType
            playerPlusCourseDataModel?.par = realmRoundDetailsModel?.roundData?.get(index)?.par ?: 0
            playerPlusCourseDataModel?.hcp = realmRoundDetailsModel?.roundData?.get(index)?.hcp ?: 0

            playerPlus2CourseDataModel?.par =
                realmRoundDetailsModel?.roundData?.get(index)?.par ?: 0
            playerPlus2CourseDataModel?.hcp = realmRoundDetailsModel?.roundData?.get(index)?.hcp ?: 0
        }

    }

    private fun navigationModeChangeListener() {
        course3DViewer?.viewer?.setNavigationModeChangedListener {
            runOnUiThread {
                try {
                    if (currentLocation != null) {
                        // Tests `currentLat` and `currentLon`, not the coordinates inside
                        // `currentLocation`. Outside the course, the view snaps to the tee box
                        // instead.
                        if (isInTheCourse(currentLat, currentLon)) {
                            course3DViewer?.viewer?.setCurrentLocationGPS(currentLocation, false)
                        } else {
                            setTeeBox()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while applying the GPS fix falls back to the tee box view.
                    setTeeBox()
                    e.printStackTrace()
                }
            }
        }
    }

    private fun distanceChangeListener() {
        // Holds the last hole number passed to the scorecard, with 0 meaning none yet. It is
        // captured by the listener, so each registration starts fresh.
        var oneTime = 0
        // Callback order matters: the scorecard update is posted to the UI thread, while
        // distances, club suggestion and device writes run on the listener's own thread. The `!!`
        // below throws if the viewer reports a null distance.
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener { mFront, mCenter, mBack ->

            runOnUiThread {
                //scorecard changes
                if (oneTime == 0 || oneTime != realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hole) {
                    // Runs only when the hole number changes, not on every GPS distance update.
                    scoreCardShort?.changePlayingHole(
                        realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hole ?: 1
                    )
                    oneTime = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hole ?: 0
                }
            }

            front = mFront!!
            center = mCenter!!
            back = mBack!!

            //playerTypeChanges
            playerPlusCourseDataModel?.apply {

                // True distance needs both the user and global switches on. It adds `value` to the
                // raw distance before rounding. Example: center 150 with `value` 3.4 gives 153.4,
                // so 153 before device unit conversion.
                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                    front = getDeviceUnitDistance(
                        (mFront + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                    center = getDeviceUnitDistance(
                        (mCenter + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                    back = getDeviceUnitDistance(
                        (mBack + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                } else {
                    front = getDeviceUnitDistance(mFront, GlobalParams.mPlayerPlusDevice)
                    center = getDeviceUnitDistance(mCenter, GlobalParams.mPlayerPlusDevice)
                    back = getDeviceUnitDistance(mBack, GlobalParams.mPlayerPlusDevice)
                }
            }


            //plyaerPlus2Changes
            playerPlus2CourseDataModel?.apply {

                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                    front = getDeviceUnitDistance(
                        (mFront + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                    center = getDeviceUnitDistance(
                        (mCenter + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                    back = getDeviceUnitDistance(
                        (mBack + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                } else {
                    front = getDeviceUnitDistance(mFront, GlobalParams.mPlayerPlus2Device)
                    center = getDeviceUnitDistance(mCenter, GlobalParams.mPlayerPlus2Device)
                    back = getDeviceUnitDistance(mBack, GlobalParams.mPlayerPlus2Device)
                }
            }


            // `clubDataList` is matched against meters, so the distance is converted first when
            // the user shows yards.
            if (GlobalParams.userSettingModel.metrics == "meters") {
                userSuggestClub = getUserSmallTittleClub(mCenter, clubDataList)
            } else {
                userSuggestClub = getUserSmallTittleClub(toMeters(mCenter), clubDataList)
            }


            //playertype Changes
            if (mSpeakerBluetoothGatt != null && !isHoleWriting && !isDistanceWriting && !settingsWriting) {
                writeDistance()
            }
            if (mPlayerPlus2BluetoothGatt != null && !isHoleWriting2 && !isDistanceWriting2 && !settingsWriting2) {
                writeDistance2()
            }
        }
    }

}
