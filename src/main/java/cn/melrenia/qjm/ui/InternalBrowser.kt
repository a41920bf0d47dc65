/*
 * Web browser screen built on the base web-view activity. It supplies only its own layout and
 * IndexWebViewFragment as the fragment that displays the pages.
 */
package cn.melrenia.qjm.ui

import cn.melrenia.qjm.R
import cn.melrenia.qjm.ui.base.BaseWebViewActivity
import cn.melrenia.qjm.ui.base.WebViewFragment
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment

class InternalBrowser : BaseWebViewActivity() {

    override fun getWebFragmentClazz(): Class<out WebViewFragment> {
        return IndexWebViewFragment::class.java
    }

    override fun getLayoutID(): Int {
        return R.layout.internal_browser_main
    }
}
