/*
 * Hosts a game list. The activity uses a fixed layout and, when created, adds a GameListFragment
 * to its content container, passing the intent extras on as the fragment's arguments.
 */
package cn.melrenia.qjm.ui

import android.os.Bundle

import cn.melrenia.qjm.R
import cn.melrenia.qjm.ui.base.BaseActivity
import cn.melrenia.qjm.ui.base.BaseFragment
import cn.melrenia.qjm.ui.fragment.game.GameListFragment

class GameActivity : BaseActivity() {
    override fun getLayoutID(): Int {
        return R.layout.game_list_main
    }

    override fun currentEnableRemoteTheme(): Boolean {
        return false
    }

    /**
     * 创建中间Fragment.
     */
    fun createFragment(tag: String?) {
        BaseFragment.addFragmentToContainer(
                this,
                fm,
                GameListFragment::class.java.name,
                tag,
                R.id.fragmentContent,
                intent.extras,
                false
        )
    }

    /**
     * 初始化数据
     */
    protected fun init() {
        // A fixed tag is used, so every instance registers the list fragment under the same name.
        createFragment("game_list_fragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }
}
