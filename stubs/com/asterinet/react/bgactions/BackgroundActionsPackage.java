/*
 * Stand-in for com.asterinet.react.bgactions.BackgroundActionsPackage of the npm library
 * react-native-background-actions (Android source only, no Maven artifact), a package that only JavaScript uses
 * (its foreground-service module); the stand-in registers nothing.
 */
package com.asterinet.react.bgactions;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class BackgroundActionsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
