/*
 * A foreground service that feeds high-accuracy fused location fixes into state shared across the
 * process through the companion object. onStartCommand creates the notification channel, registers
 * a location callback and then promotes the service to the foreground with an ongoing
 * notification. Each fix is stored in myLocation and set on liveData, so observers in the same
 * process see it. onDestroy unregisters the callback and clears the shared fields. Updates are
 * requested only when both location permissions are granted; otherwise the service still runs in
 * the foreground but gets no fixes.
 */
package com.jalsano.locationService

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.jalsano.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationUpdateService : Service() {

    companion object {
        /**
         * Keeps the latest non-null fix after myLocation is cleared, since onDestroy does not
         * reset it.
         */
        val liveData = MutableLiveData<Location>()
        /**
         * Latest fix, or null before the first result, after a result with no location, and after
         * onDestroy.
         */
        var myLocation: Location? = null
        /**
         * Read only while the notification is built, so it must be set before the service starts
         * for a tap to open that activity.
         */
        var objClass: Class<*>? = null
    }

    private var client: FusedLocationProviderClient? = null
    /**
     * Kept so that a later start or onDestroy can unregister this exact callback.
     */
    private var locationCallback: LocationCallback? = null
    private val channelId = "location_tracking_channel"

    override fun onCreate() {
        client = LocationServices.getFusedLocationProviderClient(this)
        super.onCreate()
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it. Every
     * start command repeats all three steps, so the callback is replaced rather than added.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()
        getLocation()
        // Notification id 1 is fixed, so later start commands replace the same notification.
        startForeground(1, getNotification())
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        removeLocationUpdates()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        objClass = null
        myLocation = null
        Log.e("LocationUpdate","destroy")
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A labelRes of 0 means the label has no resource, so the raw label text is used instead.
     */
    private fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }

    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(channelId, "Location Service Channel", NotificationManager.IMPORTANCE_LOW)
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(serviceChannel)
    }

    private fun getLocation() {
        // A 2000 ms target interval, but fixes may arrive as often as every 1000 ms, and batching
        // delays them by at most 1000 ms.
        val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 2000)
            .setMinUpdateIntervalMillis(1000).setMaxUpdateDelayMillis(1000)
            .build()

        // If either permission is missing, nothing is requested and nothing is logged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Without this, repeated start commands would register several callbacks that each
            // deliver fixes.
            removeLocationUpdates()
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    myLocation = locationResult.lastLocation
                    // Setting value directly needs the main thread; the callback runs on the
                    // looper passed below, which belongs to the thread running onStartCommand.
                    myLocation?.let { liveData.value = it }
                }
            }
            locationCallback?.let { callback ->
                client?.requestLocationUpdates(locationRequest, callback, Looper.myLooper())
            }
        }
    }

    private fun getNotification(): Notification {
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle("${getApplicationName(this)} running in background...")
            .setContentText("Getting location updates")
            .setSmallIcon(R.drawable.noti_icons)
            .setOngoing(true)
            .also { notificationBuilder ->
                objClass?.let { activityClass ->
                    val activityIntent = Intent(this, activityClass)
                    // Request code 0 with FLAG_IMMUTABLE; the intent carries no extras.
                    notificationBuilder.setContentIntent(
                        PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE)
                    )
                }
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On S and later, shows the notification at once instead of letting the system defer
            // it.
            // (NotificationCompat gains setForegroundServiceBehavior in androidx.core 1.7, whose resources
            // don't link here, so the platform builder sets it.)
            return Notification.Builder.recoverBuilder(this, builder.build())
                .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build()
        }

        // Below S, the compat builder's notification is used as it is.
        return builder.build()
    }

    /**
     * The callback field is not cleared, so calling this again asks the client to remove the same
     * callback once more.
     */
    private fun removeLocationUpdates() {
        locationCallback?.let { callback ->
            client?.removeLocationUpdates(callback)
        }
    }
}
