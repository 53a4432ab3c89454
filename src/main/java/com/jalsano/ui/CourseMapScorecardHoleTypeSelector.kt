/*
 * Passes the invoked Int to rgScorecardHoleType's check call; nothing happens when that view is
 * null.
 */
package com.jalsano.ui

internal class CourseMapScorecardHoleTypeSelector(
    private val activity: CourseMapActivity
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        activity.rgScorecardHoleType?.check(index)
    }
}
