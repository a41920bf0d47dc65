/*
 * Robolectric tests of the app's basic screens, each opened through NavigationUtils or a
 * hand-built intent. They cover the about page and the activity that hosts a named fragment. They
 * also cover the in-app browser, a web page's file chooser with its permission flow, and
 * PageState's mapping from numbers. launch runs the app's own opener and builds the activity it
 * started, so each screen is reached the way the app reaches it.
 */
package cn.melrenia.qjm.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import cn.melrenia.qjm.R
import cn.melrenia.qjm.app
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.launch
import cn.melrenia.qjm.ui.base.DefaultWebViewFragment
import cn.melrenia.qjm.ui.base.PageState
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {
    /**
     * Reads a TextView's text by id as a plain string, for comparison.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Opens DefaultWebViewFragment under the tag "page" in a DefaultFragmentActivity with the
     * given arguments; null arguments give a page with no url.
     */
    private fun openFragmentPage(args: Bundle?): DefaultFragmentActivity = launch {
        NavigationUtils.openDefaultFragmentActivity(it, DefaultWebViewFragment::class.java.name, "页面", "page", args)
    }

    @Test
    fun aboutShowsVersionAndContactsAndPushIdOnLongPress() {
        // The push id stays hidden until the version line is long-pressed; it then shows the app's
        // 32-character push id.
        val about = launch<About> { NavigationUtils.showAbout(it) }
        assertEquals("版本:3.2.5_release", about.text(R.id.about_version))
        assertEquals("电话:0874-0000000", about.text(R.id.orgTel))
        assertEquals("邮箱:support@portal.example", about.text(R.id.techMail))
        assertEquals("备案号:滇ICP备00000000号-1A", about.text(R.id.beian_no))
        val pushId = about.findViewById<TextView>(R.id.about_push_channelid)
        assertEquals(View.GONE, pushId.visibility)
        about.findViewById<View>(R.id.about_version).performLongClick()
        assertEquals(View.VISIBLE, pushId.visibility)
        assertEquals(32, pushId.text.length)
        assertEquals(app.readPushID(), pushId.text.toString())
    }

    @Test
    fun defaultFragmentActivityShowsTheNamedFragmentWithPageStartIndex() {
        // The url argument reaches the web view, and the activity adds a pageStartIndex of 1 when
        // none is given.
        val activity = openFragmentPage(Bundle().apply { putString("url", "https://h5.portal.example/a") })
        val fragment = activity.supportFragmentManager.findFragmentByTag("page") as DefaultWebViewFragment
        assertEquals(R.id.fragmentContent, fragment.id)
        assertEquals(1, fragment.requireArguments().getInt("pageStartIndex"))
        assertEquals("页面", activity.text(R.id.head_title))
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://h5.portal.example/a", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun defaultFragmentActivityAppliesHeaderColoursLayoutAndStartIndexFromExtras() {
        // Every extra is set by hand: header colours, a layout both by name and by resource id,
        // and a start index.
        val intent = Intent(app, DefaultFragmentActivity::class.java)
            .putExtra(DefaultFragmentActivity.Fragment_Class_Name_Key, IndexWebViewFragment::class.java.name)
            .putExtra(DefaultFragmentActivity.Activity_Header_Bar_Background_Color_Key, "#112233")
            .putExtra(DefaultFragmentActivity.Activity_Header_Bar_Foreground_Color_Key, "#445566")
            .putExtra(DefaultFragmentActivity.Activity_Layout_Name_Key, "single_page_activity")
            .putExtra(DefaultFragmentActivity.Activity_Layout_ResId_Key, R.layout.internal_browser_main)
            .putExtra("pageStartIndex", 3)
        val activity = Robolectric.buildActivity(DefaultFragmentActivity::class.java, intent).setup().get()
        // "#112233" has no alpha, so the parsed colour is opaque: 0xFF112233.
        assertEquals(0xFF112233.toInt(), (activity.findViewById<View>(R.id.appBar).background as ColorDrawable).color)
        assertEquals(0xFF445566.toInt(), activity.findViewById<TextView>(R.id.head_title).currentTextColor)
        assertEquals(0xFF445566.toInt(), activity.findViewById<ImageView>(R.id.head_back).imageTintList!!.defaultColor)
        // The status bar takes the header's background colour as well.
        assertEquals(0xFF112233.toInt(), activity.window.statusBarColor)
        // the layout named wins over the id
        assertEquals(null, activity.findViewById<View>(R.id.webContent))
        // The fragment is tagged with its class name plus "_tag", and the given pageStartIndex of
        // 3 is passed on instead of the default 1.
        val tag = IndexWebViewFragment::class.java.name + "_tag"
        assertEquals(3, activity.supportFragmentManager.findFragmentByTag(tag)!!.requireArguments().getInt("pageStartIndex"))

        // A copy of the intent with the header hidden, an unknown layout name and resource id 0;
        // the activity then falls back to a layout that still has fragmentContent.
        val hidden = Robolectric.buildActivity(DefaultFragmentActivity::class.java, Intent(intent)
            .putExtra(DefaultFragmentActivity.Activity_Header_Bar_Show_Key, false)
            .putExtra(DefaultFragmentActivity.Activity_Layout_Name_Key, "no_such_layout")
            .putExtra(DefaultFragmentActivity.Activity_Layout_ResId_Key, 0)).setup().get()
        assertEquals(View.GONE, hidden.findViewById<View>(R.id.appBar).visibility)
        assertTrue(hidden.findViewById<View>(R.id.fragmentContent) != null)
    }

    @Test
    fun defaultFragmentActivityWithoutClassNameToastsAndCloses() {
        // An empty class name and a missing one both finish the activity with the same toast.
        for (name in listOf("", null)) {
            val intent = Intent(app, DefaultFragmentActivity::class.java).putExtra(DefaultFragmentActivity.Fragment_Class_Name_Key, name)
            val activity = Robolectric.buildActivity(DefaultFragmentActivity::class.java, intent).setup().get()
            assertTrue(activity.isFinishing)
            assertEquals("目标Class为空，无法继续，请检查设置.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun internalBrowserLoadsTheUrlWithTitle() {
        // The opener's title goes to the header, and its url to the web view of the
        // IndexWebViewFragment in webContent.
        val browser = launch<InternalBrowser> { NavigationUtils.showInternalBrowser(it, "https://h5.portal.example/#/my/dataV", "数据助手") }
        assertEquals("数据助手", browser.text(R.id.head_title))
        assertTrue(browser.supportFragmentManager.findFragmentById(R.id.webContent) is IndexWebViewFragment)
        assertEquals("https://h5.portal.example/#/my/dataV", shadowOf(browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /**
     * Set by the chooser's callback with the uris handed back to the page.
     */
    private var picked: Array<Uri>? = null

    private fun chooseFile(activity: Activity) {
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Calls the web view's chrome client as a page's file input would, asking for one PNG
        // image without capture.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { picked = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/png")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
    }

    @Test
    fun fileInputAsksPermissionThenPicksAnImageForThePage() {
        // Without the permission, choosing a file asks for READ_MEDIA_IMAGES, and a denial ends in
        // a toast.
        val denied = openFragmentPage(null)
        chooseFile(denied)
        val request = shadowOf(denied).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("由于App无法获取此功能的必要权限，所以无法继续.", ShadowToast.getTextOfLatestToast())

        // Once the permission is granted, choosing starts a GET_CONTENT picker for PNGs straight
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val granted = openFragmentPage(null)
        chooseFile(granted)
        val pick = shadowOf(granted).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/png", pick.type)
        val image = Uri.parse("content://media/external/images/media/7")
        // Feeding the picker's result back to the activity hands the picked uri to the page's
        // callback.
        shadowOf(granted).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), picked)
    }

    @Test
    fun pageStateValueOfMapsEachValueAndFallsBackToInit() {
        // Values 0 to 7 map to the constants in declaration order, and anything outside, such as 8
        // or -1, gives ACTION_INIT.
        assertEquals(PageState.values().toList(), (0..7).map { PageState.valueOf(it) })
        assertEquals(PageState.ACTION_INIT, PageState.valueOf(8))
        assertEquals(PageState.ACTION_INIT, PageState.valueOf(-1))
    }
}
