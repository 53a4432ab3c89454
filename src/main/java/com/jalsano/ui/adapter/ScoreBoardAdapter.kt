/*
 * Shows a scoreboard as rows of score and club name taken from ScoreCardDataModel entries, with
 * each row inflated from scoreboard_single_block. Data flows one way, from list into the views,
 * and the adapter never changes list. A tap on a row's root layout reaches
 * OnScoreBoardClickListener as that row's adapter position.
 */
package com.jalsano.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.ScoreCardDataModel

class ScoreBoardAdapter(
    private val list: ArrayList<ScoreCardDataModel>,
    private val listener: OnScoreBoardClickListener
) :
    RecyclerView.Adapter<ScoreBoardAdapter.ViewHolder>() {
    interface OnScoreBoardClickListener {
        fun onClickScoreBoard(position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val score: TextView
        private val clubName: TextView
        private val rootCard: ConstraintLayout

        init {
            score = itemView.findViewById(R.id.tv_score)
            clubName = itemView.findViewById(R.id.tv_club_name)
            rootCard = itemView.findViewById(R.id.cl_root)
        }

        fun bind(
            list: ArrayList<ScoreCardDataModel>,
            position: Int,
            listener: OnScoreBoardClickListener
        ) {
            // score is shown through toString, so a value of 72 displays as "72".
            score.text = list[position].score.toString()
            clubName.text = list[position].clubName
            // A recycled row gets a new listener on every bind, replacing the old one. The index
            // is read at tap time from adapterPosition.
            rootCard.setOnClickListener {
                listener.onClickScoreBoard(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.scoreboard_single_block, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.bind(list, position, listener)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
