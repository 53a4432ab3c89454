/*
 * Shows a list of widget entries, each with an icon and a title, and passes the tapped entry's
 * WidgetEnum slug to the onItemRemoved callback. The entry whose slug is editWidgets gets a blue
 * background tint. Every other entry gets back the tint its layout started with. getItemCount uses
 * size to decide how many entries appear.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.EditWidgets
import com.jalsano.data.WidgetEnum

class LeftSideDrawerAdapter(
    private val imageList: ArrayList<EditWidgets>,
    private val size: Int,
    private val onItemRemoved: (WidgetEnum) -> Unit
) : RecyclerView.Adapter<LeftSideDrawerAdapter.ViewH>() {

    class ViewH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val img = itemView.findViewById<ImageView>(R.id.img_edit_widgets)
        private val addOrMin = itemView.findViewById<ImageView>(R.id.img_add_minus)
        val text = itemView.findViewById<TextView>(R.id.tv_edit_widgets_text)
        private val rlEditWidgets = itemView.findViewById<RelativeLayout>(R.id.rl_edit_widgets)
        /**
         * Captured when the holder is created, before any bind, so it holds the layout's own tint.
         * Restoring it undoes the blue tint after a row is recycled.
         */
        private val defaultTint = rlEditWidgets.backgroundTintList
        fun bind(data: EditWidgets, onItemRemoved: (WidgetEnum) -> Unit) {
            text.text = data.title
            img.setImageResource(data.image)
            // The add or minus icon is hidden for every entry.
            addOrMin.visibility = View.GONE
            if (data.slug == WidgetEnum.editWidgets) {
                rlEditWidgets.setBackgroundTintList(
                    AppCompatResources.getColorStateList(
                        itemView.context,
                        R.color.blue
                    )
                )
            } else {
                rlEditWidgets.setBackgroundTintList(defaultTint)
            }
            itemView.setOnClickListener {
                // Entries without a slug ignore taps.
                data.slug?.let { it1 -> onItemRemoved(it1) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_edit_widgets_layout, parent, false)
        return ViewH(view)
    }

    override fun getItemCount(): Int {
        // When size is 2, exactly two rows appear whatever the list length, so a list of five
        // shows only its first two. Any other size shows the whole list.
        return if (size != 2) imageList.size else size
    }

    override fun onBindViewHolder(holder: ViewH, position: Int) {

        val list = imageList[position]
        holder.bind(list, onItemRemoved)
    }
}
