/*
 * Points the text list at the message list of the signed-in user id. Each message shows as title,
 * content and time on three lines.
 */
package cn.melrenia.qjm.ui.fragment

import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.ui.fragment.widget.TextListFragment
import org.json.JSONObject

/**
 * The signed-in user's messages.
 */
class MessageListFragment : TextListFragment() {
    override val url: String
        get() = "${AppContext.API}/message/list?userId=${AppContext.appContext.loginUserId}"

    override fun rowText(item: JSONObject) =
        "${item.optString("title")}\n${item.optString("content")}\n${item.optString("time")}"
}
