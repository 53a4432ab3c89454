package com.jalsano.ui

import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.NumberDataModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class HistoryCourseActivity : ReactActivity() {

    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var rgHoleView: RadioGroup? = null
    private lateinit var rvHoleView1: RecyclerView
    private lateinit var rvHoleView2: RecyclerView
    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    private val courseGpsList = ArrayList<CourseGpsModel.GPS>()
    private val viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()
    private var holeNumberIndex = 0
    private var holeStart = 0
    private var holeLast = 0

    private fun setHoleType() {
        holeStart = 0
        holeLast = courseGpsList.size

        // Throws if isNineHole is null. For a nine-hole round, BACK 9 covers index 9 to the end
        // and anything else covers at most the first 9. For 18 holes that gives 9..18 or 0..9.
        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                holeStart = 9
            } else {
                holeStart = 0
                holeLast = if (courseGpsList.size < 9) courseGpsList.size else 9
            }
        }
    }

    // Sets up the front and back nine hole lists, their adapters and the radio group
    // that switches between them, and shows the list matching the round type.
    private fun initBottomHoleView() {

        rgHoleView = findViewById(R.id.rg_hole_view)
        rvHoleView1 = findViewById(R.id.rv_hole_view1)
        rvHoleView2 = findViewById(R.id.rv_hole_view2)
        holeViewAdapter1 =
            HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener {
                override fun onHoleViewClick(position: Int) {
                    // Positions are zero-based and hole numbers start at 1, so position 0 is hole
                    // 1.
                    setCurrentHole(position + 1)
                    // Clears the flag in both halves so only the tapped hole stays marked. Both
                    // adapters are then refreshed because the old mark may be in either list.
                    viewPagerHoleList.forEach {
                        it.forEach { model: NumberDataModel ->
                            model.isClicked = false
                        }
                    }
                    viewPagerHoleList[0][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    // The sheet closes after a hole is picked so the selected hole can be seen.
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            })
        rvHoleView1.adapter = holeViewAdapter1

        // A second hole list exists only when the course has more than 9 holes.
        if (courseGpsList.size > 9) {
            holeViewAdapter2 =
                HoleViewAdapter(this, viewPagerHoleList[1], object : HoleViewAdapter.OnHoleViewClickListener {
                    override fun onHoleViewClick(position: Int) {
                        // The back list starts at hole 10, so position 0 maps to hole 10.
                        setCurrentHole(position + 10)
                        viewPagerHoleList.forEach {
                            it.forEach { model: NumberDataModel ->
                                model.isClicked = false
                            }
                        }
                        viewPagerHoleList[1][position].isClicked = true
                        holeViewAdapter1.notifyDataSetChanged()
                        holeViewAdapter2.notifyDataSetChanged()
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                })

        } else {
            holeViewAdapter2 =
                HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener {
                    override fun onHoleViewClick(position: Int) {
                        holeNumberIndex = position
                        setCurrentHole(position + 10)
                        viewPagerHoleList.forEach {
                            it.forEach { model: NumberDataModel ->
                                model.isClicked = false
                            }
                        }
                        viewPagerHoleList[1][position].isClicked = true
                        holeViewAdapter1.notifyDataSetChanged()
                        holeViewAdapter2.notifyDataSetChanged()
                    }
                })
        }
        rvHoleView2.adapter = holeViewAdapter2

        // For a nine-hole round only the played half can be shown. Picking the other tab re-checks
        // the allowed one, which fires this listener again and shows the right list.
        rgHoleView?.setOnCheckedChangeListener { _, i ->
            if (i == R.id.rd_front_9) {
                if (GlobalParams.courseDetailsModel.isNineHole!!) {
                    if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rvHoleView2.visibility = View.GONE
                        rvHoleView1.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_back_9)
                    }
                } else {
                    rvHoleView2.visibility = View.GONE
                    rvHoleView1.visibility = View.VISIBLE
                }
            } else if (i == R.id.rd_back_9) {
                if (GlobalParams.courseDetailsModel.isNineHole!!) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                } else {
                    // A course with 9 or fewer holes has no back half, so this tab bounces back to
                    // front.
                    if (courseGpsList.size > 9) {
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                }
            }
        }
        // The listener is registered first so that check() here runs it and shows the back list.
        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                rvHoleView2.visibility = View.GONE
                rvHoleView1.visibility = View.VISIBLE
            } else {
                rgHoleView?.check(R.id.rd_back_9)
            }
        } else {
            rvHoleView2.visibility = View.GONE
            rvHoleView1.visibility = View.VISIBLE
        }
    }

}
