/*
 * Connects to the given device over BLE, using its androidSerialNumber as the address, once the
 * connect permission is held; otherwise it asks for that permission. A null or empty address does
 * nothing.
 */
package com.jalsano.ui

import android.os.Build

import com.jalsano.ble.BleProvider
import com.jalsano.data.DeviceDetailsModel

internal fun connectPlayerGoIfPermitted(
    mDevice: DeviceDetailsModel.Device,
    mActivity: CourseMapActivity
) {
    val mDeviceAddress = mDevice.androidSerialNumber
    if (mDeviceAddress != null) {
        if (mDeviceAddress.isNotEmpty()) {
            // Below API level 31 (S) nothing happens, neither a connect nor a permission request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (mActivity.bleProvider.checkIsConnectPermissionGiven(mActivity)) {
                    mActivity.bleProvider.connect(
                        mActivity,
                        mDeviceAddress,
                        true
                    )
                } else {
                    BleProvider.requestConnectPermission(mActivity)
                }
            }
        }
    }
}
