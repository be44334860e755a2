/*
 * Holds the home screen's banner list and a one-time load of the shared SDK configuration, and
 * reports request failures as message events. init creates both repositories and must run before
 * obtainBanner or obtainConfig, because each reads a lateinit repository. Each fetch runs in
 * viewModelScope. On success it fills banner or the global DraraRaSDK.config, and on error it
 * sends the message through setUiInfoModel to uiInfo.
 */
package com.drarara.kit.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.UIModel
import com.drarara.kit.data.model.BannerModel
import com.drarara.kit.data.repository.CommonRepository
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.drarara.base.data.repository.CommonRepository as BaseCommonRepository

/**
 * 描述：HomeViewModel
 */
class HomeViewModel : ViewModel() {

    /**
     * Only init assigns this, so calling obtainBanner before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: CommonRepository
    private lateinit var baseCommonRepository: BaseCommonRepository
    val banner: MutableLiveData<ArrayList<BannerModel>> by lazy {
        MutableLiveData<ArrayList<BannerModel>>()
    }
    val uiInfo: MutableLiveData<LiveDataEvent<UIModel<Any>>> by lazy {
        MutableLiveData<LiveDataEvent<UIModel<Any>>>()
    }
    private var uiInfoModel = UIModel<Any>()

    /**
     * Stores the model and posts it in a new LiveDataEvent, so every error becomes a fresh value
     * on uiInfo even when the message text repeats.
     */
    private fun setUiInfoModel(uiInfoModel: UIModel<Any>) {
        this.uiInfoModel = uiInfoModel
        viewModelScope.launch(Dispatchers.Main) {
            uiInfo.postValue(LiveDataEvent(uiInfoModel))
        }
    }

    fun init(context: Context) {
        repository = CommonRepository(context)
        baseCommonRepository = BaseCommonRepository(context)
    }

    fun obtainBanner() {
        viewModelScope.launch {
            when (val responseResult = repository.banner()) {
                is ResponseResult.Success -> banner.value = responseResult.data
                is ResponseResult.Error -> setUiInfoModel(UIModel(message = responseResult.message))
            }
        }
    }

    fun obtainConfig() {
        viewModelScope.launch {
            // Returns early when the shared config is already set, so calls made after a
            // successful load send no request.
            if (DraraRaSDK.config != null) return@launch
            when (val responseResult = baseCommonRepository.config()) {
                is ResponseResult.Success -> DraraRaSDK.config = responseResult.data
                is ResponseResult.Error -> setUiInfoModel(UIModel(message = responseResult.message))
            }
        }
    }
}
