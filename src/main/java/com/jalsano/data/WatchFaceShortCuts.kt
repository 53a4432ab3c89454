/*
 * Describes a shortcut by image resource and title, with a mutable checked flag.
 */
package com.jalsano.data

data class WatchFaceShortCuts(
        val imgResId: Int,
        val title: String,
        var isChecked: Boolean = false
)
