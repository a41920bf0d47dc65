package cn.melrenia.qjm.ui.api

import g0.Http

class AdsApi {
    suspend fun getAds(url: String): Result<String> = runCatching { Http.getString(url) }
}
