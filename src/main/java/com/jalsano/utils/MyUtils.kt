/*
 * Groups stateless helpers: building and HMAC-signing the slash-joined request text that
 * UrlBuilder sends, turning JSON into models with Gson or org.json, measuring the distance between
 * two coordinates, resolving a theme colour, and building the watch face picker list. The class
 * has no fields, so each call stands alone and a fresh instance can be made for each use, as
 * UrlBuilder does. Both JSON readers split errors the same way: malformed JSON throws, while a
 * missing or non-integer key is caught and gives null.
 */
package com.jalsano.utils

import android.content.Context
import android.location.Location
import android.util.Base64
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.jalsano.R
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.WatchFaceItemModel
import com.google.gson.Gson
import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

class MyUtils {

    fun calculateSignature(
        toSignStr: String,
        signMethod: String?,
        secretKey: String
    ): String? {
        // The key spec is built for the algorithm the Mac reports, so key and Mac use the same
        // algorithm; UrlBuilder passes HmacSHA256.
        val mac = Mac.getInstance(signMethod)
        val keySpec = SecretKeySpec(secretKey.toByteArray(StandardCharsets.UTF_8), mac.algorithm)
        mac.init(keySpec)
        val bytes = mac.doFinal(toSignStr.toByteArray(StandardCharsets.UTF_8))
        // URL_SAFE swaps + and / for - and _, but the '=' padding and the line break Android's
        // encoder adds without NO_WRAP stay in, and UrlBuilder strips both; a 32-byte HmacSHA256
        // result encodes to 43 characters plus one '='.
        return Base64.encodeToString(bytes, Base64.URL_SAFE)
    }


    fun toSign(
        actionCode: String?,
        appApiKey: String?,
        apiVersion: String?,
        sigVersion: String?,
        sigMethod: String?,
        timestampStr: String?,
        responseFormat: String?
    ): String {
        // Fields are joined in the same order UrlBuilder.getUrl writes its path, so the two must
        // change together; a null argument is written as the text null, e.g. a null appApiKey
        // gives "CourseList/null/...".
        val signString: String = actionCode + "/" +
                appApiKey + "/" +
                apiVersion + "/" +
                sigVersion + "/" +
                sigMethod + "/" +
                timestampStr + "/" +
                responseFormat
        return signString
    }


    fun <T> getObjectFromJson(json: String?, clazz: Class<T>?): T {
        // A new Gson is built on each call, so no custom adapters or settings apply.
        return Gson().fromJson(json, clazz)
    }


    fun distanceBetween(isMetersMetricsSelected:Boolean,startLat: Double, startLon: Double, endLat: Double, endLon: Double): Int {
        val startPoint = Location("")
        startPoint.latitude = startLat
        startPoint.longitude = startLon

        val endPoint = Location("")
        endPoint.latitude = endLat
        endPoint.longitude = endLon

        val distance = startPoint.distanceTo(endPoint) // distance in meters
        // The non-metric branch converts meters to yards: 100 m gives 109.36, rounded to 109,
        // while the metric branch rounds 100.4 m to 100.
        return if(isMetersMetricsSelected)  distance.roundToInt() else (distance * 1.0936).roundToInt()
    }

