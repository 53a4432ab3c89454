/*
 * Answer with a fixed answer string, editable text defaulting to empty, selection flag and numeric
 * value.
 */
package com.jalsano.data

data class AnswerDataModel (
    val answer: String,
    var answerText: String = "",
    var isSelected: Boolean,
    var value: Double,
)
