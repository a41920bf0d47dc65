/*
 * Replacement for XPopup's popup (not served by any registry): a dialog; K shows it, r dismisses
 * it, p dismisses it for good.
 */
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.View

open class BasePopupView(context: Context, themeResId: Int = 0) {
    val dialog = Dialog(context, themeResId)
    var isDestroyed = false
        private set

    protected fun setContent(view: View) = dialog.setContentView(view)

    /** Shows the popup. */
    fun K(): BasePopupView = apply { if (!isDestroyed) dialog.show() }

    /** Dismisses the popup. */
    fun r() = dialog.dismiss()

    /** Dismisses the popup; it shows no more. */
    fun p() {
        dialog.dismiss()
        isDestroyed = true
    }
}
