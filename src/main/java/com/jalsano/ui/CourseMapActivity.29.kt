package com.jalsano.ui

import android.os.CountDownTimer
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.NumberDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.elritor.viewer.Course3DViewer
import java.util.ArrayList
import java.util.HashMap

class CourseMapActivity : ReactActivity() {


    private var viewerViewModel: ViewerViewModel? = null

    private var strCourseGPSVectorDetailsApiResponse: String? = null
    private var strCourseGPSDetailsAPIResponse: String? = null
    private var strElevationJSON: String? = null

    private val GPS_DETAILS = "GPS_DETAILS"
    private val COURSE_ID = "COURSE_ID"
    private val kGolfCourseLayer = "ELEVATION"
    private var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var previousHoleIndex: Int? = null
    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    private var autoHoleTimer: CountDownTimer? = null
    private var isGreenViewEnabled = false
    private var availableLastGreenDialog = true
    private var clHeaderBackground: ConstraintLayout? = null
    private var popupWindow: PopupWindow? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var course3DViewer: Course3DViewer? = null
    private var courseCurrentHoleIndex = 0
    private var holeLast = 0
    private var i1 = 0
    private var drawerLayout: DrawerLayout? = null
    private var llFlyOver: LinearLayout? = null
    private var rvHoleNumber: RecyclerView? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private val holeNumberList = ArrayList<NumberDataModel>()


    /*_________________________________________________________________________________________*/
    /*__________________________________FLYOVER FINISH LISTENER_______________________________*/
    /*_________________________________________________________________________________________*/
    private fun flyoverFinishListener() {
        course3DViewer?.let { viewer ->
            viewer.viewer?.setFlyoverFinishListener {
                // The flyover finish callback is not guaranteed to arrive on the main thread, so
                // the view and flag updates are posted to it.
                runOnUiThread {
                    llFlyOver?.visibility = View.GONE
                    isGreenViewEnabled = false
                }
            }
        }
    }

    /*_________________________________________________________________________________________*/
    /*__________________________________SCORE SAVE STATUS LISTENER_____________________________*/
    /*_________________________________________________________________________________________*/
    private fun onSaveScoreListener() {
        viewerViewModel?.saveScoreLiveData?.observe(this) { isFavouriteScreenShow ->
            if (isFavouriteScreenShow) {
                // courseCurrentHoleIndex is zero-based and holeLast is compared as a one-based
                // hole number. For example, index 8 with holeLast 9 is the last hole.
                if (courseCurrentHoleIndex + 1 != holeLast) {
                    autoHoleTimer?.cancel()
                    // Posting 60000 ms restarts the auto-advance countdown at 60 seconds after a
                    // score is saved on any hole but the last.
                    autoHoleTimerLiveData.value = 60000L
                } else if (courseCurrentHoleIndex + 1 == holeLast) {
                    // Saving on the last hole opens menu 3 instead of starting the countdown.
                    selectMenu(3)
                }
            } else {
                // Leaderboard data is only pushed for group rounds that carry a team id.
                if (GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId != null) {
                    addDataToLeaderBoard()
                }
                if (courseCurrentHoleIndex + 1 == holeLast) {
                    selectMenu(3)
                }
            }
        }
    }

    /*_________________________________________________________________________________________*/
    /*__________________________________LAST HOLE GREEN LISTENER_______________________________*/
    /*_________________________________________________________________________________________*/
    private fun onEnterLastHoleGreenListener() {
        course3DViewer?.let { viewer ->
            viewer.viewer?.setGPSInLastHoleGreenListener {
                runOnUiThread {
                    if (availableLastGreenDialog) {
                        // A null drawer compares unequal to false, so the popup is shown only when
                        // a drawer exists and is closed.
                        if (drawerLayout?.isOpen == false) {
                            // The flag is cleared before showing, so the popup appears at most
                            // once for this activity instance.
                            availableLastGreenDialog = false
                            showLastHoleGreenPopUp()
                        }
                    }
                }
            }
        }
    }

