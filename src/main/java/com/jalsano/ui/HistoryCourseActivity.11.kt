package com.jalsano.ui

import com.jalsano.BleReactModule
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.LatLng
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.elritor.viewer.Course3DViewer
import io.invertase.firebase.common.SharedUtils

class HistoryCourseActivity : ReactActivity() {

    private var course3DViewer: Course3DViewer? = null

    private val backgroundList = ArrayList<LatLng>()

    private var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    private val teeBoxLocationList = ArrayList<LatLng>()

    private val perimeterArrayList = ArrayList<ArrayList<LatLng>>()
    private var latLngString: String = ""
    private var perimeterLatLngString: String = ""

    private fun addDataToTeeBoxList() {
        // Any order other than 0 to 3, including a negative one, falls to the last branch and uses
        // tee 5. Each branch walks down from the chosen tee to a lower one for holes where it is
        // missing.
        when (GlobalParams.courseDetailsModel.teeBoxOrder + 1) {
            1 -> {
                //tee box 1
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    teeBoxLocationList.add(
                        LatLng(
                            courseGpsList[i].teeLat1 ?: 0.0,
                            courseGpsList[i].teeLon1 ?: 0.0
                        )
                    )
                }
                // With an empty GPS list the course model keeps whatever tee box list it had
                // before.
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }

            2 -> {
                //tee box 2
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat2 != null && courseGpsList[i].teeLon2 != null) {
                        // A 0.0, 0.0 pair counts as "no tee here", so tee 1 is used for that hole,
                        // with null read as 0.0.
                        if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat1 ?: 0.0,
                                    courseGpsList[i].teeLon1 ?: 0.0
                                )
                            )
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat2,
                                    courseGpsList[i].teeLon2
                                )
                            )
                        }
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat1 ?: 0.0,
                                courseGpsList[i].teeLon1 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }

            3 -> {
                //tee box 3
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat3 != null && courseGpsList[i].teeLon3 != null) {
                        // Both tee 3 and tee 2 are checked for 0.0, 0.0 before falling back, so
                        // the first tee going down that has a real position is used.
                        if (courseGpsList[i].teeLat3 == 0.0 && courseGpsList[i].teeLon3 == 0.0) {
                            if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat1 ?: 0.0,
                                        courseGpsList[i].teeLon1 ?: 0.0
                                    )
                                )
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat2 ?: 0.0,
                                        courseGpsList[i].teeLon2 ?: 0.0
                                    )
                                )
                            }
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat3,
                                    courseGpsList[i].teeLon3
                                )
                            )
                        }
                    } else {
                        // When tee 3 is null, tee 2 is taken without the 0.0, 0.0 check, and a
                        // null tee 2 becomes 0.0.
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat2 ?: 0.0,
                                courseGpsList[i].teeLon2 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }

            4 -> {
                //tee box 4
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat4 != null && courseGpsList[i].teeLon4 != null) {
                        if (courseGpsList[i].teeLat4 == 0.0 && courseGpsList[i].teeLon4 == 0.0) {
                            if (courseGpsList[i].teeLat3 == 0.0 && courseGpsList[i].teeLon3 == 0.0) {
                                if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            courseGpsList[i].teeLat1 ?: 0.0,
                                            courseGpsList[i].teeLon1 ?: 0.0
                                        )
                                    )
                                } else {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            courseGpsList[i].teeLat2 ?: 0.0,
                                            courseGpsList[i].teeLon2 ?: 0.0
                                        )
                                    )
                                }
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat3 ?: 0.0,
                                        courseGpsList[i].teeLon3 ?: 0.0
                                    )
                                )
                            }
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat4,
                                    courseGpsList[i].teeLon4
                                )
                            )
                        }
                    } else {
                        // When tee 4 is null, tee 3 is taken as is, with null read as 0.0.
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat3 ?: 0.0,
                                courseGpsList[i].teeLon3 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }


            else -> {
                //tee box 5
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat5 != null && courseGpsList[i].teeLon5 != null) {
                        if (courseGpsList[i].teeLat5 == 0.0 && courseGpsList[i].teeLon5 == 0.0) {
                            if (courseGpsList[i].teeLat4 == 0.0 && courseGpsList[i].teeLon4 == 0.0) {
                                if (courseGpsList[i].teeLat3 == 0.0 && courseGpsList[i].teeLon3 == 0.0) {
                                    if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                courseGpsList[i].teeLat1 ?: 0.0,
                                                courseGpsList[i].teeLon1 ?: 0.0
                                            )
                                        )
                                    } else {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                courseGpsList[i].teeLat2 ?: 0.0,
                                                courseGpsList[i].teeLon2 ?: 0.0
                                            )
                                        )
                                    }
                                } else {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            courseGpsList[i].teeLat3 ?: 0.0,
                                            courseGpsList[i].teeLon3 ?: 0.0
                                        )
                                    )
                                }
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat4 ?: 0.0,
                                        courseGpsList[i].teeLon4 ?: 0.0
                                    )
                                )
                            }
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat5,
                                    courseGpsList[i].teeLon5
                                )
                            )
                        }
                    } else {
                        // When tee 5 is null, tee 4 is taken as is, with null read as 0.0.
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat4 ?: 0.0,
                                courseGpsList[i].teeLon4 ?: 0.0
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
        // Only the first background shape is read. A missing model or shape gives an empty string
        // and leaves the background in the course model unchanged.
        latLngString = gpsVectorModel?.vectorGPSObject?.background?.shapes?.shape?.get(0)?.points ?: ""
        if(latLngString.isNotEmpty()){
            // points are comma-separated "lon lat" pairs
            val latLngArray = latLngString.split(",")
            for (ls in latLngArray){
                val latLngSeparateArray = ls.split(" ")
                val latLng = LatLng(
                    latLngSeparateArray[1].toDouble(),
                    latLngSeparateArray[0].toDouble()
                )
               backgroundList.add(latLng)
            }
            GlobalParams.courseDetailsModel.backgroundList = backgroundList
        }
    }

    private fun addDataPerimeterList() {
        perimeterArrayList.clear()
        // Throws a NullPointerException when the model or its hole list is absent. Every hole must
        // also have a perimeter with at least one shape and points.
        for(obj in gpsVectorModel?.vectorGPSObject?.holes?.hole!!){
            obj.perimeter.let { perimeterLatLngString = it!!.shapes!!.shape!![0].points!!
                val latLngDataArrayList = ArrayList<LatLng>()

                // A hole with an empty points string still adds an empty list, so each entry keeps
                // the same index as its hole.
                if(perimeterLatLngString.isNotEmpty()){
                    val latLngArray = perimeterLatLngString.split(",")
                    // Same "lon lat" pair parsing as the background, so latitude is taken from
                    // index 1.
                    for (ls in latLngArray){
                        val latLngSeparateArray = ls.split(" ")
                        val latLng = LatLng(
                            latLngSeparateArray[1].toDouble(),
                            latLngSeparateArray[0].toDouble()
                        )
                        latLngDataArrayList.add(latLng)
                    }
                }
                perimeterArrayList.add(latLngDataArrayList)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val map = Arguments.createMap()
        // Instead of the default back action, event 201 is sent to React Native and then the
        // activity is finished.
        map.putInt("event", 201)
        navigateToReactNative(map)
    }

    override fun onDestroy() {
        // Clears the static reference so the companion does not keep a destroyed activity alive.
        instance = null
        // The viewer is released before super.onDestroy(), while the activity is still valid.
        course3DViewer?.let {
            it.viewer?.onDestroy()
        }
        // Removes the finish callback so the module does not call into this destroyed activity.
        BleReactModule.setFinishCallback(null)
        super.onDestroy()
    }

    private fun navigateToReactNative(params: WritableMap) {
        // The event is sent before finish(), so React Native receives it while this activity still
        // exists.
        SharedUtils.sendEvent(
            reactInstanceManager.currentReactContext,
            "onNativeAction", params
        )
        finish()
    }


    companion object {
        /**
         * Set to null in onDestroy, so it must not be read after the activity is destroyed.
         */
        private var instance: HistoryCourseActivity? = null
    }

}
