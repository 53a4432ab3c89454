/*
 * Checks, under Robolectric, that SurveyAdapter clears the answer box when a text-answer row is
 * reused. One view holder is created and bound to the first question. Text is typed into it, and
 * the holder is then rebound to the second question, whose box must come back empty.
 */
package com.jalsano.ui.adapter

import android.app.Application
import android.widget.EditText
import android.widget.FrameLayout
import com.jalsano.R
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.CourseSurveyDataModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SurveyAdapterTest {

    @Test
    fun aRecycledTextRowShowsOnlyItsOwnQuestionsAnswer() {
        val context = RuntimeEnvironment.getApplication().apply { setTheme(R.style.AppTheme) }
        val questions = arrayListOf(
            CourseSurveyDataModel.Data(question = "How were the greens?", answer_type = "textbox"),
            CourseSurveyDataModel.Data(question = "Anything else?", answer_type = "textbox")
        )
        // Each question at the same index has one answer list, and each list holds a single
        // AnswerDataModel.
        val answers = arrayListOf(arrayListOf(AnswerDataModel("", "", false, 0.0)), arrayListOf(AnswerDataModel("", "", false, 0.0)))
        val adapter = SurveyAdapter(questions, answers, context, object : SurveyAdapter.SurveyClickListener {
            override fun onClickSurvey(main: Int, sub: Int, text: String, isSelected: Boolean) {}
        })
        // Only one holder is ever made, so the second bind has to reuse it, the way RecyclerView
        // reuses a row that has scrolled off.
        val row = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(row, 0)
        row.itemView.findViewById<EditText>(R.id.edt_ans).setText("Fast")

        // If the bind did not reset the box from the second question's own answer, "Fast" from the
        // first question would still show here.
        adapter.onBindViewHolder(row, 1)

        assertEquals("", row.itemView.findViewById<EditText>(R.id.edt_ans).text.toString())
    }
}
