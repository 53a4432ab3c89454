/*
 * Binds each ScoreDataModel to a small cell. The cell shows the stroke count, or "-" while the
 * hole is not completed, and takes an optional background drawable from symbol. When isHole is
 * set, it also shows up to three dots for handicap_allowances. onCreateViewHolder inflates the
 * cell, ViewHolder looks up its views once, and onBindViewHolder fills them for each position.
 */
package com.jalsano.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.ScoreDataModel
import com.google.android.material.imageview.ShapeableImageView

import java.util.ArrayList

class TournamentSingleHoleAdapter(
    private val list: ArrayList<ScoreDataModel>,
    private val isScore: Boolean = false,
    private val isHole: Boolean = false
) : RecyclerView.Adapter<TournamentSingleHoleAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View.inflate(parent.context, R.layout.leaderboard_hole_data_single_block, null))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A symbol of zero or less means no drawable, so the background is set to transparent
        // instead. Recycled holders would otherwise keep the previous row's background.
        if (list[position].symbol > 0) {
            holder.text.setBackgroundResource(list[position].symbol)
        } else {
            holder.text.setBackgroundResource(R.color.transparent)
        }
       if (list[position].isCompleted) {
            holder.text.text = list[position].strokes.toString()
        }
        else holder.text.text = "-"

        if (isScore)
            holder.text.setTextColor(holder.itemView.context.getColor(R.color.c_OD))

        if (isHole) {
            holder.llDots.visibility = View.VISIBLE
            // All dots are hidden first so a recycled holder drops dots from an earlier row. Then
            // the first handicap_allowances dots are shown, capped at the three in listOfDot: 2
            // shows dot_1 and dot_2, 5 shows all three, and 0 or less shows none.
            holder.listOfDot.forEach { it.visibility = View.INVISIBLE }
            list[position].handicap_allowances.let { shot ->
                repeat(shot) {
                    if (it < holder.listOfDot.size)
                        holder.listOfDot[it].visibility = View.VISIBLE
                }
            }
        } else {
            holder.llDots.visibility = View.INVISIBLE
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv_number)
        val llDots: LinearLayout = itemView.findViewById(R.id.ll_dots)

        private val dot1 = itemView.findViewById<ShapeableImageView>(R.id.dot_1)
        private val dot2 = itemView.findViewById<ShapeableImageView>(R.id.dot_2)
        private val dot3 = itemView.findViewById<ShapeableImageView>(R.id.dot_3)
        /**
         * The list order fixes the fill order, so index 0 is dot_1 and dots appear from dot_1
         * onward.
         */
        val listOfDot: ArrayList<ShapeableImageView> = arrayListOf(dot1, dot2, dot3)
    }
}
