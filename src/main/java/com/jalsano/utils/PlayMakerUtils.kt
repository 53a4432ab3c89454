/*
 * Turns byte packets from a golf device into app models. It builds a 16-byte request from a stored
 * template, collects payload bytes, decodes live shot packets, and assembles finished rounds from
 * parsed score and shot history. Multi-byte numbers are read little-endian: each byte is formatted
 * as two hex digits, the digits are joined in reverse order, and the result is parsed. A live shot
 * goes from processLiveShotData through getLiveShotData and then gets a distance and an optional
 * centre-line intersection. It is then saved as a club shot, stored as a custom start location, or
 * refused with a toast. The instance keeps state across calls: the last template array, the append
 * buffer that both history getters clear, and the two history lists.
 */
package com.jalsano.utils

import android.app.Activity
import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.LatLng
import com.jalsano.data.ScoreAllShortsDataModel
import com.jalsano.data.playmaker.CourseDetailsPlaymaker
import com.jalsano.data.playmaker.FinalDataOfARound
import com.jalsano.data.playmaker.LiveShotDataModel
import com.jalsano.data.playmaker.ScoreHistoryDataOfARound
import com.jalsano.data.playmaker.ShotHistoryDataOfARound
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import org.bson.codecs.ObjectIdGenerator
import java.util.Locale

class PlayMakerUtils {

    /**
     * Last non-null array given to createFDTP, held by reference, so later calls with null reuse
     * it with bytes 10 and 12 already overwritten.
     */
    private var helperFDTP: ByteArray? = null

    /**
     * Needs a non-null array on this or an earlier call, else throws. Writes byte 10 (1 for score,
     * 5 otherwise) and byte 12 (1) into the stored array itself, so the caller's array changes
     * too. It then returns a 16-byte copy: a shorter stored array is zero-padded, and one shorter
     * than 13 bytes throws on the writes.
     */
    fun createFDTP(
        data: ByteArray?,
        forScore: Boolean = true,
    ): ByteArray {
        data?.let { helperFDTP = it }
        val helper = helperFDTP ?: throw Exception("Can't create FDTP because of empty data: ByteArray")
        if (forScore.not()) {
            helper[10] = 5
            helper[12] = 1
        } else {
            helper[10] = 1
            helper[12] = 1
        }
        return helper.copyOf(16)
    }

    fun appendData(data: ByteArray) {
        if (data.isEmpty()) return
        // Because && binds tighter than ||, this clears the buffer when a 40-byte packet has 5 at
        // byte 10, or when any packet has 1 at byte 10 whatever its size. A non-empty packet needs
        // at least 11 bytes for this read.
        if ((data.size == 40) && data[10] == 0x05.toByte() || data[10] == 1.toByte()) {
            println("array size ----> 40")
            finalDataAfterAppend.clear()
            return
        }
        // Keeps everything from byte 10 on, e.g. a 20-byte packet adds 10 bytes to the end of the
        // buffer.
        finalDataAfterAppend.addAll(data.slice(10..<data.size))
    }

    /**
     * Grows across appendData calls until a matching packet or one of the history getters clears
     * it.
     */
    val finalDataAfterAppend: ArrayList<Byte> by lazy { arrayListOf() }

    private val shotList: ArrayList<ShotHistoryDataOfARound> by lazy { arrayListOf() }
    private val scoreList: ArrayList<ScoreHistoryDataOfARound> by lazy { arrayListOf() }

    /**
     * Clears the append buffer as a side effect, then returns the instance's own list, so changes
     * made by the caller affect this object.
     */
    fun getShotHistoryData(): ArrayList<ShotHistoryDataOfARound> {
        finalDataAfterAppend.clear()
        return shotList
    }

    fun getScoringHistoryData(): ArrayList<ScoreHistoryDataOfARound> {
        finalDataAfterAppend.clear()

        return scoreList
    }

    /**
     * Two uppercase hex digits of the byte read as unsigned, e.g. -1 gives "FF" and 10 gives "0A".
     * The padding keeps every byte two characters wide, so joined values line up.
     */
    private fun mDecimalToHax(decimalByte: Byte): String {
        return String.format("%02X", decimalByte.toInt() and 0xFF)
    }

