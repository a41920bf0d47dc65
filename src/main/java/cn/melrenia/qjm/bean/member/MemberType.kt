/*
 * Maps the account's utype number to a member kind and its label.
 */
package cn.melrenia.qjm.bean.member

enum class MemberType(val value: Int, val desc: String) {
    NORMAL(0, "普通会员"),
    CREATOR(1, "创作者"),
    ORGANIZATION(2, "机构号");

    companion object {
        /**
         * Null or unknown values give "".
         */
        fun getTypeDesc(utype: Int?): String = values().firstOrNull { it.value == utype }?.desc ?: ""
    }
}
