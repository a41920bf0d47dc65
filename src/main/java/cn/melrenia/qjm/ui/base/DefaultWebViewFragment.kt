/*
 * Supplies the webview_fragment layout to the WebViewFragment base class.
 */
package cn.melrenia.qjm.ui.base

import cn.melrenia.qjm.R

/**
 * WebView Fragment的默认实现
 */
class DefaultWebViewFragment: WebViewFragment() {

    override val layoutId: Int
        get() = R.layout.webview_fragment
}