    private fun mHaxToDecimal(mHax: String): Int {
        return mHax.toInt(16)
    }


    /**
     * Reinterprets the 32 bits as unsigned, undoing the wrap from getLatOrLong: -2147483648
     * becomes 2147483648.
     */
    private fun getUnsignedLatOrLong(value: Int): UInt {
        return value.toUInt()
    }

    private fun signedToUnsigned(signed: Byte): Int {
        return signed.toInt() and 0xFF
    }

    // The four bytes are little-endian: index4 holds the most significant byte
    private fun getLatOrLong(
        shot: List<Byte>,
        index1: Int,
        index2: Int,
        index3: Int,
        index4: Int
    ): Int {
        val h1 = mDecimalToHax(shot[index1])
        val h2 = mDecimalToHax(shot[index2])
        val h3 = mDecimalToHax(shot[index3])
        val h4 = mDecimalToHax(shot[index4])
        // Parsing as Long accepts all eight hex digits, and toInt then keeps the low 32 bits, so
        // "80000000" comes back as -2147483648. e.g. bytes 0x78, 0x56, 0x34, 0x12 at index1 to
        // index4 give "12345678" = 305419896.
        return (h4 + h3 + h2 + h1).toLong(16).toInt()
    }


    /**
     * Low five bits of the byte, e.g. "A7" is 10100111, so 00111 = 7.
     */
    private fun getPutts(mHex: String): Int {
        val bin = hexTo8BitBinary(mHex)
        return bin.substring(3, 8).toInt(2)
    }

    /**
     * Top three bits, e.g. "A7" gives 101 = 5.
     */
    private fun getFairwayHit(mHex: String): Int {
        val bin = hexTo8BitBinary(mHex)
        return bin.substring(0, 3).toInt(2)
    }

    private fun hexTo8BitBinary(hex: String): String {
        // takeLast(8) limits the result to eight digits, so "1A7" also gives 10100111.
        return hex.toInt(16).toString(2).padStart(8, '0').takeLast(8)
    }

