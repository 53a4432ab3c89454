/*
 * Renders one block per scorecard segment, each with four nested horizontal lists (hole, par,
 * round, points) and summary columns. The outer adapter passes the whole list and the position to
 * ViewHolder.bind. bind builds a TournamentSingleHoleAdapter for each nested list. It then uses
 * the segment's isOut and isIn flags to decide which summary columns to show. Each summary value
 * is the sum of the strokes field across one segment's par, round or points entries. For an
 * in-only segment, the total column also adds the segment just before it, so list order matters.
 */
package com.jalsano.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.TournamentHoleDataModel

class TournamentHoleDetailsAdapter(
    private val list: ArrayList<TournamentHoleDataModel>
) : RecyclerView.Adapter<TournamentHoleDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            View.inflate(
                parent.context,
                R.layout.tournament_all_hole_single_block,
                null
            )
        )
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The full list is passed, not just the item, because bind reads the previous element to
        // build totals.
        holder.bind(list, position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rvHole: RecyclerView = itemView.findViewById(R.id.rv_hole)
        private val rvPar: RecyclerView = itemView.findViewById(R.id.rv_par)
        private val rvRound: RecyclerView = itemView.findViewById(R.id.rv_round)
        private val rvPts: RecyclerView = itemView.findViewById(R.id.rv_pts)
        private val outText: TextView = itemView.findViewById(R.id.out_text)
        private val totText: TextView = itemView.findViewById(R.id.tot_text)
        private val outParText: TextView = itemView.findViewById(R.id.out_par)
        private val totParText: TextView = itemView.findViewById(R.id.tot_par)
        private val outRoundText: TextView = itemView.findViewById(R.id.out_round)
        private val totRoundText: TextView = itemView.findViewById(R.id.tot_round)
        private val outPtsText: TextView = itemView.findViewById(R.id.out_pts)
        private val totPtsText: TextView = itemView.findViewById(R.id.tot_pts)
        private val tvRound: TextView = itemView.findViewById(R.id.tv_round)
        private val viewDivider: View = itemView.findViewById(R.id.view_divider3)
        private val holeText: TextView = itemView.findViewById(R.id.hole_text)
        private val parText: TextView = itemView.findViewById(R.id.par_text)
        private val viewDivider2: View = itemView.findViewById(R.id.view_divider_2)
        private val llPts: LinearLayoutCompat = itemView.findViewById(R.id.ll_4)


        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
        fun bind(
            list: ArrayList<TournamentHoleDataModel>,
            position: Int
        ) {

            // Labels fall back to fixed English words when GlobalParams.languageModel is null or
            // lacks the entry.
            holeText.text = GlobalParams.languageModel?.hole ?: "HOLE"
            parText.text = GlobalParams.languageModel?.par ?: "PAR"
            tvRound.text = list[position].round

            // Each nested list gets a fresh adapter on every bind, so the nested rows always
            // reflect the current segment. Par is the only one built with the default flag.
            rvHole.adapter = TournamentSingleHoleAdapter(list[position].holeList, isHole = true)
            rvPar.adapter = TournamentSingleHoleAdapter(list[position].parList)
            rvRound.adapter = TournamentSingleHoleAdapter(list[position].roundList, true)
            rvPts.adapter = TournamentSingleHoleAdapter(list[position].ptsList, true)

            //check pts
            if (list[position].isPts) {
                // The points row and its divider appear only for segments flagged isPts. The
                // points values are still bound and summed either way.
                viewDivider2.visibility = View.VISIBLE
                llPts.visibility = View.VISIBLE
            } else {
                viewDivider2.visibility = View.GONE
                llPts.visibility = View.GONE
            }

            // A segment flagged isOut shows its own sums in the out column and hides the total
            // column. For example, par strokes 4, 3 and 5 show 12.
            if (list[position].isOut) {
                outText.visibility = View.VISIBLE
                outParText.visibility = View.VISIBLE
                outRoundText.visibility = View.VISIBLE
                outPtsText.visibility = View.VISIBLE

                outText.text = itemView.context.getString(R.string.out)
                totText.visibility = View.GONE
                totParText.visibility = View.GONE
                totRoundText.visibility = View.GONE
                totPtsText.visibility = View.GONE

                // Sums start at zero, so an empty list shows "0".
                var totalPar = 0
                list[position].parList.forEach {
                    totalPar += it.strokes
                }

                var totalStrokes = 0
                list[position].roundList.forEach {
                    totalStrokes += it.strokes
                }

                var totalPts = 0
                list[position].ptsList.forEach {
                    totalPts += it.strokes
                }

                outParText.text = totalPar.toString()

                outRoundText.text = totalStrokes.toString()

                outPtsText.text = totalPts.toString()

                // A segment that is both out and in relabels the out column as in. It repeats the
                // same sums in the total column, since there is no other segment to add.
                if (list[position].isIn) {

                    totText.visibility = View.VISIBLE
                    totParText.visibility = View.VISIBLE
                    totRoundText.visibility = View.VISIBLE
                    totPtsText.visibility = View.VISIBLE

                    outText.text = itemView.context.getString(R.string.in_text)

                    totParText.text = totalPar.toString()

                    totRoundText.text = totalStrokes.toString()

                    totPtsText.text = totalPts.toString()

                }

            } else if (list[position].isIn && !list[position].isOut) {
                // An in-only segment shows the in label over its own sums. Its total column also
                // adds the previous segment's sums.
                outText.visibility = View.VISIBLE
                outParText.visibility = View.VISIBLE
                outRoundText.visibility = View.VISIBLE
                outPtsText.visibility = View.VISIBLE

                outText.text = itemView.context.getString(R.string.in_text)

                totText.visibility = View.VISIBLE
                totParText.visibility = View.VISIBLE
                totRoundText.visibility = View.VISIBLE
                totPtsText.visibility = View.VISIBLE

                // position < list.size always holds inside bind, so this check only skips position
                // 0. There is no earlier segment there, and the summary texts are left unwritten.
                if (position > 0 && position < list.size) {

                    var totalPar = 0
                    list[position].parList.forEach {
                        totalPar += it.strokes
                    }

                    var totalStrokes = 0
                    list[position].roundList.forEach {
                        totalStrokes += it.strokes
                    }

                    var totalPts = 0
                    list[position].ptsList.forEach {
                        totalPts += it.strokes
                    }

                    outParText.text = totalPar.toString()

                    outRoundText.text = totalStrokes.toString()

                    outPtsText.text = totalPts.toString()


                    //TOT
                    list[position - 1].parList.forEach {
                        // The running sums already hold this segment's values, so adding the
                        // previous segment gives the total. For example, a previous par of 36 and
                        // this par of 35 show 35 as in and 71 as total.
                        totalPar += it.strokes
                    }
                    list[position - 1].roundList.forEach {
                        totalStrokes += it.strokes
                    }
                    list[position - 1].ptsList.forEach {
                        totalPts += it.strokes
                    }

                    totParText.text = totalPar.toString()
                    totRoundText.text = totalStrokes.toString()
                    totPtsText.text = totalPts.toString()
                }

            }

            // The divider below a block is hidden only on the last block.
            if (position == list.lastIndex) {
                viewDivider.visibility = View.GONE
            } else {
                viewDivider.visibility = View.VISIBLE
            }
        }
    }
}
