/*
 * Hosts the React Native screen, sets up Klaviyo push messaging at launch, and turns a positive
 * integer "value" extra on incoming intents into an "onNativeAction" JavaScript event. onCreate
 * runs its own launch intent through onNewIntent, so launch intents and later intents take the
 * same path. sendEvent emits the event at once, or waits for the React context with a listener
 * that fires only once.
 */
package com.jalsano

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.klaviyo.analytics.Klaviyo

import io.invertase.firebase.common.SharedUtils

class MainActivity : ReactActivity() {

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "JalsaNo"

    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(
            this,
            mainComponentName,
            DefaultNewArchitectureEntryPoint.fabricEnabled
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved bundle is discarded, so the activity never restores earlier instance state
        // here.
        super.onCreate(null)
        Klaviyo.initialize("LuhztW", applicationContext);

        //for klaviyo
        var token: Task<String> = FirebaseMessaging.getInstance().getToken()
        // The token arrives asynchronously, and Klaviyo gets it only if the task succeeds. A
        // failed task leaves the push token unset.
        token.addOnSuccessListener { pushToken -> Klaviyo.setPushToken(pushToken) }

        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Klaviyo.handlePush(intent)

        // The !! throws if a null intent arrives. A missing extra reads as 0, and only values
        // above 0 are forwarded and clear the notification.
        val event = intent!!.getIntExtra("value", 0)
        if (event > 0) {
            val params = Arguments.createMap()
            params.putInt("event", event)
            sendEvent(params)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes the notification with ID 504 if one is showing.
            manager.cancel(504)
        }
    }

    fun sendEvent(params: WritableMap) {
        val instanceManager = this@MainActivity.getReactInstanceManager()
        if (instanceManager.currentReactContext == null) {
            // The listener removes itself on first initialization, so the queued event is
            // delivered exactly once.
            instanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {
                override fun onReactContextInitialized(reactContext: ReactContext) {
                    instanceManager.removeReactInstanceEventListener(this)
                    SharedUtils.sendEvent(reactContext, "onNativeAction", params)
                }
            })
            return
        }
        SharedUtils.sendEvent(
            instanceManager.currentReactContext,
            "onNativeAction",
            params
        )
    }
}
