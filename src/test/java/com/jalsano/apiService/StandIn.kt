package com.jalsano.apiService

import android.os.Looper
import com.jalsano.data.GlobalParams
import java.net.ServerSocket
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import standin.StandInServers

/** Starts the stand-in servers on a free loopback port and points the app's settings at them. */
fun startStandIns(): StandInServers {
    val port = ServerSocket(0).use { it.localPort }
    val servers = StandInServers(port).start()
    GlobalParams.API_HOST = servers.origin
    GlobalParams.BASE_URL = servers.origin
    return servers
}

/** Stops them and gives the settings back their defaults. */
fun StandInServers.stopAll() {
    stop()
    GlobalParams.API_HOST = ""
    GlobalParams.BASE_URL = ""
}

/** A loopback URL where nothing listens. */
fun closedPortUrl() = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

/**
 * Runs the main looper until done() holds (callbacks arrive there), for at most [seconds]; each turn moves the
 * looper's clock on by [step], for screens that wait on delayed work.
 */
fun awaitMain(seconds: Long = 10, step: Duration = Duration.ZERO, done: () -> Boolean) {
    val until = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < until) { "no callback within $seconds s" }
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(10)
    }
}
