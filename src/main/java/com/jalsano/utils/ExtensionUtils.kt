package com.jalsano.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jalsano.ui.custom.Toasty
import com.facebook.react.bridge.ReactContext
import com.elritor.viewer.drawing.DrawingConstant
import com.elritor.viewer.parcer.ClubDataModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.comparisons.compareValues
import kotlin.jvm.java
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/**
 * Uses the static type at the call site, so a subclass held as its base type reports the base
 * name.
 */
inline fun <reified T> T.tag() = T::class.java.simpleName

/**
 * Only names[0] is looked up, and only among fields declared on this class itself, not inherited
 * ones. No names gives null.
 */
fun KClass<*>.getDeclaredFieldOrNull(vararg names: String) =
    if (names.isEmpty()) null else try {
        this.java.getDeclaredField(names[0])?.apply {
        this.isAccessible = true
    }
} catch (e: NoSuchFieldException) { null } //it will throws NoSuchFieldException and swallow it here



/**
 * Any code not listed maps to None.
 */
val String.hazardPolygon
    get() = when (this) {
        "LGB" -> DrawingConstant.HolePolygonState.SandTrap
        "MGB" -> DrawingConstant.HolePolygonState.SandTrap
        "RGB" -> DrawingConstant.HolePolygonState.SandTrap

        "FGW" -> DrawingConstant.HolePolygonState.Water
        "LGW" -> DrawingConstant.HolePolygonState.Water
        "MGW" -> DrawingConstant.HolePolygonState.Water
        "RGW" -> DrawingConstant.HolePolygonState.Water

        //new naming
        "LFB" -> DrawingConstant.HolePolygonState.SandTrap
        "MFB" -> DrawingConstant.HolePolygonState.SandTrap
        "RFB" -> DrawingConstant.HolePolygonState.SandTrap

        "LFW" -> DrawingConstant.HolePolygonState.Water
        "MFW" -> DrawingConstant.HolePolygonState.Water
        "RFW" -> DrawingConstant.HolePolygonState.Water

        else -> DrawingConstant.HolePolygonState.None
    }


/**
 * Unknown codes map to 0. The "C"-suffixed water codes all share 5.
 */
fun String.toHazardIconValue() = when (this) {
    "LGB" -> 1
    "FGB" -> 2
    "RGB" -> 3

    "FGW" -> 6
    "LGW" -> 4
    "RGW" -> 7

    //new polygon string
    "LFB" -> 1
    "MFB" -> 2
    "RFB" -> 3

    "LFW" -> 4
    "MFW" -> 6
    "RFW" -> 7

    //for green
    "MFWC", "LFWC", "RFWC","FGWC" -> 5

    //For Single Point Hazard
    "CRKC" -> 9
    "CRK" -> 8
    "BGB" -> 2
    "BGW" -> 6
    "EOF" -> 10
    else -> 0
}



