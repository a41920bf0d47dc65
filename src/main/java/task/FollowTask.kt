package task

import callback.RequestCallback
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.common.Http
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.xutils.common.Callback

/**
 * A follow request of the signed-in user about an author, answered by the server with "followed".
 */
abstract class FollowTask(protected val authorId: Int) {
    protected abstract suspend fun request(form: Map<String, String>): String

    fun execute(callback: RequestCallback<Boolean>): Callback.Cancelable {
        val job: Job = MainScope().launch {
            try {
                val json = request(mapOf("userId" to AppContext.appContext.loginUserId.toString(), "authorId" to authorId.toString()))
                callback.onSuccess(false, JSONObject(json).getBoolean("followed"))
            } catch (e: IOException) {
                callback.onError(e.message ?: "网络错误")
            }
        }
        return object : Callback.Cancelable {
            override fun cancel() = job.cancel()
            override fun isCancelled() = job.isCancelled
        }
    }
}

/** Whether the signed-in user follows the author. */
class FollowStatusTask(authorId: Int) : FollowTask(authorId) {
    override suspend fun request(form: Map<String, String>) =
        Http.getString("${AppContext.API}/follow/status?userId=${form["userId"]}&authorId=$authorId")
}

/** Follows the author, or stops following; answers the new state. */
class IToggleArticleFollowTask(authorId: Int) : FollowTask(authorId) {
    override suspend fun request(form: Map<String, String>) = Http.postString("${AppContext.API}/follow/toggle", form)
}
