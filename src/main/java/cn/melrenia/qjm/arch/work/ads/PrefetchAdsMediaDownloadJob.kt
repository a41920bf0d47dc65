/*
 * WorkManager worker that downloads one ad media file through FileViewModel.download. build makes
 * a request with the input data, a network constraint from Kind and a tag carrying a unique name.
 * start reads that name back from the tag and enqueues the request as unique work. A request made
 * without build has no such tag, so start throws NoSuchElementException for it.
 */
package cn.melrenia.qjm.arch.work.ads

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import cn.melrenia.qjm.arch.viewmodule.FileViewModel
import cn.melrenia.qjm.common.Logger
import kotlinx.coroutines.runBlocking

/**
 * Downloads an ad's media ahead of its start: "prefetch_url" into
 * "prefetch_dirname"/"prefetch_filename" of the app's files.
 */
class PrefetchAdsMediaDownloadJob(context: Context, params: WorkerParameters) : Worker(context, params) {

    /** Big media (video) waits for an unmetered network. */
    enum class Kind(val networkType: NetworkType) {
        /**
         * Runs only on an unmetered network.
         */
        Big(NetworkType.UNMETERED),
        /**
         * Runs on any connected network.
         */
        Normal(NetworkType.CONNECTED)
    }

    override fun doWork(): Result = try {
        // doWork already runs on a WorkManager background thread, so blocking it until the
        // download ends is allowed.
        runBlocking { FileViewModel.download(inputData.getString("prefetch_url"), inputData.getString("prefetch_dirname"), inputData.getString("prefetch_filename")) }
        Result.success()
    } catch (e: Exception) {
        Logger.e("预下载广告出错:${e.message}")
        // Every failure, including a missing url, asks WorkManager to run the job again later with
        // its backoff.
        Result.retry()
    }

    companion object {
        /**
         * Marks the tag whose remainder is the unique work name.
         */
        private const val NAME_TAG = "prefetch:"

        /**
         * The name should be unique per file; start relies on it to drop duplicates.
         */
        fun build(data: Data, name: String, kind: Kind): OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(PrefetchAdsMediaDownloadJob::class.java)
                .setInputData(data)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(kind.networkType).build())
                .addTag(NAME_TAG + name)
                .build()

        /**
         * Queues each request as unique work under its name; one already queued is kept.
         */
        fun start(context: Context, requests: List<OneTimeWorkRequest>) {
            val workManager = WorkManager.getInstance(context)
            requests.forEach { request ->
                val name = request.tags.first { it.startsWith(NAME_TAG) }.removePrefix(NAME_TAG)
                // With KEEP, enqueuing a name that is still pending or running leaves the existing
                // work and ignores this request.
                workManager.enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request)
            }
        }
    }
}
