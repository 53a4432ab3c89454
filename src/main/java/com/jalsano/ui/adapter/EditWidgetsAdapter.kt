/*
 * Lists widgets as rows of an icon, a title and one shared action icon, and reports a tapped row's
 * adapter position through the onItemRemoved callback. ViewH is an inner class so that bind can
 * read addImg, isFromBottomSheet and the callback straight from the adapter.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams

class EditWidgetsAdapter(
    private val imageList: ArrayList<EditWidgets>,
    private val addImg: Int,
    private val onItemRemoved: (position: Int) -> Unit,
    private val isFromBottomSheet:Boolean=false
) : RecyclerView.Adapter<EditWidgetsAdapter.ViewH>() {

    inner class ViewH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: EditWidgets) {
            val imgEditWidgets=itemView.findViewById<ImageView>(R.id.img_edit_widgets)
            val imgAddMinus=itemView.findViewById<ImageView>(R.id.img_add_minus)
            val tvEditWidgetsText=itemView.findViewById<TextView>(R.id.tv_edit_widgets_text)
            tvEditWidgetsText.text=data.title
            // Only rows shown in the bottom sheet while the global dark-mode flag is 1 get the
            // c_OD text colour; other rows keep whatever colour the view already has.
            if (isFromBottomSheet) {
                if (GlobalParams.courseDetailsModel.isDarkMode == 1){
                    tvEditWidgetsText.setTextColor(itemView.context.getColor(R.color.c_OD))
                }

            }
            imgEditWidgets.setImageResource(data.image)
            // Every row shows the same addImg icon, which is given once to the constructor.
            imgAddMinus.setImageResource(addImg)
            itemView.setOnClickListener {
                // adapterPosition is read at tap time, so the callback gets the row's current
                // index in imageList; it is not checked against NO_POSITION here.
                onItemRemoved.invoke(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewH {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.item_edit_widgets_layout,parent,false)
        return ViewH(view)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: ViewH, position: Int) {
        return holder.bind(imageList[position])
    }
}
