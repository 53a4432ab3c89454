/*
 * Shows a dialog for picking a country code from a list read out of a bundled JSON resource.
 * onCreate sets up the window, then builds the list, then wires the search field. initView parses
 * the JSON into a CountryDataModel and binds it to the RecyclerView through a CountryAdapter. The
 * search watcher uses that same adapter field to filter the list. When a row is chosen, the
 * adapter callback sends the code to the CountryPickListener and closes the dialog.
 */
package com.jalsano.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.CountryDataModel
import com.jalsano.ui.adapter.CountryAdapter
import com.jalsano.utils.MyUtils
import com.google.android.material.textfield.TextInputEditText

class CountryCodePickerDialog(context: Context, private val listener: CountryPickListener) : Dialog(context) {
    private var rvFriends: RecyclerView? = null
    private var edtSearch: TextInputEditText? = null
    private var countryDataModel: CountryDataModel? = null
    private var countryAdapter: CountryAdapter? = null

    /**
     * initView must run before onClicks so the watcher finds the adapter. If loading fails, the
     * adapter stays null, and the safe call makes typing in the search field do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setUpDialog()
        initView()
        onClicks()
        super.onCreate(savedInstanceState)
    }

    private fun setUpDialog() {
        setContentView(R.layout.country_code_picker_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
    }

    private fun initView() {
        rvFriends = findViewById(R.id.rv_friends)
        edtSearch = findViewById(R.id.edt_search)
        // Any failure while reading or parsing is only printed. The dialog stays open with no
        // adapter set, so no rows are shown.
        try {
            // The country list is bundled as a JSON raw resource
            val jsonString: String = context.resources.openRawResource(R.raw.country)
                .bufferedReader().use { it.readText() }
            countryDataModel = MyUtils().getObjectFromJson(jsonString, CountryDataModel::class.java)
            countryAdapter = CountryAdapter(countryDataModel!!, object : CountryAdapter.OnCountyClickListener {
                // The code is reported before the dialog closes, so the listener runs while the
                // dialog is still showing.
                override fun onCountrySelect(code: String) {
                    listener.onPick(code)
                    dismiss()
                }
            })
            countryAdapter!!.setCountryList(countryDataModel!!)
            rvFriends?.adapter = countryAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onClicks() {
        edtSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit filters again using the whole current text, not only the changed part.
                countryAdapter?.filter?.filter(s.toString())
            }

        })
    }

    interface CountryPickListener {
        fun onPick(code: String)
    }
}
