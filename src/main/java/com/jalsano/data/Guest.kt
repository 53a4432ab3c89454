/*
 * Plain value holder for name, country_code and phone, all non-null strings.
 */
package com.jalsano.data

data class Guest(
    val name: String,
    val country_code: String,
    val phone: String
)
