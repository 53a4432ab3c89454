package com.jalsano.ui.fragments.tournament

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.jalsano.R
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.google.android.material.imageview.ShapeableImageView

class TournamentDevicesFragment : Fragment() {

    private var ctx: Context? = null
    private var tvPlayerText: TextView? = null
    private var tvRingerText: TextView? = null
    private var tvPlayerGoText: TextView? = null
    private var tvPlayMakerText: TextView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var tvGo: TextView? = null
    private var deviceImage2: ImageView? = null
    private var deviceText2: ShapeableImageView? = null
    private var deviceDesc2: TextView? = null
    private var rlPlayer: RelativeLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var rlRinger: RelativeLayout? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var layoutNoDevice: ConstraintLayout? = null
    private var layoutDevice: LinearLayout? = null
    private lateinit var btnGetYours: AppCompatButton
    /**
     * Initial selection before setUpDeviceNotRegister has run.
     */
    private var selectedDeviceSlug: DeviceSlug = DeviceSlug.player_p

    // Shows the panel for an unregistered device and highlights the selected slug's box, image and texts.
    private fun setUpDeviceNotRegister(slug: DeviceSlug) {
        layoutDevice?.visibility = View.GONE
        layoutNoDevice?.visibility = View.VISIBLE
        // Stored before any styling, so the selection updates even for slugs that fall through to
        // the empty else branch.
        selectedDeviceSlug = slug
        when (slug) {
            DeviceSlug.ringer -> {
                // Each branch sets all four boxes, filling the selected one and outlining the
                // rest, so the earlier highlight never carries over.
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)

                deviceImage2?.setImageResource(R.drawable.ringer_image)
                deviceText2?.setImageResource(R.drawable.ringer_text)
                // Text colours, plus icons and the Go tint are only changed when isDarkMode is 0
                // or 2. For any other value they keep the colours from the previous selection, so
                // they can disagree with the box highlighted above.
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    // If ctx is null, the !! throws a NullPointerException here. Outside this
                    // branch a null ctx only leaves the description and button text null.
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    // The Go pill is tinted c_FF with c_OD text, and the two swap in the player_go
                    // and playmaker_plus branches.
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_display);
                // btnGetYours is lateinit, so this throws UninitializedPropertyAccessException if
                // it has not been assigned before this method runs.
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours);
            }
            DeviceSlug.player_p -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)

                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                deviceText2?.setImageResource(R.drawable.player_plus_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    // Each plus icon turns black only when its own device is selected. Otherwise
                    // it uses path_plus.
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker);
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours);
            }
            DeviceSlug.player_go -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)

                deviceImage2?.setImageResource(R.drawable.player_go_image)
                deviceText2?.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                // player_go reuses the same speaker description as player_p. Only the images tell
                // the two apart.
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker);
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours);
            }
            DeviceSlug.playmaker_plus -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ic_playmaker)
                deviceText2?.setImageResource(R.drawable.playmaker_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_golf_watch);
                // Only playmaker_plus uses get_yours2 for the button. The other three use
                // get_yours.
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours2);
            }
            else -> {}
        }
    }
}
