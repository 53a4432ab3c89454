/*
 * Pauses the media player and resets the button label, but only while music is playing.
 */
package com.jalsano.ui.fragments.main

suspend fun DevicesFragment.stopSoundPlayback() {
    if (isMusicPlaying) {
        isMusicPlaying = false
        mediaPlayer?.pause()
        btnPlaySound.text = "Play Sound"
    }
}
