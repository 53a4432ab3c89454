package com.jalsano

import android.content.Context
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.reflect.Proxy

/**
 * The JavaScript side for the JVM: a React context whose JS modules (RCTDeviceEventEmitter and the rest) record
 * and print every call, e.g. "emit onNativeAction {event=2}", instead of sending it over the bridge.
 */
class JsContext(base: Context) : ReactApplicationContext(base) {
    val events = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            val event = (listOf(method.name) + (args ?: emptyArray()).map { it.toString() }).joinToString(" ")
            events.add(event)
            println("JS <- $event")
            null
        } as T
}
