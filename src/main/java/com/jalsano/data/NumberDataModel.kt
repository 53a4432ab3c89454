/*
 * Holds a nullable number and its click state; isHoleIncomplete defaults to false.
 */
package com.jalsano.data

data class NumberDataModel(var value: Int?,var isClicked :Boolean,var isHoleIncomplete :Boolean = false)
