/*
 * Shows watch-face icons in a list, outlines the selected one, and passes the tapped row's
 * position to the callback given at construction. The outline only changes when a row is bound
 * again, so the caller changes isSelected in the list and then notifies the adapter.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.WatchFaceItemModel
import com.google.android.material.imageview.ShapeableImageView

class AdapterWatchFace(
    private val list: ArrayList<WatchFaceItemModel>, private val onWatchFaceSelected: (position: Int) -> Unit
) : RecyclerView.Adapter<AdapterWatchFace.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_watch_faces_layout, parent, false)
        )
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(list[position])
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val img: ShapeableImageView = itemView.findViewById(R.id.img_watch_face)
        fun bind(item: WatchFaceItemModel) {
            // A null icon sets no image, so a recycled view keeps the previous row's picture.
            item.icon?.let {
                img.setImageResource(it)
            }
            // Both cases are set because recycled views keep the last row's stroke.
            img.strokeWidth = if (item.isSelected) 10f else 0f
            img.setOnClickListener {
                // adapterPosition is read at tap time rather than captured in bind, so it follows
                // moves made after binding.
                onWatchFaceSelected(adapterPosition)
            }


        }

    }

}
