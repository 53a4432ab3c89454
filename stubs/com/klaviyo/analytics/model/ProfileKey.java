/*
 * Stand-in for the Klaviyo Android SDK's com.klaviyo.analytics.model.ProfileKey (served by JitPack only): the keys
 * of a profile's attributes.
 */
package com.klaviyo.analytics.model;

public enum ProfileKey {
    FIRST_NAME("first_name");

    private final String name;

    ProfileKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
