/*
 * Sends the user from a post or list entry to where it leads. Links, user homes and post pages
 * built from ids open in the in-app browser. A post without a link opens the video play screen. A
 * topic's posts open in the fragment host, and login opens a bottom sheet. Every opening goes
 * through NavigationUtils.
 */
package cn.melrenia.qjm.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.ui.LiveVideoPlayActivity
import cn.melrenia.qjm.ui.fragment.widget.ActionSheetFragment
import cn.melrenia.qjm.ui.fragment.widget.TagContentListWidgetFragment
import detail.NowInfoDetail
import model.NewsEntity
import user.UserInfo

/**
 * Where the post pages and news lists lead.
 */
object NewsJumper {
    /**
     * A null context falls back to the application context, so callers without a screen can still
     * toast.
     */
    @JvmStatic
    fun showToast(context: Context?, message: String) = NavigationUtils.ToastMessage(context ?: AppContext.appContext, message)

    @JvmStatic
    fun showLogin(activity: FragmentActivity, fm: FragmentManager) = NavigationUtils.openLoginBottomSheetDialog(activity, fm)

    /**
     * Fills the page's footer with the post's actions.
     */
    @JvmStatic
    fun showActionSheet(context: Context, fm: FragmentManager, detail: NowInfoDetail, tag: String?) {
        val sheet = ActionSheetFragment()
        sheet.arguments = BundleUtils.stringBundle("text", "${detail.name} ${postUrl(detail.id)}")
        // Any fragment already in the footer container is replaced, not stacked.
        fm.beginTransaction().replace(R.id.footer, sheet, tag).commit()
    }

    fun postUrl(id: Int) = "https://h5.portal.example/#/post/$id"

    fun userHomeUrl(id: Int) = "https://h5.portal.example/#/profile/user/home/$id"

    @JvmStatic
    fun showUserHome(context: Context, user: UserInfo) =
        NavigationUtils.showInternalBrowser(context, userHomeUrl(user.id), user.name ?: "个人主页")

    /** The posts of the topic. */
    @JvmStatic
    fun showTagContents(activity: Activity, tagId: Int, name: String) = NavigationUtils.openDefaultFragmentActivity(
        activity, TagContentListWidgetFragment::class.java.name, "#$name", "tag_contents_$tagId", BundleUtils.stringBundle("tag_ids", "$tagId")
    )

    /** Opens the entity: its link in the in-app browser, else its post. */
    @JvmStatic
    fun jump(context: Context, entity: NewsEntity?) {
        if (entity == null) return
        // An empty link counts as none, so the entity opens as a post. Its id travels as a string
        // extra.
        if (!entity.link.isNullOrEmpty()) NavigationUtils.showInternalBrowser(context, entity.link, entity.title)
        else NavigationUtils.openActivity(context, LiveVideoPlayActivity::class.java, Intent().putExtra("post_id", "${entity.id}"))
    }
}
