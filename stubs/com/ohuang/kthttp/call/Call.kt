/*
 * Replacement for the kthttp client's call (not served by any registry): runs the request on
 * OkHttp; an unsuccessful answer is an IOException, an empty body an EmptyBodyException.
 */
package com.ohuang.kthttp.call

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class EmptyBodyException(message: String) : IOException(message)

class Call<T>(private val client: OkHttpClient, private val request: Request, private val convert: (String) -> T) {
    suspend fun await(): T = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}: ${request.url}")
            val body = it.body?.string()
            if (body.isNullOrEmpty()) throw EmptyBodyException("empty body: ${request.url}")
            convert(body)
        }
    }
}
