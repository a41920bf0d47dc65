package cn.melrenia.qjm.ui.base

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import cn.melrenia.qjm.R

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renter = savedInstanceState != null
        setContentView(getLayoutID())
        appBar = findViewById(R.id.appBar)
        head_back = findViewById(R.id.head_back)
        head_close = findViewById(R.id.head_close)
        windowTitleTextView = findViewById(R.id.head_title)
        head_back?.setOnClickListener { onBackPressed() }
        head_close?.setOnClickListener { finish() }
        intent.getStringExtra("windowtitle")?.let { windowTitleTextView?.text = it }
    }
}
