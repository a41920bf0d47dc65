/*
 * Replacement for the kthttp client's URL builder (not served by any registry): the request's
 * URL with its query parameters.
 */
package com.ohuang.kthttp

import okhttp3.HttpUrl.Companion.toHttpUrl

class UrlParams {
    internal val params = LinkedHashMap<String, String>()

    fun addAllParams(map: Map<String, String>) {
        params.putAll(map)
    }
}

fun RequestBuilder.urlParams(url: String, block: UrlParams.() -> Unit) {
    val params = UrlParams().apply(block).params
    request.url(url.toHttpUrl().newBuilder().apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }.build())
}
