package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.custom.ScoreSaveDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.Gson

/**
 * Course map screen for a combined round that reacts to Realm writes by refreshing the round
 * model, the score widgets and the connected BLE devices.
 */
class CombineCourseMapActivity : ReactActivity() {

    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    val parData : ArrayList<Int> = arrayListOf()
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var realmRoundDataModel: RealmRoundDataModel? = null
    var viewerViewModel: ViewerViewModel? = null
    var courseCurrentHoleIndex = 0
    var btnShortcutTrack: AppCompatButton? = null
    var selectClubViewPager: ViewPager2? = null
    var llDistances: LinearLayoutCompat? = null
    private var clScoreSection: ConstraintLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var rlScorecardNext: RelativeLayout? = null
    private var dialog: Dialog? = null
    var playerPlusStroke: Int? = null
    var playerPlusPutts: Int? = null
    var holeLast = 0
    var isFromPlayerPLus2 = false
    private var isScoreSaveFromWidget = false
    private var drawableRes = 0
    private var strokes = 0
    private var scoreSaveHoleIndex: Int? = null
    private var scoreSaveFromShortCut = false
    private var golfClubModel: GolfClubModel? = null

    /**
     * Each transaction type refreshes only what that write changed; every branch except
     * COMMUTE_UPDATE reloads the round by GlobalParams.courseDetailsModel.roundId.
     */
    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.INSERT -> {
                        Log.d("roundId", GlobalParams.courseDetailsModel.roundId)
                        PrefUtils().saveRoundId(GlobalParams.courseDetailsModel.roundId, this@CombineCourseMapActivity)
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        if (realmRoundDetailsModel != null) {
                            // Cleared before refilling so repeated INSERT events don't append a
                            // second copy of the pars; a null par is stored as 0.
                            parData.clear()
                            realmRoundDetailsModel?.roundData!!.forEach { courseHolesModel ->
                                parData.add(courseHolesModel.par ?: 0)
                            }
                        }

                        // roundData is read at courseCurrentHoleIndex + 9, so hole index 0 maps to
                        // roundData[9]; roundData needs at least courseCurrentHoleIndex + 10
                        // entries or get throws.
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        // parData keeps roundData's order and is read without the +9 offset; it is
                        // empty when the round was not found, and then this lookup throws.
                        viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(courseCurrentHoleIndex, parData[courseCurrentHoleIndex]))

                        // The flag is set before serializing so the saved course JSON carries
                        // combineActivated = true.
                        GlobalParams.courseDetailsModel.combineActivated = true
                        val jsonObject = Gson().toJson(GlobalParams.courseDetailsModel)
                        PrefUtils().saveCourseDetails(jsonObject, this@CombineCourseMapActivity)

                        realmRoundDetailsModel?.let { roundDetailsModel ->
                            addDataToLeaderBoardSectionForUser(roundDetailsModel)
                        }

                        setUpScorecardWidget()
                        setUpScoreWidgetUI()

                        // Only gatts that are currently set get the initial write.
                        mSpeakerBluetoothGatt?.let { bluetoothGatt ->
                            bleWriteFirstTime(bluetoothGatt, GlobalParams.mPlayerPlusDevice)
                        }

