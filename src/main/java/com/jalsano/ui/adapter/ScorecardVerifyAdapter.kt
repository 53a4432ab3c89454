/*
 * Renders one row per hole for verifying a scorecard, with hole number, par, score, putts and a
 * score symbol. The constructor flag isFromDialog chooses between two row layouts. The putts views
 * are looked up as nullable, so a layout without those ids still binds and the putts calls are
 * skipped. Each bind fully resets visibility and colors, first by completion state and then by the
 * theme value GlobalParams.courseDetailsModel.isDarkMode, where 2 selects black symbols. Taps go
 * through a SingleClickListener subclass and report the adapter position to
 * OnSelectScorecardHoleListener.
 */
package com.jalsano.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.ui.custom.SingleClickListener
import com.google.android.material.imageview.ShapeableImageView

import java.util.ArrayList

/**
 * Adapter showing the per-hole scorecard for verification.
 */
class ScorecardVerifyAdapter(
    private val summeryList: ArrayList<ScoreCardSummeryModel>,
    private val context: Context,
    private val listener: OnSelectScorecardHoleListener,
    private val isFromDialog: Boolean = false
) : RecyclerView.Adapter<ScorecardVerifyAdapter.ViewHolder>() {

    //onCreateViewHolder method is used to instantiates the scorecard_verify_single_block
    //This function return ViewHolder which holds inflated scorecard_verify_single_block and scorecard_verify_single_block_2 view in the recycler view.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The default layout is used unless isFromDialog is true, in which case the _2 layout is
        // returned.
        var view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.scorecard_verify_single_block, parent, false)
        if (isFromDialog)
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.scorecard_verify_single_block_2, parent, false)

        return ViewHolder(view)
    }
    //This method will return the size of the list items.
    override fun getItemCount() = summeryList.size

    //onBindViewHolder method is used to bind the data to the views (update the
    // contents of views) based on position in the recyclerView
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is handed to each holder on bind, not stored in the holder.
        holder.bind(summeryList, position, context, listener)
    }


    //ViewHolder class caches the fields for a single row in the overall list. Holds the widgets of scorecard_verify_single_block.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvHole: TextView = itemView.findViewById(R.id.tv_hole_no)
        private val tvPar: TextView = itemView.findViewById(R.id.tv_par)
        private val tvScore: TextView = itemView.findViewById(R.id.tv_score)
        /**
         * Nullable so that either layout may omit the putts views; every later access uses ?. and
         * does nothing when they are absent.
         */
        private val tvPutts: TextView? = itemView.findViewById(R.id.tv_putts)
        private val ivPutts: ShapeableImageView? = itemView.findViewById(R.id.iv_putts)
        private val ivScore: ShapeableImageView = itemView.findViewById(R.id.iv_score)
        private val ivSymbol: ShapeableImageView = itemView.findViewById(R.id.iv_symbol)
        private val rlHole: RelativeLayout = itemView.findViewById(R.id.rl_hole)

        //Set all views and data to corresponding view component.
        fun bind(
            list: ArrayList<ScoreCardSummeryModel>,
            position: Int,
            context: Context,
            listener: OnSelectScorecardHoleListener
        ) {
            tvHole.text = list[position].hole.toString()
            tvPar.text = list[position].par.toString()

            // On completed holes, score and putts are printed exactly as stored, with no check for
            // 0 or -1 as in the summary adapter.
            if (list[position].isHoleCompleted) {
                tvScore.visibility = View.VISIBLE
                ivScore.visibility = View.GONE
                tvScore.text = list[position].score.toString()

                ivPutts?.visibility = View.GONE
                tvPutts?.visibility = View.VISIBLE
                tvPutts?.text = list[position].putts.toString()
                /**
                 * Set symbols of score on score card holes
                 */
                ivSymbol.setImageResource(
                    if (list[position].user_eagle == 1 || (list[position].user_ace == 1 && list[position].par == 3)) {
                        if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.double_circle_black else R.drawable.double_circle
                    } else if (list[position].user_birdie == 1) {
                        if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.circle_black else R.drawable.circle
                    } else if (list[position].user_bogey == 1) {
                        if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.square_black else R.drawable.square
                    } else if (list[position].user_double_bogey == 1 || list[position].user_triple_bogey == 1 || list[position].user_over == 1) {
                        if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.double_square_black else R.drawable.double_square
                    } else
                        R.color.transparent
                )

                /**
                 * Set background and text color based on theme
                 */
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlHole.backgroundTintList =
                            AppCompatResources.getColorStateList(context, R.color.c_36)
                        tvHole.setTextColor(context.getColor(R.color.c_FF))
                    }

                    1 -> {
                        rlHole.backgroundTintList =
                            AppCompatResources.getColorStateList(context, R.color.c_E4)
                        tvHole.setTextColor(context.getColor(R.color.c_OD))
                    }

                    2 -> {
                        rlHole.backgroundTintList =
                            AppCompatResources.getColorStateList(context, R.color.c_E4)
                        tvHole.setTextColor(context.getColor(R.color.c_00))
                    }
                }
            } else {
                // Incomplete holes always get the c_D8 tint with c_FF text, whatever the theme.
                rlHole.backgroundTintList =
                    AppCompatResources.getColorStateList(context, R.color.c_D8)
                tvHole.setTextColor(context.getColor(R.color.c_FF))

                // Visited but incomplete shows the score and putts placeholder icons. Unvisited
                // hides the score and putts views, leaving only hole and par.
                if (list[position].isHoleVisited) {
                    tvScore.visibility = View.GONE
                    ivScore.visibility = View.VISIBLE
                    ivPutts?.visibility = View.VISIBLE
                    tvPutts?.visibility = View.GONE
                } else {
                    tvScore.visibility = View.GONE
                    ivScore.visibility = View.GONE
                    ivPutts?.visibility = View.GONE
                    tvPutts?.visibility = View.GONE
                }
                /**
                 * Set symbol of score on score card holes
                 */
                ivSymbol.setImageResource(R.color.transparent)
            }


            // A new listener object is created on each bind. adapterPosition is read at tap time,
            // so it follows later moves of the row.
            itemView.setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(v: View) {
                    listener.onSelectScorecard(adapterPosition)
                }
            })
        }


    }
    /**
     * Callback for a tapped scorecard hole
     */
    interface OnSelectScorecardHoleListener {
        /**
         * Receives the adapter position of the tapped hole row.
         */
        fun onSelectScorecard(position: Int)
    }
}
