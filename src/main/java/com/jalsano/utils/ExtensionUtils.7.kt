package com.jalsano.utils

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.jalsano.R
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.LanguageModel
import com.jalsano.data.Pos
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.WidgetEnum
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Needs at least 21 bytes or indexing throws. Bytes 6 and 7 are never read, and byte 0 feeds both
 * led0Brightness and led1Brightness. Fields set with toInt() are signed, so a raw 0xC8 arrives as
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

    // Masking with 0xFF makes a negative byte print as two hex digits, so -1 gives "FF" rather
    // than a sign-extended value.
    val byteItTee = String.format("%02X", byteTee.toInt() and 0xFF)
    val byteItOnOff = String.format("%02X", byteOnOff.toInt() and 0xFF)
    val byteItGpsLockLimit = String.format("%02X", byteGpsLockLimit.toInt() and 0xFF)
    val byteItLanguage = String.format("%02X", byteLanguage.toInt() and 0xFF)

    // Tee limit and GPS lock limit are each sent as two bytes, low byte first
    val byteitTeeLimit = byteItOnOff + byteItTee
    // Byte 16 is the high byte. For example, byte 15 = 0x2C and byte 16 = 0x01 give "012C", which
    // is 300.
    val byteTeeLimit = byteitTeeLimit.toInt(16)

    // Byte 18 is the high byte and byte 17 the low. For example, 0xF4 and 0x01 give "01F4", which
    // is 500.
    val intGPS = byteItLanguage + byteItGpsLockLimit
    val byteGPS = intGPS.toInt(16)

    val device = DeviceDetailsModel.Device(
        led0Brightness = byteLed1Brightness.toInt(),
        brightness1 = byteBrightness1.toInt(),
        viewSwitch = byteViewSwitch.toInt(),
        temperatureUnit = byteTempUnit.toInt(),
        warningLevel = byteTypeWeather.toInt(),
        proProCheck = byteProthroCheck.toInt(),
        appSettingCheckValue = byteAppSettingCheckValue.toInt(),
        mapOrientation = byteMapOrientation.toInt(),
        weatherDataUnit = byteweatherDataUnit.toInt(),
        mapProjection = byteMapProject.toInt(),
        mapTarget = byteMapTarget.toInt(),
        tee = byteTeeLimit,
        gpsLockLimit = byteGPS,
        displayTeeName = byteDisplayTeasName.toInt(),
        myGolfConst = byteUserMyGolfConst.toInt(),
        buzzerVolume = byteBuzzerVolume.toInt(),
        led1Brightness = byteLed1Brightness.toInt(),
        greenViewStanding = byteGreenViewStanding.toInt()
    )
    return device
}

/**
 * Applies to the whole subtree, so every descendant of a ViewGroup is enabled or disabled too.
 */
fun View.isUserInteractionEnabled(enabled: Boolean) {
  isEnabled = enabled
  if (this is ViewGroup) {
    children.forEach { child -> child.isUserInteractionEnabled(enabled)}
  }
}

fun Context.isIgnoreBatteryOptimization(): Boolean {
  // Returns false when the power service is unavailable.
  val powerManager: PowerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
  return powerManager.isIgnoringBatteryOptimizations(packageName)
}

fun Context.isGPSEnabled(): Boolean {
  val mLocationManager= getSystemService(Context.LOCATION_SERVICE) as LocationManager
  return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

/**
 * Only an active network with Wi-Fi, cellular or Ethernet transport counts. Whether the network
 * actually reaches the internet is not checked.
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

/**
 * Strips parentheses, hyphens and whitespace, then treats the last 10 characters as the number and
 * anything before them as a prefix. For example, "+1 555-123-4567" becomes "+1(555) 123-4567".
 * Input shorter than 10 characters is returned stripped but otherwise unformatted.
 */
fun String.setPhoneNoPatternRight(): String {
    val cleaned = this.replace("[()\\-\\s]".toRegex(), "")
    val len = cleaned.length
    var formattedPhoneNumber: String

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
 * Each inner list needs at least one selected answer, so an empty inner list fails. An empty outer
 * list returns true.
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
 * The receiver is a JSON object keyed by user id. A parse failure or a missing key returns null
 * instead of throwing.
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
 * Widgets are added in a fixed order. A null model or a null label falls back to the English text.
 * The True Distance entry depends only on the global user setting, and its label is never
 * localized.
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
 * Sorts the receiver in place. Players with holes played come first, then lower tot, then
 * total_all_hole_played. Each player's position is overwritten. Equal tot values share "T" plus
 * the 1-based place of the first tied entry: tots 70, 72, 72, 72, 75 give 1, T2, T2, T2, 5.
 * Players with no holes played get "-".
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
        if (i > 0 && obj.tot == previousObj?.tot) {
            if (obj.hole_played) {
                // listD gains exactly one entry per pass, so listD[i - 1] is always the previous
                // player.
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
 * Leaves the receiver's order alone but still overwrites each player's position. Higher pts ranks
 * first, and ties follow the same "T" rule as sortLeaderData.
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


fun getCurrentDate(): String  {
  val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
  // Formatting in UTC means the zone suffix is always "+0000".
  sdf.timeZone = TimeZone.getTimeZone("UTC");
  return sdf.format(Date())
}
