package cn.melrenia.qjm

import android.app.ActivityManager
import android.app.Application
import android.content.res.Configuration
import cn.melrenia.qjm.bean.base.SliderMenu
import cn.melrenia.qjm.bean.base.TabDataList
import cn.melrenia.qjm.common.Logger
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import g0.Http
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppContext : Application() {

    companion object {
        lateinit var appContext: AppContext
            private set
        private const val API = "https://qjm.h5.qujingm.cn/api/v20220409"
    }

    /**
     * The catalogs, whose first level makes the bottom tabs; null until loaded.
     */
    val catalogsFlow = MutableStateFlow<TabDataList?>(null)
    private val cache by lazy { getSharedPreferences("server_cache", MODE_PRIVATE) }

    val isAppDarkMode: Boolean
        get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Whether tab fragments are kept alive when hidden: not on low-RAM devices.
     */
    val isHighPerfermance: Boolean
        get() = !(getSystemService(ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    fun getRemoteThemeColorPrimary(color: Int): Int = color

    override fun onCreate() {
        super.onCreate()
        appContext = this
        PushServiceFactory.getCloudPushService().register(this, object : CommonCallback {
            override fun onSuccess(response: String?) {
                Logger.e("推送通道注册成功:$response")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Logger.e("推送通道注册失败:$errorCode,$errorMessage")
            }
        })
        MainScope().launch { loadServerData() }
    }

    private suspend fun loadServerData() {
        try {
            catalogsFlow.value = TabDataList.parse(Http.getString("$API/catalog/list"))
        } catch (e: Exception) {
            Logger.e("获取目录出错:${e.message}")
        }
        for ((key, url) in listOf("slider_menu" to "$API/catalog/sliderMenu", "xsq_list" to "$API/catalog/xsq")) {
            try {
                val json = Http.getString(url)
                TabDataList.parse(json)
                cache.edit().putString(key, json).apply()
            } catch (e: Exception) {
                Logger.e("获取$key 出错:${e.message}")
            }
        }
    }

    fun readSliderCatalogMenuCache(): SliderMenu? =
        cache.getString("slider_menu", null)?.let { SliderMenu(TabDataList.parse(it)) }

    fun readVisiableXsqListCache(): TabDataList? = cache.getString("xsq_list", null)?.let { TabDataList.parse(it) }

    /**
     * The push channel's device id, empty before registration.
     */
    fun readPushID(): String = PushServiceFactory.getCloudPushService().deviceId ?: ""
}
