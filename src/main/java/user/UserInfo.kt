/*
 * Holds a user's id, name and avatar; parse of null gives id 0 with no name or avatar.
 */
package user

import org.json.JSONObject

class UserInfo(val id: Int, val name: String? = null, val avatar: String? = null) {
    companion object {
        @JvmStatic
        fun fromId(id: Int) = UserInfo(id)

        fun parse(json: JSONObject?) = UserInfo(json?.optInt("id") ?: 0, json?.optString("name"), json?.optString("avatar"))
    }
}
