/*
 * Lists the games from the server by name through TextListFragment's rows. Tapping one opens the
 * game's "url" in the in-app browser, with its "name" as the title.
 */
package cn.melrenia.qjm.ui.fragment.game

import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.common.NavigationUtils
import cn.melrenia.qjm.ui.fragment.widget.TextListFragment
import org.json.JSONObject

/**
 * The games; one tapped opens its page in the in-app browser.
 */
class GameListFragment : TextListFragment() {
    override val url: String
        get() = "${AppContext.API}/game/list"

    override fun rowText(item: JSONObject): String = item.optString("name")

    override fun onItemClick(item: JSONObject) {
        NavigationUtils.showInternalBrowser(requireContext(), item.optString("url"), item.optString("name"))
    }
}
