package com.jalsano.ui

import android.location.Location
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.ScoreMemberAdapter
import com.jalsano.ui.adapter.TournamentRoundAdapter
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.formatCustom
import com.jalsano.utils.isCurrentHoleCompletedForAll
import com.jalsano.utils.TrueDistanceCalculation
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DViewer
import kotlin.math.roundToInt

class CourseMapActivity : ReactActivity() {

    companion object {
        /**
         * Shared by every instance of this activity. While it is null, addDataToLeaderboardTypes
         * adds nothing.
         */
        private var listOfTournamentTypes: ArrayList<TournamentRoundDataModel>? = null
    }

    private var trueDistanceCalculation = TrueDistanceCalculation()
    var currentLocation: Location? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var centerTrueDistance: String = ""
    private var AdjTrueDistance: String = ""
    private var center1TrueDistance: String = ""
    private var holeNumberIndex = 0

    private var isScoreSaveFromWidget: Boolean = false
    private var scoreSaveFromShortCut: Boolean = false
    private var scoreSaveHoleIndex: Int? = null
    var currentLat: Double = 0.0
    var currentLon: Double = 0.0
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var scoreMemberAdapter: ScoreMemberAdapter? = null
    private var clScoreSection: ConstraintLayout? = null

    var leaderBoardTypeAdapter: TournamentRoundAdapter? = null

    private var tvTrueCenterDistance: TextView? = null

    private var tvTrueAddition: TextViewOutline? = null

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    private var center = 0
    private var value = 0.0
    var course3DViewer: Course3DViewer? = null
    var courseCurrentHoleIndex = 0
    var holeLast = 0
    private var rlCrossScore: RelativeLayout? = null
    private var rlScorecardNext: RelativeLayout? = null
    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null
    var viewerViewModel: ViewerViewModel? = null
    val teeBoxLocationList = ArrayList<LatLng>()
    private var leaderBoardDataList = ArrayList<TournamentLeaderBoardDataModel>()

    /**
     * Starting at pos, skips members already selected and selects the first unselected one, but
     * only if its round details exist. An out-of-range pos does nothing, and recursion depth is
     * bounded by the list size.
     */
    private fun scoreWidgetMemberSelection(pos: Int) {
        if (pos > -1 && pos < GlobalParams.leaderBoardList.size) {
            if (!GlobalParams.leaderBoardList[pos].isSelected) {
                // roundId is set before the lookup because the lookup keys on it. It stays changed
                // even when no details are found.
                GlobalParams.courseDetailsModel.roundId = GlobalParams.leaderBoardList[pos].roundId
                val data = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                if (data != null) {
                    // Clearing all flags first leaves exactly one member selected.
                    GlobalParams.leaderBoardList.forEach {
                        it.isSelected = false
                    }
                    GlobalParams.leaderBoardList[pos].isSelected = true
                    if (GlobalParams.courseDetailsModel.is_creator) {
                        // Only the creator's viewer flag follows the round; a null isRoundSave
                        // counts as false.
                        GlobalParams.courseDetailsModel.viewer = data.isRoundSave ?: false
                    }
                    scoreMemberAdapter?.notifyDataSetChanged()
                    viewerViewModel?.scoreUpdateLiveData?.postValue(data)
                    viewerViewModel?.onUserChangeLiveData?.postValue(data)
                }
            } else {
                // Selected member is skipped; try the next one
                scoreWidgetMemberSelection(pos + 1)
            }
        }
    }

    private fun scoreInsertDismissListener(isScoreDialog: Boolean) {
        if (isScoreSaveFromWidget) {
            // Auto-advance is skipped only when the saved hole index plus one equals holeLast,
            // e.g. index 17 with holeLast 18. A null index always takes the advance path.
            if ((scoreSaveHoleIndex == null) || (holeLast != scoreSaveHoleIndex?.plus(1))) {
                if (GlobalParams.courseDetailsModel.is_creator) {
                    // A creator with leaderboard entries advances only once every team member has
                    // completed the saved hole. Missing team data blocks the advance.
                    if (leaderBoardDataList.size > 0) {
                        val teamData =
                            realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")
                        var isValidateUser = if (teamData != null) {
                            // A null saved index is checked as hole 0.
                            isCurrentHoleCompletedForAll(teamData, scoreSaveHoleIndex ?: 0)
                        } else {
                            false
                        }
                        if (isValidateUser) {
                            rlScorecardNext?.performClick()
                        }
                    } else {
                        rlScorecardNext?.performClick()
                    }
                } else {
                    rlScorecardNext?.performClick()
                }
            }
        }
        if (isScoreDialog) {
            clScoreSection?.visibility = View.VISIBLE
            rlCrossScore?.visibility = View.VISIBLE
        }
        // Both flags are reset on every dismissal, whether or not anything advanced.
        isScoreSaveFromWidget = false
        scoreSaveFromShortCut = false
    }








