package com.jalsano

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's local package: registers its five native modules with React Native. There are no view managers.
 */
class TestPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
        mutableListOf(
            BleReactModule(reactContext),
            FaceReactModule(reactContext),
            OtaReactModule(reactContext),
            RealmReactModule(reactContext),
            TestReactModule(reactContext)
        )

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> =
        mutableListOf()
}
