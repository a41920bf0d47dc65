/*
 * Lets the signed-in user change their nickname. The field starts from the stored account. Save
 * posts the user id and the typed text to the server, stores the account the server answers, shows
 * a toast and closes the activity. An IOException from the request ends in a failure toast with
 * its message instead.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.bean.account.AccountInfo
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.ui.base.BaseFragment
import java.io.IOException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Edits the signed-in account's nickname; saved through the server.
 */
class UserInfoEditFragment : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.user_info_edit

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val nickname = rootView.findViewById<EditText>(R.id.et_nickname)
        nickname.setText(AppContext.appContext.loginAccountInfo?.nickname)
        rootView.findViewById<Button>(R.id.btn_save).setOnClickListener {
            // The coroutine belongs to the view's lifecycle and is cancelled with it, so a late
            // answer is not applied to a destroyed view.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val json = Http.postString(
                        "${AppContext.API}/user/nickname",
                        mapOf("userId" to AppContext.appContext.loginUserId.toString(), "nickname" to nickname.text.toString())
                    )
                    // The server's answer replaces the stored account as a whole, so anything
                    // reading the signed-in account afterwards gets the new nickname.
                    AppContext.appContext.setLoginAccount(AccountInfo(JSONObject(json)))
                    NavigationUtils.ToastMessage(requireContext(), "已保存")
                    requireActivity().finish()
                } catch (e: IOException) {
                    NavigationUtils.ToastMessage(requireContext(), "保存失败:${e.message}")
                }
            }
        }
    }
}
