/*
 * For a clubSuggestions dropdown item, matched case-insensitively, sends a stop-club-suggestion
 * write of 0 to the second device when it is connected. It then clears that device's write flags
 * after 300 ms.
 */
package com.jalsano.ui

import com.jalsano.data.DropdownItemDataModel
import kotlinx.coroutines.delay

suspend fun CombineCourseMapActivity.resetSettingWriteFlagsAfterClubSuggestion(model: DropdownItemDataModel) {
    if (model.type.equals("clubSuggestions", ignoreCase = true)) {
        delay(20)
        mPlayerPlus2BluetoothGatt?.let { gatt ->
            playerPlusBleWrite2?.writeUserStopClubSuggestion(
                gatt,
                0
            )
        }
    }
    delay(300)
    settingsWriting2 = false
    isDistanceWriting2 = false
    isHoleWriting2 = false
}
