package com.jalsano.ui

import android.location.Location
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.jalsano.R
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.data.NumberDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import kotlin.math.roundToInt

class CourseMapActivity : ReactActivity() {

    private var tvUnitSmallFront: TextView? = null
    private var tvUnitSmallBack: TextView? = null
    private var tvUnitSmallMiddle: TextView? = null
    private var tvDrivingUnit: TextView? = null
    var tvDrivingDistance: TextView? = null
    private var tvPar: TextView? = null
    private var tvHcp: TextView? = null
    var progressBar: CustomProgressDialog? = null
    var course3DViewer: Course3DViewer? = null
    val teeBoxLocationList = arrayListOf<LatLng>()
    var courseCurrentHoleIndex: Int = 0
    private var mode: Int = 0
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var totalLoggedClub = 0
    var currentLocation: Location? = null
    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    private val holeNumberList: ArrayList<NumberDataModel> = arrayListOf()
    private var rgHoleView: RadioGroup? = null
    private var tvCourseName: TextView? = null
    private var tvCourseName1: TextView? = null

    private fun onUnitChange() {
        // Any metrics value other than "meters", including null, shows yards.
        val unit: String = when (GlobalParams.userSettingModel?.metrics) {
            "meters" -> "M"
            else -> "Y"
        }
        tvUnitSmallMiddle?.text = unit
        tvUnitSmallFront?.text = unit
        tvUnitSmallBack?.text = unit
        tvDrivingUnit?.text = unit

        val data = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
        // This is reset first so that a hole with no round data reports zero logged shots.
        totalLoggedClub = 0
        if (data != null) {
            totalLoggedClub = data.allShots?.size ?: 0
            tvDrivingDistance?.text = drivingDistance.roundToInt().toString()
        }

        // This throws if the user settings or their metrics value is null.
        GlobalParams.mPlayerGoDevice?.deviceUnit =
            GlobalParams.userSettingModel?.metrics!!

    }


    private var viewPagerHoleList: ArrayList<ArrayList<NumberDataModel>> = arrayListOf()

    var drivingDistance = 0f

    private var value: Double = 0.toDouble()
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null

    private fun checkTeeBoxIsValid() {
        if (teeBoxLocationList.isNotEmpty()) {
            // A tee box at latitude 0.0 and longitude 0.0 counts as missing. Only the first entry
            // is checked.
            if (teeBoxLocationList[0].lat == 0.0 && teeBoxLocationList[0].lng == 0.0) {
                progressBar?.dismiss()
                showToast(
                    GlobalParams.languageModel?.there_is_no_such_teeBox!!
                )
                // The map cannot open without a tee box, so the activity closes after the message.
                finish()
            }
        } else {
            progressBar?.dismiss()
            showToast(
                GlobalParams.languageModel?.there_is_no_such_teeBox!!
            )
            finish()
        }

    }


