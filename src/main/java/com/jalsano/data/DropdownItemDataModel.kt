package com.jalsano.data

/**
 * isSelected is mutable and part of equals and hashCode, so toggling it changes equality.
 */
data class DropdownItemDataModel(
    val id: String,
    val name: String,
    val value: Int,
    val slug: DeviceSlug,
    val type: String,
    val icon: Int? = null,
    var isSelected: Boolean = false,
)
