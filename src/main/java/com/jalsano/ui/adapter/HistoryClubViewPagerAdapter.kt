/*
 * Each page of a pager-style RecyclerView holds its own inner RecyclerView of clubs, with one page
 * for each inner list in list. Binding a page builds a fresh HistoryClubAdapter for that page's
 * clubs, so the distance unit shown is the one in effect when the page binds.
 */
package com.jalsano.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.GolfClubModel

import java.util.ArrayList

class HistoryClubViewPagerAdapter(
    private val ctx: Context,
    private val list: ArrayList<ArrayList<GolfClubModel.Data>>
) : RecyclerView.Adapter<HistoryClubViewPagerAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rvClubHistory: RecyclerView = itemView.findViewById(R.id.rv_history_club)

        fun bind(list: ArrayList<ArrayList<GolfClubModel.Data>>, position: Int) {
            // A new adapter is set on every bind, which replaces whatever a recycled page showed
            // before.
            val adapter = HistoryClubAdapter(list[position])
            rvClubHistory.adapter = adapter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(ctx)
                .inflate(R.layout.club_history_viewpager_block, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
