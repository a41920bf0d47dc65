package cn.melrenia.qjm.ui.fragment.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.melrenia.qjm.R
import cn.melrenia.qjm.adapter.repository.ListNormalNewsRepo
import cn.melrenia.qjm.common.NewsJumper
import model.NewsEntity
import org.json.JSONObject
import viewholder.NewsViewHolder

/**
 * Posts as news rows bound by ListNormalNewsRepo; a row tapped opens its post.
 */
abstract class NewsListWidgetFragment : WidgetListFragment<NewsViewHolder>() {
    private val repo by lazy { ListNormalNewsRepo<NewsViewHolder, NewsEntity>(requireContext()) }

    override fun createHolder(parent: ViewGroup) =
        NewsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_news, parent, false))

    override fun bind(holder: NewsViewHolder, item: JSONObject) {
        val entity = NewsEntity.parse(item, NewsJumper::userHomeUrl)
        repo.bind(holder, entity)
        holder.itemView.setOnClickListener { NewsJumper.jump(it.context, entity) }
    }
}

/** The posts of the author "author_id". */
class AuthorContentListWidgetFragment : NewsListWidgetFragment() {
    override val url: String
        get() = "${cn.melrenia.qjm.AppContext.API}/post/list?authorId=${requireArguments().getInt("author_id")}"
}

/** The posts of any of the topics "tag_ids" (comma-separated). */
class TagContentListWidgetFragment : NewsListWidgetFragment() {
    override val url: String
        get() = "${cn.melrenia.qjm.AppContext.API}/post/list?tagIds=${requireArguments().getString("tag_ids")}"
}
