/*
 * Renders one row per hole from a list of ScoreCardSummeryModel items, showing hole number, par,
 * score, putts, fairway and GIR icons, and a score symbol. The row layout is chosen once per
 * ViewHolder in onCreateViewHolder from two flags, so setShortcut or setIsFromScorecardFragment
 * must be called before the RecyclerView creates its holders. onBindViewHolder passes the whole
 * list, the position, the context, the listener and the flags to ViewHolder.bind. bind resets the
 * visibility of every view on each call because holders are recycled between holes. A tap reports
 * the holder's current adapter position to OnSelectScorecardHoleListener.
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
import com.google.android.material.imageview.ShapeableImageView

import java.util.ArrayList

/**
 * Adapter showing the per-hole scorecard summary.
 */
class ScorecardSummeryAdapter(
    private val summeryList: ArrayList<ScoreCardSummeryModel>,
    private val context: Context,
    private val listener: OnSelectScorecardHoleListener,
    private val isFromTournament: Boolean = false
) :
    RecyclerView.Adapter<ScorecardSummeryAdapter.ViewHolder>() {

    /**
     * Read only in onCreateViewHolder, so changing it affects only holders created afterwards.
     */
    private var isFromScorecardFragment = false
    /**
     * Picks the layout in onCreateViewHolder and is passed to bind, where true selects the white
     * symbol drawables.
     */
    private var isFromShortCut = false

    //Switches to the shortcut layout and the white score symbols
    fun setShortcut() {
        // Triggers no refresh, so existing holders keep their layout, and symbols only turn white
        // on their next bind.
        this.isFromShortCut = true
    }

    //Switches to the scorecard fragment layout
    fun setIsFromScorecardFragment() {
        this.isFromScorecardFragment = true
    }

    //onCreateViewHolder method is used to instantiates the scorecard_summery_single_block
    //This function return ViewHolder which holds inflated scorecard_summery_single_block, scorecard_summery_single_block_2 or scorecard_summery_single_block_3 view in the recycler view.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var layout = R.layout.scorecard_summery_single_block
        // The shortcut layout wins when both flags are set, and the default layout is used when
        // neither is set.
        if (isFromShortCut)
            layout = R.layout.scorecard_summery_single_block_2
        else if (isFromScorecardFragment)
            layout = R.layout.scorecard_summery_single_block_3

        // attachToRoot is false because the RecyclerView attaches the row itself; inflating
        // against the parent still applies its layout params.
        val view: View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolder(view)
    }

    //This method will return the size of the list items.
    override fun getItemCount() = summeryList.size


    //onBindViewHolder method is used to bind the data to the views (update the contents of views) based on position in the recyclerView
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The full list and position are passed, not the single item, and bind indexes
        // list[position] itself.
        holder.bind(
            summeryList,
            position,
            context,
            listener,
            isFromTournament,
            isFromShortCut
        )
    }


    //ViewHolder class caches the fields for a single row in the overall list. Holds the widgets of scorecard_summery_single_block.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The properties are non-null, so every one of the three layouts must define all of these
         * ids, or holder creation fails.
         */
        private val tvHole: TextView = itemView.findViewById(R.id.tv_hole_no)
        private val tvPar: TextView = itemView.findViewById(R.id.tv_par)
        private val tvScore: TextView = itemView.findViewById(R.id.tv_score)
        private val ivScore: ShapeableImageView = itemView.findViewById(R.id.iv_score)
        private val ivFairway: ShapeableImageView = itemView.findViewById(R.id.iv_fairway)
        private val ivGir: ShapeableImageView = itemView.findViewById(R.id.iv_gir)
        private val ivGirIcon: ShapeableImageView = itemView.findViewById(R.id.iv_gir2)
        private val tvPutts: TextView = itemView.findViewById(R.id.tv_putts)
        private val ivPutts: ShapeableImageView = itemView.findViewById(R.id.iv_putts)
        private val ivSymbol: ShapeableImageView = itemView.findViewById(R.id.iv_symbol)
        private val rlHole: RelativeLayout = itemView.findViewById(R.id.rl_hole)


        //Set all views and data to corresponding view component.
        fun bind(
            list: ArrayList<ScoreCardSummeryModel>,
            position: Int,
            context: Context,
            listener: OnSelectScorecardHoleListener,
            isFromTournament: Boolean,
            isFromShortCut: Boolean
        ) {
            tvHole.text = list[position].hole.toString()
            tvPar.text = list[position].par.toString()

            // A hole that has not been visited shows only its number and par, and every other view
            // is hidden.
            if (list[position].isHoleVisited) {

                // A score of 0 or less counts as not entered, so the placeholder icon replaces the
                // number.
                if (list[position].score > 0) {
                    tvScore.visibility = View.VISIBLE
                    ivScore.visibility = View.GONE
                    tvScore.text = list[position].score.toString()

                    // A putts value of -1 means no putts were recorded, so the placeholder icon is
                    // shown instead of a number.
                    if (list[position].putts != -1) {
                        tvPutts.visibility = View.VISIBLE
                        ivPutts.visibility = View.GONE
                        tvPutts.text = list[position].putts.toString()
                    } else {
                        tvPutts.visibility = View.GONE
                        ivPutts.visibility = View.VISIBLE
                    }


                    /**
                     * Set symbols of score on score card holes
                     */
                    ivSymbol.setImageResource(
                        if (list[position].user_eagle == 1 || (list[position].user_ace == 1 && list[position].par == 3)) {
                            if (isFromShortCut) R.drawable.double_circle_white else R.drawable.double_circle
                        } else if (list[position].user_birdie == 1) {
                            if (isFromShortCut) R.drawable.circle_white else R.drawable.circle
                        } else if (list[position].user_bogey == 1) {
                            if (isFromShortCut) R.drawable.square_white else R.drawable.square
                        } else if (list[position].user_double_bogey == 1 || list[position].user_triple_bogey == 1 || list[position].user_over == 1) {
                            if (isFromShortCut) R.drawable.double_square_white else R.drawable.double_square
                        } else
                            R.color.transparent
                    )
                } else {
                    tvScore.visibility = View.GONE
                    ivScore.visibility = View.VISIBLE
                    tvPutts.visibility = View.GONE
                    ivPutts.visibility = View.VISIBLE
                    // Visited with no score yet: placeholders for score and putts, and no symbol.
                    ivSymbol.setImageResource(R.color.transparent)
                }

                // fairway holds a drawable resource id, which is loaded directly.
                ivFairway.setImageDrawable(
                    AppCompatResources.getDrawable(
                        context,
                        list[position].fairway
                    )
                )
                // gir also holds a drawable resource id. The dash mark shows the static ivGir
                // view, and any other id is loaded into ivGirIcon.
                if (list[position].gir == R.drawable.gir_dash_mark) {
                    ivGirIcon.visibility = View.GONE
                    ivGir.visibility = View.VISIBLE
                } else {
                    ivGirIcon.visibility = View.VISIBLE
                    ivGir.visibility = View.GONE
                    ivGirIcon.setImageDrawable(
                        AppCompatResources.getDrawable(
                            context,
                            list[position].gir
                        )
                    )
                }

                // Set here because the unvisited branch hides it, and a recycled holder may arrive
                // hidden.
                ivFairway.visibility = View.VISIBLE
            } else {
                tvScore.visibility = View.GONE
                ivScore.visibility = View.GONE
                tvPutts.visibility = View.GONE
                ivPutts.visibility = View.GONE
                ivFairway.visibility = View.GONE
                ivGir.visibility = View.GONE
                ivGirIcon.visibility = View.GONE
                ivSymbol.setImageResource(R.color.transparent)
            }





            // Only tournament mode tints the hole badge. Otherwise the layout's own styling is
            // left as is, which is consistent because this flag is fixed for the adapter's
            // lifetime.
            if (isFromTournament) {
                /**
                 * Set background and text color based on hole status and theme
                 */
                if (list[position].isHoleVisited) {
                    // Visited but not completed gets the c_D8 tint whatever the theme.
                    if (!list[position].isHoleCompleted) {
                        rlHole.backgroundTintList =
                            AppCompatResources.getColorStateList(context, R.color.c_D8)
                        tvHole.setTextColor(context.getColor(R.color.c_FF))
                    } else {
                        // Completed holes follow the theme. isDarkMode 0 gives c_36 with c_FF
                        // text, and any other value gives c_E4 with c_OD text.
                        if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                            rlHole.backgroundTintList =
                                AppCompatResources.getColorStateList(context, R.color.c_36)
                            tvHole.setTextColor(context.getColor(R.color.c_FF))
                        } else {
                            rlHole.backgroundTintList =
                                AppCompatResources.getColorStateList(context, R.color.c_E4)
                            tvHole.setTextColor(context.getColor(R.color.c_OD))
                        }
                    }
                } else {
                    // Unvisited holes use the same theme colors as completed ones.
                    if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                        rlHole.backgroundTintList =
                            AppCompatResources.getColorStateList(context, R.color.c_36)
                        tvHole.setTextColor(context.getColor(R.color.c_FF))
                    } else {
                        rlHole.backgroundTintList =
                            AppCompatResources.getColorStateList(context, R.color.c_E4)
                        tvHole.setTextColor(context.getColor(R.color.c_OD))
                    }

                }
            }



            // The listener is set again on each bind. adapterPosition is read at tap time, so it
            // reflects the current position and can be RecyclerView.NO_POSITION if the holder has
            // been removed.
            itemView.setOnClickListener {
                listener.onSelectScorecard(adapterPosition)
            }
        }
    }


    /**
     * Callback for a tapped scorecard hole
     */
    interface OnSelectScorecardHoleListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        fun onSelectScorecard(position: Int)
    }
}
