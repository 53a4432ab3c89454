/*
 * Scoreboard click callback whose empty body ignores every clicked position.
 */
package com.jalsano.ui.fragments.tournament

import com.jalsano.ui.adapter.ScoreBoardAdapter

class SummeryScoreBoardClickListener : ScoreBoardAdapter.OnScoreBoardClickListener{
    override fun onClickScoreBoard(position: Int) {

    }
}
