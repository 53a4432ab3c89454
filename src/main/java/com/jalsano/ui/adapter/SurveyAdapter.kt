/*
 * Shows a list of survey questions and reports each answer change to the host through
 * SurveyClickListener.onClickSurvey. Each row shows the question and then, by answer_type, either
 * a free-text field or a nested list of choices from SurveyAnswerAdapter laid out with Flexbox.
 * answerList runs parallel to listOfSurvey by index and supplies the prefilled text or the choice
 * items. Text edits report sub index 0 with the trimmed text, and choice taps report the choice
 * index with empty text. Both paths report the row's current adapter position.
 */
package com.jalsano.ui.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.CourseSurveyDataModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import java.util.ArrayList

/**
 * answerList[i] holds the answers for listOfSurvey[i]. Rows past the end of answerList get no
 * prefill and no choice adapter.
 */
class SurveyAdapter(
    private val listOfSurvey: ArrayList<CourseSurveyDataModel.Data>,
    private val answerList: ArrayList<ArrayList<AnswerDataModel>>,
    private val context: Context,
    private var listener: SurveyClickListener
) : RecyclerView.Adapter<SurveyAdapter.ViewHolder>() {

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val tvQuestion : TextView = itemView.findViewById(R.id.tv_question)
        private val rvAnswer : RecyclerView = itemView.findViewById(R.id.rv_answer)
        private val edtAnswer : EditText = itemView.findViewById(R.id.edt_ans)
        /**
         * Keeps the watcher this holder last attached so the next bind can detach it before
         * reusing the EditText.
         */
        private var watcher: TextWatcher? = null
        fun bind(
            listOfSurvey: ArrayList<CourseSurveyDataModel.Data>,
            answerList: ArrayList<ArrayList<AnswerDataModel>>,
            position: Int,
            context: Context,
            listener: SurveyClickListener
        ) {
            tvQuestion.text = listOfSurvey[position].question

            // answer_type values other than "textbox", "single" and "multi" match no branch, so
            // both views keep the visibility from the holder's last bind.
            when(listOfSurvey[position].answer_type){
                "textbox"->{
                    // Detaching first stops the setText calls below from reaching the old row's
                    // watcher, which would report the prefill as a user edit and could clear or
                    // overwrite stored text.
                    watcher?.let { edtAnswer.removeTextChangedListener(it) }
                    rvAnswer.visibility = View.GONE
                    edtAnswer.visibility = View.VISIBLE
                    // Prefill only when a stored answer exists and its first entry has text, else
                    // clear a recycled row. This runs before this bind's watcher is attached.
                    edtAnswer.setText("")
                    if(position<answerList.size){
                        if(answerList[position].isNotEmpty() && answerList[position][0].answerText!= ""){
                            edtAnswer.setText(answerList[position][0].answerText)

                        }
                    }
                    // Only afterTextChanged acts; it fires once per edit with the final text.
                    val textWatcher = object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun afterTextChanged(p0: Editable?) {
                            // Sends the trimmed text, and whether it is non-empty, as the
                            // selection flag: "  ab " reports "ab" and true, "   " reports "" and
                            // false.
                            listener.onClickSurvey(
                                adapterPosition, 0, p0?.trim().toString(), p0?.trim()!!.isNotEmpty()
                            )
                        }

                    }
                    watcher = textWatcher
                    edtAnswer.addTextChangedListener(textWatcher)
                }

                "single", "multi"->{
                    rvAnswer.visibility = View.VISIBLE
                    edtAnswer.visibility = View.GONE
                    if(position<answerList.size){
                        // ROW with CENTER wraps the choices onto as many lines as needed and
                        // centers each line. The layout manager and nested adapter are built again
                        // on every bind.
                        val layoutManager =FlexboxLayoutManager(context).apply {
                            flexDirection = FlexDirection.ROW
                            justifyContent = JustifyContent.CENTER
                        }
                        rvAnswer.layoutManager = layoutManager
                        if (position<answerList.size){
                            rvAnswer.adapter = SurveyAnswerAdapter(answerList[position],
                                object : SurveyAnswerAdapter.OnAnswerClickListener {
                                    override fun onClickAnswer(pos: Int, isClicked: Boolean) {
                                        // adapterPosition is -1 (NO_POSITION) while the row is
                                        // detached or pending; those taps are not forwarded.
                                        if (adapterPosition > -1) {
                                            listener.onClickSurvey(adapterPosition, pos, "", isClicked)
                                        }
                                    }
                                })
                        }

                    }

                }
            }

        }

    }

    /**
     * All question types share one layout; bind shows or hides its text field and choice list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.course_survey_single_block,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int =listOfSurvey.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listOfSurvey,answerList,position,context,listener)
    }
    /**
     * main is the question's row position and sub is the choice index (0 for text). text is empty
     * for choice taps, and isSelected is the tap state or whether the text is non-empty.
     */
    interface SurveyClickListener{
        fun onClickSurvey(main:Int,sub: Int,text:String,isSelected:Boolean)
    }

}
