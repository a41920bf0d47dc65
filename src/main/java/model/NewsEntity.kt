/*
 * Models a news row and builds one from a post's JSON. parse turns the author into a nested
 * NewsEntity that carries the author link, and reads the optional label and text style. It returns
 * a LiveNewsEntity when the post's "live" flag is true, and a plain NewsEntity otherwise.
 * isNormalLayout and isLiveLayout are always opposite, both decided by the live status.
 */
package model

import extra.NewsExtra
import live.LiveNewsEntity
import org.json.JSONObject

object NewsType {
    enum class LiveStatus { None, Live }

    enum class DisplayType { TYPE_NORMAL, TYPE_COMPACT_TEXT }
}

class NewsLabel(val isVisible: Boolean, val text: String?, val textColor: String?, val backgroundColor: String?)

/**
 * A row of a news list: a post, with its source (the author) as a NewsEntity of its own. A link,
 * when set, is opened instead of the post.
 */
open class NewsEntity(
    val id: Int,
    val title: String?,
    val imageUrl: String?,
    val readCount: Int = 0,
    val time: String? = null,
    val type: NewsType.LiveStatus = NewsType.LiveStatus.None,
    val displayType: NewsType.DisplayType = NewsType.DisplayType.TYPE_NORMAL,
    val extra: NewsExtra? = null,
    val label: NewsLabel? = null,
    val source: NewsEntity? = null,
    val link: String? = null
) {
    val isNormalLayout: Boolean
        get() = type != NewsType.LiveStatus.Live
    val isLiveLayout: Boolean
        get() = type == NewsType.LiveStatus.Live

    companion object {
        /**
         * The row of a post of the server; a live post is a LiveNewsEntity.
         */
        fun parse(post: JSONObject, authorLink: (Int) -> String): NewsEntity {
            // A post without an author object still yields a source, with id 0 and empty name and
            // avatar.
            val author = post.optJSONObject("author") ?: JSONObject()
            val authorId = author.optInt("id")
            val source = NewsEntity(authorId, author.optString("name"), author.optString("avatar"), link = authorLink(authorId))
            // A label is made only when the post has a "label" object, and it is then always
            // visible.
            val label = post.optJSONObject("label")?.run { NewsLabel(true, optString("text"), optString("textColor"), optString("backgroundColor")) }
            val extra = post.optJSONObject("extra")?.optJSONObject("textStyle")?.let { NewsExtra(NewsExtra.TextStyle(it.optInt("maxLines"))) }
            // Any display type other than this exact string, including a missing one, falls back
            // to TYPE_NORMAL.
            val displayType = if (post.optString("displayType") == "TYPE_COMPACT_TEXT") NewsType.DisplayType.TYPE_COMPACT_TEXT else NewsType.DisplayType.TYPE_NORMAL
            val id = post.optInt("id")
            val name = post.optString("name")
            // The first image is the cover; with no images array it is null, while an empty array
            // gives an empty string from optString.
            val image = post.optJSONArray("images")?.optString(0)
            val hits = post.optInt("hitCount")
            val date = post.optString("pubDate")
            // Neither branch passes a link, so a parsed row opens as its post; only the source
            // carries the author link.
            return if (post.optBoolean("live")) LiveNewsEntity(id, name, image, hits, date, displayType, extra, label, source, post.optString("endTime"))
            else NewsEntity(id, name, image, hits, date, NewsType.LiveStatus.None, displayType, extra, label, source)
        }
    }
}
