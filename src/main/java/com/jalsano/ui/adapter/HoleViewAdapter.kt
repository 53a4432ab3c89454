/*
 * Shows hole numbers, each inside a circle whose style depends on the entry's isClicked flag and
 * on GlobalParams.courseDetailsModel.isDarkMode. A clicked hole gets the layout's own background
 * with a colour tint. An unclicked hole gets an untinted outline drawable. The text colour is
 * switched in both cases. Taps report adapterPosition through OnHoleViewClickListener, and the
 * adapter never changes isClicked itself.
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
import com.jalsano.data.NumberDataModel

import java.util.ArrayList

class HoleViewAdapter(
    private val context: Context,
    private var list: ArrayList<NumberDataModel>,
    private val listenerOnHole: OnHoleViewClickListener,
    ) : RecyclerView.Adapter<HoleViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val number : TextView = itemView.findViewById(R.id.tv_hole_number)
        private val selectedImg: RelativeLayout = itemView.findViewById(R.id.rl_hole_bg)
        /**
         * Captures the layout's original background once per holder, so it can be put back after
         * the unclicked branch has swapped in the outline drawable.
         */
        private val filledBg = selectedImg.background

        fun bind(list: ArrayList<NumberDataModel>,
                 position: Int,
                 listenerOnHole: OnHoleViewClickListener,
                 context: Context
        ) {
            number.text = list[position].value.toString()

            selectedImg.setOnClickListener {
                listenerOnHole.onHoleViewClick(adapterPosition)
            }

            // When isDarkMode is 0, a clicked hole gets a c_FF tint with c_OD text; any other
            // value swaps the two colours.
            if (list[position].isClicked) {
                selectedImg.background = filledBg
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    selectedImg.backgroundTintList =
                        AppCompatResources.getColorStateList(context, R.color.c_FF)
                    number.setTextColor(context.getColor(R.color.c_OD))
                } else {
                    selectedImg.backgroundTintList =
                        AppCompatResources.getColorStateList(context, R.color.c_OD)
                    number.setTextColor(context.getColor(R.color.c_FF))
                }
            } else {
                // The tint is cleared before the outline drawable is set, so a tint left from a
                // clicked state does not colour the outline.
                selectedImg.backgroundTintList = null
                selectedImg.background =
                    AppCompatResources.getDrawable(context, R.drawable.circle_outline_black_2)
                // Unclicked text uses c_FF when isDarkMode is 0 and c_OD otherwise, which is the
                // same colour the clicked branch uses for its tint.
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    number.setTextColor(context.getColor(R.color.c_FF))
                } else {
                    number.setTextColor(context.getColor(R.color.c_OD))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_hole_view_single_block, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position, listenerOnHole, context)
    }

    /**
     * Gets the adapter position of the tapped hole circle.
     */
    interface OnHoleViewClickListener {
        fun onHoleViewClick(position: Int)
    }
}
