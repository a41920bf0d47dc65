/*
 * Generic host activity that builds its page entirely from intent extras: the fragment class to
 * show, its tag and argument bundle, header bar visibility and colors, status-bar icon shade and
 * the layout. onCreate reads every extra into fields before calling the base onCreate. It then
 * runs init, which applies the colors through setColor and adds the fragment through
 * createFragment. A missing fragment class name shows a toast and finishes the activity. Callers
 * must use the keys in the companion object.
 */
package cn.melrenia.qjm.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import cn.melrenia.qjm.R
import cn.melrenia.qjm.common.Logger
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.common.StringUtils
import cn.melrenia.qjm.ui.base.BaseActivity
import cn.melrenia.qjm.ui.base.BaseFragment


class DefaultFragmentActivity : BaseActivity() {
    /**
     * Filled from the intent in onCreate. An empty value makes onCreate finish the activity before
     * init runs.
     */
    protected lateinit var fragmentClassName: String
    protected var fragmentTag: String? = null
    protected lateinit var fragmentArgs: Bundle
    protected var showHeaderBar = false
    /**
     * Zero means the color was not given or failed to parse, as checked by validColor.
     */
    protected var headBarForeColor = 0
    protected var headBarBackgroundColor = 0
    protected var statusBarIconDark = false
    protected var activityLayoutName: String? = null
    protected var activityLayoutId = 0
    protected var disableRemoteTheme = false

    private fun validColor(color: Int): Boolean {
        // Zero is the marker for unset, so a color that parses to 0, such as "#00000000", is
        // treated as not given.
        return color != 0
    }

    override fun currentEnableRemoteTheme(): Boolean {
        return false
    }

    /**
     * 创建中间Fragment.
     */
    fun createFragment(tag: String?) {
        // Callers can pass their own start page; otherwise the fragment receives 1.
        if (!fragmentArgs.containsKey("pageStartIndex")) {
            fragmentArgs.putInt("pageStartIndex", 1)
        }
        BaseFragment.addFragmentToContainer(
                this,
                fm,
                fragmentClassName,
                tag,
                R.id.fragmentContent,
                fragmentArgs,
                false
        )
    }

    override fun getLayoutID(): Int {
        // A layout name takes priority over an ID. getIdentifier returns 0 when no layout has that
        // name, and only then is the ID considered.
        if (!StringUtils.isEmpty(activityLayoutName)) {
            val id = resources.getIdentifier(
                activityLayoutName,
                "layout",
                packageName
            )
            if (id > 0) {
                return id
            }
        }
        // An ID of zero or less falls back to the single-page layout. That layout is also the
        // value onCreate stores when the intent carried no ID.
        return if (activityLayoutId <= 0) R.layout.single_page_activity else activityLayoutId

    }

