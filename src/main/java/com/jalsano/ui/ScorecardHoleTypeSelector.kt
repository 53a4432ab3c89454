/*
 * Callable that checks the given id in the scorecard hole-type group.
 */
package com.jalsano.ui

internal class ScorecardHoleTypeSelector(private val activity: CombineCourseMapActivity) : (Int) -> Unit {

    override fun invoke(id: Int) {
        activity.rgScorecardHoleType?.check(id)
    }
}
