/*
 * Replacement for XPopup's loading popup (not served by any registry): a spinner and a title.
 */
package com.lxj.xpopup.core

import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoadingPopupView(context: Context, title: String) : BasePopupView(context) {
    init {
        setContent(LinearLayout(context).apply {
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = title })
        })
    }
}
