/*
 * Wraps one shared Socket.IO client that initSocket builds with an access token, a WebSocket-only
 * transport and an OkHttp client that logs full bodies. Call initSocket before anything else:
 * until then, socket is null and every other method does nothing. Event and status listeners are
 * attached to whichever socket is current, so calling initSocket again creates a new socket
 * without them.
 */
package com.jalsano.socket

import android.util.Log
import com.google.gson.JsonObject
import com.jalsano.apiService.ApiRequest
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.transports.WebSocket
import java.net.URI
import java.net.URISyntaxException
import java.util.Collections
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object SocketManager {

    enum class SocketStatus {
        Connected,
        Disconnected,
        Error
    }

    private var socket: Socket? = null

    private val logging = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * Each read builds a new OkHttpClient, so the two factories set below get separate clients
     * that share the one logging interceptor.
     */
    private val httpClient: OkHttpClient
        get() = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()


    fun initSocket(token: String) {
        try {
            val URI_PROD = URI.create(ApiRequest.routedUrl("https://api.socket-server.example"))


            val opts = IO.Options.builder()
                .setForceNew(true)
                .setTransports(arrayOf(WebSocket.NAME))
                .setAuth(Collections.singletonMap("x-access-token", token))
                .setExtraHeaders(Collections.singletonMap("platform", listOf("android")))
                .build()

            opts.webSocketFactory = httpClient;
            opts.callFactory = httpClient;
            opts.upgrade = true;
            opts.rememberUpgrade = true;
            opts.reconnection = true

            socket = IO.socket(URI_PROD, opts)

        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    fun connect() {
        socket?.connect()
    }

    fun disconnect() {
        if (socket != null) {
            socket?.disconnect()
        }
    }

    fun isConnected(): Boolean {
        return socket?.connected() ?: false
    }

    fun onMessageReceived(id: String, listener: (String) -> Unit) {
        // Only the first event argument is forwarded, as its toString() text, so a JSON payload
        // reaches the listener as a string.
        socket?.on(id) { os ->
            val data = os[0].toString()
            listener(data)
        }
    }

    /**
     * Removes every listener for this event name, including ones registered by other callers.
     */
    fun onSocketOff(id: String) {
        socket?.off(id)
    }

    fun sendMessage(key: String, message: JsonObject) {
        socket?.emit(key, message)
    }

    fun socketClose() {
        if (socket != null) {
            socket?.disconnect()
            socket?.close()
        }
    }

    /**
     * Handlers are added, not replaced, so calling this twice makes the listener fire twice for
     * each event.
     */
    fun onConnectionStatusChange(listener: (SocketStatus) -> Unit) {

        socket?.on(Socket.EVENT_CONNECT) {
            listener(SocketStatus.Connected)
        }

        socket?.on(Socket.EVENT_DISCONNECT) {
            listener(SocketStatus.Disconnected)
        }

        // The connect error's first argument is logged, and any exception from reading it or from
        // the listener is printed and swallowed.
        socket?.on(Socket.EVENT_CONNECT_ERROR) { os ->
            try {
                Log.e("SocketError", os[0].toString())
                listener(SocketStatus.Error)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

}
