package cn.melrenia.qjm.bean.account

import org.json.JSONObject

/**
 * A counter of the account; unset when the server's answer did not carry it.
 */
class CountAttr(val count: Int, val isUnSet: Boolean)

/**
 * An account as the server describes it; json is that description, kept for the next start.
 */
class AccountInfo(val json: JSONObject) {
    val identify: Int = json.optInt("identify")
    val account: String? = json.optString("account")
    val nickname: String? = json.optString("nickname")
    val avatar: String? = json.optString("avatar")
    val profileBackground: String? = json.optString("profileBackground")
    val utype: Int = json.optInt("utype")
    val worksCountAttr = count("worksCount")
    val worksLikeCountAttr = count("worksLikeCount")
    val worksViewCountAttr = count("worksViewCount")
    val fansCountAttr = count("fansCount")
    val followCountAttr = count("followCount")

    private fun count(key: String) = CountAttr(json.optInt(key), !json.has(key))
}

class LoginAccount(val accountInfo: AccountInfo?) {
    val isLogin: Boolean
        get() = accountInfo != null
}
