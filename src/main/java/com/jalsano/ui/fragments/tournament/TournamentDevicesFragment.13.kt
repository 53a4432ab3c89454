package com.jalsano.ui.fragments.tournament

import android.util.Pair
import android.view.View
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

class TournamentDevicesFragment : Fragment() {
    private lateinit var progressSeekbar: SeekBar
    private lateinit var rlCourseName: RelativeLayout
    private lateinit var tvDeviceConnection: TextView
    private lateinit var rlBack: RelativeLayout
    private lateinit var llWarning: LinearLayoutCompat
    private lateinit var btnBack: TextView
    private lateinit var tvDesc1: TextView
    private lateinit var h1: TextView
    private lateinit var h2: TextView
    private lateinit var tvDesc2: TextView
    private lateinit var pBtnUpdate: AppCompatButton
    private lateinit var clSeekbar: ConstraintLayout
    private lateinit var tvProgressPercent: TextView
    private var isUnitChangedManually: Boolean = false
    private var popUpWindow: PopupWindow? = null
    
    private var uiChanges: Int = 0

    internal var selectedDevice: DeviceDetailsModel.Device? = null

    private var observer: Observer<Pair<Int, Int>>? = null

    // Updates the popup for OTA status: 2 shows progress, 1 resets the progress view, 0 shows the failure state.
    private fun observeUpdateStatus() {
        // Events arrive only while the popup is showing; with it closed they are dropped, not
        // queued.
        observer = Observer<Pair<Int, Int>> {
            if (popUpWindow != null && popUpWindow!!.isShowing) {
                if (it.first == 2) {
                    // uiChanges makes the layout switch run once per update; later progress events
                    // only move the bar. Statuses 1 and 0 reset it so the next update switches the
                    // layout again.
                    if (uiChanges == 0) {
                        uiChanges = 1

                        if (GlobalParams.firmwareUpdateSlug == DeviceSlug.RINGER_FIRMWARE) {
                            pBtnUpdate.visibility = View.GONE
                            llWarning.visibility = View.GONE
                        } else {
                            rlCourseName.visibility = View.GONE
                            pBtnUpdate.visibility = View.GONE
                        }
                        clSeekbar.visibility = View.VISIBLE
                        rlBack.visibility = View.GONE
                        tvDesc1.visibility = View.GONE
                        tvDesc2.visibility = View.GONE
                        llWarning.visibility = View.GONE
                    }

                    // it.second is a percentage, so 45 gives a bar at 45 and the label "45%".
                    progressSeekbar.progress = it.second
                    tvProgressPercent.text = "${it.second}%"
                    return@Observer

                } else if (it.first == 1) {
                    uiChanges = 0

                    progressSeekbar.progress = 0

                    clSeekbar.visibility = View.GONE
                    tvDesc1.visibility = View.VISIBLE
                    tvDesc2.visibility = View.VISIBLE

                    rlBack.visibility = View.VISIBLE

                } else if (it.first == 0) {

                    pvDeviceImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    pvDeviceImage.setImageResource(R.drawable.redcross)

                    h1.text = getString(R.string.update)
                    h2.text = getString(R.string.failed)
                    tvDeviceConnection.visibility = View.VISIBLE

                    btnBack.visibility = View.VISIBLE

                    clSeekbar.visibility = View.GONE
                    rlBack.visibility = View.VISIBLE

                    pBtnUpdate.visibility = View.GONE
                    llWarning.visibility = View.GONE
                    tvDesc1.visibility = View.GONE
                    tvDesc2.visibility = View.GONE

                    uiChanges = 0

                }
            }
        }
        // observeForever is not tied to any lifecycle; the observer is held in a field so the same
        // instance can later be passed to removeObserver.
        OtaReactModule.updateStatusLiveData.observeForever(observer!!)
    }

    private lateinit var pvDeviceImage: ShapeableImageView
    private fun onUpdateAvailable() {
        // viewLifecycleOwner is only available while the fragment has a view, so this must be
        // called after the view is created.
        OtaReactModule.updateAvailableLiveData.observe(
            viewLifecycleOwner
        )
        {
            // DeviceSlug.valueOf throws IllegalArgumentException for a slug that matches no
            // constant; a null slug compares as null and matches neither branch.
            if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.player_p) {
                setUpOnDeviceSelectionChange(GlobalParams.mPlayerPlusDevice)
            } else if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.ringer) {
                setUpOnDeviceSelectionChange(GlobalParams.mRingerDevice)
            }
        }
    }

    private var rgUnit: RadioGroup? = null
    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null
    private fun unitChangeListener() {
        unitChangeListener = null
        unitChangeListener = RadioGroup.OnCheckedChangeListener { _, i ->

            if (i == R.id.rd_yard) {
                selectedDevice?.units = 0
                selectedDevice?.deviceUnit = "yards"
            } else if (i == R.id.rd_mtr) {
                selectedDevice?.units = 1
                selectedDevice?.deviceUnit = "meters"
            }
            if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.ringer) {
                onDeviceSettingsChangeToReact(
                    "ringer_units",
                    selectedDevice?.units!!
                )
            } else {
                if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.playmaker_plus) {
                    onDeviceSettingsChangeToReact("playmaker_units", selectedDevice?.units!!)
                    // Set before setUpUserDevices so that call sees the change came from the user.
                    isUnitChangedManually = true
                    setUpUserDevices(selectedDevice)
                } else {
                    onDeviceSettingsChangeToReact(
                        "units",
                        selectedDevice?.units!!
                    )
                }

            }


        }
         rgUnit?.setOnCheckedChangeListener(unitChangeListener)
    }

}
