package cn.melrenia.qjm.compotent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import cn.melrenia.qjm.bean.base.TabRedirect
import cn.melrenia.qjm.common.NavigationUtils
import com.google.android.material.tabs.TabLayout

/**
 * The bottom bar: each tab holds the class it opens and its arguments, found by the tab's tag.
 * A tab whose class is an Activity opens that activity as a new window and is not selected.
 */
class MyBottomTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    private class Target(val clazz: Class<*>, val args: Bundle)

    private val targets = HashMap<String, Target>()

    fun buildTab(clazz: Class<*>, args: Bundle?, redirect: TabRedirect, customView: View): Tab {
        val tag = "tab_${tabCount}_${clazz.name}"
        targets[tag] = Target(clazz, args ?: Bundle())
        return newTab().setCustomView(customView).setTag(tag)
    }

    private fun selectedTarget() = targets[getTabAt(selectedTabPosition)?.tag]

    val currentTabFragmentClassName: Class<*>?
        get() = selectedTarget()?.clazz

    val currentTabFragmentClassArg: Bundle?
        get() = selectedTarget()?.args

    fun isOpenNewWindow(tag: String): Boolean =
        targets[tag]?.let { Activity::class.java.isAssignableFrom(it.clazz) } ?: false

    /**
     * Adds the arguments to the tab's own, which its fragment holds as its arguments.
     */
    fun appendArgs(index: Int, args: Bundle?) {
        if (args != null) targets[getTabAt(index)?.tag]?.args?.putAll(args)
    }

    override fun selectTab(tab: Tab?, updateIndicator: Boolean) {
        val tag = tab?.tag as? String
        if (tag != null && isOpenNewWindow(tag)) {
            val target = targets.getValue(tag)
            NavigationUtils.openActivity(context, target.clazz, Intent().putExtras(target.args))
            return
        }
        super.selectTab(tab, updateIndicator)
    }
}
