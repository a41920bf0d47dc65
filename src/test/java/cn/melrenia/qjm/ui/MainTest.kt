/*
 * Robolectric tests for the Main activity: building its bottom tabs from app.catalogsFlow,
 * switching tab fragments, restoring the chosen tab, the update dialog and ads fetched at startup,
 * and the order in which NodeSearcher searches its sources. Every test that shows Main goes
 * through startMain, which waits until the tab bar has a selected tab before returning. Two tests
 * replace app.catalogsFlow.value or call buildBottomBar directly to see how skipped or unknown
 * entries and a single entry change the bar. The last test calls NodeSearcher directly and needs
 * no activity.
 */
package cn.melrenia.qjm.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import cn.melrenia.qjm.R
import cn.melrenia.qjm.app
import cn.melrenia.qjm.bean.base.BaseData
import cn.melrenia.qjm.bean.base.TabData
import cn.melrenia.qjm.bean.base.TabDataList
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.compotent.MyBottomTabLayout
import cn.melrenia.qjm.launch
import cn.melrenia.qjm.startServer
import cn.melrenia.qjm.ui.base.DefaultWebViewFragment
import cn.melrenia.qjm.ui.command.newwindow.NodeSearcher
import cn.melrenia.qjm.ui.command.newwindow.ProviderCallBack
import cn.melrenia.qjm.ui.command.newwindow.SearchArea
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment
import cn.melrenia.qjm.waitUntil
import cn.pedant.SweetAlert.SweetAlertDialog
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    /**
     * The bar is looked up on each call rather than kept, so it also works on the new instance a
     * recreate produces.
     */
    private fun bar(main: Main) = main.findViewById<MyBottomTabLayout>(R.id.tabhost)

    /**
     * The default intent is the package's launch intent. setup() runs create, start and resume,
     * and waitUntil then holds until selectedTabPosition is 0 or more, since TabLayout reports -1
     * while no tab is selected.
     */
    private fun startMain(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) =
        Robolectric.buildActivity(Main::class.java, intent).setup().also { main -> waitUntil { bar(main.get()).selectedTabPosition >= 0 } }

    private fun launchMain() = startMain().get()

    /**
     * Each tab carries a custom view, and the !! calls make the test fail at once if a tab lacks
     * one or the view has no R.id.tab_txt.
     */
    private fun tabTexts(bar: MyBottomTabLayout) =
        (0 until bar.tabCount).map { bar.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_txt) }

    /**
     * Runs the tasks already queued on the paused main looper, so posted UI work takes effect
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mainBuildsTabsFromCatalogsAndSwitchesTheirFragments() {
        val main = launchMain()
        val bar = bar(main)
        val texts = tabTexts(bar)
        assertEquals(listOf("首页", "发现", "我的"), texts.map { it.text.toString() })
        // The catalog entry titled 直播 has no className, so it yields no tab and is only logged
        // under the tag qjm.
        assertTrue(ShadowLog.getLogsForTag("qjm").any { it.msg == "无法处理该底栏数据：直播,className 未空." })
        // the remote config's colour wins over the tab's own selected colour
        assertEquals(Color.parseColor("#C62828"), texts[0].textColors.getColorForState(intArrayOf(android.R.attr.state_selected), 0))
        // The unselected state uses the tab's own default grey.
        assertEquals(Color.parseColor("#757575"), texts[0].textColors.defaultColor)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(0, bar.selectedTabPosition)
        val home = main.supportFragmentManager.findFragmentById(R.id.realcontent) as IndexWebViewFragment
        // The home tab's IndexWebViewFragment loads the home page URL into its WebView.
        assertEquals("https://h5.portal.example/#/home", shadowOf(home.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        idle()
        // The small video window is checked only after idle() has run the posted work; moving to
        // the second tab below sets it to GONE.
        val smallVideoWindow = main.findViewById<View>(R.id.small_video_window)
        assertEquals(View.VISIBLE, smallVideoWindow.visibility)

        bar.getTabAt(1)!!.select()
        idle()
        val discover = main.supportFragmentManager.fragments.single { it is DefaultWebViewFragment }
        assertTrue(discover.isVisible)
        // The test accepts either a hidden or a detached previous fragment.
        assertTrue(home.isHidden || home.isDetached)
        assertEquals(View.GONE, smallVideoWindow.visibility)
        // appendTabArgs adds the Bundle's entries to the arguments of the fragment at that tab
        // index. The pair check below shows that writing to tab 0 leaves tab 1's keyword as it
        // was.
        main.appendTabArgs(1, Bundle().apply { putString("keyword", "曲靖") })
        assertEquals("曲靖", discover.requireArguments().getString("keyword"))
        main.appendTabArgs(0, Bundle().apply { putString("keyword", "首页") })
        assertEquals("首页" to "曲靖", home.requireArguments().getString("keyword") to discover.requireArguments().getString("keyword"))

        bar.getTabAt(2)!!.select()
        // Tab 2 starts UserCenter as a separate activity instead of showing a fragment, and the
        // selection stays on tab 1.
        assertEquals(UserCenter::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(1, bar.selectedTabPosition)

        // Rebuilding the bar from only the first catalog item hides it, so a single tab gets no
        // bottom bar.
        main.buildBottomBar(app.catalogsFlow.value!!.items.take(1))
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun skippedAndUnknownEntriesLeaveTheLaterTabsAndTheDefaultItsOwnTab() {
        // Destructuring into four values needs the loaded list to have at least four items.
        waitUntil { app.catalogsFlow.value != null }
        val (home, discover, live, mine) = app.catalogsFlow.value!!.items
        // This entry names a class that does not exist, so it should be dropped with an
        // invalid-className log.
        val unknown = TabData.parse(JSONObject("""{"title":"未知","redirect":{"className":"cn.melrenia.qjm.ui.NoSuchFragment"}}"""))
        // In the order live, discover, home, unknown, mine, both live and unknown are dropped.
        // Home therefore lands at position 1, after discover, and is still the tab selected by
        // default.
        app.catalogsFlow.value = TabDataList(listOf(live, discover, home, unknown, mine))
        val bar = bar(launchMain())
        val texts = tabTexts(bar).map { it.text.toString() }
        assertEquals(listOf("发现", "首页", "我的"), texts)
        assertEquals(1, bar.selectedTabPosition)
        assertTrue(ShadowLog.getLogsForTag("qjm").any { it.msg == "无法处理该底栏数据：未知,className 无效." })
    }

    @Test
    fun theTabNamedByTheStartOrSelectedBeforeARecreateIsSelected() {
        // The bottomIndex extra in the start intent picks the first selected tab.
        val named = startMain(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("bottomIndex", 1))
        assertEquals(1, bar(named.get()).selectedTabPosition)
        val plain = startMain()
        bar(plain.get()).getTabAt(1)!!.select()
        // recreate() makes a new activity instance, so the bar is looked up again, and the tab
        // selected before, 1, comes back.
        plain.recreate()
        waitUntil { bar(plain.get()).selectedTabPosition >= 0 }
        assertEquals(1, bar(plain.get()).selectedTabPosition)
    }

    @Test
    fun mainFetchesAdsAndTellsOfANewerVersionAndScreensTakeTheRemoteColour() {
        // This is set before launch so that the supported ABI is already in effect when Main
        // starts.
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        launchMain()
        waitUntil { ShadowDialog.getLatestDialog() is SweetAlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertEquals("发现新版本:3.3.0" to "修复已知问题，提升稳定性。", dialog.titleText to dialog.contentText)
        waitUntil { app.prepareShowAds.value != null }
        // Only the ads with identify 1 and 3 end up in prepareShowAds.
        assertEquals(listOf(1, 3), app.prepareShowAds.value!!.map { it.identify })

        val about = launch<About> { NavigationUtils.showAbout(it) }
        // About paints its app bar with the remote colour, while a DefaultFragmentActivity page
        // below keeps R.color.colorPrimary.
        assertEquals(Color.parseColor("#C62828"), (about.findViewById<View>(R.id.appBar).background as ColorDrawable).color)
        val page = launch<DefaultFragmentActivity> { NavigationUtils.openDefaultFragmentActivity(it, IndexWebViewFragment::class.java.name, null, null, null) }
        assertEquals(app.getColor(R.color.colorPrimary), (page.findViewById<View>(R.id.appBar).background as ColorDrawable).color)
    }

    @Test
    fun nodeSearcherLooksInCatalogsThenSideMenuThenXsqList() {
        // All three sources must be loaded first: the catalogs, the visible XSQ list cache and the
        // side menu cache.
        waitUntil { app.catalogsFlow.value != null && app.readVisiableXsqListCache() != null && app.readSliderCatalogMenuCache() != null }
        val found = mutableListOf<Pair<Int?, SearchArea?>>()
        val callback = object : ProviderCallBack {
            override fun onSuccess(data: BaseData?, type: SearchArea?) {
                found += data?.identify to type
            }
        }
        // Ids are searched one after another inside runBlocking. The six expected entries show
        // that id 99 is found in no source and never reaches onSuccess.
        runBlocking { listOf(1, 11, 21, 22, 31, 32, 99).forEach { NodeSearcher(SearchArea.XSQ, it).getNodeById(callback) } }
        val expected = listOf(1 to SearchArea.CATALOG, 11 to SearchArea.CATALOG, 21 to SearchArea.MENU, 22 to SearchArea.MENU, 31 to SearchArea.XSQ, 32 to SearchArea.XSQ)
        assertEquals(expected, found)
    }
}
