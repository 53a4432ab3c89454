/*
 * Holds three club slots side by side, numbered 1 to 3, each with id, name, icon, text, dark and
 * light image strings and its own boolean flag.
 */
package com.jalsano.data

/**
 * Every property is mutable, and a default instance has all strings null and all flags false, so
 * callers must null-check any slot.
 */
data class ClubSelectionModel(
    var id1: String? = null,
    var clubName1: String? = null,
    var clubIcon1: String? = null,
    var clubText1: String? = null,
    var isFirst: Boolean = false,
    var darkImage1: String? = null,
    var lightImage1: String? = null,

    var id2: String? = null,
    var clubName2: String? = null,
    var clubIcon2: String? = null,
    var clubText2: String? = null,
    var isSecond: Boolean = false,
    var darkImage2: String? = null,
    var lightImage2: String? = null,

    var id3: String? = null,
    var clubName3: String? = null,
    var clubIcon3: String? = null,
    var clubText3: String? = null,
    var isThird: Boolean = false,
    var darkImage3: String? = null,
    var lightImage3: String? = null,
)
