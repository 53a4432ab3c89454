/*
 * Pairs a problem name, index and type with a changeable selection flag.
 */
package com.jalsano.data

data class ReportDropdownDataModel(val problemName : String, val index : Int, val type : String,var isSelected : Boolean = false)
