/*
 * Binds one row per shot into a list of shot-tracking cards and routes taps on a row's reset
 * button back to the host through OnResetClubCallback with that row's id. The adapter supplies the
 * layout and the list, and ViewHolderShot does the work: bind styles the card from the row's flags
 * and a global mode value, and onClicks wires the button. Every bind sets visibility, tint and
 * colors again, because RecyclerView reuses holders and any property a branch leaves alone keeps
 * the value from the row shown before. Labels come from the global language model.
 */
package com.jalsano.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ShotTrackingDataModel
import com.jalsano.utils.toYards
import com.google.android.material.imageview.ShapeableImageView

import java.util.ArrayList

/**
 * The caller owns list, which is exposed as a public mutable ArrayList; after changing it the
 * caller must send RecyclerView the matching notify call, or positions and click ids drift from
 * what is on screen. ctx resolves colors and color state lists in bind.
 */
class ShotTrackingAdapter(
    val list: ArrayList<ShotTrackingDataModel>,
    private val callback: OnResetClubCallback,
    private val ctx: Context
) : RecyclerView.Adapter<ShotTrackingAdapter.ViewHolderShot>() {

    /**
     * There is a single view type, so every row, shot or placeholder, inflates the same layout.
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderShot {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.shot_tracking_empty_block, parent, false)
        return ViewHolderShot(view)
    }

    override fun getItemCount(): Int = list.size


    /**
     * bind runs before onClicks on each bind; onClicks sets the button listener again, which
     * replaces the previous one instead of stacking another.
     */
    override fun onBindViewHolder(holder: ViewHolderShot, position: Int) {
        holder.apply {
            bind(list, position, ctx)
            onClicks(list, callback)
        }
    }

    /**
     * Each view is looked up once when the holder is created and then reused for every row this
     * holder shows.
     */
    class ViewHolderShot(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvShotNumber: TextView = itemView.findViewById(R.id.tv_shot_number)
        private val clubIcon: ShapeableImageView = itemView.findViewById(R.id.iv_club_icon)
        private val tvClubName: TextView = itemView.findViewById(R.id.tv_club_name)
        private val tvClubDistance: TextView = itemView.findViewById(R.id.tv_club_distance)
        private val tvClubUnit: TextView = itemView.findViewById(R.id.tv_club_distance_unit)
        private val tvShotText: TextView = itemView.findViewById(R.id.tv_shot_text)
        private val cardDash: CardView = itemView.findViewById(R.id.card_empty)
        private val clShotRoot: ConstraintLayout = itemView.findViewById(R.id.cl_shot_root)
        private val rlShot: RelativeLayout = itemView.findViewById(R.id.rl_shot)
        private val btnReset: AppCompatButton = itemView.findViewById(R.id.btn_reset)


        /**
         * Chooses among three looks: a selected shot, an unselected shot, or an empty placeholder
         * for a row with no shot yet.
         */
        fun bind(list: ArrayList<ShotTrackingDataModel>, position: Int, ctx: Context) {

            tvShotNumber.text = list[position].shotNo.toString()
            // When GlobalParams.languageModel is null these labels are set to null, and the
            // TextViews show nothing.
            tvShotText.text = GlobalParams.languageModel?.shot
            btnReset.text = GlobalParams.languageModel?.reset


            if (list[position].isShot) {
                if (list[position].isSelected) {
                    clShotRoot.setBackgroundResource(R.drawable.box_corners_fill_custom_11)
                    // Only isDarkMode values 0, 1 and 2 have branches; with any other value the
                    // tint and text colors stay as an earlier bind left them on this holder.
                    when (GlobalParams.courseDetailsModel.isDarkMode) {
                        0 -> {
                            rlShot.backgroundTintList =
                                AppCompatResources.getColorStateList(ctx, R.color.c_1A)
                            tvShotText.setTextColor(ctx.getColor(R.color.c_OD))
                            tvClubDistance.setTextColor(ctx.getColor(R.color.c_OD))
                            tvClubUnit.setTextColor(ctx.getColor(R.color.c_OD))
                            tvClubName.setTextColor(ctx.getColor(R.color.c_OD))

                        }

                        // Mode 1 changes only the tint; text colors keep whatever an earlier bind
                        // set on this holder.
                        1 -> {
                            rlShot.backgroundTintList =
                                AppCompatResources.getColorStateList(ctx, R.color.c_F3)
                        }

                        2 -> {
                            rlShot.backgroundTintList =
                                AppCompatResources.getColorStateList(ctx, R.color.black)
                            tvShotNumber.setTextColor(ctx.getColor(R.color.c_FF))
                            tvShotText.setTextColor(ctx.getColor(R.color.black))
                            tvClubDistance.setTextColor(ctx.getColor(R.color.black))
                            tvClubUnit.setTextColor(ctx.getColor(R.color.black))
                            tvClubName.setTextColor(ctx.getColor(R.color.black))
                        }
                    }

                    // The reset button shows only on a selected shot.
                    btnReset.visibility = View.VISIBLE
                    // Both shot branches build the icon address from clubIconLight. Coil
                    // crossfades the image in and shows the app icon if loading fails.
                    val url: String =
                        "https://assets.example/app/" + list[position].clubIconLight
                    clubIcon.load(url) {
                        crossfade(true)
                        error(R.drawable.jalsano_icon_svg)

                    }

                } else {
                    clShotRoot.setBackgroundResource(R.color.transparent)
                    rlShot.backgroundTintList = ColorStateList.valueOf(R.attr.c_27_E4_27)
                    when (GlobalParams.courseDetailsModel.isDarkMode) {
                        0 -> {
                            rlShot.backgroundTintList =
                                AppCompatResources.getColorStateList(ctx, R.color.c_27)
                            tvShotText.setTextColor(ctx.getColor(R.color.c_FF))
                            tvClubDistance.setTextColor(ctx.getColor(R.color.c_FF))
                            tvClubUnit.setTextColor(ctx.getColor(R.color.c_FF))
                            tvClubName.setTextColor(ctx.getColor(R.color.c_FF))
                        }

                        1 -> {
                            rlShot.backgroundTintList =
                                AppCompatResources.getColorStateList(ctx, R.color.c_E4)
                        }

                        2 -> {
                            rlShot.backgroundTintList =
                                AppCompatResources.getColorStateList(ctx, R.color.c_27)
                            tvShotNumber.setTextColor(ctx.getColor(R.color.c_FF))
                            tvShotText.setTextColor(ctx.getColor(R.color.c_FF))
                            tvClubDistance.setTextColor(ctx.getColor(R.color.c_FF))
                            tvClubUnit.setTextColor(ctx.getColor(R.color.c_FF))
                            tvClubName.setTextColor(ctx.getColor(R.color.c_FF))
                        }
                    }
                    val url: String =
                        "https://assets.example/app/" + list[position].clubIconLight
                    clubIcon.load(url) {
                        crossfade(true)
                        error(R.drawable.jalsano_icon_svg)
                    }

                    // GONE frees the button's space for rows from history; INVISIBLE keeps the
                    // space, so live rows line up with the selected row.
                    if (list[position].isFromHistory) {
                        btnReset.visibility = View.GONE
                    } else {
                        btnReset.visibility = View.INVISIBLE
                    }
                }
                // A clubUnit of exactly "meters" shows the raw distance with "M", so 150 shows
                // "150 M". Any other value, including a different case, goes through toYards() and
                // shows "Y".
                val unit: String
                if (list[position].clubUnit == "meters") {
                    tvClubDistance.text = list[position].distance.toString()
                    unit = "M"
                } else {
                    tvClubDistance.text = list[position].distance.toYards()
                    unit = "Y"
                }
                tvClubUnit.text = unit

                // For an empty club name the row shows "--" and the local club drawable; this
                // later load takes over the image view from the remote load started above.
                if (list[position].clubName != "") {
                    tvClubName.text = list[position].clubName
                } else {
                    tvClubName.text = "--"
                    clubIcon.load(R.drawable.shot_tracking_club_icon)
                }
                // Shot rows restore these views explicitly because a recycled holder may last have
                // shown the placeholder, which hides them.
                clubIcon.visibility = View.VISIBLE
                tvClubName.visibility = View.VISIBLE
                tvClubDistance.visibility = View.VISIBLE
                tvClubUnit.visibility = View.VISIBLE
                cardDash.visibility = View.GONE
            } else {
                // Placeholder branch: there is no club data, so the dashed card stands in for it.
                clShotRoot.setBackgroundResource(R.color.transparent)
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlShot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_27)
                        tvShotText.setTextColor(ctx.getColor(R.color.c_FF))
                        tvClubDistance.setTextColor(ctx.getColor(R.color.c_FF))
                        tvClubUnit.setTextColor(ctx.getColor(R.color.c_FF))
                        tvClubName.setTextColor(ctx.getColor(R.color.c_FF))
                    }

                    1 -> {
                        rlShot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_E4)
                    }

                    2 -> {
                        rlShot.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_27)
                        tvShotNumber.setTextColor(ctx.getColor(R.color.c_FF))
                        tvShotText.setTextColor(ctx.getColor(R.color.c_FF))
                        tvClubDistance.setTextColor(ctx.getColor(R.color.c_FF))
                        tvClubUnit.setTextColor(ctx.getColor(R.color.c_FF))
                        tvClubName.setTextColor(ctx.getColor(R.color.c_FF))
                    }
                }
                // INVISIBLE, not GONE, keeps the hidden views' space so placeholder rows keep the
                // same size as shot rows.
                clubIcon.visibility = View.INVISIBLE
                tvClubName.visibility = View.INVISIBLE
                tvClubDistance.visibility = View.INVISIBLE
                tvClubUnit.visibility = View.INVISIBLE
                cardDash.visibility = View.VISIBLE
                btnReset.visibility = View.GONE
            }

        }


        /**
         * Reads adapterPosition when the button is clicked, not the position bound earlier, so a
         * row that has moved reports the id now at its place in list.
         */
        fun onClicks(list :ArrayList<ShotTrackingDataModel>, callback: OnResetClubCallback){
            btnReset.setOnClickListener {
                // NO_POSITION means the row is being removed or its layout is pending; indexing
                // list with it would fail, so the click is dropped.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                callback.onResetClub(
                    list[adapterPosition].id)

            }
        }

    }

    /**
     * Implemented by the host; it receives the id of the shot whose reset button was pressed.
     */
    interface OnResetClubCallback {
        fun onResetClub(id: String)
    }

}