    private fun showLastHoleGreenPopUp() {
        // The bottom sheet is collapsed first so it does not sit over the popup.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        val popupView: View = layoutInflater.inflate(R.layout.last_hole_pop_up_window, null, false)
        // create the popup window
        popupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        val ivClose = popupView.findViewById<ShapeableImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            popupWindow?.dismiss()
        }
        // The popup is placed 100 px below the header and centred horizontally.
        popupWindow?.showAsDropDown(clHeaderBackground, 0, 100, Gravity.CENTER_HORIZONTAL);
        // If you want to dismiss the pop-up window when user touch outside of it
        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = true
        // Touches outside the popup dismiss it. Returning false lets the popup's normal handling
        // still receive every touch.
        popupWindow?.setTouchInterceptor { v, event -> // if user touch outside of pop-up window then just dismiss the pop-up window
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popupWindow?.dismiss()
            }
            // the touch is not consumed
            false
        }
    }

    /*_________________________________________________________________________________________*/
    /*______________________________SETUP UI ACCORDING ON HOLE CHANGE_________________________*/
    /*_________________________________________________________________________________________*/
    private fun setUpUiAccordingOnHoleChange(indexHole: Int) {
        // An index at or beyond the list size leaves the list unchanged.
        if (indexHole < holeNumberList.size) {
            for (i in holeNumberList.indices) {
                val isHoleIncomplete: Boolean
                if (previousHoleIndex != null && GlobalParams.userSettingModel.scoreIndicator) {
                    // logic of back 9 hole
                    isHoleIncomplete = if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        (i + 9).let { holeIndex ->
                            previousHoleIndex != null && holeIndex == previousHoleIndex && realmRoundDetailsModel?.roundData?.get(
                                holeIndex
                            )?.isCompleted == false
                        }
                    } else {
                        // Only the previously played hole can be flagged, and only while its round
                        // data says it is not completed.
                        previousHoleIndex != null && i == previousHoleIndex && realmRoundDetailsModel?.roundData?.get(
                            i
                        )?.isCompleted == false
                    }
                } else {
                    // With no previous hole or the score indicator off, every hole's incomplete
                    // flag is cleared.
                    isHoleIncomplete = false
                }
                // Every item is reset so that exactly one hole ends up marked as clicked.
                holeNumberList[i].isClicked = false
                holeNumberList[i].isHoleIncomplete = isHoleIncomplete
            }
            holeNumberList[indexHole].isClicked = true
            rvHoleNumber?.adapter = selectHoleAdapter
            // The list scrolls to the item before the selected one. For example, hole index 4
            // scrolls to position 3.
            rvHoleNumber?.scrollToPosition(indexHole - 1)
            selectHoleAdapter?.notifyDataSetChanged()
        }
    }

    /*_________________________________________________________________________________________*/
    /*_____________________________CLUB LIST UPDATE LISTENER___________________________________*/
    /*_________________________________________________________________________________________*/
    private fun onClubListUpdateListener() {
        viewerViewModel?.clubUpdateLiveData?.observe(this) { it ->
            setGolfClubModel(it)
            calculateClubData()
        }
    }

    private fun getVectorObj(): Map<String, String> {
        val vectorObj = HashMap<String, String>()
        // Each !! throws if the course id or either GPS response has not been loaded yet.
        vectorObj[GlobalParams.courseDetailsModel.courseId!!] = strCourseGPSVectorDetailsApiResponse!!
        vectorObj[GPS_DETAILS] = strCourseGPSDetailsAPIResponse!!
        vectorObj[COURSE_ID] = GlobalParams.courseDetailsModel.courseId!!
        return vectorObj
    }

    private fun getVectorObjForCourseElevation(): Map<String, String> {
        val vectorObj = HashMap<String, String>()
        // toString() turns a null course id into the key "null" instead of throwing.
        vectorObj[GlobalParams.courseDetailsModel.courseId.toString()] = strCourseGPSVectorDetailsApiResponse!!
        vectorObj[GPS_DETAILS] = strCourseGPSDetailsAPIResponse!!
        vectorObj[kGolfCourseLayer] = strElevationJSON!!
        return vectorObj
    }
}
