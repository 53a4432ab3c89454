package com.jalsano.utils

import android.animation.ValueAnimator
import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import com.jalsano.R
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.Offset
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.data.TrueDistanceDataModel
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

fun RealmRoundDetailsModel.isCompleteRound(): Boolean {

    var size = roundData?.size ?: 0
    var index = 0

    // Only the holes that belong to the chosen half are checked
    if (this.roundType == "FRONT 9") {
        index = 0
        size = if ((roundData?.size ?: 0) > 9) 9 else roundData?.size ?: 0
    } else if (this.roundType == "BACK 9") {
        // A round with 9 or fewer holes checks all of them from 0, even on "BACK 9".
        index = if ((roundData?.size ?: 0) > 9) 9 else 0
        size = if ((roundData?.size ?: 0) > 9) 18 else roundData?.size ?: 0
    }

    // Only holes in [index, size) can fail the check. For 18 holes on "BACK 9", holes 9 to 17 are
    // checked. Any other round type checks every hole. roundData must be non-null here.
    return roundData?.indices!!.all { i ->
        !(i in index until size && roundData?.get(i)?.isCompleted == false)
    }
}

/**
 * An ace on par 3 gets the eagle mark. An ace on par 4 or 5, par itself, or anything better than
 * eagle returns 0, meaning no symbol. Example: par 4, score 3 gives circle_black.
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

fun RealmAllRoundDataModel.isCurrentHoleCompletedForAll(index: Int): Boolean {
    // Rounds that do not have this hole are skipped
    return roundList?.all {
        // An index outside a round's holes counts as completed. A null roundList returns true, but
        // each roundData must be non-null.
        index <= -1 || index >= it.roundData?.size!! || it.roundData?.get(index)?.isCompleted == true
    } ?: return true
}

fun Location.calculateOffset(updatedLocation: Location): Offset {
    val distance = distanceTo(updatedLocation).toDouble()
    val bearing = bearingTo(updatedLocation)
    return Offset(distance, bearing)
}


/**
 * This is the spherical destination-point formula with a mean Earth radius, so it only
 * approximately reverses calculateOffset. Provider, time and altitude are copied from this
 * location unchanged.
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

fun Pair<String, Boolean>.courseNameToByteArray(): ByteArray {

    // The first byte is 0 when the flag is true and 1 otherwise, followed by the NUL-terminated
    // ASCII name. ("Oak", true) gives 00 4F 61 6B 00.
    val value = if (this.second) 0 else 1
    return byteArrayOf(value.toByte()) + this.first.stringToHexUInt8()
}


fun String.stringToHexUInt8(): ByteArray {
    // Characters outside ASCII are encoded as '?'.
    var hexValue = this.toByteArray(Charsets.US_ASCII)
    hexValue += byteArrayOf(0x00)

    return hexValue
}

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
    // Matching ignores case. Null or unknown codes give "".
    return abbreviationMap[this?.uppercase()] ?: ""
}

/**
 * The result is elapsed time since the UTC timestamp. Hours do not wrap at 24, and a future time
 * yields negative parts. 90 min 5 s ago gives (1, 30, 5). Null input or a parse failure gives
 * zeros.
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

fun String.isPlaymakersSettingUUid() = this.equals("D2D572D3-623E-494D-8C91-04FD603D3267", true)

fun String.isRingersSettingUUid() = this.equals("2EB78B33-4DFF-419E-97D0-6E4BF9E46754", true)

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

fun View.startBlinking(duration: Long = 1000) {
    val animator = ValueAnimator.ofFloat(1f, 0.3f)
    animator.duration = duration
    // Alpha runs 1 to 0.3 and back forever, with each direction taking duration ms.
    animator.repeatMode = ValueAnimator.REVERSE
    animator.repeatCount = ValueAnimator.INFINITE
    animator.addUpdateListener { valueAnimator ->
        alpha = valueAnimator.animatedValue as Float
    }
    animator.start()
}

fun String.stringToByteArray(): ByteArray {
    // Shorter strings are padded with zero bytes, and longer ones are cut at 20 bytes.
    return this.toByteArray(Charsets.UTF_8).copyOf(20) // Ensure the array is exactly 20 bytes
}

fun View?.show() {
    this?.let {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    }
}

fun View?.gone() {
    this?.let {
        // Only a VISIBLE view is hidden, so an INVISIBLE view stays INVISIBLE.
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
        }
    }
}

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

fun Double.formatCustom(): String {
    // Whole numbers drop ".0" and positives get "+": 3.0 gives "+3", -10.5 gives "-10.5", 0.0
    // gives "0".
    val regularVal = if (this % 1.0 == 0.0) this.toInt().toString() else this.toString()
    return if (this > 0) "+$regularVal" else regularVal
}

fun String.getTournamentTypesString() : String {
    // valueOf is case-sensitive and throws IllegalArgumentException for a name with no matching
    // constant.
    return when(TournamentTypesEnum.valueOf(this)) {
        TournamentTypesEnum.gross -> "Gross"
        TournamentTypesEnum.net -> "Net"
        TournamentTypesEnum.modified_stableford_net -> "Modified Stableford Net"
        TournamentTypesEnum.modified_stableford_gross -> "Modified Stableford Gross"
        TournamentTypesEnum.stableford_gross -> "Stableford Gross"
        TournamentTypesEnum.stableford_net -> "Stableford Net"
    }
}

fun Double.celsiusToFahrenheit(): Byte {
    // The fraction is truncated, and results outside -128..127 wrap. 20.0 gives 68, while 60.0
    // (140 °F) becomes -116.
    return ((this * 9 / 5) + 32).toInt().toByte()
}


fun DeviceDetailsModel.Device?.isConnectionAvailable(gatt: BluetoothGatt?): Boolean {
    return this != null && gatt != null
}

/**
 * Converts yards to meters: 100 gives 91.44.
 */
fun Double.toMeters(): Double {
    return this * 0.9144
}
