package cn.melrenia.qjm.ui.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.bean.account.LoginAccount
import cn.melrenia.qjm.common.NavigationUtils
import coil3.SingletonImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Base of every screen: the layout from getLayoutID() and, where the layout includes the
 * header, its bar, back and close buttons and the title given as the intent's "windowtitle".
 */
abstract class BaseActivity : AppCompatActivity() {
    protected val fm: FragmentManager
        get() = supportFragmentManager
    protected var appBar: View? = null
    protected var head_back: ImageView? = null
    protected var head_close: ImageView? = null
    protected var windowTitleTextView: TextView? = null
    private var renter = false

    @LayoutRes
    abstract fun getLayoutID(): Int

    /**
     * Whether the app bar takes the remote theme colour.
     */
    open fun currentEnableRemoteTheme(): Boolean = true

    fun getCurrentApiVersion(): Int = Build.VERSION.SDK_INT

    /**
     * True when the system recreated this activity from saved state.
     */
    fun isRenter(): Boolean = renter

    /**
     * Whether onLoginAccountChanged runs, with the account now and on every change.
     */
    open fun enableLoginObserver(): Boolean = false

    open fun onLoginAccountChanged(loginAccount: LoginAccount?) {
    }

    fun logoutAccount(context: Context) {
        AppContext.appContext.setLoginAccount(null)
        NavigationUtils.ToastMessage(context, "已退出登录")
    }

    /**
     * Clears the image caches, the cached server lists and the cache folder.
     */
    suspend fun clearCache() {
        val imageLoader = SingletonImageLoader.get(this)
        imageLoader.memoryCache?.clear()
        AppContext.appContext.clearServerCache()
        withContext(Dispatchers.IO) {
            imageLoader.diskCache?.clear()
            cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renter = savedInstanceState != null
        setContentView(getLayoutID())
        appBar = findViewById(R.id.appBar)
        head_back = findViewById(R.id.head_back)
        head_close = findViewById(R.id.head_close)
        windowTitleTextView = findViewById(R.id.head_title)
        if (currentEnableRemoteTheme()) {
            appBar?.setBackgroundColor(AppContext.appContext.getRemoteThemeColorPrimary(getColor(R.color.colorPrimary)))
        }
        head_back?.setOnClickListener { onBackPressed() }
        head_close?.setOnClickListener { finish() }
        intent.getStringExtra("windowtitle")?.let { windowTitleTextView?.text = it }
        if (enableLoginObserver()) AppContext.appContext.loginAccount.observe(this) { onLoginAccountChanged(it) }
    }
}
