/*
 * Pairs an image id and a title with an optional widget slug.
 */
package com.jalsano.data

data class EditWidgets(
    val image: Int,
    val title: String,
    val slug: WidgetEnum? = null
)
