/*
 * Shows score cards as rows, each with a score and a club name. Tapping a row's root layout
 * reports that row's position to OnScoreBoardClickListener, and the caller looks up the card in
 * its own copy of the list. The list is fixed when the adapter is built.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.ScoreCardDataModel

import java.util.ArrayList

class HistoryScoreBoardAdapter(
    private val list: ArrayList<ScoreCardDataModel>,
    private val listener: OnScoreBoardClickListener
) : RecyclerView.Adapter<HistoryScoreBoardAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val score = itemView.findViewById<TextView>(R.id.tv_score)
        private val clubName = itemView.findViewById<TextView>(R.id.tv_club_name)
        private val rootCard = itemView.findViewById<ConstraintLayout>(R.id.cl_root)

        fun bind(list: ArrayList<ScoreCardDataModel>, position: Int, listener: OnScoreBoardClickListener) {
            // The score goes through toString before it is shown.
            score.text = list[position].score.toString()
            clubName.text =  list[position].clubName

            // The listener is set on cl_root, so a tap anywhere on the card counts.
            // adapterPosition is read at tap time, so it gives the row's current index rather than
            // the index it was bound at.
            rootCard.setOnClickListener {
                listener.onClickScoreBoard(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       return ViewHolder(
           LayoutInflater.from(parent.context)
               .inflate(R.layout.scoreboard_single_block, parent, false)
       )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position, listener)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Gets the adapter position of the tapped score card.
     */
    interface OnScoreBoardClickListener {
        fun onClickScoreBoard(position: Int)
    }
}
