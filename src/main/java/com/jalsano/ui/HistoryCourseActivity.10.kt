package com.jalsano.ui

import android.location.Location
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.data.GlobalParams
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.LatLng
import com.jalsano.data.NumberDataModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.HoleWithinCourse
import com.elritor.viewer.common.Viewer

// Course-view logic of the history course screen: the 3D viewer listeners,
// bottom sheet sizing, unit labels, par and hole updates, and the
// vector and elevation request maps.
class HistoryCourseActivity : ReactActivity() {

    private var mode: Int = 0
    private var holeStart: Int = 0
    private var rvHoleNumber: RecyclerView? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var llFlyOver: LinearLayout? = null
    private var cardBottomSheet: CardView? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var clMenu: ConstraintLayout? = null
    private var holeNumberIndex: Int = 0

    private fun setDynamicBottomSheetPeekHeight() {
        // Both views must already be laid out and non-null. Before layout their heights are 0, and
        // a null view throws.
        bottomSheetBehavior?.peekHeight = cardBottomSheet?.height?.minus((clMenu?.height!!))!!
        val params1 =RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The viewer's bottom margin is the peek height less 120 px. For example, a 900 px card
        // with a 300 px menu gives a peek of 600 and a margin of 480.
        val margin = cardBottomSheet?.height?.minus((clMenu?.height!!))!!-120
        params1.setMargins(0,0,0,(margin))
        course3DViewer?.viewer?.layoutParams =params1

    }

    internal var course3DViewer: Course3DViewer? = null
    private var tvFront: TextView? = null
    private var tvCenter: TextView? = null
    private var tvBack: TextView? = null
    private var tvCourseName: TextView? = null
    private var tvCourseName1: TextView? = null
    private var tvPar: TextView? = null
    private var tvHcp: TextView? = null
    private var tvUnitSmallMiddle: TextView? = null
    private var tvUnitSmallFront: TextView? = null
    private var tvUnitSmallBack: TextView? = null
    private var roundDetailsModel: RoundDetailsModel? = null

    private var viewerViewModel: HistoryViewerViewModel? = null

    private var parData: ArrayList<Int> = ArrayList()
    private var courseCurrentHoleIndex: Int = 0

    private fun onUnitChange() {
        if (GlobalParams.userSettingModel.metrics == "meters") {
            tvUnitSmallMiddle?.text = "M"
            tvUnitSmallFront?.text = "M"
            tvUnitSmallBack?.text = "M"
        } else {
            tvUnitSmallMiddle?.text = "Y"
            tvUnitSmallFront?.text = "Y"
            tvUnitSmallBack?.text = "Y"
        }
    }

    private val teeBoxLocationList: ArrayList<LatLng> = ArrayList()

    private fun setTeeBox() {
        val defaultLocation = Location("")
        // When no tee box is stored for the current hole, the GPS location is left unchanged. A
        // missing coordinate falls back to 0.0.
        if (courseCurrentHoleIndex < teeBoxLocationList.size) {
            defaultLocation.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
            defaultLocation.longitude =
                teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            course3DViewer?.viewer?.setCurrentLocationGPS(defaultLocation, true)
        }
    }

    private fun navigationModeChangeListener() {
        course3DViewer?.viewer?.setNavigationModeChangedListener(object :
            Viewer.NavigationModeChangedListener {
            override fun onNavigationModeChanged(p0: Int) {
                // The callback may arrive off the main thread, so view updates are posted to the
                // UI thread.
                runOnUiThread {
                    setTeeBox()
                }
            }
        })
    }

    private val holeNumberList: ArrayList<NumberDataModel> = ArrayList()

    //Set current hole in viewer
    private fun setCurrentHole(hole: Int) {
        course3DViewer?.viewer?.setCurrentHole(
            hole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            true,
            0,
            false
        );
    }

    private fun setUpPar(index: Int) {
        tvCourseName?.text = GlobalParams.courseDetailsModel.s1
        // Once hidden, the second name line is never shown again by this method.
        if (GlobalParams.courseDetailsModel.s2 != null) tvCourseName1?.text =
            GlobalParams.courseDetailsModel.s2 else tvCourseName1?.visibility = View.GONE

        // Par and handicap labels keep their old text when the round data has no entry for the
        // index.
        if (roundDetailsModel != null && roundDetailsModel?.data != null && index < roundDetailsModel?.data?.roundData!!.size) {
            tvPar?.text =
                "PAR ${roundDetailsModel?.data?.roundData?.get(index)?.par}"
            tvHcp?.text =
                "HCP ${roundDetailsModel?.data?.roundData?.get(index)?.hcp}"
        }
    }

