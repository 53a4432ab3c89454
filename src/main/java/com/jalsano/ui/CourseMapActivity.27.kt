package com.jalsano.ui

import android.location.Location
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.HoleTrackProvider
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.HoleWithinCourse
import com.elritor.viewer.common.Viewer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class CourseMapActivity : ReactActivity() {
    private var viewPager: ViewPager2? = null
    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    var course3DViewer: Course3DViewer? = null
    var viewerViewModel: ViewerViewModel? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    private val holeNumberList = ArrayList<NumberDataModel>()
    private var holeChangeWriteJob: Job? = null
    private var holeChangeWriteJob2: Job? = null
    var playerPlusStroke: Int? = null
    var playerPlusPutts: Int? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var totalHoleVisited = 0
    private var strokes = 0
    var totalLoggedClub = 0
    private var loggedClubDrivingDistance = 0
    private var parData = ArrayList<Int>()
    var courseCurrentHoleIndex = 0
    private var realmRoundDataModel: RealmRoundDataModel? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var isHoleWriteCompleted = false
    private var isParWriteCompleted = false
    private var isHcpWriteCompleted = false
    var tvTotalLogClub: TextView? = null
    private var llFlyOver: LinearLayout? = null
    private var popupWindow: PopupWindow? = null
    private var i1 = 0
    private var i2 = 0
    private var i3 = 0
    private var i4 = 0
    private val holeTrackProvider = HoleTrackProvider()
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var btnCalibrateNo: AppCompatButton? = null
    private var btnScoreShortcut: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    var btnStartShot: AppCompatButton? = null
    private var btnSummeryShortcutNext: AppCompatButton? = null
    private var clCalibrate: ConstraintLayout? = null
    var clTrack: ConstraintLayout? = null
    var currentLat = 0.0
    var currentLocation: Location? = null
    var currentLon = 0.0
    private var golfClubModel: GolfClubModel? = null
    private var holeNumberIndex = 0
    var holeStart = 0
    private var isPreviousHole = false
    var isScoreSectionOpened = false
    var isViewerLoaded = false
    var llDistances: LinearLayoutCompat? = null
    private var oneTimeScoreAnimation = false
    private var previousHoleIndex: Int? = null
    var rgScorecardHoleType: RadioGroup? = null
    private var rlMenuDistanceShortcut: RelativeLayout? = null
    private var scoreSaveHoleIndex: Int? = null
    var selectClubViewPager: ViewPager2? = null
    var selectedShortCutCl: ConstraintLayout? = null
    private var tvCenterFairway: TextView? = null
    private var tvCenterGreens: TextView? = null
    private var tvHoleStrokes: TextView? = null
    private var tvScoreShortcutText: TextView? = null
    private var tvTotalPutts: TextView? = null
    private var tvTotalScore: TextView? = null
    private var tvhFairway: TextView? = null
    private var tvhGreens: TextView? = null
    private var tvhPutts: TextView? = null
    private var tvhStrokes: TextView? = null
    var listOfShortcuts = ArrayList<ConstraintLayout?>()


    /**
     * Nothing is registered while the 3D viewer or its inner viewer is null.
     */
    private fun onHoleChangeListener() {
        course3DViewer?.viewer?.setCurrentHoleChangedListener(object :
            Viewer.CurrentHoleChangedListener {
            override fun onHoleChanged(hole: HoleWithinCourse?, isSaveScore: Boolean) {
                if (realmRoundDetailsModel != null) {
                    // Keep this before the reassignment at 132 so the hole being left is recorded.
                    // The visit update runs through runOnUiThread, which runs at once on the UI
                    // thread and is otherwise posted.
                    previousHoleIndex = courseCurrentHoleIndex
                    runOnUiThread {
                        updateUserHoleVisit(hole?.holeNumber?.minus(1), false)
                    }
                }
                // Per-hole state is cleared before the stored data for the new hole is loaded
                // below. That way nothing from the previous hole carries over.
                playerPlusStroke = null
                playerPlusPutts = null
                oneTimeScoreAnimation = false
                isHoleWriteCompleted = false
                isParWriteCompleted = false
                isHcpWriteCompleted = false
                strokes = 0
                totalLoggedClub = 0
                availableLastGreenDialog = true
                loggedClubDrivingDistance = 0
                totalHoleVisited = 0
                // Viewer hole numbers start at 1 and indexes start at 0, so hole 10 gives index 9.
                // A null hole falls back to index 0, and a hole number of 0 would give -1.
                courseCurrentHoleIndex = hole?.holeNumber?.minus(1) ?: 0
                // The device course models keep hole numbers starting at 1.
                playerPlusCourseDataModel?.hole = courseCurrentHoleIndex + 1
                playerPlus2CourseDataModel?.hole = courseCurrentHoleIndex + 1
                // Only the first hole change sets this, and later changes leave it alone.
                if (scoreSaveHoleIndex == null) {
                    scoreSaveHoleIndex = courseCurrentHoleIndex
                }
                if (GlobalParams.courseDetailsModel.is_group) {
                    // Group rounds drop tracked locations on every hole change.
                    holeTrackProvider.invalidateLocations()
                }
                // With a nonzero holeStart, indexes 9 to 17 map to 0 to 8, so index 12 gives 3.
                // Any front-nine index gives 0.
                holeNumberIndex = if (holeStart == 0) {
                    courseCurrentHoleIndex
                } else {
                    if (courseCurrentHoleIndex > 8) {
                        courseCurrentHoleIndex - 9
                    } else {
                        0
                    }
                }
                setUpHoleTypeBeforeAutoHole()
                setHazardIconToDataModel()


                // The round is reloaded only if one was already loaded. Strokes, putts and logged
                // shots for the new hole are then taken from the stored data.
                runOnUiThread {
                    realmRoundDetailsModel?.let {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                            GlobalParams.courseDetailsModel.roundId
                        )
                        if (realmRoundDetailsModel != null) {
                            // This bounds check keeps get() within the round data. roundData must
                            // not be null here, because the !! throws.
                            if (courseCurrentHoleIndex > -1 && courseCurrentHoleIndex < realmRoundDetailsModel?.roundData?.size!!) {
                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                                if (realmRoundDataModel != null) {
                                    // On a completed hole the score section is never treated as
                                    // open. Otherwise it counts as open only when page 1 is shown
                                    // and the sheet is expanded.
                                    isPreviousHole = realmRoundDataModel?.isCompleted == true
                                    isScoreSectionOpened = if (!isPreviousHole) {
                                        viewPager?.currentItem == 1 && bottomSheetBehavior?.state == STATE_EXPANDED
                                    } else {
                                        false
                                    }
                                    strokes = realmRoundDataModel?.strokes ?: 0

                                    // This throws if the stored putts are null.
                                    ScoreFragment.setPutts(realmRoundDataModel?.putts!!)
                                    totalLoggedClub = realmRoundDataModel?.allShots?.size ?: 0

                                    if (realmRoundDataModel?.isCustomStartLocation == true) {
                                        clTrack?.visibility = VISIBLE
                                        btnStartShot?.visibility = GONE
                                    }
                                    if (listOfShortcuts.isNotEmpty() && GlobalParams.userSettingModel.dynamicShortcuts) {
                                        getGolfClubModel()?.let { it1 -> addClubData(it1) }
                                        // The branches below read positions 0 to 3, so a non-empty
                                        // list must hold all four shortcuts.
                                        if (selectedShortCutCl == listOfShortcuts[1]) {
                                            getGolfClubModel()?.let { it1 -> addClubData(it1) }
                                            btnShortcutTrack?.text = GlobalParams.languageModel?.track
                                            selectClubViewPager?.visibility = GONE
                                            llDistances?.visibility = VISIBLE
                                            btnShortcutTrack?.tag = 0
                                        } else if (selectedShortCutCl == listOfShortcuts[2]) {
                                            endToStartShortcutTransition(
                                                listOfShortcuts[2]!!, listOfShortcuts[1]!!
                                            )
                                            strokes = 0
                                            if (realmRoundDetailsModel != null && courseCurrentHoleIndex < realmRoundDetailsModel?.roundData?.size!!) {
                                                realmRoundDataModel =
                                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                                                strokes = realmRoundDataModel?.strokes ?: 0
                                                ScoreFragment.setPutts(realmRoundDataModel?.putts ?: 0)
                                            }
                                            // When no strokes are stored, the hole's par is used
                                            // and putts default to 2. They default to 0 when par
                                            // is not positive, so par 4 shows 4 strokes and 2
                                            // putts.
                                            if (strokes == 0) {
                                                strokes = parData[courseCurrentHoleIndex]
                                                if (strokes > 0) {
                                                    ScoreFragment.setPutts(2)
                                                } else {
                                                    ScoreFragment.setPutts(0)
                                                }
                                            }
                                            var score =
                                                if (GlobalParams.languageModel?.score == null) {
                                                    "Score"
                                                } else {
                                                    GlobalParams.languageModel?.score
                                                }
                                            btnScoreShortcut?.text = score
                                            btnScoreShortcut?.tag = 0
                                            score = score?.uppercase()
                                            tvScoreShortcutText?.text = score
                                            tvHoleStrokes?.text = strokes.toString()
                                        } else if (selectedShortCutCl == listOfShortcuts[3]) {
                                            endToStartShortcutTransition(
                                                listOfShortcuts[3]!!, listOfShortcuts[1]!!
                                            )
                                            tvhFairway?.visibility = VISIBLE
                                            tvhGreens?.visibility = VISIBLE
                                            tvCenterFairway?.visibility = VISIBLE
                                            tvCenterGreens?.visibility = VISIBLE
                                            btnSummeryShortcutNext?.tag = 0
                                            tvhStrokes?.visibility = GONE
                                            tvhPutts?.visibility = GONE
                                            tvTotalScore?.visibility = GONE
                                            tvTotalPutts?.visibility = GONE

                                        } else if (selectedShortCutCl == listOfShortcuts[0]) {
                                            rlMenuDistanceShortcut?.performClick()
                                        }
                                    }
                                }
                                // totalHoleVisited was zeroed at 131, so this count is fresh for
                                // each hole change and not added to the old one.
                                realmRoundDetailsModel?.roundData?.indices!!.forEach {
                                    if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) {
                                        totalHoleVisited++
                                    }
                                }
                            }

                            // If no scorecard radio button matches, both stay 0 and the summary is
                            // filtered with an empty range. Front nine gives 0 and 9, back nine 9
                            // and 18, all holes 0 and 18.
                            var start = 0
                            var end = 0

                            val type = rgScorecardHoleType?.checkedRadioButtonId
                            when (type) {
                                R.id.rd_front9 -> {
                                    start = 0
                                    end = 9
                                }

                                R.id.rd_back9 -> {
                                    start = 9
                                    end = 18
                                }

                                R.id.rd_all_holes -> {
                                    start = 0
                                    end = 18
                                }
                            }
                            filterSummeryList(start, end)
                        }
                    }
                    if (!isSaveScore && currentLocation != null && isInTheCourse(
                            currentLat,
                            currentLon
                        ) && GlobalParams.userSettingModel.autoHoleAdvance && isViewerLoaded
                    ) {
                        // setValue needs the main thread, which is why this sits inside
                        // runOnUiThread. It only starts when the change did not come from saving a
                        // score, a location fix exists inside the course, auto advance is on and
                        // the viewer has loaded.
                        autoHoleTimerLiveData.value = 15000
                    }
                    if (popupWindow != null && popupWindow!!.isShowing) popupWindow?.dismiss()
                    llFlyOver?.visibility = GONE
                    if (parData.isNotEmpty()) {
                        if (strokes == 0) {
                            // This guards the -1 index that hole number 0 would produce.
                            strokes = if (courseCurrentHoleIndex > -1) {
                                parData[courseCurrentHoleIndex]
                            } else {
                                0
                            }
                            if (strokes > 0) {
                                ScoreFragment.setPutts(2)
                            } else {
                                ScoreFragment.setPutts(0)
                            }
                        }
                        // The tag is read before 296 resets it to 0. The label keeps the putts
                        // view for this change, but the next change shows strokes.
                        if (btnScoreShortcut?.tag == 0) {
                            tvHoleStrokes?.text = strokes.toString()
                        } else {

                            tvHoleStrokes?.text = ScoreFragment.getPutts().toString()
                        }
                        var score = GlobalParams.languageModel?.score ?: "Score"
                        btnScoreShortcut?.text = score.uppercase()
                        btnScoreShortcut?.tag = 0
                        score = score.uppercase()
                        tvScoreShortcutText?.text = score
                        setUpPar(index = courseCurrentHoleIndex)
                        if (holeNumberList.isNotEmpty() && holeNumberIndex < holeNumberList.size) {
                            setUpUiAccordingOnHoleChange(holeNumberIndex)
                        }
                    }
                    // The label shows one more than the logged count, so 3 logged shots show 4.
                    tvTotalLogClub?.text = (totalLoggedClub + 1).toString()
                    // Clicking No ends an open calibration whenever the hole changes.
                    if (clCalibrate?.visibility == VISIBLE) {
                        btnCalibrateNo?.performClick()
                    }
                }
                // This runs outside the UI block, so it may fire before that block finishes.
                // postValue is safe from any thread. parData must have an entry at the current
                // index.
                if (parData.isNotEmpty() && viewerViewModel?.holeChangeLiveData != null) {
                    viewerViewModel?.holeChangeLiveData?.postValue(
                        HoleParLiveDataModel(
                            courseCurrentHoleIndex,
                            parData[courseCurrentHoleIndex]
                        )
                    )
                }
                // Cancelling first keeps quick hole changes from stacking writes. Only the latest
                // change is meant to write.
                holeChangeWriteJob?.cancel()
                // Each write runs on IO in its own new scope, not tied to the activity.
                // Cancellation is cooperative, so a cancelled job that never suspends still runs
                // to the end.
                holeChangeWriteJob = CoroutineScope(Dispatchers.IO).launch {
                    HoleChangeHelper(this@CourseMapActivity).saveHoleChangeData5(this@CourseMapActivity)
                }
                holeChangeWriteJob2?.cancel()
                holeChangeWriteJob2 = CoroutineScope(Dispatchers.IO).launch {
                    HoleChangeHelper(this@CourseMapActivity).saveHoleChangeData6(this@CourseMapActivity)
                }
            }


            // A failed hole load is ignored, and the current state stays as it was.
            override fun onHoleFailed() {}
        })
    }

}
