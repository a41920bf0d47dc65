/*
 * Lists page actions and list-loading states, each with an Int code that the companion valueOf
 * maps back to a constant.
 */
package cn.melrenia.qjm.ui.base

/**
 * 页面状态枚举值
 */
@Suppress("unused")
enum class PageState(private val value: Int) {
    // 初始化默认
    ACTION_INIT(0),
    // 刷新数据
    ACTION_REFRESH(1),
    // 加载更多
    ACTION_LOADMORE(2),
    // tab scroll 切换
    ACTION_SCROLL_TAB(3),
    // adapter 加载更多数据
    MORE(4),
    // adapter 加载数据中
    LOADING(5),
    // 全部数据加载完毕
    FULL(6),
    // 无数据
    EMPTY(7);

    companion object {
        /**
         * 通过int值获取
         */
        fun valueOf(value: Int) = when (value) {
            // Codes outside 0..7 fall to the else branch, so valueOf(9) returns ACTION_INIT
            // instead of throwing.
            0 -> ACTION_INIT
            1 -> ACTION_REFRESH
             2-> ACTION_LOADMORE
             3-> ACTION_SCROLL_TAB
             4-> MORE
             5-> LOADING
             6-> FULL
             7-> EMPTY
            else -> ACTION_INIT

        }
    }

}
