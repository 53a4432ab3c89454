/*
 * Lists problem categories as text rows, one per ReportParentResponseModel.Data, each showing its
 * problem_name. Each row is inflated from report_bug_single_block and filled by ViewHolder.bind. A
 * tap passes the row's index to ProblemReportListener, and the caller maps it back into its own
 * list because the adapter keeps no selection state.
 */
package com.jalsano.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.ReportParentResponseModel

class ReportProblemAdapter(
    private val list: ArrayList<ReportParentResponseModel.Data>,
    private val listener: ProblemReportListener
) :
    RecyclerView.Adapter<ReportProblemAdapter.ViewHolder>() {
    interface ProblemReportListener {
        fun onReportProblem(index: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvReport: TextView

        init {
            tvReport = itemView.findViewById(R.id.tv_report)
        }

        fun bind(
            list: ArrayList<ReportParentResponseModel.Data>,
            position: Int,
            listener: ProblemReportListener
        ) {
            tvReport.text = list[position].problem_name

            // The click listener reads adapterPosition at tap time, so the index matches the row's
            // current place in list.
            itemView.setOnClickListener {
                listener.onReportProblem(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.report_bug_single_block, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.bind(list, position, listener)
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
