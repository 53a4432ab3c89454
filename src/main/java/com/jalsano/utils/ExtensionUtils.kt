/*
 * Provides stand-alone extension helpers for a golf app: hazard code lookups, club suggestion by
 * distance, metre and yard conversions, time and date formatting, and builders that turn stored
 * round, hole and shot models into Gson objects. It also packs and unpacks the byte layouts
 * exchanged with two Bluetooth devices. getByteArray and extractRingerSettings work on bit fields
 * inside four bytes, while getByteArrayForPlayMaker and extractPlaymakerSettings use one byte per
 * setting, with two 16-bit values split across byte pairs. The functions keep no state of their
 * own, but several round builders write computed totals back onto the model they read, and the
 * leaderboard sorters write position labels onto the entries they rank. Small view, toast, dialog
 * and system-service helpers complete the set.
 */
package com.jalsano.utils

import com.jalsano.ble.RingerBleWrite
import com.jalsano.ble.PlayMakerBleReadNWrite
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
import com.jalsano.realm.RealmAllShortsModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.realm.RealmRoundDataModel
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.playmaker.WeatherDataModel
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.PowerManager
import android.view.ViewGroup
import androidx.core.view.children
import com.jalsano.R
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.LanguageModel
import com.jalsano.data.Pos
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.WidgetEnum
import java.util.ArrayList
import java.util.TimeZone
import org.json.JSONObject
import android.animation.ValueAnimator
import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import com.jalsano.data.Offset
import com.jalsano.data.TrueDistanceDataModel
import com.jalsano.data.TrueDistanceEnum
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Uses the static type T known at the call site, not the runtime class: a Dog held in a variable
 * typed Animal gives "Animal".
 */
inline fun <reified T> T.tag() = T::class.java.simpleName

/**
 * Looks up only names[0], and only on this exact class, because Java getDeclaredField does not
 * search superclasses; any further names are ignored. The field is made accessible before it is
 * returned. An empty vararg or a missing field gives null, while other reflection errors still
 * propagate.
 */
fun KClass<*>.getDeclaredFieldOrNull(vararg names: String) =
    if (names.isEmpty()) null else try {
        this.java.getDeclaredField(names[0])?.apply {
        this.isAccessible = true
    }
} catch (e: NoSuchFieldException) { null } //it will throws NoSuchFieldException and swallow it here



/**
 * Classifies a hazard code into the polygon state used for drawing. Matching is exact and
 * case-sensitive, so "lgb" or a code with spaces gives None. Any code not listed also gives None,
 * including the carry and single-point codes that toHazardIconValue does handle.
 */
