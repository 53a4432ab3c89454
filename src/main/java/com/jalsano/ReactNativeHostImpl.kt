package com.jalsano

import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost

class ReactNativeHostImpl(application: MainApplication) :
    DefaultReactNativeHost(application) {

    private var isNewArchEnabled = false
    private val isHermesEnabled: Boolean = true

    override fun getPackages(): MutableList<ReactPackage> {
        // Autolinked packages come first; the two local packages are appended after them.
        val packages = PackageList(this).packages
        packages.add(TestPackage())
        packages.add(BackgroundActionsPackage())
        return packages
    }

    override fun getJSMainModuleName(): String = "index"

    override fun isNewArchEnabled(): Boolean = isNewArchEnabled

    override fun isHermesEnabled(): Boolean? = isHermesEnabled

    /**
     * With developer support off, no dev server is contacted and the bundled JavaScript is loaded.
     */
    override fun getUseDeveloperSupport(): Boolean = false
}
