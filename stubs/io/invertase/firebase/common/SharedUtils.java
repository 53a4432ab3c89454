/*
 * Stand-in for io.invertase.firebase.common.SharedUtils of the npm library @react-native-firebase/app (Android
 * source only, no Maven artifact): sendEvent emits the event to JavaScript through the React context's
 * RCTDeviceEventEmitter, as the library does, and only logs when there is no context yet.
 */
package io.invertase.firebase.common;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class SharedUtils {
    private static final String TAG = "Utils";

    public static void sendEvent(ReactContext reactContext, String eventName, Object body) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, body);
        } else {
            Log.d(TAG, "Missing context - cannot emit event:" + eventName);
        }
    }
}
