/*
 * Pairs two mutable Int fields, hole and par, which can be reassigned in place.
 */
package com.jalsano.data

data class HoleParLiveDataModel(
    var hole: Int,
    var par: Int
)
