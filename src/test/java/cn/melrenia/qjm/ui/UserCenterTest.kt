/*
 * Robolectric tests for the UserCenter screen. They cover logged-out prompts and logging in,
 * account fields and images after login, and the links and sub-screens opened while logged in.
 * They also cover account deletion, the push switch, the dark-mode choice and clearing the cache.
 * open() stores the screen in uc, and the view, text, click, started and sheet helpers all read
 * from that field, so every test calls open() first. Bottom sheets are found by fragment tag after
 * executePendingTransactions. Intents from clicks are taken from the shadow's queue of started
 * activities, or fed to start() to build the screen they would open.
 */
package cn.melrenia.qjm.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.app
import cn.melrenia.qjm.bean.account.AccountInfo
import cn.melrenia.qjm.bean.base.DayNightMode
import cn.melrenia.qjm.common.BlurTransformation
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.startServer
import cn.melrenia.qjm.ui.fragment.MessageListFragment
import cn.melrenia.qjm.waitUntil
import cn.pedant.SweetAlert.SweetAlertDialog
import coil3.request.transformations
import coil3.util.CoilUtils
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.google.android.material.switchmaterial.SwitchMaterial
import com.journeyapps.barcodescanner.CaptureActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    /**
     * Set only by open(); the helpers below fail if a test uses them before calling it.
     */
    private lateinit var uc: UserCenter

    /**
     * A JSON account string is set as the login before the activity is built, so the screen starts
     * logged in. null leaves the login state as it is.
     */
    private fun open(account: String? = null): UserCenter {
        account?.let { app.setLoginAccount(AccountInfo(JSONObject(it))) }
        uc = Robolectric.buildActivity(UserCenter::class.java).setup().get()
        return uc
    }

    private fun view(id: Int): View = uc.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun click(id: Int) = view(id).performClick()
    /**
     * Each call removes the next intent from the shadow's queue, so calls must match the clicks
     * that started them, one for one.
     */
    private fun started(): Intent = shadowOf(uc).nextStartedActivity
    /**
     * The sheet is found only after pending transactions are committed, and the cast fails if the
     * tag names a fragment that is not a DialogFragment.
     */
    private fun sheet(tag: String) = uc.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    private fun sweetDialog() = ShadowDialog.getLatestDialog() as SweetAlertDialog
    /**
     * The wait needs exactly count rows, and each row must itself be a TextView.
     */
    private fun rows(activity: Activity, count: Int): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.widget_list)
        waitUntil { list.childCount == count }
        return (0 until count).map { list.getChildAt(it) as TextView }
    }

    /**
     * Builds the given activity from an intent captured from UserCenter, so the test can inspect
     * the screen that the click would have opened.
     */
    private fun <T : Activity> start(clazz: Class<T>, intent: Intent): T = Robolectric.buildActivity(clazz, intent).setup().get()

    @Test
    fun loggedOutAsksToLogInThenLoginFillsAccountAndLogoutClears() {
        open()
        assertEquals(View.VISIBLE, view(R.id.btn_register_login).visibility)
        assertEquals(View.GONE, view(R.id.btn_logout).visibility)
        assertEquals(View.GONE, view(R.id.btn_delAccount).visibility)
        // Even logged out, the avatar view holds a drawable.
        assertNotNull(uc.findViewById<android.widget.ImageView>(R.id.im_avatar).drawable)
        assertEquals("", text(R.id.works_count))
        // Each of these entries needs a login, and each click adds the login sheet. The sheet is
        // dismissed before the next click so that the lookup by tag finds one sheet.
        for (id in listOf(R.id.btn_create_index, R.id.fans_pannel, R.id.btn_history, R.id.btn_message, R.id.btn_account_edit)) {
            click(id)
            uc.supportFragmentManager.executePendingTransactions()
            sheet("login_bottom_sheet").dismiss()
        }
        // The privacy link works without a login.
        click(R.id.btn_privacy)
        assertEquals("https://www.portal.example/app_config/privacy/app/privacy.html", started().getStringExtra("url"))

        click(R.id.btn_register_login)
        uc.supportFragmentManager.executePendingTransactions()
        val login = sheet("login_bottom_sheet").requireView()
        login.findViewById<Button>(R.id.btn_login).performClick()
        // Tapping login with both fields empty shows a prompt toast.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.et_account).setText("demo")
        login.findViewById<EditText>(R.id.et_password).setText("wrong")
        login.findViewById<Button>(R.id.btn_login).performClick()
        // A wrong password shows the failure toast with the error message.
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录失败:账号或密码错误" }
        login.findViewById<EditText>(R.id.et_password).setText("demo123")
        login.findViewById<Button>(R.id.btn_login).performClick()
        // works_count turning to "12" is taken as the sign that the profile has loaded.
        waitUntil { text(R.id.works_count) == "12" }
        assertEquals(listOf("曲靖小编", "创作者", "30", "999", "5", "8"),
            listOf(R.id.tv_nickname, R.id.tv_user_type, R.id.works_like_count, R.id.works_view_count, R.id.fans_count, R.id.follow_count).map { text(it) })
        assertEquals(View.GONE, view(R.id.btn_register_login).visibility)
        assertEquals(View.VISIBLE, view(R.id.btn_logout).visibility)
        waitUntil { CoilUtils.result(view(R.id.user_profile_background)) != null }
        // The avatar is requested at 64 by 64.
        assertEquals("${AppContext.API.substringBefore("/api")}/images/avatar.png?width=64&height=64", CoilUtils.result(view(R.id.im_avatar))!!.request.data)
        val background = CoilUtils.result(view(R.id.user_profile_background))!!.request
        // The profile background reuses the avatar image at 320 by 160, with a single
        // BlurTransformation.
        assertEquals("${AppContext.API.substringBefore("/api")}/images/avatar.png?width=320&height=160", background.data)
        assertTrue(background.transformations.single() is BlurTransformation)

        click(R.id.btn_logout)
        assertFalse(app.isLogin)
        // Logging out clears the fields at once, with no wait.
        assertEquals(listOf("", "", ""), listOf(R.id.tv_nickname, R.id.tv_user_type, R.id.works_count).map { text(it) })
        assertEquals(View.VISIBLE, view(R.id.btn_register_login).visibility)
    }

    @Test
    fun loggedInLinksAndScreensOpenWithTheirTitles() {
        open("""{"identify":1002,"account":"reader","nickname":""}""")
        // An empty nickname falls back to the account name.
        assertEquals("reader", text(R.id.tv_nickname))
        click(R.id.fans_pannel)
        started().let {
            // The fans page URL ends with the logged-in user's identify, 1002.
            assertEquals("https://h5.portal.example/#/profile/user/fans/1002", it.getStringExtra("url"))
            assertEquals("我的粉丝", it.getStringExtra("windowtitle"))
        }
        click(R.id.btn_data_assistant)
        assertEquals("数据助手", started().getStringExtra("windowtitle"))
        click(R.id.btn_post_news)
        assertEquals("https://h5.portal.example/#/my/post-report", started().getStringExtra("url"))
        click(R.id.btn_about)
        assertEquals(About::class.java.name, started().component!!.className)

        click(R.id.btn_message)
        val messages = start(DefaultFragmentActivity::class.java, started())
        assertEquals("我的消息", messages.findViewById<TextView>(R.id.head_title).text.toString())
        assertTrue(messages.supportFragmentManager.findFragmentById(R.id.fragmentContent) is MessageListFragment)
        // The single message row joins its title, text and time with newlines.
        assertEquals(listOf("系统通知\n欢迎加入\n2026-12-03 08:00:00"), rows(messages, 1).map { it.text.toString() })

        click(R.id.btn_account_edit)
        val edit = start(DefaultFragmentActivity::class.java, started())
        assertEquals("账号资料修改", edit.findViewById<TextView>(R.id.head_title).text.toString())
        edit.findViewById<EditText>(R.id.et_nickname).setText("读者甲")
        edit.findViewById<Button>(R.id.btn_save).performClick()
        // Saving a new nickname updates UserCenter's label and finishes the edit screen.
        waitUntil { text(R.id.tv_nickname) == "读者甲" }
        assertTrue(edit.isFinishing)

        click(R.id.btn_game)
        val games = start(GameActivity::class.java, started())
        assertEquals("游游乐", games.findViewById<TextView>(R.id.head_title).text.toString())
        rows(games, 2)[1].performClick()
        // The second game row opens the page for game 2 through the application.
        assertEquals("https://h5.portal.example/#/game/2", shadowOf(app).nextStartedActivity.getStringExtra("url"))

        click(R.id.btn_qr_scan)
        // QR scan starts CaptureActivity for a result.
        val scan = shadowOf(uc).nextStartedActivityForResult.intent
        assertEquals(CaptureActivity::class.java.name, scan.component!!.className)
        // Feeding back RESULT_OK with a SCAN_RESULT URL makes UserCenter open that URL.
        shadowOf(uc).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://h5.portal.example/#/s/9"))
        assertEquals("https://h5.portal.example/#/s/9", started().getStringExtra("url"))
    }

    @Test
    fun deleteAsksThenDeletesTheAccountAndLogsOut() {
        open("""{"identify":1003,"account":"leaving"}""")
        click(R.id.btn_delAccount)
        // Deletion first asks in a SweetAlertDialog. Its confirm button opens the
        // user_info_del_acount_fragment sheet, whose own button does the deletion.
        sweetDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        uc.supportFragmentManager.executePendingTransactions()
        sheet("user_info_del_acount_fragment").requireView().findViewById<Button>(R.id.btn_confirm_delete).performClick()
        waitUntil { !app.isLogin }
        assertEquals(View.VISIBLE, view(R.id.btn_register_login).visibility)
        // Logging in directly with the deleted account's credentials now fails with the
        // credentials error. This shows the account is gone and not only logged out.
        val login = runCatching { runBlocking { Http.postString("${AppContext.API}/user/login", mapOf("account" to "leaving", "password" to "leaving123")) } }
        assertEquals("账号或密码错误", login.exceptionOrNull()?.message)
    }

    /**
     * The response is returned only if onSuccess runs before checkPushChannelStatus returns.
     * Otherwise, and on onFailed, the result is the empty string.
     */
    private fun channelStatus(): String {
        var status = ""
        PushServiceFactory.getCloudPushService().checkPushChannelStatus(object : CommonCallback {
            override fun onSuccess(response: String) { status = response }
            override fun onFailed(errorCode: String, errorMessage: String) {}
        })
        return status
    }

    @Test
    fun pushSwitchAsksBeforeTurningOffAndTurnsOn() {
        open()
        val switch = uc.findViewById<SwitchMaterial>(R.id.btn_toggle_push)
        // The push switch starts in the on state.
        assertTrue(switch.isChecked)
        switch.performClick()
        sweetDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick() // labelled 取消
        // The confirm button dismisses the dialog, and both the switch and the channel stay on.
        assertTrue(switch.isChecked)
        assertEquals("on", channelStatus())
        switch.performClick()
        val ask = sweetDialog()
        // The buttons' roles are swapped: the cancel button is the one labelled to confirm turning
        // off.
        assertEquals("确定", ask.findViewById<Button>(cn.pedant.SweetAlert.R.id.cancel_button).text.toString())
        ask.findViewById<View>(cn.pedant.SweetAlert.R.id.cancel_button).performClick()
        // Confirming turns the switch off, and the channel status becomes "off".
        waitUntil { !switch.isChecked }
        assertEquals("off", channelStatus())
        // Turning push back on asks nothing, and the channel is on at once.
        switch.performClick()
        assertEquals("on", channelStatus())
    }

    @Test
    fun darkModeChoiceAppliesAndClearCacheClears() {
        open()
        // Before any choice, the description shows the follow-the-system mode.
        assertEquals("跟随系统", text(R.id.tv_darkmodel_desc))
        click(R.id.btn_darkmodel)
        uc.supportFragmentManager.executePendingTransactions()
        // The options are the sheet root's direct Button children, picked by their label.
        val options = sheet("dark_light_dialog_fragment").requireView() as android.view.ViewGroup
        (0 until options.childCount).map { options.getChildAt(it) as Button }.single { it.text == "浅色模式" }.performClick()
        // light, as the system is: applied without recreating the screen
        waitUntil { text(R.id.tv_darkmodel_desc) == "浅色模式" }
        assertEquals(DayNightMode.LIGHT, app.appDarkMode)
        // The choice is stored in app.appDarkMode and also applied as AppCompatDelegate's default
        // night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        // The wait ensures the XSQ list cache exists, so that clearing has something to remove.
        waitUntil { app.readVisiableXsqListCache() != null }
        click(R.id.btn_clear_cache)
        // The dialog's text asks for the app to be restarted, and the cache then becomes empty.
        assertEquals("已清除缓存，请重新启动app.", sweetDialog().contentText)
        waitUntil { app.readVisiableXsqListCache() == null }
    }
}
