package com.jalsano.utils

import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.playmaker.WeatherDataModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * Keeps the low 8 bits and pads to the width in format, with spaces turned into zeros. For
 * example, 5 with "%3s" gives "101" and 2 with "%4s" gives "0010". A value wider than the width is
 * not cut.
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
 * No padding, so 0 or 1 yields a single bit.
 */
fun Int.toBinaryString(): String {
    return Integer.toBinaryString(this)

}


// Packs the ringer settings as bit fields into the first four bytes of the buffer.
fun DeviceDetailsModel.Device.getByteArray(): ByteArray {
    // Only bytes 0..3 are written; the other 30 stay zero. The byte order does not affect the
    // single-byte puts.
    var byteBuffer = ByteBuffer.allocate(34)
    byteBuffer.order(ByteOrder.nativeOrder())
    this.let { device: DeviceDetailsModel.Device ->
        var ringerByte1 = ""
        var ringerByte2 = ""
        var ringerByte3 = ""
        var ringerByte4 = ""

        try {

            // A null property appends the text "null", so toInt(2) below throws. Bytes already put
            // keep their values, and the rest stay zero.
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

            // Seven zero bits followed by hazards as the lowest bit; for example, hazards 1 gives
            // 0x01.
            ringerByte4 += "0000000"
            ringerByte4 += device.hazards?.toBinaryString()

            // toByte keeps only the low 8 bits of the parsed value.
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

/**
 * Bytes 6, 7 and 21..50 are never written and stay zero.
 */
fun DeviceDetailsModel.Device.getByteArrayForPlayMaker(): ByteArray {

    val byteBuffer = ByteArray(51)

    this.let { device ->
        try {

            // Weight and height are split into two bytes and stored low byte first. For example,
            // weight 300 = 0x012C gives byte 15 = 0x2C and byte 16 = 0x01.
            val weight1 = ((device.weight shr 8) and 0xFF).toByte()
            val weight2 = (device.weight and 0xFF).toByte()
            val height1 = ((device.height shr 8) and 0xFF).toByte()
            val height2 = (device.height and 0xFF).toByte()
            byteBuffer[0] = (device.daylight).toByte()
            // A null field throws here and is caught below. Bytes set before it keep their values,
            // later ones stay zero, and the array is still returned.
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
 * Layout is bytes 0..5 for the current local date and time, 6..53 for hourly pairs, and 54..73 for
 * the city name. Any exception returns null, not a partial array.
 */
fun WeatherDataModel.ForecastHourly.getByteArrayForPlayMaker(cityName: String?=null): ByteArray? {
    var byteBuffer = ByteArray(74)
    try {

        var localDateTime: LocalDateTime = LocalDateTime.now()
        // Only the last two year digits are kept; for example, 2024 becomes the string "24" and
        // then the byte 24.
        byteBuffer[0] = localDateTime.year.toString().takeLast(2).toByte()
        byteBuffer[1] = localDateTime.monthValue.toByte()
        byteBuffer[2] = localDateTime.dayOfMonth.toByte()
        byteBuffer[3] = localDateTime.hour.toByte()
        byteBuffer[4] = localDateTime.minute.toByte()
        byteBuffer[5] = localDateTime.second.toByte()
        // Pair i is written at bytes 6 + 2*i (condition) and 7 + 2*i (temperature). Index 23 fills
        // bytes 52 and 53, the last pair before the city name at 54.
        var k = 6
        // At most 24 hours of condition/temperature pairs
        for ((index, hourly) in this.hours.withIndex()) {
            val conditionIndex = k
            val temperatureIndex = k + 1
                byteBuffer[conditionIndex] = hourly.conditionCode.getWeatherCondition()
            k = temperatureIndex+1
            byteBuffer[temperatureIndex] = hourly.temperature.celsiusToFahrenheit()
            // Stopping after the 24th hour keeps extra hours from writing into the city-name
            // bytes. With fewer than 24 hours, the remaining pair bytes stay zero.
            if (index==23)
                break
        }
        // A null city gives 20 zero bytes. The loop copies only loc[0..19], so loc must hold at
        // least 20 bytes or the copy throws and the result is null.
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
    // Matching is a case-insensitive substring test in listed order, so a text containing an
    // earlier keyword takes that code: "light snow" gives 6 and "stormy" gives 2. Text that
    // matches nothing throws, which makes the forecast encoder return null.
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

// Reads the ringer settings back from their bit positions.
fun ByteArray.extractRingerSettings():DeviceDetailsModel.Device? {
    var bitArray = this.toBitArray()
    if (bitArray.count()>=31) {
        // The substring end index is exclusive, so 0..7 reads seven bits and 12..16 reads four,
        // giving 0..15. Input too short for these positions returns null.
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
        return DeviceDetailsModel.Device(actionButton = actionButton,
            timeChange = clockChange,
            timeFormat = daylightSavings,
            screenBrightness = hours,
            silentStart = ringer,
            silentStartMinutes = silentStartMinutes,
            units = tempUnits,
            theme = dialStyle,
            weatherAlert = weatherAlerts,
            vibrate = vibrate,
            vibrateMinute = vibrateMinute,
            bltOff = bltOff
        )
    }

      return null
}
fun String.capitalizeWords(): String {
    return split(" ").map{it[0].uppercaseChar()}.toString()
}

/**
 * Pads to two digits, so 7 gives "07".
 */
fun Int.capitalizeWords(): String {
    val timeInMinutes: String = if (this < 10) {
        "0" + this
    } else {
        "" + this
    }
    return timeInMinutes
}

fun Long.convertMilliseconds(format: String): String {
    val simpleDateFormat = SimpleDateFormat(format, Locale.US)
    return simpleDateFormat.format(
        Date(
            this,
        ),
    )
}

/**
 * The receiver is in seconds. A match requires USER_DATE_FORMAT to produce the same dd/MM/yyyy
 * text as the local date.
 */
fun Long.isLongToday(): Boolean {
    val localDate = SimpleDateFormat("dd/MM/yyyy").format(System.currentTimeMillis())
    return (localDate == this.convertLongToTime(format = USER_DATE_FORMAT))
}

fun Long.isLongYesterday(): Boolean {
    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DAY_OF_YEAR, -1)
    val localDate = dateFormat.format(calendar.time)
    return (localDate == this.convertLongToTime(format = USER_DATE_FORMAT))
}

/**
 * The receiver is in seconds, not milliseconds.
 */
fun Long.convertLongToTime(format: String): String {
    val date = Date(this * 1000)
    val format = SimpleDateFormat(format, Locale.ENGLISH)
    return format.format(date)
}


fun Int.calculateBMI(): Double {
    val feet = this?.div(12)
    val inch = this?.rem(12)
    var value = ((feet.toDouble() + inch.toDouble()) * .3048).pow(2)
    return (this?.times(.453592)
        ?.div(value)
        ?.toDouble() ?: 0.0)
}

/**
 * The receiver is height in inches, and weight is converted from pounds to kilograms.
 */
fun Int.calculateBMR(weightInPound: Int, isMale: Boolean): Double {
    val weightInKgs = .453592 * weightInPound
    val heightInCentimeters = 2.54 * this
    return if (isMale) 88.362 + (13.397 * weightInKgs) + (4.799 * heightInCentimeters)
    else 447.593 + (9.247 * weightInKgs) + (3.098 * heightInCentimeters)

}

fun String?.stringToByteArray(): ByteArray? {
    var byteArray: ByteArray? = this?.toByteArray()
    when {
        this?.count()!! < 20 -> {
            var padded = ByteArray(20)
            byteArray!!.forEachIndexed { index, byte -> padded[index] = byte.toByte() }
            byteArray = padded
        }

        this?.count()!! > 20 -> {
            var truncated = ByteArray(20)
            truncated.forEachIndexed { index, byte ->
                if (index < 20) truncated[index] = byteArray!![index].toByte()
            }
        }
    }
    return byteArray

}

/**
 * Non-numeric text counts as 0 and gives "00:00:00". For example, 3723000 gives "01:02:03"; hours
 * do not wrap at 24.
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
 * The receiver is in seconds; for example, 3725 gives "01:02:05".
 */
fun Long.getHHMMSSFormmated(): String {
    val minutes = this / 60
    val hours = minutes / 60
    val min = minutes % 60
    val sec = this % 60
    return "${hours.toDayDateZeroFormat()}:${min.toDayDateZeroFormat()}:${sec.toDayDateZeroFormat()}"
}

/**
 * The receiver is in seconds; minutes are not wrapped, so 3725 gives "62:05".
 */
fun Long.getMMSSFormmated(): String {
    val minutes = this / 60
    val sec = this % 60
    return "${minutes.toDayDateZeroFormat()}:${sec.toDayDateZeroFormat()}"
}

/**
 * Expects "H:mm" with a colon, or the index throws; for example, "1:30" gives 5400000. Unparsable
 * parts count as 0.
 */
fun String.hoursToMilliseconds(): Long {
    val timeParts = this.split(":")
    val hours = timeParts[0].toIntOrNull() ?: 0
    val minutes = timeParts[1].toIntOrNull() ?: 0
    val hourDecimal = hours + minutes.toDouble() / 60
    return (hourDecimal * 60 * 60 * 1000).toLong()
}

/**
 * Non-numeric text returns "". Hours do not wrap at 24, so 90061000 gives "25:01".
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
 * For example, 5 gives "05" and 12 gives "12".
 */
fun Int?.toDayDateZeroFormat(): String {
    return if ((this ?: 0) < 10) {
        this.let { "0$it" }
    } else {
        "" + this
    }
}

fun String?.toTimeInHoursAndMinutes(): String {
    return "${this?.toLongOrNull()?.getHHMMSSFormmated()}"
}

/**
 * For example, 5400000 gives "1 hr 30 min", 3600000 gives "1 hr" and 120000 gives "2 min".
 * Non-numeric text throws.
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

fun Int.minutesToMilliseconds(minutes: Int): Long {
    val millisecondsPerMinute = 60 * 1000
    return (this * minutesToMilliseconds(minutes)).toLong()
}

fun Double.celsiusToFahrenheit(): Byte {
    val temp = ((this * (9 / 5)) + 32).toByte()
    return temp

}
