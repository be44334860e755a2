/*
 * Singleton factory whose every call creates a new, empty MutableLiveData for wrapped UI events.
 */
package com.drarara.base.viewmodel

import androidx.lifecycle.MutableLiveData
import com.drarara.data.model.UIModel
import com.weltevo.base.data.LiveDataEvent

internal object UiLiveDataFactory : Function0<MutableLiveData<LiveDataEvent<UIModel<Any>>>> {
    override fun invoke(): MutableLiveData<LiveDataEvent<UIModel<Any>>> = MutableLiveData()
}
