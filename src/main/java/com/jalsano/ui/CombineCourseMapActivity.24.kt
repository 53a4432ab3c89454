package com.jalsano.ui

import android.location.Location
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.LatLng
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity

// Builds the tee box, background, central path, perimeter and green centre lists from the
// GPS vector data, and runs the auto hole advance check.
class CombineCourseMapActivity() : ReactActivity() {

    //hole variables
    internal var isScoreSectionOpened: Boolean = false
    private var isGreenCenterMatch: Boolean = false
    internal var holeStart = 0
    internal var holeLast = 0
    internal var courseCurrentHoleIndex = 0
    private var start: Int = 0
    private var end: Int = 0

    //Course gps model
    private val greenCenterArrayList = ArrayList<Location>()
    internal var courseGpsList = ArrayList<CourseGpsModel.GPS>()
    internal val teeBoxLocationList = ArrayList<LatLng>()
    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>()

    //Vector gps model
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    internal val perimeterArrayList = ArrayList<ArrayList<LatLng>>()
    private val backgroundList = ArrayList<LatLng>()
    private var backgroundLatLngString: String = ""
    private var perimeterLatLngString: String = ""

    private fun addDataToTeeBoxList() {
        // Holds tee 1 for every hole whatever tee order is chosen, one entry per hole index, with
        // a missing coordinate as 0.0; onStartAutoAdvance measures against it.
        autoHoleTeeBoxLocationList.clear()
        courseGpsList.forEach { gps ->
            autoHoleTeeBoxLocationList.add(
                LatLng(
                    gps.teeLat1 ?: 0.0,
                    gps.teeLon1 ?: 0.0
                )
            )
        }
        GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1 = autoHoleTeeBoxLocationList

        // teeBoxOrder is zero based; adding 1 gives the tee slot number, with anything above 4
        // taking tee 5.
        when (GlobalParams.courseDetailsModel.teeBoxOrder + 1) {
            1 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    teeBoxLocationList.add(
                        LatLng(
                            gps.teeLat1 ?: 0.0,
                            gps.teeLon1 ?: 0.0
                        )
                    )
                }
                // An empty course list leaves teeBoxList unassigned here.
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            2 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat2 != null && gps.teeLon2 != null) {
                        // Tee 2 is used when both its values are present and not both 0.0; a pair
                        // with only one value at 0.0 still counts. Otherwise tee 1 is used.
                        if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat2 ?: 0.0,
                                gps.teeLon2 ?: 0.0
                            )
                        )
                        else teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat1 ?: 0.0,
                                gps.teeLon1 ?: 0.0
                            )
                        )
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat1 ?: 0.0,
                                gps.teeLon1 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            3 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat3 != null && gps.teeLon3 != null) {
                        // Falls back from tee 3 to tee 2, then tee 1, skipping any pair whose
                        // values are both 0.0. Example: tee 3 at (0.0, 0.0) and tee 2 at (41.2,
                        // -81.5) gives tee 2.
                        if (gps.teeLat3 != 0.0 || gps.teeLon3 != 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    gps.teeLat3 ?: 0.0,
                                    gps.teeLon3 ?: 0.0
                                )
                            )
                        } else {
                            // A null tee 2 value compares unequal to 0.0, so such a pair is taken
                            // with the null as 0.0.
                            if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat2 ?: 0.0,
                                        gps.teeLon2 ?: 0.0
                                    )
                                )
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat1 ?: 0.0,
                                        gps.teeLon1 ?: 0.0
                                    )
                                )
                            }
                        }
                    } else {
                        // When either tee 3 value is null, tee 2 is used as is, with a missing
                        // value as 0.0 and no step to tee 1.
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat2 ?: 0.0,
                                gps.teeLon2 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            4 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat4 != null && gps.teeLon4 != null) {
                        if (gps.teeLat4 != 0.0 || gps.teeLon4 != 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    gps.teeLat4 ?: 0.0,
                                    gps.teeLon4 ?: 0.0
                                )
                            )
                        } else {
                            // Same fallback as for tee 3, one level deeper: tee 4, then 3, 2, 1.
                            if (gps.teeLat3 != 0.0 || gps.teeLon3 != 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat3 ?: 0.0,
                                        gps.teeLon3 ?: 0.0
                                    )
                                )
                            } else {
                                if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            gps.teeLat2 ?: 0.0,
                                            gps.teeLon2 ?: 0.0
                                        )
                                    )
                                } else {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            gps.teeLat1 ?: 0.0,
                                            gps.teeLon1 ?: 0.0
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        // When either tee 4 value is null, tee 3 is used as is.
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat3 ?: 0.0,
                                gps.teeLon3 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            else -> {
                // Tee 5 falls back through 4, 3, 2 and 1; when either tee 5 value is null, tee 4
                // is used as is.
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat5 != null && gps.teeLon5 != null) {
                        if (gps.teeLat5 != 0.0 || gps.teeLon5 != 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    gps.teeLat5 ?: 0.0,
                                    gps.teeLon5 ?: 0.0
                                )
                            )
                        } else {
                            if (gps.teeLat4 != 0.0 || gps.teeLon4 != 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat4 ?: 0.0,
                                        gps.teeLon4 ?: 0.0
                                    )
                                )
                            } else {
                                if (gps.teeLat3 != 0.0 || gps.teeLon3 != 0.0) {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            gps.teeLat3 ?: 0.0,
                                            gps.teeLon3 ?: 0.0
                                        )
                                    )
                                } else {
                                    if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                gps.teeLat2 ?: 0.0,
                                                gps.teeLon2 ?: 0.0
                                            )
                                        )
                                    } else {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                gps.teeLat1 ?: 0.0,
                                                gps.teeLon1 ?: 0.0
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat4 ?: 0.0,
                                gps.teeLon4 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
        }
    }


    private fun addDataToCourseBackgroundList() {
        backgroundList.clear()
        // Only the first background shape is read.
        backgroundLatLngString = gpsVectorModel?.vectorGPSObject?.background?.shapes?.shape?.get(0)?.points.toString()
        if (backgroundLatLngString != "") {
            // Points come as "lon lat" pairs separated by commas, so index 1 of each pair is
            // latitude. Example: "-81.5 41.2,-81.6 41.3" gives (41.2, -81.5) and (41.3, -81.6).
            val arr = backgroundLatLngString.split(",")
            for (i in arr.indices) {
                val split = arr[i].split(" ")
                backgroundList.add(
                    LatLng(
                        split[1].toDouble(), split[0].toDouble()
                    )
                )
            }
            if (backgroundList.isNotEmpty()) {
                GlobalParams.courseDetailsModel.backgroundList = backgroundList
            }
        }
    }

    private fun addDataToCourseCentralPathList() {
        GlobalParams.centralPathList.clear()
        // Adds one raw points string per hole in hole order; a hole without central path points
        // adds the text "null". Throws when holes are missing.
        gpsVectorModel?.vectorGPSObject?.holes?.hole!!.forEach { holeList ->
            GlobalParams.centralPathList.add(holeList.centralpath?.shapes?.shape?.get(0)?.points.toString())
        }
    }

    private fun addDataPerimeterList() {
        perimeterArrayList.clear()
        // Throws when holes or a hole's perimeter points are missing. Every hole adds a list,
        // empty for an empty points string, so list index matches the hole index used by
        // onStartAutoAdvance.
        gpsVectorModel?.vectorGPSObject?.holes?.hole!!.forEach { holeList ->
            perimeterLatLngString = holeList.perimeter?.shapes?.shape?.get(0)?.points!!
            val latLngList = ArrayList<LatLng>()
            if (perimeterLatLngString != "") {
                val arr: Array<String> =
                    perimeterLatLngString.split(",").toTypedArray()
                for (i in arr.indices) {
                    val split = arr[i].split(" ")
                    latLngList.add(
                        LatLng(
                            split[1].toDouble(), split[0].toDouble()
                        )
                    )
                }
            }
            perimeterArrayList.add(latLngList)
        }
    }

    private fun addDataToGreenCenterList() {
        greenCenterArrayList.clear()

        // A green centre is a single "lon lat" pair; a hole without one throws.
        gpsVectorModel?.vectorGPSObject?.holes?.hole!!.forEach { holeList ->
            val points = holeList.greencenter?.shapes?.shape?.get(0)?.points?.split(" ")
            val location = Location("")
            location.latitude = points?.get(1)?.toDouble()!!
            location.longitude = points[0].toDouble()
            greenCenterArrayList.add(location)
        }
    }

    /**
     * Limits the auto advance range to the current nine holes when the first and the tenth hole
     * share the same green centre.
     */

    private fun setUpHoleTypeBeforeAutoHole() {
        start = holeStart
        end = holeLast

        // Throws when isNineHole is null.
        if (!GlobalParams.courseDetailsModel.isNineHole!!) {
            // Example: holeStart 0, holeLast 18 and a shared green give the range 0 until 9 at
            // index 4, and 9 until 18 at index 12.
            if (holeLast > 9 && isGreenCenterMatch) {
                if (courseCurrentHoleIndex >= 0 && courseCurrentHoleIndex < 9) {
                    start = holeStart
                    end = 9
                } else {
                    start = 9
                    end = holeLast
                }
            }
        }
    }

    /**
     * setUpHoleTypeBeforeAutoHole reads the flag set here, so this has to run after
     * addDataToGreenCenterList and before that method for a shared green to count.
     */
    private fun checkingIsGreenCenterMatch() {
        // Needs at least ten green centres, as index 9 is the tenth hole.
        if (holeLast > 9 && 9 < greenCenterArrayList.size) {
            // Location.distanceTo gives metres, so the first and tenth greens count as one shared
            // green when their centres lie under 15 m apart. The flag is only ever set to true
            // here and is never cleared.
            if (greenCenterArrayList[0].distanceTo(greenCenterArrayList[9]) < 15) {
                isGreenCenterMatch = true
            }
        }
    }


    internal fun onStartAutoAdvance(lat: Double, lon: Double) {

        // Nothing happens until perimeters and auto hole tee boxes have been loaded.
        if (perimeterArrayList.isNotEmpty()) {
            if (autoHoleTeeBoxLocationList.isNotEmpty()) {
                // Acts only while the current index lies in the half-open range start until end
                // set by setUpHoleTypeBeforeAutoHole, and only while the score section is closed.
                if (start <= courseCurrentHoleIndex && end > courseCurrentHoleIndex) {
                    if (!isScoreSectionOpened) {
                        // The first hole skips the totalHole check made for later holes.
                        if (courseCurrentHoleIndex + 1 == 1) {
                            if (!isInThePerimeter(
                                    lat,
                                    lon,
                                    courseCurrentHoleIndex
                                )
                            ) {
                                // Although named distanceToGreenCenter, this is the distance from
                                // the player to the next hole's tee box, taken from the tee 1
                                // list.
                                val distanceToGreenCenter: Float = MyUtils().distanceBetween(
                                    true,
                                    autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lat
                                        ?: 0.0,
                                    autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lng
                                        ?: 0.0,
                                    lat,
                                    lon
                                )
                                // Advances when the player, already outside the current hole's
                                // perimeter, is within auto_Hole_Distance of the next tee or
                                // inside the next hole's perimeter.
                                if (distanceToGreenCenter <= GlobalParams.auto_Hole_Distance || isInThePerimeter(
                                        lat,
                                        lon,
                                        courseCurrentHoleIndex + 1
                                    )
                                ) {
                                    // courseCurrentHoleIndex is zero based, so index + 2 is the
                                    // number of the next hole: at index 0 (hole 1) this asks for
                                    // hole 2.
                                    setAutoHole(courseCurrentHoleIndex + 2)
                                }
                            }
                        } else {
                            // The last hole is not advanced automatically.
                            if (!isInThePerimeter(
                                    lat,
                                    lon,
                                    courseCurrentHoleIndex
                                )
                            ) {
                                // courseCurrentHoleIndex + 1 is the current hole number.
                                if (courseCurrentHoleIndex + 1 != GlobalParams.courseDetailsModel.totalHole) {
                                    // Skips when the tee list has no entry for the next hole.
                                    if (courseCurrentHoleIndex + 1 < autoHoleTeeBoxLocationList.size) {
                                        val distanceToGreenCenter: Float = MyUtils().distanceBetween(
                                            true,
                                            autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lat
                                                ?: 0.0,
                                            autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lng
                                                ?: 0.0,
                                            lat,
                                            lon
                                        )
                                        if (distanceToGreenCenter <= GlobalParams.auto_Hole_Distance || isInThePerimeter(
                                                lat,
                                                lon,
                                                courseCurrentHoleIndex + 1
                                            )
                                        ) {
                                            setAutoHole(courseCurrentHoleIndex + 2)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
