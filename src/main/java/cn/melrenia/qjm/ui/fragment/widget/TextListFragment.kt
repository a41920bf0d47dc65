/*
 * Binds each server item of WidgetListFragment to the platform's one-line list row. The text comes
 * from the subclass's rowText, and a tap goes to onItemClick, which does nothing unless
 * overridden.
 */
package cn.melrenia.qjm.ui.fragment.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

/**
 * A list of the server's items, one line of text each.
 */
abstract class TextListFragment : WidgetListFragment<TextListFragment.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    protected abstract fun rowText(item: JSONObject): String

    protected open fun onItemClick(item: JSONObject) {
    }

    /**
     * The cast relies on simple_list_item_1's root being a TextView.
     */
    override fun createHolder(parent: ViewGroup) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun bind(holder: Holder, item: JSONObject) {
        holder.text.text = rowText(item)
        holder.text.setOnClickListener { onItemClick(item) }
    }
}
