/*
 * A score board click listener whose onClickScoreBoard ignores the clicked position.
 */
package com.jalsano.ui.fragments.main

import com.jalsano.ui.adapter.ScoreBoardAdapter

internal class SummeryScoreBoardListener : ScoreBoardAdapter.OnScoreBoardClickListener{
    override fun onClickScoreBoard(position: Int) {

    }
}
