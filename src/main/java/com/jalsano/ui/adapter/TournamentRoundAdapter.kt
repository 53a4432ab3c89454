/*
 * Lists round choices as radio buttons, using isRoundType to pick the row style. A value of 0
 * gives the round layout, any positive value gives the leaderboard layout, and 2 also restyles the
 * button. Clicks are forwarded through OnItemClickListener. Each button's checked state comes from
 * the item's isClicked flag.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.TournamentRoundDataModel

class TournamentRoundAdapter(
    private val list: ArrayList<TournamentRoundDataModel>,
    private val listener: OnItemClickListener,
    private val isRoundType: Int = 0
) : RecyclerView.Adapter<TournamentRoundAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(
            R.layout.round_type_single_block, parent, false
        )
        // isRoundType is fixed per adapter, so all rows share one layout and the later styling
        // never has to be undone.
        if (isRoundType > 0) {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.leaderboard_type_single_block, parent, false
            )
        }
        return ViewHolder(
           view
        )
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position, listener, isRoundType)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rdRoundType: RadioButton = itemView.findViewById(R.id.rd_round)

        fun bind(
            list: ArrayList<TournamentRoundDataModel>,
            position: Int,
            listener: OnItemClickListener,
            isRoundType: Int
        ) {

            if (isRoundType == 2) {
                rdRoundType.background =
                    AppCompatResources.getDrawable(
                        itemView.context,
                        R.drawable.bg_leaderboard_selector7
                    )
                rdRoundType.setTextColor(itemView.context.getColor(R.color.c_FF))
            }

            rdRoundType.text = list[position].round

            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so it stays correct if rows move
                // after binding.
                listener.onItemClick(adapterPosition)
            }

            // The checked state is set from the model on every bind rather than kept by the
            // button, so recycled rows show the right selection.
            rdRoundType.isChecked = list[position].isClicked
        }
    }
}
