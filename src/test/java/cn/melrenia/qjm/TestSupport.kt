package cn.melrenia.qjm

import android.app.Activity
import android.content.Context
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: AppContext get() = RuntimeEnvironment.getApplication() as AppContext

/** Runs the app's own opener, then starts the activity it asked for. */
inline fun <reified T : Activity> launch(open: (Context) -> Unit): T {
    open(app)
    val intent = shadowOf(app).nextStartedActivity
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}
