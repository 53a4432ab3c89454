package com.jalsano.ui

import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.data.MenuDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.SimpleSpacingItemDecoration
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    var course3DViewer: Course3DViewer? = null

    // UI
    private var llFlyOver: LinearLayout? = null
    private var ivPauseFlyOver: ImageView? = null
    private var ivCrossFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null

    private lateinit var rvHoleView1: RecyclerView
    private lateinit var rvHoleView2: RecyclerView
    private var rgHoleView: android.widget.RadioGroup? = null
    private var deviceContainer: FragmentContainerView? = null
    private var viewPager: ViewPager2? = null

    private val holeNumberList = ArrayList<NumberDataModel>()
    private val menuItemList = ArrayList<MenuDataModel>()
    private var viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()
    val teeBoxLocationList = ArrayList<LatLng>()

    var courseCurrentHoleIndex: Int = 0

    // RecyclerViews
    private var rvHoleNumber: RecyclerView? = null
    private var rvSelectMenu: RecyclerView? = null

    // Adapters
    private var selectHoleNumberAdapter: SelectHoleNumberAdapter? = null
    private var menuAdapter: MenuAdapter? = null

    // FlyOver State
    var isPauseFlyOver = false

    // Bottom Sheet
    private var clMenu: ConstraintLayout? = null
    private var clHoleView: ConstraintLayout? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior<View>? = null
    private var isHoleViewVisible = false
    var isScoreSectionOpened = false
    private var isPreviousHole = false
    private var i1 = 0
    private var i2 = 0
    private var i3 = 0

    private var holeNumberIndex = 0
    private var isFromShortcut = false
    private var isGreenViewEnabled = false

    private var value: Double = 0.0

    private fun onClickFlyoverSection() {

        ivReloadFlyOver?.setOnClickListener {
            // Launched in lifecycleScope so the reload is cancelled if the activity is destroyed.
            lifecycleScope.launch {
                CourseMapHelper.onReloadFlyOverClick(this@CombineCourseMapActivity)
            }
        }

        ivCrossFlyOver?.setOnClickListener {
            llFlyOver?.visibility = View.GONE
            // Closing the flyover returns to the overall hole view and resets the pause icon and
            // state, so the next flyover starts playing.
            course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3

            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            isPauseFlyOver = false
            isGreenViewEnabled = false
        }

        ivPauseFlyOver?.setOnClickListener {
            // The icon shows the action the next tap performs: play while paused, pause while
            // flying.
            if (!isPauseFlyOver) {
                course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.FlyoverPause
                ivPauseFlyOver?.setImageResource(R.drawable.play_button)
                isPauseFlyOver = true
            } else {
                course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.Flyover
                ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                isPauseFlyOver = false
            }
        }
    }

    /** INIT BOTTOM SHEET **/

    private fun initBottomSheet() {

        rvHoleNumber = findViewById(R.id.rv_hole_number)

        selectHoleNumberAdapter = SelectHoleNumberAdapter(holeNumberList, object : SelectHoleNumberAdapter.OnClickListenerOnHole {
            override fun onHoleNumberClick(position: Int) {
                if (position < holeNumberList.size) {
                    if (holeNumberList[position].isClicked) {

                        if (GlobalParams.courseDetailsModel.isSubscriptionAvailable()) {
                            // Tapping the selected hole toggles: the first tap swaps the pager and
                            // menu for the hole view and expands the sheet, and a second tap
                            // collapses it. The collapse callback then restores the views.
                            if (!isHoleViewVisible) {
                                viewPager?.visibility = View.GONE
                                clMenu?.visibility = View.GONE
                                clHoleView?.visibility = View.VISIBLE

                                // Hole values above 9 belong to the back nine, so the second hole
                                // list is shown and the back-9 tab is checked. Otherwise the
                                // front-9 list is shown.
                                if (holeNumberList[position].value!! > 9) {
                                    rvHoleView1.visibility = View.GONE
                                    rvHoleView2.visibility = View.VISIBLE
                                    rgHoleView?.check(R.id.rd_back_9)
                                } else {
                                    rvHoleView2.visibility = View.GONE
                                    rvHoleView1.visibility = View.VISIBLE
                                    rgHoleView?.check(R.id.rd_front_9)
                                }
                                isHoleViewVisible = true

                                if (deviceContainer?.visibility == View.VISIBLE) {
                                    deviceContainer?.visibility = View.GONE
                                }

                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                            } else {
                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                        }

                    } else {
                        // Adapter positions are zero-based and hole numbers start at 1.
                        setCurrentHole(position + 1, false)
                        if (holeNumberList[position].value!! > 9) {
                            // Flags in both nines are cleared before one is set, so exactly one
                            // hole stays marked across the two lists.
                            for (list in viewPagerHoleList) {
                                for (data in list) data.isClicked = false
                            }
                            // The second list holds holes 10–18, and its slots line up with
                            // positions in the hole-number strip.
                            viewPagerHoleList[1][position].isClicked = true

                            // Both adapters are refreshed because flags in either list may have
                            // changed.
                            holeViewAdapter1.notifyDataSetChanged()
                            holeViewAdapter2.notifyDataSetChanged()
                            rgHoleView?.check(R.id.rd_back_9)
                        } else {
                            for (list in viewPagerHoleList) {
                                for (data in list) data.isClicked = false
                            }
                            viewPagerHoleList[0][position].isClicked = true

                            holeViewAdapter1.notifyDataSetChanged()
                            holeViewAdapter2.notifyDataSetChanged()
                            rgHoleView?.check(R.id.rd_front_9)
                        }
                    }
                }
            }
        })
        rvHoleNumber?.adapter = selectHoleNumberAdapter

        /** MENU **/

        rvSelectMenu = findViewById(R.id.rv_menu)
        rvSelectMenu?.isNestedScrollingEnabled = false
        menuAdapter = MenuAdapter(menuItemList, object : MenuAdapter.MenuOnClickListener {
            override fun onMenuClick(position: Int) {
                // A position of -1 or a stale index past the list end is ignored. Tapping an
                // already selected item does nothing.
                if (position > -1 && position < menuItemList.size) {
                    if (!menuItemList[position].isClicked) {

                        // Item 4 is handled here: it hides the pager, shows the device container
                        // and marks only itself. Items 0–3 go through selectMenu, and higher
                        // positions are ignored.
                        if (position == 4) {
                            isScoreSectionOpened = false
                            viewPager?.visibility = View.GONE
                            deviceContainer?.visibility = View.VISIBLE

                            for (i in menuItemList.indices) {
                                menuItemList[i].isClicked = (i == position)
                            }
                            menuAdapter?.notifyDataSetChanged()
                        } else if (position < 4) {
                            selectMenu(position)
                        }
                    }
                }
            }
        })

        rvSelectMenu?.addItemDecoration(SimpleSpacingItemDecoration(5, 18, true))
        rvSelectMenu?.adapter = menuAdapter
    }

    private fun bottomSheetStateCallBack() {
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                when (newState) {

                    // Without a subscription, a drag snaps the sheet back to collapsed, so it
                    // cannot be opened by dragging.
                    BottomSheetBehavior.STATE_DRAGGING -> if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable()) bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // The score section counts as open only when the sheet is expanded on
                        // pager page 1 and the previous hole is not being shown.
                        isScoreSectionOpened = !isPreviousHole && viewPager != null && viewPager!!.currentItem == 1
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        isScoreSectionOpened = false
                        // This undoes the hole-view swap made on hole click. It clears the flag so
                        // the next tap on the selected hole expands again.
                        if (isHoleViewVisible) {

                            viewPager?.visibility = View.VISIBLE
                            clMenu?.visibility = View.VISIBLE
                            clHoleView?.visibility = View.GONE
                            isHoleViewVisible = false
                        }
                        isFromShortcut = false
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun setUpUserBottomSheetAccordingToUserLocation() {
        var distance = 0.0f
        // Without a tee box for the current hole index, the menu selection is left unchanged.
        if (teeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < teeBoxLocationList.size) {
            val location = Location("").apply {
                latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            }
            distance = course3DViewer?.viewer?.renderer?.currentLocationGPS?.distanceTo(location) ?: 0.0f
            // distanceTo returns metres. For example, 25 m from the tee or viewing the previous
            // hole gives selectMenu(1), and 4 m gives selectMenu(2). With no GPS fix the distance
            // stays 0, so menu 2 is chosen.
            if (isPreviousHole || distance > 10.0f) selectMenu(1) else selectMenu(2)
        }
    }

    /** ADD HOLE NUMBER **/
    private fun addDataToHoleNumber(currentHole: Int) {
        holeNumberList.clear()
        // The strip lists holes 10–18, and only the entry equal to currentHole is flagged.
        for (hole in 10..18) {
            if (hole == currentHole) holeNumberList.add(NumberDataModel(hole, true))
            else holeNumberList.add(NumberDataModel(hole, false))
        }
        rvHoleNumber?.adapter = selectHoleNumberAdapter
        // holeNumberIndex is one-based, so 1 is subtracted to get the adapter position.
        rvHoleNumber?.scrollToPosition(holeNumberIndex - 1)
        selectHoleNumberAdapter?.notifyDataSetChanged()
    }

    private fun addDataToHoleView(currentHole: Int) {
        viewPagerHoleList.clear()
        if (viewPagerHoleList.isEmpty()) {
            var s = 0
            var listIndex = 1

            while (true) {
                val list = ArrayList<NumberDataModel>()
                list.clear()
                var start = 1
                var end = 9
                for (i in start until end + 1) {
                    val hole = i + s
                    if (i == currentHole) {
                        list.add(NumberDataModel(hole, true))
                    } else {
                        list.add(NumberDataModel(hole, false))
                    }
                }
                // s offsets the second pass, so the lists hold holes 1–9 and then 10–18.
                s += 9
                viewPagerHoleList.add(list)

                // Exactly two lists are built, front nine and back nine.
                if (listIndex == 2) break
                listIndex++
            }
        }
        // The bottom hole view is set up only after both lists are filled.
        initBottomHoleView()
    }
}
