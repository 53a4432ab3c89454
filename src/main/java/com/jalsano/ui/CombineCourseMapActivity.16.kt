package com.jalsano.ui

import android.annotation.SuppressLint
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
import com.jalsano.R
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.WidgetEnum
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.utils.gone
import com.jalsano.utils.listOfWidget
import com.jalsano.utils.show
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import java.util.ArrayList

class CombineCourseMapActivity : ReactActivity() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: CombineCourseMapActivity? = null

        /**
         * Acts only when an instance is registered and the device runs Android 11 (API 30) or
         * later; otherwise the call does nothing.
         */
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return

            if (instance != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val intent = Intent(currentActivity, CombineCourseMapActivity::class.java)
                    // REORDER_TO_FRONT moves the existing activity in the task to the top instead
                    // of starting a second copy.
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                    currentActivity.startActivity(intent)
                }
            }
        }
    }

    private var ivReloadFlyOver: ImageView? = null
    internal var ivPauseFlyOver: ImageView? = null

    private var clScorecardSection: ConstraintLayout? = null
    private var llFlyOver: LinearLayout? = null

    private var viewFrontCenterBack: View? = null

    private var rlCrossScore: RelativeLayout? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var clScoreSection: ConstraintLayout? = null

    private var rlLeaderBoardCross: RelativeLayout? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var rgLeaderBoardType: RadioGroup? = null
    internal var rgScorecardHoleType: RadioGroup? = null
    private var btnViewAll: AppCompatButton? = null
    private var btnViewAllScorecard: AppCompatButton? = null

    private var clLeaderBoardSection: ConstraintLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null

    private var isCalibrate = false
    private var clCalibrate: ConstraintLayout? = null
    private var btnCalibrate: AppCompatButton? = null

    private var isGreenViewEnabled = false

    // Shows or hides the score, leaderboard, scorecard, true distance and calibrate sections,
    // switches the 3D navigation mode and opens the edit widgets sheet for the selected widget.
    private fun selectWidget(type: WidgetEnum) {
        when (type) {
            WidgetEnum.reset -> {}

            // Toggles between Flyover and OverallHole3. Coming from GreenView also lands on
            // Flyover and clears the green-view flag, so the next playerGPS tap enters GreenView
            // again.
            WidgetEnum.cross -> {
                if(course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.OverallHole3 || course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.GreenView){
                    isGreenViewEnabled=false
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.Flyover
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    ivReloadFlyOver?.show()
                    ivPauseFlyOver?.show()
                    llFlyOver?.show()
                }else{
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    llFlyOver?.gone()
                }
            }

            WidgetEnum.score -> {
                selectWidget(WidgetEnum.reset)
                clScoreSection?.show()
                rlCrossScore?.show()
                isScoreSectionOpened = true
            }

            // GreenView toggle. The fly-over row stays visible but without its reload and pause
            // buttons; leaving green view hides the row and returns to OverallHole3.
            WidgetEnum.playerGPS -> {
                if(!isGreenViewEnabled){
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.GreenView
                    isGreenViewEnabled=true
                    llFlyOver?.show()
                    ivReloadFlyOver?.gone()
                    ivPauseFlyOver?.gone()
                }else{
                    isGreenViewEnabled=false
                    llFlyOver?.gone()
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3
                }
            }

            WidgetEnum.matchScoreboard -> {}

            WidgetEnum.leaderboard -> {
                selectWidget(WidgetEnum.reset)
                clLeaderBoardSection?.visibility = View.VISIBLE
                rlLeaderBoardCross?.visibility = View.VISIBLE
                rgLeaderBoardType?.visibility = View.VISIBLE
                btnViewAll?.visibility = View.VISIBLE
            }

            WidgetEnum.scorecard -> {
                selectWidget(WidgetEnum.reset)
                clScorecardSection?.visibility = View.VISIBLE
                btnViewAllScorecard?.visibility = View.VISIBLE
                rlCrossScorecard?.visibility = View.VISIBLE
                rgScorecardHoleType?.visibility = View.VISIBLE
            }

            WidgetEnum.trueDistance -> {
                selectWidget(WidgetEnum.reset)
                clTrueDistanceWidget.show()
                rlCrossTrueDistanceWidget.show()
            }

            WidgetEnum.advertising -> {}

            WidgetEnum.calibrate -> {
                // Each tap flips calibration mode, and the viewer receives the new state at the
                // end of this branch.
                isCalibrate = !isCalibrate
                btnCalibrate?.visibility = View.GONE
                clCalibrate?.visibility = View.GONE

                // Clearing the offset and reposting the last known location lets observers
                // recompute positions without the old offset. When no location is known yet,
                // nothing is posted.
                GlobalParams.offset = null

                LocationUpdateService.myLocation?.let { loc ->
                    LocationUpdateService.liveData.postValue(loc)
                }

                bottomSheetBehavior?.isSwipeEnabled(true)
                course3DViewer?.viewer?.setCalibrateToViewer(isCalibrate)
            }

            WidgetEnum.editWidgets -> {
                // Runs when the sheet returns the new drawer order. The slug names are saved to
                // the profile under "moduler_widget", then the edit-widgets entry is appended
                // again so it always stays last.
                val updateDrawerList = { drawerList: ArrayList<EditWidgets> ->
                    val setCourse = JsonObject()
                    val widgetArray = JsonArray()
                    drawerList.forEach { drawer ->
                        widgetArray.add(drawer.slug?.name)
                    }
                    setCourse.add("moduler_widget", widgetArray)
                    userProfileUpdateWithOutProgressBar(setCourse)

                    this.drawerItemList = drawerList
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_edit,
                            GlobalParams.languageModel?.edit_widgets ?: "EDIT WIDGETS",
                            WidgetEnum.editWidgets
                        )
                    )
                    if (imgArrow?.rotation?.toInt() == 0) {
                        // With the arrow unrotated the drawer is collapsed and shows only two
                        // items; otherwise it shows the whole list.
                        leftSideDrawer(2)
                    } else {
                        leftSideDrawer(drawerItemList.size)
                    }
                }

                // The edit-widgets entry is left out so the sheet cannot move or remove it.
                val itemListInUse = ArrayList(drawerItemList.filter { it.slug != WidgetEnum.editWidgets })
                // Offered widgets are the full list for this user, minus every slug already in the
                // drawer, so no widget appears in both lists.
                val listItemsNotInUse = GlobalParams.languageModel?.listOfWidget(GlobalParams.userSettingModel.isLeaderBoardWidget)
                    ?.filter { widget -> drawerItemList.none { widget.slug == it.slug } } as ArrayList
                editWidgets = EditWidgetsFragment(
                    updateDrawerList,
                    itemListInUse,
                    listItemsNotInUse
                )

                editWidgets?.show(supportFragmentManager, "")
            }

            // Hides every section opened by the branches above and marks the score section closed.
            WidgetEnum.None -> {
                clScoreSection?.visibility = View.GONE
                rlCrossScore?.visibility = View.GONE
                isScoreSectionOpened = false

                rlLeaderBoardCross?.visibility = View.GONE
                rgLeaderBoardType?.visibility = View.GONE
                btnViewAll?.visibility = View.GONE
                clLeaderBoardSection?.visibility = View.GONE

                rlCrossScorecard?.visibility = View.GONE
                btnViewAllScorecard?.visibility = View.GONE
                clScorecardSection?.visibility = View.GONE
                rgScorecardHoleType?.visibility = View.GONE

                clTrueDistanceWidget.gone()
                rlCrossTrueDistanceWidget.gone()

                // When true distance is disabled, the front/center/back view falls back to the
                // theme colour. isDarkMode() values other than 0, 1 or 2 leave the current colour
                // unchanged.
                if (!GlobalParams.userSettingModel.isEnableTrueDistance) {
                    when (GlobalParams.courseDetailsModel.isDarkMode()) {
                        0 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                        1 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                        2 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
                    }
                }
            }

            else -> {}
        }
    }

    private var editWidgets: EditWidgetsFragment? = null

    internal var course3DViewer: Course3DViewer? = null
    /**
     * Holds the current drawer order; after an edit its last item is the edit-widgets entry.
     */
    internal var drawerItemList = ArrayList<EditWidgets>()
    internal var isScoreSectionOpened = false

    internal var imgArrow: ShapeableImageView? = null
}
