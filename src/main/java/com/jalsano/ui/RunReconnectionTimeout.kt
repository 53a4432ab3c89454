/*
 * Locks the reconnect shortcut button and shows a connecting label, preferring the language
 * model's text over the string resource, before connecting.
 */
package com.jalsano.ui

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus

import kotlinx.coroutines.delay

// Starts a reconnect and posts TIMEOUT after 10 seconds.
internal suspend fun runReconnectionTimeout(mActivity: CourseMapActivity) {
    mActivity.btnShortcutReconnect?.isClickable = false
    mActivity.btnShortcutReconnect?.isEnabled = false
    mActivity.btnShortcutReconnect?.text = GlobalParams.languageModel?.connecting
        ?: mActivity.getString(R.string.connecting)
    // A null or empty address skips the connect, but the timeout still follows.
    GlobalParams.mPlayerPlusDevice?.androidSerialNumber?.let { deviceAddress ->
        if (deviceAddress.isNotEmpty()) {
            mActivity.bleProvider.connect(mActivity, deviceAddress, true)
        }
    }
    delay(10000)
    // Posted whether or not the connect succeeded.
    mActivity.viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.TIMEOUT)
}
