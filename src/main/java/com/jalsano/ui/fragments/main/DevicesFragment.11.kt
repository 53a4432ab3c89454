package com.jalsano.ui.fragments.main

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

/**
 * Fragment whose no-device view highlights one of several device cards and fills in a shared
 * image, text and description for the chosen one.
 */
class DevicesFragment : Fragment() {
    private var rlPlayer: RelativeLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var rlRinger: RelativeLayout? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var rlPlayer2: RelativeLayout? = null
    private var ivPlayerText2: ShapeableImageView? = null
    private var deviceImage2: ImageView? = null
    private var deviceText2: ShapeableImageView? = null
    private var tvPlayerText: TextView? = null
    private var tvRingerText: TextView? = null
    private var tvPlayerGoText: TextView? = null
    private var tvPlayMakerText: TextView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var tvGo: TextView? = null
    private var deviceDesc2: TextView? = null
    private var ctx: Context? = null
    /**
     * player_p is the slug in effect until setUpDeviceNotRegister is first called.
     */
    private var selectedDeviceSlug: DeviceSlug = DeviceSlug.player_p
    private lateinit var btnGetYours: AppCompatButton
    private var layoutDevice: LinearLayout? = null
    private var layoutNoDevice: ConstraintLayout? = null

     // Shows the no-device layout and highlights the card, image and text of the chosen device.
     private fun setUpDeviceNotRegister(slug: DeviceSlug){
        layoutDevice?.visibility=View.GONE
        layoutNoDevice?.visibility=View.VISIBLE
        // The slug is stored before the when, so it is kept even when no branch matches.
        selectedDeviceSlug=slug
        // A slug without a branch only swaps the layouts and stores the slug. Every card, image
        // and text keeps its previous look.
        when(selectedDeviceSlug) {
            DeviceSlug.player_p  -> {
                // Each branch gives the chosen card box_fill_12 and resets the others to
                // box_outline_12. Exactly one card ends up filled no matter which slug came
                // before.
                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                deviceText2?.setImageResource(R.drawable.player_plus_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                // Text colours, the plus icons and the go tint are repainted only when isDarkMode
                // is 0 or 2. For any other value, they keep whatever an earlier call set, while
                // backgrounds and images still change.
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2){
                    // The !! throws NullPointerException if ctx is null. So whenever isDarkMode is
                    // 0 or 2, ctx must be set before this runs. Elsewhere a null ctx is skipped by
                    // ?. instead.
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    // Only the chosen device's plus icon gets path_plus_black; the other gets
                    // path_plus. With ringer or player_go selected, both show path_plus.
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_FF))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker)
                // btnGetYours is lateinit, so it must be assigned before any call. Otherwise this
                // throws UninitializedPropertyAccessException.
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            DeviceSlug.ringer  -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ringer_image)
                deviceText2?.setImageResource(R.drawable.ringer_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ringer_image)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_FF))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_display)
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            DeviceSlug.player_go  -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText2?.setImageResource(R.drawable.player_go_text)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                deviceImage2?.setImageResource(R.drawable.player_go_image)
                deviceText2?.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    // The go and playmaker_plus branches use the opposite tint and text colours
                    // for rlPlayerGo and tvGo from the player_p, ringer and player_p2 branches.
                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_OD))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker)
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            DeviceSlug.playmaker_plus  -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ic_playmaker)
                deviceText2?.setImageResource(R.drawable.playmaker_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_OD))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_golf_watch)
                // Only playmaker_plus uses get_yours2 for the button. Every other handled slug
                // sets get_yours, so switching away restores it.
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours2)
            }
            // This branch never touches rlPlayMaker, tvPlayMakerText or ivPlayMaker. Switching
            // here from playmaker_plus leaves that card filled and its text and icon as they were.
            DeviceSlug.player_p2 -> {
                rlPlayer2?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text_black)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_FF))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker)
                // player_p2 reuses the player_p image but sets deviceText2 to the player_plus_2
                // text. Here ivPlayerText2 is also switched to its black variant.
                deviceText2?.setImageResource(R.drawable.player_plus_2_text)
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            else -> {}
        }
    }

}
