@file:JvmName("ExtensionUtilsKt")

package com.jalsano.utils

import com.jalsano.realm.RealmRoundDetailsModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

// Builds the combined JSON for a round: the round summary, the holes from index 9 on,
// their shots and the totals. The totals are also stored on the model.
fun RealmRoundDetailsModel.toCombineJson(): JsonObject{
    // Reset before the shot loop so the stored value is the longest single shot distance from this
    // call, not one carried over from an earlier call.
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
    // Every `!!` below throws on a null field. The catch then returns the object as built so far,
    // and some model totals may already be overwritten.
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

        // A null roundData throws here, so the result holds only the round header fields.
        for (round in roundData!!.indices) {
            // Only entries from index 9 on are counted and exported. With 18 entries that is
            // indices 9..17. With 9 or fewer entries, roundData is empty and every total stays 0.
            if (round >= 9 && round<totalHolesDone!!) {

                // strokes, par and putts must be non-null for every counted hole. totalPar goes
                // only into the JSON and is not stored on the model.
                totalStrokes += roundData!![round].strokes!!
                totalPar += roundData!![round].par!!
                totalPutts += roundData!![round].putts!!

                // One incomplete hole marks the whole round incomplete. If no hole is counted, the
                // flag stays true.
                if (!roundData!![round].isCompleted!!) {
                    isRoundComplete = false
                }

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
                jsonRound.addProperty("net_user_double_bogey", roundModel.user_double_bogey)
                jsonRound.addProperty("net_user_triple_bogey", roundModel.user_triple_bogey)
                jsonRound.addProperty("user_over", roundModel.user_over)



                // all shots inside the hole
                val allShotArray = JsonArray()
                // allShots must be non-null, even when it is empty.
                if (roundModel.allShots!!.size > 0) {
                    for (s in roundModel.allShots!!) {
                        val allShotObj = JsonObject()
                        allShotObj.addProperty("_id", s._id)
                        allShotObj.addProperty("clubId", s.clubId)
                        allShotObj.addProperty("club_name", s.club_name)
                        allShotObj.addProperty("distance", s.distance)
                        allShotObj.addProperty("lat", s.lat)
                        allShotObj.addProperty("lng", s.lng)
                        // The longitude is written under both "lng" and "long".
                        allShotObj.addProperty("long", s.lng)
                        allShotObj.addProperty("short_title", s.short_title)
                        // Every exported shot is tagged as located by "app", whatever its source.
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
                        // One entry is added per shot, with no grouping by club. Two shots with
                        // the same club give two entries.
                        clubData.add(clubDistance)

                        // Any shot of any club counts toward longest_drive, and a null distance
                        // throws.
                        if (s.distance!! > this.longest_drive) {
                            this.longest_drive = s.distance!!
                        }
                    }

                }
                jsonRound.add("allShots", allShotArray)

                // roundData trail line
                val trailLineArray = JsonArray()
                // trail_line must be non-null, even when it is empty.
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

        // This is the entry count minus 9. For example, 18 entries give 9.0, and fewer than 9
        // entries give a negative value.
        this.totalHoles = totalHolesDone?.let { (it - 9).toDouble() }
        // When no hole has fairways given, the model's fairway percentages are left as they were
        // and are still written out below.
        if (gir_given>0){
            // The divisor is the number of holes with fairways given. Integer division truncates
            // before the conversion: 2 centre hits over 3 holes is 200 / 3 = 66, giving 66.0.
            val fairwaysGivenPercentage = (fairwayCenterDone * 100 / gir_given)
            val fairwaysMissedPercentage = (fairwayRightDone * 100 / gir_given)
            val fairwaysHaliMissedPercentage = (fairwayLeftDone * 100 / gir_given)
            this.total_fairwayCenter = fairwaysGivenPercentage.toDouble()
            this.total_fairwayRight = fairwaysMissedPercentage.toDouble()
            this.total_fairwayLeft = fairwaysHaliMissedPercentage.toDouble()
        }

        //Calculate approach percentages green,right,left,long,short
        if (girCount>0){
            // The divisor is the number of holes with GIR given. For example, 3 green approaches
            // over 4 holes gives 300 / 4 = 75.0. The integer division drops any fraction.
            this.approach_position_green_percentage = ((approach_position_green * 100) / girCount).toDouble()
            this.approach_position_left_percentage= ((approach_position_left * 100) / girCount).toDouble()
            this.approach_position_right_percentage= ((approach_position_right * 100) / girCount).toDouble()
            this.approach_position_long_percentage= ((approach_position_long * 100) / girCount).toDouble()
            this.approach_position_short_percentage= ((approach_position_short * 100) / girCount).toDouble()
        }

        jObject.addProperty("approach_position_green_percentage",approach_position_green_percentage)
        jObject.addProperty("approach_position_left_percentage",approach_position_left_percentage)
        jObject.addProperty("approach_position_long_percentage",approach_position_long_percentage)
        jObject.addProperty("approach_position_right_percentage",approach_position_right_percentage)
        jObject.addProperty("approach_position_short_percentage",approach_position_short_percentage)

        jObject.addProperty("total_fairwayCenter", total_fairwayCenter)
        jObject.addProperty("total_fairwayLeft", total_fairwayLeft)
        jObject.addProperty("total_fairwayRight", total_fairwayRight)
        jObject.addProperty("longest_drive", longest_drive)
        // avg_drive is not computed here, so whatever the model already holds is written.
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
        jObject.addProperty("totalStrokes", this.totalStrokes)
        // totalScore is the same value as totalStrokes.
        jObject.addProperty("totalScore", this.totalStrokes)
        jObject.add("roundData", rounds)
        jObject.add("clubData", clubData)
        return jObject
    }catch (e: Exception){
        e.printStackTrace()
    }
    // This is reached only after an exception and returns the partly filled object.
    return jObject
}
