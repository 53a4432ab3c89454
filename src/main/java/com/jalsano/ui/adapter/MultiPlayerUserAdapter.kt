/*
 * Renders one player tile per LeaderBoardDataModel in list, and when isLeader is true adds one
 * trailing "add" tile past the end of the list. onCreateViewHolder inflates each tile and
 * onBindViewHolder passes the shared list, context and listener to ViewHolder.bind. bind styles
 * the tile from the entry's isSelected and isLeader flags and from the global
 * GlobalParams.courseDetailsModel.isDarkMode value. Every tile, the add tile included, reports
 * taps through OnPlayerSelectListener, so a tapped position equal to list.size means the add tile.
 */
package com.jalsano.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.LeaderBoardDataModel
import com.jalsano.ui.custom.TextViewOutline

/**
 * The adapter reads list on every bind and keeps no copy, so changes to it only appear after the
 * caller calls the adapter's notify methods.
 */
class MultiPlayerUserAdapter(
    val list: ArrayList<LeaderBoardDataModel>,
    val ctx: Context,
    private val listener: OnPlayerSelectListener,
    private val isLeader: Boolean = false
) :
    RecyclerView.Adapter<MultiPlayerUserAdapter.ViewHolder>() {
    interface OnPlayerSelectListener {
        fun onPlayerSelect(position: Int)
    }

    /**
     * Looks up its child views once in init, so each bind only updates cached references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootCard: CardView
        private val ivProfilePic: ImageView
        private val ivProfilePic2: ImageView
        private val tvProfileName: TextViewOutline
        private val leaderIcon: ImageView

        init {
            leaderIcon = itemView.findViewById(R.id.iv_icon)
            rootCard = itemView.findViewById(R.id.root_card)
            ivProfilePic = itemView.findViewById(R.id.iv_profile)
            ivProfilePic2 = itemView.findViewById(R.id.iv_add)
            tvProfileName = itemView.findViewById(R.id.tv_profile_name)
        }

        /**
         * Any position below list.size shows that player and any other position becomes the add
         * tile. Because views are recycled, each branch sets the visibility and typeface it
         * depends on instead of relying on the inflated defaults.
         */
        fun bind(
            list: ArrayList<LeaderBoardDataModel>,
            position: Int,
            ctx: Context,
            listener: OnPlayerSelectListener
        ) {
            if (position < list.size) {
                ivProfilePic.isVisible = true
                ivProfilePic2.isGone = true
                tvProfileName.text = list[position].name
                // Resets the background first, so a recycled card that last showed a selected
                // entry does not keep the selected colour.
                rootCard.setCardBackgroundColor(ctx.getColor(R.color.transparent))
                if (list[position].isSelected) {
                    // Every isDarkMode value except 0 and 2 takes this branch, for example 1. A
                    // value of 0 or 2 also sets the name colour to c_OD.
                    if ((GlobalParams.courseDetailsModel.isDarkMode != 0) && (GlobalParams.courseDetailsModel.isDarkMode != 2)) {
                        rootCard.setCardBackgroundColor(ctx.getColor(R.color.c_FF))

                    } else {
                        rootCard.setCardBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvProfileName.setTextColor(ctx.getColor(R.color.c_OD))

                    }
                    if (list[position].isLeader) {
                        leaderIcon.isVisible = true
                        // The leader icon drawable follows the same isDarkMode test as the
                        // background above.
                        if ((GlobalParams.courseDetailsModel.isDarkMode != 0) && (GlobalParams.courseDetailsModel.isDarkMode != 2)) {
                            leaderIcon.setImageResource(R.drawable.jalsano_icon_svg)

                        } else {
                            leaderIcon.setImageResource(R.drawable.app_icon_black_svg)

                        }
                    } else {
                        leaderIcon.isGone = true

                    }
                    tvProfileName.setTypeface(tvProfileName.typeface, Typeface.BOLD)
                } else {
                    // An unselected name gets c_FF text only when isDarkMode is 0 or 2.
                    if ((GlobalParams.courseDetailsModel.isDarkMode == 0) || (GlobalParams.courseDetailsModel.isDarkMode == 2)) {
                        tvProfileName.setTextColor(ctx.getColor(R.color.c_FF))

                    }
                    if (list[position].isLeader) {
                        leaderIcon.isVisible = true
                        // Unlike a selected leader, an unselected leader always shows
                        // jalsano_icon_svg whatever the mode.
                        leaderIcon.setImageResource(R.drawable.jalsano_icon_svg)
                    } else {
                        leaderIcon.isGone = true

                    }
                    tvProfileName.setTypeface(tvProfileName.typeface, Typeface.NORMAL)
                }

                // A full avatar-service URL loads unchanged. Any other value is treated as a path
                // and appended to the media base URL, so "p.png" becomes that base followed by
                // "p.png".
                if (list[position].image.contains("https://ui-avatars.com/api/")) {
                    ivProfilePic.load(list[position].image) {
                        crossfade(true)
                    }

                } else {
                    ivProfilePic.load(
                        "https://media.example/app/${
                            list[position].image
                        }"
                    ) {
                        crossfade(true)
                    }
                }

                if (list[position].has_joined) {
                    rootCard.alpha = 1f
                    rootCard.isClickable = true
                    rootCard.isEnabled = true
                } else {
                    rootCard.alpha = 1f
                    rootCard.isClickable = true
                    rootCard.isEnabled = true
                }
            } else {
                // This is the add tile, which only exists when getItemCount reserved the extra
                // slot for a leader.
                rootCard.setCardBackgroundColor(ctx.getColor(R.color.transparent))
                if ((GlobalParams.courseDetailsModel.isDarkMode == 0) || (GlobalParams.courseDetailsModel.isDarkMode == 2)) {
                    tvProfileName.setTextColor(ctx.getColor(R.color.c_FF))
                }
                leaderIcon.isGone = true
                tvProfileName.text = ctx.getString(R.string.add)
                ivProfilePic.isGone = true
                ivProfilePic2.isVisible = true
                tvProfileName.setTypeface(tvProfileName.typeface, Typeface.NORMAL)
                rootCard.alpha = 1f
                rootCard.isClickable = true
                rootCard.isEnabled = true
            }
            // adapterPosition is read when the tap happens, not at bind time, so a tap still
            // reports the right index after items shift. It is -1 if the item was removed before
            // layout.
            rootCard.setOnClickListener {
                listener.onPlayerSelect(adapterPosition)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.add_player_single_block, parent, false)
        return ViewHolder(view)
    }

    // The leader gets one extra slot for the "add player" tile
    override fun getItemCount(): Int {
        // For example, three players give four items, and position 3 is bound as the add tile.
        return if (isLeader)
            list.size + 1
        else
            list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.bind(list, position, ctx, listener)
    }
}
