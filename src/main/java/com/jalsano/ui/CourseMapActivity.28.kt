package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.location.Location
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.roundToInt

class CourseMapActivity : ReactActivity() {

    var tvTotalLogClub: TextView? = null
    var rgScorecardHoleType: RadioGroup? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null
    var totalLoggedClub: Int = 0
    private var strokes: Int = 0
    private var totalScore: Int = 0
    private var totalHoleCompleted: Int = 0
    private var avgScore: Int = 0
    private var totalHoleVisited: Int = 0
    private var holeNumberIndex: Int = 0
    private var strokesSum: Int = 0
    private var parDiffSum: Int = 0
    private var completedHoles: Int = 0
    private var holeParDiff: Int = 0
    private val parData = arrayListOf<Int>()
    private var tvHeaderCalculatedScore: TextView? = null
    private var tvHeaderTotalScore: TextView? = null
    private var tvTotalScore: TextView? = null
    private var tvTotalPutts: TextView? = null
    private var tvCenterFairway: TextView? = null
    private var tvCenterGreens: TextView? = null
    private var tvHoleStrokes: TextView? = null

    private var scoreSaveHoleIndex: Int? = null
    private var btnScoreShortcut: AppCompatButton? = null
    var courseCurrentHoleIndex: Int = 0
    private var realmRoundDataModel: RealmRoundDataModel? = null
    var isScoreSectionOpened: Boolean = false
    private var bottomSheetBehavior: CustomBottomSheetBehavior<View>? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    var currentLocation: Location? = null
    var viewerViewModel: ViewerViewModel? = null
    private var isPreviousHole = false
    private var viewPager: ViewPager2? = null
    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null

