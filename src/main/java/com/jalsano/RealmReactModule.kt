/*
 * Bridges JavaScript calls to the local round store and the score service. Each exposed method
 * starts a main-thread coroutine, reads or changes data through the shared realmDataBaseProvider
 * field, and answers through a React callback with a string. initRealm must run before the other
 * methods, because every store access goes through that field and yields null while it is unset.
 * The sync methods post JSON built from stored rounds. On a 200 response they re-run initRealm and
 * delete the synced data locally. Round data pushed from JavaScript skips the store and goes to
 * the view model held in the companion object.
 */
package com.jalsano

import android.util.Log
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.toCombineJson
import com.jalsano.utils.toJson
import com.jalsano.utils.toJsonWithTrack
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RealmReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * Shared by all module instances and null until setViewModel is called; while it is null,
         * insertDataInRealmFromReact drops the parsed data.
         */
        var viewerViewModel: ViewerViewModel? = null

        fun setViewModel(model: ViewerViewModel?) {
            viewerViewModel = model
        }
    }

    @ReactMethod
    fun initRealm() {
        // Each call builds a fresh provider and replaces the field, and the listener ignores both
        // outcomes, so init failures never reach JavaScript. The replacement is queued on the main
        // thread rather than done inline.
        CoroutineScope(Dispatchers.Main).launch {
            realmDataBaseProvider = RealmDataBaseProvider()
            realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
                override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                    //Do nothing
                }

                override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                    //Do nothing
                }
            })
        }
    }

    /**
     * Null until the coroutine in initRealm has run; every method reaches it through safe calls.
     */
    var realmDataBaseProvider: RealmDataBaseProvider? = null

    override fun getName(): String {
        // JavaScript finds the module under this exact string, so renaming it breaks the callers.
        return "RealmReactModule"
    }

    @ReactMethod
    fun isPreviousRoundAvailable(token: String?, userId: String?, callBack: Callback?) {
        CoroutineScope(Dispatchers.Main).launch {
            // Runs first so that unsynced score entries of the saved team are posted before the
            // lookup; it does not wait for the server's answer.
            syncAllUserRoundDataApiCall(token)
            // This error object is returned when userId is null, the provider is unset or the
            // lookup returns null.
            val defaultObject = JsonObject()
            defaultObject.addProperty("status", "error")
            defaultObject.addProperty("team_id", "")
            val currentTeamDetails = userId?.let { realmDataBaseProvider?.checkIfPreviousRoundAvailable(it) }

            callBack?.invoke(currentTeamDetails ?: defaultObject.toString())
        }
    }


    @ReactMethod
    fun syncAllRoundApiCall(token: String?, callback: Callback?) {
        CoroutineScope(Dispatchers.Main).launch {
            val allRoundList = realmDataBaseProvider?.getAllRoundDetails()
            // With no stored rounds the callback receives an empty string.
            if (!allRoundList.isNullOrEmpty()) {
                try {
                    val jsonBody = JsonObject().apply {
                        val array = JsonArray()
                        val size = allRoundList.size
                        for (i in 0 until size) {
                            // Combined rounds are serialized with toCombineJson instead of toJson;
                            // both kinds then get the same two added fields.
                            var item = allRoundList[i].toJson()
                            if (allRoundList[i].isCombineActivate)
                                item = allRoundList[i].toCombineJson()

                            item.addProperty("finishScorecard", true)
                            // Whole minutes since the round was created, truncated; for example, a
                            // round created 150,000 ms ago reports 2.
                            item.addProperty(
                                "totalTime", TimeUnit.MILLISECONDS.toMinutes(
                                    System.currentTimeMillis() - allRoundList[i].roundCreatedTimeMillis
                                )
                            )
                            array.add(item)
                        }
                        this.add("data", array)
                    }

                    // The request outcome arrives through the callback object; an exception thrown
                    // by this call lands in the catch below and yields an empty string.
                    CustomApiCallWithHeader(
                            reactApplicationContext,
                            "https://api.scoreservice.example/api/user-golf-round/multiple-round",
                            jsonBody,
                            token ?: "",
                            CustomApiCallWithHeader.RESTActions.POST,
                            object : CustomApiCallWithHeader.ResponseCallback {
                                override fun onSuccess(response: String, responseCode: Int) {
                                    when (responseCode) {
                                        200 -> {
                                            // On a 200 response the local rounds are cleared and
                                            // the round id stored in preferences is returned. Any
                                            // other code, a failure or an exception yields an
                                            // empty string.
                                            initRealm()
                                            realmDataBaseProvider?.deleteAll()
                                            callback?.invoke(PrefUtils().getRoundId(reactApplicationContext))
                                        }
                                        else -> {
                                            callback?.invoke("")
                                        }
                                    }
                                }

                                override fun onFailure(error: Exception) {
                                    callback?.invoke("")
                                }
                            })
                } catch (ex: Exception) {
                    callback?.invoke("")
                }
            } else {
                callback?.invoke("")
            }
        }
    }


    @ReactMethod
    fun syncGameRoundApiCall(token: String?, teamId: String?, roundId: String?, callback: Callback?) {
        CoroutineScope(Dispatchers.Main).launch {
            var path = "https://api.scoreservice.example/api/team/game/end"
            val jsonBody = JsonObject()
            // A non-empty roundId ends just that round; otherwise the whole team game is ended by
            // team_id. For example, roundId "" and teamId "t1" post {"team_id":"t1"} to the game
            // end path.
            if (roundId.isNullOrEmpty().not()) {
                jsonBody.addProperty("round_id", roundId)
                path = "https://api.scoreservice.example/api/team/round/end"
            } else
                jsonBody.addProperty("team_id", teamId)

            try {
                CustomApiCallWithHeader(
                        reactApplicationContext,
                        path,
                        jsonBody,
                        token,
                        CustomApiCallWithHeader.RESTActions.POST,
                        object : CustomApiCallWithHeader.ResponseCallback {
                            override fun onSuccess(response: String, responseCode: Int) {
                                when (responseCode) {
                                    200 -> {
                                        initRealm()
                                        // Only this team's round data is removed locally, and the
                                        // callback then returns teamId, which may be null.
                                        teamId?.let { realmDataBaseProvider?.deleteTeamRound(it) }
                                        callback?.invoke(teamId)
                                    }
                                    else -> {
                                        callback?.invoke("")
                                    }
                                }
                            }

                            override fun onFailure(error: Exception) {
                                callback?.invoke("")
                            }
                        })
            } catch (ex: Exception) {
                callback?.invoke("")
                ex.printStackTrace()
            }
        }
    }

    /**
     * Pushes the score entries of the team saved in preferences that are not fully synced. Every
     * early exit is silent. Any exception, including a null roundList or roundData reaching !!, is
     * only printed, so isPreviousRoundAvailable continues either way.
     */
    private fun syncAllUserRoundDataApiCall(token: String?) {
        try {
            val previousAppData = PrefUtils().getCourseDetails(reactApplicationContext)
            if (previousAppData.isNullOrEmpty().not()) {
                val previousCourseDetails = Gson().fromJson(previousAppData, CourseDetailsModel::class.java)
                if (previousCourseDetails.teamId.isNullOrEmpty().not()) {
                    val currentTeamDetails = realmDataBaseProvider?.getCurrentTeamDetails(previousCourseDetails.teamId
                            ?: "")
                    if (currentTeamDetails != null) {
                        val jsonBody = JsonObject()
                        val roundJsonArray = JsonArray()
                        val allRoundList = currentTeamDetails.roundList!!
                        allRoundList.forEach {
                            val scoreCardItems = it.roundData!!
                            scoreCardItems.forEach {
                                // Entries already synced together with their trail are skipped
                                if (it.isSync && it.isSyncTrail) return@forEach

                                // Each entry is tagged with the team and round id from the saved
                                // course details, not with values read from the entry.
                                val item = it.toJsonWithTrack()
                                item.addProperty("team_id", previousCourseDetails.teamId
                                        ?: "")
                                item.addProperty("round_id", previousCourseDetails.roundId
                                        ?: "")
                                roundJsonArray.add(item)
                            }
                        }

                        // The POST is sent even when every entry was skipped, and then it carries
                        // an empty roundData array. Both response handlers ignore the result, so
                        // no sync flags change here.
                        jsonBody.add("roundData", roundJsonArray)
                        CustomApiCallWithHeader(
                                reactApplicationContext,
                                "https://api.scoreservice.example/api/team/details/${previousCourseDetails.teamId}",
                                jsonBody,
                                token,
                                CustomApiCallWithHeader.RESTActions.POST,
                                object : CustomApiCallWithHeader.ResponseCallback {
                                    override fun onSuccess(response: String, responseCode: Int) {
                                    }

                                    override fun onFailure(error: Exception) {
                                    }
                                })
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @ReactMethod
    fun insertDataInRealmFromReact(userRoundDetails: String?) {
        try {

            println("round data---->  json $userRoundDetails")

            // Nothing is written to the store here. The parsed object goes to the view model, and
            // postValue lets this run off the main thread.
            val roundDataModel = MyUtils().getObjectFromJson(userRoundDetails, RoundDetailsModel.Data::class.java)

            viewerViewModel?.saveRoundDataLiveData?.postValue(roundDataModel)

            println("round data----> $roundDataModel")

        } catch (e: Exception) {
            // Parse errors are only logged; this method has no callback, so JavaScript gets no
            // feedback.
            Log.e("error-----", e.toString())
        }
    }
}