                        mPlayerPlus2BluetoothGatt?.let { bluetoothGatt ->
                            bleWriteFirstTime(bluetoothGatt, GlobalParams.mPlayerPlus2Device)
                        }


                    }
                    RealmTransactionType.UPDATE -> {
                        // Pending PlayerPlus stroke and putt values are dropped once a score
                        // update has been written.
                        playerPlusStroke = null
                        playerPlusPutts = null
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        // The save dialog is shown only when the update did not come from
                        // PlayerPlus2.
                        if (!isFromPlayerPLus2) {
                            isFromPlayerPLus2 = false
                            // When the save came from the widget, scoreSaveHoleIndex must already
                            // be set; otherwise the current hole is used. Both get the same +9
                            // offset.
                            val index = if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex
                            val roundModel = realmRoundDetailsModel?.roundData?.get(index + 9)
                            // Score marker drawable for the saved hole's result
                            val drawableRes = when {
                                // The first matching branch wins, so eagle takes precedence over
                                // every later result. isDarkMode == 2 picks the non-black variant;
                                // no match gives 0.
                                roundModel?.user_eagle == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_circle
                                    else
                                        R.drawable.double_circle_black
                                }
                                // An ace only gets the double circle on a par 3; on other pars it
                                // falls through to the later checks.
                                roundModel != null && roundModel.user_ace == 1 && roundModel.par == 3 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_circle
                                    else
                                        R.drawable.double_circle_black
                                }
                                roundModel != null && roundModel.user_birdie == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.circle
                                    else
                                        R.drawable.circle_black
                                }
                                roundModel != null && roundModel.user_bogey == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.square
                                    else
                                        R.drawable.square_black
                                }
                                // Double bogey, triple bogey and over all share the double square
                                // marker.
                                roundModel != null && roundModel.user_double_bogey == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_square
                                    else
                                        R.drawable.double_square_black
                                }
                                roundModel != null && roundModel.user_triple_bogey == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_square
                                    else
                                        R.drawable.double_square_black
                                }
                                roundModel != null && roundModel.user_over == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_square
                                    else
                                        R.drawable.double_square_black
                                }
                                else -> 0
                            }
                            // The visibility is captured before hiding, so the dismiss listener
                            // restores the score section only if it was open.
                            val isLayoutVisible = clScoreSection != null && clScoreSection!!.visibility == View.VISIBLE
                            if (isLayoutVisible) {
                                clScoreSection?.visibility = View.GONE
                                rlCrossScore?.visibility = View.GONE
                            }

                            ScoreSaveDialog(this@CombineCourseMapActivity).apply {
                                setDataModel(
                                    ScoreSaveDialog.ScoreDataModel(
                                        first_name = realmRoundDetailsModel?.user_profile?.first_name ?: "",
                                        profile_image = realmRoundDetailsModel?.user_profile?.profile_image
                                            ?: "",
                                        roundModel?.hole ?: 0,
                                        roundModel?.strokes ?: 0,
                                        roundModel?.putts ?: 0,
                                        drawableRes,
                                        true
                                    )
                                )
                                show()
                                setOnDismissListener {
                                    // Moves to the next hole after a widget save unless the saved
                                    // hole is the last one; for example holeLast 9 and
                                    // scoreSaveHoleIndex 8 stays put.
                                    if (!(scoreSaveHoleIndex != null && holeLast == scoreSaveHoleIndex!! + 1)) {
                                        if (isScoreSaveFromWidget) {
                                            rlScorecardNext?.performClick()
                                        }
                                    }
                                    if (isLayoutVisible) {
                                        clScoreSection?.visibility = View.VISIBLE
                                        rlCrossScore?.visibility = View.VISIBLE
                                    }
                                    // Both flags are reset on dismiss so the next update is
                                    // treated as a normal save from the current hole.
                                    scoreSaveFromShortCut = false
                                    isScoreSaveFromWidget = false
                                }
                            }
                        }
                    }
                    // VISIT refreshes the round and current hole without showing any dialog.
                    RealmTransactionType.VISIT -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    }
                    RealmTransactionType.CLUB_UPDATE -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        // Club data is added only when a club model is available.
                        getGolfClubModel()?.let { clubModel ->
                            addClubData(clubModel!!)
                        }
                        // After a club is logged the shortcut button returns to its Track state
                        // (tag 0), the club picker is hidden and distances are shown again.
                        btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"
                        selectClubViewPager?.visibility = View.GONE
                        llDistances?.visibility = View.VISIBLE
                        btnShortcutTrack?.tag = 0
                        // club_logged_successfully must be non-null here, or this throws.
                        showToast(this@CombineCourseMapActivity, GlobalParams.languageModel?.club_logged_successfully!!)
                    }
                    RealmTransactionType.CLUB_DELETE -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        getGolfClubModel()?.let { clubModel ->
                            addClubData(clubModel!!)
                        }
                    }
                    RealmTransactionType.SET_START_LOCATION -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    }
                    RealmTransactionType.SHORTCUT_UPDATE -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        realmRoundDataModel =
                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    }
                    RealmTransactionType.COMMUTE_UPDATE -> {
                        // This branch loads the round by userId instead of roundId; a failed
                        // lookup is only logged, and the API call still runs with whatever model
                        // is held.
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                        } catch (e: Exception){
                            e.printStackTrace()
                        }
                        commuteUpdateApiCall()
                    }

                    else -> {

                    }
                }
            }

            // Failures are only logged; no model or UI is refreshed for that transaction.
            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                Log.d("realmError", e.toString())
            }
        })
    }

}
