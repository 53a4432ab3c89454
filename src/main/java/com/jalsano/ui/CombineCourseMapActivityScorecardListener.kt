/*
 * Listener that the scorecard summary adapter calls with the position of a selected hole.
 */
package com.jalsano.ui

import com.jalsano.ui.adapter.ScorecardSummeryAdapter

internal class CombineCourseMapActivityScorecardListener :
    ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
    override fun onSelectScorecard(position: Int) {
    }
}
