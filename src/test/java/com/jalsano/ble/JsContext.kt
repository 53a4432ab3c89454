package com.jalsano.ble

import android.content.Context
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import java.lang.reflect.Proxy
import java.util.Collections

/** A React context whose JS side records the device events it is sent. */
class JsContext(base: Context) : ReactApplicationContext(base) {
    val events: MutableList<Pair<String, ReadableMap>> = Collections.synchronizedList(ArrayList())

    fun events(name: String): List<ReadableMap> = synchronized(events) { events.filter { it.first == name }.map { it.second } }

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            if (method.name == "emit") events.add(args[0] as String to args[1] as ReadableMap)
            null
        } as T
}
