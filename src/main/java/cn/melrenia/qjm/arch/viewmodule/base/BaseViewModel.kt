package cn.melrenia.qjm.arch.viewmodule.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A view model that publishes one result at a time.
 */
abstract class BaseViewModel<T> : ViewModel() {
    val data = MutableLiveData<Result<T>>()
}