    fun getRoundData(courseDetails: ArrayList<CourseDetailsPlaymaker>): List<FinalDataOfARound> {
        val finalDataOfARound = ArrayList<FinalDataOfARound>()

        // Score and shot rounds are paired by position, and courseDetails needs an entry at the
        // same index. The loop ends at the first index whose course ids differ, and shotList needs
        // an entry for every index reached.
        for ((index, scoreDataOfARound) in scoreList.withIndex()) {
            val secondIndex = index
            if (scoreDataOfARound.courseID != shotList[secondIndex].courseID) {
                break
            }

            val holeList = ArrayList<FinalDataOfARound.Hole>()

            val holeListOfShots = ArrayList<ArrayList<FinalDataOfARound.Hole.Shot>>()
            // Collects one start point per hole in hole order across the whole round, so
            // startPoint[h] lines up with hole h only when every earlier hole had at least one
            // shot.
            var startPoint: MutableList<Pair<Double, Double>> = arrayListOf()

            for (ix in 0..<shotList[secondIndex].totalHoles) {
                val allShot = ArrayList<FinalDataOfARound.Hole.Shot>()
                for ((i, shot) in shotList[secondIndex].holeListOfARound[ix].shotListOfAHole.withIndex()) {
                    // The first shot of a hole only marks its start point
                    if (i == 0) {
                        startPoint.add(Pair(shot.lat, shot.lng))
                    } else {
                        allShot.add(
                            FinalDataOfARound.Hole.Shot(
                                shot.clubId.toString(),
                                club_name = getClubName(shot.clubId),
                                short_title = null,
                                lat = shot.lat.toString(),
                                lng = shot.lng.toString()
                            )
                        )
                    }
                }
                // One list per hole, possibly empty, indexed the same way as the score holes read
                // below.
                holeListOfShots.add(allShot)
            }

            // Score hole h takes its shots from holeListOfShots[h], so the shot round needs at
            // least as many holes as the score round.
            for (h in 0..<scoreList[secondIndex].scoreDataOfARound.totalHoles) {
                val holeData = scoreList[secondIndex].scoreDataOfARound.holes[h]

                val finalScoreForNow = holeData.score
                // e.g. par 4 and score 5 give diff -1, flagged as bogey.
                val finalScoreShotType = getShotType(holeData.par, finalScoreForNow)


                // Each driverDirection value from 1 to 5 sets its own flags, some at two
                // positions, and 0 sets none. The first start-point pair always comes from the
                // round's first entry and the later pair from entry h. The booleans are true when
                // score, driverDirection, advanceDriverDirection or putts are non-zero, and the
                // hole number is h + 1.
                val holeObject = FinalDataOfARound.Hole(
                    holeListOfShots[h],
                    if (holeData.driverDirection == 5) 1 else 0,
                    if (holeData.driverDirection == 3) 1 else 0,
                    if (holeData.driverDirection == 1) 1 else 0,
                    if (holeData.driverDirection == 4) 1 else 0,
                    if (holeData.driverDirection == 2) 1 else 0,
                    startPoint[0].first.toString(),
                    startPoint[0].second.toString(),
                    if (holeData.driverDirection == 2) 1 else 0,
                    if (holeData.driverDirection == 1) 1 else 0,
                    if (holeData.driverDirection == 3) 1 else 0,
                    holeData.handicap,
                    h + 1,
                    holeData.score != 0,
                    holeData.driverDirection != 0,
                    holeData.advanceDriverDirection != 0,
                    holeData.putts != 0,
                    holeData.par,
                    holeData.putts,
                    startPoint[h].first.toString(),
                    startPoint[h].second.toString(),
                    finalScoreForNow,
                    0,
                    finalScoreShotType.user_ace,
                    finalScoreShotType.user_albatross,
                    finalScoreShotType.user_birdie,
                    finalScoreShotType.user_bogey,
                    finalScoreShotType.user_double_bogey,
                    finalScoreShotType.user_eagle,
                    finalScoreShotType.user_over,
                    finalScoreShotType.user_par,
                    finalScoreShotType.user_triple_bogey
                )
                holeList.add(holeObject)
            }

            // Only the hole list and four fields from courseDetails at the same index are filled;
            // every other field is null.
            val allShotDataObj = FinalDataOfARound(
                holeList,
                null, null, null, null, null, null, null,
                courseDetails[secondIndex].city,
                courseDetails[secondIndex].id_course,
                courseDetails[secondIndex].courseName,
                courseDetails[secondIndex].otherState,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null
            )

            finalDataOfARound.add(allShotDataObj)
        }

        return finalDataOfARound
    }


    /**
     * Ids 1 to 12 map to fixed names and any other id gives an empty string; getLiveShotData
     * matches this name against club titles.
     */
    private fun getClubName(clubId: Int): String {
        val tempClubName = when (clubId) {
            1 -> "Driver"
            2 -> "3 wood"
            3 -> "3 iron"
            4 -> "4 iron"
            5 -> "5 iron"
            6 -> "6 iron"
            7 -> "7 iron"
            8 -> "8 iron"
            9 -> "9 iron"
            10 -> "Pitching Wedge"
            11 -> "Sand Wedge"
            12 -> "Putter"
            else -> ""
        }
        return tempClubName
    }

    /**
     * diff is par minus strokes, so a positive value means under par. One stroke is an ace
     * whatever the par, and 0 strokes leave every flag at 0. e.g. par 5 and 3 strokes give diff 2,
     * eagle; a diff beyond ±3, such as par 3 and 7 strokes (-4), falls to user_over.
     */
    private fun getShotType(par: Int, stroke: Int): ShotType {
        val diff = par - stroke
        val tempShot = ShotType()
        if (stroke == 1) {
            tempShot.user_ace = 1
        } else if (stroke != 0) {
            when (diff) {
                0 -> tempShot.user_par = 1
                -1 -> tempShot.user_bogey = 1
                1 -> tempShot.user_birdie = 1
                -2 -> tempShot.user_double_bogey = 1
                2 -> tempShot.user_eagle = 1
                -3 -> tempShot.user_triple_bogey = 1
                3 -> tempShot.user_albatross = 1
                else -> tempShot.user_over = 1
            }
        }
        return tempShot
    }

