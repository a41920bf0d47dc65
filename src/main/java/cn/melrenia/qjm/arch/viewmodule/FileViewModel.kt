/*
 * Runs downloads in viewModelScope and publishes the outcome through LiveData: a single file as a
 * Result, or a batch as a SparseArray keyed by the caller's ids. Both use the companion's
 * download, which the prefetch worker also calls directly. The batch reads the four lists at the
 * same index, so each must be at least as long as keys.
 */
package cn.melrenia.qjm.arch.viewmodule

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.common.Http
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * Downloads files into the app's files folder and publishes them.
 */
class FileViewModel : ViewModel() {
    val downloadFile = MutableLiveData<Result<File>>()

    /** The files by key; a key whose download failed holds null. */
    val batchDownloadFile = MutableLiveData<Result<SparseArray<File>>>()

    fun downloadFile(url: String?, dir: String?, fileName: String?) {
        // runCatching turns any download failure into a failed Result, so observers always get a
        // value.
        viewModelScope.launch { downloadFile.value = runCatching { download(url, dir, fileName) } }
    }

    fun batchDownloadFile(keys: List<Int>, urls: List<String>, dirs: List<String?>, fileNames: List<String?>) {
        viewModelScope.launch {
            val files = SparseArray<File>(keys.size)
            // Files download one after another. A failure stores null for that key and the loop
            // continues, so the batch Result is always a success.
            keys.forEachIndexed { i, key -> files.put(key, runCatching { download(urls[i], dirs[i], fileNames[i]) }.getOrNull()) }
            batchDownloadFile.value = Result.success(files)
        }
    }

    companion object {
        /**
         * GETs url into files/dir/fileName (the url's last segment when no name is given).
         */
        suspend fun download(url: String?, dir: String?, fileName: String?): File {
            // Throwing here makes a null or empty url a failure, like a network error.
            if (url.isNullOrEmpty()) throw IOException("no url")
            // Example: "…/v/clip.mp4" with dir "ads" and no name gives files/ads/clip.mp4. A null
            // dir puts the file directly in files.
            val file = File(File(AppContext.appContext.filesDir, dir ?: ""), fileName ?: url.substringAfterLast('/'))
            // Http.call throws an IOException for a non-success answer before this block runs, so
            // such an answer writes no file.
            return Http.call(Request.Builder().url(url).build()) { body ->
                file.parentFile?.mkdirs()
                file.outputStream().use { body.byteStream().copyTo(it) }
                file
            }
        }
    }
}
