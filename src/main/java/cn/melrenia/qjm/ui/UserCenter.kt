/*
 * Drives the user center screen. onCreate calls initView, which binds the widgets, wires the click
 * handlers, applies the login-dependent button visibility, shows the dark-mode description and
 * syncs the push switch with the cloud push service. Later account changes arrive through
 * onLoginAccountChanged, which fills the name, member type, avatar, header image and counters, and
 * starts a statistics fetch through accountViewModel. It then reapplies the login state. Most
 * navigation handlers send a logged-out user to the login bottom sheet instead of opening their
 * target. The push switch is kept in step with the service by a confirm dialog and by the two
 * callback classes in the companion object.
 */
package cn.melrenia.qjm.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.bean.account.AccountInfo
import cn.melrenia.qjm.bean.account.LoginAccount
import cn.melrenia.qjm.bean.member.MemberType
import cn.melrenia.qjm.arch.viewmodule.user.AccountViewModel
import cn.melrenia.qjm.common.BlurTransformation
import cn.melrenia.qjm.common.DialogUtils
import cn.melrenia.qjm.common.ImageLoader
import cn.melrenia.qjm.common.ImageUrlUtils
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.common.ScreenUtils
import cn.melrenia.qjm.common.StringUtils
import cn.melrenia.qjm.ui.base.BaseActivity
import cn.melrenia.qjm.ui.fragment.MessageListFragment
import cn.melrenia.qjm.ui.fragment.base.DayNightSwitchDialogFragment
import cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit.UserInfoDelAccountFragment
import cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit.UserInfoEditFragment

import coil3.request.placeholder
import coil3.request.transformations
import coil3.util.CoilUtils

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.google.android.material.switchmaterial.SwitchMaterial

import kotlinx.coroutines.launch

/**
 * Every lateinit view field below is assigned in initView, so any method that touches them must
 * run after onCreate has called it.
 */
class UserCenter : BaseActivity() {

    private lateinit var tv_nickName: TextView
    private lateinit var tv_userType: TextView
    private lateinit var im_avatar: ImageView
    private lateinit var profile_background: ImageView
    private lateinit var tv_darkmodel_desc: TextView
    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so the same
     * instance is returned across configuration changes.
     */
    internal val accountViewModel: AccountViewModel by lazy {
        ViewModelProvider(this)[AccountViewModel::class]
    }

    private lateinit var btn_reg_login: Button
    private lateinit var btn_logout: Button
    private lateinit var btn_del_account: Button
    /**
     * PushOnCallback and PushOffCallback write its checked state through their host reference
     * after the push service answers.
     */
    lateinit var btn_toggle_push: SwitchMaterial

    private lateinit var tv_worksCount: TextView
    private lateinit var tv_worksLikeCount: TextView
    private lateinit var tv_worksViewCount: TextView
    private lateinit var tv_fansCount: TextView
    private lateinit var tv_followCount: TextView


    override fun getLayoutID() = R.layout.user_center_main

    /**
     * Requests a square thumbnail sized to the avatar dimension; a 96 px dimension, for example,
     * asks for a 96x96 thumbnail. An empty or null URL loads nothing and leaves the current image,
     * which is why switchLoginUiState resets the avatar separately on logout.
     */
    private fun displayAvatarImg(url: String?) {
        if (!StringUtils.isEmpty(url)) {
            val resId = R.drawable.ic_account_circle_33
            val avatarSize = resources.getDimensionPixelSize(R.dimen.user_center_avatar_size)
            ImageLoader.loadFrom(this.im_avatar, ImageUrlUtils.getThumbUrl(url, avatarSize, avatarSize)) {
                placeholder(resId)
            }
        }
    }

