/*
 * Wraps a friend search reply with a message, a type and an optional list of matches.
 */
package com.jalsano.data

data class FriendsSearchModel(
    val data: List<Data>? = null,
    val message: String,
    val type: String,
) {
    /**
     * One search match; isSelected is its only var, so it can change after the match is built.
     */
    data class Data(
        val _id: String,
        val user_id: String? = null,
        val is_user: Boolean,
        val name: String,
        val phone: String,
        val profile_image: String? = null,
        val status: String,
        var isSelected: Boolean = false,
    )
}
