/*
 * Lists six tournament scoring formats; name() and valueOf() use these exact lowercase constant
 * names.
 */
package com.jalsano.data

enum class TournamentTypesEnum {
    gross,
    net,
    modified_stableford_net,
    modified_stableford_gross,
    stableford_gross,
    stableford_net
}
