package cn.melrenia.qjm.common

import com.ohuang.kthttp.call.Call
import kotlinx.coroutines.CancellationException

/**
 * Runs the call: its answer, or null after handing the error to onError.
 */
suspend fun <T> Call<T>.fetch(onError: (Throwable) -> Unit): T? = try {
    await()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    onError(e)
    null
}
