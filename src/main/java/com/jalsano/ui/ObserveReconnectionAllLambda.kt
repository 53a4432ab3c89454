package com.jalsano.ui

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import kotlinx.coroutines.delay

internal class ObserveReconnectionAllLambda(val outer: CombineCourseMapActivity) {
    suspend operator fun invoke() {
        outer.btnShortcutReconnect?.isClickable = false
        outer.btnShortcutReconnect?.isEnabled = false
        outer.btnShortcutReconnect?.text = outer.getString(R.string.connecting)
        // Connection is attempted only when a non-empty device serial is known.
        GlobalParams.mPlayerPlusDevice?.androidSerialNumber?.run {
            if (this.isNotEmpty()) {
                outer.bleProvider.connect(
                    outer,
                    this,
                    true
                )
            }

        }
        // TIMEOUT is posted after 10 s whatever the outcome, so observers must ignore it once
        // connected.
        delay(10000)
        outer.viewerViewModel?.deviceReconnectLiveData?.postValue(
            ReconnectStatus.TIMEOUT
        )
    }
}
