package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import java.util.Arrays;
import java.util.ArrayList;

// react-native-date-picker
import com.henninghall.date_picker.DatePickerPackage;

/**
 * The package list that React Native's autolinking generates (android/app/build/generated/rncli/src/main/java/
 * com/facebook/react/PackageList.java), written out for the Maven build: the core package and the autolinked
 * library packages whose classes the app's native code uses. react-native-background-actions is left out of
 * autolinking: ReactNativeHostImpl adds its package itself.
 */
public class PackageList {
  private ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new DatePickerPackage()
    ));
  }
}
