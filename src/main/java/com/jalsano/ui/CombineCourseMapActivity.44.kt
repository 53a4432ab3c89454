package com.jalsano.ui

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.jalsano.R
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.henninghall.date_picker.DatePickerPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {
    private var tvTrueAddition: TextViewOutline? = null
    private var tvTrueUnit2: TextView? = null
    private var tvTrueUnit: TextView? = null
    private var icTrueDistance: ShapeableImageView? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var viewRootsTrueDistance: View? = null
    private var tvAdj: TextView? = null
    private var tvCenterText: TextView? = null
    private var tvTrueCenterDistance: TextView? = null
    private var tvTrueSubTitle: TextView? = null
    private var tvTrueTitle: TextView? = null
    private var viewTrueDivider: View? = null
    private var i1: Int = 0
    private var i2: Int = 0
    private var isSoundUp: Boolean = false
    private var writeVolumeJob: Job? = null
    var holeWriteJob: Job? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    var settingsWriting2: Boolean = false
    var viewerViewModel: ViewerViewModel? = null
    var writeDistanceJob2: Job? = null


    /**
     * These stay empty until set, so the widget shows blank text before then.
     */
    private var centerTrueDistance = ""
    private var AdjTrueDistance = ""
    private var center1TrueDistance = ""
    /**
     * Flips between the true-distance and straight-line looks. The tag starts out unset, so the
     * first call takes the else branch and shows true distance.
     */
    private fun observeTrueDistanceButtonClick() {
        // Any metrics value other than "meters", including an empty one, shows yards.
        tvTrueUnit?.text =
            if (GlobalParams.userSettingModel.metrics != "meters") "Y" else "M"
        tvTrueUnit2?.text =
            if (GlobalParams.userSettingModel.metrics != "meters") "Y" else "M"

        // Tag 0: true distance is shown, so switch to straight-line distance (tag 1), and back.
        if (clTrueDistanceWidget?.tag == 0) {
            clTrueDistanceWidget?.tag = 1
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF)
            rlIconTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD_10)
            icTrueDistance?.imageTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD)
            tvTrueTitle?.text = "STRAIGHT"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueSubTitle?.text = "LINE DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueCenterDistance?.text = this.center1TrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.text = this.AdjTrueDistance
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            // Straight-line mode hides the adjustment row, although tvTrueAddition still receives
            // AdjTrueDistance.
            if (viewTrueDivider?.isVisible == true) {
                viewTrueDivider?.isVisible = false
                tvAdj?.isVisible = false
                tvTrueAddition?.isVisible = false
                tvTrueUnit2?.isVisible = false
            }
        } else {
            clTrueDistanceWidget?.tag = 0
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.blue)
            rlIconTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF_10)
            icTrueDistance?.imageTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF)
            tvTrueTitle?.text = "TRUE"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueSubTitle?.text = "DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.text = this.centerTrueDistance
            tvTrueAddition?.text = this.AdjTrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            // The adjustment row is shown again only if it was hidden, so repeated calls don't
            // toggle it back off.
            if (viewTrueDivider?.isVisible == false) {
                viewTrueDivider?.isVisible = true
                tvAdj?.isVisible = true
                tvTrueAddition?.isVisible = true
                tvTrueUnit2?.isVisible = true
            }
        }
    }

    /**
     * Back presses are swallowed here because super is never called.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null

    private fun observeTrueDistanceRecycleClick() {
        // The emitted value is ignored, and every emission redraws the whole list.
        viewerViewModel?.trueDistanceRecyclerLiveData?.observe(this) { distanceTrueHazard ->
            trueDistanceDataAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Sends the volume step to the device dynamic_volume times, paced 60 ms apart. For example,
     * dynamic_volume 3 with isUp true writes 5 three times over about 200 ms, then sets isSoundUp
     * to true.
     */
    private fun writeVolume(isUp: Boolean) {
        // Stops the distance and hole writes so their packets don't interleave with the volume
        // writes on the same GATT.
        writeDistanceJob2?.cancel()
        holeWriteJob?.cancel()
        writeVolumeJob = GlobalScope.launch(Dispatchers.IO) {
            // Stays true while the volume writes run; every exit path below sets it back to false.
            settingsWriting2 = true
            delay(20)
            val mPlayerPlusDevice = GlobalParams.mPlayerPlus2Device
            if (mPlayerPlusDevice != null) {
                val gatt = mPlayerPlus2BluetoothGatt
                if (gatt != null) {
                    // dynamic_volume must be non-null whenever a device and GATT exist. A value of
                    // 0 writes nothing and leaves isSoundUp unchanged.
                    for (i in 0 until mPlayerPlusDevice.dynamic_volume!!) {
                        // Lowering writes 4 only if the last change raised the volume. Lowering
                        // while already down sends nothing but still waits out each step.
                        if (isSoundUp && !isUp) {
                            playerPlusBleWrite2?.writeVolume(
                                gatt,
                                4
                            )
                        } else if (isUp) {
                            playerPlusBleWrite2?.writeVolume(
                                gatt,
                                5
                            )
                        }

                        val dynamicVolume = mPlayerPlusDevice.dynamic_volume
                        // isSoundUp flips only after the final step, so it holds the previous
                        // direction for the whole loop.
                        if (dynamicVolume != null && i == dynamicVolume - 1) {
                            isSoundUp = isUp
                        }
                        // Gap between consecutive GATT writes.
                        delay(60)
                    }
                    settingsWriting2 = false
                }
                else {
                    settingsWriting2 = false
                }
            }else{
                settingsWriting2 = false
            }
        }
    }


    companion object {
        var instance: CombineCourseMapActivity? = null

        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) {
                return
            }
            // Acts only when an instance already exists and the device runs Android 11 or later;
            // otherwise the call does nothing.
            if (instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val intent = Intent(currentActivity, CombineCourseMapActivity::class.java)
                // Moves the running instance to the front instead of starting a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                currentActivity.startActivity(intent)
            }
        }
    }
}
