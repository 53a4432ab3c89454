/*
 * Shows TrueDistanceDataModel entries as tiles, each with an icon, a name and a distance value.
 * onBindViewHolder passes the whole list and the position to ViewHolder.bind. bind sets the icon,
 * its rotation and the tile tint, then calls setUI with the selection flag that pageCheck picks.
 * setUI chooses the colours and the value source for selected versus unselected tiles, and isThird
 * decides whether only the name is shown. Taps are reported through listUpdateCallback with the
 * item's slug and position, and the adapter itself never changes the list or its flags.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.TrueDistanceDataModel
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.utils.formatCustom
import com.jalsano.utils.gone
import com.jalsano.utils.show

import java.util.ArrayList

import kotlin.math.roundToInt

/**
 * Selection flags are read only when a row binds, so a tap shows a new selection only after the
 * caller updates itemList and notifies the adapter.
 */
class TrueDistanceDataAdapter(
    private val itemList: ArrayList<TrueDistanceDataModel>,
    private val pageCheck: Boolean, // check whether the item is straightLineDistance
    private val listUpdateCallback: (TrueDistanceEnum, Int) -> Unit
) :
    RecyclerView.Adapter<TrueDistanceDataAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        private val tvText2 = itemView.findViewById<TextView>(R.id.tv_text_2)
        private val tvTrueAddition = itemView.findViewById<TextView>(R.id.tv_true_addition)
        private val tvTrueUnit = itemView.findViewById<TextView>(R.id.tv_true_unit)
        private val ivIcon = itemView.findViewById<ImageView>(R.id.iv_1)
        private val rlMain = itemView.findViewById<RelativeLayout>(R.id.rl_1)
        private val clRoot = itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cl_root_true_distance)

        fun bind(
            itemList: ArrayList<TrueDistanceDataModel>,
            pageCheck: Boolean,
            listUpdateCallback: (TrueDistanceEnum, Int) -> Unit,
            position: Int
        ) {
            ivIcon.setImageResource(itemList[position].icon)
            // Only WIND_DIRECTION icons take the model's rotation in degrees. Every other icon is
            // reset to 0 because a recycled holder may still carry a wind-direction rotation.
            if (itemList[position].slug == TrueDistanceEnum.WIND_DIRECTION)
                ivIcon.rotation = itemList[position].rotation.toFloat()
            else
                ivIcon.rotation = 0f

            rlMain.backgroundTintList = AppCompatResources.getColorStateList(itemView.context, itemList[position].bgColor)

            // With pageCheck true the tile follows isSelectedStraightLine, otherwise
            // isSelectedTrueDistance.
            if (pageCheck)
                setUI(itemList, position, itemList[position].isSelectedStraightLine)
            else
                setUI(itemList, position, itemList[position].isSelectedTrueDistance)


            // The listener reads adapterPosition at tap time, not the bound position, so it
            // reports the row's current index if items have moved. NO_POSITION covers a row that
            // was removed or is awaiting layout, and items with a null slug produce no callback.
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                itemList[adapterPosition].slug?.let { text ->
                    listUpdateCallback.invoke(text, adapterPosition)
                }
            }
        }

        fun setUI(
            itemList: ArrayList<TrueDistanceDataModel>,
            position: Int,
            check: Boolean
        ) {
            // A selected tile gets the c_FF background with c_OD text and icon, except wind and
            // wind-direction icons, which stay c_FF. Its value always comes from
            // valueForStraightLineDistance rounded to the nearest whole number (12.6 shows as 13),
            // whichever page pageCheck names.
            if (check) {
                clRoot.backgroundTintList =
                    AppCompatResources.getColorStateList(itemView.context, R.color.c_FF)
                tvTrueUnit.setTextColor(itemView.context.getColor(R.color.c_OD))
                tvTrueAddition.setTextColor(itemView.context.getColor(R.color.c_OD))
                tvText.setTextColor(itemView.context.getColor(R.color.c_OD))

                if (itemList[position].slug == TrueDistanceEnum.WIND || itemList[position].slug == TrueDistanceEnum.WIND_DIRECTION)
                    ivIcon.imageTintList = AppCompatResources.getColorStateList(itemView.context, R.color.c_FF)
                else
                    ivIcon.imageTintList = AppCompatResources.getColorStateList(itemView.context, R.color.c_OD)

                tvTrueAddition.text = itemList[position].valueForStraightLineDistance.roundToInt().toString()
                // unit2 is parsed as HTML so its markup renders formatted, while unit1 in the
                // unselected branch is set as plain text.
                tvTrueUnit.text = HtmlCompat.fromHtml(itemList[position].unit2.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                clRoot.backgroundTintList =
                    AppCompatResources.getColorStateList(itemView.context, R.color.c_27)
                tvTrueUnit.setTextColor(itemView.context.getColor(R.color.c_FF))
                tvTrueAddition.setTextColor(itemView.context.getColor(R.color.c_FF))
                tvText.setTextColor(itemView.context.getColor(R.color.c_FF))

                if (itemList[position].slug != TrueDistanceEnum.WIND || itemList[position].slug != TrueDistanceEnum.WIND_DIRECTION)
                    ivIcon.imageTintList = AppCompatResources.getColorStateList(itemView.context, R.color.c_FF)


                // An unselected tile shows valueForTrueDistance through formatCustom with unit1,
                // rather than the rounded straight-line value.
                tvTrueAddition.text = itemList[position].valueForTrueDistance.formatCustom()
                tvTrueUnit.text = itemList[position].unit1.toString()
            }
            // isThird tiles show only the name in tvText2 and hide the value, unit and tvText;
            // other tiles do the reverse. Both branches set every one of these views so a recycled
            // holder never keeps the other layout.
            if (itemList[position].isThird) {
                tvText2.text = itemList[position].name
                tvText2.show()
                tvTrueAddition.gone()
                tvTrueUnit.gone()
                tvText.gone()
            } else {
                tvText.text = itemList[position].name
                tvText2.gone()
                tvTrueAddition.show()
                tvTrueUnit.show()
                tvText.show()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row RecyclerView layout params
        // without adding it to the parent, since RecyclerView attaches rows itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.true_distance_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemList, pageCheck, this.listUpdateCallback, position)
    }
}
