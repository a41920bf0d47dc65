/*
 * Pager adapter that owns a growing list of argument bundles, one per page, and creates a NoW
 * detail fragment for a page from its bundle. Callers only append; nothing is removed or replaced.
 */
package adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.melrenia.qjm.ui.fragment.now.NowInfoDetailFragment2

/**
 * One post page (NowInfoDetailFragment2) per arguments bundle.
 */
class LivePlayViewPagerAdapter(activity: FragmentActivity, fm: FragmentManager) :
    FragmentStateAdapter(fm, activity.lifecycle) {
    private val pages = ArrayList<Bundle>()

    /**
     * A null or empty list returns early, so no empty range change is reported.
     */
    fun appendData(bundles: List<Bundle>?) {
        if (bundles.isNullOrEmpty()) return
        pages.addAll(bundles)
        // The range starts at the old size; with 3 pages and 2 appended, it reports 2 items
        // inserted at position 3.
        notifyItemRangeInserted(pages.size - bundles.size, bundles.size)
    }

    override fun getItemCount(): Int = pages.size

    /**
     * Each fragment gets a fresh Bundle copy, so its edits to its arguments do not change the
     * stored page, and a recreated fragment starts from the stored values.
     */
    override fun createFragment(position: Int): Fragment =
        NowInfoDetailFragment2().apply { arguments = Bundle(pages[position]) }
}
