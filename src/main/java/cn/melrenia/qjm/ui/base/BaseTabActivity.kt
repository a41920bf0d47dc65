/*
 * Hosts a bottom tab bar whose tabs swap fragments inside one container, each fragment keyed in
 * the fragment manager by its tab's tag. Selecting a tab stops all video playback, tells a
 * floating small-video window to show or hide by local broadcast, and then adds, attaches or shows
 * that tab's fragment; unselecting hides or detaches it. The selected index is saved and restored
 * across recreation or read from the launch intent in onCreate. A lifecycle observer then
 * reapplies the default tab whenever the activity moves toward STARTED.
 */
package cn.melrenia.qjm.ui.base

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.bean.base.TabItemIcon
import cn.melrenia.qjm.bean.base.TabItemText
import cn.melrenia.qjm.common.Logger
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.common.StringUtils
import cn.melrenia.qjm.compotent.MyBottomTabLayout
import cn.melrenia.qjm.ui.Main

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target

import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.bugly.crashreport.CrashReport

abstract class BaseTabActivity : BaseActivity() {
    companion object {
        /**
         * One action string serves both broadcasts; receivers tell show from hide only by the
         * category added from the two constants below.
         */
        val SmallVideoWindowBroadAction = "smallVideoWindow"
        val SmallVideoWindowBroadAction_show = "smallVideoWindow_show"
        val SmallVideoWindowBroadAction_hidden = "smallVideoWindow_hidden"
    }
    protected lateinit var bottomBar: MyBottomTabLayout
    /**
     * Tab index that performDefaultTabSelect tries to select; it follows each successful tab
     * switch.
     */
    protected var defSelectTabIndex = 0
    /**
     * -1 means no tab has been selected yet; onSaveInstanceState stores this value.
     */
    protected var currentBottomIndex = -1
    /**
     * Kept so the observer is registered once and the same instance can be removed in onDestroy.
     */
    private var lifecycleObserver: LifecycleObserver? = null
     /**
      * Set only in onCreate, and only for Main with floatingVideoCanShow true; otherwise it stays
      * null and no broadcast is sent.
      */
     protected var smallVideoWindowBroadManager: LocalBroadcastManager? = null
     /**
      * onDestroy unregisters this whenever the manager is non-null, so it has to be initialized by
      * then.
      */
     protected lateinit var smallVideoWindowBroadReceiver: BroadcastReceiver
     var floatingVideoCanShow=true

    /**
     * Must run after setContentView, since it looks up the bar by id and the tab listener relies
     * on bottomBar.
     */
    private fun initBottomBar() {
        bottomBar = findViewById<View>(tabResId) as MyBottomTabLayout
        bottomBar.tabMode = TabLayout.MODE_FIXED
        addBottomBarItemChangeListener()
    }

    @get:IdRes
    protected val tabResId: Int
        protected get() = R.id.tabhost

    private fun registerLifecycleObserver() {
        if (lifecycleObserver == null) {
            // ON_START, ON_RESUME and ON_PAUSE all have a target state of at least STARTED, so
            // this fires several times per visit; the early return in performDefaultTabSelect
            // stops repeat selections.
            lifecycleObserver = LifecycleEventObserver { _, event ->
                if (event.targetState.isAtLeast(Lifecycle.State.STARTED)) {
                    performDefaultTabSelect()
                }
            }
            lifecycle.addObserver(lifecycleObserver!!)
        }
    }

