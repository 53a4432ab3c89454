package com.jalsano.utils

import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.realm.RealmRoundDataModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

// JSON conversion helpers for round, hole and shot models.
fun RealmRoundDataModel.toTrackJson() : JsonObject {
    // Builds only the hole's id and its trail points, with no score or shot data. An empty trail
    // still yields an empty "trail_line" array, never a missing key.
    val jsonObject = JsonObject()
    jsonObject.addProperty("hole_id",_id)
    val trackLineArray = JsonArray()
    if (trail_line.size > 0) {
        for (i in trail_line!!.indices) {
            val trackLineObj = JsonObject()
            trackLineObj.addProperty("lat",trail_line[i].lat)
            trackLineObj.addProperty("lng",trail_line[i].lng)
            // Each point carries its longitude twice, under "lng" and "long", with the same value.
            // toJsonWithTrack writes only "lng" for trail points, so the two payloads differ here.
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
 * Serialises one hole's gross and net scores, approach and fairway flags, and its shots. Throws if
 * allShots is null, because the shot block uses "!!".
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

    // The array is always attached, so a hole with no shots sends "allShots": [] rather than
    // leaving the key out.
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
            // As with trail points, longitude goes out under both "lng" and "long" so either key
            // can be read.
            allShotsObj.addProperty("long",shot.lng)
            allShotsObj.addProperty("short_title",shot.short_title)
            // This is a fixed literal, so every serialised shot is marked as located by the app
            // whatever its source.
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
 * Same fields and shot layout as toJson, plus the trail points. Keep the two shot blocks in step
 * when adding a field.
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

    // Unlike toTrackJson, these trail points carry no "long" key.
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
 * Builds one JSON object per qualifying hole of a tournament round. Throws if roundData is null.
 * index is compared as zero-based: with index 4, only hole 5 gets isLastUpdatedHole true.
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
            // When index is null the right side is null, so a hole with a non-null number is never
            // flagged.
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
            // The round's own _id is written under both "round_id" and "roundId". userId and
            // tournament_id also come from the enclosing Data, so every hole repeats them.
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
                    // A null shot entry still adds an object, with JSON nulls for these fields.
                    // This payload omits shot_type, side, the intersection fields and all net_*
                    // scores that toJson sends.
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
