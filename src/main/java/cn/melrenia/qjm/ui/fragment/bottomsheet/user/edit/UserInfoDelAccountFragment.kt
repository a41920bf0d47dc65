/*
 * On confirm, posts the signed-in user id to the delete endpoint. On success it clears the stored
 * login account, shows a toast and closes. An IOException keeps the sheet open and shows the
 * error's message.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.NavigationUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * Deletes the signed-in account on the server once confirmed, then signs out.
 */
class UserInfoDelAccountFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.user_info_del_account, container, false)
        view.findViewById<Button>(R.id.btn_confirm_delete).setOnClickListener {
            lifecycleScope.launch {
                try {
                    // The response body is not read; any request that completes counts as a
                    // deletion.
                    Http.postString("${AppContext.API}/user/delete", mapOf("userId" to AppContext.appContext.loginUserId.toString()))
                    AppContext.appContext.setLoginAccount(null)
                    // The toast uses the application context, which outlives the sheet dismissed
                    // next.
                    NavigationUtils.ToastMessage(AppContext.appContext, "账户已删除")
                    dismiss()
                } catch (e: IOException) {
                    NavigationUtils.ToastMessage(requireContext(), "删除失败:${e.message}")
                }
            }
        }
        return view
    }
}