fun Int.getUserClub(clubDataList : ArrayList<ClubDataModel>): String? {
    var currentClubTittle = ""
    var currentSmallClubTittle : String? = null
    val userDistance = this

    if (clubDataList.isNotEmpty()) {

        val clubListAssendingSortedByMinDistance = ArrayList<ClubDataModel>()
        val clubListDeclendingSortedByDistance = ArrayList<ClubDataModel>()

        //logic to fetch current club
        for (clubData in clubDataList) {
            // Clubs with a distance of zero or less never take part in the range matching.
            if(clubData.distance > 0){
                // Both bounds are strict, so a distance exactly equal to minDistance or
                // maxDistance does not count as in range.
                if(userDistance > clubData.minDistance && userDistance < clubData.maxDistance){
                    // This writes lowestDiff on the caller's ClubDataModel objects, not on copies.
                    clubData.lowestDiff = userDistance - clubData.distance
                    clubListAssendingSortedByMinDistance.add(clubData)
                }

                clubListDeclendingSortedByDistance.add(clubData)
            }
        }

        //Calculating current user actual club
        if(clubListAssendingSortedByMinDistance.size > 0){
            clubListAssendingSortedByMinDistance.sortWith { club1, club2 -> userClubComparator1(club1, club2) }
            currentClubTittle = clubListAssendingSortedByMinDistance[0].clubTittle
            currentSmallClubTittle = clubListAssendingSortedByMinDistance[0].announcementName
        }
        else{

            clubListDeclendingSortedByDistance.sortWith { club1, club2 -> userClubComparator2(club1, club2) }

            if(clubListDeclendingSortedByDistance.size > 0){
                if(userDistance < clubListDeclendingSortedByDistance[0].minDistance && clubListDeclendingSortedByDistance[0].distance > 0){
                    currentClubTittle = clubListDeclendingSortedByDistance[0].clubTittle
                    currentSmallClubTittle = clubListDeclendingSortedByDistance[0].announcementName
                }
                else{
                    val tempClubDataList = ArrayList<ClubDataModel>()
                    for (clubData in clubDataList) {
                        if(clubData.distance > 0){
                            tempClubDataList.add(clubData)
                        }
                    }
                    tempClubDataList.sortWith { club1, club2 -> userClubComparator4(club1, club2) }

                    if(clubListAssendingSortedByMinDistance.size == 1){
                        if(userDistance < tempClubDataList[0].minDistance && tempClubDataList[0].distance > 0){
                            currentClubTittle = tempClubDataList[0].clubTittle
                            currentSmallClubTittle = tempClubDataList[0].announcementName
                        }
                    }
                    else{
                        // Picks the club after the first gap whose bounds strictly bracket
                        // userDistance. The last index is skipped because it has no successor at i
                        // + 1.
                        for(i in 0 until tempClubDataList.size){
                            if(i != tempClubDataList.size - 1){
                                if(tempClubDataList[i].distance > 0 && userDistance > tempClubDataList[i].maxDistance && userDistance < tempClubDataList[i + 1].minDistance){
                                    currentClubTittle = tempClubDataList[i + 1].clubTittle
                                    currentSmallClubTittle = tempClubDataList[i + 1].announcementName
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Fallback: the club with the largest distance is used, but only if that distance is positive.
    if(currentClubTittle == ""){
        val tempClubDataList = ArrayList<ClubDataModel>(clubDataList)
        if (tempClubDataList.size > 1) {
            tempClubDataList.sortWith { club1, club2 -> compareValues(club2.distance, club1.distance) }
        }

        if(tempClubDataList.size > 0){
            if(tempClubDataList[0].distance > 0){
                currentClubTittle = tempClubDataList[0].clubTittle
                currentSmallClubTittle = tempClubDataList[0].announcementName
            }
        }
    }

    // announcementName wins over clubTittle whenever it is set. The result is "" when no club
    // matched and is never null.
    return currentSmallClubTittle ?: currentClubTittle
}


/**
 * Same selection as getUserClub, but it returns clubName, uses the small-club comparators and
 * gives "" when nothing matches.
 */
fun Int.getUserSmallTittleClub(clubDataList : ArrayList<ClubDataModel>): String? {
    var currentSmallClubTittle = ""
    val userDistance = this

    if (clubDataList.isNotEmpty()) {

        val clubListAssendingSortedByMinDistance = ArrayList<ClubDataModel>()
        val clubListDeclendingSortedByDistance = ArrayList<ClubDataModel>()

        //logic to fetch current club
        for (clubData in clubDataList) {
            if(clubData.distance > 0){
                if(userDistance > clubData.minDistance && userDistance < clubData.maxDistance){
                    clubData.lowestDiff = userDistance - clubData.distance
                    clubListAssendingSortedByMinDistance.add(clubData)
                }

                clubListDeclendingSortedByDistance.add(clubData)
            }
        }

        //Calculating current user actual club
        if(clubListAssendingSortedByMinDistance.size > 0){
            clubListAssendingSortedByMinDistance.sortWith { club1, club2 -> userSmallClubComparator1(club1, club2) }
            currentSmallClubTittle = clubListAssendingSortedByMinDistance[0].clubName
        }
        else{

            clubListDeclendingSortedByDistance.sortWith { club1, club2 -> userSmallClubComparator2(club1, club2) }

            if(clubListDeclendingSortedByDistance.size > 0){
                if(userDistance < clubListDeclendingSortedByDistance[0].minDistance && clubListDeclendingSortedByDistance[0].distance > 0){
                    currentSmallClubTittle = clubListDeclendingSortedByDistance[0].clubName
                }
                else{
                    val tempClubDataList = ArrayList<ClubDataModel>()
                    for (clubData in clubDataList) {
                        if(clubData.distance > 0){
                            tempClubDataList.add(clubData)
                        }
                    }
                    tempClubDataList.sortWith { club1, club2 -> userSmallClubComparator4(club1, club2) }

                    if(clubListAssendingSortedByMinDistance.size == 1){
                        if(userDistance < tempClubDataList[0].minDistance && tempClubDataList[0].distance > 0){
                            currentSmallClubTittle = tempClubDataList[0].clubName
                        }
                    }
                    else{
                        for(i in 0 until tempClubDataList.size){
                            if(i != tempClubDataList.size - 1){
                                if(tempClubDataList[i].distance > 0 && userDistance > tempClubDataList[i].maxDistance && userDistance < tempClubDataList[i + 1].minDistance){
                                    currentSmallClubTittle = tempClubDataList[i + 1].clubName
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    if(currentSmallClubTittle == ""){
        val tempClubDataList = ArrayList<ClubDataModel>(clubDataList)
        if (tempClubDataList.size > 1) {
            tempClubDataList.sortWith { club1, club2 -> compareValues(club2.distance, club1.distance) }
        }

        if(tempClubDataList.size > 0){
            if(tempClubDataList[0].distance > 0){
                currentSmallClubTittle = tempClubDataList[0].clubName
            }
        }
    }


    return currentSmallClubTittle
}


fun Int.convertToByteArray(): ByteArray {
    val b = ByteBuffer.allocate(Int.SIZE_BYTES)
    // Little-endian order: 0x01020304 becomes 04 03 02 01. clear() below only resets the position;
    // the returned array is the buffer's backing array.
    b.order(ByteOrder.LITTLE_ENDIAN)
    b.putInt(this)
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

fun ArrayList<Int>.toByteArray(): ByteArray {
    val b = ByteBuffer.allocate(18)
    b.order(ByteOrder.LITTLE_ENDIAN)
    // The absolute putInt takes a byte offset, not an element slot, so each value's four bytes
    // start one byte after the previous value's and overwrite its upper three bytes. Offsets must
    // stay within 0..14, so a list of 16 or more values throws IndexOutOfBoundsException.
    forEachIndexed { index, value -> b.putInt((index), value) }
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

fun ArrayList<Int>.convertToByteArray(): ByteArray {
    val b = ByteBuffer.allocate(18)
    b.order(ByteOrder.LITTLE_ENDIAN)
    for (integer in this) {
        // Each Int keeps only its low 8 bits, so byte order has no effect here. More than 18
        // values throws BufferOverflowException, and fewer leave trailing zero bytes.
        b.put(integer.toByte())
    }
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

fun Pair<Int, Int>.convertToByteArray(): ByteArray {
    val b = ByteBuffer.allocate(Int.SIZE_BYTES)
    b.order(ByteOrder.LITTLE_ENDIAN)
    // Only bytes 0 and 1 are written; bytes 2 and 3 stay zero. Each value keeps its low 8 bits.
    b.put(0,this.first.toByte())
    b.put(1,this.second.toByte())
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

fun String.toByteArray(): ByteArray {
    val b = ByteBuffer.allocate(Int.SIZE_BYTES)
    b.order(ByteOrder.LITTLE_ENDIAN)
    for (i in this.indices) {
        // putChar(i, ...) writes two bytes at byte offset i, so consecutive chars overlap by one
        // byte. "AB" gives 41 42 00 00. A string longer than three chars throws
        // IndexOutOfBoundsException.
        b.putChar(i, this[i])
    }
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

fun ByteArray.toNeededString() =
        String(this, charset = Charsets.US_ASCII).replace("?","")

fun ByteArray.toHexString() =
        joinToString(separator = " ", prefix = "0x") { byte -> "%02X".format(byte) }



/**
 * Only 1, 2 and 3 get their own suffixes, so 21, 22 and 23 get " th".
 */
fun Int.toNumberExtension() = when (this) {
    1 -> "st"
    2 -> " nd"
    3 -> " rd"
    else-> " th"
}

fun Activity.showToast(msg: String, withCenter: Boolean = false) {
    val toast = Toasty.custom(this, msg, Toast.LENGTH_SHORT)
    if (withCenter)
        toast.setGravity(Gravity.CENTER,0,0)
    toast.show()
}

fun ReactContext.showToast(msg: String) = Toasty.custom(this, msg, Toast.LENGTH_SHORT).show()

fun Context.showToast(msg: String) = Toasty.custom(this, msg, Toast.LENGTH_SHORT).show()

fun Fragment.showToast(msg: String?, withCenterGravity: Boolean = false) {
    msg?.let { message ->
        val toast = Toasty.custom(requireContext(), message, Toast.LENGTH_SHORT)
        if (withCenterGravity)
            toast.setGravity(Gravity.CENTER,0,0)
        toast.show()
    }
}


/**
 * Zero, negative and NaN all give "--". 12.5 gives "13%".
 */
fun Double.toPercentageString() = if (this > 0) "${roundToInt()}%" else "--"

fun Double.toClubMaxDistance(clubName : String): Double {
    return when {
        this > 0 -> {
            val newMaxDistance = when {
                // Checks run in this order with substring matching, so a name containing both
                // "wood" and "iron" gets 9.144. Example: 150.0 with "7 Iron" gives 154.572. A name
                // matching none, such as "Driver", adds 18.288.
                clubName.lowercase().contains("wood") -> {
                    9.144
                }
                clubName.lowercase().contains("hybrid") -> {
                    9.144
                }
                clubName.lowercase().contains("utility") -> {
                    9.144
                }
                clubName.lowercase().contains("iron") -> {
                    4.572
                }
                clubName.lowercase().contains("wedge") -> {
                    4.572
                }

                else -> {
                    18.288
                }
            }

            this + newMaxDistance
        }
        else -> 0.0
    }
}
