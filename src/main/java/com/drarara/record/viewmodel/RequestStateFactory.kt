package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData
import com.drarara.data.model.UIModel

//请求状态
internal val RequestStateFactory = {
    MutableLiveData<UIModel<Any>>()
}
