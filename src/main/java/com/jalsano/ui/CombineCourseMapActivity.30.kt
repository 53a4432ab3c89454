package com.jalsano.ui

import android.location.Location
import android.media.MediaPlayer
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.utils.toHazardIconValue
import com.jalsano.utils.getUserClub
import com.jalsano.utils.toMeters
import com.jalsano.utils.MyTtsUtils
import com.facebook.react.ReactActivity
import com.elritor.viewer.parcer.ClubDataModel
import java.util.ArrayList
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    private var mediaPlayer: MediaPlayer? = null
    private var myTtsUtils: MyTtsUtils? = null
    private var ttsJob: Job? = null

    var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    var currentLocation: Location? = null
    val teeBoxLocationList: ArrayList<LatLng> = ArrayList()
    private var clubDataList = ArrayList<ClubDataModel>()
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    var drivingDistance = 0f
    var courseCurrentHoleIndex = 0
    private var front = 0
    private var center = 0
    private var back = 0
    private var i1 = 0
    private var i2 = 0

    /**
     * Copies hazard names and icons for the current hole into both device models. Each of the four
     * slots is handled the same way, and both models always end up with identical values.
     */
    private fun setHazardIconToDataModel() {
        // The bounds check makes this a no-op when the list is empty or the index is out of range,
        // so the models keep whatever they held before.
        if (courseGpsList.isNotEmpty() && courseCurrentHoleIndex < courseGpsList.size && courseCurrentHoleIndex > -1) {
            // A null name clears both the type and the icon, so a hole with fewer hazards doesn't
            // keep the previous hole's entries.
            if (courseGpsList[courseCurrentHoleIndex].customName1 != null) {
                playerPlusCourseDataModel?.hazardType1 =
                    courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                // Zero or negative icon values are stored as 0. For example, -1 becomes 0 and 3
                // stays 3.
                playerPlusCourseDataModel?.hazardIcon1 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType1 =
                    courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                playerPlus2CourseDataModel?.hazardIcon1 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType1 = ""
                playerPlusCourseDataModel?.hazardIcon1 = 0
                playerPlus2CourseDataModel?.hazardType1 = ""
                playerPlus2CourseDataModel?.hazardIcon1 = 0
            }

            if (courseGpsList[courseCurrentHoleIndex].customName2 != null) {
                playerPlusCourseDataModel?.hazardType2 =
                    courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlusCourseDataModel?.hazardIcon2 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType2 =
                    courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlus2CourseDataModel?.hazardIcon2 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType2 = ""
                playerPlusCourseDataModel?.hazardIcon2 = 0
                playerPlus2CourseDataModel?.hazardType2 = ""
                playerPlus2CourseDataModel?.hazardIcon2 = 0
            }

            if (courseGpsList[courseCurrentHoleIndex].customName3 != null) {
                playerPlusCourseDataModel?.hazardType3 =
                    courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlusCourseDataModel?.hazardIcon3 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType3 =
                    courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlus2CourseDataModel?.hazardIcon3 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType3 = ""
                playerPlusCourseDataModel?.hazardIcon3 = 0
                playerPlus2CourseDataModel?.hazardType3 = ""
                playerPlus2CourseDataModel?.hazardIcon3 = 0
            }

            if (courseGpsList[courseCurrentHoleIndex].customName4 != null) {
                playerPlusCourseDataModel?.hazardType4 =
                    courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlusCourseDataModel?.hazardIcon4 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType4 =
                    courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlus2CourseDataModel?.hazardIcon4 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType4 = ""
                playerPlusCourseDataModel?.hazardIcon4 = 0
                playerPlus2CourseDataModel?.hazardType4 = ""
                playerPlus2CourseDataModel?.hazardIcon4 = 0
            }
        }
    }

    /**
     * Builds and speaks one distance announcement for the PlayerGo device, replacing any
     * announcement still in progress.
     */
    private fun startTtsForPlayerGo() {
        // Cancelling the previous job keeps quick repeated calls from speaking over each other.
        ttsJob?.cancel()
        ttsJob = CoroutineScope(Dispatchers.IO).launch {
            // Playback is stopped and reset before the announcement, so it never plays under the
            // speech.
            if (mediaPlayer != null && (mediaPlayer?.isPlaying == true)) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }
            if (myTtsUtils != null && myTtsUtils?.isTtsActive() == true) {
                myTtsUtils?.stopTts()
            }
            // The language is set only when a device is present; a null language code falls back
            // to "en_us".
            if (GlobalParams.mPlayerGoDevice != null) {
                myTtsUtils?.setUpTTsLanguage(
                    GlobalParams.courseDetailsModel.languageCode ?: "en_us"
                )
            }

            // This center-only text is what gets spoken when the announcement type is null,
            // unmatched, or type 3 whose guard fails.
            var speakText: String =
                "Center ${getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice)} ${GlobalParams.mPlayerGoDevice?.deviceUnit}"
            // Without a subscription the device's announcement type is overwritten with 1. The
            // change stays on the shared device object, not just this call.
            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable==false) {
                GlobalParams.mPlayerGoDevice?.announcementType = 1
            }
            // The spoken text depends on the device's announcement type
            when (GlobalParams.mPlayerGoDevice?.announcementType) {
                // The unit word follows only the center value, e.g. "Front 120 Center 135 yards
                // Back 150".
                1 -> {
                    speakText =
                        "Front ${
                            getDeviceUnitDistance(
                                front,
                                GlobalParams.mPlayerGoDevice
                            )
                        }" + " Center ${
                            getDeviceUnitDistance(
                                center,
                                GlobalParams.mPlayerGoDevice
                            )
                        }" + " ${GlobalParams.mPlayerGoDevice?.deviceUnit}" + " Back ${
                            getDeviceUnitDistance(
                                back,
                                GlobalParams.mPlayerGoDevice
                            )
                        }"
                }

                // Speaks the center distance plus the club picked for that distance.
                2 -> {
                    var clubvalue =
                        getUserClub(
                            getDeviceUnitDistance(
                                center,
                                GlobalParams.mPlayerGoDevice
                            ),
                            clubDataList
                        )

                    // For "yards" the club is looked up again with the distance converted to
                    // meters, and the first lookup result is discarded.
                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                        clubvalue = getUserClub(
                            getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice).toMeters(),
                            clubDataList
                        )
                    }

                    // An empty club string means no club matched, and the text says "No Club"
                    // instead.
                    if (clubvalue != "") {
                        speakText =
                            "Center ${
                                getDeviceUnitDistance(
                                    center,
                                    GlobalParams.mPlayerGoDevice
                                )
                            }" + " ${GlobalParams.mPlayerGoDevice?.deviceUnit}" + " , " + clubvalue
                    } else {
                        speakText =
                            "Center ${
                                getDeviceUnitDistance(
                                    center,
                                    GlobalParams.mPlayerGoDevice
                                )
                            }" + " ${GlobalParams.mPlayerGoDevice?.deviceUnit}" + " , No Club"
                    }
                }

                3 -> {
                    // The guard checks only the current position and the tee-box list bounds. The
                    // spoken value is the drivingDistance field, rounded to the nearest whole
                    // number.
                    if (currentLocation != null && teeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < teeBoxLocationList.size) {
                        speakText =
                            "Driving Distance ${
                                drivingDistance.roundToInt()
                            } ${GlobalParams.mPlayerGoDevice?.deviceUnit}"
                    }
                }

                4 -> {
                    // Unlike type 2, this passes the raw center value rather than the device-unit
                    // distance. The result is the club name alone.
                    var clubvalue = getUserClub(center, clubDataList)
                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                        clubvalue = getUserClub(center.toMeters(), clubDataList)
                    }
                    speakText = clubvalue
                    if (speakText == "") {
                        speakText = "No Club"
                    }
                }
            }
            // Reports whether other audio is playing just before speaking. The non-null assertions
            // run only after the null check on audioManager passes.
            myTtsUtils?.setMusicPlaying(
                myTtsUtils?.audioManager != null && (myTtsUtils!!.audioManager!!.isMusicActive)
            )
            myTtsUtils?.say(speakText)
        }
    }
}
