/*
 * Application object that other code reaches through the static appContext, assigned first in
 * onCreate, so nothing may read it earlier. Start-up restores the saved login and night mode,
 * registers the push channel and launches loadServerData. That fills appConfig, publishes the
 * catalogs through catalogsFlow and stores the side-menu and XSQ answers in a preferences file,
 * which the read…Cache methods parse later. Login changes go through setLoginAccount, which
 * persists, updates the LiveData and posts an event-bus message, in that order. It also builds the
 * Coil image loader and the WorkManager configuration.
 */
package cn.melrenia.qjm

import android.app.ActivityManager
import android.app.Application
import android.content.res.Configuration
import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData
import cn.melrenia.qjm.bean.account.AccountInfo
import cn.melrenia.qjm.bean.account.LoginAccount
import cn.melrenia.qjm.bean.ad.Ad
import cn.melrenia.qjm.bean.appConfig.AppConfig
import cn.melrenia.qjm.bean.base.DayNightMode
import cn.melrenia.qjm.bean.base.SliderMenu
import cn.melrenia.qjm.bean.base.TabDataList
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.Logger
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import event.MessageEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AppContext : Application(), SingletonImageLoader.Factory, androidx.work.Configuration.Provider {

    companion object {
        @JvmStatic
        lateinit var appContext: AppContext
            private set
        /**
         * Base of the server paths below; its host is one of Http's own hosts, so setting
         * qjm.server redirects these calls too.
         */
        const val API = "https://qjm.h5.qujingm.cn/api/v20220409"
    }

    /**
     * The catalogs, whose first level makes the bottom tabs; null until loaded.
     */
    val catalogsFlow = MutableStateFlow<TabDataList?>(null)

    /**
     * The ads to show now, with their media downloaded; empty when there are none.
     */
    val prepareShowAds = MutableLiveData<List<Ad>>()

    /**
     * The remote app config, loaded at start.
     */
    var appConfig: AppConfig? = null
        /**
         * Written only by loadServerData, so readers see null until that has run.
         */
        private set
    /**
     * Holds raw JSON answers by key ("slider_menu", "xsq_list"); clearServerCache empties it.
     */
    private val cache by lazy { getSharedPreferences("server_cache", MODE_PRIVATE) }
    /**
     * Holds the login account's JSON and the ordinal of the day/night mode.
     */
    private val prefs by lazy { getSharedPreferences("app", MODE_PRIVATE) }

    /**
     * The signed-in account, kept across restarts; observed by the screens.
     */
    val loginAccount = MutableLiveData<LoginAccount>()
    val loginAccountInfo: AccountInfo?
        get() = loginAccount.value?.accountInfo
    val isLogin: Boolean
        get() = loginAccount.value?.isLogin == true
    /**
     * 0 when no one is signed in or the account has no identify.
     */
    val loginUserId: Int
        get() = loginAccountInfo?.identify ?: 0

    /**
     * Setting a LiveData value directly requires the main thread. A null account writes null,
     * which removes the stored key, so the next start restores no one. Listeners for
     * "login_changed" run after the new value is already visible.
     */
    fun setLoginAccount(accountInfo: AccountInfo?) {
        prefs.edit().putString("login_account", accountInfo?.json?.toString()).apply()
        loginAccount.value = LoginAccount(accountInfo)
        EventBus.getDefault().post(MessageEvent("login_changed"))
    }

    /**
     * The chosen day/night mode, kept and applied.
     */
    var appDarkMode: DayNightMode
        get() = DayNightMode.values()[prefs.getInt("day_night_mode", 0)]
        set(value) {
            // The ordinal is what is stored, and the getter indexes values() by it, with 0
            // (FOLLOW_SYSTEM) when nothing is saved. Reordering the constants changes what saved
            // values mean.
            prefs.edit().putInt("day_night_mode", value.ordinal).apply()
            AppCompatDelegate.setDefaultNightMode(value.nightMode)
        }

    /**
     * Reads the current configuration, which reflects the applied AppCompat mode as well as the
     * system setting.
     */
    val isAppDarkMode: Boolean
        get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Whether tab fragments are kept alive when hidden: not on low-RAM devices.
     */
    val isHighPerfermance: Boolean
        get() = !(getSystemService(ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    /**
     * The config's primary colour when the config is enabled and sets one, else the colour given.
     */
    fun getRemoteThemeColorPrimary(color: Int): Int {
        val config = appConfig
        // Falls back when there is no config yet, the config is disabled, or it has no colour
        // text.
        if (config == null || !config.isEnable || config.colorPrimary.isNullOrEmpty()) return color
        // parseColor throws on malformed text such as "#12", and that case also returns the given
        // colour.
        return runCatching { Color.parseColor(config.colorPrimary) }.getOrDefault(color)
    }

    /**
     * Default settings.
     */
    override fun getWorkManagerConfiguration() = androidx.work.Configuration.Builder().build()

    /**
     * Images are fetched through the app's HTTP client, so its host setting applies to them too.
     */
    override fun newImageLoader(context: PlatformContext): ImageLoader = ImageLoader.Builder(context)
        .components { add(OkHttpNetworkFetcherFactory(callFactory = { Http.okHttpClient })) }
        .build()

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, so code started below can already read appContext.
        appContext = this
        loginAccount.value = LoginAccount(prefs.getString("login_account", null)?.let { AccountInfo(JSONObject(it)) })
        // Applied here so that activities created afterwards start in the saved mode.
        AppCompatDelegate.setDefaultNightMode(appDarkMode.nightMode)
        PushServiceFactory.getCloudPushService().register(this, object : CommonCallback {
            override fun onSuccess(response: String?) {
                Logger.e("推送通道注册成功:$response")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Logger.e("推送通道注册失败:$errorCode,$errorMessage")
            }
        })
        // MainScope runs on the main thread, while Http.call moves each request to the IO
        // dispatcher, so the UI is not blocked. The scope is never cancelled.
        MainScope().launch { loadServerData() }
    }

    /**
     * The steps run one after another, each in its own try, so a failed fetch only logs and the
     * next step still runs. A failed catalog fetch leaves catalogsFlow at null.
     */
    private suspend fun loadServerData() {
        appConfig = AppConfig.parse(
            try {
                Http.getString("https://www.qujingm.cn/app_config/app/config.json")
            } catch (e: Exception) {
                Logger.e("获取App配置出错:${e.message}")
                null
            }
        )
        try {
            catalogsFlow.value = TabDataList.parse(Http.getString("$API/catalog/list"))
        } catch (e: Exception) {
            Logger.e("获取目录出错:${e.message}")
        }
        for ((key, url) in listOf("slider_menu" to "$API/catalog/sliderMenu", "xsq_list" to "$API/catalog/xsq")) {
            try {
                val json = Http.getString(url)
                // Parsed only to check the answer; text that does not parse throws before caching,
                // so the previous cached copy stays.
                TabDataList.parse(json)
                cache.edit().putString(key, json).apply()
            } catch (e: Exception) {
                Logger.e("获取$key 出错:${e.message}")
            }
        }
    }

    /**
     * Forgets the cached side menu and XSQ list.
     */
    fun clearServerCache() = cache.edit().clear().apply()

    /**
     * Null until a slider-menu answer has been cached, and again after clearServerCache.
     */
    fun readSliderCatalogMenuCache(): SliderMenu? =
        cache.getString("slider_menu", null)?.let { SliderMenu(TabDataList.parse(it)) }

    /**
     * Null until an XSQ answer has been cached, and again after clearServerCache.
     */
    fun readVisiableXsqListCache(): TabDataList? = cache.getString("xsq_list", null)?.let { TabDataList.parse(it) }

    /**
     * The push channel's device id, empty before registration.
     */
    fun readPushID(): String = PushServiceFactory.getCloudPushService().deviceId ?: ""
}