    fun getLiveShotData(
        value: List<Byte>,
        golfClubModel: GolfClubModel?
    ): LiveShotDataModel {
        // value is the 18-byte slice from processLiveShotData, so index 3 here is packet byte 15.
        val clubName = getClubName(value[3].toInt())

        // Null when no model is given or no club title equals the decoded name; the club id then
        // becomes empty and the icons null.
        val clubObj =
            golfClubModel?.data?.find { it.title == clubName }
        // Latitude and longitude are stored as unsigned values scaled by 10^7
        return LiveShotDataModel(
            getCourseId(value[0], value[1]),
            clubName,
            value[2].toInt(),
            clubObj?._id.orEmpty(),
            2000 + (value[4].toInt()),
            value[5].toInt(),
            value[6].toInt(),
            value[7].toInt(),
            value[8].toInt(),
            value[9].toInt(),
            getUnsignedLatOrLong(getLatOrLong(value, 10, 11, 12, 13)).toDouble() / 10000000,
            getUnsignedLatOrLong(getLatOrLong(value, 14, 15, 16, 17)).toDouble()  / 10000000,
            clubObj?.light_image,
            clubObj?.light_image,
            clubObj?.dark_image,
        )
    }

    /**
     * Two bytes, low byte first, e.g. 0x34 then 0x12 read as "1234" = 4660.
     */
    private fun getCourseId(byte1: Byte, byte2: Byte): String {
        val hax1 = mDecimalToHax(byte1)
        val hax2 = mDecimalToHax(byte2)
        return mHaxToDecimal(hax2 + hax1).toString()
    }

    /**
     * Reads bytes 14 to 17 with byte 17 most significant and parses as Long, so the id stays
     * positive up to 4294967295. The array needs at least 18 bytes.
     */
    fun getRoundId(value: ByteArray): String {
        val roundId =
            "${mDecimalToHax(value[17])}${mDecimalToHax(value[16])}${mDecimalToHax(value[15])}${
                mDecimalToHax(
                    value[14]
                )
            }"


