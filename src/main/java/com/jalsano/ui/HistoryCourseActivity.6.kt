package com.jalsano.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.MenuDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.custom.SimpleSpacingItemDecoration
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.elritor.viewer.Course3DRendererBase.NavigationMode
import com.elritor.viewer.Course3DViewer

/**
 * Screen showing a past round: a 3D course viewer with flyover and green-view shortcuts, plus a
 * bottom sheet holding the hole selector, the hole grid and the page menu.
 */
class HistoryCourseActivity : ReactActivity() {

    private var viewPager: ViewPager2? = null

    var course3DViewer: Course3DViewer? = null
    var ivPauseFlyOver: ImageView? = null

    private var rvHoleNumber: RecyclerView? = null
    private var clMenu: ConstraintLayout? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var holeNumberIndex = 0
    private var courseCurrentHoleIndex = 0
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private val holeNumberList = ArrayList<NumberDataModel>()
    private var isHoleViewVisible = false
    private lateinit var rvHoleView1: RecyclerView
    private lateinit var rvHoleView2: RecyclerView
    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    private var viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()
    private var clHoleView: ConstraintLayout? = null
    private var rvSelectMenu: RecyclerView? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private val menuItemList = ArrayList<MenuDataModel>()
    private var rgHoleView: RadioGroup? = null
    private var initialTransition: Boolean = true
    private var initialTransitionFlyover: Boolean = true
    private var viewScoreShortcut: View? = null
    private var viewFlyover: View? = null
    private var viewGreenView: View? = null

    private var isGreenViewEnabled: Boolean = false
    private var motionScoreShortcut: MotionLayout? = null
    private var motionFlyoverGreenShortcut: MotionLayout? = null
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private var ivReloadFlyOver: ImageView? = null
    private var llFlyOver: LinearLayout? = null

    /**
     * Wires the flyover and green-view buttons, which share the llFlyOver panel.
     */
    private fun onClickFlyoverAndGreen() {
        viewFlyover?.setOnClickListener {
            // A flyover is running: stop it and return to the overall hole view
            if (course3DViewer?.viewer?.navigationMode != NavigationMode.OverallHole3) {
                // Green view falls through to the code below and switches to a flyover.
                if (course3DViewer?.viewer?.navigationMode != NavigationMode.GreenView) {
                    course3DViewer?.viewer?.navigationMode = NavigationMode.OverallHole3
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    llFlyOver?.visibility = View.GONE
                    return@setOnClickListener
                }
            }
            // Leaving green view for a flyover clears the flag, so the next green tap enters green
            // view again.
            isGreenViewEnabled = false
            course3DViewer?.viewer?.navigationMode = NavigationMode.Flyover
            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            ivReloadFlyOver?.visibility = View.VISIBLE
            ivPauseFlyOver?.visibility = View.VISIBLE
            llFlyOver?.visibility = View.VISIBLE
        }
        viewGreenView?.setOnClickListener {
            // The green button toggles: the first tap enters green view, the second returns to the
            // overall hole view.
            if (!isGreenViewEnabled) {
                course3DViewer?.viewer?.navigationMode = NavigationMode.GreenView
                isGreenViewEnabled = true
                llFlyOver?.visibility = View.VISIBLE
                // Green view has nothing to pause or replay, so only the panel is shown.
                ivReloadFlyOver?.visibility = View.GONE
                ivPauseFlyOver?.visibility = View.GONE
            } else {
                isGreenViewEnabled = false
                llFlyOver?.visibility = View.GONE
                course3DViewer?.viewer?.navigationMode = NavigationMode.OverallHole3
            }
        }
    }