    /**
     * Picks the header source in priority order. The profile background URL comes first, then the
     * avatar blurred with radius 20, and otherwise nothing is loaded. Both are requested at screen
     * width by header height. Clearing the background after starting a load removes the
     * colorPrimary fill set by resetProfileBackground.
     */
    private fun displayProfileImg(accountInfo: AccountInfo?) {
        val backgroundUrl = accountInfo?.profileBackground
        val imgHeight = resources.getDimensionPixelSize(R.dimen.usercenter_bg_image_height)
        val screenWidth = ScreenUtils.getScreenWidth(this)
        if (!StringUtils.isEmpty(backgroundUrl)) {
            val backgroundThumUrl = ImageUrlUtils.getThumbUrl(backgroundUrl, screenWidth, imgHeight)
            ImageLoader.loadFrom(this.profile_background, backgroundThumUrl) {
                placeholder(R.drawable.ic_account_circle_33)
            }
            this.profile_background.background = null
        } else {
            val avatarUrl = accountInfo?.avatar
            if (!StringUtils.isEmpty(avatarUrl)) {
                val avatarThumUrl = ImageUrlUtils.getThumbUrl(avatarUrl, screenWidth, imgHeight)
                ImageLoader.loadFrom(this.profile_background, avatarThumUrl) {
                    transformations(BlurTransformation(this@UserCenter, 20f))
                }
                this.profile_background.background = null
            }
        }
    }

    /**
     * Reads the app-wide dark mode on every call rather than caching it, so calling it again after
     * the mode changes updates the label.
     */
    internal fun refreshDarModelSettingDesc() {
        val darkMode = AppContext.appContext.appDarkMode
        this.tv_darkmodel_desc.text = darkMode.parseModelDesc()
    }

    /**
     * A null account blanks all five counters. Otherwise each counter is written only when its
     * attribute is set, so an unset attribute keeps the text already displayed. For example, a
     * fans attribute marked unset leaves the previous fans number on screen.
     */
    internal fun refreshInfoData(accountInfo: AccountInfo?) {
        if (accountInfo == null) {
            this.tv_worksCount.text = null
            this.tv_worksLikeCount.text = null
            this.tv_fansCount.text = null
            this.tv_followCount.text = null
            this.tv_worksViewCount.text = null
        } else {
            if (!accountInfo.worksCountAttr.isUnSet)
                this.tv_worksCount.text = accountInfo.worksCountAttr.count.toString()

            if (!accountInfo.worksLikeCountAttr.isUnSet) {
                this.tv_worksLikeCount.text = accountInfo.worksLikeCountAttr.count.toString()
            }
            if (!accountInfo.worksViewCountAttr.isUnSet) {
                this.tv_worksViewCount.text = accountInfo.worksViewCountAttr.count.toString()
            }
            if (!accountInfo.fansCountAttr.isUnSet) {
                this.tv_fansCount.text = accountInfo.fansCountAttr.count.toString()
            }
            if (!accountInfo.followCountAttr.isUnSet) {
                this.tv_followCount.text = accountInfo.followCountAttr.count.toString()
            }
        }
    }

