/*
 * Shows a list of survey answers as tappable blocks whose look follows each AnswerDataModel's
 * isSelected flag and the global isDarkMode value. The adapter never changes isSelected itself: a
 * tap only reports the row and the flipped flag to OnAnswerClickListener, so the new look appears
 * only after the list changes and the row is bound again.
 */
package com.jalsano.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.GlobalParams

class SurveyAnswerAdapter(
    private val listOfAnswer: ArrayList<AnswerDataModel>,
    private val listener: OnAnswerClickListener
) : RecyclerView.Adapter<SurveyAnswerAdapter.ViewHolder>() {

    /**
     * Gets the tapped row's position and the opposite of that row's current isSelected value, for
     * example true when the row was unselected.
     */
    interface OnAnswerClickListener {
        fun onClickAnswer(position: Int, isClicked: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.survey_answer_single_block,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return listOfAnswer.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listOfAnswer,position, listener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvAnswer = itemView.findViewById<TextView>(R.id.tv_answer)
        private val llAnswer = itemView.findViewById<LinearLayout>(R.id.ll_answer)
        /**
         * Both branches set text color, alpha and background, so a recycled row keeps nothing from
         * the answer it showed before; an isDarkMode value other than 0, 1 or 2 sets no text
         * color.
         */
        fun bind(listOfAnswer: ArrayList<AnswerDataModel>,position: Int, listener: OnAnswerClickListener) {
            tvAnswer.text = listOfAnswer[position].answer
            if (listOfAnswer[position].isSelected) {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    1 -> tvAnswer.setTextColor(itemView.context.getColor(R.color.c_FF))
                    0 -> tvAnswer.setTextColor(itemView.context.getColor(R.color.c_OD))
                    2 -> tvAnswer.setTextColor(itemView.context.getColor(R.color.c_00))
                }
                // Selected rows are fully opaque and unselected ones are drawn at half alpha.
                llAnswer.alpha = 1f
                llAnswer.setBackgroundResource(R.drawable.radio_button_checked_2)
            } else {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    1 -> tvAnswer.setTextColor(itemView.context.getColor(R.color.c_OD))
                    0 -> tvAnswer.setTextColor(itemView.context.getColor(R.color.c_FF))
                    2 -> tvAnswer.setTextColor(itemView.context.getColor(R.color.c_FF))
                }
                llAnswer.alpha = 0.5f
                llAnswer.setBackgroundResource(R.drawable.radio_button_unchecked_2)
            }

            llAnswer.setOnClickListener {
                // adapterPosition is -1 when the holder is not bound to a row, and taps in that
                // state are dropped.
                if (adapterPosition > -1) {
                    listener.onClickAnswer(adapterPosition, !listOfAnswer[position].isSelected)
                }
            }

        }

    }
}
