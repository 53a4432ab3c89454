/*
 * Starts a device reconnect and reports a timeout after a fixed wait. The reconnect button is
 * disabled and labelled connecting, a connect is issued for a non-empty serial, and TIMEOUT is
 * posted after the delay.
 */
package com.jalsano.ui

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import kotlinx.coroutines.delay

internal class ReconnectionTimeoutTask(val activity: CombineCourseMapActivity) {
    suspend operator fun invoke() {
        activity.btnShortcutReconnect?.isClickable = false
        activity.btnShortcutReconnect?.isEnabled = false
        activity.btnShortcutReconnect?.text = activity.getString(R.string.connecting)
        // No connect is attempted when the device or serial is missing or empty, but TIMEOUT is
        // still posted.
        GlobalParams.mPlayerPlusDevice?.androidSerialNumber?.run {
            if (this.isNotEmpty()) {
                activity.bleProvider.connect(
                    activity,
                    this,
                    true
                )
            }

        }
        // Suspends for 10 seconds, whether or not the connect succeeds.
        delay(10000)
        activity.viewerViewModel?.deviceReconnectLiveData?.postValue(
            ReconnectStatus.TIMEOUT
        )
    }
}
