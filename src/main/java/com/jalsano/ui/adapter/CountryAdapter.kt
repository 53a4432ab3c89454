/*
 * Shows a searchable list of countries as "[code]  name" rows and reports the code of a tapped row
 * to an OnCountyClickListener. The filter searches the constructor list, while country is the list
 * on screen. country starts as that same list and is replaced by the filter or by setCountryList,
 * and getItemCount and onBindViewHolder read only country. Filtering builds a new list off the
 * main thread, and publishResults swaps it in and refreshes everything.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.CountryDataModel
import java.util.Locale

class CountryAdapter(

    private var list: ArrayList<CountryDataModel.CountryDataModelItem>,
    private var listener: OnCountyClickListener
) : RecyclerView.Adapter<CountryAdapter.ViewHolder>(), Filterable {

    private var country: ArrayList<CountryDataModel.CountryDataModelItem> = list

    /**
     * Swaps the shown list without notifying the adapter and without changing the list the filter
     * searches.
     */
    fun setCountryList(list: ArrayList<CountryDataModel.CountryDataModelItem>) {
        this.country = list
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val countryName: TextView = itemView.findViewById(R.id.tv_country)

        fun bind(
            list: ArrayList<CountryDataModel.CountryDataModelItem>,
            position: Int,
            listener: OnCountyClickListener
        ) {

            // Builds the label in two steps: for example, code "FR" and name "France" give "[FR]
            // France", with two spaces after the bracket.
            var str = list[position].code + "]  " + list[position].name
            str = "[$str"
            countryName.text = str
            itemView.setOnClickListener {
                // The position is read at click time and skipped when it is NO_POSITION, which
                // happens while the holder is detached or its item is being removed; the code is
                // then read from the list captured at bind.
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) listener.onCountrySelect(list[pos].code)
            }

        }
    }

    interface OnCountyClickListener {
        fun onCountrySelect(code: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.country_single_block, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return country.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(country, position, listener)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence?.toString() ?: ""
                // An empty or null query returns the full constructor list.
                val filtered = if (charString.isEmpty()) {
                    list
                } else {
                    val filteredList = ArrayList<CountryDataModel.CountryDataModelItem>()
                    // Case-insensitive substring match on name or code, so "fr" matches the name
                    // "France" as well as the code "FR".
                    list.filter {
                        (it.name.lowercase(Locale.ROOT)
                            .contains(charSequence.toString().lowercase(Locale.ROOT)) or
                                it.code.lowercase(Locale.ROOT)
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
                // Null results show an empty list, and the cast relies on performFiltering storing
                // only ArrayLists; the whole list is then redrawn.
                country = if (results?.values == null)
                    arrayListOf()
                else
                    results.values as ArrayList<CountryDataModel.CountryDataModelItem>
                notifyDataSetChanged()
            }

        }

    }
}
