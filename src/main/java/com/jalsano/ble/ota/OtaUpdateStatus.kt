/*
 * Lists the OTA states; onStatus maps incoming integers to them by ordinal.
 */
package com.jalsano.ble.ota

enum class OtaUpdateStatus {
    STATE_UNKNOWN,
    STATE_IDLE,
    STATE_PREPARING,
    STATE_PREPARED,
    STATE_TRANSFERRING,
    STATE_TRANSFERRED,
    STATE_DOWNLOADING
}
