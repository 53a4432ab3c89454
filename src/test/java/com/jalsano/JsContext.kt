package com.jalsano

import android.content.Context
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import java.lang.reflect.Proxy
import java.util.Collections

/**
 * The JavaScript side for the JVM: a React context whose JS modules (RCTDeviceEventEmitter and the rest) record
 * and print every call, e.g. "emit onNativeAction {event=2.0}", instead of sending it over the bridge;
 * events(name) gives the maps emitted under that event name. Its UI, native-modules and JS queues are React's own
 * (the main looper and two background threads), as React's instance manager gives its context.
 */
class JsContext(base: Context) : ReactApplicationContext(base) {
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val emitted: MutableList<Pair<String, ReadableMap>> = Collections.synchronizedList(ArrayList())

    init {
        initializeMessageQueueThreads(ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { throw it })
    }

    fun events(name: String): List<ReadableMap> = synchronized(emitted) { emitted.filter { it.first == name }.map { it.second } }

    /** No bridge, so no native module is registered with the JS side (MainActivity's root view asks for DeviceInfo). */
    override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? = null

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            val event = (listOf(method.name) + (args ?: emptyArray()).map { it.toString() }).joinToString(" ")
            events.add(event)
            println("JS <- $event")
            if (method.name == "emit" && args[1] is ReadableMap) emitted.add(args[0] as String to args[1] as ReadableMap)
            null
        } as T
}

/** The packages that React Native's instance manager takes from the host (getPackages() is protected). */
@Suppress("UNCHECKED_CAST")
val ReactNativeHost.appPackages: List<ReactPackage>
    get() = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        .invoke(this) as List<ReactPackage>

/**
 * A new JS side, made the app's current React context: React Native's own needs Hermes and the JNI bridge (its
 * creation thread fails on them). As React does when its context comes up, the context then takes the instance
 * manager's lifecycle state: once MainActivity has resumed, that activity is its current activity.
 */
fun MainApplication.jsAsCurrentContext(): JsContext = JsContext(this).also {
    val manager = reactNativeHost.reactInstanceManager
    ReactInstanceManager::class.java.getDeclaredField("mCurrentReactContext").apply { isAccessible = true }.set(manager, it)
    ReactInstanceManager::class.java.getDeclaredMethod("moveReactContextToCurrentLifecycleState").apply { isAccessible = true }
        .invoke(manager)
}