val String.hazardPolygon
    get() = when (this) {
        "LGB" -> DrawingConstant.HolePolygonState.SandTrap
        "FGB" -> DrawingConstant.HolePolygonState.SandTrap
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
 * Maps a hazard code to an icon number, or 0 when the code is unknown. Old and new codes share
 * numbers, so "LGB" and "LFB" both give 1, and every carry code gives 5. "MGB" and "MGW", which
 * hazardPolygon recognises, fall through to 0 here. Matching is exact and case-sensitive.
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



/**
 * Picks a club label for the distance in the receiver, which must be in the same unit as the
 * ClubDataModel distances. Clubs whose distance is 0 or less never take part in the banded steps.
 * The result is the chosen club's announcementName when that is non-null, otherwise its
 * clubTittle, and "" when no club is chosen, for example with an empty list. Side effect:
 * lowestDiff is overwritten on every club whose band holds the distance, so the caller's models
 * change.
 */
fun Int.getUserClub(clubDataList : ArrayList<ClubDataModel>): String? {
    var currentClubTittle = ""
    var currentSmallClubTittle : String? = null
    val userDistance = this

    // With an empty list every step is skipped, and the final fallback also finds nothing, so the
    // result is "".
    if (clubDataList.isNotEmpty()) {

        val clubListAssendingSortedByMinDistance = ArrayList<ClubDataModel>()
        val clubListDeclendingSortedByDistance = ArrayList<ClubDataModel>()

        //logic to fetch current club
        for (clubData in clubDataList) {
            if(clubData.distance > 0){
                // Bands are exclusive at both ends. With minDistance 130 and maxDistance 160, a
                // distance of 130 or 160 does not match but 145 does, and lowestDiff becomes 145
                // minus the club distance.
                if(userDistance > clubData.minDistance && userDistance < clubData.maxDistance){
                    clubData.lowestDiff = userDistance - clubData.distance
                    clubListAssendingSortedByMinDistance.add(clubData)
                }

                // Every club with a positive distance is added here whether or not its band
                // matched, so this list is the pool for the out-of-band steps.
                clubListDeclendingSortedByDistance.add(clubData)
            }
        }

        //Calculating current user actual club
        if(clubListAssendingSortedByMinDistance.size > 0){
            // The order comes from UserClubMinDistanceComparator, and whichever club it puts first
            // wins. Changing that comparator changes which of several overlapping bands is chosen.
            clubListAssendingSortedByMinDistance.sortWith(UserClubMinDistanceComparator)
            currentClubTittle = clubListAssendingSortedByMinDistance[0].clubTittle
            currentSmallClubTittle = clubListAssendingSortedByMinDistance[0].announcementName
        }
        else{

            // Reached only when no band holds the distance. The first club in
            // UserClubDistanceComparator order is chosen if the distance lies below its
            // minDistance.
            clubListDeclendingSortedByDistance.sortWith(UserClubDistanceComparator)

            if(clubListDeclendingSortedByDistance.size > 0){
                // Only the first club in that order is tested. If its minDistance is not above the
                // distance, the gap search below runs instead.
                if(userDistance < clubListDeclendingSortedByDistance[0].minDistance && clubListDeclendingSortedByDistance[0].distance > 0){
                    currentClubTittle = clubListDeclendingSortedByDistance[0].clubTittle
                    currentSmallClubTittle = clubListDeclendingSortedByDistance[0].announcementName
                }
                else{
                    // Neither earlier rule fired, so the code looks for a gap between bands. The
                    // positive-distance clubs are re-sorted with UserClubLowestDiffComparator.
                    // lowestDiff is set only in the first loop and only for band matches, so other
                    // clubs carry whatever value they already had.
                    val tempClubDataList = ArrayList<ClubDataModel>()
                    for (clubData in clubDataList) {
                        if(clubData.distance > 0){
                            tempClubDataList.add(clubData)
                        }
                    }
                    tempClubDataList.sortWith(UserClubLowestDiffComparator)

                    if(clubListAssendingSortedByMinDistance.size == 1){
                        if(userDistance < tempClubDataList[0].minDistance && tempClubDataList[0].distance > 0){
                            currentClubTittle = tempClubDataList[0].clubTittle
                            currentSmallClubTittle = tempClubDataList[0].announcementName
                        }
                    }
                    else{
                        // Scans neighbouring pairs in sorted order. When the distance lies above
                        // club i's maxDistance and below club i+1's minDistance, club i+1 is
                        // chosen: bands of 100–120 and 130–150 with a distance of 125 give the
                        // second club. The last index has no neighbour and is skipped.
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

    // Last resort when nothing above chose a club. The full list is copied, sorted from the
    // largest distance down, and the first club is taken if its distance is positive, so a
    // distance past every band gets the longest club.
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

    // announcementName takes priority. An empty announcementName is still non-null and is returned
    // as it is.
    return currentSmallClubTittle ?: currentClubTittle
}


/**
 * Runs the same selection steps as getUserClub, but orders clubs with the SmallTitle comparators
 * and returns the chosen club's clubName, or "" when no club is chosen. It also overwrites
 * lowestDiff on every club whose band holds the distance.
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
                // Same exclusive band test as getUserClub: a distance equal to minDistance or
                // maxDistance is outside the band.
                if(userDistance > clubData.minDistance && userDistance < clubData.maxDistance){
                    clubData.lowestDiff = userDistance - clubData.distance
                    clubListAssendingSortedByMinDistance.add(clubData)
                }

                clubListDeclendingSortedByDistance.add(clubData)
            }
        }

        //Calculating current user actual club
        if(clubListAssendingSortedByMinDistance.size > 0){
            // SmallTitleClubMinDistanceComparator decides which of several overlapping bands wins.
            clubListAssendingSortedByMinDistance.sortWith(SmallTitleClubMinDistanceComparator)
            currentSmallClubTittle = clubListAssendingSortedByMinDistance[0].clubName
        }
        else{

            clubListDeclendingSortedByDistance.sortWith(SmallTitleClubDistanceComparator)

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
                    tempClubDataList.sortWith(SmallTitleClubLowestDiffComparator)

                    if(clubListAssendingSortedByMinDistance.size == 1){
                        if(userDistance < tempClubDataList[0].minDistance && tempClubDataList[0].distance > 0){
                            currentSmallClubTittle = tempClubDataList[0].clubName
                        }
                    }
                    else{
                        // Gap scan: chooses club i+1 when the distance falls between club i's
                        // maxDistance and club i+1's minDistance; the last index is skipped.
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

    // Falls back to the club with the largest positive distance, as getUserClub does.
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


/**
 * Writes the Int as four little-endian bytes, lowest byte first: 258 (0x0102) becomes [0x02, 0x01,
 * 0x00, 0x00]. Negative values keep their two's complement form, so -1 gives four 0xFF bytes.
 */
fun Int.convertToByteArray(): ByteArray {
    val b = ByteBuffer.allocate(Int.SIZE_BYTES)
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
    forEachIndexed { index, value -> b.putInt((index), value) }
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

/**
 * Packs each element into one byte in list order, keeping only its low 8 bits, so 300 becomes
 * 0x2C. The result is always 18 bytes, zero-padded at the end. A list longer than 18 elements
 * overflows the buffer and throws BufferOverflowException.
 */
fun ArrayList<Int>.convertToByteArray(): ByteArray {
    val b = ByteBuffer.allocate(18)
    b.order(ByteOrder.LITTLE_ENDIAN)
    for (integer in this) {
        b.put(integer.toByte())
    }
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

/**
 * Returns four bytes: the low 8 bits of first, then the low 8 bits of second, then two zero bytes.
 * (3, 260) gives [0x03, 0x04, 0x00, 0x00].
 */
fun Pair<Int, Int>.convertToByteArray(): ByteArray {
    val b = ByteBuffer.allocate(Int.SIZE_BYTES)
    b.order(ByteOrder.LITTLE_ENDIAN)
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
        b.putChar(i, this[i])
    }
    val byteArray =  b.array()
    b.clear()
    System.gc()
    return byteArray
}

/**
 * Decodes the bytes as US-ASCII, then removes every '?' character, including any that were really
 * part of the data.
 */
fun ByteArray.toNeededString() =
        String(this, charset = Charsets.US_ASCII).replace("?","")

/**
 * The "0x" prefix appears once for the whole array, not once per byte. Each byte prints as two
 * upper-case hex digits of its unsigned value: [1, -1] gives "0x01 FF", and an empty array gives
 * "0x".
 */
fun ByteArray.toHexString() =
        joinToString(separator = " ", prefix = "0x") { byte -> "%02X".format(byte) }



/**
 * Returns only the suffix and uses only the exact number. 1 gives "st" with no leading space,
 * while 2, 3 and every other value start with a space; 11, 21 and 22 all give " th".
 */
fun Int.toNumberExtension() = when (this) {
    1 -> "st"
    2 -> " nd"
    3 -> " rd"
    else-> " th"
}

/**
 * Shows a short custom toast. withCenter moves it to the screen centre with no offset; otherwise
 * the Toasty default position is kept.
 */
fun Activity.showToast(msg: String, withCenter: Boolean = false) {
    val toast = Toasty.custom(this, msg, Toast.LENGTH_SHORT)
    if (withCenter)
        toast.setGravity(Gravity.CENTER,0,0)
    toast.show()
}

fun ReactContext.showToast(msg: String) = Toasty.custom(this, msg, Toast.LENGTH_SHORT).show()

/**
 * Shows a short custom toast at the default position; this overload has no centring option.
 */
fun Context.showToast(msg: String) = Toasty.custom(this, msg, Toast.LENGTH_SHORT).show()

/**
 * A null message shows nothing. requireContext throws when the fragment is not attached, so this
 * must be called while it is attached.
 */
fun Fragment.showToast(msg: String?, withCenterGravity: Boolean = false) {
    msg?.let { message ->
        val toast = Toasty.custom(requireContext(), message, Toast.LENGTH_SHORT)
        if (withCenterGravity)
            toast.setGravity(Gravity.CENTER,0,0)
        toast.show()
    }
}


/**
 * Rounds to a whole percent, with halves going up: 45.5 gives "46%". Zero, negative values and NaN
 * give "--".
 */
fun Double.toPercentageString() = if (this > 0) "${roundToInt()}%" else "--"

/**
 * Widens a club's distance by a margin chosen from the club name, matched case-insensitively in
 * the order wood, hybrid, utility, iron, wedge. The first three add 9.144 (10 yards in metres),
 * iron and wedge add 4.572 (5 yards), and any other name adds 18.288 (20 yards). 150.0 for "7
 * Iron" gives 154.572, and a distance of zero or less gives 0.0.
 */
fun Double.toClubMaxDistance(clubName : String): Double {
    return when {
        this > 0 -> {
            val newMaxDistance = when {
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

// Club distance adjustment and the conversions between metres and yards, plus profile name
// shortening.

// Offsets are 15, 10 and 20 yards expressed in metres.
fun Double.toClubMinDistance(clubName: String): Double {
    // Wood, hybrid and utility subtract 13.716, and an iron subtracts 9.144. Any other name
    // without "wedge", such as a driver, subtracts 18.288, and a wedge reaches the last branch and
    // subtracts 13.716. So 150.0 gives 136.284 for "Pitching Wedge" and 131.712 for "Driver".
    // Small inputs can go negative: 5.0 for a driver gives -13.288.
    if(this > 0 && (clubName.lowercase().contains("wood") || clubName.lowercase().contains("hybrid") || clubName.lowercase().contains("utility")))
        return this - 13.716
    else if (this > 0 && clubName.lowercase().contains("iron")){
        return this - 9.144
    }else if (this > 0 && !clubName.lowercase().contains("wedge")){
        return this - 18.288
    }else if (this > 0){
        return this - 13.716
    }
    return 0.0
}

/**
 * Converts whole metres to yards with factor 1.0936 and rounding, capped at 999 for display: 100
 * gives "109" and 1000 gives "999". Zero or a negative value gives "0".
 */
fun Int.toYards():String{
    return if(this>0){
        val yards = (this * 1.0936).roundToInt()
        yards.coerceAtMost(999).toString()
    }else
        "0"
}

/**
 * Unlike toYards, there is no guard for non-positive input, so -10 gives -11. Results are still
 * capped at 999.
 */
fun Int.metersToYards():Int{
    val yards = (this * 1.0936).roundToInt()
    return yards.coerceAtMost(999)
}

/**
 * Double version of toYards: 91.44 gives "100". NaN fails the > 0 test and gives "0".
 */
fun Double.toYards():String{
    return if(this>0){
        val yards = (1.0936 * this).roundToInt()
        yards.coerceAtMost(999).toString()
    }else
        "0"
}

/**
 * Same conversion and cap as Double.toYards, but returns the number: 150.0 gives 164, and zero or
 * less gives 0.
 */
fun Double.toIntYards():Int{
    return if(this>0){
        val yards = (1.0936 * this).roundToInt()
        yards.coerceAtMost(999)
    }else
        0
}

// Float and Int distances (Location.distanceTo, drivingDistance, MyUtils.distanceBetween) take the Double conversion.
fun Number.toIntYards(): Int = toDouble().toIntYards()

 /**
  * Shortens a name to its first word plus the initial of its second: "First Last" gives "First
  * L.", and words after the second are dropped. The split is on single spaces, so a double space
  * leaves an empty second part and only the first word is returned. An empty string gives "".
  */
 fun String.toProfileName():String{
    val splitName = split(" ")
    try {
        if(splitName.size >1){
            return if(splitName[1].isNotEmpty())"${splitName[0]} ${splitName[1].first()}."
            else splitName[0]
        }else if(splitName.size ==1){
            return splitName[0]
        }
    }catch (e:Exception){
        e.printStackTrace()
    }
    return ""
}

/**
 * Converts whole yards to metres with rounding: 100 gives 91 (from 91.44) and 110 gives 101 (from
 * 100.584).
 */
fun Int.toMeters():Int{
    return  (this*0.9144).roundToInt()
}

// Converts a round's details and its per-hole data into a JSON object.
fun RealmRoundDetailsModel.toJson(): JsonObject {
    val object1 = JsonObject()
    var isCompleted = true
    var totalPutts = 0
    var totalPar = 0

    // maxSize and start limit which holes count towards totalPar and isRoundComplete. FRONT 9 on
    // an 18-hole list counts indexes 0–8, BACK 9 counts from index 9 to the end, and any other
    // type counts every hole. Putts are totalled over all holes, whatever the type.
    var maxSize = roundData?.size
    // These size checks run before the try block. A FRONT 9 or BACK 9 round with null roundData
    // therefore throws NullPointerException to the caller instead of being caught.
    if (roundType?.contains("FRONT 9") == true && roundData?.size!! > 9) {
        maxSize = 9
    }

    // First hole index counted towards par and completion
    val start: Int
    if (roundType?.contains("FRONT 9") == true) {
        start = 0
    } else if (roundType?.contains("BACK 9") == true && roundData?.size!! > 9) {
        start = 9
    } else {
        start = 0
    }

    // From here on, any exception, such as a null putts or par on a hole, is printed and
    // swallowed. The partly filled object is then returned without the totals or the roundData
    // array.
    try {
        object1.addProperty("_id", _id)
        object1.addProperty("userId", userId)
        object1.addProperty("courseId", courseId)
        object1.addProperty("courseName", courseName)
        object1.addProperty("courseLatitude", courseLatitude)
        object1.addProperty("courseLongitude", courseLongitude)
        object1.addProperty("totalStrokes", totalStrokes)
        // totalScore carries the same value as totalStrokes; no separate score is computed here.
        object1.addProperty("totalScore", totalStrokes)
        object1.addProperty("teeBoxOrder", teeBoxOrder)
        object1.addProperty("teeBox", teeBox)
        object1.addProperty("teeBoxLatitude", teeBoxLatitude)
        object1.addProperty("teeBoxLongitude", teeBoxLongitude)
        object1.addProperty("teeBoxOrder", teeBoxOrder)
        object1.addProperty("approach_position_green_percentage", approach_position_green_percentage)
        object1.addProperty("approach_position_left_percentage", approach_position_left_percentage)
        object1.addProperty("approach_position_long_percentage", approach_position_long_percentage)
        object1.addProperty("approach_position_right_percentage", approach_position_right_percentage)
        object1.addProperty("approach_position_short_percentage", approach_position_short_percentage)
        object1.addProperty("longest_drive", longest_drive)
        object1.addProperty("avg_drive", avg_drive)
        object1.addProperty("total_fairwayCenter", total_fairwayCenter)
        object1.addProperty("total_fairwayLeft", total_fairwayLeft)
        object1.addProperty("total_fairwayRight", total_fairwayRight)
        object1.addProperty("totalHoles", totalHoles)
        object1.addProperty("total_ace", total_ace)
        object1.addProperty("total_par", total_par)
        object1.addProperty("total_albatross", total_albatross)
        object1.addProperty("total_birdie", total_birdie)
        object1.addProperty("total_bogey", total_bogey)
        object1.addProperty("total_double_bogey", total_double_bogey)
        object1.addProperty("total_eagle", total_eagle)
        object1.addProperty("total_over", total_over)
        object1.addProperty("total_triple_bogey", total_triple_bogey)
        object1.addProperty("roundType", roundType)
        val roundArray = JsonArray()
        val clubArray = JsonArray()
        // Every stored hole is serialised, including holes outside the counted range, so roundData
        // in the output has one entry per stored hole.
        for (i in roundData?.indices!!) {

            totalPutts += roundData?.get(i)?.putts!!
            if (i >= start && i < maxSize!!) {
                totalPar += roundData?.get(i)?.par!!
                // A counted hole whose isCompleted is false marks the whole round incomplete. A
                // null isCompleted throws, which ends serialisation through the catch.
                if (!roundData?.get(i)!!.isCompleted!!) isCompleted = false
            }
            val `object` = JsonObject()
            `object`.addProperty("_id", roundData?.get(i)?._id)
            `object`.addProperty("strokes", roundData?.get(i)?.strokes)
            `object`.addProperty("net_strokes", roundData?.get(i)?.net_strokes)
            `object`.addProperty("putts", roundData?.get(i)?.putts)
            `object`.addProperty("par", roundData?.get(i)?.par)
            `object`.addProperty("hcp", roundData?.get(i)?.hcp)
            `object`.addProperty("isHoleVisited", roundData?.get(i)?.isHoleVisited)
            `object`.addProperty("startLat", roundData?.get(i)?.startLat)
            `object`.addProperty("startLon", roundData?.get(i)?.startLon)
            `object`.addProperty("tBoxDistance", roundData?.get(i)?.tBoxDistance)
            `object`.addProperty(
                "approach_position_green",
                roundData?.get(i)?.approach_position_green
            )
            `object`.addProperty(
                "approach_position_left",
                roundData?.get(i)?.approach_position_left
            )
            `object`.addProperty(
                "approach_position_long",
                roundData?.get(i)?.approach_position_long
            )
            `object`.addProperty(
                "approach_position_right",
                roundData?.get(i)?.approach_position_right
            )
            `object`.addProperty(
                "approach_position_short",
                roundData?.get(i)?.approach_position_short
            )
            `object`.addProperty("fairwayCenter", roundData?.get(i)?.fairwayCenter)
            `object`.addProperty("fairwayLeft", roundData?.get(i)?.fairwayLeft)
            `object`.addProperty("fairwayRight", roundData?.get(i)?.fairwayRight)
            `object`.addProperty("hole", roundData?.get(i)?.hole)
            `object`.addProperty("isCompleted", roundData?.get(i)?.isCompleted)
            `object`.addProperty("isFairwaysGiven", roundData?.get(i)?.isFairwaysGiven)
            `object`.addProperty("isGirGiven", roundData?.get(i)?.isGirGiven)
            `object`.addProperty("isPuttsGiven", roundData?.get(i)?.isPuttsGiven)
            `object`.addProperty("user_ace", roundData?.get(i)?.user_ace)
            `object`.addProperty("user_albatross", roundData?.get(i)?.user_albatross)
            `object`.addProperty("user_eagle", roundData?.get(i)?.user_eagle)
            `object`.addProperty("user_birdie", roundData?.get(i)?.user_birdie)
            `object`.addProperty("user_par", roundData?.get(i)?.user_par)
            `object`.addProperty("user_bogey", roundData?.get(i)?.user_bogey)
            `object`.addProperty("user_double_bogey", roundData?.get(i)?.user_double_bogey)
            `object`.addProperty("user_triple_bogey", roundData?.get(i)?.user_triple_bogey)
            `object`.addProperty("user_over", roundData?.get(i)?.user_over)
            `object`.addProperty("net_user_ace", roundData?.get(i)?.net_user_ace)
            `object`.addProperty("net_user_albatross", roundData?.get(i)?.net_user_albatross)
            `object`.addProperty("net_user_eagle", roundData?.get(i)?.net_user_eagle)
            `object`.addProperty("net_user_birdie", roundData?.get(i)?.net_user_birdie)
            `object`.addProperty("net_user_par", roundData?.get(i)?.net_user_par)
            `object`.addProperty("net_user_bogey", roundData?.get(i)?.net_user_bogey)
            `object`.addProperty("net_user_double_bogey", roundData?.get(i)?.net_user_double_bogey)
            `object`.addProperty("net_user_triple_bogey", roundData?.get(i)?.net_user_triple_bogey)
            `object`.addProperty("net_user_over", roundData?.get(i)?.net_user_over)
            val jsonAllShots = JsonArray()
            if (roundData?.get(i)?.allShots!!.isNotEmpty()) {
                for (shotsData in roundData?.get(i)?.allShots!!) {
                    val shotsObject = JsonObject()
                    shotsObject.addProperty("_id", shotsData._id)
                    shotsObject.addProperty("clubId", shotsData.clubId)
                    shotsObject.addProperty("club_name", shotsData.club_name)
                    shotsObject.addProperty("distance", shotsData.distance)
                    shotsObject.addProperty("lat", shotsData.lat)
                    shotsObject.addProperty("lng", shotsData.lng)
                    // "long" repeats lng so that consumers reading either key get the value.
                    shotsObject.addProperty("long", shotsData.lng)
                    shotsObject.addProperty("short_title", shotsData.short_title)
                    shotsObject.addProperty("locate_by", "app")
                    shotsObject.addProperty("shot_type", shotsData.shot_type)
                    shotsObject.addProperty("light_image", shotsData.light_image)
                    shotsObject.addProperty("dark_image", shotsData.dark_image)
                    shotsObject.addProperty("centerIntersectDistance", shotsData.centerIntersectDistance)
                    shotsObject.addProperty("side", shotsData.side)
                    shotsObject.addProperty("intersectionLat",shotsData.intersectionLat)
                    shotsObject.addProperty("intersectionLng",shotsData.intersectionLng)

                    jsonAllShots.add(shotsObject)

                    // Every shot on every hole also adds a clubId/total_distance entry to the
                    // round-level clubData array, so a club used three times appears three times.
                    val shotsClubObject = JsonObject()
                    shotsClubObject.addProperty("clubId",shotsData.clubId)
                    shotsClubObject.addProperty("total_distance",shotsData.distance)

                    clubArray.add(shotsClubObject)
                }
            }
            `object`.add("allShots", jsonAllShots)

            val trailJson = JsonArray()
            if (roundData?.get(i)?.trail_line!!.isNotEmpty()) {
                for (trailData in roundData?.get(i)?.trail_line!!) {
                    val trailObject = JsonObject()
                    trailObject.addProperty("lat", trailData.lat)
                    trailObject.addProperty("lng", trailData.lng)
                    trailObject.addProperty("long", trailData.lng)
                    trailObject.addProperty("dotType", trailData.dotType)
                    trailObject.addProperty("createdAt", trailData.createdAt)
                    trailJson.add(trailObject)
                }
            }
            `object`.add("trail_line", trailJson)

            roundArray.add(`object`)
        }
        // These totals are added only after the loop ends, so they cover every hole; after an
        // exception they are missing.
        object1.addProperty("isRoundComplete", isCompleted)
        object1.addProperty("totalPar", totalPar)
        object1.addProperty("totalPutts", totalPutts)
        object1.add("roundData", roundArray)
        object1.add("clubData",clubArray)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
    return object1
}

/**
 * Serialises one shot with the same keys the round builders use for shots, with locate_by fixed to
 * "app" and long repeating lng.
 */
fun RealmAllShortsModel.toJson(context: Context?): JsonObject {
    val `object` = JsonObject()
    `object`.addProperty("_id", _id)
    `object`.addProperty("clubId", clubId)
    `object`.addProperty("club_name", club_name)
    `object`.addProperty("centerIntersectDistance", centerIntersectDistance)
    `object`.addProperty("distance", distance)
    `object`.addProperty("lat", lat)
    `object`.addProperty("lng", lng)
    `object`.addProperty("long", lng)
    `object`.addProperty("short_title", short_title)
    `object`.addProperty("side", side)
    `object`.addProperty("intersectionLat",intersectionLat)
    `object`.addProperty("intersectionLng",intersectionLng)
    `object`.addProperty("locate_by", "app")
    `object`.addProperty("shot_type", shot_type)
    `object`.addProperty("light_image", light_image)
    `object`.addProperty("dark_image", dark_image)
    return `object`
}

// JSON conversion helpers for round, hole and shot models.
fun RealmRoundDataModel.toTrackJson() : JsonObject {
    // Produces only the hole id, under hole_id, and the hole's trail points. Unlike
    // toJsonWithTrack, each point here also carries long as a copy of lng. An empty trail still
    // yields an empty trail_line array.
    val jsonObject = JsonObject()
    jsonObject.addProperty("hole_id",_id)
    val trackLineArray = JsonArray()
    if (trail_line.size > 0) {
        for (i in trail_line!!.indices) {
            val trackLineObj = JsonObject()
            trackLineObj.addProperty("lat",trail_line[i].lat)
            trackLineObj.addProperty("lng",trail_line[i].lng)
            trackLineObj.addProperty("long",trail_line[i].lng)
            trackLineObj.addProperty("dotType",trail_line[i].dotType)
            trackLineObj.addProperty("createdAt",trail_line[i].createdAt)
            trackLineArray.add(trackLineObj)
        }
    }
    jsonObject.add("trail_line", trackLineArray)
    return jsonObject
}

/**
 * Serialises one hole and its shots but no trail points. It includes roundId and
 * isCustomStartLocation, which the round-level toJson leaves out. allShots must be non-null, or
 * this throws NullPointerException, because nothing here catches it.
 */
fun RealmRoundDataModel.toJson() : JsonObject {
    val jsonObject = JsonObject()
    jsonObject.addProperty("_id",_id)
    jsonObject.addProperty("strokes",strokes)
    jsonObject.addProperty("net_strokes",net_strokes)
    jsonObject.addProperty("putts",putts)
    jsonObject.addProperty("par",par)
    jsonObject.addProperty("hcp",hcp)
    jsonObject.addProperty("isHoleVisited",isHoleVisited)
    jsonObject.addProperty("startLat",startLat)
    jsonObject.addProperty("startLon",startLon)
    jsonObject.addProperty("roundId",roundId)
    jsonObject.addProperty("tBoxDistance",tBoxDistance)
    jsonObject.addProperty("isCustomStartLocation",isCustomStartLocation)
    jsonObject.addProperty("approach_position_green",approach_position_green)
    jsonObject.addProperty("approach_position_left",approach_position_left)
    jsonObject.addProperty("approach_position_long",approach_position_long)
    jsonObject.addProperty("approach_position_right",approach_position_right)
    jsonObject.addProperty("approach_position_short",approach_position_short)
    jsonObject.addProperty("fairwayCenter",fairwayCenter)
    jsonObject.addProperty("fairwayLeft",fairwayLeft)
    jsonObject.addProperty("fairwayRight",fairwayRight)
    jsonObject.addProperty("hole",hole)
    jsonObject.addProperty("isCompleted",isCompleted)
    jsonObject.addProperty("isFairwaysGiven",isFairwaysGiven)
    jsonObject.addProperty("isGirGiven",isGirGiven)
    jsonObject.addProperty("isPuttsGiven",isPuttsGiven)
    jsonObject.addProperty("user_ace",user_ace)
    jsonObject.addProperty("user_albatross",user_albatross)
    jsonObject.addProperty("user_eagle",user_eagle)
    jsonObject.addProperty("user_birdie",user_birdie)
    jsonObject.addProperty("user_par",user_par)
    jsonObject.addProperty("user_bogey",user_bogey)
    jsonObject.addProperty("user_double_bogey",user_double_bogey)
    jsonObject.addProperty("user_triple_bogey",user_triple_bogey)
    jsonObject.addProperty("user_over",user_over)
    jsonObject.addProperty("net_user_ace",net_user_ace)
    jsonObject.addProperty("net_user_albatross",net_user_albatross)
    jsonObject.addProperty("net_user_eagle",net_user_eagle)
    jsonObject.addProperty("net_user_birdie",net_user_birdie)
    jsonObject.addProperty("net_user_par",net_user_par)
    jsonObject.addProperty("net_user_bogey",net_user_bogey)
    jsonObject.addProperty("net_user_double_bogey",net_user_double_bogey)
    jsonObject.addProperty("net_user_triple_bogey",net_user_triple_bogey)
    jsonObject.addProperty("net_user_over",net_user_over)

    val allShotsArray = JsonArray()
    if (allShots!!.size > 0) {
        for (shot in allShots!!) {
            val allShotsObj = JsonObject()
            allShotsObj.addProperty("_id",shot._id)
            allShotsObj.addProperty("clubId",shot.clubId)
            allShotsObj.addProperty("club_name",shot.club_name)
            allShotsObj.addProperty("distance",shot.distance)
            allShotsObj.addProperty("light_image",shot.light_image)
            allShotsObj.addProperty("dark_image",shot.dark_image)
            allShotsObj.addProperty("lat",shot.lat)
            allShotsObj.addProperty("lng",shot.lng)
            allShotsObj.addProperty("long",shot.lng)
            allShotsObj.addProperty("short_title",shot.short_title)
            allShotsObj.addProperty("locate_by","app")
            allShotsObj.addProperty("shot_type",shot.shot_type)
            allShotsObj.addProperty("centerIntersectDistance",shot.centerIntersectDistance)
            allShotsObj.addProperty("side",shot.side)
            allShotsObj.addProperty("intersectionLat",shot.intersectionLat)
            allShotsObj.addProperty("intersectionLng",shot.intersectionLng)
            allShotsArray.add(allShotsObj)

        }
    }

    jsonObject.add("allShots", allShotsArray)

    return jsonObject
}

/**
 * Produces the same fields and shots as RealmRoundDataModel.toJson, plus the trail points under
 * trail_line. These trail points have no long key, unlike toTrackJson and the round-level
 * builders. A null allShots throws.
 */
fun RealmRoundDataModel.toJsonWithTrack() : JsonObject {
    val jsonObject = JsonObject()
    jsonObject.addProperty("_id",_id)
    jsonObject.addProperty("strokes",strokes)
    jsonObject.addProperty("net_strokes",net_strokes)
    jsonObject.addProperty("putts",putts)
    jsonObject.addProperty("par",par)
    jsonObject.addProperty("hcp",hcp)
    jsonObject.addProperty("isHoleVisited",isHoleVisited)
    jsonObject.addProperty("startLat",startLat)
    jsonObject.addProperty("startLon",startLon)
    jsonObject.addProperty("roundId",roundId)
    jsonObject.addProperty("tBoxDistance",tBoxDistance)
    jsonObject.addProperty("isCustomStartLocation",isCustomStartLocation)
    jsonObject.addProperty("approach_position_green",approach_position_green)
    jsonObject.addProperty("approach_position_left",approach_position_left)
    jsonObject.addProperty("approach_position_long",approach_position_long)
    jsonObject.addProperty("approach_position_right",approach_position_right)
    jsonObject.addProperty("approach_position_short",approach_position_short)
    jsonObject.addProperty("fairwayCenter",fairwayCenter)
    jsonObject.addProperty("fairwayLeft",fairwayLeft)
    jsonObject.addProperty("fairwayRight",fairwayRight)
    jsonObject.addProperty("hole",hole)
    jsonObject.addProperty("isCompleted",isCompleted)
    jsonObject.addProperty("isFairwaysGiven",isFairwaysGiven)
    jsonObject.addProperty("isGirGiven",isGirGiven)
    jsonObject.addProperty("isPuttsGiven",isPuttsGiven)
    jsonObject.addProperty("user_ace",user_ace)
    jsonObject.addProperty("user_albatross",user_albatross)
    jsonObject.addProperty("user_eagle",user_eagle)
    jsonObject.addProperty("user_birdie",user_birdie)
    jsonObject.addProperty("user_par",user_par)
    jsonObject.addProperty("user_bogey",user_bogey)
    jsonObject.addProperty("user_double_bogey",user_double_bogey)
    jsonObject.addProperty("user_triple_bogey",user_triple_bogey)
    jsonObject.addProperty("user_over",user_over)
    jsonObject.addProperty("net_user_ace",net_user_ace)
    jsonObject.addProperty("net_user_albatross",net_user_albatross)
    jsonObject.addProperty("net_user_eagle",net_user_eagle)
    jsonObject.addProperty("net_user_birdie",net_user_birdie)
    jsonObject.addProperty("net_user_par",net_user_par)
    jsonObject.addProperty("net_user_bogey",net_user_bogey)
    jsonObject.addProperty("net_user_double_bogey",net_user_double_bogey)
    jsonObject.addProperty("net_user_triple_bogey",net_user_triple_bogey)
    jsonObject.addProperty("net_user_over",net_user_over)

    val allShotsArray = JsonArray()
    if (allShots!!.size > 0) {
        for (shot in allShots!!) {
            val allShotsObj = JsonObject()
            allShotsObj.addProperty("_id",shot._id)
            allShotsObj.addProperty("clubId",shot.clubId)
            allShotsObj.addProperty("club_name",shot.club_name)
            allShotsObj.addProperty("distance",shot.distance)
            allShotsObj.addProperty("light_image",shot.light_image)
            allShotsObj.addProperty("dark_image",shot.dark_image)
            allShotsObj.addProperty("lat",shot.lat)
            allShotsObj.addProperty("lng",shot.lng)
            allShotsObj.addProperty("long",shot.lng)
            allShotsObj.addProperty("short_title",shot.short_title)
            allShotsObj.addProperty("locate_by","app")
            allShotsObj.addProperty("shot_type",shot.shot_type)
            allShotsObj.addProperty("centerIntersectDistance",shot.centerIntersectDistance)
            allShotsObj.addProperty("side",shot.side)
            allShotsObj.addProperty("intersectionLat",shot.intersectionLat)
            allShotsObj.addProperty("intersectionLng",shot.intersectionLng)
            allShotsArray.add(allShotsObj)

        }
    }

    jsonObject.add("allShots", allShotsArray)

    val trackLineArray = JsonArray()
    if (trail_line.isNotEmpty()) {
        for (i in 0 until trail_line!!.size) {
            val trackLineObj = JsonObject()
            trackLineObj.addProperty("lat",trail_line[i].lat)
            trackLineObj.addProperty("lng",trail_line[i].lng)
            trackLineObj.addProperty("dotType",trail_line[i].dotType)
            trackLineObj.addProperty("createdAt",trail_line[i].createdAt)
            trackLineArray.add(trackLineObj)
        }
    }
    jsonObject.add("trail_line", trackLineArray)

    return jsonObject
}

/**
 * Builds a flat array of holes for a tournament round. index is the zero-based index of the last
 * edited hole, and a hole is flagged isLastUpdatedHole when its hole number equals index + 1, so
 * index 4 flags hole 5. roundData must be non-null; null entries in it are skipped.
 */
fun TournamentRoundDetailsAllResponseModel.Data.toJson(index: Int?) : JsonArray {
    val allRoundArray = JsonArray()

    for (i in roundData!!) {
        // Only completed holes or holes not yet synced are included
        if (i != null && (i.isCompleted == true || !i.is_sync)) {
            val roundObject = JsonObject()
            roundObject.addProperty("_id",i._id)
            roundObject.addProperty("strokes",i.strokes)
            roundObject.addProperty("putts",i.putts)
            roundObject.addProperty("isLastUpdatedHole",(i.hole == (index?.plus(1))))
            roundObject.addProperty("approach_position_green",i.approach_position_green)
            roundObject.addProperty("approach_position_left",i.approach_position_left)
            roundObject.addProperty("approach_position_long",i.approach_position_long)
            roundObject.addProperty("approach_position_right",i.approach_position_right)
            roundObject.addProperty("approach_position_short",i.approach_position_short)
            roundObject.addProperty("fairwayCenter",i.fairwayCenter)
            roundObject.addProperty("fairwayLeft",i.fairwayLeft)
            roundObject.addProperty("fairwayRight",i.fairwayRight)
            roundObject.addProperty("par",i.par)
            roundObject.addProperty("hcp",i.hcp)
            // round_id and roundId both carry the round's _id, and userId and tournament_id come
            // from the round, not from the hole.
            roundObject.addProperty("round_id",_id)
            roundObject.addProperty("roundId",_id)
            roundObject.addProperty("userId",userId)
            roundObject.addProperty("hole",i.hole)
            roundObject.addProperty("isCompleted",i.isCompleted)
            roundObject.addProperty("isFairwaysGiven",i.isFairwaysGiven)
            roundObject.addProperty("isGirGiven",i.isGirGiven)
            roundObject.addProperty("isPuttsGiven",i.isPuttsGiven)
            roundObject.addProperty("user_ace",i.user_ace)
            roundObject.addProperty("user_albatross",i.user_albatross)
            roundObject.addProperty("user_eagle",i.user_eagle)
            roundObject.addProperty("user_birdie",i.user_birdie)
            roundObject.addProperty("user_par",i.user_par)
            roundObject.addProperty("user_bogey",i.user_bogey)
            roundObject.addProperty("user_double_bogey",i.user_double_bogey)
            roundObject.addProperty("user_triple_bogey",i.user_triple_bogey)
            roundObject.addProperty("user_over",i.user_over)
            roundObject.addProperty("tournament_id",tournament_id)
            roundObject.addProperty("startLat",i.startLat)
            roundObject.addProperty("startLon",i.startLon)
            roundObject.addProperty("isCustomStartLocation",i.isCustomStartLocation)

            val allShotArray = JsonArray()

            if (i.allShots.isNotEmpty()) {
                for (j in i.allShots) {
                    val allShotObject = JsonObject()
                    // Shots here carry fewer fields than in the round builders: there is no
                    // shot_type, side, centerIntersectDistance or intersection point.
                    allShotObject.addProperty("_id",j?._id)
                    allShotObject.addProperty("clubId",j?.clubId)
                    allShotObject.addProperty("club_name",j?.club_name)
                    allShotObject.addProperty("distance",j?.distance)
                    allShotObject.addProperty("light_image",j?.light_image)
                    allShotObject.addProperty("dark_image",j?.dark_image)
                    allShotObject.addProperty("lat",j?.lat)
                    allShotObject.addProperty("lng",j?.lng)
                    allShotObject.addProperty("long",j?.lng)
                    allShotObject.addProperty("short_title",j?.short_title)
                    allShotObject.addProperty("locate_by","app")
                    allShotArray.add(allShotObject)
                }
            }
            roundObject.add("allShots", allShotArray)
            allRoundArray.add(roundObject)
        }
    }

    return allRoundArray
}

/**
 * Over completed holes only, returns the strokes over par summed, the total strokes and the count
 * of completed holes. The first value is a running sum, not an average, and it stays null when no
 * hole is completed. A par 4 played in 5 plus a par 3 played in 3 gives (1, 8, 2).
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
    // By default the last stored hole is checked. FRONT 9 always checks index 8 and BACK 9 index
    // 17, and if the list is too short for that index the answer is false, so a 9-hole BACK 9 list
    // gives false.
    var index = roundArray?.size.orZero().minus(1)

    when (this?.roundType) {
        "FRONT 9" -> index = 8
        "BACK 9" -> index = 17
    }
    return if (roundArray.isNotNullOrEmpty() && roundArray?.size.orZero() > index) roundArray?.get(index)?.isCompleted.orFalse() else false
}

/**
 * Computes the same sums as the tournament version over completed holes, using strokes when
 * isGross is true and net_strokes otherwise. On the net side, a par 4 at net 4 plus a par 5 at net
 * 6 gives (1, 10, 2).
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
                // A completed hole with null strokes, or null net_strokes when isGross is false,
                // adds 0 to both sums but still counts as completed.
                total += strokes?.let { it - item.par.orZero() } ?: 0
                avg = total
                totalScore += strokes.orZero()
                completedHoles++
            }
        }
    }
    return Triple(avg, totalScore, completedHoles)
}

/**
 * True only for gross, stableford_gross and modified_stableford_gross.
 */
fun TournamentTypesEnum.isGrossCheck(): Boolean {
    return listOf(
        TournamentTypesEnum.gross,
        TournamentTypesEnum.stableford_gross,
        TournamentTypesEnum.modified_stableford_gross,
    ).contains(this@isGrossCheck)
}

/**
 * True for the four stableford types, gross or net; plain gross and plain net give false.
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
 * Gives the same result as calculateAvgScore(isGross = false): net_strokes minus par summed over
 * completed holes, with a null net_strokes adding 0.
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
    // Same index rule as the tournament version: FRONT 9 checks index 8, BACK 9 checks index 17,
    // and any other type checks the last hole. The result is false when the list is shorter than
    // that.
    val roundArray = this?.roundData
    var index = roundArray?.size.orZero().minus(1)

    when (this?.roundType) {
        "FRONT 9" -> index = 8
        "BACK 9" -> index = 17
    }
    return if (roundArray.isNotNullOrEmpty() && roundArray?.size.orZero() > index) roundArray?.get(index)?.isCompleted.orFalse() else false
}

// Only holes explicitly marked as not completed among holes 10..18 fail the check
fun RealmRoundDetailsModel?.checkBackHolesCompleted(): Boolean =
    this?.roundData?.takeIf { it.size > 9 }?.withIndex()?.all { (i, it) -> i < 9 || i >= 18 || it?.isCompleted != false } ?: false


/**
 * Same rule as the RealmRoundDetailsModel version. A null receiver, null roundData, or 9 holes or
 * fewer give false. A null entry, or one whose isCompleted is null, passes. A 12-hole list checks
 * indexes 9 to 11.
 */
fun TournamentRoundDetailsAllResponseModel.Data?.checkBackHolesCompleted(): Boolean =
    this?.roundData?.takeIf { it.size > 9 }?.withIndex()?.all { (i, it) -> i < 9 || i >= 18 || it?.isCompleted != false } ?: false

/**
 * False for a null receiver; otherwise true when any round in roundList has a guest profile. A
 * null roundList on a non-null receiver throws NullPointerException.
 */
fun RealmAllRoundDataModel?.isGuestInRound() = this != null && roundList!!.any { it.user_profile?.is_guest ?: false }

/**
 * Asks the input method manager to hide the soft keyboard for this view's window. windowToken is
 * null until the view is attached, so call this after attachment.
 */
fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Renders each byte as eight binary digits, most significant bit first, and joins them: [0x05, -1]
 * gives "0000010111111111". Masking with 0xFF keeps a negative byte from producing 32 digits.
 */
fun ByteArray.toBitArray(): String = StringBuilder().apply {
    for (byte in this@toBitArray) append(String.format("%8s", Integer.toBinaryString(byte.toInt() and 0xFF)).replace(' ', '0'))
}.toString()

/**
 * Keeps only the low 8 bits, then left-pads the binary digits with zeros to the width given in
 * format: 2 with "%3s" gives "010". A value that needs more digits than the width is not cut, so 9
 * with "%3s" gives "1001".
 */
fun Int.toBinaryString(format: String): String {
    return String.format(
        format,
        Integer.toBinaryString(this and 0xff)
    ).replace(
        ' ',
        '0'
    )
}

/**
 * Does no masking or padding: 0 gives "0", 5 gives "101", and a negative value gives 32 digits.
 * Callers that need a fixed width must use the format overload.
 */
fun Int.toBinaryString(): String {
    return Integer.toBinaryString(this)

}


// Packs the ringer settings as bit fields into the first four bytes of the buffer.
fun DeviceDetailsModel.Device.getByteArray(): ByteArray {
    // The buffer is 34 bytes, but only bytes 0–3 are written and the rest stay zero. Byte order
    // has no effect because every put writes a single byte.
    var byteBuffer = ByteBuffer.allocate(34)
    byteBuffer.order(ByteOrder.nativeOrder())
    this.let { device: DeviceDetailsModel.Device ->
        var ringerByte1 = ""
        var ringerByte2 = ""
        var ringerByte3 = ""
        var ringerByte4 = ""

        try {

            // Each byte is built as a binary string by joining fields, most significant field
            // first, and is then parsed in base 2. Fields without a width use only as many digits
            // as their value needs, so bit positions shift with the values: screenBrightness 5
            // ("101") and theme 1 ("1") give "1011", which is byte 11.
            ringerByte1 += device.screenBrightness?.toBinaryString()
            ringerByte1 += device.theme?.toBinaryString()
            ringerByte2 += device.actionButton?.toBinaryString("%3s")
            ringerByte2 += device.units?.toBinaryString()
            ringerByte2 += device.language?.toBinaryString("%4s")

            ringerByte3 += device.idleMode?.toBinaryString()
            ringerByte3 += device.timeFormat?.toBinaryString()
            ringerByte3 += device.timeChange?.toBinaryString()
            ringerByte3 += device.scoringMode?.toBinaryString("%2s")
            ringerByte3 += device.shotTrackingMode?.toBinaryString()
            ringerByte3 += device.centerDistance?.toBinaryString("%2s")

            // Byte 3 starts with seven fixed zero bits, so hazards lands in the lowest bit when it
            // is 0 or 1.
            ringerByte4 += "0000000"
            ringerByte4 += device.hazards?.toBinaryString()

            // A null field appends the text "null" to its string, so toInt(2) throws
            // NumberFormatException. The catch then leaves that byte and the later ones zero,
            // while bytes written earlier keep their values. A string longer than 8 digits keeps
            // only its low 8 bits after toByte.
            byteBuffer.put(0, ringerByte1.trim().toInt(2).toByte())
            byteBuffer.put(1, ringerByte2.trim().toInt(2).toByte())
            byteBuffer.put(2, ringerByte3.trim().toInt(2).toByte())
            byteBuffer.put(3, ringerByte4.trim().toInt(2).toByte())

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
    return byteBuffer.array()

}

fun DeviceDetailsModel.Device.getByteArrayForPlayMaker(): ByteArray {

    // Returns 51 bytes with one setting per byte at fixed positions. Bytes 6, 7 and 21–50 stay
    // zero, and each value keeps only its low 8 bits.
    val byteBuffer = ByteArray(51)

    this.let { device ->
        try {

            // weight and height are split into high and low bytes and stored low byte first: a
            // weight of 300 (0x012C) puts 0x2C in byte 15 and 0x01 in byte 16.
            // extractPlaymakerSettings rebuilds them from the same pairs.
            val weight1 = ((device.weight shr 8) and 0xFF).toByte()
            val weight2 = (device.weight and 0xFF).toByte()
            val height1 = ((device.height shr 8) and 0xFF).toByte()
            val height2 = (device.height and 0xFF).toByte()
            // If any field read with !! is null, the NullPointerException is swallowed by the
            // catch. Bytes written before that point keep their values and the rest stay zero.
            byteBuffer[0] = (device.daylight).toByte()
            byteBuffer[1] = device.language!!.toByte()
            byteBuffer[2] = device.screenBrightness!!.toByte()
            byteBuffer[3] = device.bluetooth!!.toByte()
            byteBuffer[4] = device.shortcuts!!.toByte()
            byteBuffer[5] = device.displayedTime!!.toByte()
            byteBuffer[8] = device.watchFacesStyle!!.toByte()
            byteBuffer[9] = device.actionButton!!.toByte()
            byteBuffer[10] = device.mapColor!!.toByte()
            byteBuffer[11] = device.units!!.toByte()
            byteBuffer[12] = device.centerDistance!!.toByte()
            byteBuffer[13] = device.dynamicDisplay!!.toByte()
            byteBuffer[14] = device.activityUnits!!.toByte()
            byteBuffer[15] = weight2.toByte()
            byteBuffer[16] = weight1.toByte()
            byteBuffer[17] = height2.toByte()
            byteBuffer[18] = height1.toByte()
            byteBuffer[19] = device.gender.toByte()
            byteBuffer[20] = device.activityDisplay!!.toByte()
        }
        catch (e: Exception){
            e.printStackTrace()
        }

    }
    return byteBuffer
}




/**
 * Lays out 74 bytes. Bytes 0–5 hold the current local two-digit year, month, day, hour, minute and
 * second; bytes 6–53 hold up to 24 pairs of condition code and Fahrenheit temperature; bytes 54–73
 * hold the city name. With fewer than 24 hours, the unused pairs stay zero.
 */
fun WeatherDataModel.ForecastHourly.getByteArrayForPlayMaker(cityName: String?=null): ByteArray? {
    var byteBuffer = ByteArray(74)
    try {

        var localDateTime: LocalDateTime = LocalDateTime.now()
        // takeLast(2) followed by toByte parses the last two decimal digits of the year as a
        // number, so a year ending in "07" is stored as 7.
        byteBuffer[0] = localDateTime.year.toString().takeLast(2).toByte()
        byteBuffer[1] = localDateTime.monthValue.toByte()
        byteBuffer[2] = localDateTime.dayOfMonth.toByte()
        byteBuffer[3] = localDateTime.hour.toByte()
        byteBuffer[4] = localDateTime.minute.toByte()
        byteBuffer[5] = localDateTime.second.toByte()
        var k = 6
        // At most 24 hours of condition/temperature pairs
        for ((index, hourly) in this.hours.withIndex()) {
            // Hour n writes its condition at byte 6 + 2n and its temperature at byte 7 + 2n, so
            // hour 23 ends at byte 53, just before the name.
            val conditionIndex = k
            val temperatureIndex = k + 1
                // getWeatherCondition throws for text it does not recognise. That exception
                // reaches the catch below, and the whole packet becomes null, not just that hour.
                byteBuffer[conditionIndex] = hourly.conditionCode.getWeatherCondition()
            k = temperatureIndex+1
            byteBuffer[temperatureIndex] = hourly.temperature.celsiusToFahrenheit()
            if (index==23)
                break
        }
        // A null city name sends 20 zero bytes. Otherwise stringToByteArray truncates or zero-pads
        // the UTF-8 bytes to exactly 20, which fill bytes 54–73 one to one.
        var loc = cityName?.stringToByteArray() ?: ByteArray(20)
        var j = 0
        for (i in 54 ..73 )
        {
            byteBuffer[i] = loc[j]
            j++
        }



    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return byteBuffer

}

// Maps a weather description to the device's condition code; the first matching entry wins.
@Throws(Exception::class)
fun String.getWeatherCondition(): Byte {
    // Matching is a case-insensitive substring test, so a phrase must be tested before any shorter
    // word it contains. "Partly cloudy" gives 22 because that row comes before the plain "cloudy"
    // row. Moving a row can change the code for any text that matches several rows.
    var index = when{
        this.contains("sandstorm", true) || this.contains("duststorm", true) || this.contains("sand", true) || this.contains("dust", true)->1
        this.contains("thunderstorms", true) ||this.contains("thundershowers", true) ||this.contains("storm", true) ||this.contains("lightning", true)->2
        this.contains("hail", true)->3
        this.contains("blowing snow", true) ||this.contains("blizzard", true) ||this.contains("snowdrift", true) ||this.contains("snowstorm", true)->4
        this.contains("snow showers", true) ||this.contains("flurries", true)->5
        this.contains("snow", true) ||this.contains("heavy snow", true) ||this.contains("snowfall", true)->6
        this.contains("light snow", true)->7
        this.contains("sleet", true)->8
        this.contains("showers", true) ||this.contains("heavy showers", true) ||this.contains("rainshower", true)->9
        this.contains("occasional showers", true) ||this.contains("scattered showers", true)->10
        this.contains("isolated showers", true)->11
        this.contains("light showers", true)->12
        this.contains("freezing rain", true)->13
        this.contains("rain", true)->14
        this.contains("drizzle", true) ||this.contains("light rain", true)->15
        this.contains("fog", true)->16
        this.contains("mist", true)->17
        this.contains("smoke", true)->18
        this.contains("haze", true)->19
        this.contains("overcast", true)->20
        this.contains("sunny intervals", true) ||this.contains("no rain", true) ||this.contains("clearing", true)->21
        this.contains("sunny periods", true) ||this.contains("partly cloudy", true) ||this.contains("partly bright", true) ||this.contains("mild", true)->22
        this.contains("cloudy", true) ||this.contains("mostly cloudy", true)->23
        this.contains("bright", true) ||this.contains("sunny", true) ||this.contains("fair", true) ||this.contains("fine", true) ||this.contains("clear", true)->24
        this.contains("windy", true) ||this.contains("squall", true) ||this.contains("stormy", true) ||this.contains("gale", true)->25
        this.contains("wet", true) ||this.contains("humid", true)->26
        this.contains("dry", true)->27
        this.contains("freezing", true)->28
        this.contains("frost", true)->29
        this.contains("hot", true)->30
        this.contains("cold", true) ||this.contains("chilly", true)->31
        this.contains("warm", true)->32
        this.contains("cool", true)->33
        this.contains("volcanic ash", true)->34

        else->throw Exception("Weather condition not matched")}
    return  index.toByte()
}

// Reads the ringer settings back from the bit positions that getByteArray writes them to.
fun ByteArray.extractRingerSettings():DeviceDetailsModel.Device? {
    // toBitArray gives eight bits per byte, so the size check passes only with at least four
    // bytes, which reading bit 31 needs. Shorter input returns null.
    var bitArray = this.toBitArray()
    if (bitArray.count()>=31) {
        // The local names do not describe the fields they end up in; the constructor call decides.
        // Bits 0–6 go to screenBrightness, 7 to theme, 8–10 to actionButton, 11 to units, 12–15 to
        // language, 16 to idleMode, 17 to timeFormat and 18 to timeChange. Bits 19–20 go to
        // scoringMode, 21 to shotTrackingMode, 22–23 to centerDistance and 31 to hazards; bits
        // 24–30 are ignored.
        var dialStyle = bitArray.substring(startIndex = 0, endIndex = 7).toInt(2)
        var tempUnits = bitArray[7].toString().toInt(2)
        var actionButton = bitArray.substring(startIndex = 12, endIndex = 16).toInt(2)
        var clockChange = bitArray[11].toString().toInt(2)
        var daylightSavings = bitArray.substring(startIndex = 8, endIndex = 11).toInt(2)
        var hours = bitArray.substring(startIndex = 22, endIndex = 24).toInt(2)
        var ringer = bitArray[21].toString().toInt(2)
        var silentStartMinutes = bitArray.substring(startIndex = 19, endIndex = 21).toInt(2)
        var weatherAlerts = bitArray[18].toString().toInt(2)
        var vibrate = bitArray[17].toString().toInt(2)
        var vibrateMinute = bitArray[16].toString().toInt(2)
        var bltOff = bitArray[31].toString().toInt(2)
        return DeviceDetailsModel.Device(language = actionButton,
            units = clockChange,
            actionButton = daylightSavings,
            centerDistance = hours,
            shotTrackingMode = ringer,
            scoringMode = silentStartMinutes,
            theme = tempUnits,
            screenBrightness = dialStyle,
            timeChange = weatherAlerts,
            timeFormat = vibrate,
            idleMode = vibrateMinute,
            hazards = bltOff
        )
    }

      return null
}
/**
 * Upper-cases the first character of each space-separated word and leaves the rest as it is:
 * "hello wORLD" gives "Hello WORLD". Repeated spaces are kept, because the empty words between
 * them are joined back in.
 */
fun String.capitalizeWords(): String {
    return split(" ").joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
}

/**
 * Pads the number to two digits: 5 gives "05" and 12 gives "12".
 */
fun Int.capitalizeWords(): String {
    val timeInMinutes: String = if (this < 10) {
        "0" + this
    } else {
        "" + this
    }
    return timeInMinutes
}

/**
 * Formats epoch milliseconds with the given pattern in the device's default time zone, using US
 * locale names.
 */
fun Long.convertMilliseconds(format: String): String {
    val simpleDateFormat = SimpleDateFormat(format, Locale.US)
    return simpleDateFormat.format(
        Date(
            this,
        ),
    )
}

/**
 * The receiver is epoch seconds, because convertLongToTime multiplies by 1000. Today's dd/MM/yyyy
 * text is compared with the receiver formatted by USER_DATE_FORMAT, so the check can only match
 * when that pattern produces the same text.
 */
fun Long.isLongToday(): Boolean {
    val localDate = SimpleDateFormat("dd/MM/yyyy").format(System.currentTimeMillis())
    return (localDate == this.convertLongToTime(format = USER_DATE_FORMAT))
}

/**
 * Same comparison as isLongToday, but against the calendar day before today; Calendar handles
 * month and year boundaries.
 */
fun Long.isLongYesterday(): Boolean {
    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DAY_OF_YEAR, -1)
    val localDate = dateFormat.format(calendar.time)
    return (localDate == this.convertLongToTime(format = USER_DATE_FORMAT))
}

/**
 * Takes epoch seconds, not milliseconds, so 86400 formats as the day after the epoch. The local
 * format shadows the parameter and uses English month and day names in the default time zone.
 */
fun Long.convertLongToTime(format: String): String {
    val date = Date(this * 1000)
    val format = SimpleDateFormat(format, Locale.ENGLISH)
    return format.format(date)
}


/**
 * The receiver is height in inches and the argument is weight in pounds; both are converted to
 * metres and kilograms and the result is kg / m². For 70 inches and 154 pounds, 5 ft 10 in is
 * 1.778 m, which squares to 3.161, and 69.85 kg gives about 22.1. A height of 0 divides by zero
 * and yields Infinity.
 */
fun Int.calculateBMI(weightInPound: Int): Double {
    val feet = this.div(12)
    val inch = this.rem(12)
    var value = ((feet.toDouble() + inch.toDouble() / 12) * .3048).pow(2)
    return (weightInPound.times(.453592)
        ?.div(value)
        ?.toDouble() ?: 0.0)
}

/**
 * The receiver is height in inches and the argument is weight in pounds. Both are converted to
 * metric and fed to a linear formula with separate coefficients for men and women, and age is not
 * a term. 70 inches, 154 pounds and male give 88.362 + 13.397 × 69.85 + 4.799 × 177.8, about
 * 1877.4.
 */
fun Int.calculateBMR(weightInPound: Int, isMale: Boolean): Double {
    val weightInKgs = .453592 * weightInPound
    val heightInCentimeters = 2.54 * this
    return if (isMale) 88.362 + (13.397 * weightInKgs) + (4.799 * heightInCentimeters)
    else 447.593 + (9.247 * weightInKgs) + (3.098 * heightInCentimeters)

}

/**
 * Parses the string as milliseconds, with non-numeric text counting as 0, and formats it as
 * HH:MM:SS without wrapping at 24 hours: "3723000" gives "01:02:03" and "90000000" gives
 * "25:00:00".
 */
fun String.toCurrentTimeFromMilliseconds(): String {
    val longMillis = this
    val milliseconds = longMillis?.toLongOrNull() ?: 0
    val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds).toInt()
    val minutes = seconds / 60
    val hours = minutes / 60
    val compareTotalMinutes = minutes % 60
    val compareTotalSeconds = seconds % 60
    return "${hours.toDayDateZeroFormat()}:${compareTotalMinutes.toDayDateZeroFormat()}:${compareTotalSeconds.toDayDateZeroFormat()}"
}

/**
 * The receiver is a count of seconds, and hours are not wrapped at 24: 3725 gives "01:02:05".
 */
fun Long.getHHMMSSFormmated(): String {
    val minutes = this / 60
    val hours = minutes / 60
    val min = minutes % 60
    val sec = this % 60
    return "${hours.toInt().toDayDateZeroFormat()}:${min.toInt().toDayDateZeroFormat()}:${sec.toInt().toDayDateZeroFormat()}"
}

/**
 * Formats seconds as MM:SS with minutes uncapped: 125 gives "02:05" and 3725 gives "62:05".
 */
fun Long.getMMSSFormmated(): String {
    val minutes = this / 60
    val sec = this % 60
    return "${minutes.toInt().toDayDateZeroFormat()}:${sec.toInt().toDayDateZeroFormat()}"
}

/**
 * Parses "H:MM" into milliseconds: "1:30" gives 5400000. Non-numeric parts count as 0, a string
 * without ':' throws IndexOutOfBoundsException, and anything after the second part is ignored.
 */
fun String.hoursToMilliseconds(): Long {
    val timeParts = this.split(":")
    val hours = timeParts[0].toIntOrNull() ?: 0
    val minutes = timeParts[1].toIntOrNull() ?: 0
    val hourDecimal = hours + minutes.toDouble() / 60
    return (hourDecimal * 60 * 60 * 1000).toLong()
}

/**
 * Turns a millisecond string into HH:MM without wrapping hours at 24: "5400000" gives "01:30" and
 * "90000000" gives "25:00". Seconds are dropped, and text that is not a number gives "".
 */
fun String.toFormattedTime(): String? {

    var timeInMilliseconds = try {
        this?.toLong()

    } catch (e: NumberFormatException) {
        e.printStackTrace()
        return ""
    }

    if (timeInMilliseconds == null) {
        return ""
    }
    var secs = (timeInMilliseconds / 1000)
    var mins = (secs / 60)
    secs %= 60
    var hours = (mins / 60)
    mins %= 60
    var dayNumber = hours / 24
    var hoursString = try {
        if (hours < 10) {
            "0$hours"
        } else {
            hours.toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    var minsString = try {
        if (mins < 10) {
            "0$mins"
        } else {
            "" + mins
        }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    return "${hoursString}:${minsString}"
}

/**
 * Pads values below 10 with a leading zero: 7 gives "07" and 12 gives "12".
 */
fun Int?.toDayDateZeroFormat(): String {
    return if ((this ?: 0) < 10) {
        this.let { "0$it" }
    } else {
        "" + this
    }
}

/**
 * Treats the string as seconds and formats it as HH:MM:SS through getHHMMSSFormmated: "3725" gives
 * "01:02:05".
 */
fun String?.toTimeInHoursAndMinutes(): String {
    return "${this?.toLongOrNull()?.getHHMMSSFormmated()}"
}

/**
 * Formats milliseconds as minutes, or hours and minutes, dropping seconds: "2700000" gives "45
 * min", "3600000" gives "1 hr" and "5400000" gives "1 hr 30 min". Non-numeric text throws
 * IllegalArgumentException.
 */
fun String.toFormattedTimee(): String {
    val timeInMilliseconds = this?.toLongOrNull()
        ?: throw IllegalArgumentException("Invalid milliseconds value")

    val minutes = (timeInMilliseconds / 1000) / 60

    return when {
        minutes < 60 -> "$minutes min"
        else -> {
            val hours = minutes / 60
            val remainingMinutes = minutes % 60
            if (remainingMinutes == 0L) {
                "$hours hr"
            } else {
                "$hours hr $remainingMinutes min"
            }
        }
    }
}

/**
 * Multiplies the receiver by the minutes argument and by 60000 after widening it to Long:
 * 1.minutesToMilliseconds(5) gives 300000 and 2.minutesToMilliseconds(3) gives 360000.
 */
fun Int.minutesToMilliseconds(minutes: Int): Long {
    val millisecondsPerMinute = 60 * 1000
    return this.toLong() * minutes * millisecondsPerMinute
}

/**
 * Needs at least 21 bytes or indexing throws. Bytes 6 and 7 are never read, and byte 0 feeds both
 * theme and daylight. The byte positions are the ones getByteArrayForPlayMaker writes. Fields set with toInt() are signed, so a raw 0xC8 arrives as
 * -56.
 */
fun ByteArray.extractPlaymakerSettings(): DeviceDetailsModel.Device {
    val byteLed1Brightness = this[0]
    val byteBuzzerVolume = this[1]
    val byteGreenViewStanding = this[2]
    val byteMapOrientation = this[3]
    val byteProthroCheck = this[4]
    val byteAppSettingCheckValue = this[5]
    val byteBrightness1 = this[8]
    val byteViewSwitch = this[9]
    val byteTypeWeather = this[10]
    val byteTempUnit = this[11]
    val byteweatherDataUnit = this[12]
    val byteMapProject = this[13]
    val byteMapTarget = this[14]
    val byteTee = this[15]
    val byteOnOff = this[16]
    val byteGpsLockLimit = this[17]
    val byteLanguage = this[18]
    val byteDisplayTeasName = this[19]
    val byteUserMyGolfConst = this[20]

    val byteItTee = String.format("%02X", byteTee.toInt() and 0xFF)
    val byteItOnOff = String.format("%02X", byteOnOff.toInt() and 0xFF)
    val byteItGpsLockLimit = String.format("%02X", byteGpsLockLimit.toInt() and 0xFF)
    val byteItLanguage = String.format("%02X", byteLanguage.toInt() and 0xFF)

    // Tee limit and GPS lock limit are each sent as two bytes, low byte first
    val byteitTeeLimit = byteItOnOff + byteItTee
    // Byte 16 supplies the high hex pair and byte 15 the low pair: 0x01 and 0x2C form "012C", read
    // as 300, which is where getByteArrayForPlayMaker stores weight. Parsing the hex text keeps
    // the result unsigned, from 0 to 65535.
    val byteTeeLimit = byteitTeeLimit.toInt(16)

    val intGPS = byteItLanguage + byteItGpsLockLimit
    // Height is rebuilt the same way, from byte 18 as the high part and byte 17 as the low part.
    val byteGPS = intGPS.toInt(16)

    // Each field here reads the byte that getByteArrayForPlayMaker writes it to, so a Device
    // written and read back keeps those values as long as they fit the byte range.
    val device = DeviceDetailsModel.Device(
        theme = byteLed1Brightness.toInt(),
        watchFacesStyle = byteBrightness1.toInt(),
        actionButton = byteViewSwitch.toInt(),
        units = byteTempUnit.toInt(),
        mapColor = byteTypeWeather.toInt(),
        shortcuts = byteProthroCheck.toInt(),
        displayedTime = byteAppSettingCheckValue.toInt(),
        bluetooth = byteMapOrientation.toInt(),
        centerDistance = byteweatherDataUnit.toInt(),
        dynamicDisplay = byteMapProject.toInt(),
        activityUnits = byteMapTarget.toInt(),
        weight = byteTeeLimit,
        height = byteGPS,
        gender = byteDisplayTeasName.toInt(),
        activityDisplay = byteUserMyGolfConst.toInt(),
        language = byteBuzzerVolume.toInt(),
        daylight = byteLed1Brightness.toInt(),
        screenBrightness = byteGreenViewStanding.toInt()
    )
    return device
}

/**
 * Sets isEnabled on this view and, for a ViewGroup, recursively on every descendant, so a whole
 * subtree is enabled or disabled at once. Children added later are not changed.
 */
fun View.isUserInteractionEnabled(enabled: Boolean) {
  isEnabled = enabled
  if (this is ViewGroup) {
    children.forEach { child -> child.isUserInteractionEnabled(enabled)}
  }
}

/**
 * Returns false when the power service cannot be obtained; otherwise reports whether this app's
 * package is exempt from battery optimisation.
 */
fun Context.isIgnoreBatteryOptimization(): Boolean {
  val powerManager: PowerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
  return powerManager.isIgnoringBatteryOptimizations(packageName)
}

/**
 * Reports only whether the GPS provider is switched on, not whether a fix is available or location
 * permission has been granted.
 */
fun Context.isGPSEnabled(): Boolean {
  val mLocationManager= getSystemService(Context.LOCATION_SERVICE) as LocationManager
  return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

/**
 * Checks only the transport of the active network: Wi-Fi, cellular or Ethernet count as connected.
 * Any other transport, no active network or a missing service gives false. It does not test
 * whether the network actually reaches the internet.
 */
fun Context.isConnected(): Boolean {
  val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
  var isConnect = false
  connectivityManager?.let { cm ->
    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
    capabilities?.let {
      if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
              it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
              it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
        isConnect = true
      }
    }
  }
  return isConnect
}

fun String.setPhoneNoPatternRight(): String {
    // Strips parentheses, hyphens and whitespace first; other characters, such as '+' or '.', are
    // kept.
    val cleaned = this.replace("[()\\-\\s]".toRegex(), "")
    val len = cleaned.length
    var formattedPhoneNumber: String

    // With ten or more characters, the last ten become (XXX) XXX-XXXX and anything before them is
    // kept as a prefix: "+1 555-123-4567" becomes "+1(555) 123-4567". Nine or fewer characters are
    // returned stripped but not formatted.
    if (len > 9) {
        val countryCode = cleaned.substring(0, len - 10)
        val firstPart = cleaned.substring(len - 10, len)

        if (firstPart.length > 6) {
            val part1 = firstPart.substring(0, 3)
            val part2 = firstPart.substring(3, 6)
            val part3 = firstPart.substring(6, firstPart.length)
            formattedPhoneNumber = "$countryCode($part1) $part2-$part3"
        } else if (firstPart.length > 3) {
            val part1 = firstPart.substring(0, 3)
            val part2 = firstPart.substring(3, firstPart.length)
            formattedPhoneNumber = "$countryCode($part1) $part2"
        } else {
            formattedPhoneNumber = countryCode + firstPart
        }
    } else {
        formattedPhoneNumber = cleaned
    }

    return formattedPhoneNumber
}

/**
 * True when every inner list has at least one selected answer. An empty inner list counts as
 * unanswered and gives false, while an empty outer list gives true.
 */
fun ArrayList<ArrayList<AnswerDataModel>>.isAllAnswered(): Boolean {
    for (quesList in this) {
        var isAnswered = false
        for (ansModel in quesList) {
            if (ansModel.isSelected) {
                isAnswered = true
                break
            } else isAnswered = false
        }
        if (!isAnswered) {
            return false
        }
    }
    return true
}

/**
 * The string must be a JSON object keyed by user id; the value under userId is read as text and
 * parsed into Pos. Bad JSON, a missing key or a parse failure is printed and gives null.
 */
fun String.getPosModel(userId: String): Pos? {
    return try {
        val `object` = JSONObject(this)
        val jsonData = `object`.getString(userId)
        val gson = MyUtils()
        gson.getObjectFromJson(jsonData, Pos::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Builds the widget list in a fixed order: flyover, green view, score, leaderboard when
 * leaderboard is true, scorecard, and true distance when the global user setting enables it.
 * Titles come from the language model in upper case, with English fallback text when the model or
 * the field is null. The true distance title is always "True Distance".
 */
fun LanguageModel?.listOfWidget(leaderboard: Boolean = true, trueDistance: Boolean = true) : ArrayList<EditWidgets> {
    val listOfWidget = arrayListOf<EditWidgets>()
    listOfWidget.add(
        EditWidgets(
            R.drawable.ic_flyover,
            this?.flyover?.uppercase() ?: "Flyover".uppercase(),
            WidgetEnum.flyover
        )
    )
    listOfWidget.add(
        EditWidgets(
            R.drawable.ic_greenview,
            this?.green_view?.uppercase() ?: "Green View".uppercase(),
            WidgetEnum.greenView
        )
    )
    listOfWidget.add(
        EditWidgets(
            R.drawable.score_svg,
            this?.score?.uppercase() ?: "Score".uppercase(),
            WidgetEnum.score
        )
    )
    if (leaderboard) listOfWidget.add(
        EditWidgets(
            R.drawable.leaderboard_svg,
            this?.leaderboard?.uppercase() ?: "Leaderboard".uppercase(),
            WidgetEnum.leaderboard
        )
    )
    listOfWidget.add(
        EditWidgets(
            R.drawable.scorecard_svg,
            this?.scorecard?.uppercase() ?: "Scorecard".uppercase(),
            WidgetEnum.scorecard
        )
    )
    if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) listOfWidget.add(
        EditWidgets(
            R.drawable.ic_true_distances,
            "True Distance",
            WidgetEnum.trueDistance,
        )
    )
    return listOfWidget
}

/**
 * Sorts the receiver in place (players with hole_played first, then lower tot, then
 * total_all_hole_played) and writes a position label onto each entry. Entries with equal tot share
 * "T" plus the tied group's first rank: tots 70, 72, 72, 75 get "1", "T2", "T2", "4". Players with
 * hole_played false get "-". Returns a list of the same objects, or the receiver when it is empty.
 */
fun ArrayList<TournamentLeaderBoardDataModel>.sortLeaderData(): ArrayList<TournamentLeaderBoardDataModel> {
    var listD = arrayListOf<TournamentLeaderBoardDataModel>()
    // Sorts the receiver itself
    this.sortWith(
        compareByDescending<TournamentLeaderBoardDataModel> { it.hole_played }.thenBy {
            it.tot }
        .thenBy { it.total_all_hole_played }
    )
    var i = 0
    for (obj in this) {
        val previousObj = if (i > 0) this[i - 1] else null
        // Ties are checked only against the entry just before, so a third equal tot copies the "T"
        // label already on the second. i is the first tied entry's zero-based index plus one,
        // which is its rank.
        if (i > 0 && obj.tot == previousObj?.tot) {
            if (obj.hole_played) {
                if (listD[i - 1].position.contains("T")) {
                    obj.position = listD[i - 1].position
                    listD.add(obj)
                } else {
                    previousObj.position = "T".plus(i)
                    listD[i - 1] = previousObj
                    obj.position = "T".plus(i)
                    listD.add(obj)
                }
            } else {
                obj.position = "-"
                listD.add(obj)
            }
        } else {
            if (obj.hole_played) {
                obj.position = "${i + 1}"
                listD.add(obj)
            } else {
                obj.position = "-"
                listD.add(obj)
            }
        }
        i++
    }
    if (listD.isNotEmpty()) {
        return listD
    }
    return this
}

/**
 * Uses the same labelling as sortLeaderData, but ranks by higher pts and works on a sorted copy,
 * so the receiver's order is unchanged. The receiver's entries still get their position fields
 * overwritten, because the copy holds the same objects. pts of 36, 34, 34 give "1", "T2", "T2".
 */
fun ArrayList<TournamentLeaderBoardDataModel>.sortPTSLeaderData(): ArrayList<TournamentLeaderBoardDataModel> {
    var listD = arrayListOf<TournamentLeaderBoardDataModel>()
    val sortedList = arrayListOf<TournamentLeaderBoardDataModel>()
    sortedList.addAll(
        this.sortedWith(
        compareByDescending<TournamentLeaderBoardDataModel> { it.hole_played }.thenByDescending {
            it.pts
        })
    )
    var i = 0
    for (obj in sortedList) {
        val previousObj = if (i > 0) sortedList[i - 1] else null
        if (i > 0 && obj.pts == previousObj?.pts) {
            if (obj.hole_played) {
                if (listD[i - 1].position.contains("T")) {
                    obj.position = listD[i - 1].position
                    listD.add(obj)
                } else {
                    previousObj.position = "T".plus(i)
                    listD[i - 1] = previousObj
                    obj.position = "T".plus(i)
                    listD.add(obj)
                }
            } else {
                obj.position = "-"
                listD.add(obj)
            }
        } else {
            if (obj.hole_played) {
                obj.position = "${i + 1}"
                listD.add(obj)
            } else {
                obj.position = "-"
                listD.add(obj)
            }
        }
        i++
    }
    if (listD.isNotEmpty()) {
        return listD
    }
    return sortedList
}


/**
 * Formats the current time in UTC with milliseconds. The Z pattern writes the zone as +0000, not
 * as the letter Z.
 */
fun getCurrentDate(): String  {
  val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
  sdf.timeZone = TimeZone.getTimeZone("UTC");
  return sdf.format(Date())
}

// Builds the combined JSON for a round: the round summary, the holes from index 9 on,
// their shots and the totals. The totals are also stored on the model.
fun RealmRoundDetailsModel.toCombineJson(): JsonObject{
    // longest_drive is reset first and then raised to the longest shot among the counted holes, so
    // it is recomputed on every call. avg_drive is not changed and is emitted as stored.
    this.longest_drive = 0
    var totalStrokes=0
    var totalPar=0
    var totalPutts=0
    var isRoundComplete = true //check if all holes are completed

    var fairwayCenterCount=0
    var fairwayRightCount=0
    var fairwayLeftCount=0
    var girCount=0
    var approach_position_green=0
    var approach_position_right=0
    var approach_position_left=0
    var approach_position_long=0
    var approach_position_short=0
    // totalHolesDone is the full list size. Only indexes 9 and up are processed, and totalHoles is
    // later stored as that size minus 9.
    val totalHolesDone = roundData?.size


    var fairwayDone = 0

    var total_ace = 0
    var total_par = 0
    var total_albatross = 0
    var total_bogey = 0
    var total_birdie = 0
    var total_double_bogey = 0
    var total_triple_bogey = 0
    var total_over = 0
    var total_eagle = 0
    var clubData = JsonArray()

    val jObject = JsonObject()
    val rounds = JsonArray()
    try {
        jObject.addProperty("_id", _id)
        jObject.addProperty("userId", userId)
        jObject.addProperty("courseId", courseId)
        jObject.addProperty("courseName", courseName)
        jObject.addProperty("courseLatitude", courseLatitude)
        jObject.addProperty("courseLongitude", courseLongitude)
        jObject.addProperty("teeBoxOrder", teeBoxOrder)
        jObject.addProperty("teeBox", teeBox)
        jObject.addProperty("teeBoxLatitude", teeBoxLatitude)
        jObject.addProperty("teeBoxLongitude", teeBoxLongitude)
        jObject.addProperty("teeBoxOrder", teeBoxOrder)
        jObject.addProperty("roundType", roundType)

        // If a field read with !! is null, it throws; the catch prints it and the partly built
        // object is returned, by which time longest_drive may already have been raised.
        for (round in roundData!!.indices) {
            if (round >= 9 && round<totalHolesDone!!) {

                totalStrokes += roundData!![round].strokes!!
                totalPar += roundData!![round].par!!
                totalPutts += roundData!![round].putts!!

                if (!roundData!![round].isCompleted!!) {
                    isRoundComplete = false
                }

                // fairwayDone counts holes with fairway data given and is the divisor for the
                // fairway percentages. girCount counts holes with GIR data given and is the
                // divisor for the approach percentages.
                if(roundData!![round].isFairwaysGiven == true){
                    fairwayDone++
                }
                if(roundData!![round].isGirGiven == true){
                    girCount++
                }
                fairwayLeftCount += roundData!![round].fairwayLeft!!
                fairwayRightCount += roundData!![round].fairwayRight!!
                fairwayCenterCount += roundData!![round].fairwayCenter!!
                approach_position_green += roundData!![round].approach_position_green!!
                approach_position_right += roundData!![round].approach_position_right!!
                approach_position_left += roundData!![round].approach_position_left!!
                approach_position_long += roundData!![round].approach_position_long!!
                approach_position_short += roundData!![round].approach_position_short!!

                //calculate user shot counts
                total_ace += roundData!![round].user_ace!!
                total_albatross += roundData!![round].user_albatross!!
                total_birdie += roundData!![round].user_birdie!!
                total_eagle += roundData!![round].user_eagle!!
                total_bogey += roundData!![round].user_bogey!!
                total_double_bogey += roundData!![round].user_double_bogey!!
                total_triple_bogey += roundData!![round].user_triple_bogey!!
                total_par += roundData!![round].user_par!!
                total_over += roundData!![round].user_over!!


                val roundModel = roundData!![round]
                val jsonRound = JsonObject()
                jsonRound.addProperty("_id", roundModel._id)
                jsonRound.addProperty("strokes", roundModel.strokes)
                jsonRound.addProperty("net_strokes", roundModel.net_strokes)
                jsonRound.addProperty("putts", roundModel.putts)
                jsonRound.addProperty("par", roundModel.par)
                jsonRound.addProperty("hcp", roundModel.hcp)
                jsonRound.addProperty("isHoleVisited", roundModel.isHoleVisited)
                jsonRound.addProperty("startLat", roundModel.startLat)
                jsonRound.addProperty("startLon", roundModel.startLon)
                jsonRound.addProperty("tBoxDistance", roundModel.tBoxDistance)
                jsonRound.addProperty(
                    "approach_position_green",
                    roundModel.approach_position_green
                )
                jsonRound.addProperty("approach_position_left", roundModel.approach_position_left)
                jsonRound.addProperty("approach_position_long", roundModel.approach_position_long)
                jsonRound.addProperty(
                    "approach_position_right",
                    roundModel.approach_position_right
                )
                jsonRound.addProperty(
                    "approach_position_short",
                    roundModel.approach_position_short
                )
                jsonRound.addProperty("fairwayCenter", roundModel.fairwayCenter)
                jsonRound.addProperty("fairwayLeft", roundModel.fairwayLeft)
                jsonRound.addProperty("fairwayRight", roundModel.fairwayRight)
                jsonRound.addProperty("hole", roundModel.hole)
                jsonRound.addProperty("isCompleted", roundModel.isCompleted)
                jsonRound.addProperty("isFairwaysGiven", roundModel.isFairwaysGiven)
                jsonRound.addProperty("isGirGiven", roundModel.isGirGiven)
                jsonRound.addProperty("isPuttsGiven", roundModel.isPuttsGiven)

                jsonRound.addProperty("user_ace", roundModel.user_ace)
                jsonRound.addProperty("user_albatross", roundModel.user_albatross)
                jsonRound.addProperty("user_eagle", roundModel.user_eagle)
                jsonRound.addProperty("user_birdie", roundModel.user_birdie)
                jsonRound.addProperty("user_par", roundModel.user_par)
                jsonRound.addProperty("user_bogey", roundModel.user_bogey)
                jsonRound.addProperty("user_double_bogey", roundModel.user_double_bogey)
                jsonRound.addProperty("user_triple_bogey", roundModel.user_triple_bogey)
                jsonRound.addProperty("user_over", roundModel.user_over)

                // net scores
                jsonRound.addProperty("net_user_ace", roundModel.net_user_ace)
                jsonRound.addProperty("net_user_albatross", roundModel.net_user_albatross)
                jsonRound.addProperty("net_user_eagle", roundModel.net_user_eagle)
                jsonRound.addProperty("net_user_birdie", roundModel.net_user_birdie)
                jsonRound.addProperty("net_user_par", roundModel.net_user_par)
                jsonRound.addProperty("net_user_bogey", roundModel.net_user_bogey)
                jsonRound.addProperty("net_user_double_bogey", roundModel.net_user_double_bogey)
                jsonRound.addProperty("net_user_triple_bogey", roundModel.net_user_triple_bogey)
                jsonRound.addProperty("net_user_over", roundModel.net_user_over)



                // all shots inside the hole
                val allShotArray = JsonArray()
                if (roundModel.allShots!!.size > 0) {
                    for (s in roundModel.allShots!!) {
                        val allShotObj = JsonObject()
                        allShotObj.addProperty("_id", s._id)
                        allShotObj.addProperty("clubId", s.clubId)
                        allShotObj.addProperty("club_name", s.club_name)
                        allShotObj.addProperty("distance", s.distance)
                        allShotObj.addProperty("lat", s.lat)
                        allShotObj.addProperty("lng", s.lng)
                        allShotObj.addProperty("long", s.lng)
                        allShotObj.addProperty("short_title", s.short_title)
                        allShotObj.addProperty("locate_by", "app")
                        allShotObj.addProperty("shot_type", s.shot_type)
                        allShotObj.addProperty("light_image", s.light_image)
                        allShotObj.addProperty("dark_image", s.dark_image)
                        allShotObj.addProperty(
                            "centerIntersectDistance",
                            s.centerIntersectDistance
                        )
                        allShotObj.addProperty("side", s.side)
                        allShotObj.addProperty("intersectionLat", s.intersectionLat)
                        allShotObj.addProperty("intersectionLng", s.intersectionLng)
                        allShotArray.add(allShotObj)

                        //Add total distance data
                        val clubDistance = JsonObject()
                        clubDistance.addProperty("clubId", s.clubId)
                        clubDistance.addProperty("total_distance", s.distance)
                        clubData.add(clubDistance)

                        // Every shot is compared, not only tee shots, so the longest shot with any
                        // club becomes longest_drive.
                        if (s.distance!! > this.longest_drive) {
                            this.longest_drive = s.distance!!
                        }
                    }

                }
                jsonRound.add("allShots", allShotArray)

                // roundData trail line
                val trailLineArray = JsonArray()
                val trailCount: Int = roundModel.trail_line!!.size
                if (trailCount > 0) {
                    for (t in roundModel.trail_line!!) {
                        val trailObj = JsonObject()
                        trailObj.addProperty("lat", t.lat)
                        trailObj.addProperty("lng", t.lng)
                        trailObj.addProperty("long", t.lng)
                        trailObj.addProperty("dotType", t.dotType)
                        trailObj.addProperty(
                            "createdAt",
                            t.createdAt
                        )
                        trailLineArray.add(trailObj)
                    }
                }
                jsonRound.add("trail_line", trailLineArray)
                rounds.add(jsonRound)
            }
        }

        //values for the fairway percentages
        val fairwayCenterDone = fairwayCenterCount
        val fairwayLeftDone = fairwayLeftCount
        val fairwayRightDone = fairwayRightCount
        val gir_given = fairwayDone

        //set total values
        this.totalStrokes = totalStrokes
        this.totalPutts = totalPutts
        //set total shot counts
        this.total_ace = total_ace
        this.total_par = total_par
        this.total_albatross = total_albatross
        this.total_bogey = total_bogey
        this.total_birdie = total_birdie
        this.total_double_bogey = total_double_bogey
        this.total_triple_bogey = total_triple_bogey
        this.total_over = total_over
        this.total_eagle = total_eagle

        // totalHoles counts the holes after the first nine, whether completed or not: 18 stored
        // holes give 9.0 and exactly 9 give 0.0.
        this.totalHoles = totalHolesDone?.let { (it - 9).toDouble() }
        // Percentages use integer division and truncate: 2 centre fairways out of 3 give 66,
        // stored as 66.0. With no fairway data, the model keeps its earlier values and those are
        // emitted.
        if (gir_given>0){
            val fairwaysGivenPercentage = (fairwayCenterDone * 100 / gir_given)
            val fairwaysMissedPercentage = (fairwayRightDone * 100 / gir_given)
            val fairwaysHaliMissedPercentage = (fairwayLeftDone * 100 / gir_given)
            this.total_fairwayCenter = fairwaysGivenPercentage.toDouble()
            this.total_fairwayRight = fairwaysMissedPercentage.toDouble()
            this.total_fairwayLeft = fairwaysHaliMissedPercentage.toDouble()
        }

        //Calculate approach percentages green,right,left,long,short
        if (girCount>0){
            this.approach_position_green_percentage = ((approach_position_green * 100) / girCount).toDouble()
            this.approach_position_left_percentage= ((approach_position_left * 100) / girCount).toDouble()
            this.approach_position_right_percentage= ((approach_position_right * 100) / girCount).toDouble()
            this.approach_position_long_percentage= ((approach_position_long * 100) / girCount).toDouble()
            this.approach_position_short_percentage= ((approach_position_short * 100) / girCount).toDouble()
        }

        // These read the model's stored percentages, which the block above has just updated when
        // its divisor was positive.
        jObject.addProperty("approach_position_green_percentage",approach_position_green_percentage)
        jObject.addProperty("approach_position_left_percentage",approach_position_left_percentage)
        jObject.addProperty("approach_position_long_percentage",approach_position_long_percentage)
        jObject.addProperty("approach_position_right_percentage",approach_position_right_percentage)
        jObject.addProperty("approach_position_short_percentage",approach_position_short_percentage)

        jObject.addProperty("total_fairwayCenter", total_fairwayCenter)
        jObject.addProperty("total_fairwayLeft", total_fairwayLeft)
        jObject.addProperty("total_fairwayRight", total_fairwayRight)
        jObject.addProperty("longest_drive", longest_drive)
        jObject.addProperty("avg_drive", avg_drive)

        jObject.addProperty("totalHoles", totalHoles)

        jObject.addProperty("total_ace", total_ace)
        jObject.addProperty("total_par", total_par)
        jObject.addProperty("total_albatross", total_albatross)
        jObject.addProperty("total_birdie", total_birdie)
        jObject.addProperty("total_bogey", total_bogey)
        jObject.addProperty("total_double_bogey", total_double_bogey)
        jObject.addProperty("total_eagle", total_eagle)
        jObject.addProperty("total_over", total_over)
        jObject.addProperty("total_triple_bogey", total_triple_bogey)

        jObject.addProperty("isRoundComplete", isRoundComplete)
        jObject.addProperty("totalPar", totalPar)
        jObject.addProperty("totalPutts", totalPutts)
        // totalScore again repeats totalStrokes.
        jObject.addProperty("totalStrokes", this.totalStrokes)
        jObject.addProperty("totalScore", this.totalStrokes)
        jObject.add("roundData", rounds)
        jObject.add("clubData", clubData)
        return jObject
    }catch (e: Exception){
        e.printStackTrace()
    }
    return jObject
}

fun RealmRoundDetailsModel.isCompleteRound(): Boolean {

    // FRONT 9 checks indexes 0–8. BACK 9 checks 9–17 when there are more than 9 holes and every
    // hole otherwise, and any other type checks every hole. Only an explicit false fails the
    // check, so a null isCompleted counts as done. Null roundData throws NullPointerException.
    var size = roundData?.size ?: 0
    var index = 0

    // Only the holes that belong to the chosen half are checked
    if (this.roundType == "FRONT 9") {
        index = 0
        size = if ((roundData?.size ?: 0) > 9) 9 else roundData?.size ?: 0
    } else if (this.roundType == "BACK 9") {
        index = if ((roundData?.size ?: 0) > 9) 9 else 0
        size = if ((roundData?.size ?: 0) > 9) 18 else roundData?.size ?: 0
    }

    return roundData?.indices!!.all { i ->
        !(i in index until size && roundData?.get(i)?.isCompleted == false)
    }
}

/**
 * Returns a drawable id for the scorecard symbol, or 0 for no symbol. Eagle (two under), or a
 * hole-in-one on a par 3, gets a double circle; birdie gets a circle; one over gets a square; two
 * or more over get a double square. Par gives 0, and so do three under and aces on other pars,
 * because an ace excludes the other cases.
 */
fun checkSymbolAccordingToScore(score: Int, par: Int): Int {
    val isAce = score == 1
    val isEagle = (par - score) == 2 && !isAce
    val isBirdie = (par - score) == 1 && !isAce
    val isBogey1 = (par - score) == -1 && !isAce
    val isBogey2 = (par - score) == -2 && !isAce
    val isBogey3 = (par - score) == -3 && !isAce
    val isAbove3Bogey = (par - score) < -3 && !isAce

    return when {
        isEagle || (isAce && par == 3) -> R.drawable.double_circle_black
        isBirdie -> R.drawable.circle_black
        isBogey1 -> R.drawable.square_black
        isBogey2 || isBogey3 || isAbove3Bogey -> R.drawable.double_square_black
        else -> 0
    }
}

/**
 * True for a null roundList and for an index below 0. Otherwise, every round whose list reaches
 * the index must have that hole marked completed. A round with null roundData throws
 * NullPointerException.
 */
fun RealmAllRoundDataModel.isCurrentHoleCompletedForAll(index: Int): Boolean {
    // Rounds that do not have this hole are skipped
    return roundList?.all {
        index <= -1 || index >= it.roundData?.size!! || it.roundData?.get(index)?.isCompleted == true
    } ?: return true
}

/**
 * Returns the straight-line distance in metres and the initial bearing in degrees east of true
 * north, both computed by Location itself. applyOffset can replay the result from another start
 * point.
 */
fun Location.calculateOffset(updatedLocation: Location): Offset {
    val distance = distanceTo(updatedLocation).toDouble()
    val bearing = bearingTo(updatedLocation)
    return Offset(distance, bearing)
}


/**
 * Moves the location along a great circle on a sphere of radius R. The destination latitude and
 * longitude follow from the start point, the angle distance / R and the bearing. An offset of 0
 * metres returns the same coordinates. The longitude is not wrapped into −180..180, and the other
 * fields are copied from this location.
 */
fun Location.applyOffset(offset: Offset): Location {
    val R = 6371000.0 // Earth's radius in meters

    val distance = offset.distanceMeters
    val bearing = Math.toRadians(offset.bearingDegrees.toDouble())

    val lat1 = Math.toRadians(latitude)
    val lon1 = Math.toRadians(longitude)

    val lat2 = asin(
        sin(lat1) * cos(distance / R) +
                cos(lat1) * sin(distance / R) * cos(bearing)
    )

    val lon2 = lon1 + atan2(
        sin(bearing) * sin(distance / R) * cos(lat1),
        cos(distance / R) - sin(lat1) * sin(lat2)
    )

    val newLocation = Location(this) // copy provider and other info
    newLocation.latitude = Math.toDegrees(lat2)
    newLocation.longitude = Math.toDegrees(lon2)

    return newLocation
}

/**
 * The first byte is 0 when second is true and 1 when it is false; the name follows as ASCII with a
 * terminating zero: ("Oak", true) gives [0, 79, 97, 107, 0].
 */
fun Pair<String, Boolean>.courseNameToByteArray(): ByteArray {

    val value = if (this.second) 0 else 1
    return byteArrayOf(value.toByte()) + this.first.stringToHexUInt8()
}


/**
 * Encodes the string as US-ASCII and appends one 0x00 byte. Characters outside ASCII become '?'
 * (63) under Java's encoding rules.
 */
fun String.stringToHexUInt8(): ByteArray {
    var hexValue = this.toByteArray(Charsets.US_ASCII)
    hexValue += byteArrayOf(0x00)

    return hexValue
}

/**
 * Looks the code up case-insensitively through uppercase(); a null or unknown code gives "". "WC"
 * is listed here but not in hazardPolygon or toHazardIconValue.
 */
fun String?.getFullForm(): String {
    val abbreviationMap = mapOf(
        "LFB" to "Left Fairway Bunker",
        "RFB" to "Right Fairway Bunker",
        "MFB" to "Middle Fairway Bunker",
        "LGB" to "Left Greenside Bunker",
        "RGB" to "Right Greenside Bunker",
        "FGB" to "Front Greenside Bunker",
        "BGB" to "Back Greenside Bunker",
        "LFW" to "Left Fairway",
        "RFW" to "Right Fairway",
        "MFW" to "Middle Fairway",
        "LGW" to "Left Greenside Water",
        "RGW" to "Right Greenside Water",
        "FGW" to "Front Greenside Water",
        "BGW" to "Back Greenside Water",
        "WC" to "Water Carry",
        "LFWC" to "Left Fairway Water Carry",
        "MFWC" to "Middle Fairway Water Carry",
        "RFWC" to "Right Fairway Water Carry",
        "FGWC" to "Front Green Water Carry",
        "CRK" to "Creek",
        "CRKC" to "Creek Carry",
        "EOF" to "End of Fairway"
    )
    return abbreviationMap[this?.uppercase()] ?: ""
}

/**
 * Parses a UTC timestamp with milliseconds and a zone suffix, and returns the hours, minutes and
 * seconds elapsed until now. Hours are not wrapped at 24, and a time in the future yields negative
 * parts. Null or unparsable input gives (0, 0, 0).
 */
fun String?.calculateTime(): Triple<Int, Int, Int> {
    this ?: return Triple(0, 0, 0)
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        val targetDate = sdf.parse(this) ?: return Triple(0, 0, 0)
        val currentDate = Date()
        val diff = currentDate.time - targetDate.time

        val hours = (diff / (1000 * 60 * 60)).toInt()
        val minutes = ((diff / (1000 * 60)) % 60).toInt()
        val seconds = ((diff / 1000) % 60).toInt()
        Triple(hours, minutes, seconds)
    } catch (e: Exception) {
        e.printStackTrace()
        Triple(0, 0, 0)
    }
}

/**
 * Case-insensitive match against the PlayMaker settings characteristic UUID string.
 */
fun String.isPlaymakersSettingUUid() = this.equals(PlayMakerBleReadNWrite.SETTINGS_CHARACTER_UUID, true)

/**
 * Case-insensitive match against the ringer settings characteristic UUID string.
 */
fun String.isRingersSettingUUid() = this.equals(RingerBleWrite.RingerSettingsCharacterUUID, true)

/**
 * Shows the new-round prompt: Yes dismisses the dialog and then runs onclick, while No only
 * dismisses. The window is stretched to full width, and blur is requested behind it. The layout
 * must contain btn_yes and btn_no as AppCompatButton; otherwise findViewById returns null and
 * setting the listener throws.
 */
fun Context.showNewRoundDialog(onclick: () -> Unit) {
    val myDialog = Dialog(this)
    myDialog.setContentView(R.layout.round_start_playmaker_layout)
    myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    myDialog.window?.setLayout(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT
    )
    myDialog.window?.setFlags(
        WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
        WindowManager.LayoutParams.FLAG_BLUR_BEHIND
    )

    val buttonYes = myDialog.findViewById<AppCompatButton>(R.id.btn_yes)
    val buttonNo = myDialog.findViewById<AppCompatButton>(R.id.btn_no)

    buttonYes.setOnClickListener {
        myDialog.dismiss()
        onclick()
    }

    buttonNo.setOnClickListener {
        myDialog.dismiss()
    }

    myDialog.show()
}

/**
 * Fades the view's alpha from 1 to 0.3 and back forever, one leg per duration. The animator is
 * neither returned nor stored, so calling this twice runs two animators on the same view, and
 * nothing here stops them.
 */
fun View.startBlinking(duration: Long = 1000) {
    val animator = ValueAnimator.ofFloat(1f, 0.3f)
    animator.duration = duration
    animator.repeatMode = ValueAnimator.REVERSE
    animator.repeatCount = ValueAnimator.INFINITE
    animator.addUpdateListener { valueAnimator ->
        alpha = valueAnimator.animatedValue as Float
    }
    animator.start()
}

/**
 * Shorter UTF-8 text is zero-padded; longer text is cut at byte 20, which can split a multi-byte
 * character.
 */
fun String.stringToByteArray(): ByteArray {
    return this.toByteArray(Charsets.UTF_8).copyOf(20) // Ensure the array is exactly 20 bytes
}

/**
 * Does nothing on null, and writes visibility only when it is not already VISIBLE.
 */
fun View?.show() {
    this?.let {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    }
}

/**
 * Only a VISIBLE view becomes GONE. An INVISIBLE view stays INVISIBLE, and null is ignored.
 */
fun View?.gone() {
    this?.let {
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
        }
    }
}

/**
 * Returns six fixed entries in display order (wind, wind direction, elevation, humidity, slope,
 * temperature), each tagged with its TrueDistanceEnum. The temperature unit is HTML entity text,
 * so it shows a degree sign only where it is rendered as HTML.
 */
fun getTrueDistanceList() : ArrayList<TrueDistanceDataModel> {
    val arrayList = ArrayList<TrueDistanceDataModel>()

    arrayList.add(TrueDistanceDataModel("WIND", 7.5, 0.0, R.drawable.wind_svg, R.color.c_D8, false , "Y", "kph", false, false, 0.0, TrueDistanceEnum.WIND ))
    arrayList.add(TrueDistanceDataModel("Headwind", 0.0, 0.0, R.drawable.wind_up, R.color.c_D8, true , "", "", false, false, 0.0, TrueDistanceEnum.WIND_DIRECTION ))
    arrayList.add(TrueDistanceDataModel("ELEVATION", -10.5, 0.0, R.drawable.elevation_svg, R.color.c_FF_10, false , "Y", "ft", false, false, 0.0, TrueDistanceEnum.ELEVATION ))
    arrayList.add(TrueDistanceDataModel("HUMIDITY", -3.0, 0.0, R.drawable.humidity_svg, R.color.c_FF_10, false , "Y", "%", false, false, 0.0, TrueDistanceEnum.HUMIDITY ))
    arrayList.add(TrueDistanceDataModel("SLOPE", 11.5, 0.0, R.drawable.slop_svg, R.color.c_FF_10, false , "Y", "%", false, false, 0.0, TrueDistanceEnum.SLOPE ))
    arrayList.add(TrueDistanceDataModel("temperature", 6.0, 0.0, R.drawable.temperature_svg, R.color.c_FF_10, false , "Y", "&#176;F", false, false,0.0, TrueDistanceEnum.TEMPERATURE))

    return arrayList
}

/**
 * Drops ".0" from whole numbers and adds '+' to positive values: 3.0 gives "+3", -2.5 gives "-2.5"
 * and 0.0 gives "0".
 */
fun Double.formatCustom(): String {
    val regularVal = if (this % 1.0 == 0.0) this.toInt().toString() else this.toString()
    return if (this > 0) "+$regularVal" else regularVal
}

// Int differences of whole distances format as their Double: 3 gives "+3".
fun Number.formatCustom(): String = toDouble().formatCustom()

/**
 * valueOf needs the exact enum constant name, including case: "gross" works, while "Gross" throws
 * IllegalArgumentException. The when has no else branch, so any new enum constant must get a label
 * here for this to compile.
 */
fun String.getTournamentTypesString() : String {
    return when(TournamentTypesEnum.valueOf(this)) {
        TournamentTypesEnum.gross -> "Gross"
        TournamentTypesEnum.net -> "Net"
        TournamentTypesEnum.modified_stableford_net -> "Modified Stableford Net"
        TournamentTypesEnum.modified_stableford_gross -> "Modified Stableford Gross"
        TournamentTypesEnum.stableford_gross -> "Stableford Gross"
        TournamentTypesEnum.stableford_net -> "Stableford Net"
    }
}

/**
 * Converts, then truncates toward zero before narrowing to a byte: 21.5 °C is 70.7 °F and gives
 * 70. Results above 127 wrap to negative values (140 becomes -116), so the input must stay below
 * about 52.8 °C to fit.
 */
fun Double.celsiusToFahrenheit(): Byte {
    return ((this * 9 / 5) + 32).toInt().toByte()
}


/**
 * True only when both the device settings and the GATT object are present; it does not check the
 * connection state.
 */
fun DeviceDetailsModel.Device?.isConnectionAvailable(gatt: BluetoothGatt?): Boolean {
    return this != null && gatt != null
}

/**
 * Converts yards to metres without rounding: 100.0 gives 91.44. Int.toMeters does the same
 * conversion but rounds.
 */
fun Double.toMeters(): Double {
    return this * 0.9144
}
