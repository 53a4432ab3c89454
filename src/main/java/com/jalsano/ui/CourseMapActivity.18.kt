package com.jalsano.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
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

class CourseMapActivity : ReactActivity() {
    internal var isScoreSectionOpened = false
    internal var course3DViewer: Course3DViewer? = null
    internal var rgScorecardHoleType: RadioGroup? = null

    private var bottomSheetBehavior: CustomBottomSheetBehavior<LinearLayout>? = null
    private var llFlyOver: LinearLayout? = null

    internal var ivPauseFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    private var isCalibrate = false
    private var isGreenViewEnabled = false
    private var editWidgets: EditWidgetsFragment? = null
    private var drawerItemList: ArrayList<EditWidgets> = arrayListOf()
    private var imgArrow: ShapeableImageView? = null

    private var clScoreSection: ConstraintLayout? = null
    private var clScorecardSection: ConstraintLayout? = null
    private var clLeaderBoardSection: ConstraintLayout? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var llLeaderBordType: LinearLayoutCompat? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
    private var clCalibrate: ConstraintLayout? = null
    private var btnCalibrate: AppCompatButton? = null
    private var btnViewAll: AppCompatButton? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var viewFrontCenterBack: View? = null

    /**
     * A function that manages the command action of a widget.
     * @param type it is parameter of WidgetEnum type.
     */
    private fun selectWidget(type: WidgetEnum) {
        when (type) {
            WidgetEnum.reset -> {
                // Reset toggles the camera. From the whole-hole or green view it starts the
                // flyover and shows its controls. From any other mode it returns to the whole-hole
                // view and hides the flyover bar.
                if (course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.OverallHole3 || course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.GreenView) {
                    isGreenViewEnabled = false
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.Flyover
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    ivReloadFlyOver?.show()
                    ivPauseFlyOver?.show()
                    llFlyOver?.show()
                } else {
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.OverallHole3
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    llFlyOver?.gone()
                }
            }
            WidgetEnum.score -> {
                // Every panel widget runs reset first. That changes the camera mode too, so
                // opening a panel during the flyover also stops it.
                selectWidget(WidgetEnum.reset)
                clScoreSection?.show()
                rlCrossScore?.show()
                isScoreSectionOpened = true
            }
            WidgetEnum.fit -> {
                // The toggle follows isGreenViewEnabled, not the viewer's current mode. Reset
                // clears the flag only when it leaves green view for the flyover.
                if (!isGreenViewEnabled) {
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.GreenView
                    isGreenViewEnabled = true
                    // The flyover bar stays visible in green view, but its pause and reload
                    // buttons are hidden.
                    llFlyOver?.show()
                    ivReloadFlyOver?.gone()
                    ivPauseFlyOver?.gone()
                } else {
                    isGreenViewEnabled = false
                    llFlyOver?.gone()
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.OverallHole3
                }
            }
            WidgetEnum.leaderboard -> {
                selectWidget(WidgetEnum.reset)
                clLeaderBoardSection?.visibility = View.VISIBLE
                rlLeaderBoardCross?.visibility = View.VISIBLE
                llLeaderBordType?.visibility = View.VISIBLE
                btnViewAll?.visibility = View.VISIBLE
            }
            WidgetEnum.trueDistance -> {
                selectWidget(WidgetEnum.reset)
                clTrueDistanceWidget.show()
                rlCrossTrueDistanceWidget.show()
            }
            WidgetEnum.scorecard -> {
                selectWidget(WidgetEnum.reset)
                clScorecardSection?.visibility = View.VISIBLE
                btnViewAllScorecard?.visibility = View.VISIBLE
                rlCrossScorecard?.visibility = View.VISIBLE
                rgScorecardHoleType?.visibility = View.VISIBLE
            }
            WidgetEnum.calibrate -> {
                // Each tap flips calibration. The same flag is then passed to the viewer below.
                isCalibrate = !isCalibrate
                btnCalibrate?.visibility = View.GONE
                clCalibrate?.visibility = View.GONE
                // With the offset cleared, the last known location is posted again so observers
                // recompute from the raw position. Nothing is posted when no location is known
                // yet.
                GlobalParams.offset = null
                val location = LocationUpdateService.myLocation
                if (location != null) {
                    LocationUpdateService.liveData.postValue(location)
                }
                bottomSheetBehavior?.isSwipeEnabled(true)
                course3DViewer?.viewer?.setCalibrateToViewer(isCalibrate)
            }
            WidgetEnum.editWidgets -> {
                val onChanged: (ArrayList<EditWidgets>) -> Unit = {

                    val uploadItem = JsonObject()
                    val itemList = JsonArray()

                    for (item in it) {
                        // Gson stores a null slug as JSON null, so the uploaded array keeps one
                        // element per widget.
                        itemList.add(item.slug?.name)
                    }

                    uploadItem.add("moduler_widget", itemList)
                    userProfileUpdateWithOutProgressBar(jsonObject = uploadItem)
                    drawerItemList = it
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_edit,
                            GlobalParams.languageModel?.edit_widgets ?: "EDIT WIDGETS",
                            WidgetEnum.editWidgets
                        )
                    )
                    val isRotationValue = imgArrow?.rotation?.toInt() == 0
                    if (isRotationValue) {
                        // The edit entry was appended after the upload, so it is never saved but
                        // always ends the drawer list. When the arrow's rotation is 0 the drawer
                        // gets 2, otherwise the full count including that entry.
                        leftSideDrawer(2)
                    } else {
                        leftSideDrawer(drawerItemList.size)
                    }
                }
                // The fragment receives the chosen widgets without the edit entry. The callback
                // adds it back.
                val finalFilteredList = ArrayList<EditWidgets>().apply {
                    addAll(drawerItemList.filter { it.slug != WidgetEnum.editWidgets })
                }
                // Widgets that are available but not yet in the drawer
                val widgetList = GlobalParams.languageModel?.listOfWidget(
                    GlobalParams.userSettingModel.isLeaderBoardWidget
                )?.filter { widgets -> !drawerItemList.any { it.slug == widgets.slug } } as ArrayList<EditWidgets>
                // The fragment is built anew on every tap and shown with an empty tag.
                editWidgets = EditWidgetsFragment(onChanged, finalFilteredList, widgetList)
                editWidgets?.show(supportFragmentManager, "")
            }
            WidgetEnum.hideScoreSection -> {
                clScoreSection?.visibility = View.GONE
                rlCrossScore?.visibility = View.GONE
                isScoreSectionOpened = false
                clLeaderBoardSection?.visibility = View.GONE
                rlLeaderBoardCross?.visibility = View.GONE
                llLeaderBordType?.visibility = View.GONE
                btnViewAll?.visibility = View.GONE
                clScorecardSection?.visibility = View.GONE
                btnViewAllScorecard?.visibility = View.GONE
                rlCrossScorecard?.visibility = View.GONE
                rgScorecardHoleType?.visibility = View.GONE
                clTrueDistanceWidget.gone()
                rlCrossTrueDistanceWidget.gone()
                // The divider colour is reset only when true distance is off. isDarkMode values
                // other than 0, 1 or 2 leave it unchanged.
                if (!GlobalParams.userSettingModel.isEnableTrueDistance)
                    when (GlobalParams.courseDetailsModel.isDarkMode) {
                        0 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                        1 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                        2 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
                    }
            }
            else -> {

            }
        }
    }
}
