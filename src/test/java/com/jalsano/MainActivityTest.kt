/*
 * Checks how MainActivity handles a new intent when notification 504 has already been posted. An
 * intent without a "value" extra sends nothing to JS and leaves the notification in place. An
 * intent with value 2 emits onNativeAction and cancels 504. The activity is built after Firebase's
 * provider is set up, and jsAsCurrentContext then installs a recording JsContext, so emitted calls
 * can be compared as text.
 */
package com.jalsano

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class, ShadowSoLoader::class], instrumentedPackages = ["com.facebook.react.bridge", "com.facebook.soloader"])
class MainActivityTest {

    @Test
    fun notificationIntentIsForwardedToJsAndClearsNotification504() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created first so that the notification built under the id "c" can be
        // posted.
        manager.createNotificationChannel(NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT))
        manager.notify(504, Notification.Builder(app, "c").setSmallIcon(android.R.drawable.stat_notify_chat).build())
        // Robolectric runs no manifest providers: FirebaseInitProvider initialises Firebase (from the google_* values)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.jalsano.firebaseinitprovider")
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // This comes after setup, so the context takes on the resumed activity, and calls made
        // from here on are recorded.
        val js = (app as MainApplication).jsAsCurrentContext()

        // An intent with no "value" (as the launch intent): nothing is forwarded.
        activity.onNewIntent(Intent(app, MainActivity::class.java))
        assertEquals(emptyList<String>(), js.events)
        assertNotNull(shadowOf(manager).getNotification(504))

        activity.onNewIntent(Intent(app, MainActivity::class.java).putExtra("value", 2))
        // The int extra 2 shows up as 2.0, so the emitted map holds the value as a double.
        assertEquals(listOf("emit onNativeAction {event=2.0}"), js.events)
        assertNull(shadowOf(manager).getNotification(504))
    }
}
