/*
 * Fetches an account's counters as a cold Flow, so each collection makes a new request.
 */
package cn.melrenia.qjm.arch.viewmodule.user

import androidx.lifecycle.ViewModel
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.bean.account.AccountInfo
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

/**
 * Holds no state; each call returns a new Flow.
 */
class AccountViewModel : ViewModel() {

    /**
     * The account's counters from the server; nothing on an error.
     */
    fun getAccountStatistics(userId: Int): Flow<AccountInfo?> = flow<AccountInfo?> {
        // A non-success answer makes Http throw, and malformed text makes JSONObject throw. The
        // catch below logs either, and the flow completes without emitting.
        emit(AccountInfo(JSONObject(Http.getString("${AppContext.API}/user/statistics?userId=$userId"))))
    }.catch { Logger.e("获取账户统计出错:${it.message}") }
}
