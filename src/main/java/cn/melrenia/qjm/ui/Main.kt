/*
 * Builds its tab bar once the catalog flow first holds a value, then selects the default tab. A
 * broadcast receiver shows or hides the small video window according to the category the intent
 * carries. On a first start only, with no saved state, it starts the ads fetch and the update
 * check. When the update result holds info, it shows a warning dialog.
 */
package cn.melrenia.qjm.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.arch.viewmodule.AdsViewModel
import cn.melrenia.qjm.arch.viewmodule.AppUpdateViewModel
import cn.melrenia.qjm.arch.viewmodule.FileViewModel
import cn.melrenia.qjm.common.DialogUtils
import cn.melrenia.qjm.ui.base.DefaultTabActivity
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The launcher: bottom tabs built from the catalogs, and the small video window that tab 0 shows.
 * At start it fetches the ads and tells the user of a newer version.
 */
class Main : DefaultTabActivity() {

    override fun getLayoutID(): Int = R.layout.main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val smallVideoWindow = findViewById<View>(R.id.small_video_window)
        smallVideoWindowBroadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                smallVideoWindow.visibility =
                    if (intent.hasCategory(SmallVideoWindowBroadAction_show)) View.VISIBLE else View.GONE
            }
        }
        // An intent matches a filter only if the filter lists every category the intent carries,
        // so both are added here. The receiver then checks which one arrived. With a null manager
        // no receiver is registered.
        smallVideoWindowBroadManager?.registerReceiver(smallVideoWindowBroadReceiver, IntentFilter(SmallVideoWindowBroadAction).apply {
            addCategory(SmallVideoWindowBroadAction_show)
            addCategory(SmallVideoWindowBroadAction_hidden)
        })
        lifecycleScope.launch {
            // filterNotNull().first() suspends until catalogs exist, so the bar is built once,
            // from the first non-null value.
            buildBottomBar(AppContext.appContext.catalogsFlow.filterNotNull().first().items)
            // Catalogs that arrive after resume are selected here; earlier ones on resume.
            performDefaultTabSelect()
        }
        // After a recreation neither fetch repeats, and the update observer is not attached, so
        // the dialog does not reappear.
        if (savedInstanceState == null) {
            val provider = ViewModelProvider(this)
            provider[AdsViewModel::class].getAllAds(provider[FileViewModel::class])
            val appUpdate = provider[AppUpdateViewModel::class]
            appUpdate.data.observe(this) { result ->
                result.getOrNull()?.let {
                    DialogUtils.getWarningDlg(this, "发现新版本:${it.versionName}", it.content) { dialog -> dialog.dismissWithAnimation() }.show()
                }
            }
            appUpdate.getFetchUpdateInfo()
        }
    }
}
