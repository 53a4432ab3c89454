/*
 * Prepares the process before any activity runs. It loads native libraries, initializes Klaviyo
 * with its lifecycle callbacks, and sets a default Realm configuration, while exposing the React
 * Native host built by ReactNativeHostImpl.
 */
package com.jalsano

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.soloader.SoLoader
import com.klaviyo.analytics.Klaviyo

import io.realm.Realm
import io.realm.RealmConfiguration

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      ReactNativeHostImpl(this)

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, false)

    //For Klaviyo
    Klaviyo.initialize("LuhztW", applicationContext)
    registerActivityLifecycleCallbacks(Klaviyo.getLifecycleCallbacks())

    // for realm
    Realm.init(this)
    val config = RealmConfiguration.Builder()
      .name("golf_round.realm")
      .deleteRealmIfMigrationNeeded()
      .schemaVersion(0)
      .allowWritesOnUiThread(true)
      .allowQueriesOnUiThread(true)
      .build()
    Realm.setDefaultConfiguration(config)
  }
}
