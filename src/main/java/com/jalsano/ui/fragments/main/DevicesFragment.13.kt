package com.jalsano.ui.fragments.main

import android.util.Pair
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.jalsano.OtaReactModule
import com.jalsano.R
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.google.android.material.imageview.ShapeableImageView

class DevicesFragment : Fragment() {

    private var isUnitChangedManually: Boolean = false
    private lateinit var pBtnUpdate: AppCompatButton

    private var uiChanges: Int = 0
    private var observer: Observer<Pair<Int, Int>>? = null

    private var popUpWindow: PopupWindow? = null

    private lateinit var pvDeviceImage: ShapeableImageView
    private lateinit var rlCourseName: RelativeLayout
    private lateinit var progressSeekbar: SeekBar
    private lateinit var tvProgressPercent: TextView
    private lateinit var llWarning: LinearLayoutCompat
    private lateinit var rlBack: RelativeLayout
    private lateinit var btnBack: TextView

    private lateinit var clSeekbar: ConstraintLayout

    private lateinit var tvDesc1: TextView
    private lateinit var tvDesc2: TextView
    private lateinit var tvDeviceConnection: TextView

    private lateinit var h1: TextView
    private lateinit var h2: TextView

    private var rgUnit: RadioGroup? = null
    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null


    /**
     * Registered with observeForever, so it outlives the view lifecycle; the observer is kept in a
     * field so this exact instance can be removed later.
     */
    private fun observeUpdateStatus() {
        observer = Observer {
            // Status events are ignored while the update popup is absent or hidden.
            if (popUpWindow != null && popUpWindow!!.isShowing) {
                when (it.first) {
                    // update in progress: show the progress bar and percentage
                    2 -> {
                        // The layout switch runs once per update run; later progress events only
                        // move the seekbar. Statuses 1 and 0 reset the flag so the next run
                        // switches again.
                        if (uiChanges == 0) {
                            uiChanges = 1
                            if (GlobalParams.firmwareUpdateSlug == DeviceSlug.RINGER_FIRMWARE) {
                                pBtnUpdate.visibility = GONE
                                llWarning.visibility = GONE
                            } else {
                                rlCourseName.visibility = GONE
                                pBtnUpdate.visibility = GONE
                            }
                            clSeekbar.visibility = VISIBLE
                            rlBack.visibility = GONE
                            tvDesc1.visibility = GONE
                            tvDesc2.visibility = GONE
                            llWarning.visibility=GONE
                        }
                        // The second value is used as a percentage, e.g. 42 shows "42%".
                        progressSeekbar.progress = it.second
                        tvProgressPercent.text = "${it.second}%"
                    }
                    // Status 1 returns to the pre-update view with progress cleared.
                    1 -> {
                        uiChanges = 0
                        progressSeekbar.progress = 0
                        clSeekbar.visibility = GONE
                        tvDesc1.visibility = VISIBLE
                        tvDesc2.visibility = VISIBLE
                        rlBack.visibility = VISIBLE
                    }
                    // update failed
                    0 -> {
                        pvDeviceImage.scaleType=ImageView.ScaleType.FIT_CENTER
                        pvDeviceImage.setImageResource(R.drawable.redcross)
                        h1.text = getString(R.string.update)
                        h2.text = getString(R.string.failed)
                        tvDeviceConnection.visibility = VISIBLE
                        btnBack.visibility = VISIBLE
                        clSeekbar.visibility = GONE
                        rlBack.visibility = VISIBLE
                        pBtnUpdate.visibility = GONE
                        llWarning.visibility=GONE
                        tvDesc1.visibility = GONE
                        tvDesc2.visibility = GONE
                        uiChanges = 0
                    }
                }
            }

        }
        OtaReactModule.updateStatusLiveData.observeForever(observer!!)
    }

    var selectedDevice: DeviceDetailsModel.Device? = null

    private fun onUpdateAvailable() {
        // Tied to viewLifecycleOwner, so it must be called after the view exists.
        OtaReactModule.updateAvailableLiveData.observe(viewLifecycleOwner) {
            // DeviceSlug.valueOf throws if the slug is not an exact constant name; a null slug
            // skips both branches.
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) setUpOnDeviceSelectionChange(GlobalParams.mPlayerPlusDevice)
            else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) setUpOnDeviceSelectionChange(GlobalParams.mRingerDevice)
        }
    }

     private fun unitChangeListener() {
        unitChangeListener = null
        // Yards map to units 0 and meters to 1. Any other checked id leaves units unchanged but
        // still sends the current value.
        unitChangeListener = RadioGroup.OnCheckedChangeListener { group, i ->
            if (i == R.id.rd_yard) {
                selectedDevice?.units = 0
                selectedDevice?.deviceUnit = "yards"
            } else if (i == R.id.rd_mtr) {
                selectedDevice?.units = 1
                selectedDevice?.deviceUnit = "meters"
            }
            // selectedDevice must be non-null here, or the !! on units throws.
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) onDeviceSettingsChangeToReact("ringer_units",
                selectedDevice?.units!!) else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                onDeviceSettingsChangeToReact("playmaker_units", selectedDevice?.units!!);
                // Set before setUpUserDevices so that call sees the change came from the user.
                isUnitChangedManually = true
                setUpUserDevices(selectedDevice)
            } else onDeviceSettingsChangeToReact("units", selectedDevice?.units!!)
        }
        rgUnit?.setOnCheckedChangeListener(unitChangeListener)
    }

}
