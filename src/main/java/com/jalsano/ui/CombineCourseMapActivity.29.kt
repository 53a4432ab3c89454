package com.jalsano.ui

import android.media.MediaPlayer
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.calculateTime
import com.jalsano.utils.getFullForm
import com.jalsano.utils.getUserClub
import com.jalsano.utils.toMeters
import com.facebook.react.ReactActivity
import com.elritor.viewer.parcer.ClubDataModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    private var ttsJob: Job? = null


    private var strokes: Int = 0

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    private var clubDataList: ArrayList<ClubDataModel> = ArrayList()

    private var mediaPlayer: MediaPlayer? = null

    private var myTtsUtils: MyTtsUtils? = null

    // Stops any current audio and speaks a summary of the device data,
    // chosen by the device's announcement type.
    private fun startTtsForPlayerPlus(device: DeviceDetailsModel.Device?, dataModel: DeviceCourseDataModel?) {

        // Only one announcement may run at a time, so a pending one is cancelled before the new
        // one starts.
        ttsJob?.cancel() // Cancel previous job, if any
        ttsJob = CoroutineScope(Dispatchers.IO).launch {
            // Any clip still playing is stopped and reset so it does not overlap the spoken
            // message.
            if (mediaPlayer?.isPlaying == true) {

                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }
            if (myTtsUtils?.isTtsActive() == true) {
                myTtsUtils?.stopTts()
            }
            if (device != null) {
                // The language is set only when a device is given, and that device's language must
                // then be non-null.
                myTtsUtils?.setUpTTsLanguage(device.language!!)
            }
            // Announcement types not listed below, and a null device, fall back to the front,
            // center and back summary.
            var message = "Front ${dataModel?.front} Center ${dataModel?.center} ${device?.deviceUnit} Back ${dataModel?.back}"
            when (device?.announcementType) {
                1 -> {
                    message = "Center ${dataModel?.center} ${device?.deviceUnit}"
                }

                2 -> {
                    // Club lookup takes meters, so a yard distance is converted before matching a
                    // club.
                    var clubDetails: String? = dataModel?.let { getUserClub(it.center, clubDataList) }
                    if (device?.deviceUnit == "yards") {
                        clubDetails = dataModel?.let { getUserClub(toMeters(it.center), clubDataList) }
                    }
                    message = if (clubDetails != "") {
                        "Center ${dataModel?.center} ${device?.deviceUnit} , ${clubDetails}"
                    } else {
                        "Center ${dataModel?.center} ${device?.deviceUnit} , ${"No Club"}"
                    }
                }

                3 -> {
                    var userClub = dataModel?.let { getUserClub(it.center, clubDataList) } ?: ""
                    if (device?.deviceUnit == "yards") {
                        userClub = dataModel?.let { getUserClub(toMeters(it.center), clubDataList) } ?: ""
                    }
                    message = if (userClub == "") {

                        "No Club"
                    } else
                        userClub
                }

                4 -> {
                    message = "Driving Distance ${(dataModel?.drivingDistance)} ${device?.deviceUnit}"
                }

                5 -> {
                    var playerStrokes: Int = 0
                    var playerPar: Int = 0
                    // Only completed holes count, and a missing stroke or par adds 0.
                    realmRoundDetailsModel?.roundData?.forEach {
                        if (it.isCompleted == true) {
                            playerStrokes += it.strokes ?: 0
                            playerPar += it.par ?: 0
                        }
                    }
                    // With 40 strokes over holes of par 36 this is 4, read as "4 over par". With
                    // 34 it is -2, read as "2 under par".
                    val totalScore = playerStrokes - playerPar
                    // Zero strokes means no completed hole has a score yet.
                    message = if (playerStrokes == 0) {
                        "No Score"
                    } else if (totalScore > 0) {
                        "Current Score - $totalScore over par"
                    } else if (totalScore < 0) {
                        "Current Score - ${totalScore * -1} under par"
                    } else {
                        "Current Score - Even par"
                    }
                }

                6 -> {
                    // Types 6 and 7 apply only to player_p2; other devices keep the default
                    // message. The slug must exactly match a DeviceSlug name.
                    if (DeviceSlug.valueOf(device?.slug!!) == DeviceSlug.player_p2) {
                        val playedTime = calculateTime(realmRoundDetailsModel?.createdAt)
                        // Hours are spoken only when at least one has passed, otherwise just
                        // minutes.
                        message = if (playedTime.first > 0) {
                            "${playedTime.first} hours and ${playedTime.second} minutes"
                        } else {
                            "${playedTime.second} minutes"
                        }
                    }
                }

                7 -> {
                    if (DeviceSlug.valueOf(device?.slug!!) == DeviceSlug.player_p2) {
                        // Four slots of type and distance joined by commas, with a missing value
                        // left empty, e.g. ",0,,0,,0,,0" when nothing is set.
                        val hazardDetails = StringBuilder()
                        hazardDetails.append(
                            dataModel?.hazardType1?.let { getFullForm(it) } ?: ""
                        ).append(",").append(dataModel?.hazard1 ?: "").append(",")
                            .append(dataModel?.hazardType2?.let { getFullForm(it) } ?: "")
                            .append(",").append(dataModel?.hazard2 ?: "").append(",")
                            .append(dataModel?.hazardType3?.let { getFullForm(it) } ?: "")
                            .append(",").append(dataModel?.hazard3 ?: "").append(",")
                            .append(dataModel?.hazardType4?.let { getFullForm(it) } ?: "")
                            .append(",").append(dataModel?.hazard4 ?: "")

                        // Only separators and zero distances means there is no hazard to announce
                        message = if (hazardDetails.toString().trim(',').replace(",", "")
                                .replace("0", "").isBlank()
                        ) {
                            "No Hazard"
                        } else {
                            hazardDetails.toString()
                        }
                    }
                }
            }
            // Music state is read just before speaking so it reflects what is playing at
            // announcement time.
            myTtsUtils?.isMusicPlaying = myTtsUtils?.audioManager?.isMusicActive ?: false
            myTtsUtils?.say(message)
        }
    }

}