    /**
     * Keeps the score and flyover settings, and their switches, in step with the end state of each
     * shortcut's MotionLayout.
     */
    private fun onShortcutMotionListener() {
        motionScoreShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
                // The shortcut is hidden while animating and shown again only if the transition
                // ends at the end state.
                viewScoreShortcut?.visibility = View.GONE
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // The first completion comes from the initial layout, not from the user
                if (!initialTransition) {
                    // Reaching the end state means enabled; finishing anywhere else means
                    // disabled.
                    GlobalParams.userSettingModel.scoreDisplay =
                        motionLayout != null && currentId == motionLayout.endState
                    scoreDisplaySwitch.isChecked = GlobalParams.userSettingModel.scoreDisplay
                }
                // Cleared after the first completion whatever state it ended in.
                initialTransition = false
                if (motionLayout != null && motionLayout.endState == currentId) {
                    viewScoreShortcut?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        })
        motionFlyoverGreenShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
                // Both buttons are hidden while animating and return only at the end state.
                viewFlyover?.visibility = View.GONE
                viewGreenView?.visibility = View.GONE
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // As with the score shortcut, the first completion is skipped so the initial
                // layout does not overwrite the saved setting.
                if (!initialTransitionFlyover) {
                    GlobalParams.userSettingModel.flyoverWidget =
                        motionLayout != null && currentId == motionLayout.endState
                    flyoverWidgetSwitch.isChecked = GlobalParams.userSettingModel.flyoverWidget
                }
                initialTransitionFlyover = false
                if (motionLayout != null && motionLayout.endState == currentId) {
                    viewFlyover?.visibility = View.VISIBLE
                    viewGreenView?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        })
    }

    /**
     * Builds the hole selector and the page menu inside the bottom sheet.
     */
    private fun initBottomSheet() {
        rvHoleNumber = findViewById(R.id.rv_hole_number)
        selectHoleAdapter =
            SelectHoleNumberAdapter(holeNumberList, object : SelectHoleNumberAdapter.OnClickListenerOnHole {
                override fun onHoleNumberClick(position: Int) {
                    // Positions outside the list, such as -1, are ignored.
                    if (position > -1 && position < holeNumberList.size) {
                        // Tapping the hole that is already selected toggles the hole grid rather
                        // than changing the hole; this needs a subscription.
                        if (holeNumberList[position].isClicked) {
                            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                if (!isHoleViewVisible) {
                                    viewPager?.visibility = View.GONE
                                    clMenu?.visibility = View.GONE
                                    clHoleView?.visibility = View.VISIBLE
                                    // Holes 10 and up belong to the back-nine grid.
                                    if (holeNumberList[position].value!! > 9) {
                                        rvHoleView1.visibility = View.GONE
                                        rvHoleView2.visibility = View.VISIBLE
                                    } else {
                                        rvHoleView2.visibility = View.GONE
                                        rvHoleView1.visibility = View.VISIBLE
                                    }
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                                    isHoleViewVisible = true
                                } else {
                                    // With the grid already shown, a repeat tap only collapses the
                                    // sheet.
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                                }
                            }
                        } else {
                            holeNumberIndex = position
                            setCurrentHole(holeNumberList[position].value!!)
                            if (holeNumberList[position].value!! > 9) {
                                // Selection is cleared across both nines first, so only one hole
                                // stays highlighted even when the previous one was in the other
                                // nine.
                                for (i in 0 until viewPagerHoleList.size) {
                                    for (item in viewPagerHoleList[i]) {
                                        item.isClicked = false
                                    }
                                }
                                // Back-nine entries start at course index 9, so course index 12
                                // marks slot 3 of the second list.
                                viewPagerHoleList[1][courseCurrentHoleIndex - 9].isClicked = true
                                // Both adapters are refreshed because the cleared entry may sit in
                                // either list.
                                holeViewAdapter1.notifyDataSetChanged()
                                holeViewAdapter2.notifyDataSetChanged()
                                // Switch the tab to the nine that holds the chosen hole.
                                rgHoleView?.check(R.id.rd_back_9)
                            } else {
                                for (i in 0 until viewPagerHoleList.size) {
                                    for (item in viewPagerHoleList[i]) {
                                        item.isClicked = false
                                    }
                                }
                                viewPagerHoleList[0][courseCurrentHoleIndex].isClicked = true
                                holeViewAdapter1.notifyDataSetChanged()
                                holeViewAdapter2.notifyDataSetChanged()
                                rgHoleView?.check(R.id.rd_front_9)
                            }
                        }
                    }
                }
            })
        rvHoleNumber?.adapter = selectHoleAdapter
        rvSelectMenu = findViewById(R.id.rv_menu)
        rvSelectMenu?.isNestedScrollingEnabled = false
        selectMenuAdapter = MenuAdapter(menuItemList, object : MenuAdapter.MenuOnClickListener {
            override fun onMenuClick(position: Int) {
                if (position > -1 && position < menuItemList.size) {
                    // Tapping the menu item that is already selected does nothing.
                    if (!menuItemList[position].isClicked) {
                        // The devices page is not available while viewing history
                        if (position == 4) {
                            this@HistoryCourseActivity.showToast(
                                "Devices Option is disabled in history mode."
                            )
                            return
                        }
                        // Only one menu item is marked selected at a time.
                        for (i in menuItemList.indices) {
                            menuItemList[i].isClicked = false
                        }
                        // Menu positions map one-to-one to pager pages.
                        viewPager?.setCurrentItem(position, true)
                        menuItemList[position].isClicked = true
                        selectMenuAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
        rvSelectMenu?.addItemDecoration(SimpleSpacingItemDecoration(5, 18, true))
        rvSelectMenu?.adapter = selectMenuAdapter
    }

}
