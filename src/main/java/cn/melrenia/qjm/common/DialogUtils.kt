/*
 * Builds SweetAlert dialogs that share one confirm button and its listener; the caller must still
 * show them.
 */
package cn.melrenia.qjm.common

import android.content.Context
import cn.pedant.SweetAlert.SweetAlertDialog
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener

object DialogUtils {

    /**
     * A question with 确定 (confirm) and 取消 (cancel).
     */
    fun getConfirmDialog(
        context: Context,
        title: String,
        content: String,
        confirm: OnSweetClickListener,
        cancel: OnSweetClickListener
    ): SweetAlertDialog = dialog(context, SweetAlertDialog.WARNING_TYPE, title, content, confirm)
        .setCancelText("取消")
        .setCancelClickListener(cancel)

    /**
     * Warning style with only a confirm button.
     */
    fun getWarningDlg(context: Context, title: String, content: String, confirm: OnSweetClickListener) =
        dialog(context, SweetAlertDialog.WARNING_TYPE, title, content, confirm)

    /**
     * Error style with only a confirm button.
     */
    fun getErrorDialog(context: Context, title: String, content: String, confirm: OnSweetClickListener) =
        dialog(context, SweetAlertDialog.ERROR_TYPE, title, content, confirm)

    /**
     * The common base: type, title, body and the confirm button with its handler.
     */
    private fun dialog(context: Context, type: Int, title: String, content: String, confirm: OnSweetClickListener) =
        SweetAlertDialog(context, type).setTitleText(title).setContentText(content)
            .setConfirmText("确定").setConfirmClickListener(confirm)
}
