package com.jalsano.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.WidgetEnum
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.ui.adapter.LeftSideDrawerAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.utils.isUserInteractionEnabled
import com.jalsano.utils.listOfWidget
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import kotlin.math.roundToInt

class CombineCourseMapActivity() : ReactActivity() {

    companion object {
        /**
         * Holds the current map screen so other screens can reach it. It is cleared only through
         * setInstance.
         */
        private var instance: CombineCourseMapActivity? = null
        fun getInstance(): CombineCourseMapActivity? = instance
        fun setInstance(instanceRef: CombineCourseMapActivity?) {
            this.instance = instanceRef
        }

        /**
         * Returns without action when there is no live map instance or the SDK level is below 30.
         */
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return
            val instance = getInstance()
            if (instance == null || Build.VERSION.SDK_INT < 30) return

            val i = Intent(currentActivity, CombineCourseMapActivity::class.java)
            // Reorders the existing instance to the front of its task instead of creating a new
            // one.
            i.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            currentActivity.startActivity(i)
        }
    }

    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var editWidgets: EditWidgetsFragment? = null
    private var booleanValues: Boolean = false
    private var isGreenViewEnabled: Boolean = false
    private var llFlyOver: LinearLayout? = null
    var ivPauseFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    var rgScorecardHoleType: RadioGroup? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var clScorecardSection: ConstraintLayout? = null
    private var clScoreSection: ConstraintLayout? = null
    private var clCalibrate: ConstraintLayout? = null
    private var btnViewAll: AppCompatButton? = null
    private var btnCalibrate: AppCompatButton? = null
    private var rgLeaderBoardType: RadioGroup? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
    private var recDrawer: RecyclerView? = null
    private var rlEditWidgets: RelativeLayout? = null
    var imgArrow: ShapeableImageView? = null
    private var clLeaderBoardSection: ConstraintLayout? = null

    var drawerItemList: ArrayList<EditWidgets> = ArrayList()

    var isScoreSectionOpened: Boolean = false
    var course3DViewer: Course3DViewer? = null

    var isCalibrate = false

    private var drawerAdapter: LeftSideDrawerAdapter? = null

    /**
     * Rebuilds the drawer adapter on every call. size is both handed to the adapter and used below
     * to choose the drawer width.
     */
    fun leftSideDrawer(size: Int) {
        drawerAdapter = LeftSideDrawerAdapter(drawerItemList, size) slug@{ slug ->
            if (booleanValues) {
                leftSideDrawer(2)
                imgArrow?.rotation = 0f
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
            }

            when (slug) {
                WidgetEnum.flyover -> {
                    // From the overview or green view this starts a flyover. From any other mode,
                    // such as a running flyover, it returns to OverallHole3. Green view is cleared
                    // so the next green view tap enters it.
                    if (course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.OverallHole3 || course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.GreenView) {
                        isGreenViewEnabled = false
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.Flyover
                        ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                        ivReloadFlyOver?.visibility = View.VISIBLE
                        ivPauseFlyOver?.visibility = View.VISIBLE
                        llFlyOver?.visibility = View.VISIBLE
                    } else {
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.OverallHole3
                        ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                        llFlyOver?.visibility = View.GONE
                    }
                }

                WidgetEnum.greenView -> {
                    // Green view is tracked by its own flag rather than by the viewer's mode. The
                    // flyover bar stays visible but its pause and reload controls are hidden.
                    if (!isGreenViewEnabled) {
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.GreenView
                        isGreenViewEnabled = true
                        llFlyOver?.visibility = View.VISIBLE
                        ivReloadFlyOver?.visibility = View.GONE
                        ivPauseFlyOver?.visibility = View.GONE
                    } else {
                        isGreenViewEnabled = false
                        llFlyOver?.visibility = View.GONE
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.OverallHole3
                    }
                }

                WidgetEnum.editWidgets -> {
                    // Refreshes the drawer with the widgets chosen in the editor
                    val listCallBack: (ArrayList<EditWidgets>) -> Unit = { updatedList ->
                        drawerItemList.clear()
                        drawerItemList.addAll(updatedList)
                        drawerAdapter?.notifyDataSetChanged()
                    }

                    // The editWidgets entry is kept out of the editable list, so the editor cannot
                    // remove the button that opens it.
                    val getEnabledItem = ArrayList<EditWidgets>().apply {
                        addAll(drawerItemList.filter { it.slug != WidgetEnum.editWidgets })
                    }

                    // Offers every widget not already in the drawer. Leaderboard is included only
                    // when the user setting allows it.
                    val getAvailableWidgetList =
                        GlobalParams.languageModel?.listOfWidget(
                            displayLeaderBoard = GlobalParams.userSettingModel.isLeaderBoardWidget()
                        )?.filter { it1 -> drawerItemList.none { it.slug == it1.slug } }

                    editWidgets = EditWidgetsFragment(
                        listCallBack, getEnabledItem, getAvailableWidgetList as ArrayList<EditWidgets>
                    )
                    // A new editor fragment is created and shown on each tap. The callback above
                    // replaces the drawer contents with the edited list.
                    editWidgets?.show(supportFragmentManager, "")
                }

                WidgetEnum.calibrate -> {
                    // Toggling calibration clears the stored offset. It then re-posts the last
                    // known location so observers recompute positions without the old offset.
                    isCalibrate = !isCalibrate
                    btnCalibrate?.visibility = View.GONE
                    clCalibrate?.visibility = View.GONE
                    GlobalParams.setOffset(null)
                    LocationUpdateService.myLocation?.let {
                        LocationUpdateService.liveData.postValue(it)
                    }
                    bottomSheetBehavior?.isSwipeEnabled(true)
                    course3DViewer?.viewer?.setCalibrateToViewer(isCalibrate)
                }

                // The scorecard, score and leaderboard panels are mutually exclusive. Opening one
                // hides the other two, and isScoreSectionOpened is true only while the score panel
                // is open.
                WidgetEnum.scorecard -> {
                    if (clScorecardSection?.visibility == View.VISIBLE) {
                        clScorecardSection?.visibility = View.GONE
                        btnViewAllScorecard?.visibility = View.GONE
                        rlCrossScorecard?.visibility = View.GONE
                        rgScorecardHoleType?.visibility = View.GONE
                    } else {
                        clScorecardSection?.visibility = View.VISIBLE
                        btnViewAllScorecard?.visibility = View.VISIBLE
                        rlCrossScorecard?.visibility = View.VISIBLE
                        rgScorecardHoleType?.visibility = View.VISIBLE

                        clLeaderBoardSection?.visibility = View.GONE
                        rlLeaderBoardCross?.visibility = View.GONE
                        rgLeaderBoardType?.visibility = View.GONE
                        btnViewAll?.visibility = View.GONE

                        clScoreSection?.visibility = View.GONE
                        rlCrossScore?.visibility = View.GONE
                        isScoreSectionOpened = false
                    }
                }

                WidgetEnum.score -> {
                    if (clScoreSection?.visibility == View.VISIBLE) {
                        clScoreSection?.visibility = View.GONE
                        rlCrossScore?.visibility = View.GONE

                        isScoreSectionOpened = false
                    } else {
                        clScoreSection?.visibility = View.VISIBLE
                        rlCrossScore?.visibility = View.VISIBLE

                        clLeaderBoardSection?.visibility = View.GONE
                        rlLeaderBoardCross?.visibility = View.GONE
                        rgLeaderBoardType?.visibility = View.GONE
                        btnViewAll?.visibility = View.GONE

                        clScorecardSection?.visibility = View.GONE
                        btnViewAllScorecard?.visibility = View.GONE
                        rlCrossScorecard?.visibility = View.GONE
                        rgScorecardHoleType?.visibility = View.GONE

                        isScoreSectionOpened = true
                    }
                }

                WidgetEnum.leaderboard -> {
                    if (clLeaderBoardSection?.visibility == View.VISIBLE) {
                        clLeaderBoardSection?.visibility = View.GONE
                        rlLeaderBoardCross?.visibility = View.GONE
                        rgLeaderBoardType?.visibility = View.GONE
                        btnViewAll?.visibility = View.GONE
                    } else {
                        clLeaderBoardSection?.visibility = View.VISIBLE
                        rlLeaderBoardCross?.visibility = View.VISIBLE
                        rgLeaderBoardType?.visibility = View.VISIBLE
                        btnViewAll?.visibility = View.VISIBLE

                        clScoreSection?.visibility = View.GONE
                        rlCrossScore?.visibility = View.GONE

                        clScorecardSection?.visibility = View.GONE
                        btnViewAllScorecard?.visibility = View.GONE
                        rlCrossScorecard?.visibility = View.GONE
                        rgScorecardHoleType?.visibility = View.GONE

                        isScoreSectionOpened = false
                    }
                }

                else -> null
            }

            // Runs for every slug, including ones not handled above.
            selectWidget(slug)
        }
        recDrawer?.adapter = drawerAdapter

        // Expanded with more than 6 items, the width argument is capped at 3 and scrolling is
        // turned on. Otherwise it is half the size rounded, e.g. 5 gives 2.5, which rounds to 3.
        // Collapsed always passes 1 with scrolling off.
        if (booleanValues) {
            if (size > 6) {
                recDrawer?.let { setRecyclerViewWidth(it, 3, true) }
                recDrawer?.isNestedScrollingEnabled = true
                recDrawer?.isUserInteractionEnabled(true)
            } else {
                recDrawer?.let { setRecyclerViewWidth(it, (size / 2.0).roundToInt()) }
                recDrawer?.isNestedScrollingEnabled = false
                recDrawer?.isUserInteractionEnabled(false)
            }
        } else {
            recDrawer?.let { setRecyclerViewWidth(it, 1) }
            recDrawer?.isNestedScrollingEnabled = false
            recDrawer?.isUserInteractionEnabled(false)
        }
    }
}
