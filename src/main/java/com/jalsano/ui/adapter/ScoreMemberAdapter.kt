/*
 * Shows a row of members, each with a profile picture and a shortened name. Selected members
 * appear at full opacity with a bold font, and the others are dimmed to half opacity. The owner
 * can call setFromWidget before binding to switch the picture stroke and name colour to c_00
 * whenever isDarkMode is not 0. The flag is stored on the adapter and passed to each bind. A tap
 * reports to OnLeaderSelectListener the position the row was bound with.
 */
package com.jalsano.ui.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.LeaderBoardDataModel
import com.google.android.material.imageview.ShapeableImageView

class ScoreMemberAdapter(
    private val list: ArrayList<LeaderBoardDataModel>,
    private val listener: OnLeaderSelectListener
) :
    RecyclerView.Adapter<ScoreMemberAdapter.ViewHolder>() {
    interface OnLeaderSelectListener {
        fun onSelectLeader(position: Int)
    }

    /**
     * Once set, the flag has no setter to turn it off. Rows that are already bound keep their
     * colours until they are bound again.
     */
    private var isFromWidget: Boolean = false

    fun setFromWidget() {
        isFromWidget = true
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clRoot: ConstraintLayout
        private val tvUserName: TextView
        private val ivProfile: ShapeableImageView


        init {
            clRoot = itemView.findViewById(R.id.cl_root)
            tvUserName = itemView.findViewById(R.id.tv_profile_name)
            ivProfile = itemView.findViewById(R.id.iv_profile)
        }

        fun bind(
            list: List<LeaderBoardDataModel>,
            position: Int,
            listener: OnLeaderSelectListener,
            isFromWidget: Boolean
        ) {
            // Only the first letter of the last name is kept. For example, name "Sam" with
            // lastName "Reed" shows "Sam R.", and an empty lastName shows "Sam " with a trailing
            // space.
            tvUserName.text =
                "${list[position].name} ${if (list[position].lastName.isNotEmpty()) "${list[position].lastName.first()}." else ""}"
            // A full avatar-service URL loads as given, and any other image value is appended to
            // the media base URL.
            if (list[position].image.contains("https://ui-avatars.com/api/")) {
                ivProfile.load(list[position].image) {
                    crossfade(true)
                }

            } else {
                ivProfile.load(
                    "https://media.example/app/${list[position].image}"
                ) {
                    crossfade(true)
                }
            }

            // Both conditions must hold: a widget adapter with isDarkMode 0 keeps the layout's
            // default colours.
            if (isFromWidget && GlobalParams.courseDetailsModel.isDarkMode != 0) {
                ivProfile.strokeColor = AppCompatResources.getColorStateList(
                    itemView.context,
                    R.color.c_00
                )
                tvUserName.setTextColor(itemView.context.getColor(R.color.c_00))
            }

            // Regular roboto is the default, and it is swapped for roboto_bold only when the entry
            // is selected.
            var font: Typeface? = ResourcesCompat.getFont(itemView.context, R.font.roboto)
            if (list[position].isSelected) {
                clRoot.alpha = 1f
                font = ResourcesCompat.getFont(itemView.context, R.font.roboto_bold)
            } else {
                clRoot.alpha = 0.5f
            }
            tvUserName.typeface = font

            // The lambda captures the position given to this bind, not adapterPosition, so the
            // reported index is the one current when the row was last bound.
            clRoot.setOnClickListener {
                listener.onSelectLeader(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list, position, listener, isFromWidget)
    }
}
