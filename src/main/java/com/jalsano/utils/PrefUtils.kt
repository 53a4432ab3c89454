/*
 * Keeps app state in one private SharedPreferences file, each setting under its own key: course
 * details and round id as text, a battery optimization flag, an integer count, and weather token,
 * data and a date-time. Writes use apply(), so they reach memory at once and disk in the
 * background, and a read after a save in the same process sees the new value. Getters differ when
 * a key is absent: course and round id give an empty string, weather values and date-time give
 * null, and the flag and count give false and 0.
 */
package com.jalsano.utils

import android.content.Context
import java.time.LocalDateTime

class PrefUtils {
    private val prefName = "course"
    private val keyCourse = "course"
    private val keyRoundId = "round_id"
    private val keyBatteryOptimization = "skip_battery_optimization"
    private val keyTrueDistanceCount = "trueDistance"
    private val keyWeatherToken = "weather_token"
    private val keyDateTime = "current_date_time"
    private val keyWeatherData = "weather_data"

    fun saveCourseDetails(course: String, ctx: Context) {
        // Inside the scope block, the bare apply() resolves to the Editor's own apply rather than
        // Kotlin's scope function, so this call is what queues the write.
        ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().apply {
            putString(keyCourse, course)
            apply()
        }
    }

    fun getCourseDetails(context: Context): String? {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).let { prefs ->
            return prefs.getString(keyCourse, "")
        }
    }


    fun saveRoundId(roundId: String, ctx: Context) {
        ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().apply {
            putString(keyRoundId, roundId)
            apply()
        }
    }

    fun getRoundId(context: Context): String? {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).let { prefs ->
            return prefs.getString(keyRoundId, "")
        }
    }

    fun saveBatteryOptimization(notAllow: Boolean, ctx: Context) {
        ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().apply {
            putBoolean(keyBatteryOptimization, notAllow)
            apply()
        }
    }

    fun getBatteryOptimization(context: Context): Boolean {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).let { prefs ->
            return prefs.getBoolean(keyBatteryOptimization, false)
        }
    }

    fun saveTrueDistanceCount(value: Int, ctx: Context) {
        ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().apply {
            putInt(keyTrueDistanceCount, value)
            apply()
        }
    }


    fun getTrueDistanceCount(context: Context): Int {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            .let { prefs -> return prefs.getInt(keyTrueDistanceCount, 0) }
    }

    /*TOKEN*/
    fun saveWeatherToken(context: Context, token: String) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(keyWeatherToken, token).apply()
    }


    fun getWeatherToken(context: Context): String? {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).let { prefs ->
            return prefs.getString(keyWeatherToken, null)
        }
    }


    fun saveCurrentDateTime(context: Context, dateTime: LocalDateTime) {
        // Stored as the ISO-8601 text from LocalDateTime.toString, which has no zone, so
        // getDateTime can parse it back as the same value.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(keyDateTime, dateTime.toString()).apply()
    }


    fun getDateTime(context: Context): LocalDateTime? {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).let { prefs ->
            val dateTimeString = prefs.getString(keyDateTime, null)
            // An absent key gives null without parsing; stored text in another form makes parse
            // throw DateTimeParseException.
            return dateTimeString?.let { LocalDateTime.parse(it) }
        }
    }

    fun saveWeatherData(context: Context, data: String) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(keyWeatherData, data).apply()
    }

    fun getWeatherData(context: Context): String? {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).let { prefs ->
            return prefs.getString(keyWeatherData, null)
        }
    }

}
