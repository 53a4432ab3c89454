package com.jalsano.ui

import android.location.Location
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.LatLng
import com.facebook.react.ReactActivity

/*
 * Fills the tee box, course background, central path, perimeter and green centre
 * lists from the course vector GPS data, and works out the hole range and whether
 * the green centres match.
 */
class CourseMapActivity : ReactActivity() {

    /**
     * Zero-based: 0..8 are holes 1 to 9.
     */
    internal var courseCurrentHoleIndex: Int = 0
    internal var holeStart: Int = 0
    internal var holeLast: Int = 0
    private var gpsVectorModel : GpsVectorDetailsResponseModel? = null
    private var backgroundLatLngString: String = ""
    private val backgroundList : ArrayList<LatLng> = ArrayList()
    private var perimeterLatLngString: String = ""
    private val greenCenterArrayList : ArrayList<Location> = ArrayList()
    internal val perimeterArrayList : ArrayList<ArrayList<LatLng>> = ArrayList()
    internal var courseGpsList : ArrayList<CourseGpsModel.GPS> = ArrayList()
    internal val teeBoxLocationList : ArrayList<LatLng> = ArrayList()
    private val autoHoleTeeBoxLocationList : ArrayList<LatLng> = ArrayList()

    /**
     * helps in adding the proper data to the tee box location list based on user's preferred tee box (tee box order) .
     */
    private fun addDataToTeeBoxList() {
        // Always holds tee 1 for every hole, whatever tee order the user picked.
        autoHoleTeeBoxLocationList.clear()
        for (gps in courseGpsList) {
            var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
            autoHoleTeeBoxLocationList.add(location)
        }

        GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1 = autoHoleTeeBoxLocationList

        // teeBoxOrder is zero-based, so 0 selects tee 1. Orders of 4 or more, and negative ones,
        // fall to the else branch and use tee 5.
        when (GlobalParams.courseDetailsModel.teeBoxOrder + 1) {
            1 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                    teeBoxLocationList.add(location)
                }

                // An empty course list leaves the previously stored teeBoxList in place instead of
                // clearing it.
                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            2 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    // A tee set to 0.0, 0.0 counts as absent and falls back to tee 1. A null tee
                    // also falls back to tee 1.
                    if (gps.teeLat2 != null && gps.teeLon2 != null) {

                        if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                            var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                            teeBoxLocationList.add(location)
                        } else {
                            var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            3 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    // An all-zero tee 3 steps down to tee 2, then to tee 1. A null tee 3 goes
                    // straight to tee 2 without that check, and a null tee 2 becomes 0.0, 0.0.
                    if (gps.teeLat3 != null && gps.teeLon3 != null) {
                        if (gps.teeLat3 == 0.0 && gps.teeLon3 == 0.0) {
                            if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                                var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                                teeBoxLocationList.add(location)
                            } else {
                                var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                                teeBoxLocationList.add(location)
                            }
                        } else {
                            var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            4 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {

                    // Same fallback one level deeper. A null tee 4 uses tee 3 directly.
                    if (gps.teeLat4 != null && gps.teeLon4 != null) {
                        if (gps.teeLat4 == 0.0 && gps.teeLon4 == 0.0) {
                            if (gps.teeLat3 == 0.0 && gps.teeLon3 == 0.0) {
                                if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                                    var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                                    teeBoxLocationList.add(location)
                                } else {
                                    var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                                    teeBoxLocationList.add(location)
                                }
                            } else {
                                var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                                teeBoxLocationList.add(location)
                            }
                        } else {
                            var location = LatLng(gps.teeLat4 ?: 0.0, gps.teeLon4 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            else -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    // A null tee 5 uses tee 4 directly, skipping the zero checks below it.
                    if (gps.teeLat5 != null && gps.teeLon5 != null) {
                        if (gps.teeLat5 == 0.0 && gps.teeLon5 == 0.0) {
                            if (gps.teeLat4 == 0.0 && gps.teeLon4 == 0.0) {
                                if (gps.teeLat3 == 0.0 && gps.teeLon3 == 0.0) {
                                    if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                                        var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                                        teeBoxLocationList.add(location)
                                    } else {
                                        var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                                        teeBoxLocationList.add(location)
                                    }
                                } else {
                                    var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                                    teeBoxLocationList.add(location)
                                }
                            } else {
                                var location = LatLng(gps.teeLat4 ?: 0.0, gps.teeLon4 ?: 0.0)
                                teeBoxLocationList.add(location)
                            }
                        } else {
                            var location = LatLng(gps.teeLat5 ?: 0.0, gps.teeLon5 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat4 ?: 0.0, gps.teeLon4 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }
        }
    }

    /**
     * helps in adding the data to course background list
     */
    private fun addDataToCourseBackgroundList() {
        backgroundList.clear()
        // Only the first background shape is read.
        backgroundLatLngString =
            gpsVectorModel?.vectorGPSObject?.background?.shapes?.shape?.get(0)?.points.toString()
        if (backgroundLatLngString != "") {
            // Points are comma-separated "lon lat" pairs, so "-80.1 26.2,-80.2 26.3" gives
            // LatLng(26.2, -80.1) and LatLng(26.2 → 26.3, -80.2).
            var holeList = backgroundLatLngString.split(",")
            for (i in holeList.indices) {
                val latlongList = holeList[i].split(" ")
                backgroundList.add(
                    LatLng(
                        latlongList[1].toDouble(),
                        latlongList[0].toDouble()
                    )
                )
            }
            // An empty result leaves the previously stored backgroundList unchanged.
            if (backgroundList.isNotEmpty())
                GlobalParams.courseDetailsModel.backgroundList = backgroundList
        }

    }

    /**
     * helps in adding the data to course central path list
     */
    private fun addDataToCourseCentralPathList() {
        GlobalParams.centralPathList.clear()
        // Throws if the vector data or its hole list is null. The entries follow hole order, one
        // per hole.
        for (holes in gpsVectorModel?.vectorGPSObject?.holes?.hole!!) {
            val centralPathLatLngString =
                holes.centralpath?.shapes?.shape?.get(0)?.points.toString()
            GlobalParams.centralPathList.add(centralPathLatLngString)
        }

    }

    /**
     * helps in adding the data to perimeter list
     */
    private fun addDataPerimeterList() {
        perimeterArrayList.clear()
        for (holes in gpsVectorModel?.vectorGPSObject?.holes?.hole!!) {
            // Throws if a hole has no perimeter points. Only the first perimeter shape is used.
            perimeterLatLngString = holes.perimeter?.shapes?.shape?.get(0)?.points!!
            var latLongList: ArrayList<LatLng> = ArrayList()

            if (perimeterLatLngString != "") {
                val holeList = perimeterLatLngString.split(",")
                for (i in holeList.indices) {
                    val latlongList = holeList[i].split(" ")
                    latLongList.add(
                        LatLng(
                            latlongList[1].toDouble(),
                            latlongList[0].toDouble()
                        )
                    )
                }
            }
            // An empty point string still adds an empty list, so the index here always matches the
            // hole index.
            perimeterArrayList.add(latLongList)
        }
    }

    /**
     * helps in adding the data to green center list
     */
    private fun addDataToGreenCenterList() {
        greenCenterArrayList.clear()
        for (holes in gpsVectorModel?.vectorGPSObject?.holes?.hole!!) {
            var greenCenterPoint =
                holes.greencenter?.shapes?.shape?.get(0)?.points?.split(" ")
            val location = Location("")
            // Index 1 is latitude and index 0 is longitude. Throws if the pair is missing or not
            // numeric.
            location.latitude = greenCenterPoint?.get(1)?.toDouble()!!
            location.longitude = greenCenterPoint!![0].toDouble()
            greenCenterArrayList.add(location)
        }
    }

    /**
     * The hole range worked out by setUpHoleTypeBeforeAutoHole.
     */
    private var start = 0
    private var end = 0

    /**
     * sets the start and end hole; on an 18 hole course whose back nine shares the front nine's
     * greens, the range is limited to the nine the current hole is in
     */
    private fun setUpHoleTypeBeforeAutoHole() {
        start = holeStart
        end = holeLast
        // Reads isGreenCenterMatch, so checkingIsGreenCenterMatch must run first or the split is
        // never applied.
        if (GlobalParams.courseDetailsModel.isNineHole == false && holeLast > 9 && isGreenCenterMatch) {
            // With holeLast = 18: index 4 gives start = holeStart and end = 9. Index 12 gives
            // start = 9 and end = 18.
            if (courseCurrentHoleIndex in 0..8) {
                start = holeStart
                end = 9
            } else {
                start = 9
                end = holeLast
            }
        }

    }

    private var isGreenCenterMatch: Boolean = false

    /**
     * checks whether the green center of the tenth hole lies within 15 metres of the first hole's green center
     */
    private fun checkingIsGreenCenterMatch() {
        // Indexes 0 and 9 are holes 1 and 10. The size check keeps index 9 in bounds on courses
        // with fewer than ten green centres.
        if (holeLast>9 && 9 < greenCenterArrayList.size) {
            // distanceTo returns metres.
            val dist = greenCenterArrayList[0].distanceTo(greenCenterArrayList[9])
            // Only ever sets the flag to true. A larger distance leaves any earlier value as it
            // is.
            if (dist < 15.0f) {
                isGreenCenterMatch = true
            }
        }
    }

}