    /**
     * Dereferences btn_reg_login, btn_logout and btn_del_account, so it must run after those
     * fields are bound in initView.
     */
    private fun initBtnEvent() {
        this.btn_reg_login.setOnClickListener { v ->
            userLogin()
        }
        this.findViewById<Button>(R.id.btn_create_index).setOnClickListener { v ->
            this.openLink("https://h5.portal.example/#/my/creative", "创建索引")
        }
        this.findViewById<LinearLayout>(R.id.fans_pannel).setOnClickListener { v ->
            val fansUrl = "https://h5.portal.example/#/profile/user/fans/${AppContext.appContext.loginAccountInfo?.identify}"
            this.openLink(fansUrl, "我的粉丝")
        }
        this.findViewById<LinearLayout>(R.id.follow_pannel).setOnClickListener { v ->
            val followUrl = "https://h5.portal.example/#/profile/user/follow/${AppContext.appContext.loginAccountInfo?.identify}"
            this.openLink(followUrl, "我的关注")
        }
        // The button's own label becomes the browser page title, so relabelling it in the layout
        // also changes that title.
        this.findViewById<Button>(R.id.btn_data_assistant).setOnClickListener { v -> this.openLink("https://h5.portal.example/#/my/dataV", (v as Button).text.toString()) }
        this.findViewById<Button>(R.id.btn_post_news).setOnClickListener { v ->
            NavigationUtils.openPostReport(this)
        }
        this.findViewById<Button>(R.id.btn_history).setOnClickListener { v -> this.openLink("https://h5.portal.example/#/my/reading-history", (v as Button).text.toString()) }
        // Opens MessageListFragment inside a generic host activity, using the button label as
        // title and a fixed fragment tag; logged-out users get the login sheet instead.
        this.findViewById<Button>(R.id.btn_message).setOnClickListener { v ->
            if (!AppContext.appContext.isLogin) {
                userLogin()
            } else
                NavigationUtils.openDefaultFragmentActivity(
                    this,
                    MessageListFragment::class.java.name,
                    (v as Button).text as String,
                    "message_list_fragment",
                    null
                )
        }
        this.btn_logout.setOnClickListener { v ->
            lifecycleScope.launch {
                this@UserCenter.logoutAccount(this@UserCenter)
            }
        }
        this.btn_del_account.setOnClickListener { v ->
            if (!AppContext.appContext.isLogin) {
                this.userLogin()
            } else {
                // Deletion takes two steps: the confirm dialog is dismissed, then
                // UserInfoDelAccountFragment is created by the fragment factory and shown under a
                // fixed tag. The cancel button only dismisses.
                DialogUtils.getConfirmDialog(
                    this,
                    "删除当前账户",
                    "注意：本操作将删除您当前的账号并不可恢复! 您确定要继续吗?",
                    {
                        it?.dismiss()
                        fm.fragmentFactory.instantiate(classLoader, UserInfoDelAccountFragment::class.java.name).apply {
                            (this as UserInfoDelAccountFragment).show(fm, "user_info_del_acount_fragment")
                        }
                    },
                    { it?.dismiss() }
                ).show()
            }
        }

        this.findViewById<Button>(R.id.btn_game).setOnClickListener {
            NavigationUtils.openActivity(this, GameActivity::class.java, Intent().putExtra("windowtitle", "游游乐"))
        }

        this.findViewById<Button>(R.id.btn_qr_scan).setOnClickListener {
            NavigationUtils.showScanActivity(this)
        }

        this.findViewById<Button>(R.id.btn_privacy).setOnClickListener {
            NavigationUtils.showInternalBrowser(this, "https://www.portal.example/app_config/privacy/app/privacy.html")
        }

        this.findViewById<Button>(R.id.btn_about).setOnClickListener {
            NavigationUtils.showAbout(this)
        }

        // The callback is attached before show, so it is already in place when the user picks a
        // mode in the sheet.
        this.findViewById<Button>(R.id.btn_darkmodel).setOnClickListener {
            fm.fragmentFactory.instantiate(classLoader, DayNightSwitchDialogFragment::class.java.name).apply {
                (this as DayNightSwitchDialogFragment).setBottomSheetCallback(DayNightCallback(this@UserCenter))
                this.show(fm, "dark_light_dialog_fragment")
            }
        }

        // clearCache is launched asynchronously, and the restart notice is shown immediately
        // afterwards without waiting for it to return.
        this.findViewById<Button>(R.id.btn_clear_cache).setOnClickListener {
            lifecycleScope.launch {
                this@UserCenter.clearCache()
            }
            DialogUtils.getWarningDlg(
                this,
                "退出App",
                "已清除缓存，请重新启动app.",
                { it?.dismissWithAnimation() }
            ).show()
        }

        this.findViewById<Button>(R.id.btn_account_edit).setOnClickListener { it ->
            if (!AppContext.appContext.isLogin) {
                userLogin()
            } else
                NavigationUtils.openDefaultFragmentActivity(
                    this,
                    UserInfoEditFragment::class.java.name,
                    "账号资料修改",
                    "user_edit_info_fragment",
                    null
                )
        }
    }

