package com.jalsano.ui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.socket.SocketManager
import com.jalsano.socket.SocketManager.SocketStatus
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.isConnected
import com.jalsano.utils.showToast
import com.jalsano.utils.toJsonWithTrack
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    val courseGpsList = ArrayList<CourseGpsModel.GPS>()
    private var parData = ArrayList<Int>()

    var realmDataBaseProvider: RealmDataBaseProvider? = null

    var viewerViewModel: ViewerViewModel? = null

    var isViewerLoaded: Boolean = false

    var holeStart = 0
    var holeLast = 0
    var courseCurrentHoleIndex = 0
    private var holeNumberIndex = 0

    var connection: Boolean = false
    var progressBar: CustomProgressDialog? = null

    lateinit var btnPauseRound: AppCompatButton
    private var btnScoreShortcut: AppCompatButton? = null
    private var tvHoleStrokes: TextView? = null

    private var strokes = 0
    var isConnectedSocket = true
    private var internetBroadcastReceiver: BroadcastReceiver? = null
    private var dialog: Dialog? = null

    /**
     * Posts every hole whose score or trail is unsynced to the team endpoint, then refreshes local
     * state from the reply. Does nothing unless a team id is set and the socket is connected. With
     * isProgress true a progress dialog is shown and, on success, the paused-round step runs.
     */
    private fun syncMultipleUserData(isProgress : Boolean = false) {
        if (GlobalParams.courseDetailsModel.teamId != null &&  SocketManager.isConnected()) {
            if(isProgress) {
                progressBar?.show()
            }
            val currentTeamDetailsRealmModel = realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId!!)
            if (currentTeamDetailsRealmModel !=null) {
                val ob = JsonObject()
                val roundData = JsonArray()

                for (model in currentTeamDetailsRealmModel.roundList!!) {
                    for (data in model.roundData!!) {
                        // Only holes whose score or trail is not yet synced are sent
                        if (!data.isSync() || !data.isSyncTrail()) {
                            val obData = data.toJsonWithTrack()
                            obData.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                            obData.addProperty("round_id", GlobalParams.courseDetailsModel.roundId)
                            roundData.add(obData)
                        }
                    }
                }
                // The request body is {"roundData": [...]}, and each entry carries team_id and
                // round_id.
                ob.add("roundData",roundData)
                CustomApiCallWithHeader(this@CourseMapActivity,
                    "https://api.example/api/team/details/${GlobalParams.courseDetailsModel.teamId}",
                    ob , GlobalParams.courseDetailsModel.accessToken , CustomApiCallWithHeader.RESTActions.POST,
                    object : CustomApiCallWithHeader.ResponseCallback{
                        override fun onSuccess(response: String?, statusCode: Int) {

                            if (statusCode == 200 && !response.isNullOrEmpty()) {
                                val jsonObject = org.json.JSONObject(response)
                                val dataArray = jsonObject.getJSONArray("data")
                                if(dataArray.length() > 0) {
                                    for (i in 0 until dataArray.length()){
                                        GlobalParams.courseDetailsModel.teamId?.let {
                                            realmDataBaseProvider?.insertRoundDetailsWithNoCallBack(it,dataArray.getJSONObject(i))
                                        }
                                    }
                                }
                                // The leaderboard and current round are read back from Realm after
                                // the server rows are stored, so the UI reflects the server's
                                // copy.
                                addDataToLeaderBoard()
                                val currentRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                                // Only the creator's viewer flag is recomputed. It is true when
                                // the creator's round has a non-blank playmaker_round_id,
                                // otherwise it follows whether the round is saved.
                                if(GlobalParams.courseDetailsModel.is_creator()) {

                                    if (currentRoundDetailsModel?.user_profile?.is_creator() == true && currentRoundDetailsModel.playmaker_round_id != null && currentRoundDetailsModel.playmaker_round_id?.isNotBlank() == true) {
                                        GlobalParams.courseDetailsModel.isViewer = true
                                    } else {
                                        GlobalParams.courseDetailsModel.isViewer = currentRoundDetailsModel?.isRoundSave() == true
                                    }
                                }
                                viewerViewModel?.scoreUpdateLiveData?.postValue(currentRoundDetailsModel)
                                if (GlobalParams.courseDetailsModel.isViewer) {
                                    viewerViewModel?.onUserChangeLiveData?.postValue(currentRoundDetailsModel)
                                }
                                // The hole index can run past the server's roundData. In that case
                                // there is no model, so strokes and putts fall back to 0.
                                val roundDataModel = if (courseCurrentHoleIndex < (currentRoundDetailsModel?.roundData?.size
                                        ?: 0) && currentRoundDetailsModel?.roundData != null
                                ) {
                                    currentRoundDetailsModel.roundData?.get(courseCurrentHoleIndex)
                                } else {
                                    null
                                }
                                strokes =
                                    roundDataModel?.strokes ?: 0
                                ScoreFragment.putts =
                                    roundDataModel?.putts ?: 0
                                // With no strokes recorded for the hole, the widget defaults to
                                // par with 2 putts. For example, par 4 gives 4 strokes and 2
                                // putts. A par of 0 leaves both at 0.
                                if (strokes == 0) {
                                    strokes = parData[courseCurrentHoleIndex]
                                    if (strokes > 0) {
                                        ScoreFragment.putts = 2
                                    } else {
                                        ScoreFragment.putts = 0
                                    }
                                }
                                // A tag of 0 on the shortcut button shows strokes; any other tag
                                // shows putts.
                                if (btnScoreShortcut?.tag == 0) {
                                    tvHoleStrokes?.text =
                                        strokes.toString()
                                } else {
                                    tvHoleStrokes?.text =
                                        ScoreFragment.putts.toString()
                                }
                                setUpScoreWidgetUI()
                                // If the local round is FRONT 9 or BACK 9 but the server reports
                                // an empty round type, the round is widened to the full course.
                                // The range becomes 0 to courseGpsList.size. Hole numbers passed
                                // on are 1-based, hence the +1.
                                if (currentRoundDetailsModel?.roundType != GlobalParams.courseDetailsModel.roundType && (GlobalParams.courseDetailsModel.roundType  == "FRONT 9" || GlobalParams.courseDetailsModel.roundType == "BACK 9") && currentRoundDetailsModel?.roundType == "") {
                                    GlobalParams.courseDetailsModel.isNineHole = false
                                    GlobalParams.courseDetailsModel.roundType = ""
                                    holeStart = 0
                                    holeLast = courseGpsList.size
                                    holeNumberIndex = courseCurrentHoleIndex
                                    addDataToHoleNumber(courseCurrentHoleIndex + 1)
                                    addDataToHoleView(
                                        courseGpsList.size, courseCurrentHoleIndex + 1
                                    )
                                    setUpHoleTypeBeforeAutoHole()
                                }
                                if (isProgress) {
                                    progressBar?.dismiss()
                                    // A tag of 0 on the pause button takes the full-round pause
                                    // path; any other tag takes the nine-hole path.
                                    if (btnPauseRound.tag == 0) {
                                        lifecycleScope.launch {
                                            onPausedRoundSuccess()
                                        }
                                    } else {
                                        lifecycleScope.launch {
                                            onNineHolePausedRoundSuccess()
                                        }
                                    }
                                }
                            } else if (statusCode == 400) {
                                // A 400 retries with isProgress false. The retry shows no dialog
                                // and does not go on to the paused-round step.
                                if (isProgress) {
                                    progressBar?.dismiss()
                                }
                                lifecycleScope.launch {
                                    syncMultipleUserData()
                                }
                            } else {
                                if (isProgress) {
                                    progressBar?.dismiss()
                                }
                                this@CourseMapActivity.showToast(GlobalParams.languageModel?.unable_to_save?:"Unable to save")
                            }
                        }

                        override fun onFailure(e: Exception?) {
                        }
                    })
            }
        }
    }


    /**
     * Registers every socket listener. This is called again after each socket rebuild.
     */
    internal fun onAllSocketObserver() {
        observeNewUserJoin()
        observeScoreChange()
        observeFleetDevices()
        observeGameOver()
        observeUserEndRound()
        onSocketConnectionChange()
        observeContinueRound()
        observeTrailLine()
    }

    /**
     * Connected acts only on a transition from a lost socket. It resends track data and resyncs,
     * but only once the viewer is loaded. Disconnected and Error close the socket and run their
     * handler only while connection is false. Setting connection to true stops a second status
     * event from repeating this.
     */
    private fun onSocketConnectionChange() {
        SocketManager.onConnectionStatusChange {
            Log.e("SocketStatus", it.toString())
            when (it) {
                SocketStatus.Connected -> {
                    // Connected work is posted to the UI thread before touching state.
                    runOnUiThread {
                        if(!isConnectedSocket) {
                            isConnectedSocket = true
                            if (isViewerLoaded) {
                                sendUserTrackDataToSocket(courseCurrentHoleIndex, true)
                                syncMultipleUserData()
                            }
                        }
                    }
                }

                SocketStatus.Disconnected -> {
                    isConnectedSocket = false
                    if(!connection) {
                        connection = true
                        SocketManager.socketClose()
                        lifecycleScope.launch {
                            onSocketDisconnected()
                        }
                    }
                }
                SocketStatus.Error -> {
                    isConnectedSocket = false
                    if(!connection) {
                        connection = true
                        SocketManager.socketClose()
                        lifecycleScope.launch {
                            onSocketError()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Rebuilds the socket when the network returns, but only if the socket was lost and no rebuild
     * is under way. Order matters: close the old socket, init a new one with the token,
     * re-register the observers on it, then connect. connection is held true for the duration of
     * the rebuild.
     */
    private fun onInternetConnectionStatusChange() {
        internetBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val isNetworkAvailable = isConnected(this@CourseMapActivity)
                if (isNetworkAvailable) {
                    if(!isConnectedSocket && !connection) {
                        Log.e("Internet", "Connected")
                        syncTrailUserData()

                        connection = true
                        SocketManager.socketClose()
                        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
                        // The new socket has no listeners until the observers are registered
                        // again.
                        onAllSocketObserver()
                        SocketManager.connect()
                        connection =  false
                    }
                }
            }
        }

        // ContextCompat applies the export flag on every API level.
        ContextCompat.registerReceiver(this,
            internetBroadcastReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), ContextCompat.RECEIVER_EXPORTED
        )
    }

    /**
     * Event names embed the team id or user id. They must be removed while those ids still match
     * the names used at registration.
     */
    internal fun offSocket() {
        SocketManager.onSocketOff("connect")
        SocketManager.onSocketOff("disconnect")
        SocketManager.onSocketOff("connect_error")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}endround")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}gameover")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}updatedholes")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}joined")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.userId}trail_logged")
    }
}
