/*
 * Plays a vertical, swipeable list of short videos. onCreate parses a comma-separated post_id
 * string into integer IDs. initViewPager then turns each ID into a page bundle and hands the
 * bundles to a LivePlayViewPagerAdapter on a ViewPager2. Intent extras take precedence over saved
 * state as the source of the IDs.
 */
package cn.melrenia.qjm.ui

import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import adapter.LivePlayViewPagerAdapter
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.ui.base.BaseActivity

/**
 * 短视频播放界面
 */
class LiveVideoPlayActivity : BaseActivity() {
    private val layoutID = R.layout.layout_live_vertical_play

    override fun currentEnableRemoteTheme(): Boolean {
        return false
    }
    private lateinit var livePlayViewPagerAdapter: LivePlayViewPagerAdapter
    private lateinit var viewPager: ViewPager2

    /**
     * Filled by onCreate. It stays null when there are neither intent extras nor saved state.
     */
    var ids: ArrayList<Int>? = null

    private fun initViewPager() {
        viewPager = findViewById(R.id.viewpager)
        // Stays null when ids is null, and that null is passed to appendData.
        var datas: ArrayList<Bundle>? = null
        ids?.let {
            datas = ArrayList(it.size)
            it.forEach { id: Int ->
                val bundle = Bundle()
                // Each page bundle stores the ID as an Int under post_id, whereas onCreate reads
                // post_id as a String.
                bundle.putInt("post_id", id)
                datas.add(bundle)
            }
        }

        livePlayViewPagerAdapter = LivePlayViewPagerAdapter(this, fm)
        viewPager.adapter = livePlayViewPagerAdapter
        livePlayViewPagerAdapter.appendData(datas)
    }

    override fun getLayoutID(): Int {
        return layoutID
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is used only when the intent carries no extras at all.
        val source = if (intent.extras != null) intent.extras else savedInstanceState
        source?.let {
            val post_id = it.getString("post_id")
            // A missing or empty ID closes the screen after showing a toast.
            if (post_id.isNullOrEmpty()) {
                NavigationUtils.ToastMessage(AppContext.appContext, "无效的参数.")
                finish()
                return
            }
            if (post_id.contains(",")) {
                // For "12,34" this produces ids [12, 34]. Each part goes through toInt, which
                // throws on non-numeric text.
                val posts = post_id.split(",")
                if (posts.isNotEmpty()) {
                    ids = ArrayList(posts.size)
                    posts.forEach {
                        ids?.add(it.toInt())
                    }
                } else {
                    ids = ArrayList(1)
                    ids!!.add(post_id.toInt())
                }
            } else {
                // A single value such as "12" produces a one-element list.
                ids = ArrayList(1)
                ids!!.add(post_id.toInt())
            }
        }
        initViewPager()
    }
}
