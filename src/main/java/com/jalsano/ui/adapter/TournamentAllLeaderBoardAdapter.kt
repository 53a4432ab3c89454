/*
 * Shows a tournament leaderboard in which each row lists a player's place, photo, rank arrow,
 * name, handicap and score columns. A row whose isClicked flag is set expands to show its hole
 * list in a nested RecyclerView. The adapter only reads the data: a tap on the row's click area
 * passes the row position to ItemCallback, so the expanded look changes only after isClicked
 * changes and the row is bound again. Text colors depend on isClicked first and on
 * GlobalParams.courseDetailsModel.isDarkMode otherwise, while the score columns depend on
 * hole_played and isPts.
 */
package com.jalsano.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView

import java.util.ArrayList

class TournamentAllLeaderBoardAdapter(
    private val list: List<TournamentLeaderBoardDataModel>,
    private val callback: ItemCallback
) : RecyclerView.Adapter<TournamentAllLeaderBoardAdapter.ViewHolder>() {

    /**
     * Receives the tapped row's adapterPosition as read at click time.
     */
    interface ItemCallback {
        fun onItemClicked(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.leader_board_all_single_block, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position, callback)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvSerialNo = itemView.findViewById<MaterialTextView>(R.id.tv_leader_serial_no)
        private val ivProfile = itemView.findViewById<ShapeableImageView>(R.id.iv_profile)
        private val ivArrow = itemView.findViewById<ShapeableImageView>(R.id.iv_arrow)
        private val tvArrowCount = itemView.findViewById<MaterialTextView>(R.id.tv_arrow_count)
        private val tvProfileName = itemView.findViewById<MaterialTextView>(R.id.tv_profile_name)
        private val tvHcp = itemView.findViewById<MaterialTextView>(R.id.tv_hcp)
        private val tvTot = itemView.findViewById<MaterialTextView>(R.id.tv_tot)
        private val tvThru = itemView.findViewById<MaterialTextView>(R.id.tv_thru)
        private val tvR1 = itemView.findViewById<MaterialTextView>(R.id.tv_r1)
        private val viewDivider = itemView.findViewById<View>(R.id.view_divider)
        private val viewDivider2 = itemView.findViewById<View>(R.id.view_divider2)
        private val clRoot = itemView.findViewById<ConstraintLayout>(R.id.cl_root)
        private val rvHoleData = itemView.findViewById<RecyclerView>(R.id.rv_hole_data)
        private val viewOnClick = itemView.findViewById<View>(R.id.view_onclick)

        /**
         * Sets every color, visibility and text on each call, so a recycled holder carries nothing
         * over from the row it showed before.
         */
        fun bind(
            list: List<TournamentLeaderBoardDataModel>,
            position: Int,
            callback: ItemCallback,
        ) {
            val data = list[position]
            // A null hole list becomes an empty one, so the nested adapter always gets a list; a
            // new TournamentHoleDetailsAdapter is made on every bind.
            val listOfHole = data.listOfHole ?: ArrayList()
            val adapter = TournamentHoleDetailsAdapter(listOfHole)
            rvHoleData.adapter = adapter
            adapter.notifyDataSetChanged()

            tvSerialNo.text = data.position
            // An image string that already contains the avatar service address is loaded as it is;
            // any other string is treated as a path and appended to the asset base address.
            if (data.userImage.contains("https://ui-avatars.com/api/"))
                ivProfile.load(data.userImage)
            else
                ivProfile.load("https://assets.example/app/" + data.userImage)

            tvArrowCount.text = data.rank.toString()
            ivArrow.setImageResource(data.positionProgressArrow)
            tvProfileName.text = data.userName
            tvHcp.text = data.handicap


            viewOnClick.setOnClickListener {
                callback.onItemClicked(adapterPosition)
            }

            // An expanded row uses c_OD text on a c_FF background whatever isDarkMode is.
            // Collapsed rows get a transparent background, with c_FF text for mode 0 or 2 and c_OD
            // text for any other mode.
            if (list[position].isClicked) {
                tvSerialNo.setTextColor(itemView.context.getColor(R.color.c_OD))
                tvProfileName.setTextColor(itemView.context.getColor(R.color.c_OD))
                tvHcp.setTextColor(itemView.context.getColor(R.color.c_OD))
                tvTot.setTextColor(itemView.context.getColor(R.color.c_OD))
                tvThru.setTextColor(itemView.context.getColor(R.color.c_OD))
                tvR1.setTextColor(itemView.context.getColor(R.color.c_OD))
                clRoot.setBackgroundColor(itemView.context.getColor(R.color.c_FF))
            } else {

                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvSerialNo.setTextColor(itemView.context.getColor(R.color.c_FF))
                    tvProfileName.setTextColor(itemView.context.getColor(R.color.c_FF))
                    tvHcp.setTextColor(itemView.context.getColor(R.color.c_FF))
                    tvTot.setTextColor(itemView.context.getColor(R.color.c_FF))
                    tvThru.setTextColor(itemView.context.getColor(R.color.c_FF))
                    tvR1.setTextColor(itemView.context.getColor(R.color.c_FF))
                } else {
                    tvSerialNo.setTextColor(itemView.context.getColor(R.color.c_OD))
                    tvProfileName.setTextColor(itemView.context.getColor(R.color.c_OD))
                    tvHcp.setTextColor(itemView.context.getColor(R.color.c_OD))
                    tvTot.setTextColor(itemView.context.getColor(R.color.c_OD))
                    tvThru.setTextColor(itemView.context.getColor(R.color.c_OD))
                    tvR1.setTextColor(itemView.context.getColor(R.color.c_OD))
                }
                clRoot.setBackgroundColor(Color.TRANSPARENT)
            }

            // Only expanded rows show the hole list and the second divider.
            if (list[position].isClicked) {
                rvHoleData.visibility = View.VISIBLE
                viewDivider.visibility = View.INVISIBLE
                viewDivider2.visibility = View.VISIBLE
            } else {
                rvHoleData.visibility = View.GONE
                viewDivider.visibility = View.VISIBLE
                viewDivider2.visibility = View.GONE
            }

            // This check runs last and sets viewDivider for every row, replacing the value set
            // above, so the divider is hidden only under the final row.
            if (position == list.lastIndex) {
                viewDivider.visibility = View.INVISIBLE
            } else {
                viewDivider.visibility = View.VISIBLE
            }

            // Rows with no hole played show "-" in all three score columns; otherwise isPts
            // chooses between pts and a tot score shown relative to even.
            if (list[position].hole_played) {
                if (!list[position].isPts) {
                    // A tot of 0 shows "E", -3 shows "-3" through toString, and 4 shows "+4".
                    tvTot.text =
                        when {
                            data.tot == 0 -> "E"
                            data.tot < 0 -> data.tot.toString()
                            else -> "+${data.tot}"
                        }
                    // Only negative totals get c_D8; other totals keep the color set by the
                    // isClicked branch above.
                    if (data.tot < 0)
                        tvTot.setTextColor(itemView.context.getColor(R.color.c_D8))
                } else {
                    tvTot.text = list[position].pts.toString()
                }
                tvThru.text = data.thru
                tvR1.text = data.r1.toString()
            } else {
                tvTot.text = "-"
                tvThru.text = "-"
                tvR1.text = "-"
            }
        }
    }
}
