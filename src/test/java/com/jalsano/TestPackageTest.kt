package com.jalsano

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoLoader::class], instrumentedPackages = ["com.facebook.soloader"])
class TestPackageTest {

    @Test
    fun hostRegistersTheFiveModulesByTheirJsNames() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val context = JsContext(app)
        val local = app.reactNativeHost.appPackages.single { it is TestPackage }

        assertEquals(
            listOf("BleReactModule", "FaceReactModule", "OtaReactModule", "RealmReactModule", "TestReactModule"),
            local.createNativeModules(context).map { it.name }
        )
        assertTrue(local.createViewManagers(context).isEmpty())
    }
}
