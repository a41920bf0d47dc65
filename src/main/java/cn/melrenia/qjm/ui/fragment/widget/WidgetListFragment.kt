/*
 * Base for lists whose rows come from one GET of url, made when the view is created. The answer's
 * "items" array is read into a list of objects. An adapter is then set that creates rows through
 * createHolder and fills them through bind. Any failure, whether network or JSON, is logged and
 * leaves the list without an adapter, so no rows show.
 */
package cn.melrenia.qjm.ui.fragment.widget

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.melrenia.qjm.R
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.Logger
import cn.melrenia.qjm.ui.base.BaseFragment
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A list on a page: the "items" the server answers at url, one row each, scrolling within its box.
 */
abstract class WidgetListFragment<H : RecyclerView.ViewHolder> : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.widget_list

    protected abstract val url: String

    protected abstract fun createHolder(parent: ViewGroup): H

    protected abstract fun bind(holder: H, item: JSONObject)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val list = rootView.findViewById<RecyclerView>(R.id.widget_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Tied to the view's lifecycle, so the request is cancelled with the view and never
        // touches a destroyed list.
        viewLifecycleOwner.lifecycleScope.launch {
            val items = try {
                val array = JSONObject(Http.getString(url)).getJSONArray("items")
                (0 until array.length()).map { array.getJSONObject(it) }
            } catch (e: Exception) {
                Logger.e("获取列表出错:${e.message}")
                // Leaving here means no adapter is set and no retry is made.
                return@launch
            }
            // The adapter is set once with the fetched items and holds them; nothing refreshes it
            // later.
            list.adapter = object : RecyclerView.Adapter<H>() {
                override fun getItemCount() = items.size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent)
                override fun onBindViewHolder(holder: H, position: Int) = bind(holder, items[position])
            }
        }
    }
}
