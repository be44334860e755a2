/*
 * Drives one transaction's recording screen. init must run first, since it sets the repository and
 * transaction id that every other method reads, and it then reconciles the stored upload state
 * with the video on disk. The other methods read and change the transaction's rows through the
 * repository's DAOs, fetch tips remotely or delete the recording files. Results are sent to the
 * screen by wrapping a UIModel in a LiveDataEvent and posting it to ui on the main thread.
 */
package com.drarara.base.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.data.model.UIModel
import com.drarara.data.type.UploadState
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TransactionViewModel : ViewModel() {
    val ui by lazy { MutableLiveData<LiveDataEvent<UIModel<Any>>>() }

    /**
     * Holds the last model passed to setUiModel and is only ever written.
     */
    private var uiModel = UIModel<Any>()
    private var transactionId = 0
    lateinit var repository: TransactionRepository

    /**
     * Must run before any other method, because repository is lateinit and reading it earlier
     * throws.
     */
    fun init(context: Context, transactionId: Int) {
        repository = TransactionRepository(context)
        this.transactionId = transactionId
        viewModelScope.launch(Dispatchers.IO) {
            checkTransactionState()
        }
    }

    /**
     * 重新检查业务状态
     * 已有录像文件但业务状态仍为未录制时，将业务状态改为未上传
     *
     */
    private fun checkTransactionState() {
        viewModelScope.launch(Dispatchers.IO) {
            val transaction = repository.database.transactionDao().queryTransactionAndFileById(transactionId) ?: return@launch
            val transactionFile = transaction.file ?: return@launch
            var size = transactionFile.videoSize
            // A stored size of 0 counts as unknown and is read from disk. File.length() returns 0
            // for a missing file, so the upload state then stays unchanged.
            if (size == 0L) {
                size = File(transactionFile.path).length()
                repository.database.transactionFileDao().updateVideoSizeById(transactionFile.id, size)
            }
            // For example, a stored size of 0 and a 5000-byte file write 5000 back, and a
            // NOT_RECORD transaction becomes NOT_UPLOAD.
            if (size > 0 && transaction.transaction.uploadState == UploadState.NOT_RECORD) {
                repository.database.transactionDao().updateTransactionUploadStateById(transactionFile.transactionId, UploadState.NOT_UPLOAD)
            }
        }
    }

    /**
     * 获取提示词
     *
     */
    fun obtainTips() {
        viewModelScope.launch {
            val transaction = repository.database.transactionDao().queryTransactionById(transactionId) ?: return@launch
            // Without transactionMeta nothing is requested and no loading view is shown.
            val tips = transaction.transactionMeta ?: return@launch
            setUiModel(UIModel(showLoadingView = true))
            when (val result = repository.obtainTips(transactionId, tips)) {
                is ResponseResult.Success -> {
                    // An empty success result means no script nodes were rejected, so a message is
                    // shown instead of an action.
                    if (result.data.isEmpty()) {
                        setUiModel(UIModel(message = "未驳回任何话术节点，无法进行录制。请联系管理员进行处理！"))
                        return@launch
                    }
                    setUiModel(UIModel(action = result.data))
                }
                is ResponseResult.Error -> {
                    setUiModel(UIModel(message = result.message))
                }
            }
        }
    }

    fun deleteVideoInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val files = repository.database.transactionFileDao().queryTransactionFileByTransactionId(transactionId)
            if (files != null) {
                File(files.tipsPath).delete()
                File(files.path).delete()
                File(files.videoThumbnail).delete()
            }
            repository.database.transactionFileDao()
                .deleteTransactionFilesByTransactionId(transactionId)
            // The state is reset to NOT_RECORD even when no file row was found.
            repository.database.transactionDao().updateTransactionUploadStateById(transactionId, UploadState.NOT_RECORD)
        }
    }

    fun requestPlayVideo() {
        viewModelScope.launch(Dispatchers.IO) {
            val files = repository.database.transactionFileDao().queryTransactionFileByTransactionId(transactionId)
            if (files != null) {
                // When no file row exists, nothing is posted.
                setUiModel(UIModel(action = files.path))
            }
        }
    }

    private fun setUiModel(uiModel: UIModel<Any>) {
        this.uiModel = uiModel
        // Setting the value on Main lets the IO coroutines call this method, because
        // LiveData.value may only be set on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            ui.value = LiveDataEvent(uiModel)
        }
    }
}
