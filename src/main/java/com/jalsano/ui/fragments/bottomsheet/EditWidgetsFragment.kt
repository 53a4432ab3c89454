/*
 * Shows a bottom sheet with two lists of widgets, the ones already added and the ones that can
 * still be added, and moves an item between them when its row icon is tapped. Both adapters work
 * directly on the constructor's lists, so each tap changes a list and then notifies the matching
 * adapter. The save button hands the added list, in its current order, to passList. setupDialog
 * inflates the layout, runs initView to bind the views and texts, and then runs dragAndItemSet,
 * which needs the recycler views and containers that initView has already looked up.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.ui.adapter.EditWidgetsAdapter
import com.jalsano.utils.DragHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Collections

/**
 * The two lists are edited in place, so the caller's own list objects change while the user moves
 * widgets, even if save is never pressed.
 */
class EditWidgetsFragment(
    private val passList: (ArrayList<EditWidgets>) -> Unit = {},
    private val addItemList: ArrayList<EditWidgets> = arrayListOf(),
    private val minItemList: ArrayList<EditWidgets> = arrayListOf()
) : BottomSheetDialogFragment(), DragHelper {

    private var btnSave: AppCompatButton? = null
    private var clLayout: ConstraintLayout? = null
    private var cardLayout: CardView? = null
    private var addEditWidgetsAdapter: EditWidgetsAdapter? = null
    private var minEditWidgetsAdapter: EditWidgetsAdapter? = null
    private lateinit var tvEditWidgetsText: TextView
    private lateinit var tvAlreadyAddedText: TextView
    private lateinit var tvAddWidgetsText: TextView

    private lateinit var recAdd: RecyclerView
    private lateinit var recMin: RecyclerView

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        val contentView: View = View.inflate(context, R.layout.fragment_edit_widgets, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)

        initView(contentView)

        dragAndItemSet(dialog)
    }

    private fun initView(contentView: View) {
        recAdd = contentView.findViewById(R.id.rv_already_add)
        recMin = contentView.findViewById(R.id.rv_add_widgets)

        btnSave = contentView.findViewById(R.id.btn_save_score)
        clLayout = contentView.findViewById(R.id.cl_add)
        cardLayout = contentView.findViewById(R.id.card_2)

        // When nothing is left to add, the second section and its card start hidden; the two tap
        // handlers below show and hide them again as that list fills and empties.
        if (minItemList.size == 0) {
            clLayout?.visibility = View.GONE
            cardLayout?.visibility = View.GONE
        }

        tvEditWidgetsText = contentView.findViewById(R.id.tv_edit_widgets_text)
        tvAlreadyAddedText = contentView.findViewById(R.id.tv_already_added)
        tvAddWidgetsText = contentView.findViewById(R.id.tv_add_widgets)

        tvEditWidgetsText.text = GlobalParams.languageModel?.edit_widgets
        tvAlreadyAddedText.text = GlobalParams.languageModel?.already_added
        tvAddWidgetsText.text = GlobalParams.languageModel?.add_widgets
        btnSave?.text = GlobalParams.languageModel?.save
    }

    private fun dragAndItemSet(dialog: Dialog) {
        btnSave?.setOnClickListener {
            passList(addItemList)
            dialog.dismiss()
        }

        // Tapping a row here moves that widget to the end of minItemList. The insert index is the
        // new last position: if the list grows from 2 to 3 items, the insert is at index 2.
        addEditWidgetsAdapter = EditWidgetsAdapter(addItemList, R.drawable.img_minus, { position ->
            // Removing is only allowed while at least three widgets are added
            if (addItemList.size >= 3) {
                minItemList.add(addItemList[position])
                addItemList.removeAt(position)
                addEditWidgetsAdapter?.notifyItemRemoved(position)
                minEditWidgetsAdapter?.notifyItemInserted(minItemList.size - 1)
                // After the add, the list holds at least one item, so this check always passes and
                // shows the section that initView may have hidden.
                if (minItemList.size != 0) {
                    clLayout?.visibility = View.VISIBLE
                    cardLayout?.visibility = View.VISIBLE
                }
            }
        }, true)
        // Tapping a row here moves that widget to the end of addItemList, with no size limit on
        // this side.
        minEditWidgetsAdapter = EditWidgetsAdapter(minItemList, R.drawable.img_add, { position ->
            addItemList.add(minItemList[position])
            minItemList.removeAt(position)
            minEditWidgetsAdapter?.notifyItemRemoved(position)
            addEditWidgetsAdapter?.notifyItemInserted(addItemList.size - 1)
            // Once the last widget has moved out, the empty section and its card are hidden again.
            if (minItemList.size == 0) {
                clLayout?.visibility = View.GONE
                cardLayout?.visibility = View.GONE
            }
        }, true)
        recAdd.adapter = addEditWidgetsAdapter
        recMin.adapter = minEditWidgetsAdapter

        // Only recAdd gets the drag helper, so only added widgets can be reordered. The swap
        // changes addItemList itself, so the list that passList receives on save has the order the
        // user sees.
        val ith = ItemTouchHelper(onDrag { from, to ->
            Collections.swap(addItemList, to, from)
            addEditWidgetsAdapter?.notifyItemMoved(from, to)
        })
        ith.attachToRecyclerView(recAdd)
    }

}
