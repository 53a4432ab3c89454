/*
 * Runs an over-the-air firmware update end to end against fake parts: a loopback HTTP server
 * supplies a 1000-byte image, and a FakePeripheral stands in for the device. The test starts the
 * update and pumps the main looper until the last state event is 6 or 20 seconds pass. It then
 * checks the full state sequence, a final progress of 100, and that the last write held the
 * image's final 244 bytes (1000 − 244 = 756).
 */
package com.jalsano.ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import com.jalsano.BleReactModule
import com.jalsano.JsContext
import com.jalsano.ShadowArguments
import com.jalsano.OtaReactModule
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class OtaUpdateTest {

    private val firmware = ByteArray(1000) { it.toByte() }
    // the firmware host is a server on this machine's loopback address
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // The root context answers every path, /fw/player.bin included, with the whole image and
        // its exact length.
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, firmware.size.toLong())
            exchange.responseBody.use { it.write(firmware) }
        }
        start()
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun startUpdateSendsTheFirmwareAndReportsItsStates() {
        val app = RuntimeEnvironment.getApplication()
        // Scanning and connecting need these runtime permissions and an enabled adapter.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val js = JsContext(app)
        BleReactModule(js).apply { initBLE(); setReactContext() }
        val svc = "e49a2023-f69a-11e8-8eb2-f2801f1b9fd1"
        val device = FakePeripheral(adapter, "Player+ LE", "66:55:44:33:22:11", "PP1234",
            mapOf(svc to listOf("e49a2024-f69a-11e8-8eb2-f2801f1b9fd1", "e49a2025-f69a-11e8-8eb2-f2801f1b9fd1")))
        val url = "http://127.0.0.1:${server.address.port}/fw/player.bin"

        OtaReactModule(js).startUpdate("Player+ LE", "PP1234", url)
        // Re-reads the recorded events on each call and keeps only the state of events numbered
        // 124, in arrival order.
        val states = { js.events("onNativeAction").filter { it.getInt("event") == 124 }.map { it.getInt("state") } }
        val deadline = System.currentTimeMillis() + 20_000
        while (states().lastOrNull() != 6 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Simulated time moves only through idleFor, so the short real sleep gives the HTTP
            // server's own threads time to answer.
            Thread.sleep(10)
        }

        assertEquals(listOf(7, 8, 10, 1, 3, 4, 6), states())
        val progress = js.events("onNativeAction").filter { it.getInt("event") == 125 }
        assertEquals(100, progress.last().getInt("percentage"))
        // the last piece the device got: MTU 247 leaves 244 bytes a write
        assertArrayEquals(firmware.copyOfRange(756, 1000), device.lastWrite)
    }
}
