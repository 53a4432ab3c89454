package com.jalsano.ui

import android.graphics.Color
import android.view.LayoutInflater
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.LeftSideDrawerAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.widget.RelativeLayout

class CombineCourseMapActivity : ReactActivity() {

    lateinit var viewerViewModel: ViewerViewModel
    var progressBar: CustomProgressDialog? = null

    private var bottomSheetBehavior: CustomBottomSheetBehavior<*>? = null

    private var rlDrawer: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null
    private var drawerLayout: DrawerLayout? = null

    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var isPreviousRoundAvailable = true

    private fun setRecyclerViewWidth(recyclerView: RecyclerView, numberOfItems: Int, addHalf: Boolean = false) {
        val inflatedView = LayoutInflater.from(this).inflate(R.layout.item_edit_widgets_layout, null)
        val viewH = LeftSideDrawerAdapter.ViewH(inflatedView)

        // Measuring with 0,0 is an UNSPECIFIED spec, so measuredWidth is the item's natural width,
        // which is used as the width of every item.
        viewH.itemView.measure(0, 0)
        val singleWidth = viewH.itemView.measuredWidth

        var params = recyclerView.layoutParams
        // With 4 items at 100 px the width is 400, or 450 with addHalf.
        params.width = (if (!addHalf) numberOfItems * singleWidth else (numberOfItems * singleWidth) + (singleWidth / 2))
        recyclerView.layoutParams = params
    }

    private fun userPreviousRoundApiCall() {
        if (isPreviousRoundAvailable) {
            val listRoundDetails = realmDataBaseProvider?.getAllRoundDetails()

            if (listRoundDetails.isNullOrEmpty()) {
                // Cleared so later calls skip the Realm lookup and go straight to the profile
                // call.
                isPreviousRoundAvailable = false
                userProfileApiCall()
            } else {
                // A missing saved round id becomes "", which takes the failure branch below.
                GlobalParams.courseDetailsModel.roundId = PrefUtils().getRoundId(this@CombineCourseMapActivity) ?: ""

                if (GlobalParams.courseDetailsModel.roundId != "") {
                    try {
                        // single throws when no stored round or more than one has this id; the
                        // catch treats both cases as a missing round and closes the screen.
                        realmRoundDetailsModel = listRoundDetails.single {
                            it._id == GlobalParams.courseDetailsModel.roundId
                        }

                        userProfileApiCall()
                    } catch (e: Exception) {
                        progressBar?.dismiss()
                        e.printStackTrace()
                        showToast("Unable to find round")
                        finish()
                    }
                } else {
                    progressBar?.dismiss()
                    showToast("Unable to find round")
                    finish()
                }
            }
        } else {
            userProfileApiCall()
        }
    }

    private fun initViewModel() {
        viewerViewModel = ViewModelProvider(this@CombineCourseMapActivity).get(ViewerViewModel::class.java)
    }

    private fun initDrawer() {
        drawerLayout?.setScrimColor(Color.TRANSPARENT)
        // Swipes can't open the drawer, so it opens only from the two click handlers below.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        rlDrawer?.setOnClickListener {
            // Throws if drawerLayout is still null when clicked.
            if (drawerLayout?.isDrawerOpen(GravityCompat.START)!!) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                // The bottom sheet is collapsed before the drawer opens.
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                drawerLayout?.openDrawer(GravityCompat.START)
            }
        }
        rlDrawer2?.setOnClickListener {
            if (drawerLayout?.isDrawerOpen(GravityCompat.START)!!) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                drawerLayout?.openDrawer(GravityCompat.START)
            }
        }
    }

}
