package cn.melrenia.qjm

import android.app.Activity
import android.content.Context
import android.os.Looper
import java.nio.file.Paths
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Server

val app: AppContext get() = RuntimeEnvironment.getApplication() as AppContext

/** Runs the app's own opener, then starts the activity it asked for. */
inline fun <reified T : Activity> launch(open: (Context) -> Unit): T {
    open(app)
    val intent = shadowOf(app).nextStartedActivity
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

private val serverUrl by lazy {
    "http://127.0.0.1:" + Server.start(0, Paths.get("stubs/server/data.json")).address.port
}

/** Starts the server stand-in once and points the app's hosts at it; call before the app starts. */
fun startServer() {
    System.setProperty("qjm.server", serverUrl)
}

/** Runs the main looper until the condition holds: answers arrive from other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        Thread.sleep(5)
    }
}