    protected open fun addBottomBarItemChangeListener() {
        // Clears earlier listeners so a subclass calling this again does not get duplicate
        // fragment transactions.
        bottomBar.clearOnTabSelectedListeners()
        bottomBar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val currentActivity = this@BaseTabActivity
                    // Stops playback from the previous tab before its fragment is hidden or
                    // detached.
                    GSYVideoManager.releaseAllVideos()
                    if (currentActivity is Main && currentActivity.floatingVideoCanShow) {
                        // Tab 0 shows the floating window and every other tab hides it.
                        if (tab.position == 0 && currentActivity.smallVideoWindowBroadManager != null) {
                            val showIntent: Intent = Intent(BaseTabActivity.SmallVideoWindowBroadAction)
                                .addCategory(BaseTabActivity.SmallVideoWindowBroadAction_show)
                            currentActivity.smallVideoWindowBroadManager?.sendBroadcast(showIntent)
                        } else {
                            if (currentActivity.smallVideoWindowBroadManager != null) {
                                val hiddenIntent: Intent = Intent(BaseTabActivity.SmallVideoWindowBroadAction).addCategory(BaseTabActivity.SmallVideoWindowBroadAction_hidden)
                                currentActivity.smallVideoWindowBroadManager?.sendBroadcast(hiddenIntent)
                            }
                        }
                    }
                    // A null tag becomes "" and is used as the fragment tag.
                    val tag = if (tab.tag == null) "" else tab.tag.toString()
                    // Tabs the bar handles as new windows get no fragment and leave the saved
                    // indexes unchanged.
                    if (currentActivity.bottomBar.isOpenNewWindow(tab.tag.toString())) {
                        return
                    }
                    val trans = currentActivity.fm.beginTransaction()
                    val fragment = currentActivity.fm.findFragmentByTag(tag)
                    if (fragment == null) {
                        // The fragment class and its arguments come from the bar's current tab
                        // state, not from the tab object.
                        val newFragment =
                            currentActivity.fm.fragmentFactory.instantiate(currentActivity.classLoader, currentActivity.bottomBar.currentTabFragmentClassName!!.name)
                        newFragment.arguments = currentActivity.bottomBar.currentTabFragmentClassArg
                        trans.add(currentActivity.tabContainerResId, newFragment, tag)
                        // commit throws IllegalStateException after state is saved; it is logged
                        // and swallowed, and the indexes below still update.
                        try {
                            trans.commit()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            Logger.e("提交fragment事务出错了，是否重进入?" + currentActivity.isRenter() + "," + e.message)
                        }
                    } else {
                        // Mirrors onTabUnselected: detached fragments are reattached and hidden
                        // ones shown.
                        if (fragment.isDetached) {
                            trans.attach(fragment)
                        }
                        if (fragment.isHidden) {
                            trans.show(fragment)
                        }
                        try {
                            trans.commit()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            Logger.e("提交fragment事务出错了，是否重进入?" + currentActivity.isRenter() + "," + e.message)
                        }
                    }
                    currentActivity.currentBottomIndex = tab.position
                    currentActivity.defSelectTabIndex = currentActivity.currentBottomIndex
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val currentActivity = this@BaseTabActivity
                    // A tag-less tab is reported to crash reporting and left alone, since no
                    // fragment can be looked up for it.
                    if (tab.tag == null) {
                        CrashReport.postCatchedException(RuntimeException("捕获到不应该出现的NullPoint bottombar:" + currentActivity.bottomBar + ",tab:" + tab + ",isRenter: " + currentActivity.isRenter()))
                        return
                    }
                    if (currentActivity.bottomBar.isOpenNewWindow(tab.tag as String)) {
                        return
                    }
                    val trans = currentActivity.fm.beginTransaction()
                    val fragment = currentActivity.fm.findFragmentByTag(tab.tag as String?)
                    if (fragment != null) {
                        // In high-performance mode the view stays alive (hide); otherwise detach
                        // tears down its view hierarchy and keeps the fragment in the manager.
                        if (AppContext.appContext.isHighPerfermance) {
                            trans.hide(fragment)
                        } else {
                            trans.detach(fragment)
                        }
                        try {
                            trans.commit()
                        } catch (e: IllegalStateException) {
                            Logger.e("提交fragment事务出错了，是否重进入?" + currentActivity.isRenter() + "," + e.message)
                            return
                        }
                    }
                }
            }
        })
    }

    @get:IdRes
    protected val tabContainerResId: Int
        protected get() = R.id.realcontent

    /**
     * Builds one tab's view. Each color string goes through Color.parseColor, which throws on an
     * unparseable value.
     */
    protected fun getBottomTabItemView(itemName: TabItemText?, itemIcon: TabItemIcon?): View {
        // Text is shown only when itemName exists and its displayText is true; otherwise the
        // image-only layout is used.
        val hasText = !(itemName == null || !itemName.displayText)
        val tabItem: View = if (hasText) {
            layoutInflater.inflate(R.layout.main_footerbar_item, null)
        } else {
            layoutInflater.inflate(R.layout.main_footerbar_image_item, null)
        }
        val imageView = tabItem.findViewById<ImageView>(R.id.tab_img)
        val tv = tabItem.findViewById<TextView>(R.id.tab_txt)
        var selColor: String?
        var norColor: String?
        selColor =
            if (itemName != null && !StringUtils.isEmpty(itemName.selColor)) itemName.selColor else getString(
               R.color.colorPrimary
            )
        norColor = if (itemName != null && !StringUtils.isEmpty(itemName.norColor)) itemName.norColor else getString(R.color.normal_dark_text_color)
        // Icon colors fall back to the text colors; e.g. an itemIcon with an empty selColor uses
        // the text selColor.
        val icon_selColor = if (itemIcon != null) if (!StringUtils.isEmpty(itemIcon.selColor)) itemIcon.selColor else selColor!! else selColor!!
        val icon_norColor = if (itemIcon != null) if (!StringUtils.isEmpty(itemIcon.norColor)) itemIcon.norColor else norColor!! else norColor!!
        var textColorNew= AppContext.appContext
            .getRemoteThemeColorPrimary(Color.parseColor(selColor))
        var imageColorNew= AppContext.appContext
            .getRemoteThemeColorPrimary(Color.parseColor(icon_selColor))
        // Dark mode replaces both selected colors with colorPrimary; the normal colors are left as
        // they are.
        if(AppContext.appContext.isAppDarkMode){
            textColorNew= getColor(R.color.colorPrimary)
            imageColorNew=textColorNew
        }
        // The selected state is listed first because ColorStateList takes the first matching
        // entry, and the empty state matches everything.
        val states = arrayOf(intArrayOf(android.R.attr.state_selected),
            intArrayOf())
        val colorStateList =  ColorStateList(states, intArrayOf(textColorNew, Color.parseColor(norColor)))

        tv.setTextColor(colorStateList)

        val imageColorStateLis =  ColorStateList(states, intArrayOf(imageColorNew, Color.parseColor(icon_norColor)))

        imageView.imageTintList=imageColorStateLis

        val iconNorIconUrl = itemIcon?.norIcon
        // A missing or blank normal-icon URL hides the image; otherwise Coil loads the URL into it
        // asynchronously.
        if (itemIcon == null || iconNorIconUrl == null || iconNorIconUrl.isBlank()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            SingletonImageLoader.get(imageView.context)
                .enqueue(ImageRequest.Builder(imageView.context).data(iconNorIconUrl).target(imageView).build())
        }
        // The item beans are stored as view tags so other code can read them back from the views.
        imageView.tag = itemIcon
        tv.text = if (hasText) itemName.shortName else ""
        tv.tag = itemName
        return tabItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this is Main && floatingVideoCanShow) {
            smallVideoWindowBroadManager = LocalBroadcastManager.getInstance(this)
        }
        // When restored, a saved -1 (nothing selected yet) gives a default of 0.
        if (isRenter()) {
            currentBottomIndex = savedInstanceState!!.getInt("bottomIndex")
            defSelectTabIndex = Math.max(currentBottomIndex, 0)
        } else {
            try {
                // A negative extra is clamped, e.g. -3 becomes 0.
                currentBottomIndex = Math.max(intent.getIntExtra("bottomIndex", 0), 0)
                defSelectTabIndex = currentBottomIndex
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Order matters: the bar must exist before the observer can trigger
        // performDefaultTabSelect.
        initBottomBar()
        registerLifecycleObserver()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (lifecycleObserver != null) {
            lifecycle.removeObserver(lifecycleObserver!!)
        }
        if (smallVideoWindowBroadManager != null) {
            smallVideoWindowBroadManager!!.unregisterReceiver(smallVideoWindowBroadReceiver)
        }
        // Drops the anonymous listener, which holds a reference to this activity.
        bottomBar.clearOnTabSelectedListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as currentBottomIndex, which may still be -1; onCreate clamps it when restoring.
        outState.putInt("bottomIndex", currentBottomIndex)
        super.onSaveInstanceState(outState)
    }

    fun performDefaultTabSelect() {
        // With no tabs yet nothing happens; a later STARTED-bound event retries.
        if (bottomBar.tabCount > 0) {
            if (bottomBar.selectedTabPosition == Math.max(defSelectTabIndex, 0)) {
                return
            }
            // An out-of-range default falls back to the first tab: with 3 tabs and default 5, tab
            // 0 is selected.
            if (bottomBar.tabCount <= defSelectTabIndex) {
                defSelectTabIndex = 0
            }
            val tab = bottomBar.getTabAt(Math.max(defSelectTabIndex, 0))
            // Selecting runs onTabSelected, which updates both indexes.
            if (tab != null) {
                tab.select()
            } else {
                Logger.e("底部tab对象为空，无法执行初始化操作")
                CrashReport.postCatchedException(RuntimeException("底部tab对象为空，无法执行初始化操作"))
                NavigationUtils.ToastMessage(AppContext.appContext, "发生未知错误，请重新启动App,如果无法解决，请到商店重新安装", 4000)
            }
        }
    }
}
