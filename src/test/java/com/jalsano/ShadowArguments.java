package com.jalsano;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JS side's maps: Arguments.createMap/createArray build WritableNativeMap/Array, which need React Native's
 * JNI bridge; on the JVM they give React Native's own JavaOnlyMap/JavaOnlyArray. Used with
 * {@code @Config(shadows = ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")}.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