    private fun distanceChangeListener() {
        // The flag is local to this registration, so only calling this method again will refresh
        // the unit labels.
        var oneTime = 0
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener(object :
            Viewer.OnGPSDistancesUpdatedListener {
            override fun OnGPSDistancesUpdated(f: Int, f2: Int, f3: Int) {
                runOnUiThread {
                    tvFront?.text = "$f"
                    tvCenter?.text = "$f2"
                    tvBack?.text = "$f3"
                    // Unit labels are set once, on the first distance update
                    if (oneTime == 0) {
                        oneTime = 1
                        onUnitChange()
                    }
                }
            }

        })
    }

    private fun onHoleChangeListener() {
        course3DViewer?.viewer?.setCurrentHoleChangedListener(object :
            Viewer.CurrentHoleChangedListener {
            override fun onHoleChanged(p0: HoleWithinCourse?, isScoreSave: Boolean) {
                runOnUiThread {
                    llFlyOver?.visibility = View.GONE

                    Log.d("Hole", p0?.holeNumber.toString())
                    // Viewer hole numbers are 1-based, while the indexes here are 0-based: hole 1
                    // gives index 0. A null hole throws.
                    courseCurrentHoleIndex = p0!!.holeNumber - 1

                    // Hole indexes become positions in the hole picker: a start above 8 means the
                    // picker lists only the back nine, so 9 is subtracted. For example, hole 12
                    // gives course index 11 and picker index 2; any other start keeps the course
                    // index.
                    holeNumberIndex = if (holeStart == 0) courseCurrentHoleIndex
                    else if (holeStart > 8) courseCurrentHoleIndex - 9
                    else courseCurrentHoleIndex

                    // Par is read by the course-wide index, not the picker index, so parData must
                    // cover every course hole.
                    if (roundDetailsModel != null) viewerViewModel?.holeChangeLiveData?.postValue(
                        HoleParLiveDataModel(
                            holeNumberIndex,
                            parData[courseCurrentHoleIndex]
                        )
                    )
                    if (holeNumberList.isNotEmpty() && (holeNumberIndex < holeNumberList.size)) {
                        setUpUiAccordingOnHoleChange(holeNumberIndex)
                    }

                    setUpPar(holeNumberIndex)
                }
            }

            override fun onHoleFailed() {
            }

        })
    }

    private fun flyoverFinishListener() {
        course3DViewer?.viewer?.setFlyoverFinishListener {
            runOnUiThread {
                llFlyOver?.visibility = View.GONE
            }
        }
    }


    private fun setUpUiAccordingOnHoleChange(indexHole: Int) {

        // Exactly one picker item stays marked as clicked.
        for (i in 0 until holeNumberList.size) holeNumberList[i].clicked = false
        holeNumberList[indexHole].clicked = true

        rvHoleNumber?.adapter = selectHoleAdapter
        // For the first hole this scrolls to position -1.
        rvHoleNumber?.scrollToPosition(indexHole - 1)
        selectHoleAdapter?.notifyDataSetChanged()

    }

    internal var strCourseGPSVectorDetailsApiResponse: String? = null
    internal var strCourseGPSDetailsAPIResponse: String? = null

    /**
     * Both API responses and the course id must be set first, or this throws. The vector JSON is
     * keyed by the course id itself.
     */
    private fun getVectorObj(): MutableMap<String, String> {
        val vectorObj: MutableMap<String, String> = HashMap()
        vectorObj[GlobalParams.courseDetailsModel.courseId!!] =
            strCourseGPSVectorDetailsApiResponse!!
        vectorObj["GPS_DETAILS"] = strCourseGPSDetailsAPIResponse!!
        vectorObj["COURSE_ID"] = GlobalParams.courseDetailsModel.courseId!!
        return vectorObj
    }

    private var strElevationJSON: String? = null

    private fun getVectorObjForCourseElevation(): MutableMap<String, String> {
        val vectorObj: MutableMap<String, String> = HashMap()
        // A null course id becomes the key "null" here instead of throwing. This map also has no
        // COURSE_ID entry and needs the elevation JSON set.
        vectorObj[GlobalParams.courseDetailsModel.courseId.toString()] =
            strCourseGPSVectorDetailsApiResponse!!
        vectorObj["GPS_DETAILS"] = strCourseGPSDetailsAPIResponse!!
        vectorObj["ELEVATION"] = strElevationJSON!!
        return vectorObj
    }


}
