/*
 * Hooks a hole-change callback onto the 3D course viewer so each hole switch resets the per-hole
 * scoring and write-tracking state, then splits the work into three paths. On the UI thread it
 * reloads the stored round entry for the new hole into the strokes, putts, club and shortcut
 * views, and a live-data post gives observers the new hole and its par. Two coroutines write to
 * Realm: one marks the hole completed in the round record, the other stores par and, when not
 * already saved, a derived geometry record in the course record. The is*WriteCompleted flags go
 * false on each switch and turn true as those writes finish.
 */
package com.jalsano.ui

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.fragments.combine.CombineScoreFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.HoleWithinCourse
import com.elritor.viewer.common.Viewer
import io.realm.RealmList
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Screen built on ReactActivity whose hole-change handling below shares many mutable fields
 * between the callback thread, the UI thread, a Main coroutine and an IO coroutine.
 */
class CombineCourseMapActivity : ReactActivity() {

    /**
     * Registers the listener only when both the wrapper and its inner viewer exist; called before
     * that, it returns silently and hole changes are not handled until it is called again.
     */
    private fun onHoleChangeListener() {
        if (course3DViewer == null || course3DViewer?.viewer == null) {
            return
        }

        course3DViewer?.viewer?.setCurrentHoleChangedListener(object :
            Viewer.CurrentHoleChangedListener {
            // Runs on every current-hole switch; holeWithinCourse may be null, in which case index
            // 0 is used, and isSaveScore true stops the auto-advance timer from being armed.
            override fun onHoleChanged(holeWithinCourse: HoleWithinCourse?, isSaveScore: Boolean) {

                // Per-hole state is cleared first so nothing from the previous hole leaks into the
                // UI block or the writes below; the three write flags stay false until their Realm
                // writes report back.
                oneTimeScoreAnimation = false
                isHoleWriteCompleted = false
                isParWriteCompleted = false
                isHcpWriteCompleted = false
                playerPlusStroke = null
                playerPlusPutts = null

                strokes = 0 // score
                totalLoggedClub = 0 // club limit
                availableLastGreenDialog = true
                loggedClubDrivingDistance = 0
                // totalHoleVisited restarts at 0 because the UI block recounts it from the stored
                // round entries.
                totalHoleVisited = 0

                // Viewer hole numbers are 1-based while the stored index is 0-based, e.g. hole 7
                // gives index 6.
                courseCurrentHoleIndex = if (holeWithinCourse != null) holeWithinCourse.holeNumber - 1 else 0
                // Only the first hole change ever seen sets scoreSaveHoleIndex; later changes keep
                // that value.
                if (scoreSaveHoleIndex == null) {
                    scoreSaveHoleIndex = courseCurrentHoleIndex
                }
                // The two device course models get the 1-based number back, e.g. index 6 gives
                // hole 7.
                playerPlusCourseDataModel?.hole = (courseCurrentHoleIndex + 1)
                playerPlus2CourseDataModel?.hole = (courseCurrentHoleIndex + 1)

                // holeNumberIndex selects the entry in holeNumberList: with holeStart 0 it equals
                // the course index, otherwise indices 9 and above are shifted down by nine and
                // lower ones map to 0, e.g. index 11 gives 2 and index 4 gives 0.
                holeNumberIndex = if (holeStart == 0) courseCurrentHoleIndex else if (courseCurrentHoleIndex > 8) (courseCurrentHoleIndex - 9) else 0
                // Both calls run on the callback's own thread, before any UI work is queued.
                setUpHoleTypeBeforeAutoHole()
                setHazardIconToDataModel()

                // runOnUiThread executes at once on the UI thread and otherwise posts; either way
                // this block runs before the Main coroutine below starts, so the round entry read
                // here does not yet include this change's completed-hole write.
                runOnUiThread {

                    // Refreshes only when a round row was already loaded, rereading it by roundId
                    // so values from earlier writes are seen.
                    if (realmRoundDetailsModel != null) {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)

                        // Round entries sit nine slots past the course index, so hole 3 (index 2)
                        // reads slot 11; the range check skips the whole block when that slot does
                        // not exist.
                        if (realmRoundDetailsModel != null && courseCurrentHoleIndex + 9 > -1 && (courseCurrentHoleIndex + 9) < realmRoundDetailsModel?.roundData!!.size) {
                            realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                            if (realmRoundDataModel != null) {
                                // A completed entry marks the hole as previous; the write job
                                // below marks every visited hole completed, so returning to a hole
                                // takes this path.
                                isPreviousHole = realmRoundDataModel?.isCompleted == true

                                // update variable of scoring and club
                                isScoreSectionOpened =
                                    !isPreviousHole && (viewPager?.currentItem == 1) && (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED)
                                // Stored strokes and logged-shot count, each read as 0 when
                                // missing.
                                strokes = realmRoundDataModel?.strokes ?: 0
                                totalLoggedClub = realmRoundDataModel?.allShots?.size ?: 0

                                // selected location start then hide the start button
                                if (realmRoundDataModel?.isCustomStartLocation == true) {
                                    // A hole started from a custom location shows the tracking bar
                                    // and hides the start button; otherwise their visibility is
                                    // left as it was.
                                    clTrack?.visibility = View.VISIBLE
                                    btnStartShot?.visibility = View.GONE
                                }

                                // first add old data
                                strokes = realmRoundDataModel?.strokes ?: 0
                                // putts is set through the class name, so CombineScoreFragment
                                // reads the same value set here.
                                CombineScoreFragment.putts = realmRoundDataModel?.putts ?: 0

                                // No stored strokes means the hole is unscored: par from parData
                                // becomes the default, with two putts when par is positive, e.g.
                                // par 4 gives strokes 4 and putts 2, par 0 gives putts 0.
                                if (strokes == 0) {
                                    // get hole par
                                    strokes = parData[courseCurrentHoleIndex]
                                    if (strokes > 0)
                                        CombineScoreFragment.putts = 2
                                    else
                                        CombineScoreFragment.putts = 0
                                }

                                // The score shortcut button is reset to its label and tag 0 before
                                // the shortcut branch below may change it again.
                                btnScoreShortcut?.text = (GlobalParams.languageModel?.score ?: "Score")
                                btnScoreShortcut?.tag = 0
                                tvHoleStrokes?.text = strokes.toString()

                                // Shortcut restoring runs only with dynamic shortcuts enabled and
                                // a non-empty list; the current club model is re-applied before
                                // matching.
                                if (listOfShortcuts.isNotEmpty() && GlobalParams.userSettingModel.dynamicShortcuts) {
                                    // select club shortcut show stroke and putt where add data and plus
                                    // and update the club data in view if total club is exceeded than previous
                                    golfClubModel?.let { addClubData(it) }
                                    // Branches are tested in written order, entries 1, 2, 3 then
                                    // 0, and the first one equal to selectedShortCutCl wins; no
                                    // match leaves the views as set above.
                                    when (selectedShortCutCl) {

                                        // if shortcut club then set club data
                                        listOfShortcuts[1] -> {
                                            // Club shortcut: the club is applied again, the track
                                            // button gets its label and tag 0, the club pager is
                                            // hidden and the distance row shown.
                                            golfClubModel?.let { addClubData(it) }
                                            btnShortcutTrack?.text =
                                                (GlobalParams.languageModel?.track ?: "Track")
                                            selectClubViewPager?.visibility = View.GONE
                                            llDistances?.visibility = View.VISIBLE
                                            btnShortcutTrack?.tag = 0
                                        }

                                        // if strokes and putt then set data
                                        listOfShortcuts[2] -> {

                                            // Score shortcut: after moving from entry 2 back to
                                            // entry 1, the score label, its caption and the stroke
                                            // count are refreshed.
                                            endToStartShortcutTransition(listOfShortcuts[2], listOfShortcuts[1])

                                            btnScoreShortcut?.text =
                                                (GlobalParams.languageModel?.score ?: "Score")
                                            btnScoreShortcut?.tag = 0
                                            // Locale.ROOT keeps the uppercase caption the same
                                            // whatever the device locale.
                                            tvScoreShortcutText?.text =
                                                "Score".uppercase(Locale.ROOT)
                                            tvHoleStrokes?.text = strokes.toString()
                                        }

                                        // Summary shortcut: after moving back to entry 1, fairway
                                        // and green rows are shown, stroke, putt and total rows
                                        // hidden, and the next button's tag reset to 0.
                                        listOfShortcuts[3] -> {
                                            // summery stroke and putt data view
                                            endToStartShortcutTransition(listOfShortcuts[3], listOfShortcuts[1])

                                            tvhFairway?.visibility = View.VISIBLE
                                            tvhGreens?.visibility = View.VISIBLE
                                            tvCenterFairway?.visibility = View.VISIBLE
                                            tvCenterGreens?.visibility = View.VISIBLE

                                            btnSummeryShortcutNext?.tag = 0

                                            tvhStrokes?.visibility = View.GONE
                                            tvhPutts?.visibility = View.GONE
                                            tvTotalScore?.visibility = View.GONE
                                            tvTotalPutts?.visibility = View.GONE
                                        }

                                        listOfShortcuts[0] -> {  // if distance shortcut then set distance data
                                            // The distance shortcut is restored by simulating a
                                            // tap on its menu row, so that row's click handler
                                            // does the work.
                                            rlMenuDistanceShortcut?.performClick()
                                        }
                                    }
                                }
                            }

                            // Counts every round entry marked completed, e.g. three completed
                            // entries give 3; this runs only when the slot check above passed,
                            // even if the slot's entry was null.
                            for (i in realmRoundDetailsModel?.roundData?.indices!!) {
                                if (realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                                    totalHoleVisited += 1
                                }
                            }
                        }
                    }

                    // Auto-advance is armed only when the change was not a score save, a current
                    // location exists, that position lies inside the course and the setting is on;
                    // value is set directly because LiveData requires setValue on the main thread,
                    // which this block is on.
                    if (!isSaveScore && currentLocation != null && isInTheCourse(currentLat, currentLon) && GlobalParams.userSettingModel.autoHoleAdvance) {
                        autoHoleTimerLiveData.value = 15000L
                    }
                    // Any popup left open from the previous hole is dismissed.
                    popupWindow?.let {
                        if (it.isShowing) {
                            popupWindow?.dismiss()
                        }
                    }

                    // holeNumberIndex is checked against holeNumberList first, so an index past
                    // its end skips the hole UI update.
                    if (holeNumberList.isNotEmpty()) {
                        if(holeNumberIndex < holeNumberList.size)
                            setUpUiAccordingOnHoleChange(holeNumberIndex)
                    }
                    llFlyOver?.visibility = View.GONE
                    // Par and the club counter update even when no round row is loaded; the
                    // counter shows one more than the logged shots, e.g. 3 logged gives 4.
                    setUpPar(courseCurrentHoleIndex)
                    tvTotalLogClub?.text =
                        (totalLoggedClub + 1).toString()
                }

                // Observers receive the 0-based index with its par; postValue is used because this
                // runs on the callback's thread, outside the UI block, and nothing is posted when
                // parData is empty.
                if (parData.isNotEmpty()) {
                    viewerViewModel?.holeChangeLiveData?.postValue(
                        HoleParLiveDataModel(
                            courseCurrentHoleIndex,
                            parData[courseCurrentHoleIndex]
                        )
                    )
                }

                // A still-pending launch from an earlier hole change is cancelled so a quick run
                // of changes does not leave older completed-hole writes waiting to start.
                holeChangeWriteJob?.cancel()
                holeChangeWriteJob = GlobalScope.launch(
                    Dispatchers.Main
                ) {

                    //write realmModel to Db and read to update data in ui
                    val holeRoundDataModel = RealmRoundDataModel()
                    // A fresh entry holding only the hole index and the completed mark replaces
                    // the whole slot.
                    holeRoundDataModel.holeNumber = courseCurrentHoleIndex
                    holeRoundDataModel.isCompleted = true

                    // The transaction runs on Realm's background thread and looks the round up
                    // again by roundId there, since managed Realm objects stay on the thread that
                    // loaded them. Its success and error callbacks both set isHoleWriteCompleted,
                    // so that flag means the write finished, not that it succeeded.
                    realmDataBaseProvider?.realm()?.executeTransactionAsync({ transitionRealm ->

                        val roundDetailsModel = transitionRealm.where(RealmRoundDetailsModel::class.java)
                            .equalTo(Constants.ROUND_ID_DB, GlobalParams.courseDetailsModel.roundId).findFirst()

                        val roundData =
                            roundDetailsModel?.roundData
                        if (roundData != null) {
                            // Same slot rule as the read above: course index plus nine, e.g. index
                            // 0 writes slot 9; an out-of-range slot leaves the list unchanged.
                            if (courseCurrentHoleIndex + 9 > -1 && courseCurrentHoleIndex + 9 < roundData.size) {
                                roundData[courseCurrentHoleIndex + 9] = holeRoundDataModel
                            }
                        }
                        // The non-null assertion requires a round row with this roundId to exist.
                        roundDetailsModel!!.roundData = roundData

                        transitionRealm.copyToRealmOrUpdate(roundDetailsModel)

                    }, {
                        // handle realm transaction success
                        isHoleWriteCompleted = true
                        if (BuildConfig.DEBUG) {
                            Log.e("TAG", "onHoleWriteLiveData  111")
                        }

                    }, { error ->
                        // handle realm transaction error
                        isHoleWriteCompleted = true
                        // Debug builds log the Realm error message; release builds drop it.
                        if (BuildConfig.DEBUG) {
                            Log.e(
                                "TAG",
                                "Not write Db ${error.message}"
                            )
                        }
                    })
                }

                // save course par, hcp
                holeChangeWriteJob2?.cancel()
                // Par and course-geometry writes run on an IO coroutine, again replacing any
                // pending launch from the previous hole change.
                holeChangeWriteJob2 =
                    CoroutineScope(Dispatchers.IO).launch {

                        if (BuildConfig.DEBUG) {
                            Log.e(
                                "TAG",
                                "onHoleWrite  Par And Hcp In Room"
                            )
                        }

                        // All course rows with the local course id are loaded; rows are then
                        // picked by position with getOrNull(courseCurrentHoleIndex), which yields
                        // null past the end.
                        val uniCurrentCourseId =
                            GlobalParams.courseDetailsModel.courseId
                        val golfCourseDataList =
                            realmDataBaseProvider?.realm()?.where(CourseDataModel::class.java)
                                ?.equalTo(
                                    Constants.LOCAL_COURSE_ID_DB,
                                    uniCurrentCourseId
                                )?.findAll()

                        // Writes happen only with more than 18 rows, e.g. 18 rows skip both the
                        // par and geometry writes while 19 rows allow them.
                        val isDataExist = (golfCourseDataList?.isNotEmpty() == true && golfCourseDataList.size > 18)
                        // save par hole value

                        var parValue: String? = null
                        // parValue is the hole's par as text, or "0" when parData has 17 or fewer
                        // entries or the index is past its end; it is always set when isDataExist
                        // is true, which the parValue!! further down relies on.
                        if (isDataExist) {
                            // get hole data base on hole
                            parValue =
                                if (parData.isNotEmpty() && parData.size > 17 && courseCurrentHoleIndex < parData.size) parData[courseCurrentHoleIndex].toString() else "0"
                            // A "!" is appended before the value goes into hdcpPar, e.g. par 4 is
                            // stored as "4!".
                            val parValueWithPostFix = "$parValue!"

                            // This transaction has no callbacks; isParWriteCompleted is set inside
                            // the body on Realm's worker thread, before the commit, and the IO
                            // coroutine carries on without waiting for it.
                            realmDataBaseProvider?.realm()?.executeTransactionAsync { realmTrans ->
                                val model =
                                    realmTrans.where(CourseDataModel::class.java)?.equalTo(
                                        Constants.LOCAL_COURSE_ID_DB,
                                        uniCurrentCourseId
                                    )?.findFirst()
                                model?.hdcpPar = parValueWithPostFix
                                realmTrans.copyToRealmOrUpdate(model)
                                isParWriteCompleted = true
                                if (BuildConfig.DEBUG) {
                                    Log.e(
                                        "TAG",
                                        "onHoleWrite  Par Completed In Room"
                                    )
                                }
                            }
                        } else {
                            // Without enough course rows nothing is written and the par flag is
                            // set at once.
                            isParWriteCompleted = true
                        }

                        // save history value
                        val history =
                            realmDataBaseProvider?.realm()?.where(CourseDataModel::class.java)
                                ?.equalTo(
                                    Constants.LOCAL_COURSE_ID_DB,
                                    uniCurrentCourseId
                                )?.findFirst()

                        // True when the stored record already has an entry for this 1-based hole;
                        // false when the record or its list is missing.
                        val isHoleExists =
                            history?.latitudeAndLongitudes?.any { it?.hole == courseCurrentHoleIndex + 1 }
                                ?: false
                        // The geometry record is built only when rows suffice, isCornerDataSaved
                        // is exactly false (null also skips), the index is not -1 and this hole
                        // has no entry yet.
                        if (isDataExist && history?.isCornerDataSaved == false && courseCurrentHoleIndex != -1 && !isHoleExists) {

                            // finalLatLng collects the hole number, par, green centre and the
                            // derived fairway points and distances; parValue!! holds here because
                            // isDataExist is true.
                            val finalLatLng = RealmCourseHistoryLatitudeModel()
                            finalLatLng.hole = (courseCurrentHoleIndex + 1)
                            finalLatLng.parType = parValue!!.toInt()
                            finalLatLng.greenCenterLatitude =
                                golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLatitude
                            finalLatLng.greenCenterLongitude =
                                golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLongitude

                            // is same path
                            val isFairWayAndGreenEmpty =
                                golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.isFairwayEmpty == true && golfCourseDataList.getOrNull(
                                    courseCurrentHoleIndex
                                )?.isGreensEmpty == true

                            // Holes with both fairway and greens flagged empty take a simpler
                            // route built from the origin point and playsLikeDistance; the rest
                            // use the path helpers in the else branch.
                            if (isFairWayAndGreenEmpty) {

                                // path starts as "originLatitude,originLongitude"; when
                                // playsLikeDistance is anything but 0, null included, both parsed
                                // coordinates are shifted by 0.0001, with a missing one read as
                                // 0.0.
                                var path = "${
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude
                                },${
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                }"
                                if (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.playsLikeDistance != 0) {
                                    path =
                                        (((golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude)
                                            ?: "0.0").toDouble() + 0.0001).toString() + "," + (((golfCourseDataList?.getOrNull(
                                            courseCurrentHoleIndex
                                        )?.originLongitude)
                                            ?: "0.0").toDouble() + 0.0001).toString()
                                }

                                // center fairway and centerGreens
                                if (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.centerFairways.isNullOrEmpty()) {
                                    // Without centre-fairway JSON, the fairway-down and
                                    // fairway-centre points are both the hole origin.
                                    finalLatLng.fairwayDownLatitude =
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude
                                    finalLatLng.fairwayDownLongitude =
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                    finalLatLng.fairwayCenterLatitude =
                                        ((golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude)
                                            ?: "0.0").toDouble()
                                    finalLatLng.fairwayCenterLongitude =
                                        ((golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude)
                                            ?: "0.0").toDouble()
                                } else {
                                    // centerFairways is a JSON array of
                                    // FairwayCenterFairwaysModel; only the first element's path is
                                    // used, split on commas into the fairway-down latitude and
                                    // longitude, e.g. "1.5,2.5" gives 1.5 and 2.5, while the
                                    // fairway centre stays at the origin.
                                    var centerFairWays: String =
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.centerFairways.orEmpty()

                                    centerFairWays =
                                        GsonBuilder().create()
                                            .fromJson<List<FairwayCenterFairwaysModel>>(
                                                centerFairWays, object :
                                                    TypeToken<List<FairwayCenterFairwaysModel>?>() {}.type
                                            )[0].path.orEmpty()

                                    val centerGreensArray =
                                        centerFairWays.split(",").toTypedArray()
                                    finalLatLng.fairwayDownLatitude =
                                        centerGreensArray[0].toDouble()
                                    finalLatLng.fairwayDownLongitude =
                                        centerGreensArray[1].toDouble()
                                    finalLatLng.fairwayCenterLatitude =
                                        ((golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude)
                                            ?: "0.0").toDouble()
                                    finalLatLng.fairwayCenterLongitude =
                                        ((golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude)
                                            ?: "0.0").toDouble()
                                }

                                // distanceCenterGreens starts as playsLikeDistance and supplies
                                // all three distance fields below.
                                var distanceCenterGreens =
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.playsLikeDistance

                                // if center tree then mend forward tee value with centerTree
                                if (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.isForwardTeeDataPresent == true && !golfCourseDataList.getOrNull(
                                        courseCurrentHoleIndex
                                    )?.forwardTeePointPath.isNullOrEmpty()
                                ) {
                                    // With forward-tee data, the distance runs from the player's
                                    // current GlobalParams position to the first two values of
                                    // forwardTeePointPath, taken as latitude and longitude.
                                    val teePointPath: List<Double?>? =
                                        golfCourseDataList.getOrNull(courseCurrentHoleIndex)?.forwardTeePointPath?.map { it?.toDouble() }

                                    distanceCenterGreens =
                                        getDistanceFromLatLonInM(
                                            GlobalParams.currentLatitude,
                                            GlobalParams.currentLongitude,
                                            teePointPath?.get(0),
                                            teePointPath?.get(1)
                                        ).toInt()
                                } else {
                                    // Otherwise a playsLikeDistance of exactly 0 is replaced by
                                    // the distance from the current position to the green centre;
                                    // null stays null and is stored as 0 below.
                                    if (distanceCenterGreens == 0) {
                                        distanceCenterGreens =
                                            getDistanceFromLatLonInM(
                                                GlobalParams.currentLatitude,
                                                GlobalParams.currentLongitude,
                                                ((golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLatitude)
                                                    ?: "0.0").toDouble(),
                                                ((golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLongitude)
                                                    ?: "0.0").toDouble()
                                            ).toInt()
                                    }
                                }

                                // Here all three distance fields share one value, e.g.
                                // playsLikeDistance 320 sets each to 320, and the tee-to-green
                                // point path runs from the origin to the green centre.
                                finalLatLng.fairwayPath = path
                                finalLatLng.distanceFairwayDown =
                                    distanceCenterGreens?.toInt() ?: 0
                                finalLatLng.distanceCenterFairway =
                                    distanceCenterGreens?.toInt() ?: 0
                                finalLatLng.distanceCenterTeeCenterGreen =
                                    distanceCenterGreens?.toInt() ?: 0
                                finalLatLng.distanceCenterTeeCenterGreenPointPathLatitude =
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude
                                finalLatLng.distanceCenterTeeCenterGreenPointPathLongitude =
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                finalLatLng.distanceCenterTeeCenterGreenPointPathDownLatitude =
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLatitude
                                finalLatLng.distanceCenterTeeCenterGreenPointPathDownLongitude =
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLongitude
                            } else {
                                // Fairway-forward data counts as absent when the hole's fairway is
                                // flagged empty.
                                val fairWayForwardData =
                                    if (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.isFairwayEmpty == true) null else golfCourseDataList?.getOrNull(
                                        courseCurrentHoleIndex
                                    )?.fairwayForward
                                // The flag is true when that data is null; findPath gets it with
                                // the fairways and origin and returns a comma-joined string or
                                // null, stored as fairwayPath with "" for null.
                                val fairWayForwardPresent =
                                    fairWayForwardData == null
                                val path = findPath(
                                    fairWayForwardPresent,
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.fairways,
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude,
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                )
                                finalLatLng.fairwayPath = path ?: ""
                                val fairWayCenterData =
                                    if (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.isFairwayEmpty == true) null else golfCourseDataList?.getOrNull(
                                        courseCurrentHoleIndex
                                    )?.fairwayCenter
                                // The centre flag follows the same rule with fairwayCenter; this
                                // second findPath result, split on commas, gives the fairway-down
                                // latitude and longitude.
                                val fairWayCenterPresent =
                                    fairWayCenterData == null
                                val centerFairWays =
                                    findPath(
                                        fairWayCenterPresent,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.fairways,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                    )
                                val centerGreensArray =
                                    centerFairWays?.split(",")?.toTypedArray()
                                finalLatLng.fairwayDownLatitude =
                                    centerGreensArray?.get(0)?.toDouble()
                                finalLatLng.fairwayDownLongitude =
                                    centerGreensArray?.get(1)?.toDouble()
                                // The fairway centre comes from the hole's centerGreens string,
                                // whose first two comma-separated parts are parsed as latitude and
                                // longitude.
                                val centerGreensPoint =
                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.centerGreens.orEmpty().split(",").toTypedArray()
                                finalLatLng.fairwayCenterLatitude =
                                    centerGreensPoint[0].toDouble()
                                finalLatLng.fairwayCenterLongitude =
                                    centerGreensPoint[1].toDouble()
                                // Both segment helpers return lists whose entries 0 and 1 are read
                                // as whole-number distances and entries 2 and 3 as coordinates; a
                                // null or empty list leaves those coordinates unset and the
                                // distances at 0.
                                val startCenterGreensPath =
                                    startCenterGreensPath(
                                        fairWayForwardPresent,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.fairways,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                    )
                                val centerGreensCenterPath =
                                    centerGreensCenterPath(
                                        fairWayCenterPresent,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.fairways,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude,
                                        golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                    )
                                // distanceFairwayDown runs from the origin to the fairway-down
                                // point, distanceCenterFairway from the origin to the fairway
                                // centre.
                                finalLatLng.distanceFairwayDown =
                                    getDistanceFromLatLonInM(
                                        (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude
                                            ?: "0.0").toDouble(),
                                        (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                            ?: "0.0").toDouble(),
                                        centerGreensArray?.get(0)?.toDouble(),
                                        centerGreensArray?.get(1)?.toDouble()
                                    ).toInt()
                                finalLatLng.distanceCenterFairway =
                                    getDistanceFromLatLonInM(
                                        (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLatitude
                                            ?: "0.0").toDouble(),
                                        (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.originLongitude
                                            ?: "0.0").toDouble(),
                                        centerGreensPoint[0].toDouble(),
                                        centerGreensPoint[1].toDouble()
                                    ).toInt()
                                if (!startCenterGreensPath.isNullOrEmpty()) {
                                    finalLatLng.distanceCenterTeeCenterGreenPointPathLatitude =
                                        startCenterGreensPath[2].toDouble()
                                    finalLatLng.distanceCenterTeeCenterGreenPointPathLongitude =
                                        startCenterGreensPath[3].toDouble()
                                }
                                if (!centerGreensCenterPath.isNullOrEmpty()) {
                                    finalLatLng.distanceCenterTeeCenterGreenPointPathDownLatitude =
                                        centerGreensCenterPath[2].toDouble()
                                    finalLatLng.distanceCenterTeeCenterGreenPointPathDownLongitude =
                                        centerGreensCenterPath[3].toDouble()
                                }
                                // Four legs whose sum is the point-path length; the tee overrides
                                // below may replace the first and the last.
                                var distanceStartPath =
                                    if (!startCenterGreensPath.isNullOrEmpty()) startCenterGreensPath[0].toInt() else 0
                                var distanceCenterPath =
                                    if (!centerGreensCenterPath.isNullOrEmpty()) centerGreensCenterPath[0].toInt() else 0
                                var distancePathStartCenter =
                                    if (!startCenterGreensPath.isNullOrEmpty()) startCenterGreensPath[1].toInt() else 0
                                var distancePathCenterCenter =
                                    if (!centerGreensCenterPath.isNullOrEmpty()) centerGreensCenterPath[1].toInt() else 0

                                // if center tree then mend forward tee value with centerTree
                                if (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.isForwardTeeDataPresent == true && !golfCourseDataList.getOrNull(
                                        courseCurrentHoleIndex
                                    )?.forwardTeePointPath.isNullOrEmpty()
                                ) {
                                    // Forward-tee data replaces the first leg with the distance
                                    // from the current GPS position to the forward tee point and
                                    // moves the point-path start coordinates onto that point.
                                    val teePointPath: List<Double?>? =
                                        golfCourseDataList.getOrNull(courseCurrentHoleIndex)?.forwardTeePointPath?.map { it?.toDouble() }
                                    distanceStartPath =
                                        getDistanceFromLatLonInM(
                                            GlobalParams.currentLatitude,
                                            GlobalParams.currentLongitude,
                                            teePointPath?.get(0),
                                            teePointPath?.get(1)
                                        ).toInt()
                                    if (teePointPath != null) {
                                        finalLatLng.distanceCenterTeeCenterGreenPointPathLatitude =
                                            teePointPath[0]!!
                                        finalLatLng.distanceCenterTeeCenterGreenPointPathLongitude =
                                            teePointPath[1]!!
                                    }
                                }

                                // if center tree then mend center tee value with centerTree
                                if (golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.isCenterTeeDataPresent == true && !golfCourseDataList.getOrNull(
                                        courseCurrentHoleIndex
                                    )?.teePointPath.isNullOrEmpty()
                                ) {
                                    // Centre-tee data replaces the last leg with the distance from
                                    // the current GPS position to the teePointPath point.
                                    val teePointPath: List<Double?>? =
                                        golfCourseDataList.getOrNull(courseCurrentHoleIndex)?.teePointPath?.map { it?.toDouble() }
                                    distanceCenterPath =
                                        getDistanceFromLatLonInM(
                                            GlobalParams.currentLatitude,
                                            GlobalParams.currentLongitude,
                                            teePointPath?.get(0),
                                            teePointPath?.get(1)
                                        ).toInt()
                                }
                                // The stored tee-to-green distance is the larger of the straight
                                // origin-to-green distance and the four-leg sum, e.g. straight 350
                                // against legs 120+100+90+60=370 gives 370, while straight 400
                                // gives 400.
                                finalLatLng.distanceCenterTeeCenterGreen =
                                    max(
                                        getDistanceFromLatLonInM(
                                            (golfCourseDataList?.getOrNull(
                                                courseCurrentHoleIndex
                                            )?.originLatitude ?: "0.0").toDouble(),
                                            (golfCourseDataList?.getOrNull(
                                                courseCurrentHoleIndex
                                            )?.originLongitude ?: "0.0").toDouble(),
                                            golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLatitude?.toDouble()
                                                ?: 0.0,
                                            golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLongitude?.toDouble()
                                                ?: 0.0
                                        ).toDouble(),
                                        (distanceStartPath + distancePathStartCenter + distancePathCenterCenter + distanceCenterPath).toDouble()
                                    ).toInt()
                                // The four-leg sum is stored as is, 370 in the example above.
                                finalLatLng.distanceCenterTeeCenterGreenPointPath =
                                    (distanceStartPath + distancePathStartCenter + distancePathCenterCenter + distanceCenterPath)
                                // The down variant swaps the last leg for the straight
                                // origin-to-green distance and again keeps the larger value: with
                                // the numbers above, 120+100+90+350=660 against 350 gives 660.
                                finalLatLng.distanceCenterTeeCenterGreenPointPathDown =
                                    max(
                                        getDistanceFromLatLonInM(
                                            (golfCourseDataList?.getOrNull(
                                                courseCurrentHoleIndex
                                            )?.originLatitude ?: "0.0").toDouble(),
                                            (golfCourseDataList?.getOrNull(
                                                courseCurrentHoleIndex
                                            )?.originLongitude ?: "0.0").toDouble(),
                                            golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLatitude?.toDouble()
                                                ?: 0.0,
                                            golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLongitude?.toDouble()
                                                ?: 0.0
                                        ).toDouble(),
                                        (distanceStartPath + distancePathStartCenter + distancePathCenterCenter +
                                                getDistanceFromLatLonInM(
                                                    (golfCourseDataList?.getOrNull(
                                                        courseCurrentHoleIndex
                                                    )?.originLatitude ?: "0.0").toDouble(),
                                                    (golfCourseDataList?.getOrNull(
                                                        courseCurrentHoleIndex
                                                    )?.originLongitude ?: "0.0").toDouble(),
                                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLatitude?.toDouble()
                                                        ?: 0.0,
                                                    golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.greenCenterLongitude?.toDouble()
                                                        ?: 0.0
                                                )).toDouble()
                                    ).toInt()
                            }

                            // matchedHit is the record that gets written; it is replaced by a
                            // fresh object below whenever course rows exist.
                            var matchedHit = RealmCourseHistoryLatitudeModel()

                            // get garemin lake
                            val listHazards =
                                golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.herosDetails.orEmpty().map {
                                        // Each hazard detail becomes a RealmHazardModel; bearing
                                        // must hold at least three comma-separated numbers,
                                        // sectors any count of them, and recTEE and recIN start at
                                        // 0.
                                        val model = RealmHazardModel()
                                        val bearingArray = it.bearing.orEmpty().split(",").toTypedArray()
                                        val sectorsArray = it.sectors.orEmpty().split(",").toTypedArray().toList()

                                        model.pin = it?.pin?.toInt()
                                        model.bearing1 = bearingArray[0].toDouble()
                                        model.bearing2 = bearingArray[1].toDouble()
                                        model.bearing3 = bearingArray[2].toDouble()
                                        model.names = it?.names
                                        model.type = it?.type?.toInt()

                                        val sectorsModel = RealmList<RealmHazardSectorModel?>()
                                        // Every hazard sector value is wrapped with the fixed "FH"
                                        // label.
                                        sectorsModel.addAll(sectorsArray.map { RealmHazardSectorModel("FH", it.toDouble()) })
                                        model.sectors = sectorsModel

                                        model.recTEE = 0
                                        model.recIN = 0

                                        model
                                    }
                            // A hole without hazard details still gets an empty RealmList on
                            // finalLatLng.
                            val hazardsModel = RealmList<RealmHazardModel?>()
                            hazardsModel.addAll(listHazards)
                            finalLatLng.hazards = hazardsModel

                            // set data
                            if (golfCourseDataList?.isNotEmpty() == true) {
                                // Each course row adds a HoleAndPar with a 1-based hole and its
                                // par, e.g. hole 0 with par 4 gives (1, 4); the safe call adds
                                // nothing when matchedHit's list is null.
                                matchedHit = RealmCourseHistoryLatitudeModel()

                                for (item in golfCourseDataList) {
                                    val holeAndPar = HoleAndPar(item.hole + 1, item.par)
                                    (matchedHit.latitudeAndLongitude?.add(holeAndPar))
                                }
                            }

                            // set all sector between tee and greens
                            val listSectors =
                                golfCourseDataList?.getOrNull(courseCurrentHoleIndex)?.sectors?.split(
                                    ","
                                )

                            // The record is filled and written only when the hole's sectors string
                            // exists; without it nothing from the geometry work above is stored.
                            listSectors?.let {

                                if (BuildConfig.DEBUG) {
                                    Log.e("TAG", "onHoleWrite Sector write completed ")
                                }

                                // The sector string is split on commas and each part parsed into a
                                // RealmSectorModel.
                                val listSectorData = RealmList<RealmSectorModel?>()
                                listSectorData.addAll(it.toList().map { RealmSectorModel(it.toDouble()) })
                                finalLatLng.sectors = listSectorData

                                // Zero distances are not copied, leaving matchedHit's default;
                                // null coordinates fall back to another point, e.g. a missing down
                                // latitude takes the fairway-centre latitude.
                                if (finalLatLng.distanceCenterTeeCenterGreenPointPathDown != 0) {
                                    matchedHit.distanceCenterTeeCenterGreenPointPathDown =
                                        finalLatLng.distanceCenterTeeCenterGreenPointPathDown
                                }
                                matchedHit.distanceCenterTeeCenterGreenPointPathDownLatitude =
                                    if (finalLatLng.distanceCenterTeeCenterGreenPointPathDownLatitude != null) finalLatLng.distanceCenterTeeCenterGreenPointPathDownLatitude else finalLatLng.fairwayCenterLatitude
                                matchedHit.distanceCenterTeeCenterGreenPointPathDownLongitude =
                                    if (finalLatLng.distanceCenterTeeCenterGreenPointPathDownLongitude != null) finalLatLng.distanceCenterTeeCenterGreenPointPathDownLongitude else finalLatLng.fairwayCenterLongitude
                                matchedHit.fairwayDownLatitude =
                                    if (finalLatLng.fairwayDownLatitude != null) finalLatLng.fairwayDownLatitude else finalLatLng.distanceCenterTeeCenterGreenPointPathDownLatitude
                                matchedHit.fairwayDownLongitude =
                                    if (finalLatLng.fairwayDownLongitude != null) finalLatLng.fairwayDownLongitude else finalLatLng.distanceCenterTeeCenterGreenPointPathDownLongitude
                                if (finalLatLng.distanceCenterTeeCenterGreen != 0) {
                                    matchedHit.distanceCenterTeeCenterGreen =
                                        finalLatLng.distanceCenterTeeCenterGreen
                                }
                                if (finalLatLng.distanceCenterTeeCenterGreenPointPath != 0) {
                                    matchedHit.distanceCenterTeeCenterGreenPointPath =
                                        finalLatLng.distanceCenterTeeCenterGreenPointPath
                                }
                                matchedHit.distanceCenterTeeCenterGreenPointPathLatitude =
                                    if (finalLatLng.distanceCenterTeeCenterGreenPointPathLatitude != null) finalLatLng.distanceCenterTeeCenterGreenPointPathLatitude else finalLatLng.fairwayCenterLatitude
                                matchedHit.distanceCenterTeeCenterGreenPointPathLongitude =
                                    if (finalLatLng.distanceCenterTeeCenterGreenPointPathLongitude != null) finalLatLng.distanceCenterTeeCenterGreenPointPathLongitude else finalLatLng.fairwayCenterLongitude
                                // Fairway path, both fairway distances, the centre point, sectors
                                // and hazards are copied whatever their values.
                                matchedHit.fairwayPath = finalLatLng.fairwayPath
                                matchedHit.distanceFairwayDown =
                                    finalLatLng.distanceFairwayDown
                                matchedHit.distanceCenterFairway =
                                    finalLatLng.distanceCenterFairway
                                matchedHit.fairwayCenterLatitude =
                                    finalLatLng.fairwayCenterLatitude
                                matchedHit.fairwayCenterLongitude =
                                    finalLatLng.fairwayCenterLongitude
                                matchedHit.sectors = finalLatLng.sectors
                                matchedHit.hazards = finalLatLng.hazards

                                // The course row is reread inside the transaction and its
                                // latitudeAndLongitudes replaced by matchedHit; unlike the par
                                // write, this one reports through success and error callbacks,
                                // which only log in debug builds.
                                realmDataBaseProvider?.realm()?.executeTransactionAsync ({ realm2 ->

                                    if (BuildConfig.DEBUG) {
                                        Log.e("TAG", "onHoleWrite  Sector And Greens In Room")
                                    }

                                    val model =
                                        realm2.where(CourseDataModel::class.java)?.equalTo(
                                            Constants.LOCAL_COURSE_ID_DB,
                                            uniCurrentCourseId
                                        )?.findFirst()


                                    model?.latitudeAndLongitudes = matchedHit
                                    realm2.copyToRealmOrUpdate(model)
                                }, {
                                    // handle realm transaction success

                                    if (BuildConfig.DEBUG) {
                                        Log.e("TAG", "onHoleWrite  complete Sector And Greens")
                                    }

                                }, { error ->
                                    // handle realm transaction error
                                    if (BuildConfig.DEBUG) {
                                        Log.e(
                                            "TAG",
                                            "Not write Db ${error.message}"
                                        )
                                    }
                                })
                            }
                        }
                    }

                // With a round loaded, the new index becomes previousHoleIndex and the visit is
                // recorded on the UI thread with the 0-based hole index, or null when the viewer
                // passed no hole.
                if (realmRoundDetailsModel != null) {
                    previousHoleIndex = courseCurrentHoleIndex
                    runOnUiThread {
                        updateUserHoleVisit(if (holeWithinCourse != null) holeWithinCourse.holeNumber - 1 else null)
                    }
                }

            }

            // A failed hole change is ignored, so all per-hole state stays as it was.
            override fun onHoleFailed() {

            }
        })
    }
}
