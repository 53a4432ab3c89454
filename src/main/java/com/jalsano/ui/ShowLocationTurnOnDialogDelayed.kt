package com.jalsano.ui

import kotlinx.coroutines.delay

/** Shows the location dialog after a short delay. */
suspend fun CourseMapActivity.showLocationTurnOnDialogDelayed() {
    // delay suspends the coroutine instead of blocking the calling thread.
    delay(50)
    setUpLocationTurnOnDialog()
}
