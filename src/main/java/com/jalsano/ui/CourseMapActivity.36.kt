package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.location.Location
import android.media.MediaPlayer
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.getUserClub
import com.jalsano.utils.toMeters
import com.facebook.react.ReactActivity
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.elritor.viewer.parcer.ClubDataModel
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.Pair
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null

    var mSpeakerBluetoothGatt: BluetoothGatt? = null

    val teeBoxLocationList = ArrayList<LatLng>()
    var currentLocation: Location? = null
    var courseCurrentHoleIndex = 0
    var drivingDistance: Float = 0f
    private var center: Int = 0
    private var back: Int = 0
    private var front: Int = 0
    private var distance2: Int = 0
    private var distance1: Int = 0
    private var clubDataList: ArrayList<ClubDataModel> = ArrayList()
    var writeDistanceJob: Job? = null
    var writeAvgScoreJob: Job? = null
    var isDistanceWriting = false
    var settingsWriting = false
    var connection = false

    private var myTtsUtils: MyTtsUtils? = null

    private var mediaPlayer: MediaPlayer? = null
    private var file: File? = null
    private var soundUrlList: ArrayList<Pair<String, String>> = ArrayList()
    private var ttsJob: Job? = null

    /**
     * Builds one spoken phrase for the current hole from the Player Go announcement type and
     * speaks it. Any earlier announcement job is cancelled first.
     */
    private fun startTtsForPlayerGo() {
        ttsJob?.cancel()
        ttsJob = CoroutineScope(Dispatchers.IO).launch() {
            // Stops sound playback and any ongoing speech so the new phrase does not overlap them.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }

            if (myTtsUtils?.isTtsActive() == true) {
                myTtsUtils?.stopTts()
            }

            // The TTS language is set only while a Player Go device is present, falling back to
            // "en_us" when the course gives no language code.
            GlobalParams.mPlayerGoDevice?.let {
                myTtsUtils?.setUpTTsLanguage(GlobalParams.courseDetailsModel.languageCode ?: "en_us")
            }

            // This default phrase is what gets spoken when the announcement type is null, outside
            // 1 to 4, or when type 3 cannot compute its phrase.
            var distance = "Center ${
                getDeviceUnitDistance(
                    center, GlobalParams.mPlayerGoDevice
                )
            } ${GlobalParams.mPlayerGoDevice?.deviceUnit}"


            // Without a subscription the device's stored announcement type is overwritten with 1,
            // so only front/center/back is announced.
            if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable()) {
                GlobalParams.mPlayerGoDevice?.announcementType = 1
            }
            // Announcement type: 1 front/center/back, 2 center with club, 3 driving distance, 4 club only
            when (GlobalParams.mPlayerGoDevice?.announcementType) {
                1 -> {
                    distance = "Front ${
                        getDeviceUnitDistance(
                            front, GlobalParams.mPlayerGoDevice
                        )
                    } Center ${
                        getDeviceUnitDistance(
                            center, GlobalParams.mPlayerGoDevice
                        )
                    } ${GlobalParams.mPlayerGoDevice?.deviceUnit} Back ${
                        getDeviceUnitDistance(
                            back, GlobalParams.mPlayerGoDevice
                        )
                    }"
                }

                2 -> {
                    var club =
                        getUserClub(getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice), clubDataList)

                    // With yards the club is looked up again on the distance converted to meters,
                    // replacing the first lookup.
                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                       club =
                            getUserClub(toMeters(getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice)), clubDataList)
                    }
                    // An empty club result is spoken as "No Club".
                    if (club != "") {
                        distance = ("Center ${
                            getDeviceUnitDistance(
                                center, GlobalParams.mPlayerGoDevice
                            )
                        } ${GlobalParams.mPlayerGoDevice?.deviceUnit}${" , " + club}")
                    } else {

                        distance = ("Center ${
                            getDeviceUnitDistance(
                                center, GlobalParams.mPlayerGoDevice
                            )
                        } ${GlobalParams.mPlayerGoDevice?.deviceUnit}${" , " + "No Club"}")
                    }
                }

                3 -> {
                    // Driving distance is spoken only when the current hole has a tee box entry
                    // and a location is known.
                    if (courseCurrentHoleIndex < teeBoxLocationList.size && currentLocation != null) {
                        if (teeBoxLocationList.isNotEmpty() && teeBoxLocationList.size > courseCurrentHoleIndex) {

                            val distanced =
                                drivingDistance.roundToInt()
                            distance = ("Driving Distance $distanced ${GlobalParams.mPlayerGoDevice?.deviceUnit}")
                        }
                    }
                }

                4 -> {
                    // This type passes the stored center value directly, not the device-unit
                    // distance used by type 2.
                    var cClub: String = getUserClub(center, clubDataList)

                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                      cClub = getUserClub(toMeters(center), clubDataList)
                    }
                    cClub = if (cClub == "") {
                        "No Club"
                    } else cClub


                    distance = cClub
                }
            }
            // Tells the TTS helper whether music is active before speaking.
            if (myTtsUtils != null) {
                myTtsUtils?.setMusicPlaying(myTtsUtils?.audioManager?.isMusicActive == true)
            }

            myTtsUtils?.say(distance)
        }


    }

    /**
     * Downloads sounds one at a time into cacheDir. Each pair holds the URL first and the file
     * name second. The next index starts only after a successful download or a cached hit. A
     * non-200 response or an exception ends the chain.
     */
    private fun downloadSound(index: Int) {
        if (index < soundUrlList.size) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val fileName = soundUrlList[index].second
                    val file = File(cacheDir, fileName)
                    if (!file.exists()) {
                        val url = URL(soundUrlList[index].first)
                        val connection =
                            FirebasePerfUrlConnection.instrument(
                                url.openConnection(),
                            ) as HttpURLConnection
                        connection.requestMethod = "GET"
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            val inputStream = connection.inputStream
                            val outputStream = FileOutputStream(file)
                            val buffer = ByteArray(4096)
                            var bytesRead: Int
                            // Copies in 4 KB chunks until read returns -1.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                            outputStream.close()
                            inputStream.close()
                            connection.disconnect()
                            downloadSound(index + 1)
                        }
                    } else
                        downloadSound(index + 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Cancels pending distance and score writes so only this job writes to the speaker GATT.
     * Missing model values are written as 0.
     */
    fun writeAvgScore() {
        writeDistanceJob?.cancel()
        writeAvgScoreJob?.cancel()

        writeAvgScoreJob = GlobalScope.launch(Dispatchers.IO) {
            try {

                settingsWriting = true
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeScore(it, playerPlusCourseDataModel?.avgScore ?: 0)
                }
                // Android GATT runs one operation at a time. The 50 ms gaps space out the three
                // writes.
                delay(50)

                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeTotalScore(it, playerPlusCourseDataModel?.totalScore ?: 0)
                }
                delay(50)

                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHoleCompleted(it, playerPlusCourseDataModel?.totalHoleVisited ?: 0)
                }
                delay(50)
                // Both write flags are cleared only after all three writes complete.
                isDistanceWriting = false
                settingsWriting = false


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
