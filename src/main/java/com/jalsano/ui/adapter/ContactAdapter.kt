/*
 * Shows a searchable list of contacts, each with a name, a formatted phone number, an avatar and
 * one action button, and reports button taps as positions to an OnFriendsClickListener. The
 * adapter keeps two lists: listOfFriends, the constructor list that the filter always searches,
 * and friends, the list on screen. friends starts as that same list and is replaced by the filter
 * or by setFriendList. The filter builds a matching list in performFiltering and swaps it into
 * friends in publishResults, then refreshes every row. Each row's button look and text come from
 * is_user, isSelected and the global dark-mode flag.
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
import com.jalsano.data.GlobalParams
import com.jalsano.utils.setPhoneNoPatternRight
import java.util.Locale

class ContactAdapter(
    private val listOfFriends: ArrayList<FriendsSearchModel.Data>,
    private var listener: OnFriendsClickListener,
    private val context: Context
) : RecyclerView.Adapter<ContactAdapter.ViewHolder>(), Filterable {

    /**
     * getItemCount and onBindViewHolder read this list, and positions sent to the listener index
     * into it, so after filtering they can differ from positions in listOfFriends.
     */
    var friends: ArrayList<FriendsSearchModel.Data> = listOfFriends

    /**
     * Replaces the shown list without notifying the adapter, so the caller must trigger a refresh;
     * the filter still searches listOfFriends, not this list.
     */
    fun setFriendList(friendsList: ArrayList<FriendsSearchModel.Data>){
        this.friends = friendsList
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val friendsName: TextView = itemView.findViewById(R.id.tv_friends_name)
        private val friendsNumber: TextView = itemView.findViewById(R.id.tv_friends_number)
        private val friendsImg: ImageView = itemView.findViewById(R.id.iv_friends_img)
        private val btnAdd: AppCompatButton = itemView.findViewById(R.id.btn_add_friends)
        /**
         * Captured once from the inflated layout so that bind can restore the original text
         * colours on a recycled holder.
         */
        private val defaultBtnTextColors = btnAdd.textColors

        fun bind(list: ArrayList<FriendsSearchModel.Data>, position: Int, listener: OnFriendsClickListener, context: Context) {
            // Reset first because the invite branch may have set a dark text colour on this view
            // while it showed another row, and only that branch sets it again.
            btnAdd.setTextColor(defaultBtnTextColors)
            // App users get a toggle: selected rows show Remove on the dark tint, and unselected
            // rows show Add on the blue tint.
            if (list[position].is_user) {
                if (list[position].isSelected) {
                    btnAdd.backgroundTintList =
                        AppCompatResources.getColorStateList(context, R.color.color_dark)
                    btnAdd.text = context.getText(R.string.remove)
                } else {
                    btnAdd.backgroundTintList =
                        AppCompatResources.getColorStateList(context, R.color.blue)
                    btnAdd.text = context.getText(R.string.add)
                }
            } else {

              // Non-users get an invite button whose tint follows the global dark-mode flag: 0
              // uses the c_FF tint with c_OD text, and any other value uses the c_27 tint with the
              // default text colours.
              if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                  btnAdd.backgroundTintList =
                      AppCompatResources.getColorStateList(context, R.color.c_FF)
                  btnAdd.setTextColor(context.getColor(R.color.c_OD))
              }
              else{
                  btnAdd.backgroundTintList =
                      AppCompatResources.getColorStateList(context, R.color.c_27)
              }
                if (list[position].isSelected) {
                    btnAdd.setText(R.string.invited)
                }
                else{
                    btnAdd.setText(R.string.invite)
                }
            }
            // Picks the image source: a stored value that already contains the avatar-service
            // prefix is loaded as it is, any other stored value is appended to the profile image
            // host, and a null value falls back to a generated avatar.
            if (list[position].profile_image != null) {
                if (list[position].profile_image?.contains("https://ui-avatars.com/api/") == true) {
                    friendsImg.load(list[position].profile_image) {
                        crossfade(true)
                    }
                } else {
                    friendsImg.load("https://profile-images.example/app/" + list[position].profile_image) {
                        crossfade(true)
                    }
                }
            } else {
                // The generated avatar uses only the first character of the name, so the name
                // "Maya" gives name=M; an empty name leaves the parameter empty.
                val url =
                    "https://ui-avatars.com/api/?name=" + (if (list[position].name.isNotEmpty()) list[position].name.first() else "") + "&background=ffffff&color=000&size=200&format=png"
                friendsImg.load(url) {
                    crossfade(true)
                }
            }
            friendsName.text = list[position].name
            // setPhoneNoPatternRight formats the raw phone string for display, while the filter
            // matches against the unformatted phone.
            friendsNumber.text = list[position].phone.setPhoneNoPatternRight()
            // The listener gets adapterPosition, which is the holder's current position in
            // friends, while the is_user and isSelected checks read the list and position captured
            // at bind time.
            btnAdd.setOnClickListener {
                if (list[position].is_user) {
                    listener.onFriendClick(adapterPosition)
                } else {
                    // A non-user contact can only be invited once
                    if (!list[position].isSelected) {
                        listener.onFriendClick(adapterPosition)
                    }
                }
            }
        }
    }

    interface OnFriendsClickListener {
        fun onFriendClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.friends_contact_single_block, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return friends.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(friends, position, listener, context)
    }

    /**
     * Filter runs performFiltering off the main thread and publishResults on it, so friends is
     * reassigned only on the main thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence?.toString() ?: ""
                // An empty or null query returns listOfFriends itself, which restores the full
                // list.
                val filtered = if (charString.isEmpty()) {
                    listOfFriends
                } else {
                    val filteredList = ArrayList<FriendsSearchModel.Data>()
                    // Case-insensitive substring match on name or phone using Locale.ROOT; for
                    // example, the query "98" matches any phone containing 98 even when the name
                    // does not match.
                    listOfFriends.filter {
                        (it.name.lowercase(Locale.ROOT).contains(charSequence.toString().lowercase(Locale.ROOT)) or
                                it.phone.lowercase(Locale.ROOT)
                                    .contains(charSequence.toString().lowercase(Locale.ROOT)))
                    }.forEach {
                        filteredList.add(it)
                    }
                    filteredList

                }
                return FilterResults().apply { values = filtered }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence?, results: FilterResults?) {
                // Null results give an empty list; otherwise the unchecked cast holds because
                // performFiltering stores only ArrayList values.
                friends = if (results?.values == null)
                    arrayListOf()
                else
                    results.values as ArrayList<FriendsSearchModel.Data>
                // Refreshes the whole list, since the new list can differ in length and order.
                notifyDataSetChanged()
            }

        }

    }
}
