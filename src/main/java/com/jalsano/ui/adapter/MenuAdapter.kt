/*
 * Renders menu rows from MenuDataModel entries, each with a title, an icon and a selection marker,
 * and forwards taps to MenuOnClickListener with the row's position. Each model carries its own
 * isClicked and isDarkMode values. A row's look therefore changes only when its model changes and
 * the row is bound again.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.MenuDataModel

class MenuAdapter(
    private val list: ArrayList<MenuDataModel>,
    private var listener: MenuOnClickListener
) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>() {
    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title = itemView.findViewById<TextView>(R.id.menu_title)
        private val img = itemView.findViewById<ImageView>(R.id.menu_icon)
        private val selectedImg = itemView.findViewById<ImageView>(R.id.select_menu_img)
        fun bind(list: ArrayList<MenuDataModel>, position: Int, listener: MenuOnClickListener) {
            title.text = list[position].title
            // Sets the normal icon first; the branches below may replace it with the selected
            // icon.
            img.setImageResource(list[position].imgResource)
            // With value 0, the selected row uses c_OD text and other rows use c_FF; value 2 swaps
            // the two. Any other value keeps the normal icon and leaves the title color as it was.
            if (list[position].isDarkMode == 0) {
                if (list[position].isClicked) {
                    title.setTextColor(itemView.context.getColor(R.color.c_OD))
                    img.setImageResource(list[position].selectedImgResource)
                } else {
                    title.setTextColor(itemView.context.getColor(R.color.c_FF))
                    img.setImageResource(list[position].imgResource)
                }
            } else if (list[position].isDarkMode == 2) {
                if (list[position].isClicked) {
                    title.setTextColor(itemView.context.getColor(R.color.c_FF))
                    img.setImageResource(list[position].selectedImgResource)
                } else {
                    title.setTextColor(itemView.context.getColor(R.color.c_OD))
                    img.setImageResource(list[position].imgResource)
                }
            }
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift when the selection changes.
            if (list[position].isClicked) selectedImg.visibility =
                View.VISIBLE else selectedImg.visibility = View.INVISIBLE


            itemView.setOnClickListener {
                // adapterPosition is read at tap time, so it follows the row's current place in
                // the adapter rather than the position it was bound with.
                listener.onMenuClick(adapterPosition)
            }

        }

    }

    interface MenuOnClickListener {
        fun onMenuClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_menu_single_block, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position, listener)
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
