package cn.melrenia.qjm.common

import com.ohuang.kthttp.KtHttpClient
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * The app's HTTP client. The system property qjm.server (a base URL such as
 * http://127.0.0.1:8089), when set, points the app's own hosts at that server.
 */
object Http {
    private val ownHosts = setOf("qjm.h5.qujingm.cn", "www.qujingm.cn")

    val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val base = System.getProperty("qjm.server")?.toHttpUrlOrNull()
        chain.proceed(
            if (base == null || request.url.host !in ownHosts) request
            else request.newBuilder().url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()).build()
        )
    }.build()

    val httpClient = KtHttpClient(okHttpClient)

    suspend fun getString(url: String): String = call(Request.Builder().url(url).build()) { it.string() }

    suspend fun postString(url: String, form: Map<String, String>): String =
        call(Request.Builder().url(url).post(FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()).build()) { it.string() }

    /**
     * The body of a successful answer as read, else an IOException with the server's message.
     */
    suspend fun <T> call(request: Request, read: (ResponseBody) -> T): T = withContext(Dispatchers.IO) {
        okHttpClient.newCall(request).execute().use {
            if (!it.isSuccessful) throw IOException(it.body!!.string().ifEmpty { "HTTP ${it.code}: ${request.url}" })
            read(it.body!!)
        }
    }
}
