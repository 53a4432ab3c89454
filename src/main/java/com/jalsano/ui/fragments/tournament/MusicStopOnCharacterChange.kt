package com.jalsano.ui.fragments.tournament

/**
 * Helpers for [TournamentDevicesFragment]:
 * music playback lifecycle.
 */

internal fun TournamentDevicesFragment.stopMusicOnCharacterChange() {
    // Only acts while playing; the player is paused, not released.
    if (isMusicPlaying) {
        isMusicPlaying = false
        mediaPlayer?.pause()
        btnPlaySound.text = "Play Sound"
    }
}