    /**
     * Add data to leaderboard tournament types
     */
    private fun addDataToLeaderboardTypes() {
        GlobalParams.courseDetailsModel.scoring_options?.forEach {
            // valueOf throws IllegalArgumentException for an option string that matches no
            // constant. List order follows scoring_options.
            when (TournamentTypesEnum.valueOf(it)) {
                TournamentTypesEnum.gross -> {
                    // Only gross starts selected. Only gross and net have an English fallback
                    // label; the others fall back to an empty label.
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel?.gross ?: "Gross",
                            isSelected = true, type = TournamentTypesEnum.gross
                        )
                    )
                }
                TournamentTypesEnum.net -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel?.net
                                ?: "Net", isSelected = false, type = TournamentTypesEnum.net
                        )
                    )
                }
                TournamentTypesEnum.modified_stableford_net -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel?.modified_stableford_net ?: "",
                            isSelected = false, type = TournamentTypesEnum.modified_stableford_net
                        )
                    )
                }
                TournamentTypesEnum.modified_stableford_gross -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel2?.modified_stableford_gross ?: "",
                            isSelected = false, type = TournamentTypesEnum.modified_stableford_gross
                        )
                    )
                }
                TournamentTypesEnum.stableford_gross -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel2?.stableford_gross ?: "",
                            isSelected = false, type = TournamentTypesEnum.stableford_gross
                        )
                    )
                }
                TournamentTypesEnum.stableford_net -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel2?.stableford_net ?: "",
                            isSelected = false, type = TournamentTypesEnum.stableford_net
                        )
                    )
                }
                else -> {}
            }
        }
        // Notified once, after all entries are added.
        leaderBoardTypeAdapter?.notifyDataSetChanged()
    }

    private fun createWindDirection(distance: Double) {
        // This local shadows the property. It stays null when the player is off the course and the
        // hole index has no tee box, and then nothing is updated.
        var currentLocation: Location? = null
        if (isInTheCourse(currentLat, currentLon)) {
            currentLocation = this.currentLocation
        } else if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
            // Outside the course: measure from the current hole's tee box
            currentLocation = Location("").apply {
                // A missing coordinate becomes 0.0.
                latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            }
        }

        // Needs a source location, the flag position and round details. With the global
        // true-distance setting off, nothing is recalculated.
        if (currentLocation != null && course3DViewer?.viewer?.renderer?.flagLocationGPS != null && realmRoundDetailsModel != null) {
            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                trueDistanceCalculation.holeDirCalculation(
                    c = currentLocation,
                    flagLocation = course3DViewer?.viewer?.renderer?.flagLocationGPS!!
                )
                trueDistanceCalculation.weatherDataCalculation(roundDetails = realmRoundDetailsModel)
                if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                    course3DViewer?.viewer?.setCurrentHoleInWeather()
                }
                val windValue = trueDistanceCalculation.windDirCalculation(
                    currentLocation,
                    course3DViewer?.viewer?.renderer?.flagLocationGPS,
                    distance,
                    course3DViewer?.viewer?.userElevation ?: 0.0,
                    course3DViewer?.viewer?.userFlagElevation ?: 0.0,
                    holeNumberIndex + 1,
                    realmRoundDetailsModel
                )
                // Stored even when NaN.
                value = windValue
                // roundToInt throws on NaN, so both operands are checked before any rounding.
                if (!windValue.isNaN() && !distance.isNaN()) {
                    trueDistanceDataAdapter?.notifyDataSetChanged()
                    // E.g. distance 150.4 and windValue 7.3 give 157.7, shown as "158";
                    // center1TrueDistance becomes "150".
                    centerTrueDistance =
                        (windValue + distance).roundToInt().toString()
                    AdjTrueDistance =
                        Math.rint(center - distance).formatCustom()
                    center1TrueDistance = distance.toInt().toString()

                    // Call the function to set true distance in TextViewOutline
                    trueDistanceTextSet((windValue + distance).roundToInt(), distance)
                    // Posts (adjusted total, rounded raw distance), e.g. (158, 150).
                    viewerViewModel?.trueDistanceRecyclerLiveData?.postValue(
                        Pair(
                            (windValue + distance).roundToInt(),
                            distance.roundToInt()
                        )
                    )
                } else {
                    Log.e(
                        "createWindDirection",
                        "NaN detected in value or i3. value=$windValue, i3=$distance"
                    )
                }
            }
        }
    }

    /**
     * Set true distance in the true distance widget
     */
    private fun trueDistanceTextSet(centerDistance: Int, adjustedDistance: Double) {
        // The tag is compared by value with a boxed 0. Any other tag, null included, shows the
        // plain distance.
        if (clTrueDistanceWidget?.tag == 0) {
            tvTrueCenterDistance?.text = centerDistance.toString()
            // E.g. 158 - 150.4 = 7.6, rounded to 8.0 before formatting.
            val addition = Math.rint(centerDistance - adjustedDistance).formatCustom()
            tvTrueAddition?.text = addition
        } else {
            // This truncates (150.9 gives 150), while the recycler pair rounds the same distance
            // (151).
            tvTrueCenterDistance?.text = adjustedDistance.toInt().toString()
        }
    }

}
