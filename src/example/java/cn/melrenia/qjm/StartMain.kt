/*
 * Runs as a JUnit test under the Robolectric runner, so the real app code runs without a device.
 * The companion's class-level hook calls startServer once before any test. The test then resolves
 * the package's launch intent, builds and sets up that activity, and waits until its bottom tab
 * bar has a selected tab. Finally it prints one line per tab, marking the selected one, then the
 * class and "url" argument of whatever fragment fills the content container.
 */
package cn.melrenia.qjm

import android.app.Activity
import android.widget.TextView
import cn.melrenia.qjm.compotent.MyBottomTabLayout
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: Robolectric plays Android's part. Starts the server stand-in, launches the
 * manifest's launcher activity and prints what is on screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartMain {
    /**
     * JUnit calls a BeforeClass method only when it is static, which is why it sits in the
     * companion with JvmStatic.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    @Test
    fun start() {
        // Both non-null assertions rely on the manifest declaring a launcher activity; without one
        // the test fails here.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val bar = activity.findViewById<MyBottomTabLayout>(R.id.tabhost)
        // Tabs are read only once one is selected; reading them earlier could print a bar with no
        // selection.
        waitUntil { bar.selectedTabPosition >= 0 }
        println("== ${activity.javaClass.simpleName} ==")
        for (i in 0 until bar.tabCount) {
            // Each tab must carry a custom view with a tab_txt TextView, or the assertions throw.
            val text = bar.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tab_txt).text
            println((if (i == bar.selectedTabPosition) "[x] " else "[ ] ") + text)
        }
        // The fragment may be absent; the safe calls below then print "null", and a missing "url"
        // argument prints nothing.
        val fragment = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.realcontent)
        println("selected tab shows: ${fragment?.javaClass?.name} ${fragment?.arguments?.getString("url") ?: ""}")
    }
}
