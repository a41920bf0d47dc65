/*
 * Sets up the WebView in initView and loads the url argument. A file input on the page goes first
 * through a permission request and then through an image pick. The pick's result comes back in
 * onActivityResult under PICK_IMAGE. Between the request and that result, the page's pending
 * callback waits in filePathCallback, which is cleared once answered.
 */
package cn.melrenia.qjm.ui.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.melrenia.qjm.R
import cn.melrenia.qjm.common.PermissionUtils

/**
 * Shows the page at the "url" argument. A page's file input asks for the image permission
 * first, then picks an image and hands it back to the page.
 */
abstract class WebViewFragment : BaseFragment() {
    protected lateinit var webView: WebView
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        webView = rootView.findViewById(R.id.webView)
        // JavaScript and DOM storage are on for every page loaded here.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, links load inside this WebView rather than in another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView?,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams
            ): Boolean {
                // A chooser left unanswered blocks the page's next one.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                val filter = params.acceptTypes?.firstOrNull { it.isNotBlank() } ?: "image/*"
                // From API 33 on, images are read with READ_MEDIA_IMAGES; older versions need
                // READ_EXTERNAL_STORAGE.
                val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
                else Manifest.permission.READ_EXTERNAL_STORAGE
                PermissionUtils.request(requireActivity(), permission, ImagePickPermissionCallback(filter, this@WebViewFragment, PICK_IMAGE))
                // true tells the WebView that the callback will be answered later.
                return true
            }
        }
        arguments?.getString("url")?.let { webView.loadUrl(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != PICK_IMAGE) return super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick answers null, which frees the page to open a chooser again.
        val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
        filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
        // Cleared so that a callback is never answered twice.
        filePathCallback = null
    }

    companion object {
        const val PICK_IMAGE = 0x1001
    }
}
