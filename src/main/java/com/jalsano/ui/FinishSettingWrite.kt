/*
 * Suspending extension that, after a setting is written, sends writeUserStopClubSuggestion for
 * club-suggestion settings, then clears the three writing flags.
 */
package com.jalsano.ui

import com.jalsano.data.DropdownItemDataModel

import kotlinx.coroutines.delay

/**
 * Finish settings write
 *
 */
suspend fun CourseMapActivity.finishSettingWrite(selectedSetting: DropdownItemDataModel) {
    if (selectedSetting.type.equals("clubSuggestions", true)) {
        delay(20)
        if (mPlayerPlus2BluetoothGatt != null && playerPlusBleWrite2 != null) {
            playerPlusBleWrite2?.writeUserStopClubSuggestion(mPlayerPlus2BluetoothGatt!!, 0x00)
        }
    }
    // The flags are cleared for every setting type, but only after this 300 ms pause.
    delay(300)
    settingsWriting2 = false
    isDistanceWriting2 = false
    isHoleWriting2 = false
}
