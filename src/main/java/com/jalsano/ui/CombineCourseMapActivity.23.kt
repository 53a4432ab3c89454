package com.jalsano.ui

import android.os.CountDownTimer
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.NumberDataModel
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer

class CombineCourseMapActivity : ReactActivity() {
    private var rvHoleNumber: RecyclerView? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var llFlyOver: LinearLayout? = null
    private var isGreenViewEnabled = false
    private var drawerLayout: DrawerLayout? = null
    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    private val holeNumberList = ArrayList<NumberDataModel>()
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var availableLastGreenDialog: Boolean = true
    private var strElevationJSON: String? = null
    private var clHeaderBackground: ConstraintLayout? = null
    private var autoHoleTimer: CountDownTimer? = null
    private var viewerMode: Course3DRendererBase.ViewerMode? = null
    private var popupWindow: PopupWindow? = null
    internal var strCourseGPSVectorDetailsApiResponse: String? = null
    internal var strCourseGPSDetailsAPIResponse: String? = null
    private var i1: Int = 0
    internal var holeLast: Int = 0
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var previousHoleIndex: Int? = null

    var course3DViewer: Course3DViewer? = null
    var viewerViewModel: ViewerViewModel? = null
    internal var courseCurrentHoleIndex: Int = 0

    private fun flyoverFinishListener() {
        course3DViewer?.viewer?.setFlyoverFinishListener {
            // Viewer callbacks are switched to the UI thread before views are touched.
            runOnUiThread {
                llFlyOver?.visibility = View.GONE
                isGreenViewEnabled = false
            }

        }
    }

    /**  function used for observe the live data if the score is saved */
    private fun onSaveScoreListener() {
        viewerViewModel?.saveScoreLiveData?.observe(this@CombineCourseMapActivity) {
            if (it) {
                // courseCurrentHoleIndex is zero-based and holeLast is a count, so index 8 with
                // holeLast 9 is the last hole and opens menu 3. Any earlier hole cancels the
                // running timer before posting 60000 to restart it.
                if (courseCurrentHoleIndex + 1 != holeLast) {
                    autoHoleTimer?.cancel()
                    autoHoleTimerLiveData.value = 60000
                } else if (courseCurrentHoleIndex + 1 == holeLast) {
                    selectMenu(3)

                }
            }
        }
    }
    /**  function used for show the last hole pop up when you enter last hole green for the first time */
    private fun onEnterLastHoleGreenListener() {
        course3DViewer?.viewer?.setGPSInLastHoleGreenListener {
            runOnUiThread {
                // The flag is cleared before showing, so the popup appears once per activity
                // instance. An open drawer skips it without clearing the flag, so a later callback
                // can still show it.
                if (availableLastGreenDialog && (drawerLayout?.isOpen == false)) {
                    availableLastGreenDialog = false
                    showLastHoleGreenPopUp()
                }
            }

        }
    }
    /** function used for initialize and show the last hole pop up window*/
    private fun showLastHoleGreenPopUp() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        val popupView: View = layoutInflater.inflate(R.layout.last_hole_pop_up_window, null, false)
        popupWindow =
            PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        val ivClose = popupView.findViewById<ShapeableImageView>(R.id.iv_close)
        val h1 = popupView.findViewById<TextView>(R.id.h1)
        val cl = popupView.findViewById<ConstraintLayout>(R.id.cl1)

        // Any mode other than light, including a null mode, gets a white card, black text and the
        // drawer close icon.
        if (viewerMode != Course3DRendererBase.ViewerMode.light) {
            cl.backgroundTintList = AppCompatResources.getColorStateList(
                this@CombineCourseMapActivity,
                R.color.white
            )

            h1.setTextColor(getColor(R.color.black))
            ivClose.background = AppCompatResources.getDrawable(this@CombineCourseMapActivity,
                R.drawable.drawer_cross_icon)

        }
        ivClose.setOnClickListener {
            popupWindow?.dismiss()
        }
        popupWindow?.showAsDropDown(clHeaderBackground, 0, 100, Gravity.CENTER_HORIZONTAL)

        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = true
        // ACTION_OUTSIDE dismisses the popup, and returning false lets the touch continue to
        // normal handling.
        popupWindow?.setTouchInterceptor { _, event ->
            // Check if the touch event is outside of the popup window
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                // Dismiss the popup window
                popupWindow?.dismiss()
            }
            false // Do not consume the event
        }

    }

    /** function used for when the hole is changing then set the hole indicator */
    private fun setUpUiAccordingOnHoleChange(indexHole: Int) {
        // An index at or past the list size leaves the selection and the flags unchanged.
        if (indexHole < holeNumberList.size) {
            // ind is only recomputed when the round, previousHoleIndex and the score indicator
            // setting are all present. Otherwise it stays false for every row, so at most the
            // previous hole is marked incomplete.
            var ind = false
            for (i in 0 until holeNumberList.size) {
                if (realmRoundDetailsModel != null && previousHoleIndex != null) {
                    if (GlobalParams.userSettingModel.scoreIndicator) {

                        // Reads roundData[i + 9], so row 0 reads entry 9, and only for the row
                        // equal to previousHoleIndex. An index past the end of roundData gives
                        // null, and the row is then not flagged.
                        val i1 = i + 9
                        val roundData =
                            realmRoundDetailsModel!!.roundData
                        val i2 = roundData!!.size
                        val roundDataModel: RealmRoundDataModel? =
                            if (i1 < i2 && i == previousHoleIndex) {
                                roundData[i1]
                            } else {
                                null
                            }
                        ind = if (roundDataModel == null) false else {
                            roundDataModel.isCompleted == false
                        }
                    }

                }

                holeNumberList[i].isClicked = false
                holeNumberList[i].isHoleIncomplete = ind

            }
            holeNumberList[indexHole].isClicked = true
            rvHoleNumber?.adapter = selectHoleAdapter
            // Scrolls to the row before the selected hole so that hole is not pinned to the edge.
            rvHoleNumber?.scrollToPosition(indexHole - 1)
            selectHoleAdapter?.notifyDataSetChanged()
        }

    }

    /** function used for observe if any club is updated */
    private fun onClubListUpdateListener() {
        viewerViewModel?.clubUpdateLiveData?.observe(this@CombineCourseMapActivity) {
            // The club model is set first because calculateClubData runs after it.
            setGolfClubModel(it)
            calculateClubData()


        }
    }

    /** function used for only to get the gps data of the course */
    private fun getVectorObj(): Map<String, String> {
        val obj = java.util.HashMap<String, String>()
        // Throws if the course id or either GPS response is still null, so call only after both
        // responses are stored.
        obj.put(
            GlobalParams.courseDetailsModel.combineCourseId!!,
            strCourseGPSVectorDetailsApiResponse!!
        )
        obj.put("GPS_DETAILS", strCourseGPSDetailsAPIResponse!!)
        obj.put("COURSE_ID", GlobalParams.courseDetailsModel.combineCourseId!!)
        return obj
    }

    /** function used for only to get the gps data and elevation data of the course */
    private fun getVectorObjForCourseElevation(): Map<String, String> {
        val obj = HashMap<String, String>()
        // toString() turns a null id into the key "null" instead of throwing, but strElevationJSON
        // must already be set.
        obj.put(
            GlobalParams.courseDetailsModel.combineCourseId.toString(),
            strCourseGPSVectorDetailsApiResponse!!
        )
        obj.put("GPS_DETAILS", strCourseGPSDetailsAPIResponse!!)
        obj.put("ELEVATION", strElevationJSON!!)
        return obj
    }


 }
