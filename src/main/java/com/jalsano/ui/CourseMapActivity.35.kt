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

class CourseMapActivity : ReactActivity() {

    private var myTtsUtils: MyTtsUtils? = null
    private var ttsJob: Job? = null

    private var mediaPlayer: MediaPlayer? = null

    private var strokes = 0
    private var clubDataList = arrayListOf<ClubDataModel>()

    internal var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null

    /**
     * Cancels any running announcement, stops current audio, then builds the spoken
     * text for the selected device's announcement type and reads it aloud.
     */
    private fun startTtsForPlayerPlus(
        device: DeviceDetailsModel.Device?,
        dataModel: DeviceCourseDataModel?
    ) {
        // Cancelling first lets a newer request replace one still in progress.
        ttsJob?.cancel()
        ttsJob = CoroutineScope(Dispatchers.IO).launch {
            // ✅ Stop MediaPlayer if playing
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
                // After stop, reset returns the player to idle, so it must be set up again before
                // the next playback.
                mediaPlayer?.reset()
            }

            // ✅ Stop TTS if active
            if (myTtsUtils?.isTtsActive == true) {
                myTtsUtils?.stopTts()
            }

            // ✅ Setup language
            device?.let { myTtsUtils?.setUpTTsLanguage(it.language!!) }

            // Spoken when the announcement type is unknown or not supported by the device
            val defaultAnnouncement =
                "Front ${dataModel?.front} Center ${dataModel?.center} ${device?.deviceUnit} Back ${dataModel?.back}"

            // A null device yields a null type and falls to the default text; a numeric match
            // means device is non-null, so the branches use it without safe calls.
            val announcementText = when (device?.announcementType) {

                0 -> {
                    defaultAnnouncement

                }

                1 -> {
                    "Center ${dataModel?.center} ${device.deviceUnit}"

                }

                2 -> {
                    var clubName = dataModel?.center?.let { getUserClub(it, clubDataList) }
                    // Club lookup is done on the meter value, so a yards center is converted
                    // first.
                    if (device.deviceUnit.equals("yards")) {
                        clubName = dataModel?.center?.let { getUserClub(it.toMeters(), clubDataList) }
                    }

                    if (clubName != "") {
                        "Center ${dataModel?.center} ${device.deviceUnit} , $clubName"
                    } else {
                        "Center ${dataModel?.center} ${device.deviceUnit} , No Club"
                    }

                }

                3 -> {
                    // A null center or no matching club ends as "No Club".
                    var clubName = dataModel?.center?.let { getUserClub(it, clubDataList) } ?: ""
                    if (device.deviceUnit.equals("yards")) {
                        clubName = dataModel?.center?.toMeters()?.let { getUserClub(it, clubDataList) } ?: ""
                    }
                    if (clubName == "") clubName = "No Club"
                    clubName

                }

                4 -> {
                    "Driving Distance ${dataModel?.drivingDistance} ${device.deviceUnit}"

                }

                5 -> {
                    var totalStrokes = 0
                    var totalPar = 0

                    // Only completed holes count; a missing strokes or par adds 0.
                    currentUserRealmRoundDetailsModel?.roundData?.forEach { hole ->
                        if (hole.isCompleted == true) {
                            totalStrokes += hole?.strokes ?: 0
                            totalPar += hole?.par ?: 0
                        }
                    }
                    // Example: 40 strokes over par 36 gives 4, spoken as "4 over par"; -2 is
                    // spoken as "2 under par".
                    val relativeScore = totalStrokes - totalPar


                    // Zero strokes means nothing played yet, even if par was summed.
                    if (totalStrokes == 0) {
                        "No Score"
                    } else {
                        when {
                            relativeScore > 0 -> "Current Score - $relativeScore over par"
                            relativeScore < 0 -> "Current Score - ${-relativeScore} under par"
                            else -> "Current Score - Even par"
                        }
                    }
                }

                6 -> {
                    // Throws if slug is null or does not match a DeviceSlug name exactly.
                    if (DeviceSlug.valueOf(device.slug!!) == DeviceSlug.player_p2) {
                        val startTime = currentUserRealmRoundDetailsModel?.createdAt
                        val totalTime = calculateTime(startTime)
                        val hours = totalTime.first
                        val minutes = totalTime.second

                        // Below one hour only minutes are spoken.
                        if (hours > 0) {
                            "$hours hours and $minutes minutes"
                        } else {
                            "$minutes minutes"
                        }


                    } else {
                        defaultAnnouncement
                    }
                }

                7 -> {
                    if (DeviceSlug.valueOf(device.slug!!) == DeviceSlug.player_p2) {
                        // Builds four "type,distance" pairs separated by commas; a missing type or
                        // distance leaves an empty slot rather than dropping the pair.
                        var hazardInfo = ""

                        hazardInfo += (dataModel?.hazardType1?.let { getFullForm(it) } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard1 ?: ""},"
                        hazardInfo += (dataModel?.hazardType2?.let { getFullForm(it) } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard2 ?: ""},"
                        hazardInfo += (dataModel?.hazardType3?.let { getFullForm(it) } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard3 ?: ""},"
                        hazardInfo += (dataModel?.hazardType4?.let { getFullForm(it) } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard4 ?: ""}"

                        // Every comma and every '0' character is stripped before the blank test,
                        // so all-missing fields (",,,,,,,") or zero-only distances announce "No
                        // Hazard".
                        if (hazardInfo.trim(',').replace(",", "").replace("0", "").isBlank()) {
                            "No Hazard"
                        } else {
                            hazardInfo
                        }
                    } else {
                        defaultAnnouncement
                    }
                }

                else -> {
                    defaultAnnouncement
                }
            }

            // ✅ Check if music is playing before TTS
            myTtsUtils?.musicPlaying = myTtsUtils?.audioManager?.isMusicActive == true

            // ✅ Use 'say' method with calculated text
            myTtsUtils?.say(announcementText)
        }
    }

}
