/*
 * Stores golf rounds in Realm and keeps each round's totals in step with its holes. It creates
 * round and hole records from JSON, and it writes per-hole scores, shots and GPS trail points.
 * After most hole changes it rescans every hole in the round's roundData and rewrites the round
 * totals. Asynchronous writes report a RealmTransactionType to the one listener given to init, and
 * two visit-marking methods ignore failures. Blocking writes and all reads run on the caller's
 * thread and report nothing. init must be called first; until then realm is null and every method
 * does nothing, returning null, an empty list or an empty JSON object.
 */
package com.jalsano.realm

import android.location.Location
import com.jalsano.data.GetTrackLineModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScoreAllShortsDataModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.realm.RealmTransactionType.*
import com.jalsano.utils.getCurrentDate
import com.jalsano.utils.isCompleteRound
import com.jalsano.utils.modifiedStablefordPoints
import com.jalsano.utils.stablefordPoints
import com.google.gson.JsonObject
import io.realm.Realm
import org.bson.codecs.ObjectIdGenerator
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Keeps one Realm instance, opened on the thread that calls init. executeTransactionAsync needs
 * that thread to have a Looper, and its success and error callbacks run back on that thread.
 */
class RealmDataBaseProvider {
    /**
     * Null until init runs. Every method reaches Realm through a safe call, so any call made
     * before init is skipped.
     */
    private var realm: Realm? = null
    /**
     * Receives the success or failure of each asynchronous write, tagged with a
     * RealmTransactionType. Each call to init replaces it.
     */
    private var listener: OnRealmDataSetChangeListener? = null
    /**
     * Set only by init and never cleared in this class.
     */
    var isInitialized = false

    /**
     * Opens the default Realm and stores the listener. A second call replaces both the realm and
     * the listener.
     */
    fun init(listener: OnRealmDataSetChangeListener) {
        // The instance belongs to the calling thread, so every later blocking call must come from
        // that same thread.
        this.realm = Realm.getDefaultInstance()
        this.listener = listener
        isInitialized = true
    }

    /**
     * Creates a new round in the background. It reports INSERT on commit, or INSERT with the
     * wrapped error if parsing or creation throws.
     */
    fun insertRoundDetails(json: JSONObject) {
        realm?.executeTransactionAsync({ realm ->
            realm.createObjectFromJson(RealmRoundDetailsModel::class.java, json)?.apply {
                // Stamped after the JSON is parsed, so any creation time in the JSON is
                // overwritten. checkIfPreviousRoundAvailable measures the round's age from this
                // value.
                this.roundCreatedTimeMillis = System.currentTimeMillis()
            }
        }, {
            listener?.onDataSetChangedSuccess(INSERT)
        }, {
            listener?.onDataSetChangedFailure(INSERT, Exception(it))
        })
    }

    /**
     * Creates a round and appends it to its team grouping in the same transaction, so either both
     * exist afterwards or neither does.
     */
    fun insertMultiRoundDetails(teamId: String, json: JSONObject) {
        realm?.executeTransactionAsync({ realm ->
            val allRound =
                realm.where(RealmAllRoundDataModel::class.java).equalTo("teamId", teamId).findFirst()
            val roundDetails =
                realm.createObjectFromJson(RealmRoundDetailsModel::class.java, json)?.apply {
                    this.roundCreatedTimeMillis = System.currentTimeMillis()
                }
            if (allRound != null) {
                // roundDetails can be null here, as the safe call allows, in which case null is
                // what gets added to the list.
                allRound.roundList?.add(roundDetails)
            } else {
                // No grouping exists yet, so a new one is made with teamId as its primary-key
                // value before the round is added.
                val allRoundObject = realm.createObject(RealmAllRoundDataModel::class.java, teamId)
                allRoundObject.roundList?.add(roundDetails)
            }
        }, {
            listener?.onDataSetChangedSuccess(INSERT_MULTI)

        }, {
            listener?.onDataSetChangedFailure(INSERT_MULTI, Exception(it))
        })
    }