    /**
     * 初始化数据
     */
    protected fun init() {
        setColor()
        // Guards init against an empty class name, although onCreate already finishes in that
        // case.
        if (!StringUtils.isEmpty(fragmentClassName)) {
            createFragment(fragmentTag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // All extras are read before super.onCreate, so getLayoutID already has the layout
            // name and ID whenever it is asked for them.
            disableRemoteTheme =
                intent.getBooleanExtra(Disable_Remote_Theme_Key, false)
            fragmentClassName = intent.getStringExtra(Fragment_Class_Name_Key) ?: ""
            val activityHeaderBarBackgroundColor =
                intent.getStringExtra(Activity_Header_Bar_Background_Color_Key)
            val activityHeaderBarForegroundColor =
                intent.getStringExtra(Activity_Header_Bar_Foreground_Color_Key)
            // The header bar is shown unless the caller passes false.
            showHeaderBar = intent.getBooleanExtra(
                Activity_Header_Bar_Show_Key,
                true
            )
            try {
                // parseColor throws for null or malformed input, such as a missing extra. The
                // color then stays 0 and is ignored later.
                headBarForeColor = Color.parseColor(activityHeaderBarForegroundColor)
            } catch (e: Exception) {
                headBarForeColor = 0
                Logger.e("appbar前景色设置有误，请检查")
                e.printStackTrace()
            }
            try {
                headBarBackgroundColor = Color.parseColor(activityHeaderBarBackgroundColor)
            } catch (e: Exception) {
                headBarBackgroundColor = 0
                Logger.e("appbar背景色设置有误，请检查")
                e.printStackTrace()
            }
            statusBarIconDark = intent.getBooleanExtra(
                Activity_StatusBar_Icon_Dark_Key,
                false
            )
            activityLayoutId =
                intent.getIntExtra(Activity_Layout_ResId_Key, R.layout.single_page_activity)
            activityLayoutName = intent.getStringExtra(Activity_Layout_Name_Key)
            // super.onCreate still runs before finish on this early-exit path.
            if (StringUtils.isEmpty(fragmentClassName)) {
                NavigationUtils.ToastMessage(this, "目标Class为空，无法继续，请检查设置.")
                super.onCreate(savedInstanceState)
                finish()
                return
            }
            fragmentTag = intent.getStringExtra(Fragment_tag_Key)
            // Without an explicit tag, a class name such as com.x.Foo gets the tag com.x.Foo_tag.
            if (StringUtils.isEmpty(fragmentTag)) {
                fragmentTag = fragmentClassName + "_tag"
            }
            // Prefers the dedicated argument bundle, then all intent extras, then an empty bundle.
            fragmentArgs =
                intent.getBundleExtra(Fragment_Args_Key)
                        ?: intent.extras
                        ?: Bundle.EMPTY
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        super.onCreate(savedInstanceState)
        init()
    }

    protected fun setColor() {
        // When the bar is hidden, neither header color is applied to it.
        if (!showHeaderBar) {
            if (appBar != null) {
                appBar!!.visibility = View.GONE
            }
        }
        if (showHeaderBar && validColor(headBarBackgroundColor)) {
            if (appBar != null) {
                appBar!!.setBackgroundColor(headBarBackgroundColor)
            }
        }
        if (showHeaderBar && validColor(headBarForeColor)) {
            // Each header view is null-checked because the chosen layout may not contain it.
            if (head_back != null) {
                head_back!!.imageTintList = ColorStateList.valueOf(headBarForeColor)
            }
            if (head_close != null) {
                head_close!!.imageTintList = ColorStateList.valueOf(headBarForeColor)
            }
            if (windowTitleTextView != null) {
                windowTitleTextView?.setTextColor(headBarForeColor)
            }
        }
        val decorView = window.decorView
        var option = decorView.systemUiVisibility
        // The status and navigation bar colors follow the background color even when the header
        // bar is hidden.
        if (validColor(headBarBackgroundColor)) {
            window.statusBarColor = headBarBackgroundColor
            if (getCurrentApiVersion() >= Build.VERSION_CODES.M) {
                // 按设置切换状态栏图标深浅
                if (statusBarIconDark) {
                    // The light-status-bar flag requests dark icons; clearing it gives light
                    // icons.
                    option = option or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR //状态栏图标深色
                } else {
                    option =
                        option and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() //状态栏图标浅色
                }
            }
            // Android 8.0 起底部导航栏图标深浅也可设置
            if (getCurrentApiVersion() >= Build.VERSION_CODES.O) {
                window.navigationBarColor = headBarBackgroundColor
                // From API 26 the navigation bar gets the same color, and its icon shade follows
                // the same setting.
                option = if (statusBarIconDark) {
                    option or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    option and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
            // Writes the flags back only when they have changed.
            if (option != decorView.systemUiVisibility) {
                decorView.systemUiVisibility = option
            }
        }
    }

    companion object {
        //Fragment类名
        const val Fragment_Class_Name_Key = "fragment_class_name"

        //传递给中间布局Fragment的参数包
        const val Fragment_Args_Key = "fragment_args"
        const val Fragment_tag_Key = "fragment_tag"
        const val Activity_Header_Bar_Background_Color_Key = "activity_headbar_bgcolor"
        const val Activity_Header_Bar_Foreground_Color_Key = "activity_headbar_forecolor"

        //是否显示顶部AppBar
        const val Activity_Header_Bar_Show_Key = "activity_headbar_show"
        const val Activity_StatusBar_Icon_Dark_Key = "activity_statusbar_icon_dark"

        //支持自定义
        const val Activity_Layout_ResId_Key = "activity_layout_id"

        //可选，layout名称，可优先于id生效
        const val Activity_Layout_Name_Key = "activity_layout_name"
        const val Disable_Remote_Theme_Key = "disable_remote_theme"
    }
}
