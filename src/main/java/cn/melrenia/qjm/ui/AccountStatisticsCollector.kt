package cn.melrenia.qjm.ui

import cn.melrenia.qjm.bean.account.AccountInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands the account's counters to the user centre.
 */
class AccountStatisticsCollector(private val host: UserCenter) : FlowCollector<AccountInfo?> {
    override suspend fun emit(value: AccountInfo?) {
        host.refreshInfoData(value)
    }
}