    /**
     * All view fields are bound first because initBtnEvent, switchLoginUiState,
     * refreshDarModelSettingDesc and init_toogle_push read them. Reading a lateinit field before
     * assignment throws UninitializedPropertyAccessException.
     */
    private fun initView() {
        this.tv_nickName = this.findViewById(R.id.tv_nickname)
        this.tv_userType = this.findViewById(R.id.tv_user_type)
        this.im_avatar = this.findViewById(R.id.im_avatar)
        this.profile_background = this.findViewById(R.id.user_profile_background)
        this.btn_reg_login = this.findViewById(R.id.btn_register_login)
        this.btn_logout = this.findViewById(R.id.btn_logout)
        this.btn_del_account = this.findViewById(R.id.btn_delAccount)
        this.btn_toggle_push = this.findViewById(R.id.btn_toggle_push)
        this.tv_darkmodel_desc = this.findViewById(R.id.tv_darkmodel_desc)
        this.tv_worksCount = this.findViewById(R.id.works_count)
        this.tv_worksViewCount = this.findViewById(R.id.works_view_count)
        this.tv_worksLikeCount = this.findViewById(R.id.works_like_count)
        this.tv_fansCount = this.findViewById(R.id.fans_count)
        this.tv_followCount = this.findViewById(R.id.follow_count)
        initBtnEvent()
        switchLoginUiState(AppContext.appContext.isLogin)
        refreshDarModelSettingDesc()
        init_toogle_push()
    }

    private fun init_toogle_push() {
        // Queries the channel status so the switch reflects the service; only a case-insensitive
        // "on" counts as enabled, and a failed query leaves the switch as laid out.
        PushServiceFactory.getCloudPushService().checkPushChannelStatus(object : CommonCallback {
            override fun onSuccess(data: String) {
                this@UserCenter.runOnUiThread { this@UserCenter.btn_toggle_push.isChecked = data.equals("on", true) }
            }

            override fun onFailed(errorCode: String, errorDesc: String) {

            }

        })

        // The click listener fires after the switch has already toggled, so isChecked is the new
        // state. Unchecked means the user is turning push off and must confirm; checked turns push
        // on at once.
        this.btn_toggle_push.setOnClickListener {
            if (!this@UserCenter.btn_toggle_push.isChecked) {
                // The confirm button is relabelled "cancel" and keeps push on; the cancel button turns it off.
                DialogUtils.getConfirmDialog(
                    this,
                    "关闭推送",
                    "您将无法及时收到重要资讯推送.",
                    { this@UserCenter.btn_toggle_push.isChecked = true; it?.dismissWithAnimation() },
                    {
                        // The switch is already unchecked here; PushOffCallback unchecks it again
                        // on success or restores it to checked on failure.
                        PushServiceFactory.getCloudPushService().turnOffPushChannel(PushOffCallback(this))
                        it?.dismissWithAnimation();
                    }
                ).apply {
                    this.setConfirmText("取消")
                    this.setCancelText("确定")
                }.show()
            } else {
                // The switch stays checked while the request runs; only a failure handled by
                // PushOnCallback unchecks it.
                PushServiceFactory.getCloudPushService().turnOnPushChannel(PushOnCallback(this@UserCenter))
            }
        }
    }

    /**
     * Named callback classes that hold an explicit host reference. Each failure path shows the
     * service's error description, and the dialog's button puts the switch back to its state
     * before the attempt.
     */
    companion object {
        private class PushOnCallback(private val host: UserCenter) : CommonCallback {
            override fun onSuccess(data: String?) {
            }

            override fun onFailed(errorCode: String, errorDesc: String) {
                // Widget updates are posted through runOnUiThread, so they run on the main thread
                // whichever thread delivers the callback.
                this.host.runOnUiThread {
                    DialogUtils.getErrorDialog(
                        this.host,
                        "开通推送通道失败",
                        errorDesc,
                        {
                            this.host.btn_toggle_push.isChecked = false
                            it?.dismissWithAnimation()
                        }
                    ).show()
                }
            }
        }

        private class PushOffCallback(private val host: UserCenter) : CommonCallback {
            override fun onSuccess(data: String?) {
                this.host.runOnUiThread {
                    this.host.btn_toggle_push.isChecked = false
                }
            }

            override fun onFailed(errorCode: String, errorDesc: String) {
                this.host.runOnUiThread {
                    DialogUtils.getErrorDialog(
                        this.host,
                        "关闭推送通道失败",
                        errorDesc,
                        {
                            this.host.btn_toggle_push.isChecked = true
                            it?.dismissWithAnimation()
                        }
                    ).show()
                }
            }
        }
    }

