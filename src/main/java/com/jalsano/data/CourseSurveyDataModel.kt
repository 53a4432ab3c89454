/*
 * Models a course survey reply: an optional question list with answer options, plus message, type
 * and a survey-popup flag; every outer and Data field defaults to null.
 */
package com.jalsano.data

data class CourseSurveyDataModel(
    val data: ArrayList<Data>? = null,
    val message: String? = null,
    val type: String? = null,
    val show_survey_popup: Boolean? = null
) {

    data class Data(
        val _id: String? = null,
        val answer: List<Answer>? = null,
        val answer_type: String? = null,
        val question: String? = null,
        val status: String? = null,
        val category: String? = null
    )


    /**
     * Only _id may be null here; option and value have no defaults, so each Answer must supply
     * them.
     */
    data class Answer(
        val _id: String?,
        val option: String,
        val value: Double
    )


}
