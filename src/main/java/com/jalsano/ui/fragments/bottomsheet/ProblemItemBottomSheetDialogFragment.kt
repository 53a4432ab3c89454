/*
 * Shows a list of ReportDropdownDataModel entries in a bottom sheet and reports the one the user
 * taps. setupDialog inflates the sheet layout, makes its container transparent and calls init,
 * which builds an ItemAdapter over the same list. Each ViewHolder colours its row by the entry's
 * selection flag and GlobalParams.courseDetailsModel.isDarkMode. A tap goes from the row through
 * OnItemClickListener back to the fragment, which marks only that entry selected, redraws, passes
 * a new model to OnDropDownSelection and dismisses. The selection flags are written into the list
 * object the caller passed in, so they remain visible to the caller afterwards.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReportDropdownDataModel
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Both arguments have defaults, an empty list and a callback that does nothing, so a fragment
 * created without arguments shows no rows and reports nothing.
 */
class ProblemItemBottomSheetDialogFragment( private val list : ArrayList<ReportDropdownDataModel> = arrayListOf(),private val onDropDownSelection : OnDropDownSelection = OnDropDownSelection {}) : BottomSheetDialogFragment() {
    companion object {
        fun newInstance( list : ArrayList<ReportDropdownDataModel>, onDropDownSelection : OnDropDownSelection): ProblemItemBottomSheetDialogFragment {
            return ProblemItemBottomSheetDialogFragment( list , onDropDownSelection)
        }
    }

    // Set in onAttach; init dereferences it with !!, so attach has to happen before setupDialog.
    private var ctx: Context? = null
    private lateinit var rvItem: RecyclerView
    private var itemAdapter: ItemAdapter? = null
    // Taken from the activity scope, so it is shared with the host activity; it stays null when no
    // activity is attached.
    private var viewerViewModel: ViewerViewModel? = null

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }
    private fun initViewModel() {
        // With no activity, the view model is not created and a short toast is shown instead.
        if (activity != null) {
            viewerViewModel =
                ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.item_bottom_sheet_dialog_fragment_layout, null)
        dialog.setContentView(contentView)

        // After setContentView, the inflated view sits inside a dialog container; clearing that
        // container's colour leaves only the layout's own drawing visible.
        val parent = contentView.parent as View
        parent.setBackgroundColor(Color.TRANSPARENT)
        init(contentView)
        super.setupDialog(dialog, style)
    }

    private fun init(contentView: View) {
        rvItem = contentView.findViewById(R.id.rv_spinner_item)
        val onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Rejects indexes outside the list, such as the -1 that adapterPosition returns
                // when a holder is no longer bound.
                if (position >= 0 && position < list.size)
                {
                    // Clearing every flag first leaves exactly one entry selected; tapping
                    // position 2 of 4 leaves only list[2] true.
                    for (item in list)
                    {
                        item.isSelected = false
                    }
                    list[position].isSelected = true
                    itemAdapter?.notifyDataSetChanged()
                    // The callback receives a new object, not the list entry, with the tapped
                    // index as the second constructor argument and isSelected always true at this
                    // point.
                    onDropDownSelection.onSelect(
                        ReportDropdownDataModel(
                            list[position].problemName,
                            position,
                            list[position].type,
                            list[position].isSelected,
                        )
                    )
                    // Dismissal comes after the callback, so the caller is notified before the
                    // sheet closes.
                    dismiss()
                }
            }
        }
        // The adapter holds the same list instance, so the flag changes made in the click handler
        // are what notifyDataSetChanged redraws.
        itemAdapter = ItemAdapter(ctx!!, onItemClickListener, list)
        rvItem.adapter = itemAdapter
    }



    fun interface OnDropDownSelection{
        fun onSelect(item : ReportDropdownDataModel)
    }

    class ItemAdapter(
        private val context: Context,
        private val itemClickListener: OnItemClickListener,
        private val list: ArrayList<ReportDropdownDataModel>
    ) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.drop_down_item_single_block, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(list,position, itemClickListener,context)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.item_text)
        private val viewBg: View = itemView.findViewById(R.id.view_bg)
        private val ivThik: View = itemView.findViewById(R.id.iv_thik)

        /**
         * The tick icon is visible only for the selected entry, and each selection state has its
         * own background and text colour for each mode.
         */
        fun bind(list: ArrayList<ReportDropdownDataModel>,position: Int, listener: OnItemClickListener, context: Context) {
            text.text = list[position].problemName
            // Colours depend on the course's display mode (0, 1 or 2)
            if (list[position].isSelected) {
                ivThik.visibility = View.VISIBLE
                // A mode value other than 0, 1 or 2 matches no branch, so the row keeps whatever
                // colours the reused view already had.
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        viewBg.setBackgroundResource(R.color.c_1A)
                        text.setTextColor(context.getColor(R.color.c_FF))
                    }

                    1 -> {
                        viewBg.setBackgroundResource(R.color.c_F3)
                        text.setTextColor(context.getColor(R.color.c_27))
                    }

                    2 -> {
                        viewBg.setBackgroundResource(R.color.c_FF)
                        text.setTextColor(context.getColor(R.color.black))
                    }
                }
            } else {
                ivThik.visibility = View.GONE
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        viewBg.setBackgroundResource(R.color.c_36)
                        text.setTextColor(context.getColor(R.color.c_FF))
                    }

                    1 -> {
                        viewBg.setBackgroundResource(R.color.c_FF)
                        text.setTextColor(context.getColor(R.color.c_27))
                    }

                    2 -> {
                        viewBg.setBackgroundResource(R.color.c_27)
                        text.setTextColor(context.getColor(R.color.c_FF))
                    }
                }
            }
            // adapterPosition is read when the click happens, not at bind time, so the reported
            // index follows the holder's current position.
            itemView.setOnClickListener { listener.onItemClick(adapterPosition) }
        }
    }
    // Carries a plain index from ViewHolder to the fragment, which then looks the entry up in its
    // own list.
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
