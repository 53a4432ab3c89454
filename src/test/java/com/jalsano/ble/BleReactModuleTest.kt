/*
 * Tests BleReactModule against FakePeripheral devices on Robolectric's Bluetooth adapter. Each
 * test gets a fresh JsContext and module, prepared with the calls JS makes first, and all devices
 * are disconnected afterwards. Main-looper time is advanced to let scans and connections finish.
 * Outcomes are read from Callback arguments, from ViewerViewModel LiveData, and from the
 * onBLEAction event codes the JsContext records, which are compared as ordered lists.
 */
package com.jalsano.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.jalsano.BleReactModule
import com.jalsano.JsContext
import com.jalsano.ShadowArguments
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.getByteArray
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class BleReactModuleTest {

    private lateinit var js: JsContext
    private lateinit var module: BleReactModule
    private lateinit var adapter: BluetoothAdapter

    private val ringerService = "2EB78B30-4DFF-419E-97D0-6E4BF9E46754"
    private val ringerSettings = RingerBleWrite.RingerSettingsCharacterUUID

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        adapter = (app.getSystemService(BluetoothManager::class.java)).adapter
        // The adapter is enabled before the module is created.
        shadowOf(adapter).setEnabled(true)
        js = JsContext(app)
        module = BleReactModule(js)
        // what JS does first
        module.initBLE()
        module.setReactContext()
    }

    @After
    fun tearDown() {
        module.disconnectAllDevices()
    }

    // BleProvider keeps the devices of its last scan for the app's lifetime: the scan test's Ringer has its own address
    private fun ringer(address: String = "11:22:33:44:55:66") = FakePeripheral(adapter, "Ringer", address, "RG0042",
        mapOf(ringerService to listOf(ringerSettings)))

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun scanFindsTheDeviceAndTheCallbackGetsIt() {
        // Created before startScan so that the scan can find it.
        ringer("11:22:33:44:55:77")
        var result: Array<out Any?>? = null
        module.startScan(Callback { result = it })
        // The callback is read after six seconds of main-looper time.
        idle(6)

        // The first callback argument is JSON array text, expected to hold exactly this one
        // device.
        val devices = JSONArray(result!![0] as String)
        assertEquals(1, devices.length())
        assertEquals("Ringer", devices.getJSONObject(0).getString("name"))
        assertEquals("RG0042", devices.getJSONObject(0).getString("serialNo"))
        assertEquals("11:22:33:44:55:77", devices.getJSONObject(0).getString("address"))
    }

    @Test
    fun connectDiscoversServicesAndTheRoundScreensViewModelSeesIt() {
        val device = ringer()
        val viewModel = ViewerViewModel()
        BleProvider.setViewModel(viewModel)
        var result: Array<out Any?>? = null

        module.connectBLE(device.address, Callback { result = it })
        idle(1)

        // The connect callback receives true followed by the device address.
        assertEquals(listOf(true, device.address), result!!.toList())
        assertEquals(BluetoothProfile.STATE_CONNECTED, viewModel.deviceConnectedLiveData.value!!.status)
        val discovered = viewModel.onServiceDiscoveredLiveData.value!!.gatt
        // The gatt given to the view model is the one BleProvider stores for this address at index
        // 0.
        assertEquals(discovered, BleProvider.findGattInstance(device.address, 0))
        // Connecting emits exactly two onBLEAction events, 201 then 202.
        assertEquals(listOf(201, 202), js.events("onBLEAction").map { it.getInt("event") })
    }

    @Test
    fun ringerSettingsAreWrittenAsJsonToDeviceMakesThem() {
        val device = ringer()
        module.connectBLE(device.address, Callback { })
        idle(1)
        val json = """{"units":1,"centerDistance":2,"screenBrightness":3,"theme":1,"timeChange":1,"timeFormat":0,
            "actionButton":5,"language":9,"shotTrackingMode":1,"scoringMode":2,"hazards":1,"idleMode":1}"""

        module.writeRingerSettings(device.address, ringerService, ringerSettings, json)

        // The bytes written to the fake device must equal MyUtils.jsonToDevice's encoding of the
        // same JSON text.
        assertArrayEquals(MyUtils().jsonToDevice(json)!!.getByteArray(), device.lastWrite)
        // The write adds event 205 after the two connect events.
        assertEquals(listOf(201, 202, 205), js.events("onBLEAction").map { it.getInt("event") })
    }

    @Test
    fun aWriteWithNoGattGivesEvent404() {
        // No device has been connected at this address.
        module.writeCharacter("AA:BB:CC:DD:EE:FF", ringerService, ringerSettings, 1)

        assertNull(BleProvider.findGattInstance("AA:BB:CC:DD:EE:FF", 0))
        // Only event 404 is emitted; no connect events come before it.
        assertEquals(listOf(404), js.events("onBLEAction").map { it.getInt("event") })
    }
}
