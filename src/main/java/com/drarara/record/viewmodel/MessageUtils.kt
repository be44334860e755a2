/*
 * Wraps a text in a one-time LiveDataEvent and posts it; postValue may be called from any thread.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData
import com.weltevo.base.data.LiveDataEvent

/**
 * 发出一条提示消息
 */
object MessageUtils {
    fun postMessage(text: String, target: MutableLiveData<LiveDataEvent<String>>) {
        target.postValue(LiveDataEvent(text))
    }
}