    /**
     * A blocking version of insertMultiRoundDetails that reports to no listener. It uses
     * createOrUpdateObjectFromJson, so sending the same round again updates the stored round
     * instead of failing.
     */
    fun insertRoundDetailsWithNoCallBack(teamId: String, json: JSONObject) {
        // A failure cancels the whole transaction, so nothing of the row is committed; the
        // exception is only logged.
        try {
            // Runs on the caller's thread, and returns only after the commit or the rollback.
            realm?.executeTransaction {
                val allRound = it.where(RealmAllRoundDataModel::class.java)
                    .equalTo("teamId", teamId).findFirst()
                val roundDetails =
                    it.createOrUpdateObjectFromJson(RealmRoundDetailsModel::class.java, json)
                if (allRound != null) {
                    // If the round is already in the team's list it is not added a second time,
                    // and its creation time is left as it was.
                    if (allRound.roundList?.contains(roundDetails) == false) {
                        roundDetails?.roundCreatedTimeMillis = System.currentTimeMillis()
                        allRound.roundList?.add(roundDetails)
                    }
                } else {
                    val allRoundObject =
                        it.createObject(RealmAllRoundDataModel::class.java, teamId)
                    // A brand-new grouping cannot yet hold the round, so the creation time is
                    // stamped without a membership check.
                    roundDetails?.roundCreatedTimeMillis = System.currentTimeMillis()
                    allRoundObject.roundList?.add(roundDetails)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates a round flagged as a combine round. It reports under the same INSERT type as
     * insertRoundDetails, so the listener cannot tell the two apart by type.
     */
    fun insertCombineRoundDetails(json: JSONObject) {
        realm?.executeTransactionAsync({ realm ->
            val roundDetails =
                realm.createObjectFromJson(RealmRoundDetailsModel::class.java, json)
            roundDetails?.isCombineActivate = true
            roundDetails?.roundCreatedTimeMillis = System.currentTimeMillis()
            // This global is written from inside the background transaction, before the commit and
            // before the success callback runs. If creation returned null, toString on the null
            // receiver stores the text "null".
            GlobalParams.courseDetailsModel.roundId = roundDetails?._id.toString()
        }, {
            listener?.onDataSetChangedSuccess(INSERT)
        }, {
            listener?.onDataSetChangedFailure(INSERT, Exception(it))
        })
    }

    /**
     * Writes one hole's score and then rebuilds the round totals from every hole. Unless isCombine
     * is set, it also writes the hole's stableford values and the round's stableford total.
     * isCombine leaves both scoring objects untouched, so a combine round keeps whatever
     * stableford values it already had.
     */
    fun insertOrUpdateScore(
        /**
         * hole score insert and little round calculation start
         * / */
        scoreDataModel: ScoreDataModel,
        id: String,
        holeId: String,
        isCombine: Boolean = false
    ) {
        // The round and the hole are looked up separately by id. The totals below include this
        // hole only if it belongs to the round's roundData.
        realm?.executeTransactionAsync({ realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", id).findFirst()
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId).findFirst()
            // Every score write clears isSync on the hole. insertHoleData is the method that sets
            // it back to true.
            holeDetails?.isSync = false
            holeDetails?.strokes = scoreDataModel.strokes
            holeDetails?.net_strokes = scoreDataModel.net_strokes
            if (!isCombine) {
                // The first score on a hole creates a scoring object, keyed by the hole's _id.
                // Later scores overwrite its four values in place.
                if (holeDetails?.scoring_value == null) {
                    val holeScoreModel =
                        realm.createObject(RealmTotalScoringValueModel::class.java, holeDetails?._id)
                    // Gross values come from strokes and net values from net_strokes. Both are
                    // scored against the par carried in scoreDataModel, not the hole's stored par.
                    holeScoreModel?.modified_stableford_net =
                        scoreDataModel.net_strokes.modifiedStablefordPoints(scoreDataModel.par)
                    holeScoreModel?.modified_stableford_gross =
                        scoreDataModel.strokes.modifiedStablefordPoints(scoreDataModel.par)
                    holeScoreModel?.stableford_net =
                        scoreDataModel.net_strokes.stablefordPoints(scoreDataModel.par)
                    holeScoreModel?.stableford_gross =
                        scoreDataModel.strokes.stablefordPoints(scoreDataModel.par)
                    holeDetails?.scoring_value = holeScoreModel
                } else {
                    // Reaching this branch means holeDetails?.scoring_value was non-null, so
                    // holeDetails itself is non-null and the plain dot compiles.
                    holeDetails.scoring_value?.modified_stableford_net =
                        scoreDataModel.net_strokes.modifiedStablefordPoints(scoreDataModel.par)
                    holeDetails.scoring_value?.modified_stableford_gross =
                        scoreDataModel.strokes.modifiedStablefordPoints(scoreDataModel.par)
                    holeDetails.scoring_value?.stableford_net =
                        scoreDataModel.net_strokes.stablefordPoints(scoreDataModel.par)
                    holeDetails.scoring_value?.stableford_gross =
                        scoreDataModel.strokes.stablefordPoints(scoreDataModel.par)
                }
            }
            holeDetails?.putts = scoreDataModel.putts
            holeDetails?.par = scoreDataModel.par
            // A null putts throws here, which cancels the whole transaction and sends UPDATE to
            // onDataSetChangedFailure. With putts of zero, isPuttsGiven becomes false, unless a
            // completed hole sets it back to true below.
            holeDetails?.isPuttsGiven = scoreDataModel.putts!! > 0

            holeDetails?.fairwayRight = scoreDataModel.fairwayRight
            holeDetails?.fairwayLeft = scoreDataModel.fairwayLeft
            holeDetails?.fairwayCenter = scoreDataModel.fairwayCenter
            // True when any of the three fairway counters is positive. For example, left 0, center
            // 1, right 0 gives true; all zero gives false.
            holeDetails?.isFairwaysGiven =
                scoreDataModel.fairwayRight > 0 || scoreDataModel.fairwayCenter > 0 || scoreDataModel.fairwayLeft > 0

            holeDetails?.approach_position_green = scoreDataModel.approach_position_green
            holeDetails?.approach_position_left = scoreDataModel.approach_position_left
            holeDetails?.approach_position_long = scoreDataModel.approach_position_long
            holeDetails?.approach_position_short = scoreDataModel.approach_position_short
            holeDetails?.approach_position_right = scoreDataModel.approach_position_right
            // GIR counts as given when any of the five approach counters is above zero.
            holeDetails?.isGirGiven =
                scoreDataModel.approach_position_green > 0 || scoreDataModel.approach_position_left > 0 ||
                        scoreDataModel.approach_position_right > 0 || scoreDataModel.approach_position_long > 0 ||
                        scoreDataModel.approach_position_short > 0

            holeDetails?.isCompleted = scoreDataModel.isCompleted
            // Set on every score write, so this hole counts toward totalHoleCompleted below
            // whether or not it is completed.
            holeDetails?.isHoleVisitedFromAutoHole = true
            // Result counters are copied only for a completed hole. An incomplete hole keeps
            // whatever counters it had before.
            if (scoreDataModel.isCompleted) {
                holeDetails?.isHoleVisited = true
                holeDetails?.isPuttsGiven = true
                holeDetails?.user_ace = scoreDataModel.user_ace
                holeDetails?.user_birdie = scoreDataModel.user_birdie
                holeDetails?.user_albatross = scoreDataModel.user_albatross
                holeDetails?.user_bogey = scoreDataModel.user_bogey
                holeDetails?.user_double_bogey = scoreDataModel.user_double_bogey
                holeDetails?.user_triple_bogey = scoreDataModel.user_triple_bogey
                holeDetails?.user_over = scoreDataModel.user_over
                holeDetails?.user_par = scoreDataModel.user_par
                holeDetails?.user_eagle = scoreDataModel.user_eagle

                holeDetails?.net_user_ace = scoreDataModel.net_user_ace
                holeDetails?.net_user_birdie = scoreDataModel.net_user_birdie
                holeDetails?.net_user_albatross = scoreDataModel.net_user_albatross
                holeDetails?.net_user_bogey = scoreDataModel.net_user_bogey
                holeDetails?.net_user_double_bogey = scoreDataModel.net_user_double_bogey
                holeDetails?.net_user_triple_bogey = scoreDataModel.net_user_triple_bogey
                holeDetails?.net_user_over = scoreDataModel.net_user_over
                holeDetails?.net_user_par = scoreDataModel.net_user_par
                holeDetails?.net_user_eagle = scoreDataModel.net_user_eagle
            }
            // From here the round totals are rebuilt in one pass over all holes, not updated by
            // the difference for this hole.
            val roundDetails1 = roundDetails?.roundData
            var sumCreateStrokes = 0
            var sumPutts = 0
            var sumAce = 0
            var sumPar = 0
            var sumAlbatross = 0
            var sumBogey = 0
            var sumBirdie = 0
            var sumDoubleBogey = 0
            var sumTripleBogey = 0
            var sumOver = 0
            var sumEagle = 0
            var fairwayCount = 0
            var holeCount = 0
            var holeVisitCount = 0
            var modifiedStablefordNetSum = 0
            var modifiedStablefordGrossSum = 0
            var stablefordNetSum = 0
            var stablefordGrossSum = 0
            var fairwayLeftSum = 0
            var fairwayRightSum = 0
            var fairwayCenterSum = 0
            var girCount = 0
            var greenHit = 0
            var rightHit = 0
            var leftHit = 0
            var longHit = 0
            var shortHit = 0
            // The !! throws if the round was not found or has no roundData. That rolls back the
            // hole edits above as well.
            roundDetails1!!.forEach {
                // Leaves exactly the hole matching holeId flagged as the last one updated, and
                // clears the flag on every other hole.
                it.isLastUpdatedHole = it._id == holeId
                if (it.isFairwaysGiven == true) fairwayCount++
                if (it.isGirGiven == true) girCount++
                if (it.isHoleVisitedFromAutoHole) holeCount++
                if (it.isHoleVisited) holeVisitCount++
                fairwayLeftSum = fairwayLeftSum.plus(it.fairwayLeft!!)
                fairwayRightSum = fairwayRightSum.plus(it.fairwayRight!!)
                fairwayCenterSum = fairwayCenterSum.plus(it.fairwayCenter!!)
                sumCreateStrokes = sumCreateStrokes.plus(it.strokes!!)
                sumPutts = sumPutts.plus(it.putts!!)
                greenHit = greenHit.plus(it.approach_position_green!!)
                rightHit = rightHit.plus(it.approach_position_right!!)
                leftHit = leftHit.plus(it.approach_position_left!!)
                longHit = longHit.plus(it.approach_position_long!!)
                shortHit = shortHit.plus(it.approach_position_short!!)
                sumAce = sumAce.plus(it.user_ace!!)
                sumAlbatross = sumAlbatross.plus(it.user_albatross!!)
                sumBirdie = sumBirdie.plus(it.user_birdie!!)
                sumEagle = sumEagle.plus(it.user_eagle!!)
                sumBogey = sumBogey.plus(it.user_bogey!!)
                sumDoubleBogey = sumDoubleBogey.plus(it.user_double_bogey!!)
                sumTripleBogey = sumTripleBogey.plus(it.user_triple_bogey!!)
                sumPar = sumPar.plus(it.user_par!!)
                sumOver = sumOver.plus(it.user_over!!)
                // A hole with no scoring object yet adds 0 to the stableford sums.
                modifiedStablefordNetSum =
                    modifiedStablefordNetSum.plus(it.scoring_value?.modified_stableford_net ?: 0)
                modifiedStablefordGrossSum =
                    modifiedStablefordGrossSum.plus(it.scoring_value?.modified_stableford_gross
                        ?: 0)

                stablefordNetSum =
                    stablefordNetSum.plus(it.scoring_value?.stableford_net ?: 0)
                stablefordGrossSum =
                    stablefordGrossSum.plus(it.scoring_value?.stableford_gross
                        ?: 0)
            }
            roundDetails?.totalStrokes = sumCreateStrokes
            roundDetails?.totalPutts = sumPutts
            roundDetails?.total_ace = sumAce
            roundDetails?.total_par = sumPar
            roundDetails?.total_albatross = sumAlbatross
            roundDetails?.total_bogey = sumBogey
            roundDetails?.total_birdie = sumBirdie
            roundDetails?.total_double_bogey = sumDoubleBogey
            roundDetails?.total_triple_bogey = sumTripleBogey
            roundDetails?.total_over = sumOver
            roundDetails?.total_eagle = sumEagle
            // totalHoleCountFairway counts holes with any fairway data. totalHoleCompleted counts
            // holes flagged by auto-hole or by a score write. totalHoleVisited counts holes whose
            // isHoleVisited is set.
            roundDetails?.totalHoleCountFairway = fairwayCount
            roundDetails?.totalHoleCompleted = holeCount
            roundDetails?.totalHoleVisited = holeVisitCount
            if (!isCombine) {
                // The round's total scoring object uses the same class as the per-hole objects,
                // keyed by the round's _id instead of a hole's _id.
                if (roundDetails?.total_scoring_value == null) {
                    val totalHoleScoreModel =
                        realm.createObject(
                            RealmTotalScoringValueModel::class.java,
                            roundDetails?._id
                        )
                    totalHoleScoreModel?.modified_stableford_net =
                        modifiedStablefordNetSum
                    totalHoleScoreModel?.modified_stableford_gross =
                        modifiedStablefordGrossSum
                    totalHoleScoreModel?.stableford_net = stablefordNetSum
                    totalHoleScoreModel?.stableford_gross = stablefordGrossSum

                    roundDetails?.total_scoring_value = totalHoleScoreModel
                } else {
                    roundDetails.total_scoring_value?.modified_stableford_gross =
                        modifiedStablefordGrossSum
                    roundDetails.total_scoring_value?.modified_stableford_net =
                        modifiedStablefordNetSum
                    roundDetails.total_scoring_value?.stableford_gross = stablefordGrossSum
                    roundDetails.total_scoring_value?.stableford_net = stablefordNetSum
                }
            }
            if (fairwayCount > 0) {
                roundDetails?.total_fairwayCenter = ((fairwayCenterSum * 100) / fairwayCount).toDouble()
                roundDetails?.total_fairwayRight = ((fairwayRightSum * 100) / fairwayCount).toDouble()
                roundDetails?.total_fairwayLeft = ((fairwayLeftSum * 100) / fairwayCount).toDouble()
            }
            if (girCount > 0) {
                // Works the same way over GIR holes. For example, greenHit 5 over girCount 8 gives
                // 500 / 8 = 62, stored as 62.0.
                roundDetails?.approach_position_green_percentage = ((greenHit * 100) / girCount).toDouble()
                roundDetails?.approach_position_left_percentage = ((leftHit * 100) / girCount).toDouble()
                roundDetails?.approach_position_right_percentage = ((rightHit * 100) / girCount).toDouble()
                roundDetails?.approach_position_long_percentage = ((longHit * 100) / girCount).toDouble()
                roundDetails?.approach_position_short_percentage = ((shortHit * 100) / girCount).toDouble()
            }
            /**
             * hole score insert and little round calculation end
             * / */
        }, {
            // Runs after the commit, on the thread that opened the Realm.
            listener?.onDataSetChangedSuccess(UPDATE)

        }, {
            listener?.onDataSetChangedFailure(UPDATE, Exception(it))

        })
    }

    /**
     * A lighter score write reported as SHORTCUT_UPDATE. It touches only strokes, putts,
     * completion and result counters. It leaves stableford values, fairway and approach data and
     * isLastUpdatedHole alone, and rebuilds only the matching round totals.
     */
    fun insertScore(
        userId: String,
        holeId: String,
        scoreDataModel: ScoreDataModel
    ) {
        realm?.executeTransactionAsync({ realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("userId", userId)
                    .findFirst()
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId).findFirst()
            holeDetails?.isSync = false
            holeDetails?.strokes = scoreDataModel.strokes
            holeDetails?.putts = scoreDataModel.putts
            holeDetails?.isCompleted = scoreDataModel.isCompleted
            holeDetails?.isHoleVisitedFromAutoHole = true
            // Putts count as given only once the hole is completed. Unlike insertOrUpdateScore,
            // there is no putts > 0 check here.
            if (scoreDataModel.isCompleted) {
                holeDetails?.isHoleVisited = true
                holeDetails?.isPuttsGiven = true
                holeDetails?.user_ace = scoreDataModel.user_ace
                holeDetails?.user_birdie = scoreDataModel.user_birdie
                holeDetails?.user_albatross = scoreDataModel.user_albatross
                holeDetails?.user_bogey = scoreDataModel.user_bogey
                holeDetails?.user_double_bogey = scoreDataModel.user_double_bogey
                holeDetails?.user_triple_bogey = scoreDataModel.user_triple_bogey
                holeDetails?.user_over = scoreDataModel.user_over
                holeDetails?.user_par = scoreDataModel.user_par
                holeDetails?.user_eagle = scoreDataModel.user_eagle
            }
            val roundDetails1 = roundDetails?.roundData
            var sumCreateStrokes = 0
            var sumPutts = 0
            var sumAce = 0
            var sumPar = 0
            var sumAlbatross = 0
            var sumBogey = 0
            var sumBirdie = 0
            var sumDoubleBogey = 0
            var sumTripleBogey = 0
            var sumOver = 0
            var sumEagle = 0
            var holeCount = 0
            var holeVisitCount = 0
            // A missing round, or any hole with a null counted field, throws and rolls back the
            // hole changes above.
            roundDetails1!!.forEach {
                if (it.isHoleVisitedFromAutoHole) holeCount++
                if (it.isHoleVisited) holeVisitCount++
                sumCreateStrokes = sumCreateStrokes.plus(it.strokes!!)
                sumPutts = sumPutts.plus(it.putts!!)
                sumAce = sumAce.plus(it.user_ace!!)
                sumAlbatross = sumAlbatross.plus(it.user_albatross!!)
                sumBirdie = sumBirdie.plus(it.user_birdie!!)
                sumEagle = sumEagle.plus(it.user_eagle!!)
                sumBogey = sumBogey.plus(it.user_bogey!!)
                sumDoubleBogey = sumDoubleBogey.plus(it.user_double_bogey!!)
                sumTripleBogey = sumTripleBogey.plus(it.user_triple_bogey!!)
                sumPar = sumPar.plus(it.user_par!!)
                sumOver = sumOver.plus(it.user_over!!)
            }
            roundDetails?.totalStrokes = sumCreateStrokes
            roundDetails?.totalPutts = sumPutts
            roundDetails?.total_ace = sumAce
            roundDetails?.total_par = sumPar
            roundDetails?.total_albatross = sumAlbatross
            roundDetails?.total_bogey = sumBogey
            roundDetails?.total_birdie = sumBirdie
            roundDetails?.total_double_bogey = sumDoubleBogey
            roundDetails?.total_triple_bogey = sumTripleBogey
            roundDetails?.total_over = sumOver
            roundDetails?.total_eagle = sumEagle
            // Both hole counts are recomputed from the flags across the whole round, so the hole
            // just written is included.
            roundDetails?.totalHoleCompleted = holeCount
            roundDetails?.totalHoleVisited = holeVisitCount
            /**
             * hole score insert and little round calculation end
             * / */
        }, {
            listener?.onDataSetChangedSuccess(SHORTCUT_UPDATE)

        }, {
            listener?.onDataSetChangedFailure(SHORTCUT_UPDATE, Exception(it))

        })
    }

    /**
     * Appends one shot to a hole, then recomputes the round's longest drive and average drive over
     * every shot in the round. It reports CLUB_UPDATE.
     */
    fun insertClub(scoreAllShortsDataModel: ScoreAllShortsDataModel) {
        realm?.executeTransactionAsync({ realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", scoreAllShortsDataModel.roundId)
                    .findFirst()
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", scoreAllShortsDataModel.holeId)
                    .findFirst()
            holeDetails?.isSync = false
            // Built as an unmanaged object and then added to the hole's managed allShots list,
            // which stores it in Realm as part of this transaction.
            val shotModel = RealmAllShortsModel()
            shotModel.clubId = scoreAllShortsDataModel.clubId
            shotModel._id = scoreAllShortsDataModel._id
            shotModel.distance = scoreAllShortsDataModel.distance
            shotModel.lat = scoreAllShortsDataModel.lat
            shotModel.lng = scoreAllShortsDataModel.lng
            shotModel.short_title = scoreAllShortsDataModel.short_title
            shotModel.club_name = scoreAllShortsDataModel.club_name
            shotModel.club_icon = scoreAllShortsDataModel.clubIcon
            shotModel.light_image = scoreAllShortsDataModel.clubIconLight
            shotModel.dark_image = scoreAllShortsDataModel.clubIconDark
            // The shot type is taken from the global course details, not from the input model.
            shotModel.shot_type = GlobalParams.courseDetailsModel.shot_type
            shotModel.centerIntersectDistance = scoreAllShortsDataModel.centerIntersectDistance
            shotModel.intersectionLat = scoreAllShortsDataModel.intersectionLat
            shotModel.intersectionLng = scoreAllShortsDataModel.intersectionLng
            // A null side is stored as an empty string.
            shotModel.side = scoreAllShortsDataModel.side ?: ""
            holeDetails?.allShots?.add(shotModel)
            // Adding any shot marks the hole's start location as custom.
            holeDetails?.isCustomStartLocation = true
            // longDriveList gathers every shot's distance in the round, with null counted as 0.
            // longArgDriveList gathers only shots titled "d" (ignoring case) on holes with par
            // above 3.
            val longDriveList: MutableList<Int> = ArrayList()
            val longArgDriveList: MutableList<Int> = ArrayList()
            // The !! throws if the round is missing, which aborts the transaction so the shot is
            // not stored. A hole whose allShots is null also throws at the size check.
            roundDetails?.roundData!!.forEach { roundData ->
                if (roundData.allShots?.size!! > 0) {
                    roundData.allShots?.forEach {
                        longDriveList.add(it.distance ?: 0)
                        if (it.short_title.equals("d", true) && roundData.par!! > 3) {
                            longArgDriveList.add(it.distance ?: 0)
                        }
                    }
                }
            }
            if (longDriveList.isNotEmpty()) {
                // For example, shot distances 210, 0 and 245 give a longest_drive of 245. Drives
                // of 240 and 260 on par-4 or par-5 holes give an avg_drive of 250.0.
                roundDetails?.longest_drive = longDriveList.max()
            } else {
                roundDetails?.longest_drive = 0
            }
            if (longArgDriveList.isNotEmpty()) {
                roundDetails?.avg_drive = longArgDriveList.average()
            } else {
                roundDetails?.avg_drive = 0.0
            }
        }, {
            listener?.onDataSetChangedSuccess(CLUB_UPDATE)

        }, {
            listener?.onDataSetChangedFailure(CLUB_UPDATE, Exception(it))

        })
    }

    /**
     * Saves a GPS position as the hole's start and clears isFSPlaymaker. If the hole is not found,
     * nothing changes but SET_START_LOCATION success is still reported.
     */
    fun setCustomStartLocation(location: Location, holeId: String) {
        realm?.executeTransactionAsync({ realm ->
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId).findFirst()
            holeDetails?.startLat = location.latitude
            holeDetails?.startLon = location.longitude
            holeDetails?.isCustomStartLocation = true
            holeDetails?.isSync = false
            holeDetails?.isFSPlaymaker = false
        }, {
            listener?.onDataSetChangedSuccess(SET_START_LOCATION)

        }, {
            listener?.onDataSetChangedFailure(SET_START_LOCATION, Exception(it))

        })
    }

    /**
     * Upserts a hole from JSON and then rebuilds every round total. This combines the score totals
     * of insertOrUpdateScore, always including stableford, with the drive statistics of
     * insertClub. It reports HOLE_UPDATE.
     */
    fun insertHoleData(json: JSONObject) {
        realm?.executeTransactionAsync({ realm ->
            val holeData =
                realm.createOrUpdateObjectFromJson(RealmRoundDataModel::class.java, json)
            holeData.isHoleVisitedFromAutoHole = true
            // Marked synced, the opposite of the score writes, which clear this flag.
            holeData.isSync = true
            // A hole that arrives with shots counts as having a custom start location. A null
            // allShots list throws here.
            if (holeData.allShots?.size!! > 0) {
                holeData.isCustomStartLocation = true
            }
            // The round is found through the hole's own roundId. If no such round is stored, the
            // !! below aborts the whole upsert.
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", holeData.roundId)
                    .findFirst()
            val longDriveList: MutableList<Int> = ArrayList()
            val longArgDriveList: MutableList<Int> = ArrayList()
            val roundDetails1 = roundDetails!!.roundData
            var sumCreateStrokes = 0
            var sumPutts = 0
            var sumAce = 0
            var sumPar = 0
            var sumAlbatross = 0
            var sumBogey = 0
            var sumBirdie = 0
            var sumDoubleBogey = 0
            var sumTripleBogey = 0
            var sumOver = 0
            var sumEagle = 0
            var fairwayCount = 0
            var holeCount = 0
            var holeVisitCount = 0
            var modifiedStablefordNetSum = 0
            var modifiedStablefordGrossSum = 0
            var fairwayLeftSum = 0
            var fairwayRightSum = 0
            var fairwayCenterSum = 0
            var girCount = 0
            var greenHit = 0
            var rightHit = 0
            var leftHit = 0
            var longHit = 0
            var shortHit = 0
            var stablefordNetSum = 0
            var stablefordGrossSum = 0
            roundDetails1!!.forEach {
                // Leaves only the upserted hole flagged as the last one updated.
                it.isLastUpdatedHole = it._id == holeData._id
                if (it.isFairwaysGiven == true) fairwayCount++
                if (it.isGirGiven == true) girCount++
                if (it.isHoleVisitedFromAutoHole) holeCount++
                if (it.isHoleVisited) holeVisitCount++
                fairwayLeftSum = fairwayLeftSum.plus(it.fairwayLeft!!)
                fairwayRightSum = fairwayRightSum.plus(it.fairwayRight!!)
                fairwayCenterSum = fairwayCenterSum.plus(it.fairwayCenter!!)
                sumCreateStrokes = sumCreateStrokes.plus(it.strokes!!)
                sumPutts = sumPutts.plus(it.putts!!)
                greenHit = greenHit.plus(it.approach_position_green!!)
                rightHit = rightHit.plus(it.approach_position_right!!)
                leftHit = leftHit.plus(it.approach_position_left!!)
                longHit = longHit.plus(it.approach_position_long!!)
                shortHit = shortHit.plus(it.approach_position_short!!)
                // Here a null result counter counts as 0. The strokes, putts, fairway and approach
                // fields still use !! and throw on null.
                sumAce = sumAce.plus(it.user_ace ?: 0)
                sumAlbatross = sumAlbatross.plus(it.user_albatross ?: 0)
                sumBirdie = sumBirdie.plus(it.user_birdie ?: 0)
                sumEagle = sumEagle.plus(it.user_eagle ?: 0)
                sumBogey = sumBogey.plus(it.user_bogey ?: 0)
                sumDoubleBogey = sumDoubleBogey.plus(it.user_double_bogey ?: 0)
                sumTripleBogey = sumTripleBogey.plus(it.user_triple_bogey ?: 0)
                sumPar = sumPar.plus(it.user_par ?: 0)
                sumOver = sumOver.plus(it.user_over ?: 0)
                modifiedStablefordNetSum =
                    modifiedStablefordNetSum.plus(it.scoring_value?.modified_stableford_net ?: 0)
                modifiedStablefordGrossSum =
                    modifiedStablefordGrossSum.plus(it.scoring_value?.modified_stableford_gross
                        ?: 0)
                stablefordNetSum =
                    stablefordNetSum.plus(it.scoring_value?.stableford_net ?: 0)
                stablefordGrossSum =
                    stablefordGrossSum.plus(it.scoring_value?.stableford_gross
                        ?: 0)
                if (it.allShots?.size!! > 0) {
                    it.allShots?.forEach { allShot ->
                        longDriveList.add(allShot.distance ?: 0)
                        if (allShot.short_title.equals("d", true) && it.par!! > 3) {
                            longArgDriveList.add(allShot.distance ?: 0)
                        }
                    }
                }
            }
            roundDetails.totalStrokes = sumCreateStrokes
            roundDetails.totalPutts = sumPutts
            roundDetails.total_ace = sumAce
            roundDetails.total_par = sumPar
            roundDetails.total_albatross = sumAlbatross
            roundDetails.total_bogey = sumBogey
            roundDetails.total_birdie = sumBirdie
            roundDetails.total_double_bogey = sumDoubleBogey
            roundDetails.total_triple_bogey = sumTripleBogey
            roundDetails.total_over = sumOver
            roundDetails.total_eagle = sumEagle
            roundDetails.totalHoleCountFairway = fairwayCount
            roundDetails.totalHoleCompleted = holeCount
            roundDetails.totalHoleVisited = holeVisitCount
            // There is no isCombine switch here, so the round's stableford total is created or
            // refreshed on every hole upsert.
            if (roundDetails.total_scoring_value == null) {
                val totalHoleScoreModel =
                    realm.createObject(RealmTotalScoringValueModel::class.java, roundDetails._id)
                totalHoleScoreModel?.modified_stableford_net = modifiedStablefordNetSum
                totalHoleScoreModel?.modified_stableford_gross = modifiedStablefordGrossSum
                totalHoleScoreModel?.stableford_net = stablefordNetSum
                totalHoleScoreModel?.stableford_gross = stablefordGrossSum

                roundDetails.total_scoring_value = totalHoleScoreModel
            } else {
                roundDetails.total_scoring_value?.modified_stableford_gross =
                    modifiedStablefordGrossSum
                roundDetails.total_scoring_value?.modified_stableford_net =
                    modifiedStablefordNetSum
                roundDetails.total_scoring_value?.stableford_gross = stablefordGrossSum
                roundDetails.total_scoring_value?.stableford_net = stablefordNetSum
            }
            if (fairwayCount > 0) {
                roundDetails.total_fairwayCenter = ((fairwayCenterSum * 100) / fairwayCount).toDouble()
                roundDetails.total_fairwayRight = ((fairwayRightSum * 100) / fairwayCount).toDouble()
                roundDetails.total_fairwayLeft = ((fairwayLeftSum * 100) / fairwayCount).toDouble()
            }
            if (girCount > 0) {
                roundDetails.approach_position_green_percentage = ((greenHit * 100) / girCount).toDouble()
                roundDetails.approach_position_left_percentage = ((leftHit * 100) / girCount).toDouble()
                roundDetails.approach_position_right_percentage = ((rightHit * 100) / girCount).toDouble()
                roundDetails.approach_position_long_percentage = ((longHit * 100) / girCount).toDouble()
                roundDetails.approach_position_short_percentage = ((shortHit * 100) / girCount).toDouble()
            }
            // Drive statistics are gathered in the same pass as the totals, using the same rules
            // as insertClub.
            if (longDriveList.isNotEmpty()) {
                roundDetails.longest_drive = longDriveList.max()
            } else {
                roundDetails.longest_drive = 0
            }
            if (longArgDriveList.isNotEmpty()) {
                roundDetails.avg_drive = longArgDriveList.average()
            } else {
                roundDetails.avg_drive = 0.0
            }
        }, {
            listener?.onDataSetChangedSuccess(HOLE_UPDATE)

        }, {
            listener?.onDataSetChangedFailure(HOLE_UPDATE, Exception(it))

        })
    }

    /**
     * Deletes one shot by its id, marks the hole unsynced and recomputes the round's drive
     * statistics. It reports CLUB_DELETE.
     */
    fun deleteClub(id: String, shotId: String, holeId: String?) {
        realm?.executeTransactionAsync({ realm ->
            val shotModel =
                realm.where(RealmAllShortsModel::class.java).equalTo("_id", shotId).findFirst()
            // Deleting the object also removes it from any allShots list that held it, so the scan
            // below no longer sees it.
            shotModel?.deleteFromRealm()
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", id).findFirst()
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId).findFirst()
            // The hole is used only for this flag. The shot itself was found by shotId alone, not
            // looked up within this hole.
            holeDetails?.isSync = false
            val longDriveList: MutableList<Int> = ArrayList()
            val longArgDriveList: MutableList<Int> = ArrayList()
            roundDetails?.roundData!!.forEach { roundData ->
                if (roundData.allShots?.size!! > 0) {
                    roundData.allShots?.forEach {
                        // Unlike insertClub, a null distance here throws. That cancels the
                        // transaction, so the deletion is rolled back too.
                        longDriveList.add(it.distance!!)
                        if (it.short_title.equals("d", true) && roundData.par!! > 3) {
                            longArgDriveList.add(it.distance ?: 0)
                        }
                    }
                }
            }
            if (longDriveList.isNotEmpty()) {
                roundDetails?.longest_drive = longDriveList.max()
            } else {
                roundDetails?.longest_drive = 0
            }
            if (longArgDriveList.isNotEmpty()) {
                roundDetails?.avg_drive = longArgDriveList.average()
            } else {
                roundDetails?.avg_drive = 0.0
            }
        }, {
            listener?.onDataSetChangedSuccess(CLUB_DELETE)

        }, {
            listener?.onDataSetChangedFailure(CLUB_DELETE, Exception(it))

        })
    }

