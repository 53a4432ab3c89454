/*
 * Clears the settings, distance and hole write flags after 300 ms.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

suspend fun CombineCourseMapActivity.resetSettingWriteFlags() {
    delay(300)
    settingsWriting = false
    isDistanceWriting = false
    isHoleWriting = false
}
