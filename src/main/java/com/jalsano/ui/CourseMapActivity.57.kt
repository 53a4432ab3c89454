package com.jalsano.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.fragments.bottomsheet.LeaderBoardFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.henninghall.date_picker.DatePickerPackage

class CourseMapActivity : ReactActivity() {

    var viewerViewModel: ViewerViewModel? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null

    private var golfClubModel: GolfClubModel? = null

    private var tvTrueCenterDistance: TextView? = null
    private var tvCenterText: TextView? = null
    private var tvTrueAddition: TextViewOutline? = null
    private var tvTrueUnit: TextView? = null
    private var tvTrueUnit2: TextView? = null
    private var tvTrueTitle: TextView? = null
    private var tvTrueSubTitle: TextView? = null
    private var tvAdj: TextView? = null
    private var viewTrueDivider: View? = null

    // True Distance Recyclerview
    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null

    private var saveRoundDataObserver: Observer<RoundDetailsModel.Data>? = null

    private fun scoreSyncFromRNObserver() {
        saveRoundDataObserver = Observer {
            // Each emitted round is written under the userId from GlobalParams, together with the
            // club model held at that moment, which may be null.
            realmDataBaseProvider?.insertDataInRealmFromReact(GlobalParams.courseDetailsModel.userId, it, golfClubModel)
        }
        // observeForever is not bound to this activity's lifecycle, so rounds keep being saved
        // even while the activity is stopped.
        viewerViewModel?.saveRoundDataLiveData?.observeForever(saveRoundDataObserver!!)
    }

    //region Observe True Distance Button Click
    private fun observeTrueDistanceButtonClick() {
        // True Distance Unit of measurement
        val unit = if (GlobalParams.userSettingModel.metrics != "meters"){
            "Y"
        } else {
            "M"
        }
        tvTrueUnit?.text = unit
        tvTrueUnit2?.text = unit

        // The tag records which mode is showing. 0 means TRUE is showing, so this press switches
        // to STRAIGHT and stores 1. Any other tag, including null before the first press, takes
        // the else branch and shows TRUE.
        val isNegative = clTrueDistanceWidget?.tag == 0
        if (isNegative) {
            clTrueDistanceWidget?.tag = 1

            viewRootsTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF))
            rlIconTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD_10))
            icTrueDistance?.imageTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD))
            tvTrueTitle?.text = "STRAIGHT"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueSubTitle?.text = "LINE DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            // Straight mode shows center1TrueDistance, while true mode shows centerTrueDistance.
            // The adjustment text is the same in both modes.
            tvTrueCenterDistance?.text = center1TrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.text = AdjTrueDistance
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))

            // Straight mode hides the adjustment divider, label, value and second unit. The check
            // makes this run only when they are currently visible.
            if (viewTrueDivider?.isVisible == true) {
                viewTrueDivider?.visibility = View.GONE
                tvAdj?.visibility = View.GONE
                tvTrueAddition?.visibility = View.GONE
                tvTrueUnit2?.visibility = View.GONE
            }
        }
        else {
            clTrueDistanceWidget?.tag = 0
            viewRootsTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.blue))
            rlIconTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF_10))
            icTrueDistance?.imageTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF))
            tvTrueTitle?.text = "TRUE"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueSubTitle?.text = "DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.text = centerTrueDistance
            tvTrueAddition?.text = AdjTrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))

            // The reverse of the hide above. The adjustment row is shown again only if it was
            // hidden.
            if (viewTrueDivider?.isVisible == false) {
                viewTrueDivider?.visibility = View.VISIBLE
                tvAdj?.visibility = View.VISIBLE
                tvTrueAddition?.visibility = View.VISIBLE
                tvTrueUnit2?.visibility = View.VISIBLE
            }
        }

    }
    //endregion

    private fun observeTrueDistanceRecycleClick() {
        // This observer is bound to this activity's lifecycle. Every emission rebinds the whole
        // list rather than single items.
        viewerViewModel?.trueDistanceRecyclerLiveData?.observe(this) {
            trueDistanceDataAdapter?.notifyDataSetChanged()
        }
    }

    private var centerTrueDistance: String = ""
    private var AdjTrueDistance: String = ""
    private var center1TrueDistance: String = ""

    // Component to connect true distance widget
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var viewRootsTrueDistance: View? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    private var icTrueDistance: ShapeableImageView? = null


    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    /**
     * These fields are static, so they are shared by every instance and outlive any single
     * activity.
     */
    companion object {

        var tournamentTypes = TournamentTypesEnum.gross

        var listOfTournamentTypes: ArrayList<TournamentRoundDataModel>? = null
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity != null) {
                // The activity is brought forward only on API 30 or higher and only while an
                // instance is recorded. In every other case this call does nothing.
                if (Build.VERSION.SDK_INT >= 30) {
                    if (instance != null) {
                        val activityIntent = Intent(currentActivity, CourseMapActivity::class.java)
                        // REORDER_TO_FRONT moves an existing CourseMapActivity in the task to the
                        // top instead of stacking a new copy.
                        activityIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        currentActivity.apply { startActivity(activityIntent) }
                    }
                }
            }
        }

        var leaderBoardUpdateListener: LeaderBoardFragment.LeaderBoardUpdateListener? = null

        var instance: CourseMapActivity? = null
    }
}
