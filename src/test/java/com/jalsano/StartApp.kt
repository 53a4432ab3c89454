package com.jalsano

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.BaseReactPackage
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.provider.FirebaseInitProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric and plays the JavaScript side (not a test; skipped unless -Dcall is given):
 *   mvn -B -o test -Dtest=StartApp -Dcall=Module.method -Dargs='[json arguments]' [-Dscreen=name]
 * A string argument "@path" is the text of that file; Callback parameters print what they are called with.
 * The activity the call starts is run, and target/screens/<screen>.png and .txt get its window and visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowArguments::class, ShadowSoLoader::class], instrumentedPackages = ["com.facebook.react.bridge", "com.facebook.soloader"])
class StartApp {

    @Test
    fun run() {
        val call = System.getProperty("call")
        assumeTrue("no -Dcall=Module.method given", !call.isNullOrEmpty())
        val (moduleName, methodName) = call!!.split(".", limit = 2)
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // the screens' servers are the stand-ins, on a free loopback port
        val servers = startStandIns()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // JS runs inside the launcher activity, MainActivity, started as a user starts the app (Robolectric runs no
        // manifest providers: Firebase is started here); it is the JS context's current activity
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.jalsano.firebaseinitprovider")
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val js = app.jsAsCurrentContext()
        println("current activity: ${js.currentActivity}")
        // the modules' double-tap guard drops calls within 800 ms of start-up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val modules = app.reactNativeHost.appPackages.filter { it !is BaseReactPackage }
            .flatMap { it.createNativeModules(js) }
        println("modules: " + modules.map { it.name })
        val module = modules.single { it.name == moduleName }
        val args = JSONArray(System.getProperty("args") ?: "[]")
        val method = module.javaClass.methods.single { it.name == methodName && it.parameterCount == args.length() }
        val values = method.parameterTypes.mapIndexed { i, type -> argument(type, args.get(i), "$methodName#$i") }
        println("JS -> $moduleName.$methodName(${values.joinToString()})")
        println("returned: " + method.invoke(module, *values.toTypedArray()))
        ShadowLooper.idleMainLooper()

        val intent = shadowOf(app).nextStartedActivity ?: return println("no activity started")
        println("starting ${intent.component?.className}")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // the screen starts its requests after a delay and they answer on the main looper: as awaitMain does, the
        // looper's clock moves on while the answers come
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        write(activity, System.getProperty("screen") ?: type.simpleName)
        servers.stopAll()
    }

    private fun argument(type: Class<*>, value: Any?, name: String): Any? = when {
        value == JSONObject.NULL -> null
        type == String::class.java -> (value as String).let { if (it.startsWith("@")) File(it.substring(1)).readText() else it }
        type == Callback::class.java -> Callback { result -> println("callback $name: ${result.joinToString()}") }
        type == ReadableMap::class.java -> JavaOnlyMap.from(toJava(value as JSONObject))
        type == ReadableArray::class.java -> JavaOnlyArray.from(toJava(value as JSONArray))
        type == Int::class.java || type == Int::class.javaObjectType -> (value as Number).toInt()
        type == Double::class.java || type == Double::class.javaObjectType -> (value as Number).toDouble()
        else -> value
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> toJava(value: Any?): T = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toJava<Any?>(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toJava<Any?>(value.get(it)) }
        JSONObject.NULL -> null
        is Int -> value.toDouble()
        else -> value
    } as T

    private fun write(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        File(dir, "$name.txt").writeText(texts.joinToString("\n"))
        println("wrote target/screens/$name.png (${bitmap.width}x${bitmap.height}); visible texts:\n" + texts.joinToString("\n"))
    }
}
