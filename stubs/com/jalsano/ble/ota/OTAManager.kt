// Stand-in for the firmware-OTA SDK's OTAManager / OTAListener / RemoteStatus, which no registry
// serves. The device-side upgrade protocol is the device's own; this stand-in only sends the
// firmware file through the IBluzIO it is given and reports status and progress to its listener.
package com.jalsano.ble.ota

import java.io.File

/** The device's remote status; the stand-in never receives one. */
class RemoteStatus

class OTAManager(private var io: IBluzIO?) {

    interface OTAListener {
        fun onStatus(state: Int)
        fun onError(errcode: Int, errmsg: String?)
        fun onProgress(progress: Int, total: Int)
        fun onAudioDataReceived(psn: Int, len: Int, data: ByteArray?)
        fun onRemoteStatusReceived(status: RemoteStatus?)
    }

    var listener: OTAListener? = null
    private var file: File? = null
    private var data: ByteArray? = null
    @Volatile private var cancelled = false

    /** The stand-in knows no device version. */
    val otaVersion: Int
        get() = 0

    fun setOTAFile(path: String?) {
        file = path?.let { File(it) }
    }

    fun prepare() {
        listener?.onStatus(OtaUpdateStatus.STATE_PREPARING.ordinal)
        val bytes = file?.takeIf { it.isFile }?.readBytes()
        if (bytes == null || io == null) {
            listener?.onError(1, "No firmware file or device")
            return
        }
        data = bytes
        listener?.onStatus(OtaUpdateStatus.STATE_PREPARED.ordinal)
    }

    fun upgrade() {
        val bytes = data ?: return
        cancelled = false
        Thread {
            try {
                listener?.onStatus(OtaUpdateStatus.STATE_TRANSFERRING.ordinal)
                var sent = 0
                while (sent < bytes.size && !cancelled) {
                    val end = minOf(sent + CHUNK, bytes.size)
                    io?.write(bytes.copyOfRange(sent, end))
                    sent = end
                    listener?.onProgress(sent, bytes.size)
                }
                io?.flush()
                if (!cancelled) listener?.onStatus(OtaUpdateStatus.STATE_TRANSFERRED.ordinal)
            } catch (e: Exception) {
                listener?.onError(2, e.message)
            }
        }.start()
    }

    fun cancel() {
        cancelled = true
    }

    fun release() {
        listener = null
        io = null
    }

    private companion object {
        const val CHUNK = 512
    }
}
