/*
 * Fetches the ad list for the boot and refresh spaces, keeps the ads that are playing now,
 * downloads their media through a FileViewModel, then publishes them to the app-wide
 * prepareShowAds and queues background prefetch work. Control runs getAllAds to getAdsByLocation
 * to getAds, which calls AdsApi, parses the response and filters it. It then takes a single-file
 * or batch download path, each handled by an observer that runs once. A request failure, an empty
 * item list, no valid ad or a parse exception each publish an empty list instead. Every coroutine
 * runs under job, which onCleared cancels.
 */
package cn.melrenia.qjm.arch.viewmodule

import android.util.SparseArray
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.arch.viewmodule.base.BaseViewModel
import cn.melrenia.qjm.arch.work.ads.PrefetchAdsMediaDownloadJob
import cn.melrenia.qjm.bean.ad.Ad
import cn.melrenia.qjm.bean.ad.AdListResponse
import cn.melrenia.qjm.common.Logger
import cn.melrenia.qjm.common.formatByNameValue
import cn.melrenia.qjm.ui.api.AdsApi
import java.io.File
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AdsViewModel : BaseViewModel<List<Ad>>() {

    /**
     * Passed to launch as the parent, so cancelling it in onCleared stops every fetch this model
     * started; being a SupervisorJob, one failed child does not cancel the others.
     */
    val job = SupervisorJob()

    private fun getAds(formatedUrl: String, fileViewModel: FileViewModel) {
        viewModelScope.launch(job) {
            AdsApi().getAds(formatedUrl).apply {
                onFailure {
                    Logger.e("adjson:下载广告列表出错了:${it.message}")
                    it.printStackTrace()
                    // An empty list, not a missing value, is how listeners learn there is nothing
                    // to show.
                    AppContext.appContext.prepareShowAds.value = listOf()
                }
                onSuccess {
                    try {
                        AdListResponse().apply response@{
                            parse(it, Ad::class)
                            if (items.isEmpty()) {
                                AppContext.appContext.prepareShowAds.value = listOf()
                                // Leaves the whole coroutine, skipping filtering and downloads.
                                return@launch
                            }
                            //过滤出当前时间有效的广告
                            val validAds=filterAllPlayingNowByType(Ad.Space.BOOT,Ad.Space.Refresh)
                            if (validAds.isEmpty()) {
                                AppContext.appContext.prepareShowAds.value = listOf()
                                return@launch
                            }

                            // Exactly one valid ad uses downloadFile; two or more use
                            // batchDownloadFile with parallel lists.
                            if (validAds.size == 1) {
                                //只有一个，就直接进行单个文件下载
                                validAds[0].apply {
                                    // Declared first and assigned after, so the lambda can refer
                                    // to itself and remove itself on its first result, making it a
                                    // one-shot listener.
                                    var first :Observer<Result<File>> ?= null
                                    first= Observer <Result<File>>{ result->
                                        fileViewModel.downloadFile.removeObserver(first!!)
                                        // A failed download leaves a null path, but the ad is
                                        // still published.
                                        val beanFile = result.getOrNull()
                                        mediaFromCache = false
                                        mediaDownloadedAbsolutePath = beanFile?.absolutePath
                                        AppContext.appContext.prepareShowAds.value=validAds
                                        //到这里说明下载好了
                                        startPrepareJob(this@response.filterPrefetchListByDays(2))
                                    }
                                    fileViewModel.downloadFile.observeForever(first)
                                    fileViewModel.downloadFile(mediaDownloadUrl, mediaDownLoadDir, mediaDownLoadFileName)
                                }
                            } else {
                                // The four lists are parallel: position i in each belongs to
                                // validAds[i], and identify is the key later matched against the
                                // results.
                                val indexes=ArrayList<Int>(validAds.size)
                                val downloadUrls=ArrayList<String>(validAds.size)
                                val dirs=ArrayList<String?>(validAds.size)
                                val fileNames=ArrayList<String?>(validAds.size)
                                validAds.forEach { ad->
                                    indexes.add(ad.identify)
                                    // A missing URL becomes an empty string so the positions stay
                                    // aligned.
                                    downloadUrls.add(ad.mediaDownloadUrl?:"")
                                    dirs.add(ad.mediaDownLoadDir)
                                    fileNames.add(ad.mediaDownLoadFileName)
                                }
                                var first : Observer<Result<SparseArray<File>>>? = null
                                first=Observer <Result<SparseArray<File>>>{ result->
                                    fileViewModel.batchDownloadFile.removeObserver(first!!)
                                    val sparseArray = result.getOrNull()
                                    sparseArray?.let {
                                        for(index in 0 until it.size()){
                                            // Results are matched by identify, not by position;
                                            // with ads 7 and 9 and results {7: fileA}, ad 7 gets
                                            // fileA's path and ad 9 keeps its earlier value.
                                            val ind=it.keyAt(index)
                                            val file=it.valueAt(index)
                                            for(ad in validAds){
                                               if(ad.identify==ind) {
                                                   ad.mediaDownloadedAbsolutePath = file?.absolutePath
                                               }
                                            }
                                        }
                                        // Runs only when the batch result is non-null.
                                        AppContext.appContext.prepareShowAds.value=validAds
                                        //到这里说明下载好了
                                        startPrepareJob(this@response.filterPrefetchListByDays(2))
                                    }
                                }
                                fileViewModel.batchDownloadFile.observeForever(first)
                                fileViewModel.batchDownloadFile(indexes,downloadUrls,dirs,fileNames)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e("解析开机广告出错了.")
                        e.printStackTrace()
                        // Catches errors thrown while parsing and filtering within this callback.
                        AppContext.appContext.prepareShowAds.value = listOf()
                    }

                }
            }
        }
    }

    /**
     * Builds one work request per ad and hands them all to PrefetchAdsMediaDownloadJob.start at
     * once.
     */
    internal  fun startPrepareJob(prefetchDownloadJobs: List<Ad>?) {
        Logger.e("需要预下载的ad：${prefetchDownloadJobs!!.size}")
        val requests = mutableListOf<OneTimeWorkRequest>()
        prefetchDownloadJobs.forEach { adItem->
            requests.add(
                PrefetchAdsMediaDownloadJob.build(
                    androidx.work.Data.Builder().apply {
                        // The worker gets the URL, directory and file name under these three keys.
                        putString("prefetch_url", adItem.mediaDownloadUrl)
                        putString("prefetch_dirname", adItem.mediaDownLoadDir)
                        putString("prefetch_filename", adItem.mediaDownLoadFileName)
                    }.build(),
                    "${adItem.updateTimeStamp}_${adItem.identify}",
                    if(adItem.adType==Ad.AdType.VIDEO) PrefetchAdsMediaDownloadJob.Kind.Big
                    else PrefetchAdsMediaDownloadJob.Kind.Normal
                )
            )
        }
        PrefetchAdsMediaDownloadJob.start(AppContext.appContext, requests)
    }

    fun getAdsByLocation(locations: Array<String>, fileViewModel: FileViewModel) {
        // Several spaces go into one request, joined by commas; for example, ["a","b"] gives
        // "a,b".
        getAds(
            "https://qjm.h5.qujingm.cn/api/v20220409/advertisement/fetchByCurrentServiceIdAndMultipleSpace/space/{space}".formatByNameValue(
                "space" to locations.joinToString(",")
            ), fileViewModel
        )
    }

    /**
     * 获取所有的广告
     */
    fun getAllAds(fileViewModel: FileViewModel) =
        getAdsByLocation(arrayOf(Ad.Space.BOOT.value, Ad.Space.Refresh.value), fileViewModel)

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }
}
