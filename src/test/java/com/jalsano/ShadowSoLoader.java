package com.jalsano;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SoLoader.init reads the app's native library folder, which a JVM run has none of (Robolectric leaves
 * ApplicationInfo.nativeLibraryDir null): React Native's native libraries (Hermes, the JNI bridge) can't load on
 * the JVM, so init does nothing here. Used with
 * {@code @Config(shadows = ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")}.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }
}
