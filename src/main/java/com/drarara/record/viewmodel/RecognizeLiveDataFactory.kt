package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData
import com.drarara.record.data.model.RecognitionActionModel

/**录入识别动作 LiveData*/
internal val RecognizeLiveDataFactory = {
    MutableLiveData<RecognitionActionModel>()
}
