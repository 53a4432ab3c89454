package com.jalsano.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel

/**
 * Despite its name, avg is the running strokes-over-par total, and it stays null until some hole
 * is completed. Holes 5/par 4 and 3/par 4 give (0, 8, 2).
 */
fun TournamentRoundDetailsAllResponseModel.Data?.calculateAvgScore(): Triple<Int?, Int, Int> {
    val roundArray = this?.roundData
    var avg: Int? = null
    var totalScore = 0
    var completedHoles = 0
    
    if (roundArray.isNotNullOrEmpty()) {
        var total = 0
        roundArray?.forEach { item ->
            if (item.isCompleted == true) {
                // A hole without strokes counts as 0 against par
                total += item.strokes?.let { it - item.par.orZero() } ?: 0
                avg = total
                totalScore += item.strokes.orZero()
                completedHoles++
            }
        }
    }
    
    return Triple(avg, totalScore, completedHoles)
}


/*
* Returns last hole status
* true -> completed
* false -> uncompleted
*/
fun TournamentRoundDetailsAllResponseModel.Data?.checkLastHoleScore(): Boolean {
    val roundArray = this?.roundData
    var index = roundArray?.size.orZero().minus(1)

    when (this?.roundType) {
        "FRONT 9" -> index = 9
        "BACK 9" -> index = 17
    }
    // The index is 0-based. An empty or too short list yields false, so get() is never out of
    // range.
    return if (roundArray.isNotNullOrEmpty() && roundArray?.size.orZero() > index) roundArray?.get(index)?.isCompleted.orFalse() else false
}

/**
 * With isGross false, net_strokes replaces strokes in both the over-par total and totalScore.
 */
fun RealmRoundDetailsModel?.calculateAvgScore(isGross: Boolean = true): Triple<Int?, Int, Int> {
    var avg: Int? = null
    val roundArray = this?.roundData
    var totalScore = 0
    var completedHoles = 0

    if (roundArray.isNotNullOrEmpty()) {
        var total = 0
        roundArray?.forEach { item ->
            if (item.isCompleted.orFalse()) {
                val strokes = if (isGross) item.strokes else item.net_strokes
                total += strokes?.let { it - item.par.orZero() } ?: 0
                avg = total
                totalScore += strokes.orZero()
                completedHoles++
            }
        }
    }
    return Triple(avg, totalScore, completedHoles)
}

fun TournamentTypesEnum.isGrossCheck(): Boolean {
    return listOf(
        TournamentTypesEnum.gross,
        TournamentTypesEnum.stableford_gross,
        TournamentTypesEnum.modified_stableford_gross,
    ).contains(this@isGrossCheck)
}

/**
 * The stableford gross types are also in isGrossCheck, so both checks can be true.
 */
fun TournamentTypesEnum.isPtsCheck(): Boolean {
    return listOf(
        TournamentTypesEnum.modified_stableford_net,
        TournamentTypesEnum.stableford_gross,
        TournamentTypesEnum.stableford_net,
        TournamentTypesEnum.modified_stableford_gross,
    ).contains(this@isPtsCheck)
}

/**
 * Gives the same result as calculateAvgScore(isGross = false).
 */
fun RealmRoundDetailsModel?.calculateNetAvgScore(): Triple<Int?, Int, Int> {
    var avg: Int? = null
    val roundArray = this?.roundData
    var totalScore = 0
    var completedHoles = 0

    if (roundArray.isNotNullOrEmpty()) {
        var total = 0
        roundArray?.forEach { item ->
            if (item.isCompleted.orFalse()) {
                val netStrokes = item.net_strokes
                total += netStrokes?.let { it - item.par.orZero() } ?: 0
                avg = total
                totalScore += netStrokes.orZero()
                completedHoles++
            }
        }
    }
    return Triple(avg, totalScore, completedHoles)
}



/*
* Returns last hole status
* true -> completed
* false -> uncompleted
*/
fun RealmRoundDetailsModel?.checkLastHoleScore(): Boolean {
    val roundArray = this?.roundData
    var index = roundArray?.size.orZero().minus(1)

    when (this?.roundType) {
        "FRONT 9" -> index = 9
        "BACK 9" -> index = 17
    }
    return if (roundArray.isNotNullOrEmpty() && roundArray?.size.orZero() > index) roundArray?.get(index)?.isCompleted.orFalse() else false
}

// Only holes explicitly marked as not completed among holes 10..18 fail the check
fun RealmRoundDetailsModel?.checkBackHolesCompleted(): Boolean =
    this?.roundData?.takeIf { it.size > 9 }?.withIndex()?.all { (i, it) -> i < 9 || i >= 18 || it?.isCompleted != false } ?: false


/**
 * Needs more than 9 entries, else false; null entries count as completed, like the Realm version.
 */
fun TournamentRoundDetailsAllResponseModel.Data?.checkBackHolesCompleted(): Boolean =
    this?.roundData?.takeIf { it.size > 9 }?.withIndex()?.all { (i, it) -> i < 9 || i >= 18 || it?.isCompleted != false } ?: false

/**
 * A null receiver gives false; a guest flag that is missing counts as not a guest.
 */
fun RealmAllRoundDataModel?.isGuestInRound() = this != null && roundList!!.any { it.user_profile?.is_guest ?: false }

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun ByteArray.toBitArray(): String = StringBuilder().apply {
    // Masking with 0xFF keeps negative bytes to 8 bits; -1 gives "11111111" rather than 32 ones,
    // and "%8s" left-pads, so 5 becomes "00000101".
    for (byte in this@toBitArray) append(String.format("%8s", Integer.toBinaryString(byte.toInt() and 0xFF)).replace(' ', '0'))
}.toString()
