package com.jalsano.utils

/** The pattern of dates shown to the user, e.g. 31/01/2024. */
const val USER_DATE_FORMAT = "dd/MM/yyyy"

fun Int?.orZero(): Int = this ?: 0

fun Double?.orZero(): Double = this ?: 0.0

fun Boolean?.orFalse(): Boolean = this ?: false

fun Collection<*>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
