/*
 * Stand-in for the Klaviyo Android SDK's com.klaviyo.analytics.Klaviyo (com.github.klaviyo.klaviyo-android-sdk,
 * served by JitPack only). It keeps the API key, push token and profile it is given and sends nothing (the SDK
 * reports them and opened pushes to Klaviyo's servers).
 */
package com.klaviyo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.klaviyo.analytics.model.ProfileKey;

import java.util.HashMap;
import java.util.Map;

public final class Klaviyo {
    private static String apiKey;
    private static String pushToken;
    private static final Map<String, String> profile = new HashMap<>();

    private Klaviyo() {
    }

    public static void initialize(String apiKey, Context applicationContext) {
        Klaviyo.apiKey = apiKey;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /** The SDK tracks app opens through these; the stand-in's do nothing. */
    public static Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        };
    }

    public static void setPushToken(String pushToken) {
        Klaviyo.pushToken = pushToken;
    }

    public static String getPushToken() {
        return pushToken;
    }

    /** The SDK records an opened Klaviyo push here; the stand-in sends nothing. */
    public static void handlePush(Intent intent) {
    }

    public static void setEmail(String email) {
        profile.put("email", email);
    }

    public static void setPhoneNumber(String phoneNumber) {
        profile.put("phone_number", phoneNumber);
    }

    public static void setProfileAttribute(ProfileKey key, String value) {
        profile.put(key.getName(), value);
    }

    /** The profile's attributes by their SDK names (email, phone_number, first_name). */
    public static Map<String, String> getProfile() {
        return new HashMap<>(profile);
    }

    /** The SDK starts a new anonymous profile here; the push token stays. */
    public static void resetProfile() {
        profile.clear();
    }
}
