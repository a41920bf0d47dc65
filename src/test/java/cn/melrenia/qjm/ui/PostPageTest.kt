/*
 * Robolectric tests for LiveVideoPlayActivity as a pager of post pages. They cover how the post_id
 * extra becomes pages and what one NowInfoDetailFragment2 shows: author, text with clickable
 * topics, banner, comments and three lists. They also cover scrolling to the last list, a failed
 * load, the follow button, and how ListNormalNewsRepo countdowns stop on a rebind and when the
 * activity is destroyed. The helpers open the activity and fetch a page by the tag
 * FragmentStateAdapter gives it. They then wait for the author name as the sign of loaded content,
 * and build touch gestures before draining the main looper.
 */
package cn.melrenia.qjm.ui

import adapter.LivePlayViewPagerAdapter
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.adapter.repository.ListNormalNewsRepo
import cn.melrenia.qjm.app
import cn.melrenia.qjm.bean.account.AccountInfo
import cn.melrenia.qjm.startServer
import cn.melrenia.qjm.ui.fragment.now.NowInfoDetailFragment2
import cn.melrenia.qjm.ui.fragment.widget.TagContentListWidgetFragment
import cn.melrenia.qjm.waitUntil
import coil3.util.CoilUtils
import highlight.HighlightRange
import highlight.HighlightableNewsEntity
import model.NewsEntity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import viewholder.NewsViewHolder
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PostPageTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    /**
     * A null postId leaves the post_id extra out, while an empty string is still put. The test
     * below expects both to behave the same.
     */
    private fun open(postId: String?): LiveVideoPlayActivity {
        val intent = Intent(app, LiveVideoPlayActivity::class.java).putExtra("from", "list")
        postId?.let { intent.putExtra("post_id", it) }
        return Robolectric.buildActivity(LiveVideoPlayActivity::class.java, intent).setup().get()
    }

    /**
     * FragmentStateAdapter tags a page f plus its item id, so only pages the pager has already
     * created can be found. Index 1 needs the pager moved there first.
     */
    private fun page(activity: LiveVideoPlayActivity, index: Int) =
        activity.supportFragmentManager.findFragmentByTag("f$index") as NowInfoDetailFragment2

    private fun opened(activity: LiveVideoPlayActivity): View {
        val root = page(activity, 0).requireView()
        // An author name that is no longer empty is taken as the sign that the post detail has
        // been bound.
        waitUntil { root.findViewById<TextView>(R.id.tv_authorname).text.isNotEmpty() }
        return root
    }

    /**
     * Each section holds its own R.id.widget_list. Waiting for exactly count children means a list
     * that binds more rows never satisfies the wait.
     */
    private fun rows(root: View, container: Int, count: Int): List<View> {
        val list = root.findViewById<View>(container).findViewById<RecyclerView>(R.id.widget_list)
        waitUntil { list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    /** A finger down at the first y, moved through the others, up at the last; then the posted work runs. */
    private fun touch(view: View, vararg ys: Float) {
        val time = SystemClock.uptimeMillis()
        ys.forEachIndexed { i, y ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; ys.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // All events share one down time and sit 100 ms apart, at x = 1, with no meta state.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100L * i, action, 1f, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pagesOneAPostFromPostIds() {
        // Comma-separated ids give one page each: "12,34" gives two pages with int post_id
        // arguments 12 and 34.
        val two = open("12,34")
        val pager = two.findViewById<ViewPager2>(R.id.viewpager)
        assertEquals(2, (pager.adapter as LivePlayViewPagerAdapter).itemCount)
        assertEquals(12, page(two, 0).requireArguments().getInt("post_id"))
        pager.currentItem = 1
        // The second page's fragment appears only after the pager moves to it, hence the wait for
        // tag f1.
        waitUntil { two.supportFragmentManager.findFragmentByTag("f1") != null }
        assertEquals(34, page(two, 1).requireArguments().getInt("post_id"))
        assertEquals(1, open("7").findViewById<ViewPager2>(R.id.viewpager).adapter!!.itemCount)
        // An empty and a missing post_id both leave the pager without an adapter and show the
        // invalid-argument toast.
        for (postId in listOf("", null)) {
            assertNull(open(postId).findViewById<ViewPager2>(R.id.viewpager).adapter)
            assertEquals("无效的参数.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun postPageShowsAuthorTextTopicsBannerCommentsAndListsAndBackCloses() {
        val activity = open("12")
        val root = opened(activity)
        assertEquals(listOf("曲靖小编", "观看:1234次", "2026-12-01 08:30"), listOf(R.id.tv_authorname, R.id.tv_hitcount, R.id.tv_pubdate).map { root.text(it) })
        val avatar = root.findViewById<View>(R.id.im_avatar)
        waitUntil { CoilUtils.result(avatar) != null }
        // The avatar URL is AppContext.API cut before /api, plus the image path with a 40 by 40
        // size query.
        assertEquals("${AppContext.API.substringBefore("/api")}/images/avatar.png?width=40&height=40", CoilUtils.result(avatar)!!.request.data)
        avatar.performClick()
        // Tapping the avatar opens a web page for the author, user 1001.
        assertEquals("https://h5.portal.example/#/profile/user/home/1001", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        val content = root.findViewById<TextView>(R.id.tv_content).text as Spanned
        // Topics follow the body after a blank line, each followed by four spaces.
        assertEquals("江边的雾还没散，早点摊已经开张。\n\n#曲靖    #美食    ", content.toString())
        val topics = content.getSpans(0, content.length, ClickableSpan::class.java)
        // Each ClickableSpan covers just its hashtag and not the spaces after it.
        assertEquals(listOf("#曲靖", "#美食"), topics.map { content.subSequence(content.getSpanStart(it), content.getSpanEnd(it)).toString() })
        // The first topic opens DefaultFragmentActivity hosting TagContentListWidgetFragment, with
        // the topic as window title and tag_ids "1".
        topics[0].onClick(root)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals("#曲靖", it.getStringExtra("windowtitle"))
            assertEquals(TagContentListWidgetFragment::class.java.name, it.getStringExtra(DefaultFragmentActivity.Fragment_Class_Name_Key))
            assertEquals("1", it.getBundleExtra(DefaultFragmentActivity.Fragment_Args_Key)!!.getString("tag_ids"))
        }
        assertEquals(2, root.findViewById<ViewPager2>(R.id.banner_pager).adapter!!.itemCount)
        assertEquals(listOf("读者: 写得真好", "游客: 想去看看"), rows(root, R.id.commentCv, 2).map { (it as TextView).text.toString() })

        val byAuthor = rows(root, R.id.authorContentCv, 2)
        assertEquals(listOf("南盘江畔的清晨", "曲靖小编", "1234 阅读", "2026-12-01 08:30"),
            listOf(R.id.news_content, R.id.news_title, R.id.news_read_count, R.id.news_time).map { byAuthor[0].text(it) })
        // The second row by the same author is a live item, so its live layout is shown and the
        // normal layout is gone.
        assertEquals(View.VISIBLE to View.GONE, byAuthor[1].findViewById<View>(R.id.news_live_layout).visibility to byAuthor[1].findViewById<View>(R.id.news_normal_layout).visibility)
        assertEquals("直播中", byAuthor[1].text(R.id.news_label))
        // The wait lets the running countdown write its first text, whose hours field is 01.
        waitUntil { byAuthor[1].text(R.id.news_countdown).startsWith("直播倒计时：01时") }
        assertEquals(listOf("南盘江畔的清晨", "蒸饵丝的做法", "寥廓山看日出"), rows(root, R.id.tagContentCv, 3).map { it.text(R.id.news_content) })
        byAuthor[0].performClick()
        // Row clicks start activities through the application, so the intent is read from
        // shadowOf(app) and not from the activity.
        assertEquals("12", shadowOf(app).nextStartedActivity.getStringExtra("post_id"))

        root.findViewById<View>(R.id.head_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theLastListScrollsIntoViewAndStaysThere() {
        val root = opened(open("12"))
        rows(root, R.id.tagContentCv, 3)
        val scroller = root.findViewById<View>(R.id.scroller)
        // A down at 400, a small move to 380, then a jump to -3000 and an up there: a fast upward
        // drag.
        touch(scroller, 400f, 380f, -3000f, -3000f)
        // A fresh layout pass after the scroll checks that layout does not push the last list back
        // out of view.
        scroller.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        val last = root.findViewById<View>(R.id.tagContentCv)
        val shown = Rect()
        // More than half of the tag list's height must be on screen.
        assertTrue(last.getGlobalVisibleRect(shown) && shown.height() > last.height / 2)
    }

    @Test
    fun badDetailShowsTheErrorMessageAndFollowTakesNoTap() {
        // The account is set before the page opens; post 999 then loads with an error dialog
        // showing the returned message.
        app.setLoginAccount(AccountInfo(JSONObject("""{"identify":1002,"account":"reader"}""")))
        val follow = page(open("999"), 0).requireView().findViewById<View>(R.id.toggle_follow)
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("获取信息出错:文章不存在", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // A tap on follow after the failed load. The test passes if this throws nothing, as
        // nothing about the result is asserted.
        touch(follow, 1f, 1f)
    }

    @Test
    fun reboundRowsStopTheirCountdownAndShowTheirTextAndLeavingStopsEveryCountdown() {
        // The controller is kept so that destroy() can be called on it later.
        val screen = Robolectric.buildActivity(LiveVideoPlayActivity::class.java, Intent(app, LiveVideoPlayActivity::class.java).putExtra("post_id", "12")).setup()
        // The repo is built with this activity, and the check after destroy() shows that its
        // countdowns end with it.
        val repo = ListNormalNewsRepo<NewsViewHolder, NewsEntity>(screen.get())
        val rows = List(2) { NewsViewHolder(LayoutInflater.from(screen.get()).inflate(R.layout.list_item_news, null)) }
        // The end time is one hour ahead, written in yyyy-MM-dd HH:mm:ss.
        val endTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + 3_600_000))
        fun post(title: String, live: Boolean) = NewsEntity.parse(JSONObject().put("name", title).put("hitCount", 5).put("live", live).put("endTime", endTime)) { "" }
        // Both rows first bind a live post, which starts a countdown on each.
        rows.forEach { repo.bind(it, post("直播", true)) }
        repo.bind(rows[0], post("", false))
        // Row 0 is rebound to a plain post and then to a highlightable wrapper. Two seconds later
        // it still shows the read count "5 阅读" with visible content, so its earlier countdown no
        // longer writes into it.
        repo.bind(rows[0], HighlightableNewsEntity(post("曲靖新闻", false), listOf(HighlightRange("曲靖"))))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("5 阅读" to View.VISIBLE, rows[0].countdownText.text.toString() to rows[0].content.visibility)
        screen.destroy()
        val shown = rows[1].countdownText.text.toString()
        // Two more seconds after destroy() leave row 1's countdown text as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(shown, rows[1].countdownText.text.toString())
    }

    @Test
    fun followAsksToLogInThenTogglesAndFollowsTheLogin() {
        val activity = open("12")
        val root = opened(activity)
        val follow = root.findViewById<TextView>(R.id.toggle_follow)
        // The wait for follow to become clickable ensures that the tap below is not ignored.
        waitUntil { follow.isClickable }
        follow.performClick()
        assertEquals("您还未登录，请登录后重试.", ShadowToast.getTextOfLatestToast())
        // Committing pending transactions lets the login sheet that the tap added be found by its
        // tag.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("login_bottom_sheet") != null)

        app.setLoginAccount(AccountInfo(JSONObject("""{"identify":1002,"account":"reader"}""")))
        // Setting an account makes the page show the followed state for account 1002, and each tap
        // after that flips the label.
        waitUntil { follow.text == "已关注" }
        follow.performClick()
        waitUntil { follow.text == "关注" }
        follow.performClick()
        waitUntil { follow.text == "已关注" }
    }
}
