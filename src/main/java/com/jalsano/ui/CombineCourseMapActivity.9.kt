package com.jalsano.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.NumberDataModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class CombineCourseMapActivity : ReactActivity() {
    private lateinit var rvHoleView1: RecyclerView
    private var rgHoleView: RadioGroup? = null
    private lateinit var rvHoleView2: RecyclerView
    
    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    
    private var viewPagerHoleList: ArrayList<ArrayList<NumberDataModel>> = ArrayList()

    private var bottomSheetBehavior: CustomBottomSheetBehavior<LinearLayout>? = null

    private fun initBottomHoleView() {
        rgHoleView = findViewById(R.id.rg_hole_view)
        rvHoleView1 = findViewById(R.id.rv_hole_view1)
        rvHoleView2 = findViewById(R.id.rv_hole_view2)
        // viewPagerHoleList must already hold at least two lists by this point. Index 0 feeds
        // rvHoleView1 and index 1 feeds rvHoleView2; an empty list throws
        // IndexOutOfBoundsException.
        holeViewAdapter1 = HoleViewAdapter(
            this,
            viewPagerHoleList[0],
            object : HoleViewAdapter.OnHoleViewClickListener {
                override fun onHoleViewClick(position: Int) {
                    // The adapter position is zero-based, so position 0 selects hole 1.
                    setCurrentHole(position + 1, false)
                    // Flags are cleared in both lists so that only one hole stays highlighted
                    // across both recycler views.
                    for (list in viewPagerHoleList) {
                        for (data in list) {
                            data.isClicked = false
                        }
                    }
                    viewPagerHoleList[0][position].isClicked = true
                    // Both adapters are refreshed because the flag that was cleared may belong to
                    // the other list.
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    // The sheet collapses after a pick so the chosen hole is in view.
                    bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            })
        rvHoleView1.adapter = holeViewAdapter1
        holeViewAdapter2 = HoleViewAdapter(
            this,
            viewPagerHoleList[1],
            object : HoleViewAdapter.OnHoleViewClickListener {
                override fun onHoleViewClick(position: Int) {
                    setCurrentHole(position + 1, false)
                    for (list in viewPagerHoleList) {
                        for (data in list) {
                            data.isClicked = false
                        }
                    }
                    viewPagerHoleList[1][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            })
        rvHoleView2.adapter = holeViewAdapter2
        rgHoleView?.setOnCheckedChangeListener { group, id ->
            if (id == R.id.rd_front_9) {
                rgHoleView?.check(R.id.rd_back_9)
            } else if (id == R.id.rd_back_9) {
                // Throws NullPointerException when isNineHole is null.
                if (GlobalParams.courseDetailsModel.isNineHole!!) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                } else {
                    rvHoleView1.visibility = View.GONE
                    rvHoleView2.visibility = View.VISIBLE
                }
            }
        }
    }

}
