package com.jalsano.ui

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {
    // Load and Saved Data (Variables)
    private var mediaPlayer: MediaPlayer? = null
    private var soundUrlList = ArrayList<Pair<String, String>>()
    private var courseCurrentHoleIndex = 0
    private var holeStart = 0
    private var holeLast = 0
    private var start = 0
    private var file: File? = null
    private var golfClubModel: GolfClubModel? = null
    private var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var isScoreDataReceived: Boolean = false
    private var isShotDataReceived: Boolean = false
    private var isPlayMakerRoundEvent: Boolean = false
    private var playmakerHoleNumber: Int = 0
    private var startSShotReading = true
    private var showScoreSaveDialog = true

    // Realm Object (Variable)
    private var realmDataBaseProvider: RealmDataBaseProvider? = null

    // ViewModel (Variable)
    private var viewerViewModel: ViewerViewModel? = null

    // Other Variable
    private var isHoleLoaded: Boolean = false
    private var bleCharacterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var nsvBottomSheet: LinearLayout? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior<LinearLayout>? = null
    private var scoreSaveJob: Job? = null
    private var isFromPlayerPLus2 = false
    private var isAutoAdvancedEnable: Boolean = false
    private var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    private var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var isViewerLoaded: Boolean = false

    /**
     * Registers one observer that routes each BLE characteristic change by its UUID. UUIDs are
     * compared in lowercase, so each known UUID is lowercased before matching.
     */
    private fun onCharacteristicChangeListener() {
        bleCharacterChangeObserver = Observer { model ->
            when (model.uuid) {
                PlayerPlusBleWrite.holeWriteCharacterUUID.lowercase() -> {
                    try {
                        val selectedHole: Byte = model.value[0]
                        // The device sends a 1-based hole number. It is applied only if it differs
                        // from the current hole (courseCurrentHoleIndex is 0-based) and lies in
                        // holeStart+1..holeLast. A short payload throws and is only logged.
                        if (selectedHole.toInt() != courseCurrentHoleIndex + 1 && holeStart + 1 <= selectedHole && selectedHole <= holeLast) {
                            setCurrentHole(selectedHole.toInt(), false)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                PlayerPlusBleWrite.singlePressCharacterUUID.lowercase() -> {
                    when (model.value[0]) {
                        0.toByte() -> {
                            // Ignored until the viewer has loaded, so the sheet and dialog are
                            // never touched before that.
                            if (isViewerLoaded) {
                                nsvBottomSheet?.scrollTo(0, 0)
                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                                val model1 = realmDataBaseProvider?.getCurrentUserRoundDetails(
                                    GlobalParams.courseDetailsModel.userId
                                )
                                model1?.let { showDialogAccordingToRoundComplete(it) }
                            }
                        }

                        1.toByte() -> {
                            // The sender's address picks the matching device and its course data.
                            // An address that matches neither device is ignored.
                            if (model.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlusDevice,
                                    playerPlusCourseDataModel
                                )
                            } else if (model.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlus2Device,
                                    playerPlus2CourseDataModel
                                )
                            }
                        }
                    }
                }

                "2E31421D-B466-4113-A1F7-B037EEA994A6".lowercase() -> {
                    val actionButton = model.value[0]
                    when {
                        // With actionButton setting 1, a press always speaks via TTS. With setting
                        // 2, it speaks only when there is no subscription.
                        actionButton == 0.toByte() && GlobalParams.mPlayerGoDevice?.actionButton != null && GlobalParams.mPlayerGoDevice?.actionButton == 1 && isViewerLoaded -> {
                            startTtsForPlayerGo()
                        }

                        actionButton == 0.toByte() && GlobalParams.mPlayerGoDevice?.actionButton != null && GlobalParams.mPlayerGoDevice?.actionButton == 2 && isViewerLoaded -> {
                            if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                startTtsForPlayerGo()
                            } else {
                                val playerGoAnnouncementType =
                                    GlobalParams.mPlayerGoDevice?.announcementType
                                // announcementType indexes soundUrlList, so it is bounds-checked.
                                // Each pair holds the remote URL first and the cache file name
                                // second.
                                if (playerGoAnnouncementType != null && playerGoAnnouncementType < soundUrlList.size) {
                                    // Play the cached sound file if present, otherwise the remote one
                                    val outputFile = File(cacheDir, soundUrlList[playerGoAnnouncementType].second)
                                    if (outputFile.exists()) {
                                        initAndStartMediaPlayer(url = outputFile.absolutePath)
                                    } else {
                                        initAndStartMediaPlayer(
                                            url = soundUrlList[playerGoAnnouncementType].first
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                PlayerPlus2BleWrite.scoreSaveCharacterUUID.lowercase() -> {
                    // Cancels any pending save so only the latest score-save notification is
                    // handled.
                    scoreSaveJob?.cancel()
                    isFromPlayerPLus2 = false
                    scoreSaveJob = CoroutineScope(Dispatchers.Main).launch {
                        handleScoreSaveCharacteristic(model, this@CourseMapActivity)
                    }
                }

                PlayerPlus2BleWrite.actionButtonWriteCharacterUUID.lowercase() -> {
                    // courseCurrentHoleIndex + 2 is the 1-based number of the next hole. The move
                    // happens only while that hole is within totalHole and the scoring prompt,
                    // score display 1 and auto-advance are all on.
                    if (GlobalParams.courseDetailsModel.isPromptToScoringScreen &&
                        courseCurrentHoleIndex + 2 <= GlobalParams.courseDetailsModel.totalHole && GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1 && isAutoAdvancedEnable
                    ) {
                        isHoleLoaded = false
                        setCurrentHole(courseCurrentHoleIndex + 2, true)
                    }
                }

                "D2D572D5-623E-494D-8C91-04FD603D3267".lowercase() -> {
                    // Every packet on this service is dropped until round data has arrived from
                    // React Native.
                    if (!GlobalParams.isRoundDataReceivedFromRN) {
                        // If Round start data is yet to be received from RN don't process the other
                        // services.
                        return@Observer
                    }
                    // An 18-byte packet with type 0x04 at byte 10 ends the round. It is checked
                    // before the isPlayMakerRoundEvent guard, so it is never dropped.
                    if (model.value.size == 18 && model.value[10] == 0x04.toByte()) {
                        showScoreSaveDialog = false
                        isPlayMakerRoundEvent = false
                        if (!currentUserRealmRoundDetailsModel?.playmaker_round_id.isNullOrBlank()) {
                            doEndRound()
                        }
                        return@Observer
                    }

                    // While a round event is being handled, all other packets on this service are
                    // dropped.
                    if (isPlayMakerRoundEvent) {
                        return@Observer
                    }

                    val stringBuilder = StringBuilder()
                    stringBuilder.append("value----> ").append(" size:---- ").append(model.value.size).append("-----")
                    stringBuilder.append(model.value.joinToString())
                    println(stringBuilder.toString())
                    // A 27-byte packet with type 0x03 starts a new round. The score and shot flags
                    // are reset first so that stale state does not carry over.
                    if (model.value.size == 27 && model.value[10] == 0x03.toByte()) {
                        showScoreSaveDialog = false
                        isScoreDataReceived = false
                        startSShotReading = true
                        isShotDataReceived = false
                        manageNewRoundEvent(model.value)
                        return@Observer
                    }
                    if (model.value.size == 30 && model.value[10] == 0x06.toByte()) {
                        showScoreSaveDialog = false
                        try {
                            getPlayMakerUtils().processLiveShotData(
                                model.value,
                                golfClubModel,
                                currentUserRealmRoundDetailsModel,
                                courseCurrentHoleIndex,
                                realmDataBaseProvider,
                                this@CourseMapActivity
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return@Observer
                    }
                    // A 19-byte score packet has this layout: byte 12 is the hole, 13 the par, 15
                    // the score, 16 putts in its low 6 bits, 17 fairway and 18 approach.
                    if (model.value.size == 19 && model.value[10] == 0x02.toByte()) {
                        try {
                            val par = model.value[13]
                            val holeNumber = model.value[12]
                            val putts = model.value[16].toInt()
                            // Bytes are signed, so negative values get 256 added to read the
                            // unsigned 8 bits. The top two bits are then dropped. Example: -61
                            // becomes 195, which is "11000011"; dropping two bits gives "000011",
                            // so 3 putts.
                            val puttsValue =
                                if (putts < 0) (256 + putts).toString(2).padStart(8, '0') else putts.toString(
                                    2
                                ).padStart(8, '0')
                            val puttDataValue = puttsValue.drop(2).toInt(2)
                            val indexOfCurrentHole = holeNumber - 1
                            val fairWayValue = model.value[17].toInt()
                            val approachValue = model.value[18].toInt()
                            val scoreValue = model.value[15]
                            var roundHoleDataPerHole: RealmRoundDataModel? = null
                            // Holes 1 to 19 map to indexes 0..18. If roundData is shorter than the
                            // index, get throws and the packet is only logged.
                            if (indexOfCurrentHole < 19 && indexOfCurrentHole >= 0) {
                                roundHoleDataPerHole =
                                    currentUserRealmRoundDetailsModel?.roundData?.get(
                                        indexOfCurrentHole
                                    )
                            }
                            if (indexOfCurrentHole in 0..18) {
                                if (roundHoleDataPerHole != null) {
                                    roundHoleDataPerHole.par = par.toInt()
                                }
                                // The map moves only when the device reports a different hole, so
                                // repeated scores for one hole do not reload it.
                                if (playmakerHoleNumber != holeNumber.toInt()) {
                                    playmakerHoleNumber = holeNumber.toInt()
                                    setCurrentHole(playmakerHoleNumber, isSaveScore = false)
                                }
                                showScoreSaveDialog = false
                                updateScoreForPlayMaker(
                                    scoreValue.toInt(),
                                    puttDataValue,
                                    indexOfCurrentHole,
                                    fairWayValue,
                                    approachValue,
                                    currentUserRealmRoundDetailsModel
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return@Observer
                    }
                    // Type 0x07 also goes through manageNewRoundEvent, but unlike 0x03 it leaves
                    // the score and shot flags as they are.
                    if (model.value.size > 17 && model.value[10] == 0x07.toByte()) {
                        showScoreSaveDialog = false

                        manageNewRoundEvent(model.value)
                    }
                }

            }
        }
        bleCharacterChangeObserver?.let {
            // observeForever ignores lifecycle, so this observer keeps receiving until it is
            // explicitly removed.
            viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(it)
        }

    }

    /**
     * Runs on the IO dispatcher because prepare() blocks while the source loads. Failures are only
     * logged.
     */
    private fun initAndStartMediaPlayer(url: String? = null, filePath: String? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Stop and reset the previous player if it is still playing
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                mediaPlayer = MediaPlayer()  // Create a new MediaPlayer object
                // filePath takes precedence over url. If both are empty, no data source is set and
                // prepare() throws into the catch.
                if (!filePath.isNullOrEmpty()) {
                    mediaPlayer?.setDataSource(filePath)
                } else {
                    if (!url.isNullOrEmpty()) {
                        // Parse the URL
                        val uri: Uri = Uri.parse(url)

                        // Set the data source with the URI and context
                        mediaPlayer?.setDataSource(this@CourseMapActivity, uri)
                    }
                }
                mediaPlayer?.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
