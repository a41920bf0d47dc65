/*
 * Replacement for XPopup's popup (not served by any registry): a dialog that shows, dismisses,
 * and is destroyed to show no more.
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
    fun show(): BasePopupView = apply { if (!isDestroyed) dialog.show() }

    /** Dismisses the popup. */
    fun dismiss() = dialog.dismiss()

    /** Dismisses the popup; it shows no more. */
    fun destroy() {
        dialog.dismiss()
        isDestroyed = true
    }
}
