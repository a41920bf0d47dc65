package cn.melrenia.qjm.ui.fragment.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.melrenia.qjm.AppContext
import org.json.JSONObject

/**
 * The comments of the post "targetId".
 */
class CommentListFragment : WidgetListFragment<CommentListFragment.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override val url: String
        get() = "${AppContext.API}/comment/list?targetId=${requireArguments().getInt("targetId")}"

    override fun createHolder(parent: ViewGroup) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun bind(holder: Holder, item: JSONObject) {
        holder.text.text = "${item.optString("nickname")}: ${item.optString("content")}"
    }
}
