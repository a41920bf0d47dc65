/*
 * Fetches a post's detail in the ViewModel's scope and publishes the raw JSON string through
 * LiveData. A failed fetch is logged and published as null, the same value observers see before
 * any load.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.Logger
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * A post's detail as the server's JSON; null when it could not be fetched.
 */
class NowInfoViewModel : ViewModel() {
    private val data = MutableLiveData<String?>()

    fun getData(): LiveData<String?> = data

    fun loadDetail(id: Int) {
        viewModelScope.launch {
            // Each call launches its own fetch; with several in flight, the last one to finish
            // sets the value.
            data.value = try {
                Http.getString("${AppContext.API}/post/detail?id=$id")
            } catch (e: IOException) {
                Logger.e("获取文章出错:${e.message}")
                null
            }
        }
    }
}