    @Throws(JSONException::class)
    fun jsonToDevice(json: String): DeviceDetailsModel.Device? {
        var member: DeviceDetailsModel.Device? = null;
        // Parsed outside the try, so malformed JSON throws JSONException to the caller, while a
        // missing or non-integer field inside the try is caught and makes the method return null.
        val jsonObject = JSONObject(json)
        try {
            // getInt also accepts numeric strings; all twelve keys are required, and the first
            // missing one aborts the whole parse.
            val units = jsonObject.getInt("units")
            val centerDistance = jsonObject.getInt("centerDistance")
            val screenBrightness = jsonObject.getInt("screenBrightness")
            val theme = jsonObject.getInt("theme")
            val timeChange = jsonObject.getInt("timeChange")
            val timeFormat = jsonObject.getInt("timeFormat")
            val actionButton = jsonObject.getInt("actionButton")
            val language = jsonObject.getInt("language")
            val shotTrackingMode = jsonObject.getInt("shotTrackingMode")
            val scoringMode = jsonObject.getInt("scoringMode")
            val hazards = jsonObject.getInt("hazards")
            val idleMode = jsonObject.getInt("idleMode")

            member = DeviceDetailsModel.Device(
                actionButton = actionButton,
                centerDistance = centerDistance,
                hazards = hazards,
                idleMode = idleMode,
                language = language,
                scoringMode = scoringMode,
                screenBrightness = screenBrightness,
                shotTrackingMode = shotTrackingMode,
                theme = theme,
                timeChange = timeChange,
                timeFormat = timeFormat,
                units = units
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // null means some key was absent or not an integer; only the printed stack trace says
        // which.
        return member
    }

    @ColorInt
    fun getColorFromTheme(context: Context, @AttrRes attr: Int): Int {
        val typedValue = TypedValue()
        // resolveRefs true follows references down to the final value; if the attribute is not in
        // the theme, the false result is ignored and data stays 0, which is transparent.
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }


    @Throws(JSONException::class)
    fun jsonToDeviceForPlaymaker(json: String): DeviceDetailsModel.Device? {
        var member: DeviceDetailsModel.Device? = null;
        // This layout reads eighteen keys, including height, weight and gender.
        val jsonObject = JSONObject(json)
        try {
            val theme = jsonObject.getInt("theme")
            val language = jsonObject.getInt("language")
            val screenBrightness = jsonObject.getInt("screenBrightness")
            val bluetooth = jsonObject.getInt("bluetooth")
            val shortcuts = jsonObject.getInt("shortcuts")
            val displayedTime = jsonObject.getInt("displayedTime")
            val watchFacesStyle = jsonObject.getInt("watchFacesStyle")
            val actionButton = jsonObject.getInt("actionButton")
            val mapColor = jsonObject.getInt("mapColor")
            val units = jsonObject.getInt("units")
            val centerDistance = jsonObject.getInt("centerDistance")
            val dynamicDisplay = jsonObject.getInt("dynamicDisplay")
            val activityUnits = jsonObject.getInt("activityUnits")
            val activityDisplay = jsonObject.getInt("activityDisplay")
            val daylight = jsonObject.getInt("daylight")
            val height = jsonObject.getInt("height")
            val weight = jsonObject.getInt("weight")
            val gender = jsonObject.getInt("gender")

            // hazards, idleMode, scoringMode, shotTrackingMode, timeChange and timeFormat are not
            // passed, so they keep the Device constructor's defaults.
            member = DeviceDetailsModel.Device(
                actionButton = actionButton,
                centerDistance = centerDistance,
                language = language,
                screenBrightness = screenBrightness,
                theme = theme,
                units = units,
                bluetooth = bluetooth,
                shortcuts = shortcuts,
                displayedTime = displayedTime,
                watchFacesStyle = watchFacesStyle,
                mapColor = mapColor,
                dynamicDisplay = dynamicDisplay,
                activityUnits = activityUnits,
                activityDisplay = activityDisplay,
                daylight = daylight,
                height = height,
                weight = weight,
                gender = gender,
            )


        } catch (e: Exception) {
            e.printStackTrace()
        }
        return member
    }


    /*value: selected watch face style; null leaves all items unselected*/
     fun getWatchFaceItemList(value: Int?): ArrayList<WatchFaceItemModel> {
        val list: ArrayList<WatchFaceItemModel> = ArrayList()

        list.add(
            WatchFaceItemModel(
                value = 0,
                icon = R.drawable.watch_face1
            )
        )
        list.add(
            WatchFaceItemModel(
                value = 1,
                icon = R.drawable.watch_face2
            )
        )
        list.add(
            WatchFaceItemModel(
                value = 2,
                icon = R.drawable.watch_face3
            )
        )
        list.add(
            WatchFaceItemModel(
                value = 3,
                icon = R.drawable.watch_face4
            )
        )
        list.add(
            WatchFaceItemModel(
                value = 4,
                icon = R.drawable.watch_face5
            )
        )
        list.add(
            WatchFaceItemModel(
                value = 5,
                icon = R.drawable.watch_face6
            )
        )

        if (value == null)
            return list

        // Every item's flag is overwritten, so at most one ends up selected: value 3 selects only
        // the fourth face, and a value outside 0 to 5, such as 7, clears them all.
        list.forEach { item ->
            item.isSelected = (value != null && item.value == value)
        }
        return list
    }

}