    /**
     * A blocking write of the round type. A missing round leaves nothing changed.
     */
    fun changeRoundType(roundType: String, roundId: String) {
        realm?.executeTransaction { realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", roundId)
                    .findFirst()
            roundDetails?.roundType = roundType
        }
    }

    /**
     * for track user position in that hole detect user is available on specific hole
     * / */
    fun changeIsHoleVisit(
        roundId: String, holeId: String
    ) {
        // Sets the hole's isHoleVisited flag and recounts totalHoleVisited across the round. It
        // reports VISIT on success; its failure callback is empty, so errors reach no listener.
        realm?.executeTransactionAsync({ realm ->
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId)
                    .findFirst()
            holeDetails?.isHoleVisited = true
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", roundId)
                    .findFirst()
            // A missing round, or one with null roundData, throws and rolls back the flag set
            // above.
            val roundDetails1 = roundDetails!!.roundData
            var visitHoleCount = 0
            roundDetails1!!.forEach {
                if (it.isHoleVisited) visitHoleCount++
            }

            roundDetails.totalHoleVisited = visitHoleCount
        }, {
            listener?.onDataSetChangedSuccess(VISIT)

        }, {})
    }

    /**
     * A blocking twin of changeIsHoleVisit. An exception inside executeTransaction cancels the
     * transaction and is rethrown to the caller.
     */
    fun changeIsHoleVisitNotAsync(roundId: String, holeId: String) {
        realm?.executeTransaction { realm ->
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId).findFirst()
            holeDetails?.isHoleVisited = true
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", roundId).findFirst()
            val roundDetails1 = roundDetails!!.roundData
            var visitHoleCount = 0
            roundDetails1!!.forEach {
                if (it.isHoleVisited) visitHoleCount++
            }
            roundDetails.totalHoleVisited = visitHoleCount
        }

    }

    /**
     * Stores the commute value on the round. A null message leaves the stored commute text
     * unchanged, but commuteValue is written either way. A missing round still reports
     * COMMUTE_UPDATE success.
     */
    fun updateSyncCommute(roundId: String, commuteMessage: String?, commuteValue: Int) {
        realm?.executeTransactionAsync({ realm1 ->
            val roundDetails =
                realm1.where(RealmRoundDetailsModel::class.java).equalTo("_id", roundId)
                    .findFirst()
            if (roundDetails != null) {
                if (commuteMessage != null) {
                    roundDetails.commute = commuteMessage
                }
                roundDetails.isUpdatedCommute = commuteValue
            }
        }, {
            listener?.onDataSetChangedSuccess(COMMUTE_UPDATE)
        }, {
            listener?.onDataSetChangedFailure(COMMUTE_UPDATE, Exception(it))
        })
    }


    /**
     * for marking user position in that hole detect user position which hole
     * / */
    fun changeIsHoleVisitFromAutoHole(
        roundId: String, holeId: String
    ) {
        // Sets the auto-hole flag and recounts totalHoleCompleted from that flag. It reports
        // VISIT, the same type as changeIsHoleVisit, and also ignores failures.
        realm?.executeTransactionAsync({ realm ->
            val holeDetails =
                realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId)
                    .findFirst()
            holeDetails?.isHoleVisitedFromAutoHole = true
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", roundId)
                    .findFirst()
            val roundDetails1 = roundDetails!!.roundData
            var visitHoleCount = 0
            roundDetails1!!.forEach {
                if (it.isHoleVisitedFromAutoHole) visitHoleCount++
            }

            roundDetails.totalHoleCompleted = visitHoleCount
        }, {
            listener?.onDataSetChangedSuccess(VISIT)

        }, {})
    }

    /**
     * A blocking delete that removes the round's children by hand: first each hole's shots, then
     * the holes and the user profile, and last the round. The children must go first, because once
     * the round is deleted its lists can no longer be read.
     */
    fun deleteRound(id: String) {
        realm?.executeTransaction { realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", id).findFirst()
            if (roundDetails != null) {
                // A round with null roundData throws here, and executeTransaction rethrows after
                // rolling back.
                roundDetails.roundData!!.forEach {
                    it.allShots?.deleteAllFromRealm()
                }
                roundDetails.roundData?.deleteAllFromRealm()
                roundDetails.user_profile?.deleteFromRealm()
                roundDetails.deleteFromRealm()
            }
        }
    }

    /**
     * Applies the same child-first deletion to every round in the team, then deletes the rounds
     * and finally the grouping.
     */
    fun deleteTeamRound(teamId: String) {
        realm?.executeTransaction { realm ->
            val allRound =
                realm.where(RealmAllRoundDataModel::class.java).equalTo("teamId", teamId)
                    .findFirst()
            if (allRound != null) {
                allRound.roundList!!.forEach { round ->
                    round?.roundData!!.forEach {
                        it.allShots?.deleteAllFromRealm()
                    }
                    round?.roundData?.deleteAllFromRealm()
                    round?.user_profile?.deleteFromRealm()
                }
                // deleteAllFromRealm deletes the round objects themselves, not just the list
                // entries.
                allRound.roundList?.deleteAllFromRealm()
                allRound.deleteFromRealm()
            }
        }
    }

    /**
     * A blocking read of the round with this _id. It returns null when the round is not found or
     * init has not run.
     */
    fun getCurrentRoundDetails(id: String): RealmRoundDetailsModel? {
        var resultData: RealmRoundDetailsModel? = null
        realm?.executeTransaction { realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", id)
                    .findFirst()
            if (roundDetails != null) {
                // copyFromRealm returns a detached copy of the round and its linked objects.
                // Changes made to the copy are not saved, and the copy stays usable after this
                // Realm moves on.
                resultData = realm.copyFromRealm(roundDetails)
            }
        }
        return resultData
    }

    /**
     * Same as getCurrentRoundDetails, but matched on userId. When several rounds share the userId,
     * only the one findFirst returns is copied.
     */
    fun getCurrentUserRoundDetails(userId: String?): RealmRoundDetailsModel? {
        var resultData: RealmRoundDetailsModel? = null
        realm?.executeTransaction { realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("userId", userId)
                    .findFirst()
            if (roundDetails != null) {
                resultData = realm.copyFromRealm(roundDetails)
            }
        }
        return resultData
    }

    /**
     * Returns a detached copy of the team grouping together with the rounds in its list, or null.
     */
    fun getCurrentTeamDetails(teamId: String): RealmAllRoundDataModel? {
        var resultData: RealmAllRoundDataModel? = null
        realm?.executeTransaction { realm ->
            val allRound =
                realm.where(RealmAllRoundDataModel::class.java).equalTo("teamId", teamId)
                    .findFirst()
            if (allRound != null) {
                resultData = realm.copyFromRealm(allRound)
            }
        }
        return resultData
    }

    /**
     * Copies every stored round. The result is an empty list when there are none or when init has
     * not run.
     */
    fun getAllRoundDetails(): List<RealmRoundDetailsModel> {
        val resultData: MutableList<RealmRoundDetailsModel> = mutableListOf()
        realm?.executeTransaction { realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).findAll()
            if (roundDetails != null) {
                val copyFromRealm = realm.copyFromRealm(roundDetails)
                if (copyFromRealm != null) {
                    resultData.addAll(copyFromRealm)
                }
            }
        }

        return resultData
    }

    /**
     * Builds a JSON string that describes the user's stored round. status is "success" only when a
     * round exists, has no playmaker_round_id and was created less than 12 hours ago. If a round
     * exists, its id, score, course and age in minutes are added whatever the status. Before init,
     * the result is "{}".
     */
    fun checkIfPreviousRoundAvailable(userId: String): String {
        val jsonObject = JsonObject()
        realm?.executeTransaction { realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("userId", userId)
                    .findFirst()
            if (roundDetails != null) {
                // Both values truncate. For example, 5,400,000 ms elapsed gives 90 minutes and 1
                // hour, and 719 minutes gives 11 hours, which still counts as under 12.
                val min = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - roundDetails.roundCreatedTimeMillis)
                val hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - roundDetails.roundCreatedTimeMillis)
                // A playmaker round gives error status whatever its age, and this check runs
                // before the age test.
                if (!roundDetails.playmaker_round_id.isNullOrEmpty()) {
                    jsonObject.addProperty("status", "error")
                    jsonObject.addProperty("team_id", "")
                } else if (hours < 12) {
                    jsonObject.addProperty("status", "success")
                    jsonObject.addProperty("team_id", roundDetails.team_id ?: "")
                    jsonObject.addProperty(
                        "is_creator",
                        roundDetails.user_profile?.is_creator == true
                    )
                    jsonObject.addProperty(
                        "is_creator",
                        roundDetails.user_profile?.is_creator == true
                    )
                    // The completion flag comes from the isCompleteRound helper.
                    jsonObject.addProperty("is_complete", roundDetails.isCompleteRound())
                } else {
                    jsonObject.addProperty("status", "error")
                    jsonObject.addProperty("team_id", "")
                }
                // Added in both branches above, so an error response for an old or playmaker round
                // still carries round_id and the other details.
                jsonObject.addProperty("round_id", roundDetails._id)
                jsonObject.addProperty("total_score", roundDetails.totalStrokes)
                jsonObject.addProperty("course_id", roundDetails.courseId)
                jsonObject.addProperty("course_name", roundDetails.courseName)
                jsonObject.addProperty("round_time", min)
            } else {
                jsonObject.addProperty("status", "error")
                jsonObject.addProperty("team_id", "")
            }
        }
        return jsonObject.toString()
    }

    /**
     * Blocking. It deletes every object of every class in this Realm, including rounds, teams,
     * holes, shots and trails.
     */
    fun deleteAll() {
        realm?.executeTransaction { realm ->
            realm.deleteAll()
        }
    }

    /**
     * Flags the round as saved by the user. It reports HOLE_UPDATE, the same type insertHoleData
     * uses.
     */
    fun setIsUserEndedTheRound(roundId: String) {
        realm?.executeTransactionAsync({ realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("_id", roundId).findFirst()
            roundDetails?.isRoundSave = true
        }, {
            listener?.onDataSetChangedSuccess(HOLE_UPDATE)
        }, {
            listener?.onDataSetChangedFailure(HOLE_UPDATE, Exception(it))
        })
    }

    /**
     * Adds one GPS point to a hole's trail. A point closer than 4.5 metres to the last point
     * replaces it, so small jitter does not grow the trail; a farther point is appended. A missing
     * hole changes nothing, but TRACK_PATH success is still reported.
     */
    fun insertTrackDataInHole(holeId: String, lat: Double, lng: Double, type: String) {
        realm?.executeTransactionAsync({ realm ->
            val holeDetails = realm.where(RealmRoundDataModel::class.java).equalTo("_id", holeId).findFirst()
            holeDetails?.let {
                val trackPathModel = RealmTrackPathModel().apply {
                    // Each point gets a fresh ObjectId string, so two points are never linked by
                    // id.
                    _id = ObjectIdGenerator().generate().toString()
                    this.lat = lat
                    this.lng = lng
                    this.dotType = type
                    this.holeId = holeId
                    this.createdAt = getCurrentDate()
                }
                if (it.trail_line.isNotEmpty()) {
                    val lastLocation = it.trail_line.last()
                    // If the last point lacks a latitude or longitude, the new point is dropped
                    // and isSyncTrail is left as it was.
                    if (lastLocation?.lat != null && lastLocation.lng != null) {
                        val sourceLocation = Location("")
                        lastLocation.lat?.let { lastLat ->
                            sourceLocation.latitude = lastLat
                        }
                        lastLocation.lng?.let { lastLng ->
                            sourceLocation.longitude = lastLng
                        }
                        val destinationLocation = Location("")
                        destinationLocation.latitude = lat
                        destinationLocation.longitude = lng
                        // distanceTo returns metres. For example, a last point 3 m away is
                        // replaced, while one 6 m away gets a new point appended after it.
                        val distance = sourceLocation.distanceTo(destinationLocation)
                        if (distance > 4.5) {
                            it.trail_line.add(trackPathModel)
                            it.isSyncTrail = false
                        } else {
                            it.trail_line[it.trail_line.lastIndex] = trackPathModel
                            it.isSyncTrail = false
                        }
                    }
                } else {
                    // An empty trail takes its first point with no distance check.
                    it.trail_line.add(trackPathModel)
                    it.isSyncTrail = false
                }
            }
        } ,{
            listener?.onDataSetChangedSuccess(TRACK_PATH)
        }, {
            listener?.onDataSetChangedFailure(TRACK_PATH, Exception(it))
        })
    }

    /**
     * A blocking write of the trails the server has logged: each stored hole's points are replaced
     * by the logged ones and its trail counts as synced. Holes not stored here are skipped.
     */
    fun insertTrailWithNoCallBack(list: List<GetTrackLineModel.Data>) {
        realm?.executeTransaction {
            list.forEach { trail ->
                val holeDetails = it.where(RealmRoundDataModel::class.java).equalTo("_id", trail.hole_id).findFirst()
                    ?: return@forEach
                holeDetails.trail_line.clear()
                trail.trail_line.forEach { point ->
                    holeDetails.trail_line.add(RealmTrackPathModel().apply {
                        // Stored points get new ids rather than any id the server sent.
                        _id = ObjectIdGenerator().generate().toString()
                        lat = point.lat
                        lng = point.lng
                        dotType = point.dotType
                        holeId = trail.hole_id
                        createdAt = point.createdAt
                    })
                }
                holeDetails.isSyncTrail = true
            }
        }
    }

    /**
     * A blocking write that marks a hole's trail as synced. A missing hole is ignored.
     */
    fun updateSyncTrailData(holeId: String) {
        realm?.executeTransaction {
            val holeDetails =
                it.where(RealmRoundDataModel::class.java).equalTo("_id", holeId).findFirst()
            holeDetails?.isSyncTrail = true
        }
    }

    /**
     * Copies React-side round data onto the user's stored round by position, then rebuilds the
     * round totals and drive statistics, without stableford values or isLastUpdatedHole.
     * GlobalParams.isRoundDataReceivedFromRN is set in both callbacks, so it marks the attempt as
     * finished whether it succeeded or not. If the user has no stored round, nothing changes but
     * success is still reported.
     */
    fun insertDataInRealmFromReact(userId: String?, roundDetailsData: RoundDetailsModel.Data, golfClubModel: GolfClubModel?) {
        realm?.executeTransactionAsync({ realm ->
            val roundDetails =
                realm.where(RealmRoundDetailsModel::class.java).equalTo("userId", userId).findFirst()
            if (roundDetails != null) {
                // Holes are matched by list index, not by id. An input hole beyond the stored
                // count has getOrNull return null and is skipped.
                roundDetailsData.roundData.forEachIndexed { index, roundData ->
                    val holeData = roundDetails.roundData?.getOrNull(index)
                    // Recomputed on every call. A hole with 0 strokes is marked not visited even
                    // if it had been visited before.
                    holeData?.isHoleVisited = roundData.strokes > 0

                    // Update all shots
                    roundData.allShots.forEachIndexed { shotIndex, shot ->
                        val clubDetails = golfClubModel?.data?.firstOrNull { it.title == shot.short_title }
                        // Only existing shots are overwritten, matched by index. Extra input shots
                        // are not added, and stored shots beyond the input are left alone.
                        holeData?.allShots?.getOrNull(shotIndex)?.apply {
                            this.clubId = shot.clubId
                            this.club_name = shot.club_name
                            this.distance = shot.distance.toInt()
                            this.lat = shot.lat
                            this.lng = shot.lng
                            this.short_title = shot.short_title
                            // Icons come from the club whose title equals the shot's short_title.
                            // If no club matches, all three icons become null. club_icon receives
                            // the light image.
                            this.club_icon = clubDetails?.light_image
                            this.light_image = clubDetails?.light_image
                            this.dark_image = clubDetails?.dark_image
                        }
                    }

                    // Update hole data fields
                    holeData?.apply {
                        approach_position_green = roundData.approach_position_green
                        approach_position_left = roundData.approach_position_left
                        approach_position_long = roundData.approach_position_long
                        approach_position_right = roundData.approach_position_right
                        approach_position_short = roundData.approach_position_short
                        distance = roundData.distance
                        fairwayCenter = roundData.fairwayCenter
                        fairwayLeft = roundData.fairwayLeft
                        fairwayRight = roundData.fairwayRight
                        hcp = roundData.hcp
                        hole = roundData.hole
                        isCompleted = roundData.isCompleted
                        isFairwaysGiven = roundData.isFairwaysGiven
                        isGirGiven = roundData.isGirGiven
                        isPuttsGiven = roundData.isPuttsGiven
                        par = roundData.par
                        putts = roundData.putts
                        this.roundId = roundData.roundId
                        strokes = roundData.strokes
                        // The incoming counters are converted with toInt before they are stored in
                        // the Int fields.
                        user_ace = roundData.user_ace.toInt()
                        user_albatross = roundData.user_albatross.toInt()
                        user_birdie = roundData.user_birdie.toInt()
                        user_bogey = roundData.user_bogey.toInt()
                        user_double_bogey = roundData.user_double_bogey.toInt()
                        user_eagle = roundData.user_eagle.toInt()
                        user_over = roundData.user_over.toInt()
                        user_par = roundData.user_par.toInt()
                        user_triple_bogey = roundData.user_triple_bogey.toInt()

                    }
                }

                // Update round totals
                val longDriveList: MutableList<Int> = ArrayList()
                val longArgDriveList: MutableList<Int> = ArrayList()
                val roundDetails1 = roundDetails.roundData
                var sumCreateStrokes = 0
                var sumPutts = 0
                var sumAce = 0
                var sumPar = 0
                var sumAlbatross = 0
                var sumBogey = 0
                var sumBirdie = 0
                var sumDoubleBogey = 0
                var sumTripleBogey = 0
                var sumOver = 0
                var sumEagle = 0
                var fairwayCount = 0
                var holeCount = 0
                var holeVisitCount = 0
                var fairwayLeftSum = 0
                var fairwayRightSum = 0
                var fairwayCenterSum = 0
                var girCount = 0
                var greenHit = 0
                var rightHit = 0
                var leftHit = 0
                var longHit = 0
                var shortHit = 0

                // Any stored hole with a null counted field throws here, which rolls back all the
                // copying above.
                roundDetails1!!.forEach {
                    if (it.isFairwaysGiven == true) fairwayCount++
                    if (it.isGirGiven == true) girCount++
                    if (it.isHoleVisitedFromAutoHole) holeCount++
                    if (it.isHoleVisited) holeVisitCount++
                    fairwayLeftSum = fairwayLeftSum.plus(it.fairwayLeft!!)
                    fairwayRightSum = fairwayRightSum.plus(it.fairwayRight!!)
                    fairwayCenterSum = fairwayCenterSum.plus(it.fairwayCenter!!)
                    sumCreateStrokes = sumCreateStrokes.plus(it.strokes!!)
                    sumPutts = sumPutts.plus(it.putts!!)
                    greenHit = greenHit.plus(it.approach_position_green!!)
                    rightHit = rightHit.plus(it.approach_position_right!!)
                    leftHit = leftHit.plus(it.approach_position_left!!)
                    longHit = longHit.plus(it.approach_position_long!!)
                    shortHit = shortHit.plus(it.approach_position_short!!)
                    sumAce = sumAce.plus(it.user_ace!!)
                    sumAlbatross = sumAlbatross.plus(it.user_albatross!!)
                    sumBirdie = sumBirdie.plus(it.user_birdie!!)
                    sumEagle = sumEagle.plus(it.user_eagle!!)
                    sumBogey = sumBogey.plus(it.user_bogey!!)
                    sumDoubleBogey = sumDoubleBogey.plus(it.user_double_bogey!!)
                    sumTripleBogey = sumTripleBogey.plus(it.user_triple_bogey!!)
                    sumPar = sumPar.plus(it.user_par!!)
                    sumOver = sumOver.plus(it.user_over!!)
                    // Drive lists use the same rules as insertClub: every shot counts toward
                    // longest_drive, and only "d" shots on holes with par above 3 count toward
                    // avg_drive.
                    if (it.allShots?.size!! > 0) {
                        it.allShots?.forEach { allShot ->
                            longDriveList.add(allShot.distance ?: 0)
                            if (allShot.short_title.equals("d", true) && it.par!! > 3) {
                                longArgDriveList.add(allShot.distance ?: 0)
                            }
                        }
                    }
                }

                roundDetails.totalStrokes = sumCreateStrokes
                roundDetails.totalPutts = sumPutts
                roundDetails.total_ace = sumAce
                roundDetails.total_par = sumPar
                roundDetails.total_albatross = sumAlbatross
                roundDetails.total_bogey = sumBogey
                roundDetails.total_birdie = sumBirdie
                roundDetails.total_double_bogey = sumDoubleBogey
                roundDetails.total_triple_bogey = sumTripleBogey
                roundDetails.total_over = sumOver
                roundDetails.total_eagle = sumEagle
                roundDetails.totalHoleCountFairway = fairwayCount
                roundDetails.totalHoleCompleted = holeCount
                roundDetails.totalHoleVisited = holeVisitCount

                // Percentages are truncated the same way as in insertOrUpdateScore, and are left
                // unchanged when the count is zero.
                if (fairwayCount > 0) {
                    roundDetails.total_fairwayCenter = ((fairwayCenterSum * 100) / fairwayCount).toDouble()
                    roundDetails.total_fairwayRight = ((fairwayRightSum * 100) / fairwayCount).toDouble()
                    roundDetails.total_fairwayLeft = ((fairwayLeftSum * 100) / fairwayCount).toDouble()
                }
                if (girCount > 0) {
                    roundDetails.approach_position_green_percentage = ((greenHit * 100) / girCount).toDouble()
                    roundDetails.approach_position_left_percentage = ((leftHit * 100) / girCount).toDouble()
                    roundDetails.approach_position_right_percentage = ((rightHit * 100) / girCount).toDouble()
                    roundDetails.approach_position_long_percentage = ((longHit * 100) / girCount).toDouble()
                    roundDetails.approach_position_short_percentage = ((shortHit * 100) / girCount).toDouble()
                }

                if (longDriveList.isNotEmpty()) {
                    roundDetails.longest_drive = longDriveList.max()
                } else {
                    roundDetails.longest_drive = 0
                }
                if (longArgDriveList.isNotEmpty()) {
                    roundDetails.avg_drive = longArgDriveList.average()
                } else {
                    roundDetails.avg_drive = 0.0
                }
            }
        }, {
            // Set before the listener runs, so the listener already sees the flag.
            GlobalParams.isRoundDataReceivedFromRN = true
            listener?.onDataSetChangedSuccess(HOLE_UPDATE_PLAYMAKER)
        }, {
            GlobalParams.isRoundDataReceivedFromRN = true
            listener?.onDataSetChangedFailure(HOLE_UPDATE_PLAYMAKER, Exception(it))
        })
    }
}
