/*
 * Lists clubs with a checkbox each, toggles a club when its row is tapped, and supports text
 * search over the clubs. The constructor list is the full source. clubListFilter is what gets
 * counted and bound, and it starts as that same list object. getFilter narrows the source by title
 * or short title, and publishResults swaps in the result and redraws. Each toggle goes to
 * AddOnClickClubListener with the club id and the new checked state.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.data.AddClubDataModel
import java.util.Locale

class AddClubAdapter(
    private val list: ArrayList<AddClubDataModel>,
    private val listener: AddOnClickClubListener
) :
    RecyclerView.Adapter<AddClubAdapter.ViewHolder>(), Filterable {
    /**
     * Replaces the shown list without filtering or redrawing, so callers trigger their own notify.
     */
    fun setClubFilterList(dataList: ArrayList<AddClubDataModel>) {
        clubListFilter = dataList
    }

    /**
     * Starts as the very same object as list, so both see the same items until a filter result or
     * setClubFilterList replaces it.
     */
    var clubListFilter = list

    interface AddOnClickClubListener {
        fun onAddClub(id: String, isClicked: Boolean)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clRoot: ConstraintLayout = itemView.findViewById(R.id.cl_root)
        private val cbBox: AppCompatCheckBox = itemView.findViewById(R.id.cb_add)
        private val clubName: TextView = itemView.findViewById(R.id.tv_club_name)
        private val clubImg: ImageView = itemView.findViewById(R.id.iv_club_img)

        fun bind(
            list: ArrayList<AddClubDataModel>,
            position: Int,
            listener: AddOnClickClubListener
        ) {

            // Coil's shared loader fetches the light image from a fixed base path plus the item's
            // file name and crossfades it into clubImg.
            val loader: ImageLoader = Coil.imageLoader(clubImg.context)
            val request = ImageRequest.Builder(clubImg.context)
                .data("https://images.example/app-assets/" + list[position].light_image)
                .target(clubImg)
                .crossfade(true)
                .build()
            loader.enqueue(request)
            clubName.text = list[position].title
            cbBox.isChecked = list[position].isSelected
            // The whole row toggles the box. The index is read from adapterPosition when tapped,
            // not taken from the position bound here.
            clRoot.setOnClickListener {
                // A row with no adapter position, for example one being removed, would give an
                // invalid index, so the tap is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // this club can only be checked, never unchecked
                if (list[adapterPosition]._id == "63a9366c86f1fac7332acedb") {
                    if (!cbBox.isChecked) {
                        cbBox.isChecked = !cbBox.isChecked
                        listener.onAddClub(list[adapterPosition]._id, cbBox.isChecked)
                    }
                } else {
                    // Every other club flips state, and the listener gets the new value. The
                    // model's isSelected is not changed here.
                    cbBox.isChecked = !cbBox.isChecked
                    listener.onAddClub(list[adapterPosition]._id, cbBox.isChecked)
                }

            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_add_club_single_block, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(clubListFilter, position, listener)
    }

    override fun getItemCount(): Int {
        return clubListFilter.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint?.toString() ?: ""
                // A null or empty query yields the source list object itself, not a copy.
                val filteredClubs = if (charString.isEmpty()) {
                    list
                } else {
                    val filteredList = ArrayList<AddClubDataModel>()
                    // Matching is a case-insensitive substring test on title or short_title. For
                    // example, query "IRON" and title "7 Iron" are both lowercased with
                    // Locale.ROOT, and "7 iron" contains "iron".
                    list.filter {
                        (it.title.lowercase(Locale.ROOT)
                            .contains(constraint.toString().lowercase(Locale.ROOT)) ||
                                it.short_title.lowercase(Locale.ROOT)
                                    .contains(constraint.toString().lowercase(Locale.ROOT)))
                    }.forEach {
                        filteredList.add(it)
                    }
                    filteredList
                }
                return FilterResults().apply { values = filteredClubs }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Null values give an empty list. notifyDataSetChanged redraws every row because
                // no finer change set is computed.
                clubListFilter = if (results?.values == null)
                    ArrayList()
                else
                    results.values as ArrayList<AddClubDataModel>
                notifyDataSetChanged()
            }
        }
    }
}
