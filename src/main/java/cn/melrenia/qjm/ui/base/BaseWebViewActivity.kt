package cn.melrenia.qjm.ui.base

import android.os.Bundle
import cn.melrenia.qjm.R

/**
 * Hosts a page fragment in webContent; the intent's extras ("url") become its arguments.
 */
abstract class BaseWebViewActivity : BaseActivity() {

    open fun getWebFragmentClazz(): Class<out WebViewFragment> = DefaultWebViewFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseFragment.addFragmentToContainer(this, fm, getWebFragmentClazz().name, "web_fragment", R.id.webContent, intent.extras, false)
    }
}
