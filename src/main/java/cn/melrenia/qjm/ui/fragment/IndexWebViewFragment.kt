/*
 * Supplies the webview_fragment layout to the page logic of its base class.
 */
package cn.melrenia.qjm.ui.fragment

import cn.melrenia.qjm.R
import cn.melrenia.qjm.ui.base.WebViewFragment

/**
 * The in-app browser's page.
 */
class IndexWebViewFragment : WebViewFragment() {
    override val layoutId: Int
        get() = R.layout.webview_fragment
}
