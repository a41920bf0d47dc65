package cn.melrenia.qjm.ui.command.newwindow

import cn.melrenia.qjm.bean.base.BaseData

/**
 * 结果回调
 */
interface ProviderCallBack {
    /**
     * 成功
     */
    fun onSuccess(data: BaseData?, type: SearchArea?)
}
