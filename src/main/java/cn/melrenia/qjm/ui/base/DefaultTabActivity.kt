package cn.melrenia.qjm.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.arch.viewmodule.core.BottomTabViewModel
import cn.melrenia.qjm.bean.base.TabData
import cn.melrenia.qjm.common.Logger
import com.tencent.bugly.crashreport.CrashReport

abstract class DefaultTabActivity : BaseTabActivity() {

    /**
     * bottom tab view model
     */
    protected lateinit var bottomTabViewModel: BottomTabViewModel

    /**
     * register append args data observer
     */
    private fun registerAppendArgsDataObserver(){
        // The args go to the tab at the position given to appendTabArgs.
        bottomTabViewModel.appendArgsLiveData.observe(this){
            bottomBar.appendArgs(it.position, it.args)
        }
    }

    /**
     * append tab args
     * @param position tab index
     * @param args tab args
     */
    fun appendTabArgs(position: Int, args: Bundle?) {
        bottomTabViewModel.appendTabArgs(position, args)
    }

    /**
     * build bottom bar ui
     * @param tabData
     */
    fun buildBottomBar(tabData: List<TabData>?){
        // Only null is rejected; an empty list still reaches buildAll.
        if(tabData == null){
            Logger.e("没有任何菜单数据，无法构建界面")
            return
        }
        // 根据此数据重新创建菜单项
        bottomTabViewModel.buildAll(tabData)
    }

    /**
     * @param savedInstanceState 如果Activity被系统回收，则此参数不为空，其保存了被回收前的数据。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching Intent's extras, which may be null, become the view model's default
        // saved-state arguments.
        val factory = SavedStateViewModelFactory(AppContext.appContext, this, intent.extras)
        // 创建底部TAB的viewModel
        bottomTabViewModel = ViewModelProvider(this, factory).get(BottomTabViewModel::class.java)
        // 注册底部tab数据变化监听
        registerBottomTabDataObserver()
        // 注册追加tab请求参数监听
        registerAppendArgsDataObserver()
    }

    override fun onDestroy() {
        super.onDestroy()
        bottomTabViewModel.data.removeObservers(this)
    }

    /**
     * 注册底部tabData数据获取后的监听
     */
    protected fun registerBottomTabDataObserver() {
        bottomTabViewModel.data.observe(this) {
            // Failed results are dropped without logging; only a successful null payload is logged
            // below.
            if (!it.isSuccess) return@observe

            val data = it.getOrNull()
            try {
                if (data == null) {
                    Logger.e("无法处理底栏数据.")
                    return@observe
                }

                // The bar is hidden when there are zero or one items, but that tab is still added.
                bottomBar.visibility = if (data.itemCount > 1) View.VISIBLE else View.GONE
                // A tab named by the intent or the saved state is kept; else the default entry's.
                val named = isRenter() || intent.hasExtra("bottomIndex")
                if (!named) defSelectTabIndex = 0

                // Entries without a redirect or with no or an unknown className are skipped, so the
                // default entry's bar position is taken when its tab is added.
                for (i in 0 until data.itemCount) {
                    val root = getBottomTabItemView(data.getTabNodeName(i), data.getTabNodeIcon(i))
                    val rd = data.getTabRedirect(i)
                    if (rd != null) {
                        if (!rd.className.isNullOrBlank()) {
                            val clazz = try { Class.forName(rd.className) } catch (e: ClassNotFoundException) {
                                Logger.e("无法处理该底栏数据：${data.getTabTitle(i)}" + ",className 无效.")
                                continue
                            }
                            val tab = bottomBar.buildTab(
                                clazz,
                                data.getTabArgs(i),
                                rd,
                                root
                            )
                            if (i == data.defSelectTabIndex && !named) defSelectTabIndex = bottomBar.tabCount
                            // Added without selecting it.
                            bottomBar.addTab(tab, false)
                        } else
                            Logger.e("无法处理该底栏数据：${data.getTabTitle(i)}" + ",className 未空.")
                    } else Logger.e("无法处理该底栏数据：${data.getTabTitle(i)}")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Logger.e("处理底栏数据时发生未知错误:" + ex.message)
                CrashReport.postCatchedException(ex)
            }
        }
    }
}
