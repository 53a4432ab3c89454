package com.jalsano.utils

import android.content.Context
import com.jalsano.realm.RealmAllShortsModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

// Converts a round's details and its per-hole data into a JSON object.
fun RealmRoundDetailsModel.toJson(): JsonObject {
    val object1 = JsonObject()
    var isCompleted = true
    var totalPutts = 0
    var totalPar = 0

    var maxSize = roundData?.size
    // FRONT 9 caps the counted range at the first 9 holes. Any other round type keeps maxSize at
    // the full hole count.
    if (roundType?.contains("FRONT 9") == true && roundData?.size!! > 9) {
        maxSize = 9
    }

    // First hole index counted towards par and completion
    val start: Int
    // BACK 9 starts at index 9 only when more than 9 holes are stored. A 9-hole BACK 9 round
    // starts at 0 and counts every hole.
    if (roundType?.contains("FRONT 9") == true) {
        start = 0
    } else if (roundType?.contains("BACK 9") == true && roundData?.size!! > 9) {
        start = 9
    } else {
        start = 0
    }

    // Any NPE from a `!!` inside this block is caught here. The caller then gets an object holding
    // only the properties added before the failure, with no roundData, clubData or totals. The
    // `!!` on roundData at 18 and 26 is outside this block, so a null roundData with a FRONT 9 or
    // BACK 9 round type throws to the caller.
    try {
        object1.addProperty("_id", _id)
        object1.addProperty("userId", userId)
        object1.addProperty("courseId", courseId)
        object1.addProperty("courseName", courseName)
        object1.addProperty("courseLatitude", courseLatitude)
        object1.addProperty("courseLongitude", courseLongitude)
        object1.addProperty("totalStrokes", totalStrokes)
        // totalScore is sent with the same value as totalStrokes.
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
        for (i in roundData?.indices!!) {

            // Putts are summed over every hole, not just the start..maxSize range. For a FRONT 9
            // round with 18 holes, holes 10–18 still add to totalPutts.
            totalPutts += roundData?.get(i)?.putts!!
            // Par and completion count only indices in [start, maxSize). For an 18-hole BACK 9
            // round that is 9..17, and for an 18-hole FRONT 9 round it is 0..8.
            if (i >= start && i < maxSize!!) {
                totalPar += roundData?.get(i)?.par!!
                // A single incomplete hole inside the range makes the whole round incomplete.
                // Holes outside the range never affect it, and an empty roundData leaves
                // isRoundComplete true.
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
            // allShots and trail_line must be non-null for every hole. A null one throws, and the
            // exception is caught below, which drops the rest of the round.
            if (roundData?.get(i)?.allShots!!.isNotEmpty()) {
                for (shotsData in roundData?.get(i)?.allShots!!) {
                    val shotsObject = JsonObject()
                    shotsObject.addProperty("_id", shotsData._id)
                    shotsObject.addProperty("clubId", shotsData.clubId)
                    shotsObject.addProperty("club_name", shotsData.club_name)
                    shotsObject.addProperty("distance", shotsData.distance)
                    shotsObject.addProperty("lat", shotsData.lat)
                    shotsObject.addProperty("lng", shotsData.lng)
                    // "long" is sent alongside "lng" with the same value, so both keys stay
                    // present for whoever reads either one.
                    shotsObject.addProperty("long", shotsData.lng)
                    shotsObject.addProperty("short_title", shotsData.short_title)
                    // locate_by is always "app" here, whatever the stored shot says.
                    shotsObject.addProperty("locate_by", "app")
                    shotsObject.addProperty("shot_type", shotsData.shot_type)
                    shotsObject.addProperty("light_image", shotsData.light_image)
                    shotsObject.addProperty("dark_image", shotsData.dark_image)
                    shotsObject.addProperty("centerIntersectDistance", shotsData.centerIntersectDistance)
                    shotsObject.addProperty("side", shotsData.side)
                    shotsObject.addProperty("intersectionLat",shotsData.intersectionLat)
                    shotsObject.addProperty("intersectionLng",shotsData.intersectionLng)

                    jsonAllShots.add(shotsObject)

                    // clubData gets one entry per shot across all holes, with no merging by club.
                    // Two shots with the same clubId give two entries, each carrying only that
                    // shot's distance as total_distance.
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
                    // Trail points carry the same lng/long pair as shots.
                    trailObject.addProperty("long", trailData.lng)
                    trailObject.addProperty("dotType", trailData.dotType)
                    trailObject.addProperty("createdAt", trailData.createdAt)
                    trailJson.add(trailObject)
                }
            }
            `object`.add("trail_line", trailJson)

            roundArray.add(`object`)
        }
        // These keys are written only after the loop finishes, so they are absent whenever
        // serialization of any hole fails.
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
 * Produces the same shot fields, in the same shape, as the per-shot objects built inside
 * RealmRoundDetailsModel.toJson. The two functions must be kept in step when a shot field is
 * added.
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
    // "long" mirrors "lng" here as well.
    `object`.addProperty("long", lng)
    `object`.addProperty("short_title", short_title)
    `object`.addProperty("side", side)
    `object`.addProperty("intersectionLat",intersectionLat)
    `object`.addProperty("intersectionLng",intersectionLng)
    // locate_by is fixed to "app", matching the round serializer.
    `object`.addProperty("locate_by", "app")
    `object`.addProperty("shot_type", shot_type)
    `object`.addProperty("light_image", light_image)
    `object`.addProperty("dark_image", dark_image)
    return `object`
}
