/*
 * Runs two network actions for a screen and reports each stage to it through one LiveData stream
 * of UIModel events. Each action posts a loading state first, then does its work on the IO
 * dispatcher and posts either the result or an error message. init must run before either action,
 * because both repositories are lateinit.
 */
package com.drarara.base.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarara.base.data.repository.CommonRepository
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.CloudTempConfigModel
import com.drarara.data.model.UIModel
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PromptViewModel : ViewModel() {

    private lateinit var repository: CommonRepository

    private lateinit var transactionRepository: TransactionRepository

    val ui: MutableLiveData<LiveDataEvent<UIModel<Any?>>> by lazy { MutableLiveData() }

    private fun setUiModel(uiModel: UIModel<Any?>) {
        this.uiModel = uiModel
        // Setting LiveData.value needs the main thread, and the actions call this from IO
        // coroutines, so delivery is moved to Main while the field is updated right away.
        viewModelScope.launch(Dispatchers.Main) { ui.value = LiveDataEvent(uiModel) }
    }

    private var uiModel: UIModel<Any?> = UIModel()

    fun init(context: Context) {
        repository = CommonRepository(context)

        transactionRepository = TransactionRepository(context)
    }

    fun obtainTempTencentCloud() {
        setUiModel(UIModel(showLoadingView = true))

        viewModelScope.launch(Dispatchers.IO) {
            setUiModel(
                when (val apiResponse = repository.obtainTempTencentCloud()) {
                    is ResponseResult.Success<*> -> {
                        // The config is stored on the SDK object for use elsewhere, and the cast
                        // assumes the success payload is a CloudTempConfigModel.
                        DraraRaSDK.cloudTempConfig = apiResponse.data as CloudTempConfigModel
                        // On success, action carries the config itself, and on error it carries
                        // false, so observers tell the two apart by the type of action.
                        UIModel<Any?>(action = apiResponse.data)
                    }

                    is ResponseResult.Error -> UIModel<Any?>(action = false, message = apiResponse.message)
                }
            )
        }
    }

    /**
     * 发送SMS
     */
    fun sendSMS(transactionId: Int, role: String, roomId: Int) {
        setUiModel(UIModel(showLoadingView = true))

        viewModelScope.launch(Dispatchers.IO) {
            val transactionDao = transactionRepository.database.transactionDao()

            // This is null when no stored transaction has this id or it has no number, and then
            // the SMS request is never sent.
            val transactionNo = transactionDao.queryTransactionById(transactionId)?.transactionNo
            if (transactionNo == null) {
                setUiModel(UIModel(message = "获取数据失败，请重试"))
                return@launch
            }

            setUiModel(
                when (val apiResponse = transactionRepository.sendSMS(transactionNo, role, roomId)) {
                    is ResponseResult.Success<*> -> UIModel<Any?>(action = Unit)

                    is ResponseResult.Error -> UIModel<Any?>(action = false, message = apiResponse.message)
                }
            )
        }
    }
}
