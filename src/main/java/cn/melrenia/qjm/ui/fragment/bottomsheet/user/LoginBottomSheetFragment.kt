/*
 * Inflates the login sheet. When the button is pressed, it checks that both fields are filled,
 * then posts them to the login endpoint in the fragment's lifecycle scope. The response is parsed
 * as JSON into the stored login account, and the sheet closes. An IOException leaves the sheet
 * open with a toast.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.bean.account.AccountInfo
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.NavigationUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.IOException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Signs in with account and password checked by the server.
 */
class LoginBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.login_bottom_sheet, container, false)
        val account = view.findViewById<EditText>(R.id.et_account)
        val password = view.findViewById<EditText>(R.id.et_password)
        view.findViewById<Button>(R.id.btn_login).setOnClickListener {
            // Only empty fields are refused; spaces count as input.
            if (account.text.isEmpty() || password.text.isEmpty()) {
                NavigationUtils.ToastMessage(requireContext(), "请输入账号和密码")
                return@setOnClickListener
            }
            // The coroutine ends with the fragment, so a response that arrives after the sheet is
            // destroyed is dropped.
            lifecycleScope.launch {
                try {
                    val json = Http.postString(
                        "${AppContext.API}/user/login",
                        mapOf("account" to account.text.toString(), "password" to password.text.toString())
                    )
                    AppContext.appContext.setLoginAccount(AccountInfo(JSONObject(json)))
                    // Dismiss comes after the account is stored, so a parse failure keeps the
                    // sheet open.
                    dismiss()
                } catch (e: IOException) {
                    NavigationUtils.ToastMessage(requireContext(), "登录失败:${e.message}")
                }
            }
        }
        return view
    }
}
