package com.jalsano.ui

import com.jalsano.ui.adapter.ScorecardSummeryAdapter

internal class CourseMapScorecardHoleListener :
    ScorecardSummeryAdapter.OnSelectScorecardHoleListener {

    // Selecting a scorecard hole does nothing here.
    override fun onSelectScorecard(position: Int) {
    }
}
