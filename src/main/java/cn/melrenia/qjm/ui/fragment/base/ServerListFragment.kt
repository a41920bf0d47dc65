package cn.melrenia.qjm.ui.fragment.base

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import cn.melrenia.qjm.R
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.ui.base.BaseFragment
import g0.Http
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A plain list of the "items" the server answers at url, one line of text each.
 */
abstract class ServerListFragment : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.plain_list

    protected abstract val url: String

    protected abstract fun rowText(item: JSONObject): String

    protected open fun onItemClick(item: JSONObject) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val listView = rootView.findViewById<ListView>(R.id.listView)
        listView.emptyView = rootView.findViewById(R.id.emptyView)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val array = JSONObject(Http.getString(url)).getJSONArray("items")
                val items = (0 until array.length()).map { array.getJSONObject(it) }
                listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { rowText(it) })
                listView.setOnItemClickListener { _, _, position, _ -> onItemClick(items[position]) }
            } catch (e: Exception) {
                NavigationUtils.ToastMessage(requireContext(), "获取数据出错:${e.message}")
            }
        }
    }
}
