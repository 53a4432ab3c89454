package com.jalsano.ui

import android.location.Location
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.data.NumberDataModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.elritor.viewer.Course3DViewer

class CourseMapActivity : ReactActivity() {

    var courseCurrentHoleIndex = 0
    private var hazardDistance1 = 0
    private var hazardDistance2 = 0
    private var hazardDistance3 = 0
    private var holeNumberIndex = 0
    private lateinit var rvHoleView1: RecyclerView
    private lateinit var rvHoleView2: RecyclerView
    private var rgHoleView: RadioGroup? = null
    var courseGpsList = ArrayList<CourseGpsModel.GPS>()

    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    val teeBoxLocationList = ArrayList<LatLng>()
    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>()

    private var viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()

    var course3DViewer: Course3DViewer? = null

    var isActivityRunning = true

    var currentLocation: Location? = null

    fun startBackgroundDataChange() {
        // This runs only while isActivityRunning is false; when it is true, no distances are sent
        // from here.
        if (!isActivityRunning) {
            // This starts as the device's own fix and is replaced by a tee-box point only when
            // that fix is outside the course.
            var centerLocation = currentLocation
            // Outside the course, distances are measured from the current hole's tee box
            if (!isInTheCourse(currentLocation?.latitude, currentLocation?.longitude)) {
                // teeBoxLocationList is used while it covers the current hole index; past its end,
                // the same index is read from autoHoleTeeBoxLocationList.
                if (courseCurrentHoleIndex < teeBoxLocationList.size){
                    centerLocation = Location("")
                    centerLocation.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                    centerLocation.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                } else{
                    centerLocation = Location("")
                    centerLocation.latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                    centerLocation.longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                }
            }

            // Nothing is sent when the hole index is beyond courseGpsList or there is no fix yet.
            // A fix is needed even when distances are measured from the tee box.
            if (courseCurrentHoleIndex < courseGpsList.size){
                if (currentLocation != null){
                    val frontLocation = Location("")
                    frontLocation.latitude = courseGpsList[courseCurrentHoleIndex].frontLat
                    frontLocation.longitude = courseGpsList[courseCurrentHoleIndex].frontLon
                    val backLocation = Location("")
                    backLocation.latitude = courseGpsList[courseCurrentHoleIndex].backLat
                    backLocation.longitude = courseGpsList[courseCurrentHoleIndex].backLon
                    val cLocation = Location("")
                    cLocation.latitude = courseGpsList[courseCurrentHoleIndex].centerLat
                    cLocation.longitude = courseGpsList[courseCurrentHoleIndex].centerLon

                    // Each distance is null when the viewer or renderer is absent. toInt()
                    // truncates, so 152.9 becomes 152.
                    val frontDistance = course3DViewer?.viewer?.renderer?.distance(centerLocation, frontLocation)?.toInt()
                    val backDistance = course3DViewer?.viewer?.renderer?.distance(centerLocation, backLocation)?.toInt()
                    val centerDistance = course3DViewer?.viewer?.renderer?.distance(centerLocation, cLocation)?.toInt()

                    // The listener takes front, center, back, which is not the order the values
                    // are computed in.
                    course3DViewer?.viewer?.onGPSDistancesUpdatedListener?.onGPSDistancesUpdated(frontDistance, centerDistance, backDistance)


                    // A marker distance is 0 when a coordinate is null, when either coordinate is
                    // exactly 0.0, or when no renderer is available. Receivers cannot tell these
                    // cases apart from each other.
                    val toMarkerDistance1 = if (courseGpsList[courseCurrentHoleIndex].customLat1 != null && courseGpsList[courseCurrentHoleIndex].customLon1 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat1 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon1 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    val toMarkerDistance2 = if (courseGpsList[courseCurrentHoleIndex].customLat2 != null && courseGpsList[courseCurrentHoleIndex].customLon2 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat2 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon2 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    val toMarkerDistance3 = if (courseGpsList[courseCurrentHoleIndex].customLat3 != null && courseGpsList[courseCurrentHoleIndex].customLon3 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat3 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon3 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    val toMarkerDistance4 = if (courseGpsList[courseCurrentHoleIndex].customLat4 != null && courseGpsList[courseCurrentHoleIndex].customLon4 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat4 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon4 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    // All four marker distances are delivered in one call, with 0 standing for
                    // each absent marker.
                    course3DViewer?.viewer?.onHazardDistanceChangeListener?.onHazardDistanceChange(toMarkerDistance1, toMarkerDistance2, toMarkerDistance3, toMarkerDistance4)
                }
            }
        }
    }

    private fun initBottomHoleView() {
        rgHoleView = findViewById(R.id.rg_hole_view)
        rvHoleView1 = findViewById(R.id.rv_hole_view1)
        rvHoleView2 = findViewById(R.id.rv_hole_view2)

        // viewPagerHoleList must already hold at least one row. Row positions here are zero-based,
        // so position 0 selects hole 1.
        holeViewAdapter1 = HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener{
            override fun onHoleViewClick(position: Int) {
                setCurrentHole(position + 1, false)
                // Clearing every entry in both rows keeps a single highlighted hole across the two
                // lists. That is why both adapters are refreshed below.
                run loop@{
                    viewPagerHoleList.forEach { arrayList: ArrayList<NumberDataModel> ->
                        arrayList.forEach {
                            it.isClicked = false
                        }
                    }
                }

                viewPagerHoleList[0][position].isClicked = true
                holeViewAdapter1.notifyDataSetChanged()
                holeViewAdapter2.notifyDataSetChanged()
                // The sheet collapses after a pick so the selected hole is visible.
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }

        })
        rvHoleView1.adapter = holeViewAdapter1

        // A separate second row exists only for courses with more than nine GPS entries. Its
        // position 0 maps to hole 10.
        holeViewAdapter2 = if (courseGpsList.size > 9){
            HoleViewAdapter(this, viewPagerHoleList[1], object : HoleViewAdapter.OnHoleViewClickListener{
                override fun onHoleViewClick(position: Int) {
                    setCurrentHole(position + 10, false)
                    run loop@{
                        viewPagerHoleList.forEach { arrayList: ArrayList<NumberDataModel> ->
                            arrayList.forEach {
                                it.isClicked = false
                            }
                        }
                    }

                    viewPagerHoleList[1][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            })
        }  else {
            // With nine or fewer holes, this adapter is built over the same first-row list as
            // holeViewAdapter1.
            HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener{
                override fun onHoleViewClick(position: Int) {
                    holeNumberIndex = position
                    setCurrentHole(position + 10, false)
                    run loop@{
                        viewPagerHoleList.forEach { arrayList: ArrayList<NumberDataModel> ->
                            arrayList.forEach {
                                it.isClicked = false
                            }
                        }
                    }

                    viewPagerHoleList[1][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                }
            })
        }

        rvHoleView2.adapter = holeViewAdapter2

        // This switches which row is visible: rvHoleView1 for the front nine and rvHoleView2 for
        // the back nine.
        rgHoleView?.setOnCheckedChangeListener{ _, id ->
            if (id == R.id.rd_front_9){
                // isNineHole must be set before the user changes the selection, because the !!
                // throws on null.
                if (GlobalParams.courseDetailsModel.isNineHole!!){
                    if (GlobalParams.courseDetailsModel.roundType == "FRONT 9"){
                        rvHoleView2.visibility = View.GONE
                        rvHoleView1.visibility = View.VISIBLE
                    }else{
                        // In a nine-hole round, only the half named by roundType can be shown.
                        // Re-checking the other button fires this listener again with that id.
                        rgHoleView?.check(R.id.rd_back_9)
                    }
                }else{
                    rvHoleView2.visibility = View.GONE
                    rvHoleView1.visibility = View.VISIBLE
                }
            }else if (id == R.id.rd_back_9){
                if (GlobalParams.courseDetailsModel.isNineHole!!){
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9"){
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    }else{
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                }else{
                    // The back nine is shown only when courseGpsList has more than nine entries;
                    // otherwise the selection returns to the front nine.
                    if (courseGpsList.size > 9){
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                }
            }
        }
    }
}
