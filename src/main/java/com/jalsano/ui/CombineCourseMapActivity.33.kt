package com.jalsano.ui

import android.app.Activity
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    companion object {
        private var instance: CombineCourseMapActivity? = null

        fun getInstance(): CombineCourseMapActivity? {
            return instance
        }

        fun setInstance(activity: CombineCourseMapActivity?) {
            instance = activity
        }

        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return
            // The existing instance is brought forward only on Android 11 and later.
            // REORDER_TO_FRONT moves that instance to the top instead of creating a second one.
            if (getInstance() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val intent = Intent(currentActivity, CombineCourseMapActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                currentActivity.startActivity(intent)
            }
        }
    }


    var holeStart = 0
    var holeLast = 0
    var courseCurrentHoleIndex = 0
    var isHoleLoaded = false
    var isViewerLoaded = false
    var viewerViewModel: ViewerViewModel? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var bleCharacterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var mediaPlayer: MediaPlayer? = null
    private var nsvBottomSheet: LinearLayout? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var i1 = 0
    private var start = 0

    var realmDataBaseProvider: RealmDataBaseProvider? = null

    var isAutoAdvancedEnable = false

    private var scoreSaveJob: Job? = null

    var isFromPlayerPLus2 = false

    private var file: File? = null
    private var soundUrlList = arrayListOf<Pair<String, String>>()

    private fun onCharacteristicChangeListener() {

        bleCharacterChangeObserver = Observer {
            if (it.uuid == PlayerPlusBleWrite.holeWriteCharacterUUID.lowercase()) {
                try {
                    // the device sends the hole number plus 9
                    var newHoleNumber = it.value[0] - 9

                    // courseCurrentHoleIndex is zero-based and newHoleNumber is one-based, so a
                    // hole already on screen is ignored. For example, byte 12 gives hole 3, which
                    // is skipped when the index is 2.
                    when {
                        newHoleNumber != courseCurrentHoleIndex + 1 -> {
                            when {
                                // Only holes from holeStart + 1 through holeLast are accepted. The
                                // byte is signed, so raw values from 128 upward come out negative
                                // and fail this check.
                                newHoleNumber <= holeLast && holeStart + 1 <= newHoleNumber -> {
                                    setCurrentHole(
                                        newHoleNumber,
                                        isSaveScore = false
                                    )
                                }
                            }
                        }
                    }
                } catch (exp: Exception) {
                    // An empty value array throws on value[0] and ends up here, leaving the
                    // current hole unchanged.
                    exp.printStackTrace()
                }

            } else if (it.uuid == PlayerPlusBleWrite.singlePressCharacterUUID.lowercase()) {
                when {
                    it.value[0] == 0.toByte() -> {   // short press
                        if (isViewerLoaded) {
                            nsvBottomSheet?.scrollTo(0, 0)
                            bottomSheetBehavior?.state = 4

                            var getCurrentUserRoundDetails =
                                realmDataBaseProvider?.getCurrentUserRoundDetails(
                                    GlobalParams.courseDetailsModel.userId
                                )
                            if (getCurrentUserRoundDetails != null) {
                                showDialogAccordingToRoundComplete()
                            }
                        }
                    }

                    it.value[0] == 1.toByte() -> {
                        when {
                            // The press is matched to a device by its address, and each device
                            // uses its own course data. Presses from unknown addresses are
                            // ignored.
                            it.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber -> {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlusDevice,
                                    playerPlusCourseDataModel
                                )
                            }

                            it.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber -> {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlus2Device,
                                    playerPlus2CourseDataModel
                                )
                            }

                            else -> {}
                        }
                    }
                }
            } else if (it.uuid == "2E31421D-B466-4113-A1F7-B037EEA994A6".lowercase()) {
                // Only button value 0 is acted on.
                when (it.value[0]) {
                    0.toByte() -> {
                        var go = GlobalParams.mPlayerGoDevice

                        if (go?.actionButton != null && go.actionButton == 1 && isViewerLoaded) {
                            startTtsForPlayerGo()
                        } else if (go?.actionButton != null && go.actionButton == 2 && isViewerLoaded) {
                            // Without a subscription, action button 2 falls back to the same
                            // speech as action button 1.
                            if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                startTtsForPlayerGo()
                            } else {
                                var announcementType = go?.announcementType
                                // The index check keeps an out-of-range announcementType from
                                // reading past soundUrlList. In that case no sound is played.
                                if (announcementType != null && announcementType in soundUrlList.indices) {
                                    var sound = File(
                                        this.cacheDir,
                                        soundUrlList[announcementType].second
                                    )
                                    // Each pair holds a URL first and a cache file name second.
                                    // The cached copy is preferred, and the URL is streamed only
                                    // when that file is missing.
                                    if (sound.exists()) {
                                        initAndStartMediaPlayer(url = sound.absolutePath)
                                    } else {
                                        initAndStartMediaPlayer(url = soundUrlList[announcementType].first)
                                    }
                                }
                            }
                        }

                    }
                }
            } else if (it.uuid == PlayerPlus2BleWrite.scoreSaveCharacterUUID.lowercase()) {
                // The previous job is cancelled so that only the latest score-save notification is
                // handled.
                scoreSaveJob?.cancel()
                isFromPlayerPLus2 = false
                scoreSaveJob = CoroutineScope(Dispatchers.Main).launch {
                    handleScoreSave(it, this@CombineCourseMapActivity)
                }
            } else if (it.uuid == PlayerPlus2BleWrite.actionButtonWriteCharacterUUID.lowercase()) {
                if (GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                    // courseCurrentHoleIndex + 2 is the next hole's one-based number. For example,
                    // index 4 (hole 5) moves to hole 6, but only if totalHole is at least 6.
                    if (courseCurrentHoleIndex + 2 <= GlobalParams.courseDetailsModel.totalHole) {
                        when {
                            GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1 && isAutoAdvancedEnable -> {
                                // isHoleLoaded is cleared before the switch so the new hole starts
                                // out as not yet loaded.
                                isHoleLoaded = false
                                setCurrentHole(
                                    courseCurrentHoleIndex + 2,
                                    isSaveScore = true
                                )
                            }
                        }
                    }
                }
            } else if (it.uuid == PlayerPlusBleWrite.firmwareUpdateNotifyCharacterUUID.lowercase()) {

            } else if (it.uuid == PlayerPlusBleWrite.firmwareLeUpdateNotifyCharacterUUID.lowercase()) {

            }
        }

        // observeForever delivers updates whatever the lifecycle state, so this observer stays
        // registered until it is removed explicitly. The !! holds because the observer was
        // assigned just above.
        viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(bleCharacterChangeObserver!!)
    }

    /**
     * When both filePath and url are given, filePath wins.
     */
    private fun initAndStartMediaPlayer(url: String? = null, filePath: String? = null) {
        // This runs on the IO dispatcher because prepare() blocks until the source is ready.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Stop the previous sound if it is playing
                if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }

                // Create a new MediaPlayer and start playing the sound
                mediaPlayer = MediaPlayer()
                if (!filePath.isNullOrEmpty()) {
                    mediaPlayer?.setDataSource(filePath)
                } else if (!url.isNullOrEmpty()) {
                    val parse = Uri.parse(url)
                    mediaPlayer?.setDataSource(
                        this@CombineCourseMapActivity,
                        parse
                    )
                }
                mediaPlayer?.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                // If neither source was set, prepare() throws, and the exception is only logged.
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (exp: Exception) {
                exp.printStackTrace()
            }
        }

    }

}
