/*
 * Replacement for XPopup's listener (not served by any registry): told of the image viewer's page.
 */
package com.lxj.xpopup.interfaces

import com.lxj.xpopup.core.ImageViewerPopupView

fun interface OnSrcViewUpdateListener {
    fun onSrcViewUpdate(popupView: ImageViewerPopupView, position: Int)
}
