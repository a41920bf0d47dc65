/*
 * Replacement for XPopup (not served by any registry): a loading popup and an image viewer on
 * plain dialogs, with the members the app calls under the names it calls them.
 */
package com.lxj.xpopup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.core.LoadingPopupView
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.util.SmartGlideImageLoader

class XPopup {
    class Builder(private val context: Context) {
        private var dismissOnTouchOutside = true

        /** Whether a touch outside the popup dismisses it. */
        fun dismissOnTouchOutside(dismissOnTouchOutside: Boolean?): Builder = apply { this.dismissOnTouchOutside = dismissOnTouchOutside != false }

        fun asLoading(title: String): BasePopupView = LoadingPopupView(context, title).apply {
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside)
        }

        /** The images, from position; paging tells the listener, which may update the source view. */
        fun asImageViewer(
            srcView: ImageView, position: Int, urls: List<Any>, listener: OnSrcViewUpdateListener, loader: SmartGlideImageLoader
        ) = ImageViewerPopupView(context, srcView, position, urls, listener, loader)
    }
}
