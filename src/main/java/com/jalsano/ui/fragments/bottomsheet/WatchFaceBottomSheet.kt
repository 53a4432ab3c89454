/*
 * Shows a fixed set of watch-face shortcuts in a bottom sheet, each row with an image, a title and
 * a radio-style indicator. setupDialog inflates the sheet layout, makes its container transparent
 * and calls init. init builds the shortcut list locally and creates an AdapterTest whose click
 * lambda writes back into that list. Tapping an image sets that entry's isChecked and rebinds only
 * that row, which swaps the indicator drawable. Nothing is returned to a caller; the checked state
 * exists only in the local list.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.WatchFaceShortCuts
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WatchFaceBottomSheet : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(

        ): WatchFaceBottomSheet {
            return WatchFaceBottomSheet()
        }
    }

    private var ctx: Context? = null
    private lateinit var rvItem: RecyclerView
    /**
     * The click lambda reaches the adapter through this field; the field is assigned before the
     * RecyclerView can deliver any click.
     */
    internal var itemAdapter: AdapterTest? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        // Here the base setup runs before the content view is replaced.
        super.setupDialog(dialog, style)
        val contentView = View.inflate(ctx, R.layout.item_bottom_sheet_dialog_fragment_layout, null)
        dialog.setContentView(contentView)

        val parent = contentView.parent as View
        parent.setBackgroundColor(Color.TRANSPARENT)
        init(contentView)
    }

    private fun init(view: View) {
        rvItem = view.findViewById(R.id.rv_spinner_item)
        // Each of the five entries starts with isChecked at its default value, so the indicators
        // start in whichever state that default draws.
        val listShortCut = mutableListOf<WatchFaceShortCuts>(
            WatchFaceShortCuts(imgResId = R.drawable.golf, title = "Golf"),
            WatchFaceShortCuts(imgResId = R.drawable.golf, title = "Golf"),
            WatchFaceShortCuts(imgResId = R.drawable.golf, title = "Golf"),
            WatchFaceShortCuts(imgResId = R.drawable.golf, title = "Golf"),
            WatchFaceShortCuts(imgResId = R.drawable.golf, title = "Golf"),
        )
        // The lambda receives the index captured in bindViews and changes only that entry.
        itemAdapter = AdapterTest(listShortCut) {
            // Other entries are not cleared, so after taps on rows 0 and 3 both rows show the
            // selected drawable.
            listShortCut[it].isChecked = true
            // notifyItemChanged rebinds only the tapped row instead of the whole list.
            itemAdapter?.notifyItemChanged(it)
        }
        rvItem.adapter = itemAdapter
    }

    class AdapterTest(
        private val list: List<WatchFaceShortCuts>,
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<AdapterTest.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_watch_face_shortcut, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindViews(list[position], position)
        }

        /**
         * As an inner class, the holder can call the adapter's onClick directly, without the
         * listener being passed to bindViews.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tv: TextView = itemView.findViewById(R.id.tv_title_watch_face)
            private val img: ImageView = itemView.findViewById(R.id.img_watch_face)
            private val imgRadio: ImageView =
                itemView.findViewById(R.id.img_radio_button_watch_face)

            fun bindViews(data: WatchFaceShortCuts, position: Int) {
                tv.text = data.title
                img.setImageResource(data.imgResId)
                // The indicator is the only view that reflects isChecked.
                imgRadio.setImageResource(
                    if (data.isChecked) {
                        R.drawable.radio_btn_selected
                    } else {
                        R.drawable.circle
                    }
                )
                // Only the image responds to taps, and it reports the position passed at bind
                // time, not adapterPosition read at click time.
                img.setOnClickListener(View.OnClickListener() {
                    onClick(position)
                })
            }
        }
    }

}
