/*
 * Stand-in for com.henninghall.date_picker.DatePickerPackage of the npm library react-native-date-picker
 * (Android source only, no Maven artifact): it keeps the React context it is given in the static field the app
 * reads, as the library does. The date picker's module and view manager (used by JavaScript only) are left out.
 */
package com.henninghall.date_picker;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class DatePickerPackage implements ReactPackage {
    public static ReactApplicationContext context;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        context = reactContext;
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        context = reactContext;
        return Collections.emptyList();
    }
}
