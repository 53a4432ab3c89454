/*
 * Binds one leaderboard row per entry: rank, avatar, name, handicap, and a score area. What the
 * score area shows depends on whether the player has played a hole and whether the event scores by
 * points. Rows are independent, except that the last row hides its divider.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.jalsano.R
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.ui.custom.TextViewOutline
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView

class TournamentLeaderBoardAdapter(
    private val list: List<TournamentLeaderBoardDataModel>
) : RecyclerView.Adapter<TournamentLeaderBoardAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.leader_board_dialog_single_block, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvSerialNo: MaterialTextView = itemView.findViewById(R.id.tv_leader_serial_no)
        private val ivProfile: ShapeableImageView = itemView.findViewById(R.id.iv_profile)
        private val tvProfileName: TextViewOutline = itemView.findViewById(R.id.tv_profile_name)
        private val tvHcp: MaterialTextView = itemView.findViewById(R.id.tv_hcp)
        private val tvTot: MaterialTextView = itemView.findViewById(R.id.tv_tot)
        private val tvThru: MaterialTextView = itemView.findViewById(R.id.tv_thru)
        private val tvR1: MaterialTextView = itemView.findViewById(R.id.tv_r1)
        private val viewDivider: View = itemView.findViewById(R.id.view_divider)

        fun bind(
            list: List<TournamentLeaderBoardDataModel>,
            position: Int
        ) {

            val data = list[position]
            tvSerialNo.text = data.position

            // An image value that already contains the avatar-service URL is loaded as given. Any
            // other value is treated as a file name appended to the media base address.
            if(data.userImage.contains("https://ui-avatars.com/api/")) {
                ivProfile.load(data.userImage)
            }else {
                ivProfile.load("https://media-bucket.example/app-assets/${data.userImage}")
            }

            tvProfileName.text = data.userName
            tvHcp.text = data.handicap

            if (position == list.lastIndex) {
                // INVISIBLE keeps the divider's space on the last row, unlike GONE.
                viewDivider.visibility = View.INVISIBLE
            } else {
                viewDivider.visibility = View.VISIBLE
            }

            // The color is reset to the default on every bind, because a recycled holder may still
            // carry the under-par color from an earlier row.
            tvTot.setTextColor(itemView.context.getColor(R.color.c_FF))

            if (list[position].hole_played) {
                if (!list[position].isPts) {
                    // Scores are shown relative to par: 0 shows "E", -3 shows "-3" in the
                    // highlight color, and 2 shows "+2".
                    tvTot.text = if (data.tot == 0) {
                        "E"
                    } else if (data.tot < 0) {
                        data.tot.toString()
                    } else {
                        "+" + data.tot
                    }

                    if (data.tot < 0) {
                        tvTot.setTextColor(itemView.context.getColor(R.color.c_D8))
                    }
                } else {
                    // Points events show the points value instead of the par-relative score.
                    tvTot.text = list[position].pts.toString()
                }

                tvThru.text = data.thru
                tvR1.text = data.r1.toString()
            } else {
                // Players with no hole played show dashes in all three score columns.
                tvTot.text = "-"
                tvThru.text = "-"
                tvR1.text = "-"
            }
        }
    }
}
