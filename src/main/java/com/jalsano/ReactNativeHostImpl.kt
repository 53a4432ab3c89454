/*
 * Configures the React Native host. It uses the old architecture with Hermes, entry module "index"
 * and developer support off, and builds its packages from autolinking plus two added by hand.
 */
package com.jalsano

import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.asterinet.react.bgactions.BackgroundActionsPackage

class ReactNativeHostImpl(application: MainApplication) :
    DefaultReactNativeHost(application) {

    override val isNewArchEnabled = false
    override val isHermesEnabled: Boolean? = true

    override fun getPackages(): MutableList<ReactPackage> {
        // Autolinked packages come first; the local package and background actions are appended after them.
        val packages = PackageList(this).packages
        packages.add(TestPackage())
        packages.add(BackgroundActionsPackage())
        return packages
    }

    override fun getJSMainModuleName(): String = "index"

    /**
     * With developer support off, the host loads the bundled JavaScript instead of a development
     * server.
     */
    override fun getUseDeveloperSupport(): Boolean = false
}
