/*
 * Shows a searchable list of friend entries in a RecyclerView. Each row has a name, an optional
 * profile image and an add/remove button whose look follows the entry's isSelected flag. The
 * adapter holds two list references: friends, which rows are drawn and counted from, and
 * allFriends, which the filter searches. Both start as the constructor list, and setFriendList
 * replaces both. The filter matches the query against name and phone, and publishResults swaps
 * friends and redraws. Button taps go back through OnFriendsClickListener, and nothing shown here
 * changes isSelected itself.
 */
package com.jalsano.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.jalsano.R
import com.jalsano.data.FriendsSearchModel

import java.util.ArrayList
import java.util.Locale

class FriendsAdapter(
    listOfFriends: ArrayList<FriendsSearchModel.Data>,
    private val context: Context,
    private var listener: OnFriendsClickListener
) : RecyclerView.Adapter<FriendsAdapter.ViewHolder>(), Filterable {
    /**
     * Rows are bound from this list and counted from it, and publishResults replaces it with each
     * filter result.
     */
    var friends = listOfFriends
    /**
     * Starts as the same object as friends, so the filter always searches the list that was passed
     * in rather than a filtered subset.
     */
    private var allFriends = listOfFriends

    /**
     * Points both references at the new list, which also drops any active filter; it makes no
     * notify call itself.
     */
    fun setFriendList(friendsList: ArrayList<FriendsSearchModel.Data>) {
        friends = friendsList
        allFriends = friendsList
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var friendsName: TextView = itemView.findViewById(R.id.tv_friends_name)
        private var friendsImg: ImageView = itemView.findViewById(R.id.iv_friends_img)
        private var btnAdd: AppCompatButton = itemView.findViewById(R.id.btn_add_friends)

        fun bind(
            list: ArrayList<FriendsSearchModel.Data>,
            position: Int,
            listener: OnFriendsClickListener,
            context: Context
        ) {
            // Both branches set the tint and the text, so a recycled row never keeps the previous
            // entry's button state.
            if (list[position].isSelected) {
                btnAdd.backgroundTintList =
                    AppCompatResources.getColorStateList(context, R.color.color_dark)
                btnAdd.text = context.getText(R.string.remove)
            } else {
                btnAdd.backgroundTintList =
                    AppCompatResources.getColorStateList(context, R.color.blue)
                btnAdd.text = context.getText(R.string.add)
            }

            if (list[position].profile_image != null) {
                // A value that already holds the ui-avatars API URL is loaded as it is; any other
                // value is treated as a path under the media bucket base URL.
                if (list[position].profile_image?.contains("https://ui-avatars.com/api/") == true) {
                    friendsImg.load(list[position].profile_image) {
                        crossfade(true)
                    }
                } else {
                    friendsImg.load(
                        "https://media-bucket.example/app/" + list[position].profile_image.toString()
                    ) {
                        crossfade(true)
                    }
                }
            }
            friendsName.text = list[position].name

            btnAdd.setOnClickListener {
                // adapterPosition is read at tap time, and while a filter is active it indexes
                // into friends, not allFriends.
                listener.onFriendClick(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.friends_single_block, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return friends.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(friends, position, listener, context)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(p0: CharSequence?): FilterResults {
                // A null constraint counts as empty, which shows the full list.
                val c = p0?.toString() ?: ""
                // Filters the full list given to the adapter
                val source = allFriends
                // An empty query returns the source list itself. Otherwise a new list is built of
                // entries whose lowercased name or phone contains the lowercased query; for
                // example, "ann" matches the name "Joanna". Locale.ROOT keeps this lowercasing the
                // same on every device locale.
                val result =
                    if (c.isEmpty()) {
                        source
                    } else {
                        val list = ArrayList<FriendsSearchModel.Data>()
                        source.filter {
                            it.name.lowercase(Locale.ROOT)
                                .contains(p0.toString().lowercase(Locale.ROOT)) ||
                                    it.phone.lowercase(Locale.ROOT)
                                        .contains(p0.toString().lowercase(Locale.ROOT))
                        }.forEach { list.add(it) }
                        list
                    }
                return FilterResults().apply { values = result }
            }

            override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
                // A null result becomes an empty list, and notifyDataSetChanged then redraws every
                // row because no per-item change is computed.
                friends = (p1?.values ?: ArrayList<FriendsSearchModel.Data>())
                        as ArrayList<FriendsSearchModel.Data>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Gets the adapter position of the row whose add/remove button was tapped.
     */
    interface OnFriendsClickListener {
        fun onFriendClick(position: Int)
    }
}
