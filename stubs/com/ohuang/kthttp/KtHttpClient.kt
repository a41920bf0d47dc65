/*
 * Replacement for the kthttp client (not served by any registry): a request built in a block and
 * run on OkHttp, with only what the app calls.
 */
package com.ohuang.kthttp

import com.ohuang.kthttp.call.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class KtHttpClient(private val okHttpClient: OkHttpClient) {
    /** A call whose answer is the body as text. */
    fun stringCall(block: RequestBuilder.() -> Unit): Call<String> =
        Call(okHttpClient, RequestBuilder().apply(block).request.build()) { it }
}

class RequestBuilder {
    val request = Request.Builder()
}
