/*
 * Fetches a URL's text, wrapping any thrown error in a failed Result.
 */
package cn.melrenia.qjm.ui.api

import cn.melrenia.qjm.common.Http

class AdsApi {
    suspend fun getAds(url: String): Result<String> = runCatching { Http.getString(url) }
}
