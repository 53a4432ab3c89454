package com.jalsano.ui

import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GetTrackLineModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.jalsano.ui.fragments.bottomsheet.LeaderBoardFragment
import com.jalsano.utils.MyUtils
import com.jalsano.utils.toJson
import com.jalsano.utils.toTrackJson
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import org.json.JSONObject

class CourseMapActivity: ReactActivity() {

    companion object {
        var leaderBoardUpdateListener: LeaderBoardFragment.LeaderBoardUpdateListener? = null
    }

    private var holeData: RoundDetailsModel.RoundData? = null

    private val clubList = ArrayList<ClubSelectionModel>()

    private var selectedClubID: String? = null

    var realmDataBaseProvider: RealmDataBaseProvider? = null

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    var isEndGame = false

    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null

    private var serialNo: String? = null

    private var counter1 = 0
    private var counter2 = 0
    private var counter3 = 0
    private var counter4 = 0

    private var dialog: Dialog? = null

    var isDestroyManually = false

    var isActivityRunning = true //the activity is running by default
 /**
  * Rebuilds clubList as rows of three selected clubs for the pager. For example, 7 selected clubs
  * give two full rows (0-2, 3-5) and one row holding only club 6, with the other two slots null.
  * No selected clubs gives one all-null row, so the pager always has at least one page.
  */
 private fun addClubData(clubs: GolfClubModel) {
        // Cleared first so repeated calls replace the rows instead of appending to them; the
        // selection is reset as well, since the old ID may no longer be on screen.
        clubList.clear()

        selectedClubID = null

        val tempList = arrayListOf<GolfClubModel.Data>()

        tempList.clear()

        // Only clubs flagged isSelected become buttons; their order in clubs.data is kept.
        clubs.data.forEach {
            if (it.isSelected)
                tempList.add(it)
        }

        if (tempList.isNotEmpty()) {

            //number of full rows of 3 buttons
            val multipleButtonCount = tempList.size / 3

            //for remaining Buttons
            val remainingButtonCount = tempList.size % 3

            if (multipleButtonCount > 0) {

                // With exactly one full row this fills the same row the loop below would build for
                // tempButtonCount = 3.
                if (multipleButtonCount == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            tempList[0]._id,
                            tempList[0].short_title,
                            tempList[0].short_image,
                            tempList[0].title,
                            false,
                            tempList[0].dark_image,
                            tempList[0].light_image,
                            tempList[1]._id,
                            tempList[1].short_title,
                            tempList[1].short_image,
                            tempList[1].title,
                            false,
                            tempList[1].dark_image,
                            tempList[1].light_image,
                            tempList[2]._id,
                            tempList[2].short_title,
                            tempList[2].short_image,
                            tempList[2].title,
                            false,
                            tempList[2].dark_image,
                            tempList[2].light_image
                        )
                    )
                }

                if (multipleButtonCount > 1) {
                    // tempButtonCount is always one past the last index of the current row, so the
                    // row reads indices tempButtonCount-3 to tempButtonCount-1: 0-2, then 3-5, and
                    // so on.
                    var tempButtonCount = 3
                    for (i in 1..multipleButtonCount) {
                        clubList.add(
                            ClubSelectionModel(
                                tempList[tempButtonCount - 3]._id,
                                tempList[tempButtonCount - 3].short_title,
                                tempList[tempButtonCount - 3].short_image,
                                tempList[tempButtonCount - 3].title,
                                false,
                                tempList[tempButtonCount - 3].dark_image,
                                tempList[tempButtonCount - 3].light_image,
                                tempList[tempButtonCount - 2]._id,
                                tempList[tempButtonCount - 2].short_title,
                                tempList[tempButtonCount - 2].short_image,
                                tempList[tempButtonCount - 2].title,
                                false,
                                tempList[tempButtonCount - 2].dark_image,
                                tempList[tempButtonCount - 2].light_image,
                                tempList[tempButtonCount - 1]._id,
                                tempList[tempButtonCount - 1].short_title,
                                tempList[tempButtonCount - 1].short_image,
                                tempList[tempButtonCount - 1].title,
                                false,
                                tempList[tempButtonCount - 1].dark_image,
                                tempList[tempButtonCount - 1].light_image
                            )
                        )
                        tempButtonCount += 3
                    }
                }
            }

