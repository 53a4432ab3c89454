/*
 * Pairs an integer value with an optional icon and a mutable selection flag.
 */
package com.jalsano.data

data class WatchFaceItemModel(
        val value: Int,
        var isSelected: Boolean = false,
        val icon: Int? = null
)
