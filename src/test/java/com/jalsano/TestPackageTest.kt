package com.jalsano

import android.os.Looper
import com.facebook.react.bridge.Callback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    @Test
    fun roundSyncWithNoStoredRoundAnswersJavaScriptWithAnEmptyRoundId() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val realm = app.reactNativeHost.appPackages.single { it is TestPackage }
            .createNativeModules(JsContext(app)).single { it.name == "RealmReactModule" } as RealmReactModule
        val answers = ArrayList<Any?>()
        realm.initRealm()
        shadowOf(Looper.getMainLooper()).idle()
        realm.realmDataBaseProvider?.deleteAll()

        realm.syncAllRoundApiCall("token", Callback { answers.addAll(it) })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(""), answers)
    }
}
