/*
 * After a 300 ms suspend, clears the activity's flags for settings, distance and hole writing.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

internal suspend fun resetSettingWriting(mActivity: CourseMapActivity) {
    delay(300)
    mActivity.settingsWriting = false
    mActivity.isDistanceWriting = false
    mActivity.isHoleWriting = false
}