        return roundId.toLong(16).toString()
    }

    fun processLiveShotData(
        value: ByteArray,
        golfClubModel: GolfClubModel?,
        currentUserRealmRoundDetailsModel: RealmRoundDetailsModel?,
        courseCurrentHoleIndex: Int, realmDataBaseProvider: RealmDataBaseProvider?,
        activity: Activity,
    ) {

        // Packet bytes 12 to 29 form the shot record, so the packet needs at least 30 bytes.
        val shotDataAfterConvertingToModel =
            getLiveShotData(value.slice(12..<30), golfClubModel)

        val realmScoreAllShortDataModel = ScoreAllShortsDataModel()

        val currentHoleDataFromCoreData =
            currentUserRealmRoundDetailsModel?.roundData?.getOrNull(shotDataAfterConvertingToModel.holeNo - 1)

        // The !! throws NullPointerException when no round model or roundData is given.
        val sizeOfTheRoundDataFolder =
            currentUserRealmRoundDetailsModel?.roundData?.size!!

        val holeIndex = shotDataAfterConvertingToModel.holeNo - 1

        // The distance runs from the hole's last logged shot, or from its start point when it has
        // none, and a hole number beyond roundData gives 0. Within range, the hole entry, its shot
        // list and the coordinates used must be non-null, or !! throws.
        val totalDistance = if (holeIndex < sizeOfTheRoundDataFolder) {
            if (currentHoleDataFromCoreData?.allShots?.size!! > 0)
                MyUtils().distanceBetween(
                    true,
                    currentHoleDataFromCoreData.allShots?.last()?.lat?.toDouble()!!,
                    currentHoleDataFromCoreData.allShots?.last()?.lng?.toDouble()!!,
                    shotDataAfterConvertingToModel.lat,
                    shotDataAfterConvertingToModel.lng
                )
            else MyUtils().distanceBetween(
                true,
                currentHoleDataFromCoreData.startLat!!,
                currentHoleDataFromCoreData.startLon!!,
                shotDataAfterConvertingToModel.lat,
                shotDataAfterConvertingToModel.lng
            )
        } else {
            0
        }
        // Caps the stored distance at 999, e.g. 1200 becomes 999 and 150 stays 150. The uncapped
        // totalDistance still decides below whether the shot is saved.
        var distanceForClub = 999.coerceAtMost(totalDistance)

        realmScoreAllShortDataModel.distance = distanceForClub
        realmScoreAllShortDataModel.clubId = shotDataAfterConvertingToModel.clubID

        realmScoreAllShortDataModel.lat =
            shotDataAfterConvertingToModel.lat.toString()
        realmScoreAllShortDataModel.lng =
            shotDataAfterConvertingToModel.lng.toString()

        realmScoreAllShortDataModel.roundId = currentUserRealmRoundDetailsModel?._id
        realmScoreAllShortDataModel.holeId = currentHoleDataFromCoreData?._id
        realmScoreAllShortDataModel._id = ObjectIdGenerator().generate().toString()
        realmScoreAllShortDataModel.club_name = shotDataAfterConvertingToModel.clubName

        realmScoreAllShortDataModel.short_title = ""
        realmScoreAllShortDataModel.clubIcon = shotDataAfterConvertingToModel.clubIconLight
        realmScoreAllShortDataModel.clubIconLight =
            shotDataAfterConvertingToModel.clubIconLight
        realmScoreAllShortDataModel.clubIconDark =
            shotDataAfterConvertingToModel.clubIconDark

        // Centre-line fields are filled only when a path exists for this hole; otherwise they stay
        // unset on the model.
        if (holeIndex < GlobalParams.centralPathList.size) {
            val intersection = Intersection()
            val centrePathOfHole =
                GlobalParams.centralPathList[holeIndex]
            val shotLatLng = LatLng(
                shotDataAfterConvertingToModel.lat,
                shotDataAfterConvertingToModel.lng
            )
            // The tee box is looked up by courseCurrentHoleIndex while the path uses the packet's
            // hole number. The tee-box list needs an entry there, and a missing one makes !!
            // throw.
            val teeBox = LatLng(
                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(
                    courseCurrentHoleIndex
                )?.lat!!,
                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(
                    courseCurrentHoleIndex
                )?.lng!!
            )
            val intersectionPoint =
                intersection.getIntersection(centrePathOfHole, shotLatLng, teeBox)
            realmScoreAllShortDataModel.side = intersectionPoint.side
            realmScoreAllShortDataModel.centerIntersectDistance =
                intersectionPoint.distance
            realmScoreAllShortDataModel.intersectionLat =
                intersectionPoint.intersectionLatLng.lat
            realmScoreAllShortDataModel.intersectionLng =
                intersectionPoint.intersectionLatLng.lng
        }

        // For a hole flagged isFSPlaymaker, the shot only moves the hole's start location and is
        // not stored as a club shot. Otherwise a shot with zero distance is refused with the
        // localized message, or the English text when none is loaded.
        if ((currentHoleDataFromCoreData?.isFSPlaymaker == true)) {
            val location = Location("")
            location.latitude = shotDataAfterConvertingToModel.lat
            location.longitude = shotDataAfterConvertingToModel.lng

            realmDataBaseProvider?.setCustomStartLocation(
                location,
                currentHoleDataFromCoreData._id ?: ""
            )

        } else if (totalDistance > 0) {
            realmDataBaseProvider?.insertClub(
                realmScoreAllShortDataModel
            )
        } else {
            activity.showToast(
                GlobalParams.languageModel?.you_cant_log_0_track_distance ?: "You can't log 0 track distance"
            )
        }
    }

    /**
     * Returns the locality of the first geocoder match, or null when there is no match, no
     * locality, or any exception. The lookup runs synchronously on the calling thread.
     */
    fun getCityName(context: Context, latitude: Double, longitude: Double): String? {
        var cityName: String? = null
        try {
            val geoCoder = Geocoder(context, Locale.getDefault())
            val address = geoCoder.getFromLocation(latitude, longitude, 1)
            if (address != null && address.isEmpty().not()) {
                cityName = address[0].locality
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        return cityName
    }


    /**
     * Result of getShotType: at most one field is 1, and all fields are zero when no strokes were
     * entered.
     */
    private data class ShotType(
        var user_ace: Int = 0,
        var user_albatross: Int = 0,
        var user_birdie: Int = 0,
        var user_bogey: Int = 0,
        var user_double_bogey: Int = 0,
        var user_eagle: Int = 0,
        var user_over: Int = 0,
        var user_par: Int = 0,
        var user_triple_bogey: Int = 0,
    )
}
