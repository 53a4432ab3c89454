package com.jalsano.ui

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.location.Location
import android.os.Build
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.jalsano.R
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.fragments.combine.CombineScoreFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class CombineCourseMapActivity : ReactActivity() {
    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null

    private var writeAvgScoreJob: Job? = null
    private fun onScoreUpdateListener() {
        scoreUpdateObserver = Observer {
            realmRoundDetailsModel = it
            if (it != null) {
                // The current hole's row in roundData sits 9 past courseCurrentHoleIndex, while
                // parData (used below) takes the index directly. For example, index 0 reads
                // roundData[9] and parData[0].
                realmRoundDataModel = it.roundData?.get(courseCurrentHoleIndex + 9)
                // Every total is rebuilt from the full round on each update, so the counters
                // restart at zero.
                totalScore = 0
                totalHoleCompleted = it.totalHoleCompleted
                avgScore = 0
                totalLoggedClub = 0
                totalHoleVisited = 0

                var isAnyHoleComplete = false
                // Throws if roundData is null. Completed holes must also have non-null par,
                // strokes and, for the current hole, allShots.
                for (i in realmRoundDetailsModel?.roundData?.indices!!) {
                    if (realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                        val par = realmRoundDetailsModel?.roundData?.get(i)!!.par!!
                        avgScore += realmRoundDetailsModel?.roundData?.get(i)!!.strokes!! - par
                        totalScore += realmRoundDetailsModel?.roundData?.get(i)?.strokes ?: 0
                        isAnyHoleComplete = true
                    }
                    // The current hole counts as visited only once it is completed. Other holes
                    // count as soon as isHoleVisited is set.
                    if (courseCurrentHoleIndex + 9 == i) {
                        if (realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                            totalHoleVisited++
                        }
                        val shotCount = realmRoundDetailsModel?.roundData?.get(i)?.allShots?.size!!
                        if (shotCount > 0) {
                            totalLoggedClub = shotCount
                        }
                    } else {
                        val isHoleVisited = realmRoundDetailsModel?.roundData?.get(i)?.isHoleVisited?:false
                        if (isHoleVisited) {
                            totalHoleVisited++
                        }
                    }

                }

                // With no completed hole, the header keeps whatever text it already had.
                if (isAnyHoleComplete) {
                    var averageScoreText = "$avgScore"
                    // Par-relative formatting: 0 shows "E", +4 shows "+4", anything above 99 shows
                    // "+99", and -3 shows "-3".
                    averageScoreText = when {
                        avgScore == 0 -> "E"
                        avgScore > 0 -> {
                            val signStrAvgScore = "+"
                            val finalScore = if (avgScore <= 99) avgScore else 99
                            "$signStrAvgScore${finalScore}"
                        }
                        else -> {
                            averageScoreText
                        }
                    }
                    tvHeaderCalculatedScore?.setText(averageScoreText)
                }

                tvTotalScore?.setText(totalScore.toString())
                tvTotalPutts?.setText(realmRoundDetailsModel?.totalPutts.toString())
                tvCenterFairway?.setText("${realmRoundDetailsModel?.total_fairwayCenter?.roundToInt()}%")
                tvCenterGreens?.setText("${realmRoundDetailsModel?.approach_position_green_percentage?.roundToInt()}%")
                tvHeaderTotalScore?.setText(if (totalScore == 0) "--" else totalScore.toString())

                // Shows the next shot number (logged shots + 1), and only inside the course. With
                // no location, the text is left unchanged.
                currentLocation?.apply {
                    if (isInTheCourse(latitude, longitude)) {
                        tvTotalLogClub?.setText("${totalLoggedClub + 1}")
                    }else{
                        tvTotalLogClub?.setText("--")
                    }
                }

                mSpeakerBluetoothGatt?.apply {
                    writeAvgScore()
                }
                mPlayerPlus2BluetoothGatt?.apply {
                    writeAvgScore2()
                }


                strokes = realmRoundDataModel?.strokes ?: 0
                CombineScoreFragment.putts = realmRoundDataModel?.putts ?: 0
                // With no strokes recorded, the hole defaults to par. Putts default to 2, or 0
                // when par is 0.
                if (strokes == 0) {
                    strokes = parData[courseCurrentHoleIndex]
                    if (strokes > 0)
                        CombineScoreFragment.putts = 2
                    else
                        CombineScoreFragment.putts = 0

                }
                // Tag 0 shows strokes; any other tag shows putts.
                if (btnScoreShortcut?.tag == 0) {
                    tvHoleStrokes?.setText(strokes.toString())
                } else {
                    tvHoleStrokes?.setText(CombineScoreFragment.putts.toString())
                }
                addDataToLeaderBoardSectionForUser(realmRoundDetailsModel!!)

                // With no radio button checked, the summary list is not refiltered.
                when (rgScorecardHoleType?.checkedRadioButtonId) {
                    R.id.rd_front9 -> {
                        filterSummeryList(0, 9)
                    }

                    R.id.rd_back9 -> {
                        filterSummeryList(9, 18)
                    }

                    R.id.rd_all_holes -> {
                        filterSummeryList(0, 18)
                    }

                }
                setUpPar(courseCurrentHoleIndex)
                setUpScoreWidgetUI()

            }
        }
        // observeForever is not tied to the activity lifecycle, so the observer stays registered
        // until it is removed.
        viewerViewModel?.scoreUpdateLiveData?.observeForever(scoreUpdateObserver!!)
    }

    @OptIn(DelicateCoroutinesApi::class)
    internal fun writeAvgScore() {
        // Only the newest write sequence should run, so the pending one is cancelled first.
        writeAvgScoreJob?.cancel()

        // avgScore, totalScore and totalHoleVisited are read when each write runs, not when the
        // job is launched.
        writeAvgScoreJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeScore(this, avgScore)
                }
                // Spaces the three writes 50 ms apart so they are not issued back to back on one
                // GATT connection.
                delay(50)
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeTotalScore(
                        this,
                        totalScore
                    )
                }
                delay(50)
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeHoleCompleted(
                        this,
                        totalHoleVisited
                    )
                }
                delay(50)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    private var i1 = 0;
    private var avgScore = 0
    private var totalScore = 0
    private var totalHoleCompleted = 0
    private var totalHoleVisited = 0

    private var strokes = 0

    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null

    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var btnScoreShortcut: AppCompatButton? = null

    var rgScorecardHoleType: RadioGroup? = null

    companion object {

        /**
         * Static handle to the activity. It stays set until setInstance(null) is called.
         */
        private var instance: CombineCourseMapActivity? = null

        fun getInstance(): CombineCourseMapActivity? {
            return instance
        }

        fun setInstance(activity: CombineCourseMapActivity?) {
            instance = activity

        }

        /**
         * Does nothing below API 30 or when no instance is registered. FLAG_REORDER_TO_FRONT
         * brings the existing activity forward.
         */
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return
            if (getInstance() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val intent = Intent(currentActivity, CombineCourseMapActivity::class.java)
                    intent.flags = Intent.FLAG_REORDER_TO_FRONT
                    currentActivity.startActivity(intent)
                }
            }

        }
    }

    val parData: ArrayList<Int> = arrayListOf()
    private var tvTotalScore: TextView? = null
    private var tvTotalPutts: TextView? = null
    private var tvCenterFairway: TextView? = null
    private var tvCenterGreens: TextView? = null
    private var tvHeaderTotalScore: TextView? = null
    private var tvHeaderCalculatedScore: TextView? = null
    var tvTotalLogClub: TextView? = null
    private var tvHoleStrokes: TextView? = null
    private var realmRoundDataModel: RealmRoundDataModel? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var currentLocation: Location? = null
    var totalLoggedClub = 0
    var viewerViewModel: ViewerViewModel? = null


    var courseCurrentHoleIndex: Int = 0

}