    internal fun setTeeBox() {
        // Out-of-range hole indexes leave the GPS position unchanged.
        if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
            val location = Location("")
            location.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
            location.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            course3DViewer?.viewer?.setCurrentLocationGPS(
                location, false
            )
        }
    }

    internal fun setCurrentHole(hole: Int, isSaveScore: Boolean) {
        // The overall view is used when there is no fix or the player is outside the course.
        val isOverall = currentLocation == null || !(isInTheCourse(
            currentLocation?.latitude, currentLocation?.longitude
        ))

        // Before switching holes, the hole being left is recorded as visited, but only when saving
        // scores and its index is inside the round data.
        if (isSaveScore && realmRoundDetailsModel != null && courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size ?: 0)) {
            realmDataBaseProvider?.changeIsHoleVisitFromAutoHole(
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.get_id() ?: ""
            )
        }
        course3DViewer?.viewer?.setCurrentHole(
            hole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            isOverall,
        GlobalParams.courseDetailsModel.teeBoxOrder, isSaveScore
        )

    }


    private fun setUpPar(holeIndex: Int) {
        tvCourseName?.text = GlobalParams.courseDetailsModel.s1
        if (GlobalParams.courseDetailsModel.s2 != null) tvCourseName1?.text =
            GlobalParams.courseDetailsModel.s2
        else {
            // A name longer than three words is split: the first three go on the first line and
            // the rest on the second. A lone "-" as the fourth word is dropped, so "Pine Valley
            // Golf - East" gives "Pine Valley Golf" and " East".
            val name = GlobalParams.courseDetailsModel.s1?.split(" ")
            if (name != null) {
                if (name.size > 3) {
                    tvCourseName?.text = "${name[0]} ${name[1]} ${name[2]}"
                    var s3 = ""
                    for (i in name.indices) {
                        if (i == 3 && name[i] != "-") s3 += name[i]
                        else if (i > 3) s3 += " ${name[i]}"
                    }
                    tvCourseName1?.text = s3
                } else tvCourseName1?.visibility = View.GONE

            }
        }

        if (realmRoundDetailsModel != null && holeIndex < realmRoundDetailsModel!!.roundData!!.size && holeIndex > -1) {
            val par = GlobalParams.languageModel?.par ?: "PAR"
            tvPar?.text =
                "$par ${realmRoundDetailsModel?.roundData?.get(holeIndex)?.par}"
            val sHcp = GlobalParams.languageModel?.hcp ?: "HCP"


            tvHcp?.text =
                "$sHcp ${realmRoundDetailsModel?.roundData?.get(holeIndex)?.hcp}"


            playerPlusCourseDataModel?.par =
                (realmRoundDetailsModel?.roundData?.get(holeIndex)?.par ?: 0)
            playerPlusCourseDataModel?.hcp = (realmRoundDetailsModel?.roundData?.get(holeIndex)?.hcp ?: 0)


            playerPlus2CourseDataModel?.par =
                (realmRoundDetailsModel?.roundData?.get(holeIndex)?.par ?: 0)
            playerPlus2CourseDataModel?.hcp = (realmRoundDetailsModel?.roundData?.get(holeIndex)?.hcp ?: 0)
        }

        if (holeIndex < holeNumberList.size && holeIndex > -1) {
            // Hole values above 9 belong to the back-nine page and radio button; 9 and below
            // belong to the front nine.
            if (holeNumberList[holeIndex].value!! > 9) {

                // All items on both pages are cleared first, so only one hole stays marked after
                // both adapters refresh.
                for (i in viewPagerHoleList.indices)
                    for (item in viewPagerHoleList[i]) item.clicked = false

                // Back-nine items are indexed from zero on the second page, so hole index 12
                // selects item 3 there.
                viewPagerHoleList[1][courseCurrentHoleIndex - 9].clicked = true
                holeViewAdapter1.notifyDataSetChanged()
                holeViewAdapter2.notifyDataSetChanged()
                rgHoleView?.check(R.id.rd_back_9)

            } else {

                for (i in viewPagerHoleList.indices)
                    for (item in viewPagerHoleList[i]) item.clicked = false

                viewPagerHoleList[0][courseCurrentHoleIndex].clicked = true
                holeViewAdapter1.notifyDataSetChanged()
                holeViewAdapter2.notifyDataSetChanged()
                rgHoleView?.check(R.id.rd_front_9)
            }
        }
    }


    private fun navigationModeChangeListener() {

        course3DViewer?.viewer?.setNavigationModeChangedListener {
            // The viewer callback's work is posted to the UI thread so view and viewer updates
            // happen there.
            runOnUiThread {
                try {

                    if (currentLocation != null) {
                        if (isInTheCourse(
                                currentLocation?.latitude, currentLocation?.longitude
                            )
                        ) course3DViewer?.viewer?.setCurrentLocationGPS(
                            currentLocation, false
                        )
                        else setTeeBox()
                    }
                } catch (e: Exception) {
                    // On any failure while placing the player, the camera falls back to the
                    // current hole's tee box.
                    setTeeBox()
                    e.printStackTrace()
                }
            }
        }
    }

}
