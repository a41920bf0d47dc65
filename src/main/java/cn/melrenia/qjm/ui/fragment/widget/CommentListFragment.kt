/*
 * Lists the comments of the post given by the "targetId" argument, one "nickname: content" line
 * each; a missing argument puts id 0 in the url.
 */
package cn.melrenia.qjm.ui.fragment.widget

import cn.melrenia.qjm.AppContext
import org.json.JSONObject

/**
 * The comments of the post "targetId".
 */
class CommentListFragment : TextListFragment() {
    override val url: String
        get() = "${AppContext.API}/comment/list?targetId=${requireArguments().getInt("targetId")}"

    override fun rowText(item: JSONObject) = "${item.optString("nickname")}: ${item.optString("content")}"
}
