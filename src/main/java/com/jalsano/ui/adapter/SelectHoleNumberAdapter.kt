/*
 * Lists hole numbers and passes a tapped hole's adapter position to OnClickListenerOnHole. Each
 * bind sets the number text and then derives the icons and text style from the item's
 * isHoleIncomplete and isClicked flags. The selected state wins over the incomplete marker.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.NumberDataModel

class SelectHoleNumberAdapter(private var list:ArrayList<NumberDataModel>,private val listenerOnHole : OnClickListenerOnHole): RecyclerView.Adapter<SelectHoleNumberAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_hole_number_single_block, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list,position,listenerOnHole)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OnClickListenerOnHole{
        fun onHoleNumberClick(position:Int)
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val number :TextView = view.findViewById(R.id.tv_hole_number)
        private val selectedImg : ImageView = view.findViewById(R.id.selected_image)
        private val holeIncompleteImg : ImageView = view.findViewById(R.id.hole_incomplete_image)

        fun bind(list: ArrayList<NumberDataModel>, position: Int, listenerOnHole: OnClickListenerOnHole) {
            number.text = list[position].value.toString()
            // The position passed on is adapterPosition at the time of the tap, which is -1 when
            // the holder is no longer bound to an item.
            number.setOnClickListener {
                listenerOnHole.onHoleNumberClick(adapterPosition)
            }
            if (list[position].isHoleIncomplete){
                holeIncompleteImg.visibility = View.VISIBLE
            }else{
                holeIncompleteImg.visibility = View.GONE
            }


            // A selected hole hides the incomplete icon set just above, so the two icons never
            // show together. Example: an incomplete, clicked hole shows only the selected icon, in
            // the HoleSelected style.
            if(list[position].isClicked){
                selectedImg.visibility = View.VISIBLE
                number.setTextAppearance(R.style.HoleSelected)
                holeIncompleteImg.visibility = View.GONE

            }else{
                selectedImg.visibility = View.INVISIBLE
                number.setTextAppearance(R.style.HoleNonSelected)
            }

            // setTextAppearance above also sets the text colour, so this override has to come
            // after it. An incomplete, unselected hole gets c_FF text instead of the
            // HoleNonSelected colour.
            if (list[position].isHoleIncomplete && !list[position].isClicked) {
                number.setTextColor(itemView.context.getColor(R.color.c_FF))
            }
        }

    }
}
