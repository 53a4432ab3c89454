/*
 * Implements the scorecard hole selection callback with an empty body, ignoring selections.
 */
package com.jalsano.ui

import com.jalsano.ui.adapter.ScorecardSummeryAdapter

class TournamentMapScorecardHoleListener : ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
    override fun onSelectScorecard(position: Int) {}

}