            if (remainingButtonCount > 0) {

                // The leftover clubs start right after the last full row; with 8 clubs this is
                // index 6, giving a row of clubs 6 and 7.
                val startCounter = multipleButtonCount * 3

                if (remainingButtonCount == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            tempList[startCounter]._id,
                            tempList[startCounter].short_title,
                            tempList[startCounter].short_image,
                            tempList[startCounter].title,
                            false,
                            tempList[startCounter].dark_image,
                            tempList[startCounter].light_image,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null
                        )
                    )
                }

                if (remainingButtonCount == 2) {
                    clubList.add(
                        ClubSelectionModel(
                            tempList[startCounter]._id,
                            tempList[startCounter].short_title,
                            tempList[startCounter].short_image,
                            tempList[startCounter].title,
                            false,
                            tempList[startCounter].dark_image,
                            tempList[startCounter].light_image,
                            tempList[startCounter + 1]._id,
                            tempList[startCounter + 1].short_title,
                            tempList[startCounter + 1].short_image,
                            tempList[startCounter + 1].title,
                            false,
                            tempList[startCounter + 1].dark_image,
                            tempList[startCounter + 1].light_image,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null
                        )
                    )
                }

            }

        } else {
            clubList.add(
                ClubSelectionModel(
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null
                )
            )
        }
        // The adapter holds clubList itself, so it is only told to refresh; before the adapter
        // exists this does nothing.
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }



    private fun observeNewUserJoin() {
        // The event name is the team ID followed by "joined", so only joins for the current team
        // arrive here.
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}joined") {
            runOnUiThread {
                try {
                    val userDetails: RoundDetailsModel.Data = MyUtils().getObjectFromJson<RoundDetailsModel.Data>(it, RoundDetailsModel.Data::class.java)
                    // The user's own join is ignored; only other players are stored and pushed to
                    // the leaderboard.
                    if (userDetails.userId != GlobalParams.courseDetailsModel.userId) {
                        realmDataBaseProvider?.insertRoundDetailsWithNoCallBack(
                            GlobalParams.courseDetailsModel.teamId ?: "",
                            JSONObject(it)
                        )

                        // Updated live data
                        addDataToLeaderBoard()

                        // Update leader board on screen
                        val roundDetailsModel = realmDataBaseProvider?.getCurrentTeamDetails(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )

                        // The leaderboard is refreshed from what was just stored, not from the raw
                        // message.
                        if (roundDetailsModel != null)
                            leaderBoardUpdateListener?.onUpdate(roundDetailsModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun observeTrailLine() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.userId}trail_logged") {
            // lifecycleScope runs on the main thread and is cancelled once the activity is
            // destroyed, so trails arriving after that are not stored.
            lifecycleScope.launch {
                try {
                    val res = MyUtils().getObjectFromJson<GetTrackLineModel>(it, GetTrackLineModel::class.java)
                    realmDataBaseProvider?.insertTrailWithNoCallBack(res.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun observeScoreChange() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}updatedholes") {
            runOnUiThread {
                try {
                    val jsonArray = JSONObject(it).getJSONArray("roundData")
                    for (i in 0 until jsonArray.length()) {
                        Log.d("HoleUpdate", it)

                        val tempObject = MyUtils().getObjectFromJson<RoundDetailsModel.RoundData>(
                            jsonArray.get(i).toString(),
                            RoundDetailsModel.RoundData::class.java
                        )

                        // holeData is overwritten for each element, so after the loop it holds
                        // only the last element, and only if that element belongs to the current
                        // round.
                        if (tempObject.roundId == GlobalParams.courseDetailsModel.roundId) {
                            holeData = tempObject
                        }else{
                            holeData = null
                        }

                        // Holes from any round are stored as long as they carry a round ID;
                        // entries without one are skipped.
                        if (tempObject.roundId != null) {
                            realmDataBaseProvider?.insertHoleData(JSONObject(jsonArray.get(i).toString()))
                        }

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun observeFleetDevices() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.userId}deleteFleetDevice") {
            runOnUiThread {
                try {
                    // A message without "serialnumber" throws and is caught below, so no device is
                    // removed.
                    serialNo = JSONObject(it).getString("serialnumber")
                    removeFleetDevices()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        }
    }


    private fun sendUserDataToSocket(position: Int) {
        if (GlobalParams.courseDetailsModel.teamId != null && SocketManager.isConnected) {
            var roundData: RealmRoundDataModel? = null

            var holeDataJson: JsonObject? = null

            // Positions past the end of the stored round data send nothing.
            if (position < realmRoundDetailsModel?.roundData?.size!!) {
                roundData = realmRoundDetailsModel?.roundData?.get(position)

                holeDataJson = roundData?.toJson()

                // team_id and round_id are added to the hole JSON so the payload has the shape
                // {"roundData": [hole]} that the "holes-update" event receives.
                holeDataJson?.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                holeDataJson?.addProperty("round_id", GlobalParams.courseDetailsModel.roundId)

                val jsonArray = JsonArray()
                jsonArray.add(holeDataJson)

                val gsonObject = JsonObject()

                gsonObject.add("roundData", jsonArray)

                if (holeDataJson != null) {
                    SocketManager.sendMessage("holes-update", gsonObject)
                }

            }
        }
    }

    private fun sendUserTrackDataToSocket(position: Int, isSync: Boolean = false) {
        if (SocketManager.isConnected) {
            val loggedInUserDetails =
                realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)

            val jsonArray = JsonArray()

            // In sync mode every hole whose trail is not yet marked isSyncTrail is sent in one
            // message; otherwise only the hole at position.
            if (isSync) {

                // toList() takes a copy, so the loop walks a fixed list of holes.
                loggedInUserDetails?.roundData?.toList()?.forEach {
                    if (!it.isSyncTrail) {
                        jsonArray.add(it.toTrackJson())
                    }
                }

            } else {
                if (position < loggedInUserDetails?.roundData?.size!!) {
                    jsonArray.add(loggedInUserDetails?.roundData?.get(position)?.toTrackJson())
                }
            }

            val gsonObject = JsonObject()

            gsonObject.add("data", jsonArray)

            // The message is sent even when the array is empty, for example when every trail is
            // already synced.
            SocketManager.sendMessage("store-trail", gsonObject)
        }

    }

    private fun observeGameOver() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}gameover") {

            // Set on the socket callback's thread before the dialog is posted, so isEndGame is
            // already true by the time the dialog appears.
            isEndGame = true
            runOnUiThread {
                showEndGameDialog()
            }

        }
    }

    private fun showEndGameDialog() {
        try {
            // The creator ended the game, so only other players see this; nothing is shown once
            // the activity has been closed by hand or is no longer running.
            if (!GlobalParams.courseDetailsModel.is_creator && !isDestroyManually && isActivityRunning) {
            val dialog = AlertDialog.Builder(this@CourseMapActivity).create()
            dialog.apply {
                setTitle("This Game is Ended by the Leader.")
                setMessage("Please, return to the round details.")
                setButton(DialogInterface.BUTTON_POSITIVE, "Ok") { dialogInterface, i ->
                    if (GlobalParams.courseDetailsModel.isViewer) {
                        onGroupEndRound(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )
                    } else if (showSurveyDialog() || showPostRoundDialog()) {
                        onGroupEndRound(
                            GlobalParams.courseDetailsModel.teamId ?: "",
                            true,
                            false
                        )
                    } else {
                        onGroupEndRound(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )
                    }
                }
                // Not cancelable, so the round can only be left through Ok and one of the
                // onGroupEndRound calls.
                setCancelable(false)
                show()
            }
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
