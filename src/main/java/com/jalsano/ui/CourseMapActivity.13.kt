package com.jalsano.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.MenuDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.SimpleSpacingItemDecoration
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    private var holeNumberIndex: Int = 0

    private var isPreviousHole = false

    private var isFromShortcut = false

    internal var holeLast = 0

    private var rvSelectMenu: RecyclerView? = null
    private val menuItemList = arrayListOf<MenuDataModel>()

    private val holeNumberList = arrayListOf<NumberDataModel>()

    private var viewPagerHoleList = arrayListOf<ArrayList<NumberDataModel>>()

    private var selectMenuAdapter: MenuAdapter? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null

    private var bottomSheetBehavior: CustomBottomSheetBehavior<ConstraintLayout>? = null

    private var viewPager: ViewPager2? = null

    private var clMenu: ConstraintLayout? = null

    private var clHoleView: ConstraintLayout? = null

    private var rvHoleNumber: RecyclerView? = null

    private lateinit var rvHoleView1: RecyclerView

    private lateinit var rvHoleView2: RecyclerView
    private var rgHoleView: RadioGroup? = null

    private var isHoleViewVisible = false


    internal var isScoreSectionOpened = false

    private var deviceContainer: FragmentContainerView? = null
    private var llFlyOver: LinearLayout? = null
    private var ivCrossFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    internal var ivPauseFlyOver: ImageView? = null
    internal var isPauseFlyOver = false
    internal var holeStart: Int = 0

    private var isGreenViewEnabled: Boolean = false

    internal var course3DViewer: Course3DViewer? = null

    private var value = 0.0

    private var i1 = 0
    private var i2 = 0
    private var i3 = 0
    private var i4 = 0

    private fun onClickFlyoverSection() {

        ivReloadFlyOver?.setOnClickListener {
            // Runs in lifecycleScope, so an unfinished reload is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch {
                reloadFlyOver(this@CourseMapActivity)
            }
        }

        ivCrossFlyOver?.setOnClickListener {
            // Closing the flyover returns the camera to the overall hole view and resets the pause
            // state, so the next flyover starts playing with the pause icon shown.
            llFlyOver?.visibility = View.GONE
            course3DViewer?.viewer?.setNavigationMode(Course3DRendererBase.NavigationMode.OverallHole3)
            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            isPauseFlyOver = false
            isGreenViewEnabled = false
        }

        ivPauseFlyOver?.setOnClickListener {
            // isPauseFlyOver and the icon must change together; the icon shows the action a tap
            // will take, not the current mode.
            if (!isPauseFlyOver) {
                course3DViewer?.viewer?.setNavigationMode(Course3DRendererBase.NavigationMode.FlyoverPause)
                ivPauseFlyOver?.setImageResource(R.drawable.play_button)
                isPauseFlyOver = true
            } else {
                course3DViewer?.viewer?.setNavigationMode(Course3DRendererBase.NavigationMode.Flyover)
                ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                isPauseFlyOver = false
            }
        }
    }



    private fun initBottomSheet() {
        rvHoleNumber = findViewById(R.id.rv_hole_number)
        selectHoleAdapter = SelectHoleNumberAdapter(
            holeNumberList,
            object : SelectHoleNumberAdapter.OnClickListenerOnHole {
                override fun onHoleNumberClick(position: Int) {
                    // Tapping the already-clicked entry, the current hole, toggles the hole grid;
                    // tapping any other entry switches to that hole without saving the score.
                    if (position in 0 until holeNumberList.size) {
                        if (holeNumberList[position].isClicked) {
                            // The grid opens only with a subscription; otherwise tapping the
                            // current hole does nothing.
                            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                if (!isHoleViewVisible) {
                                    viewPager?.visibility = View.GONE
                                    clMenu?.visibility = View.GONE
                                    clHoleView?.visibility = View.VISIBLE
                                    // Holes above 9 open on the back-nine grid, the rest on the
                                    // front nine, with the radio button kept in step.
                                    if (holeNumberList[position].value!! > 9) {
                                        rvHoleView1.visibility =
                                            View.GONE
                                        rvHoleView2.visibility =
                                            View.VISIBLE
                                        rgHoleView?.check(R.id.rd_back_9)
                                    } else {
                                        rvHoleView2.visibility =
                                            View.GONE
                                        rvHoleView1.visibility =
                                            View.VISIBLE
                                        rgHoleView?.check(R.id.rd_front_9)
                                    }
                                    isHoleViewVisible = true

                                    // The device panel is hidden while the grid is up; the menu
                                    // entry at position 4 shows it again.
                                    if (deviceContainer?.visibility == View.VISIBLE) {
                                        deviceContainer?.visibility = View.GONE
                                    }
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                                } else {
                                    // A second tap collapses the sheet, and the collapsed callback
                                    // restores the pager and menu.
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                                }
                            }
                        } else {
                            setCurrentHole(holeNumberList[position].value!!, isSaveScore = false)
                        }
                    }
                }

            })
        rvHoleNumber?.adapter = selectHoleAdapter


        rvSelectMenu = findViewById(R.id.rv_menu)
        rvSelectMenu?.isNestedScrollingEnabled = false
        selectMenuAdapter = MenuAdapter(menuItemList, object : MenuAdapter.MenuOnClickListener {
            override fun onMenuClick(position: Int) {
                // Taps on the entry that is already selected, or outside the list, are ignored.
                if (position > -1 && position < menuItemList.size && !menuItemList[position].isClicked) {
                    // Entry 4 shows the device panel in place of the pager and becomes the only
                    // clicked entry; entries below 4 go to selectMenu, and entries above 4 do
                    // nothing.
                    if (position == 4) {
                        isScoreSectionOpened = false
                        viewPager?.visibility = View.GONE
                        deviceContainer?.visibility = View.VISIBLE
                        menuItemList.forEachIndexed { index, menuDataModel ->
                            menuItemList[index].isClicked = index == position
                        }
                        selectMenuAdapter?.notifyDataSetChanged()
                    } else if (position < 4) {
                        selectMenu(position)
                    }
                }
            }
        })
        rvSelectMenu?.addItemDecoration(SimpleSpacingItemDecoration(5, 10, true))
        rvSelectMenu?.adapter = selectMenuAdapter
    }

    private fun bottomSheetStateCallBack() {
        bottomSheetBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Without a subscription the sheet may not be pulled open
                        if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // The score section counts as open only on pager page 1 and only when not
                        // viewing a previous hole.
                        isScoreSectionOpened =
                            !isPreviousHole && viewPager?.currentItem == 1

                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        isScoreSectionOpened = false
                        // Undoes what opening the hole grid hid, so the sheet always collapses
                        // back to the pager and menu.
                        if (isHoleViewVisible) {
                            viewPager?.visibility = View.VISIBLE
                            clMenu?.visibility = View.VISIBLE
                            clHoleView?.visibility = View.GONE
                            isHoleViewVisible = false
                        }
                        // The shortcut flag lasts only until the sheet next collapses.
                        isFromShortcut = false
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
    }

    private fun addDataToHoleNumber(currentHole: Int) {
        holeNumberList.clear()
        // Only holes holeStart+1..holeLast are listed; the list is empty when holeLast is not
        // above holeStart. At most the entry equal to currentHole is marked clicked.
        for (i in holeStart + 1..holeLast) {
            if (i == currentHole) {
                holeNumberList.add(NumberDataModel(i, isClicked = true))
            } else {
                holeNumberList.add(NumberDataModel(i, isClicked = false))
            }
        }
        rvHoleNumber?.adapter = selectHoleAdapter
        rvHoleNumber?.scrollToPosition(holeNumberIndex - 1)
        selectHoleAdapter?.notifyDataSetChanged()
    }

    // Splits the holes into pages of nine, with a shorter last page for the remainder
    private fun addDataToHoleView(count: Int, currentHole: Int) {
        viewPagerHoleList.clear()
        // Always true right after clear(), so the pages are rebuilt on every call.
        if (viewPagerHoleList.isEmpty()) {
            val ls1 = count / 9
            val ls2 = count % 9
            var vi = 9
            var index1 = 0
            if (ls1 > 0) {
                if (ls1 == 1) {
                    val list = arrayListOf<NumberDataModel>()
                    list.clear()
                    for (j in 1 until 10) {
                        if (j == currentHole) {
                            list.add(NumberDataModel(j, isClicked = true))
                        } else {
                            list.add(NumberDataModel(j, isClicked = false))
                        }
                    }
                    viewPagerHoleList.add(list)
                }
                if (ls1 > 1) {
                    for (k in 1..ls1) {
                        val list = arrayListOf<NumberDataModel>()
                        list.clear()
                        for (l in 1 until 10) {
                            // index1 grows by 9 per page, so page k holds holes 9(k-1)+1 through
                            // 9k.
                            if (l + index1 == currentHole) {
                                list.add(NumberDataModel(l + index1, isClicked = true))
                            } else {
                                list.add(NumberDataModel(l + index1, isClicked = false))
                            }
                        }
                        index1 += vi
                        viewPagerHoleList.add(list)
                    }
                }

            }
            if (ls2 > 0) {
                // The remainder page continues after the full pages, so with count 13 it starts at
                // 1 + 9 = 10.
                index1 = ls1 * vi
                val list = arrayListOf<NumberDataModel>()
                list.clear()
                for (k in 1..ls2) {
                    if (k + index1 == currentHole) {
                        list.add(NumberDataModel(k + index1, isClicked = true))
                    } else {
                        list.add(NumberDataModel(k + index1, isClicked = false))
                    }
                }
                viewPagerHoleList.add(list)
            }
            initBottomHoleView()
        }
    }

}
