/*
 * Collects either a weight or a height in a bottom sheet, choosing the visible fields, the title
 * and the input length from type and isUnitInMeter, then checks the entry and passes it to
 * callBack. setupDialog inflates the layout and runs init to bind the views and set which fields
 * show. It then runs onClicks and setUpLanguage, which both rely on the views that init has bound.
 * For an imperial height, feet and inches come back as two strings; in every other case the second
 * argument is null. A failed check shows a toast and leaves the sheet open.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.utils.showToast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class EnterWeightHeightFragment(
    private val type: TYPE = TYPE.WEIGHT,
    private val
    isUnitInMeter: Boolean = false,
    private val callBack: (String, String?) -> Unit = { _, _ -> },
) : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(
            type: TYPE,
            isUnitInMeter: Boolean,
            callBack: (String, String?) -> Unit,
        ): EnterWeightHeightFragment {
            return EnterWeightHeightFragment(type, isUnitInMeter, callBack)
        }
        enum class TYPE {
            WEIGHT, HEIGHT
        }
    }

    private var btnSave: AppCompatButton? = null
    private var edtWeight: EditText? = null
    private var edtFeet: EditText? = null
    private var edtInches: EditText? = null
    private var tvTitle: TextView? = null
    private var rlCross: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the app's bottom sheet style before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.layout_botttom_sheet_weight_height, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        init(contentView)
        onClicks()

        setUpLanguage()
    }

    private fun setUpLanguage() {
        btnSave?.text = GlobalParams.languageModel?.save
    }

    private fun onClicks() {
        btnSave?.setOnClickListener {
            // For a height, edtFeet holds feet in imperial mode and centimetres in metric mode, so
            // it supplies value in both cases.
            val value = if (type == TYPE.WEIGHT) {
                edtWeight?.text?.trim().toString()
            } else {
                edtFeet?.text?.trim().toString()
            }
            var inches: String? = null
            // inches stays null for a weight and for a metric height.
            if (type != TYPE.WEIGHT && !isUnitInMeter) {
                inches = edtInches?.text?.trim().toString()
            }
            if (type != TYPE.WEIGHT) {
                if (value.isEmpty() || (inches != null && inches.isEmpty()) && !isUnitInMeter) {
                    context?.let { context -> context.showToast("Please enter valid height") }
                    return@setOnClickListener
                }
                // The feet field takes one digit, so this check turns away 0, 8 and 9.
                if (!isUnitInMeter && (value.toInt() < 1 || value.toInt() > 7)) {
                    context?.let { context -> context.showToast("Feet must be between 1 and 7") }
                    return@setOnClickListener
                }

                // When inches is null, the elvis operator gives 0, so this check passes for a
                // metric height. In imperial mode an entry of 12 is turned away and 11 is
                // accepted.
                if (
                    inches?.toInt() ?: 0 < 0 ||
                    inches?.toInt() ?: 0 > 11
                ) {
                    context?.let { context -> context.showToast("inches must be between 0 and 11") }
                    return@setOnClickListener
                }

                // A metric height has at most three digits because of the filter in init, and
                // anything above 241 is refused: 242 fails and 241 passes.
                if (isUnitInMeter && value.toInt() > 241) {
                    context?.let { context -> context.showToast("Enter a height within 241 CM") }
                    return@setOnClickListener
                }
            } else {
                if (value.isEmpty()) {
                    context?.let { context -> context.showToast("Please enter valid weight") }
                    return@setOnClickListener
                }
                // Only a pound weight has an upper bound; a kilogram weight passes as soon as it
                // is non-empty.
                if (!isUnitInMeter && value.toInt() > 995) {
                    context?.let { context -> context.showToast("Enter a weight within 995 lb") }
                    return@setOnClickListener
                }
            }
            // The sheet is dismissed first and callBack then receives the trimmed value and the
            // inches, or null.
            dismiss()
            callBack(value, inches)
        }

        rlCross?.setOnClickListener { dismiss() }
    }

    @SuppressLint("SetTextI18n")
    private fun init(view: View) {
        btnSave = view.findViewById(R.id.btn_save)
        edtWeight = view.findViewById(R.id.edt_weight)
        tvTitle = view.findViewById(R.id.tv_title)
        edtFeet = view.findViewById(R.id.edt_feet)
        edtInches = view.findViewById(R.id.edt_inch)
        rlCross = view.findViewById(R.id.rl_cross)

        // A weight uses the single edtWeight field, and the title shows KG or LB to match the
        // unit.
        if (type == TYPE.WEIGHT) {
            edtWeight?.visibility = View.VISIBLE
            edtFeet?.visibility = View.GONE
            edtInches?.visibility = View.GONE
            if (isUnitInMeter) {
                tvTitle?.text = getString(R.string.weight) + " (KG)"
            } else {
                tvTitle?.text = getString(R.string.weight) + " (LB)"
            }
        } else {
            edtWeight?.visibility = View.GONE
            edtFeet?.visibility = View.VISIBLE
            edtInches?.visibility = View.VISIBLE

            // A metric height reuses edtFeet as the centimetre field, limits it to three
            // characters and hides the inches field. An imperial height limits feet to one
            // character.
            if (isUnitInMeter) {
                tvTitle?.text = getString(R.string.height) + " (CM)"
                edtInches?.visibility = View.GONE
                edtFeet?.hint = "Centimeter"
                edtFeet?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
            } else {
                tvTitle?.text = getString(R.string.height) + " (FT)"
                edtFeet?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            }
        }
    }
}