    /**
     * Login gate for web pages: a logged-out user gets the login sheet, and the URL is not opened.
     */
    private fun openLink(url: String, title: String) {
        if (!AppContext.appContext.isLogin) {
            userLogin()
        } else
            NavigationUtils.showInternalBrowser(this, url, title)
    }

    /**
     * Fetches statistics only when logged in. The flow is collected in lifecycleScope by an
     * AccountStatisticsCollector bound to this activity, so collection stops when the activity is
     * destroyed.
     */
    private fun refreshAccountExtData() {
        if (AppContext.appContext.isLogin) {
            lifecycleScope.launch {
                accountViewModel.getAccountStatistics(AppContext.appContext.loginUserId)
                    .collect(AccountStatisticsCollector(this@UserCenter))
            }
        }
    }

    private fun resetProfileBackground() {
        this.profile_background.apply {
            // Cancels any pending image request first, so a late load cannot put the previous
            // user's header back after the reset. The colorPrimary fill then shows until
            // displayProfileImg clears it.
            CoilUtils.dispose(this)
            this.setImageDrawable(null)
            this.setBackgroundColor(this@UserCenter.getColor(R.color.colorPrimary))
        }
    }

    /**
     * The login button and the logout and delete buttons are mutually exclusive. Logging out
     * clears all user content: the texts, the avatar (its load is cancelled and the default
     * drawable restored), the header, and the counters via refreshInfoData(null). Logging in
     * changes only visibility; the content comes from onLoginAccountChanged.
     */
    private fun switchLoginUiState(isLogin: Boolean) {
        this.btn_reg_login.visibility = if (isLogin) View.GONE else View.VISIBLE
        this.btn_logout.visibility = if (isLogin) View.VISIBLE else View.GONE
        // The condition is written negated but gives the same result as for btn_logout: visible
        // only when logged in.
        this.btn_del_account.visibility = if (!isLogin) View.GONE else View.VISIBLE
        if (!isLogin) {
            this.tv_nickName.text = ""
            this.tv_userType.text = ""
            CoilUtils.dispose(this.im_avatar)
            this.im_avatar.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.avatar))
            resetProfileBackground()
            refreshInfoData(null)
        }
    }

    private fun userLogin() {
        NavigationUtils.openLoginBottomSheetDialog(this, this.supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.initView()
    }

    override fun currentEnableRemoteTheme(): Boolean {
        return false
    }

    override fun enableLoginObserver(): Boolean {
        return true
    }

    override fun onLoginAccountChanged(loginAccount: LoginAccount?) {
        this.refreshAccountExtData()
        val accountInfo = loginAccount?.accountInfo
        // Falls back to the account name when the nickname is empty. A nickname of "" with account
        // "a01" shows "a01", and a null account gives empty text.
        this.tv_nickName.text = if (StringUtils.isEmpty(accountInfo?.nickname))
            accountInfo?.account ?: ""
        else
            accountInfo?.nickname ?: ""
        this.tv_userType.text = MemberType.getTypeDesc(accountInfo?.utype)
        this.displayAvatarImg(accountInfo?.avatar)
        this.displayProfileImg(accountInfo)
        this.refreshInfoData(accountInfo)
        // Runs last so that, when the account is logged out, it wipes the values written just
        // above.
        this.switchLoginUiState(loginAccount?.isLogin ?: false)
    }
}
