/*
 * Lists golf clubs in a RecyclerView, with each row showing an icon loaded from the media bucket
 * using the club's dark_image, its title and its distance. The distance unit is read from
 * GlobalParams.userSettingModel.metrics each time a row binds. The list is fixed when the adapter
 * is built, and rows have no click handling.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.utils.toYards
import com.google.android.material.imageview.ShapeableImageView

import java.util.ArrayList

import kotlin.math.roundToInt

class HistoryClubAdapter(
    private val list: ArrayList<GolfClubModel.Data>
) : RecyclerView.Adapter<HistoryClubAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClubIcon: ShapeableImageView = view.findViewById(R.id.iv_club_icon)
        private val tvClubName: TextView = view.findViewById(R.id.tv_club_name)
        private val tvClubDistance: TextViewOutline = view.findViewById(R.id.tv_club_distance)

        fun bind(list: ArrayList<GolfClubModel.Data>, position: Int) {
            tvClubIcon.load("https://media-bucket.example/app/" + list[position].dark_image) {
                crossfade(true)
            }
            tvClubName.text = list[position].title
            // When the setting is "meters", the stored distance is rounded to a whole number, so
            // 142.6 shows as "143". Any other value shows the text from toYards. Because the
            // setting is read per bind, a change only shows on rows bound afterwards.
            if (GlobalParams.userSettingModel.metrics == "meters") {
                tvClubDistance.text = list[position].distance.roundToInt().toString()
            } else {
                tvClubDistance.text = list[position].distance.toYards()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.club_history_single_block, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
