/*
 * Holds the bottom bar's state for screens that share this view model. buildAll publishes the tab
 * list as BottomTabs through the inherited data, and appendTabArgs publishes extra arguments for
 * one tab position through a separate LiveData. Both set values directly, so they must be called
 * on the main thread.
 */
package cn.melrenia.qjm.arch.viewmodule.core

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import cn.melrenia.qjm.arch.viewmodule.base.BaseViewModel
import cn.melrenia.qjm.bean.base.TabData

/**
 * The bottom bar's tabs, and the arguments appended to a tab.
 */
class BottomTabViewModel : BaseViewModel<BottomTabViewModel.BottomTabs>() {

    /**
     * Read-only view over the tab nodes; each getter throws for an index outside 0 until
     * itemCount.
     */
    class BottomTabs(private val tabs: List<TabData>) {
        val itemCount: Int get() = tabs.size

        /** The first node marked default, else the first. */
        val defSelectTabIndex: Int get() = tabs.indexOfFirst { it.isDefault }.coerceAtLeast(0)
        fun getTabNodeName(index: Int) = tabs[index].text
        fun getTabNodeIcon(index: Int) = tabs[index].icon
        fun getTabRedirect(index: Int) = tabs[index].redirect
        /**
         * Null when the node has no redirect.
         */
        fun getTabArgs(index: Int) = tabs[index].redirect?.args
        fun getTabTitle(index: Int) = tabs[index].title
    }

    /**
     * The position refers to the tab index in BottomTabs.
     */
    class AppendArgs(val position: Int, val args: Bundle?)

    val appendArgsLiveData = MutableLiveData<AppendArgs>()

    /**
     * Replaces any earlier tab list; observers get a fresh BottomTabs.
     */
    fun buildAll(tabData: List<TabData>) {
        data.value = Result.success(BottomTabs(tabData))
    }

    fun appendTabArgs(position: Int, args: Bundle?) {
        appendArgsLiveData.value = AppendArgs(position, args)
    }
}
