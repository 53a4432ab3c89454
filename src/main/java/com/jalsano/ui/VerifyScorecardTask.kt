/*
 * Takes the same steps as UserScoreVerifyTask: it waits 100 ms, then shows VerifyScorecardFragment
 * built from roundDetailsModel under an empty tag.
 */
package com.jalsano.ui

import com.jalsano.ui.fragments.tournament.VerifyScorecardFragment
import kotlinx.coroutines.delay

internal class VerifyScorecardTask(private val activity: TournamentMapActivity) {
    suspend fun run() {
        delay(100)
        VerifyScorecardFragment(activity.roundDetailsModel).show(
            activity.supportFragmentManager,
            ""
        )
    }
}
