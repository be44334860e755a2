/*
 * A view model that serves five paged transaction lists and runs the actions on a single
 * transaction: deleting it, refreshing the list from the server, changing its number, and queuing
 * its upload. Call init before anything else, because it creates the repository that every method
 * reads. Results reach the screen through setUiModel, which posts a LiveDataEvent on the main
 * thread. An upload is queued in three steps: write the new upload state to the database, add the
 * id to UploadTaskManager, then start UploadService. At init, resetUploadTask marks interrupted
 * uploads and submits as failed and queues merges again.
 */
package com.drarara.base.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.drarara.base.data.api.transaction.UpdateTransactionNoInfo
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.base.data.model.toModel
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.base.upload.UploadService
import com.drarara.base.upload.UploadTaskManager
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.Transaction
import com.drarara.data.model.UIModel
import com.drarara.data.type.UploadState
import com.drarara.data.type.UploadState.*
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ListViewModel : ViewModel() {

    /**
     * Assigned only in init. Reading it earlier throws UninitializedPropertyAccessException, and
     * that includes the lazy pagers.
     */
    lateinit var transactionRepository: TransactionRepository

    /**
     * Positional arguments: pageSize 20, prefetchDistance 3, placeholders on, initialLoadSize 60,
     * maxSize 100. The first load brings three pages, each later load brings 20 items, and at most
     * 100 stay in memory.
     */
    private val pagingConfig = PagingConfig(20, 3, true, 60, 100)

    /**
     * Read once when the view model is created. Later changes to DraraRaSDK.userId are not seen
     * through this property.
     */
    val userId = DraraRaSDK.userId

    /**
     * Holds the last value passed to setUiModel. Nothing in this class reads it back.
     */
    private var uiModel: UIModel<out Any> = UIModel()

    /**
     * Created on first access. Every setUiModel call sets a new event here.
     */
    val ui by lazy { MutableLiveData<LiveDataEvent<UIModel<Any>>>() }

    /**
     * Built on first access. Pages load on IO and each item is mapped to a model. The flow is
     * shared while collected, plus 5 seconds after the last collector leaves. cachedIn keeps
     * loaded pages for the lifetime of viewModelScope.
     */
    val todoPager: Flow<PagingData<TransactionAndFileModel>> by lazy {
        Pager(pagingConfig, pagingSourceFactory = TodoPagingSourceFactory(this)).flow
            .flowOn(Dispatchers.IO)
            .map { pagingData -> pagingData.map { it.toModel() } }
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000))
            .cachedIn(viewModelScope)
    }

    val rebutPager: Flow<PagingData<Transaction.Rebut>> by lazy {
        Pager(pagingConfig, pagingSourceFactory = RebutPagerFactory(this)).flow
            .flowOn(Dispatchers.IO)
            .map { pagingData -> pagingData.map { it.toRebutModel() } }
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000))
            .cachedIn(viewModelScope)
    }

    val uploadedPager: Flow<PagingData<Transaction.Uploaded>> by lazy {
        Pager(pagingConfig, pagingSourceFactory = UploadedPagingSourceFactory(this)).flow
            .flowOn(Dispatchers.IO)
            .map { pagingData -> pagingData.map { it.toUploadedModel() } }
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000))
            .cachedIn(viewModelScope)
    }

    val notRecordPager: Flow<PagingData<TransactionAndFileModel>> by lazy {
        Pager(pagingConfig, pagingSourceFactory = NotRecordPagerFactory(this)).flow
            .flowOn(Dispatchers.IO)
            .map { pagingData -> pagingData.map { it.toModel() } }
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000))
            .cachedIn(viewModelScope)
    }

    val recordedPager: Flow<PagingData<TransactionAndFileModel>> by lazy {
        Pager(pagingConfig, pagingSourceFactory = RecordedPagerFactory(this)).flow
            .flowOn(Dispatchers.IO)
            .map { pagingData -> pagingData.map { it.toModel() } }
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000))
            .cachedIn(viewModelScope)
    }

    fun init(context: Context) {
        // Must run before resetUploadTask, which reads the repository straight away on IO.
        transactionRepository = TransactionRepository(context)
        resetUploadTask(context)
    }

    /**
     * 删除交易并更新 uiModel 为删除成功或失败。
     * 注意：删除交易时可能会在网络层产生错误，如果网络错误则不删除交易。
     */
    fun deleteTransactionFromService(transactionNo: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setUiModel(UIModel(showLoadingView = true))
            // The server-side delete runs first. Local rows and files are removed only if it did
            // not return an Error.
            val result = transactionRepository.deleteFileAndTips(transactionNo)
            if (result is ResponseResult.Error) {
                setUiModel(UIModel(message = result.message))
            } else {
                // Looks the row up with the userId captured when the view model was created, not
                // the current one.
                transactionRepository.database.transactionDao()
                    .queryByTransactionNo(userId, transactionNo)?.let {
                        deleteTransaction(it.id)
                    }
                // Reported as success even when no local row matched the number.
                setUiModel(UIModel(message = "删除成功"))
            }
        }
    }

    /**
     * 重新获取交易列表
     */
    fun refreshTransactionList() {
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = transactionRepository.obtainTransactionList()) {
                is ResponseResult.Error -> {
                    // action = false is sent on both outcomes. An error also carries its message.
                    setUiModel(UIModel(action = false, message = result.message))
                }
                is ResponseResult.Success -> {
                    setUiModel(UIModel(action = false))
                }
            }
        }
    }

    fun updateTransactionNo(context: Context, info: UpdateTransactionNoInfo) {
        // Runs on viewModelScope's default Main dispatcher. The repository call is a suspend
        // function.
        viewModelScope.launch {
            setUiModel(UIModel(showLoadingView = true))
            when (val result = transactionRepository.updateTransactionNo(info)) {
                is ResponseResult.Error -> setUiModel(UIModel(message = result.message))
                is ResponseResult.Success -> {
                    // Looks up the old number under the current DraraRaSDK.userId. copy keeps the
                    // row's id and changes only transactionNo before the row is inserted.
                    transactionRepository.database
                        .transactionDao()
                        .queryByTransactionNo(DraraRaSDK.userId, info.defaultInsuranceNo)
                        ?.let { transaction ->
                            val newTransaction = transaction.copy(
                                transactionNo = info.newInsuranceNo
                            )
                            transactionRepository.database
                                .transactionDao()
                                .insertTransaction(newTransaction)
                            // Passes the id, not the number, so uploadTransaction reads the row
                            // again and sees the new number.
                            uploadTransaction(context, transaction.id)
                        }
                    setUiModel(UIModel(message = "修改成功！"))
                }
            }
        }
    }

    /**
     * 代办事项删除交易
     */
    private fun deleteTransaction(transactionId: Int) {
        // File paths are read before the file rows are deleted; after that they could no longer be
        // found. File.delete returns false for a missing file instead of throwing.
        viewModelScope.launch(Dispatchers.IO) {
            transactionRepository.database.transactionFileDao()
                .queryTransactionFileByTransactionId(transactionId)?.let {
                    File(it.tipsPath).delete()
                    File(it.path).delete()
                    File(it.videoThumbnail).delete()
                }
            transactionRepository.database.transactionFileDao()
                .deleteTransactionFilesByTransactionId(transactionId)
            transactionRepository.database.tipDao()
                .deleteTipAndSecondTipByTransactionId(transactionId)
            transactionRepository.database.transactionDao()
                .deleteTransactionById(transactionId)
        }
    }

    /**
     * 代办事项上传
     */
    fun uploadTransaction(context: Context, transactionId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // An unknown id returns quietly, with no UI event.
            val transaction = transactionRepository.database.transactionDao()
                .queryTransactionAndFileById(transactionId) ?: return@launch
            val transactionNo = transaction.transaction.transactionNo
            // A number with this prefix stops the upload. The UI gets an UpdateTransactionNoInfo
            // holding the current number and an empty new one, which matches what
            // updateTransactionNo takes.
            if (transactionNo.startsWith("default_")) {
                setUiModel(UIModel(info = UpdateTransactionNoInfo(transactionNo, "")))
                return@launch
            }
            // Each failed state restarts at its own stage. For example, UPLOAD_FAILED becomes
            // UPLOAD_WAITING and SUBMIT_FAILED becomes SUBMIT_WAITING. States that are already
            // waiting or running, and NOT_RECORD, fall to else and are left alone.
            when (transaction.transaction.uploadState) {
                NOT_UPLOAD, UPLOAD_FAILED -> {
                    readyAddTask(UPLOAD_WAITING, context, transactionId)
                }

                // MERGE_WAITING is queued again here, unlike the other waiting states.
                MERGE_WAITING, MERGE_FAILED -> {
                    readyAddTask(MERGE_WAITING, context, transactionId)
                }

                SUBMIT_WAITING, SUBMIT_FAILED -> {// 提交
                    readyAddTask(SUBMIT_WAITING, context, transactionId)
                }

                // A transaction that already succeeded is removed locally instead of being
                // uploaded.
                SUCCEEDED -> {
                    // 删除
                    deleteTransaction(transactionId)
                }

                else -> {}
            }
        }
    }

    /**
     * 添加任务到缓存的队列
     */
    private fun readyAddTask(state: UploadState, context: Context, transactionId: Int) {
        viewModelScope.launch {
            // The state write is awaited, so the database holds the new state before the id is
            // queued and the service started.
            async(Dispatchers.IO) { updateTransactionUploadState(transactionId, state) }.await()
            addUploadTask(context, transactionId)
        }
    }

    /**
     * 自动重置UploadTaskManager未执行的任务，如果之前任务是正在提交或者上传中，则变成失败。
     */
    private fun resetUploadTask(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs once per init for the rows returned by queryNotUploadList for the cached
            // userId.
            val transactionList = transactionRepository.database.transactionDao()
                .queryNotUploadList(userId)
            for (transaction in transactionList) {
                val id = transaction.transaction.id
                when (transaction.transaction.uploadState) {
                    // Work left running or waiting from before is marked failed. For example,
                    // UPLOADING becomes UPLOAD_FAILED and SUBMITTING becomes SUBMIT_FAILED, so
                    // uploadTransaction can retry them later.
                    UPLOAD_WAITING, UPLOADING, SUBMIT_WAITING, SUBMITTING -> {
                        val state = when (transaction.transaction.uploadState) {
                            UPLOAD_WAITING, UPLOADING ->
                                UPLOAD_FAILED
                            SUBMIT_WAITING, SUBMITTING ->
                                SUBMIT_FAILED
                            else ->
                                return@launch
                        }
                        updateTransactionUploadState(id, state)
                    }
                    // uploadTransaction leaves MERGING alone, so both merge states are queued here directly.
                    MERGE_WAITING, MERGING -> readyAddTask(MERGE_WAITING, context, id)
                    // Rows that already succeeded are cleared the same way uploadTransaction
                    // clears them.
                    SUCCEEDED -> deleteTransaction(id)
                    else -> {}
                }
            }
        }
    }

    /**
     * Called from readyAddTask inside an IO async, and directly from resetUploadTask's IO
     * coroutine.
     */
    internal suspend fun updateTransactionUploadState(transactionId: Int, state: UploadState) {
        transactionRepository.database.transactionDao()
            .updateTransactionUploadStateById(transactionId, state)
    }

    private fun addUploadTask(context: Context, transactionId: Int) {
        UploadTaskManager.getInstance().addTask(transactionId)
        // Starts the service on every call, including when tasks are already queued.
        context.startService(Intent(context, UploadService::class.java))
    }

    /**
     * The cast is sound for reading, because ui only hands values out as Any.
     */
    @Suppress("UNCHECKED_CAST")
    private fun setUiModel(uiModel: UIModel<out Any>) {
        this.uiModel = uiModel
        // LiveData.value must be set on the main thread, so the post is moved to Main even when
        // the caller runs on IO.
        viewModelScope.launch(Dispatchers.Main) { ui.value = LiveDataEvent(uiModel as UIModel<Any>) }
    }

    suspend fun canDelete(transactionNo: String) =
        withContext(Dispatchers.IO) {
            // A missing row returns false.
            val canDelete =
                transactionRepository.database.transactionDao()
                    .queryByTransactionNo(userId = DraraRaSDK.userId, transactionNo = transactionNo)
                    ?.uploadState ?: return@withContext false
            // This when has no else, so it must list every UploadState. A new state will not
            // compile until it is placed here.
            when (canDelete) {
                // Only states with no upload work waiting or running can be deleted.
                NOT_RECORD, NOT_UPLOAD, UPLOAD_FAILED, MERGE_FAILED, SUBMIT_FAILED ->
                    true
                UPLOAD_WAITING, SUBMIT_WAITING, UPLOADING, SUBMITTING, MERGE_WAITING, MERGING, SUCCEEDED ->
                    false
            }
        }

    suspend fun canEdit(transactionNo: String) =
        withContext(Dispatchers.IO) {
            // A missing row returns false. Only NOT_RECORD is editable.
            val canEdit =
                transactionRepository.database.transactionDao()
                    .queryByTransactionNo(userId = DraraRaSDK.userId, transactionNo = transactionNo)
                    ?.uploadState ?: return@withContext false
            when (canEdit) {
                NOT_RECORD ->
                    true
                else ->
                    false
            }
        }

    /**
     * Returns three values: true means the transaction can be recorded (NOT_RECORD), false means
     * it can be uploaded (not yet uploaded or failed), and null means no row or a state with work
     * in progress or finished.
     */
    suspend fun canRecordOrUpload(transactionId: Int) =
        withContext(Dispatchers.IO) {
            val canRecord =
                transactionRepository.database.transactionDao().queryTransactionById(transactionId)
                    ?.uploadState ?: return@withContext null
            when (canRecord) {
                NOT_RECORD ->
                    true
                NOT_UPLOAD, UPLOAD_FAILED, MERGE_FAILED, SUBMIT_FAILED ->
                    false
                else ->
                    null
            }
        }

    /**
     * Returns true for NOT_RECORD and NOT_UPLOAD, false for the three failed states, and null for
     * a missing row or any other state.
     */
    suspend fun canToTransactionDetail(transactionId: Int) =
        withContext(Dispatchers.IO) {
            val canRecord =
                transactionRepository.database.transactionDao().queryTransactionById(transactionId)
                    ?.uploadState ?: return@withContext null
            when (canRecord) {
                NOT_RECORD, NOT_UPLOAD ->
                    true
                UPLOAD_FAILED, MERGE_FAILED, SUBMIT_FAILED ->
                    false
                else ->
                    null
            }
        }
}
