package com.jalsano.data

import com.jalsano.utils.getTrueDistanceList
import com.facebook.react.bridge.ReactContext

/**
 * All state sits in the companion object, so it is shared across the whole process.
 */
interface GlobalParams {
    companion object {
        var languageModel: LanguageModel? = null
        var languageModelExtras: LanguageModelExtras? = null
        var reactContext: ReactContext? = null
        var BASE_URL = ""
        /**
         * Scheme and host (e.g. http://127.0.0.1:8080) that the app-API clients of apiService and SocketManager
         * send to in place of the ones their URLs name, keeping the path; empty sends the URLs unchanged.
         */
        var API_HOST = ""
        var Auto_Hole_Distance = 40
        /**
         * The val fixes only the list reference; its contents stay mutable and shared.
         */
        val leaderBoardList = arrayListOf<LeaderBoardDataModel>()

        var mRingerDevice: DeviceDetailsModel.Device? = null
        var mPlayMakerDevice: DeviceDetailsModel.Device? = null
        var mPlayerPlusDevice: DeviceDetailsModel.Device? = null
        var mPlayerPlus2Device: DeviceDetailsModel.Device? = null
        var mPlayerGoDevice: DeviceDetailsModel.Device? = null

        var firmwareUpdateSlug: DeviceSlug? = null

        val centralPathList = arrayListOf<String>()

        var isRoundDataReceivedFromRN = true

        var courseDetailsModel: CourseDetailsModel = CourseDetailsModel()
        var deviceDetailsModel: DeviceDetailsModel? = null
        var userSettingModel: UserSettingModel = UserSettingModel()

        /**
         * Computed once, when the companion object is first initialised.
         */
        val listTureDistance = getTrueDistanceList()

        var offset: Offset? = null

       var isWeatherDataWritten = false

        var temperatureCenterValue: Int = 0

        var isTournament: Boolean = false
    }
}
