/*
 * Shows a list of dropdown items in a bottom sheet and records which one the user taps. The
 * Android calls run in this order: onAttach stores the context, onCreate fetches two view models
 * scoped to the activity, and setupDialog inflates the layout and calls init. init picks one of
 * two adapters, depending on forPlaymaker. Both adapters colour each row by its isSelected flag
 * and by GlobalParams.courseDetailsModel.isDarkMode, and they report taps by position. On a tap,
 * the click handler sets the selection flags on the same ArrayList the adapter renders, assigns a
 * copy of the chosen item to both view models, and closes the sheet.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * list is held by reference and handed to the adapter unchanged, so the adapter and the click
 * handler read and write the same isSelected flags.
 */
class ItemBottomSheetDialogFragment(
    private val list: ArrayList<DropdownItemDataModel> = arrayListOf(),
    private val forPlaymaker: Boolean = false
) :
    BottomSheetDialogFragment() {
    companion object {
        /**
         * Only forwards to the constructor; leaving forPlaymaker at false selects ItemAdapter in
         * init.
         */
        fun newInstance(
            list: ArrayList<DropdownItemDataModel>,
            forPlaymaker: Boolean = false
        ): ItemBottomSheetDialogFragment {
            return ItemBottomSheetDialogFragment(
                list,
                forPlaymaker
            )
        }
    }

    /**
     * Set in onAttach; init dereferences it with !!, so setupDialog must come after onAttach.
     */
    private var ctx: Context? = null
    private lateinit var rvItem: RecyclerView
    /**
     * Assigned only when forPlaymaker is true; otherwise it stays null.
     */
    var itemAdapterForPlaymaker: ItemAdapterForPlaymaker? = null
    private var itemAdapter: ItemAdapter? = null
    /**
     * Both view models stay null if there was no activity during onCreate; every later use goes
     * through ?., so publishing is then skipped without an error.
     */
    private var viewerViewModel: ViewerViewModel? = null
    private var tournamentViewerViewModel: TournamentViewerViewModel? = null

    override fun onAttach(context: Context) {
        this.ctx = context
        super.onAttach(context)
    }

    /**
     * initViewModel runs before super.onCreate and needs the fragment already attached to an
     * activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    /**
     * Providers keyed on the activity return the same instances the activity and its other
     * fragments get, which is how the chosen item reaches them.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewerViewModel = ViewModelProvider(requireActivity()).get(
                ViewerViewModel::class.java
            )
            tournamentViewerViewModel = ViewModelProvider(requireActivity()).get(
                TournamentViewerViewModel::class.java
            )
        } else {
            // Fallback only shows a toast and leaves both view models null.
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * setContentView places the inflated view inside the dialog's container, so view.parent exists
     * only after this call; making that container transparent lets the layout's own background
     * show through. The adapter is attached before super.setupDialog runs.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val view =
            View.inflate(context, R.layout.item_bottom_sheet_dialog_fragment_layout, null)
        dialog.setContentView(view)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        init(view)
        super.setupDialog(dialog, style)
    }

    private fun init(view: View) {
        rvItem = view.findViewById(R.id.rv_spinner_item)
        if (forPlaymaker) {
            // Playmaker branch: its copies of the chosen item include the icon.
            itemAdapterForPlaymaker = ItemAdapterForPlaymaker(ctx!!, object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Rejects positions outside the list, such as -1 (RecyclerView.NO_POSITION)
                    // from a row that is no longer bound; with 3 items, only 0 to 2 pass.
                    if (position >= 0 && position < list!!.size) {
                        // Clearing every flag before setting one keeps at most one item selected.
                        // Example: item 0 selected, user taps 2, so 0 becomes false and 2 becomes
                        // true.
                        for (data in list)
                            data.isSelected = false
                        list[position].isSelected = true
                        itemAdapter?.notifyDataSetChanged()
                        // A new DropdownItemDataModel with the same field values is assigned, not
                        // the list element itself; both view models receive equal copies.
                        viewerViewModel?.onSettingsWriteObserver?.value =
                            DropdownItemDataModel(
                                list[position].id,
                                list.get(position).name,
                                list.get(position).value,
                                list.get(position).slug,
                                list.get(position).type,
                                list.get(position).icon
                            )
                        tournamentViewerViewModel?.onSettingsWriteObserver?.value =
                            DropdownItemDataModel(
                                list[position].id,
                                list.get(position).name,
                                list.get(position).value,
                                list.get(position).slug,
                                list.get(position).type,
                                list.get(position).icon
                            )
                        // Closes the sheet only after both assignments, and only on a valid
                        // position.
                        dismiss()
                    }
                }

            }, list!!)
            rvItem.adapter = itemAdapterForPlaymaker
        } else {
            // Same handler as the playmaker branch, but the copies use the five-argument
            // constructor and carry no icon.
            itemAdapter = ItemAdapter(ctx!!, object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    if (position >= 0 && position < list!!.size) {
                        for (data in list)
                            data.isSelected = false
                        list[position].isSelected = true
                        // Redraws every row so the tick and colours follow the new flags.
                        itemAdapter?.notifyDataSetChanged()
                        viewerViewModel?.onSettingsWriteObserver?.value =
                            DropdownItemDataModel(
                                list[position].id,
                                list.get(position).name,
                                list.get(position).value,
                                list.get(position).slug,
                                list.get(position).type
                            )
                        tournamentViewerViewModel?.onSettingsWriteObserver?.value =
                            DropdownItemDataModel(
                                list[position].id,
                                list.get(position).name,
                                list.get(position).value,
                                list.get(position).slug,
                                list.get(position).type
                            )
                        dismiss()
                    }
                }

            }, list!!)
            rvItem.adapter = itemAdapter
        }
    }


    /**
     * Connects the row click handlers to the fragment's selection logic through a single position
     * argument.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }


    /**
     * Inflates drop_down_item_single_block rows and passes binding to the shared ViewHolder below,
     * along with the whole list so each row can check whether it is the last one.
     */
    class ItemAdapter(
        private val context: Context,
        private val itemClickListener: OnItemClickListener,
        private val list: ArrayList<DropdownItemDataModel>
    ) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.drop_down_item_single_block, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            // Count follows the list's current size, so rows change only after a notify call.
            return list!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(list, position, itemClickListener, context)
        }
    }

    /**
     * Looks up its views once at creation; bind then updates them for each position it is reused
     * for.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView =
            itemView.findViewById(R.id.item_text) as TextView

        private val viewBg: View = itemView.findViewById(R.id.view_bg)
        private val viewLine: View = itemView.findViewById(R.id.view_line)
        private val ivThik: View = itemView.findViewById(R.id.iv_thik)

        /**
         * Sets the name, then the tick and colours from the item's flag, then the divider and the
         * click handler.
         */
        fun bind(
            list: ArrayList<DropdownItemDataModel>,
            position: Int,
            listener: OnItemClickListener,
            context: Context
        ) {

            text.text = list[position].name

            if (list[position].isSelected) {
                ivThik.visibility = View.VISIBLE

                // isDarkMode values 0, 1 and 2 each choose a background and text colour. Any other
                // value matches no branch, so the row keeps the colours from whatever it showed
                // last.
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
                        text.setTextColor(context.getColor(R.color.c_00))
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

            // Hides the divider under the last row only. Both states are set because a holder can
            // be reused at any position.
            if (position == list.lastIndex) {
                viewLine.visibility = View.GONE
            } else {
                viewLine.visibility = View.VISIBLE
            }

            // Reads adapterPosition when the click happens, not the bound position, so the
            // reported index matches the row's current place.
            itemView.setOnClickListener {
                listener.onItemClick(adapterPosition)
            }
        }
    }

    /**
     * Same as ItemAdapter, but with item_choose_action_button_layout rows, which show an icon and
     * have no tick view.
     */
    class ItemAdapterForPlaymaker(
        private val context: Context,
        private val itemClickListener: OnItemClickListener,
        private val list: ArrayList<DropdownItemDataModel>
    ) : RecyclerView.Adapter<ItemAdapterForPlaymaker.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_choose_action_button_layout, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(list, position, itemClickListener, context)
        }

        /**
         * Inner class, so each holder keeps a reference to its adapter.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val text: TextView = itemView.findViewById(
                R.id.tv_choose_ac_btn
            )
            private val img: ImageView = itemView.findViewById(R.id.img_choose_ac_btn)
            private val viewBg: View = itemView.findViewById(R.id.view_bg)
            private val viewLine: View = itemView.findViewById(R.id.view_line)

            fun bind(
                list: ArrayList<DropdownItemDataModel>,
                position: Int,
                listener: OnItemClickListener,
                context: Context
            ) {
                text.text = list[position].name
                // Sets the image only when icon is non-null; otherwise a reused row keeps the
                // image it had before.
                list[position].icon?.let { img.setImageResource(it) }

                // Same colour scheme as ItemAdapter, except that in mode 2 the text of a selected
                // row uses R.color.black.
                if (list[position].isSelected) {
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

                // A divider appears between rows but not after the last one, as in ItemAdapter.
                if (position == list.lastIndex)
                    viewLine.visibility = View.GONE
                else
                    viewLine.visibility = View.VISIBLE

                // Reports the position at click time through the same listener interface, so the
                // fragment's bounds check applies here too.
                itemView.setOnClickListener {
                    listener.onItemClick(adapterPosition)
                }
            }
        }
    }

}
