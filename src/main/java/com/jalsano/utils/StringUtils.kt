/*
 * Builds settings data for the app's devices: a packed local date-time byte array, Gson
 * JsonObjects holding a device's settings, and dropdown option lists chosen by the device's slug.
 * Each list builder turns item.slug into a DeviceSlug with valueOf, then runs separate if-blocks,
 * so at most one block fills the list. A null slug, or a slug no block checks, gives an empty
 * list. Some labels come from GlobalParams.languageModel with English fallbacks, read at call
 * time. getActionButtonTypeList reads the actionButton value whose options getActionButtonList
 * offers for player_go.
 */
package com.jalsano.utils

import com.jalsano.R
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.google.gson.JsonObject
import java.util.Calendar

/**
 * Holds no fields, so calls share no state and each one builds and returns new objects.
 */
class StringUtils {
    // Packs the current local date and time into bytes: two year bytes,
    // then month, day, hour, minute and second.
    fun getByteArrayDateTime(): ByteArray {
        // Calendar.getInstance uses the default time zone and locale, so every field below is
        // local time, not UTC.
        val calendar = Calendar.getInstance()
        // The year is kept as a Short so it can be split into two bytes below; the other fields
        // are small enough to fit in one byte each (month 1 to 12, day up to 31, hour 0 to 23,
        // minute and second under 60).
        val year = calendar.get(Calendar.YEAR).toShort()
        val month = (calendar.get(Calendar.MONTH) + 1).toByte() // Значение увеличено на 1, так как месяцы начинаются с 0 в Calendar
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH).toByte()
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY).toByte()
        val minute = calendar.get(Calendar.MINUTE).toByte()
        val second = calendar.get(Calendar.SECOND).toByte()
        // The result is always seven bytes. The year goes low byte first (little-endian): a year
        // value of 0x1234 gives 0x34 then 0x12. Any reader must decode the bytes in this order.
        return byteArrayOf(
            (year.toInt() and 0xFF).toByte(),
            ((year.toInt() shr 8) and 0xFF).toByte(),
            month,
            dayOfMonth,
            hourOfDay,
            minute,
            second
        )
    }

    /**
     * Copies twelve settings into a new JsonObject whose keys are the JSON field names, so
     * renaming a key changes the output. The item may be null; then every property is still added,
     * and Gson's addProperty stores a null value as JsonNull. A null field on a non-null item is
     * stored the same way. Keys keep their insertion order in the output.
     */
    fun deviceToJson(
        item: DeviceDetailsModel.Device?
    ):JsonObject{
        val jsonObj = JsonObject()
        jsonObj.addProperty("units", item?.units)
        jsonObj.addProperty("centerDistance", item?.centerDistance)
        jsonObj.addProperty("screenBrightness", item?.screenBrightness)
        jsonObj.addProperty("theme", item?.theme)
        jsonObj.addProperty("timeChange", item?.timeChange)
        jsonObj.addProperty("actionButton", item?.actionButton)
        jsonObj.addProperty("language", item?.language)
        jsonObj.addProperty("shotTrackingMode", item?.shotTrackingMode)
        jsonObj.addProperty("scoringMode", item?.scoringMode)
        jsonObj.addProperty("idleMode", item?.idleMode)
        jsonObj.addProperty("hazards", item?.hazards)
        jsonObj.addProperty("timeFormat", item?.timeFormat)
        return jsonObj
    }

    /**
     * Like deviceToJson but with eighteen keys. It shares six of them (units, centerDistance,
     * screenBrightness, theme, actionButton, language) and drops timeChange, shotTrackingMode,
     * scoringMode, idleMode, hazards and timeFormat. It adds the display, bluetooth, shortcut,
     * activity and body fields. A null item or null field becomes JsonNull here as well.
     */
    fun deviceToJsonForPlaymaker(
        item: DeviceDetailsModel.Device?
    ):JsonObject{
        val jsonObj = JsonObject()
        jsonObj.addProperty("theme", item?.theme)
        jsonObj.addProperty("daylight", item?.daylight)
        jsonObj.addProperty("screenBrightness", item?.screenBrightness)
        jsonObj.addProperty("language", item?.language)
        jsonObj.addProperty("centerDistance", item?.centerDistance)
        jsonObj.addProperty("units", item?.units)
        jsonObj.addProperty("actionButton", item?.actionButton)
        jsonObj.addProperty("bluetooth", item?.bluetooth)
        jsonObj.addProperty("shortcuts", item?.shortcuts)
        jsonObj.addProperty("displayedTime", item?.displayedTime)
        jsonObj.addProperty("watchFacesStyle", item?.watchFacesStyle)
        jsonObj.addProperty("mapColor", item?.mapColor)
        jsonObj.addProperty("dynamicDisplay", item?.dynamicDisplay)
        jsonObj.addProperty("activityUnits", item?.activityUnits)
        jsonObj.addProperty("activityDisplay", item?.activityDisplay)
        jsonObj.addProperty("weight", item?.weight)
        jsonObj.addProperty("height", item?.height)
        jsonObj.addProperty("gender", item?.gender)
        return jsonObj
    }


    /**
     * Returns the language choices for one device. The caller reads itemValue as the language
     * code, type to tell the device family, and deviceId to match the entry to its device. None of
     * these labels are localised through languageModel.
     */
    fun getLanguageList(item: DeviceDetailsModel.Device): ArrayList<DropdownItemDataModel> {
        // Enum valueOf throws IllegalArgumentException when the slug is not exactly the name of a
        // DeviceSlug constant. A null slug skips the call and leaves deviceName null, which
        // matches no block below.
        val deviceName =item.slug?.let { DeviceSlug.valueOf(it) }
        val languageList: ArrayList<DropdownItemDataModel> = arrayListOf()

        // player_p and player_go share a two-entry list, English as 0 and Korean as 1, with the
        // plain "language" type.
        if (deviceName == DeviceSlug.player_p || deviceName == DeviceSlug.player_go) {
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "English", itemValue = 0, deviceName = deviceName, type = "language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "한국인", itemValue = 1, deviceName =deviceName,  type = "language"))
        }
        // ringer gets seven entries with codes 0 to 6 and type "ringer_language". The code equals
        // the entry's position in the list.
        if (deviceName == DeviceSlug.ringer) {
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "English", itemValue = 0, deviceName = deviceName, type = "ringer_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Espanol", itemValue = 1, deviceName = deviceName,  type = "ringer_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Français", itemValue = 2, deviceName = deviceName,  type = "ringer_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Deutsch", itemValue = 3, deviceName = deviceName,  type = "ringer_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Italiano", itemValue = 4, deviceName = deviceName,  type = "ringer_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Protugues", itemValue = 5,deviceName = deviceName,  type = "ringer_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Svenska", itemValue = 6, deviceName = deviceName,  type = "ringer_language"))
        }
        // playmaker_plus gets eleven entries, codes 0 to 10 in list order, with type
        // "playmaker_language". Only this family offers Japanese, Korean, Canadian French and
        // Dutch.
        if(deviceName == DeviceSlug.playmaker_plus){
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "English", itemValue = 0, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Espanol", itemValue = 1, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Francais", itemValue = 2, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Deutsch", itemValue = 3, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Italiano", itemValue = 4, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Portugues", itemValue = 5, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Svenska", itemValue = 6, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Japanese", itemValue = 7, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Korean", itemValue = 8, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Francais Canadien", itemValue = 9, deviceName = deviceName,  type = "playmaker_language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "Nederlands", itemValue = 10, deviceName = deviceName,  type = "playmaker_language"))

        }

        // player_p2 gets the same two entries and type as player_p, so code 1 means Korean for all
        // three player slugs.
        if (deviceName == DeviceSlug.player_p2 ) {
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "English", itemValue = 0, deviceName = deviceName, type = "language"))
            languageList.add(DropdownItemDataModel(deviceId = item._id, item = "한국인", itemValue = 1, deviceName =deviceName,  type = "language"))
        }
        // Empty for any other slug or a null slug, so callers must handle a list with no entries.
        return languageList
    }
    /**
     * Returns the functions that can be assigned to the device's action button. The selected
     * itemValue is what gets stored, and its meaning depends on the slug and type.
     */
    fun getActionButtonList(item: DeviceDetailsModel.Device):ArrayList<DropdownItemDataModel>{
        val deviceName =item.slug?.let { DeviceSlug.valueOf(it) }
        val actionButtonList: ArrayList<DropdownItemDataModel> = arrayListOf()
        // player_p uses codes 1, 3, 4, 5, 6, 7 and 9, skipping 2 and 8. A stored code is therefore
        // not a list index: code 9 is the seventh entry, at position 6.
        if (deviceName == DeviceSlug.player_p) {


            // The Elvis fallback applies both when languageModel itself is null and when it lacks
            // this string, so the label is never null.
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.gps_distance_screen?:"GPS Distance Screen", itemValue = 1, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.hazard_screen?:"Hazard Screen", itemValue = 3, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.driving_distance_screen?:"Driving Distance Screen", itemValue = 4, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.score_display_screen?:"Score Display Screen", itemValue = 5, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.time_screen?:"Time Screen", itemValue = 6, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.battery_screen?:"Battery Screen", itemValue = 7, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.audible_gps_distances?:"Audible GPS Distances", itemValue = 9, deviceName = deviceName, type = "actionButton"))
        }
        // player_go offers only two functions. Its code 1 (Audible Announcement) and code 2
        // (Celebrations) decide which options getActionButtonTypeList builds from
        // item.actionButton.
        if (deviceName == DeviceSlug.player_go) {
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.audible_announcement?:"Audible Announcement", itemValue = 1, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.celebrations?:"Celebrations", itemValue = 2, deviceName = deviceName, type = "actionButton"))


        }
        // ringer uses codes 0 to 5 in list order with type "ringer_actionButton", and every label
        // is localised with a fallback.
        if (deviceName == DeviceSlug.ringer) {

            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.auto_lock?:"Auto Lock", itemValue = 0, deviceName = deviceName, type = "ringer_actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.gps_screen?:"Gps Screen", itemValue = 1, deviceName = deviceName, type = "ringer_actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.enter_score?:"Enter Score", itemValue = 2, deviceName = deviceName, type = "ringer_actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.shot_tracking?:"Shot Tracking", itemValue = 3, deviceName = deviceName, type = "ringer_actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.music_control?:"Music Control", itemValue = 4, deviceName = deviceName, type = "ringer_actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.round_summary?:"Round Summary", itemValue = 5, deviceName = deviceName, type = "ringer_actionButton"))

        }

        // playmaker_plus entries carry a drawable icon and literal English labels. List order is
        // not code order: Green View (7) comes before Green Compass (4). Course Map and Swing
        // Track both carry 1111, so an entry cannot be found from a stored value of 1111 alone.
        if (deviceName == DeviceSlug.playmaker_plus) {
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Menu", itemValue = 0, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_golf_menu))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "GPS Distance", itemValue = 1, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_gps_distance))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Shot Tracking", itemValue = 2, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_shot_tracking))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Enter Score", itemValue = 3, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_enter_score))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Green View", itemValue = 7, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_green_view))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Course Map", itemValue = 1111, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_course_map))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Green Compass", itemValue = 4, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_green_compass))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Swing Track", itemValue = 1111, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_swing_track))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Hazards", itemValue = 5, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_hazard))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Summary", itemValue = 6, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_summary))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Music Control", itemValue = 8, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_music_control))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Activity", itemValue = 9, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_activity))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Weather", itemValue = 10, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_weather))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Round Timer", itemValue = 11, deviceName = deviceName, type = "playmaker_actionButton", image = R.drawable.icon_round_timer))

        }

        // player_p2 reuses player_p's codes (1, 3, 4, 5, 6, 7, 9) and its "actionButton" type, but
        // with shorter literal labels that are not localised.
        if (deviceName == DeviceSlug.player_p2) {


            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Main GPS", itemValue = 1, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Dynamic Hazard", itemValue = 3, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Driving Distance", itemValue = 4, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Scoring", itemValue = 5, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Date/Time", itemValue = 6, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Battery", itemValue = 7, deviceName = deviceName, type = "actionButton"))
            actionButtonList.add(DropdownItemDataModel(deviceId = item._id, item = "Audible", itemValue = 9, deviceName = deviceName, type = "actionButton"))
        }
        return actionButtonList
    }
    /**
     * Returns the sub-options for the chosen action button, all with type "announcementType".
     * ringer and playmaker_plus have no block here and always get an empty list.
     */
    fun getActionButtonTypeList(item: DeviceDetailsModel.Device):ArrayList<DropdownItemDataModel>{
        val deviceName =item.slug?.let { DeviceSlug.valueOf(it) }
        val actionButtonTypeList: ArrayList<DropdownItemDataModel> = arrayListOf()
        // player_p offers five announcement modes, codes 0 to 4 in list order, all localised with
        // fallbacks.
        if (deviceName == DeviceSlug.player_p) {


            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.front_Center_Back?:"Front / Center / Back", itemValue = 0, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.center_only?:"Center Only", itemValue = 1, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.center_distance_with_club_suggestions?:"Center Distance With Club Suggestions", itemValue = 2, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.club_suggestions_only?:"Club Suggestions Only", itemValue = 3, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.driving_distance?:"Driving Distance", itemValue = 4, deviceName = deviceName, type = "announcementType"))



        }

        // For player_go the list depends on the device's current actionButton value. A value of 1
        // gives announcement modes, 2 gives celebration sounds, and any other value, including
        // null, leaves the list empty.
        if (deviceName == DeviceSlug.player_go) {
            // Code 1 here matches the Audible Announcement entry that getActionButtonList gives
            // player_go.
            if(item.actionButton == 1){

                // Codes run 1, 0, 2, 3, 4 in list order, so Front / Center / Back is code 1 here
                // but code 0 for player_p. The center_only key falls back to "Center Distance",
                // not to player_p's "Center Only".
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
                GlobalParams.languageModel?.front_Center_Back?:"Front / Center / Back", itemValue = 1, deviceName = deviceName, type = "announcementType"))
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
                GlobalParams.languageModel?.center_only?:"Center Distance", itemValue = 0, deviceName = deviceName, type = "announcementType"))
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
                GlobalParams.languageModel?.center_distance_with_club_suggestions?:"Center Distance with Club Assist", itemValue = 2, deviceName = deviceName, type = "announcementType"))
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
                GlobalParams.languageModel?.driving_distance?:"Driving Distance", itemValue = 3, deviceName = deviceName, type = "announcementType"))
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
                GlobalParams.languageModel?.club_suggestion?:"Club Assist", itemValue = 4, deviceName = deviceName, type = "announcementType"))
            }else if(item.actionButton == 2){
                // The celebration sounds use literal labels and codes 0 to 2. They share the
                // "announcementType" type with the announcement modes, so only actionButton tells
                // the two sets apart.
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Golf Clap", itemValue = 0, deviceName = deviceName, type = "announcementType"))
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Cheering", itemValue = 1, deviceName = deviceName, type = "announcementType"))
                actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Bombs", itemValue = 2, deviceName = deviceName, type = "announcementType"))
            }


        }
        // player_p2 offers eight options, codes 0 to 7 in list order. The first four match
        // player_p's codes, and it adds score, timer and hazard announcements. Only Driving
        // Distance is localised.
        if (deviceName == DeviceSlug.player_p2) {


            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Front/Center/Back", itemValue = 0, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Center only", itemValue = 1, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Center w/ Club", itemValue = 2, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Club only", itemValue = 3, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item =
            GlobalParams.languageModel?.driving_distance?:"Driving Distance", itemValue = 4, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Current Score", itemValue = 5, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Round Timer", itemValue = 6, deviceName = deviceName, type = "announcementType"))
            actionButtonTypeList.add(DropdownItemDataModel(deviceId = item._id, item = "Hazard", itemValue = 7, deviceName = deviceName, type = "announcementType"))
        }

        // The list is empty when no block matched, which also covers player_go with an
        // actionButton other than 1 or 2.
        return actionButtonTypeList
    }
}