    private fun onScoreUpdateListener() {
        scoreUpdateObserver = Observer { realmRoundDetailsModel ->
            this.realmRoundDetailsModel = realmRoundDetailsModel
            if ((this.realmRoundDetailsModel?.roundData?.size ?: 0) > 0) {
                if (courseCurrentHoleIndex < (this.realmRoundDetailsModel?.roundData?.size
                        ?: 0)
                ) {
                    realmRoundDataModel =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                }
                //calculate score
                totalScore = 0
                totalHoleCompleted = this.realmRoundDetailsModel?.totalHoleCompleted ?: 0
                avgScore = 0
                totalLoggedClub = 0
                totalHoleVisited = 0
                var isHoleCompleted = false
                // Guarded by the size check above, so roundData is non-null and non-empty here.
                this.realmRoundDetailsModel?.roundData?.indices!!.forEach { i ->
                    //calculate total score
                    if (this.realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                        // Running score against par over completed holes only, e.g. strokes 5 on a
                        // par 4 and 3 on a par 4 give 0, shown as "E".
                        avgScore += (this.realmRoundDetailsModel?.roundData?.get(i)?.strokes?.minus(
                                this.realmRoundDetailsModel?.roundData?.get(i)?.par!!
                        ))!!
                        totalScore += this.realmRoundDetailsModel?.roundData?.get(i)?.strokes ?: 0
                        isHoleCompleted = true
                    }
                    // The current hole counts as visited only once completed; every other hole
                    // counts as soon as it is marked visited.
                    if (courseCurrentHoleIndex == i) {
                        if (this.realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) totalHoleVisited += 1
                        // Only the current hole's shot count is kept, not a total across holes.
                        if (this.realmRoundDetailsModel?.roundData?.get(i)?.allShots?.size!! > 0
                        ) totalLoggedClub =
                                (this.realmRoundDetailsModel?.roundData?.get(i)?.allShots?.size ?: 0)
                    } else {
                        if (this.realmRoundDetailsModel?.roundData?.get(i)?.isHoleVisited == true) totalHoleVisited += 1
                    }
                }
                //write total score
                if (isHoleCompleted) {
                    val str = when {
                        avgScore == 0 -> "E"
                        // Over-par scores are capped at "+99"; under-par values are shown
                        // uncapped, with their own minus sign.
                        avgScore > 0 -> "+" + avgScore.coerceAtMost(99)
                        else -> avgScore.toString()
                    }
                    tvHeaderCalculatedScore?.text = str
                } else {
                    tvHeaderCalculatedScore?.text = "--"
                }
                // A zero total means nothing scored yet, so the header shows "--" instead of 0.
                tvHeaderTotalScore?.text = if (totalScore == 0) "--" else totalScore.toString()

                tvTotalScore?.text = totalScore.toString()
                tvTotalPutts?.text = this.realmRoundDetailsModel?.totalPutts.toString()
                tvCenterFairway?.text =
                        this.realmRoundDetailsModel?.total_fairwayCenter?.roundToInt()
                                .toString() + "%"
                tvCenterGreens?.text =
                        this.realmRoundDetailsModel?.approach_position_green_percentage?.roundToInt()
                                .toString() + "%"

                //show plus one total log club at current hole
                currentLocation?.let {
                    val lat = currentLocation?.latitude!!
                    val lon = currentLocation?.longitude!!
                    if (isInTheCourse(lat, lon)) {
                        // Shows the number of the next shot to log, e.g. 3 logged shots shows 4,
                        // and only while the position is inside the course.
                        tvTotalLogClub?.text = (totalLoggedClub + 1).toString() + ""
                    } else {
                        tvTotalLogClub?.text = "--"
                    }
                }

                //set up score fragment ui
                this.realmRoundDetailsModel?.let { realmRoundDetailsModel ->
                    isPreviousHole =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.isCompleted
                                    ?: false
                    //hole is open or not
                    isScoreSectionOpened =
                            if (!isPreviousHole) {
                                (if (viewPager?.currentItem == 1) bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED else {
                                    false
                                })
                            } else {
                                false
                            }
                    //score data
                    strokes =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.strokes
                                    ?: 0
                    ScoreFragment.putts =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.putts
                                    ?: 0
                    // Zero strokes means the hole has no entry yet, so the par is offered as the
                    // default with 2 putts. Without a known par, both stay 0.
                    if (strokes == 0) {
                        strokes = if (courseCurrentHoleIndex < parData.size) {
                            parData[courseCurrentHoleIndex]
                        } else {
                            0
                        }
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    //set up stroke and putts data
                    if (btnScoreShortcut?.tag == 0) {
                        tvHoleStrokes?.text = strokes.toString()
                    } else {
                        tvHoleStrokes?.text = ScoreFragment.putts.toString()
                    }
                    //update UI when score update inside realm
                    if (this.realmRoundDetailsModel?.roundData?.get(
                                    scoreSaveHoleIndex ?: 0
                            )?.isLastUpdatedHole == true
                    ) {
                        setUpScoreWidgetUI()
                    }
                }
                //update current user score on connected devices
                if (this.realmRoundDetailsModel?.userId == GlobalParams.courseDetailsModel.userId) {
                    this.currentUserRealmRoundDetailsModel = this.realmRoundDetailsModel
                    val listData = arrayListOf<Int>()
                    val listPuttsData = arrayListOf<Int>()
                    // These locals shadow the fields of the same names, so the fields keep their
                    // old values.
                    var parDiffSum = 0
                    var strokesSum = 0
                    var completedHoles = 0
                    this.currentUserRealmRoundDetailsModel?.roundData?.indices?.forEach { i ->
                        listData.add(currentUserRealmRoundDetailsModel?.roundData?.get(i)?.strokes
                                ?: 0)
                        listPuttsData.add(currentUserRealmRoundDetailsModel?.roundData?.get(i)?.putts
                                ?: 0)
                        if (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                            // A missing par counts as 0, so the hole adds its full stroke count to
                            // the difference.
                            val holeParDiff =
                                    (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.strokes?.minus(
                                            (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.par
                                                    ?: 0)
                                    ))
                                            ?: 0
                            // Same rule as the header score: strokes minus par summed over
                            // completed holes, e.g. 6 on a par 5 and 4 on a par 4 give +1.
                            parDiffSum += holeParDiff
                            strokesSum +=
                                    (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.strokes
                                            ?: 0)
                            completedHoles += 1
                        }
                    }
                    // Both device models receive the same totals and lists, so either connected
                    // device shows the same round.
                    playerPlusCourseDataModel?.apply {
                        avgScore = parDiffSum
                        totalScore = strokesSum
                        totalHoleVisited = completedHoles
                        strokesList = listData
                        puttsList = listPuttsData
                    }
                    playerPlus2CourseDataModel?.apply {
                        avgScore = parDiffSum
                        totalScore = strokesSum
                        totalHoleVisited = completedHoles
                        strokesList = listData
                        puttsList = listPuttsData
                    }
                    //blue tooth write supported player plus
                    mSpeakerBluetoothGatt?.let {
                        writeAvgScore()
                    }
                    //blue tooth write supported player plus
                    mPlayerPlus2BluetoothGatt?.let {
                        writeAvgScore2()
                    }
                }
                setUpUiAccordingOnHoleChange(holeNumberIndex)
                addDataToLeaderBoard()
                when (rgScorecardHoleType?.checkedRadioButtonId) {
                    R.id.rd_front9 -> {
                        // On courses with fewer than 9 holes, the front-nine view covers every
                        // hole.
                        if (GlobalParams.courseDetailsModel.totalHole < 9) {
                            filterSummeryList(0, GlobalParams.courseDetailsModel.totalHole)
                        } else {
                            filterSummeryList(0, 9)
                        }
                    }
                    R.id.rd_back9 -> {
                        // The back-nine and all-holes views always use fixed hole ranges, whatever
                        // the course's hole count.
                        filterSummeryList(9, 18)
                    }
                    R.id.rd_all_holes -> {
                        filterSummeryList(0, 18)
                    }
                }
                setUpPar(courseCurrentHoleIndex)
            }
        }
        // observeForever is not tied to the activity lifecycle. The observer is kept in a field
        // because removeObserver needs this same instance to stop updates.
        viewerViewModel?.scoreUpdateLiveData?.observeForever(scoreUpdateObserver!!)
    }

}
