/*
 * A function object that checks the given radio id in the scorecard hole type group.
 */
package com.jalsano.ui

internal class ScorecardHoleTypeListener(private val activity: TournamentMapActivity) : (Int) -> Unit {
    override fun invoke(checkedId: Int) {
        activity.rgScorecardHoleType?.check(checkedId)
    }
}
