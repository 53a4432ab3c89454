/*
 * Shows one row per club with its image, its name, an editable distance and a derived min-max
 * range, and reports edits through OnDistanceEditClickListener. onBindViewHolder runs bind to fill
 * the row from the model, then onClicks to replace the row's text watcher. During bind, the
 * watcher from the row's previous binding is still attached. That is why bind sets a tag around
 * its setText calls. The ranges come from the toClubMinDistance and toClubMaxDistance helpers,
 * keyed by club title, and are converted with toIntYards.
 */
package com.jalsano.ui.adapter

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.data.AddClubDataModel
import com.jalsano.utils.toClubMaxDistance
import com.jalsano.utils.toClubMinDistance
import com.jalsano.utils.toIntYards
import com.jalsano.utils.toMeters
import com.jalsano.utils.toYards
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText

class AddDistancesAdapter(
    private val distanceList: ArrayList<AddClubDataModel>,
    private val listener: OnDistanceEditClickListener
) :
    RecyclerView.Adapter<AddDistancesAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivClub: ShapeableImageView =
            itemView.findViewById(R.id.iv_club)
        private val tvClubName: TextView = itemView.findViewById(R.id.tv_club_name)
        private val tvRange: TextView = itemView.findViewById(R.id.tv_range)
        private val edtDistance: TextInputEditText =
            itemView.findViewById(R.id.edt_distance)
        /**
         * Keeps the watcher attached by the last onClicks so a rebind can remove it. Otherwise a
         * recycled row would gather watchers that each report edits.
         */
        private var watcher: TextWatcher? = null

        fun bind(list: ArrayList<AddClubDataModel>, position: Int) {
            // Loads the dark image variant from the same fixed base path, with a crossfade.
            val loader: ImageLoader = Coil.imageLoader(ivClub.context)
            val request = ImageRequest.Builder(ivClub.context)
                .data("https://images.example/app-assets/" + list[position].dark_image)
                .target(ivClub)
                .crossfade(true)
                .build()
            loader.enqueue(request)

            tvClubName.text = list[position].title
            // a non-null tag makes the text watcher ignore the text set here
            edtDistance.tag = "Change"

            // A distance of zero or less counts as unset: the field is cleared and the range is
            // removed with GONE.
            if (list[position].distance > 0) {
                tvRange.visibility = View.VISIBLE
                // Only the lower bound is clamped at 0. If the min helper gives -3 yards, the text
                // starts with "0  -  ". The upper bound is shown as computed.
                val range =
                    "${if (list[position].distance.toClubMinDistance(list[position].title).toIntYards() > 0) list[position].distance.toClubMinDistance(
                        list[position].title
                    ).toIntYards() else 0}" +"  -  " +
                            "${list[position].distance.toClubMaxDistance(list[position].title)
                                .toIntYards()}"
                tvRange.text = range
                // The field shows the stored distance through toYards, whereas the range above
                // passes the stored value straight to the helpers.
                edtDistance.setText(list[position].distance.toYards())
            } else {
                edtDistance.setText("")
                tvRange.visibility = View.GONE

            }
            // Clearing the tag lets the watcher react to the user's typing again.
            edtDistance.tag = null
        }

        fun onClicks(
            list: ArrayList<AddClubDataModel>,
            position: Int,
            listener: OnDistanceEditClickListener
        ) {
            // Detaches the previous watcher before adding the new one, so each row has one at a
            // time.
            watcher?.let { edtDistance.removeTextChangedListener(it) }
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    Log.d("before", s.toString())

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Log.d("change", s.toString())
                    try {
                        if (edtDistance.tag == null) {
                            // Emptying the field reports 0.0 and hides the range with INVISIBLE,
                            // which keeps its space, unlike GONE in bind.
                            if (s?.length == 0) {
                                listener.onDistanceEdit(adapterPosition, 0.0)
                                tvRange.visibility = View.INVISIBLE
                            } else if (s.toString().toInt() > 0) {
                                // Here the typed number goes through toMeters before the helpers,
                                // and the lower bound is clamped at 0 as in bind.
                                val range =
                                    "${if (s.toString().toDouble().toMeters().toClubMinDistance(list[position].title).toIntYards() > 0) s.toString().toDouble().toMeters().toClubMinDistance(
                                        list[position].title
                                    ).toIntYards() else 0}" +"  -  " +
                                            "${
                                                s.toString().toDouble().toMeters().toClubMaxDistance(
                                                    list[position].title
                                                ).toIntYards()
                                            }"
                                tvRange.visibility = View.VISIBLE
                                tvRange.text = range
                                // The listener gets the typed number as entered, not its toMeters
                                // value. The row is identified by adapterPosition at edit time.
                                listener.onDistanceEdit(adapterPosition, s.toString().toDouble())
                            }

                        }

                    } catch (e: Exception) {
                        tvRange.visibility = View.INVISIBLE
                        e.printStackTrace()
                    }

                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
            watcher = textWatcher
            edtDistance.addTextChangedListener(textWatcher)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.add_distances_single_block, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return distanceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bind must come before onClicks, so the text it sets is seen only by the old, tag-guarded
        // watcher and never by the new one.
        holder.bind(distanceList, position)
        holder.onClicks(distanceList, position, listener)
    }

    interface OnDistanceEditClickListener {

        fun onDistanceEdit(position: Int, distance: Double)
    }

}
