/*
 * Exposes two JavaScript-callable biometric methods, each building a fresh BiometricExtension and
 * passing it the React context and both callbacks, so the module keeps no state and availability
 * checks and login prompts run independently.
 */
package com.jalsano

import com.jalsano.utils.BiometricExtension
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class FaceReactModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "FaceReactModule"
    }

    @ReactMethod
    fun checkBiometricAvailable(success: Callback, error: Callback) {
        val mBioExtension = BiometricExtension()
        mBioExtension.checkIfBiometricAvailable(reactApplicationContext,success,error)
    }

    @ReactMethod
    fun setUpBiometricLogin(successCallBack:Callback,errorCallBack:Callback){
        val mReactContext:ReactApplicationContext = reactApplicationContext
        val mBioExtension = BiometricExtension()
        // "Scanning..." is passed to the extension as the prompt text for this login.
        mBioExtension.startBiometric(mReactContext,successCallBack,errorCallBack,"Scanning...")
    }
}
