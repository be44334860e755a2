/*
 * Runs uploads of recorded transactions as a foreground service that takes queued transaction ids
 * one at a time and moves each through upload, merge and submit, writing each step's state to the
 * database. The atomic isItemUploading flag is the single work slot: startHandleUploadTasks polls
 * the shared queue only after switching it from false to true, and each path that ends work on an
 * id sets it back to false and calls startHandleUploadTasks again. For a polled id,
 * queryTransaction picks the step from the stored state, and initUpload hands a FileInfo to
 * BlockUploadTask. The internal update and error methods carry progress, merge results and
 * failures back into this flow, with a MergeInfo cached per transaction in mergeMap between steps.
 * When the queue is empty the service stops itself.
 */
package com.drarara.base.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.base.data.repository.CommonRepository
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.base.upload.model.FileInfo
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.model.TipModel
import com.drarara.data.type.MergeType
import com.drarara.data.type.UploadState
import com.weltevo.base.extension.getEncodeMD5
import com.weltevo.base.retrofit.common.ResponseResult

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger

import java.io.File
import java.io.FileReader
import java.util.concurrent.atomic.AtomicBoolean

class UploadService : Service() {

    /**
     * Delayed stopSelf scheduled by tasksAllFailed; onStartCommand cancels it, so a new start
     * request within those 5 seconds keeps the service running.
     */
    private var stopJob: Job? = null
    private val uploadTaskManager = UploadTaskManager.getInstance()
    private val scope = MainScope()
    /**
     * MergeInfo per transaction id, shared between initUpload, updateMergeInfo and
     * submitTransaction; an entry is removed on submit success and on upload error, so the next
     * attempt builds it again from the database and the tips file.
     */
    private val mergeMap: HashMap<Int, MergeInfo> by lazy { HashMap<Int, MergeInfo>() }
    private lateinit var transactionRepository: TransactionRepository
    private lateinit var commonRepository: CommonRepository
    /**
     * Counts config request errors. Trace: errors at counts 0 to 4 each wait 5 s and retry, and
     * the sixth error sees 5 and fails the whole queue, so at most six requests are made.
     */
    private var configRequestRetryTimes = 0

    /**
     * Attached only to the obtainConfig coroutine, so an exception thrown by the config request is
     * printed instead of reaching the default handler.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler by lazy {
        CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
    }

    /**
     * Held (true) while one transaction is being worked on; cleared only by the paths that finish
     * with that transaction.
     */
    private val isItemUploading = AtomicBoolean(false)

    internal suspend fun changeTransactionUploadState(transactionId: Int, state: UploadState) {
        transactionRepository.database.transactionDao().updateTransactionUploadStateById(transactionId, state)
    }

    /**
     * Built on the IO dispatcher from the tips stored in the database and the tips file on disk,
     * and awaited so the caller gets the finished MergeInfo.
     */
    private suspend fun createMergeInfo(
        transactionEntity: TransactionEntity,
        entity: TransactionFileEntity
    ) = scope.async(Dispatchers.IO) {
        MergeInfo(
            transactionEntity,
            entity,
            obtainOriginalTipsString(transactionEntity.id),
            readTips(entity.tipsPath)
        )
    }.await()

    /**
     * On API 26 and later the channel must exist before the builder refers to its id;
     * startForeground then keeps the service in the foreground while uploads run.
     */
    private fun createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).apply {
                val channel = NotificationChannel(
                    "drarara_notification_channel_upload",
                    "上传",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                createNotificationChannel(channel)
            }
        }
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(applicationContext, "drarara_notification_channel_upload")
        } else {
            Notification.Builder(applicationContext)
        }
            .setContentTitle("双录前台服务")
            .setContentText("正在上传业务单")
            .setWhen(System.currentTimeMillis())
            .build()
        startForeground(111, notification)
    }

    /**
     * Removes the transaction and everything stored for it. The file row is read before the file
     * rows are deleted, so its tips, video and thumbnail paths are still known when those files
     * are removed from disk.
     */
    internal suspend fun deleteTransaction(transactionId: Int) {
        val transactionAndFileDao = transactionRepository.database.transactionDao()
        val transactionFileDao = transactionRepository.database.transactionFileDao()
        transactionAndFileDao.deleteTransactionById(transactionId)

        val entity = transactionFileDao.queryTransactionFileByTransactionId(transactionId)
        if (entity != null) {
            File(entity.tipsPath).delete()
            File(entity.path).delete()
            File(entity.videoThumbnail).delete()
        }
        transactionFileDao.deleteTransactionFilesByTransactionId(transactionId)

        val tipDao = transactionRepository.database.tipDao()
        tipDao.deleteTipAndSecondTipByTransactionId(transactionId)
    }

    /**
     * Needs both the transaction and its file row; without config, the id is put back and config
     * is fetched instead of starting an upload.
     */
    private fun initUpload(transactionId: Int) {
        scope.launch(Dispatchers.IO) {
            val transaction =
                transactionRepository.database.transactionDao()
                    .queryTransactionById(transactionId)
            val transactionFileEntity =
                transactionRepository
                    .database
                    .transactionFileDao()
                    .queryTransactionFileByTransactionId(transactionId)
            // Either row is gone, so this id is dropped and the slot is freed for the next one.
            if (transaction == null || transactionFileEntity == null) {
                isItemUploading.set(false)
                startHandleUploadTasks()
            } else {
                // A cached merge info keeps the flags that updateMergeInfo set.
                val mergeInfo = mergeMap[transactionId] ?: createMergeInfo(transaction, transactionFileEntity)
                mergeMap[transactionId] = mergeInfo

                // uploadSize is the current length of the file on disk, and uploadId is whatever
                // updateUploadId last stored for this file row.
                val fileInfo = FileInfo(
                    transactionId = transaction.id,
                    id = transactionFileEntity.id,
                    path = transactionFileEntity.path,
                    md5 = File(transactionFileEntity.path).getEncodeMD5().lowercase(),
                    type = transactionFileEntity.fileType,
                    uploadSize = File(transactionFileEntity.path).length(),
                    uploadId = transactionFileEntity.uploadId.toString(),
                    mergeInfo = mergeInfo
                )

                val config = DraraRaSDK.config
                if (config != null) {
                    // The slot stays held while the block upload runs; it is freed by a later
                    // callback such as uploadError or a final merge result.
                    val uploadTask = BlockUploadTask(applicationContext, config, fileInfo)
                    uploadTask.registerListener(UploadListenerRegistrar(this@UploadService))
                    uploadTask.startUpload()
                } else {
                    // The id goes back to the queue in its waiting state and the slot is freed,
                    // so the queue resumes once obtainConfig has the config.
                    changeTransactionUploadState(
                        transactionId,
                        if (transaction.uploadState == UploadState.MERGING) UploadState.MERGE_WAITING else UploadState.UPLOAD_WAITING
                    )
                    uploadTaskManager.addTask(transactionId)
                    isItemUploading.set(false)
                    obtainConfig()
                }
            }
        }
    }

    /**
     * Launched in the main scope, so the Toast can be shown directly. A config already present
     * just resumes the queue; a successful request stores the config globally and then resumes it.
     */
    internal suspend fun obtainConfig() {
        scope.launch(coroutineExceptionHandler) {
            if (DraraRaSDK.config != null) {
                startHandleUploadTasks()
                return@launch
            }
            val result = commonRepository.config()
            if (result is ResponseResult.Success) {
                DraraRaSDK.config = result.data
                startHandleUploadTasks()
            } else if (result is ResponseResult.Error) {
                Toast.makeText(
                    this@UploadService,
                    "获取服务器配置信息失败",
                    Toast.LENGTH_SHORT
                ).show()
                // Each retry launches a new coroutine through a recursive call rather than looping
                // inside this one.
                if (configRequestRetryTimes >= 5) {
                    tasksAllFailed()
                } else {
                    delay(5000)
                    configRequestRetryTimes++
                    obtainConfig()
                }
            } else {
                return@launch
            }
        }
    }

    /**
     * Each stored tip with its second tips is converted to its source model and the list is
     * written as a JSON array; no stored tips gives an empty array.
     */
    internal suspend fun obtainOriginalTipsString(transactionId: Int): String {
        val tipDao = transactionRepository.database.tipDao()
        val tipAndSecondTips = tipDao.queryTipAndSecondTips(transactionId)
        val tips = ArrayList<Any?>()
        tips.addAll(tipAndSecondTips.map { it.toTemplate().toModel().toSourceModel() })
        return Gson().toJson(tips)
    }

    /**
     * Chooses the next step from the stored state: UPLOAD_WAITING becomes UPLOADING, MERGE_WAITING
     * becomes MERGING, both then go to initUpload, and SUBMIT_WAITING goes straight to submit.
     */
    private suspend fun queryTransaction(transactionId: Int) {
        scope.launch(Dispatchers.IO) {
            val transactionAndFile =
                transactionRepository.database.transactionDao()
                    .queryTransactionAndFileById(transactionId)
            if (transactionAndFile == null) {
                isItemUploading.set(false)
                startHandleUploadTasks()
                return@launch
            }

            when (transactionAndFile.transaction.uploadState) {
                UploadState.UPLOAD_WAITING -> {
                    // A waiting transaction without a recorded file is marked NOT_RECORD and
                    // skipped.
                    if (transactionAndFile.file == null) {
                        changeTransactionUploadState(transactionId, UploadState.NOT_RECORD)
                        isItemUploading.set(false)
                        startHandleUploadTasks()
                        return@launch
                    }

                    changeTransactionUploadState(transactionId, UploadState.UPLOADING)
                    initUpload(transactionId)
                }
                UploadState.MERGE_WAITING -> {
                    changeTransactionUploadState(transactionId, UploadState.MERGING)
                    initUpload(transactionId)
                }
                UploadState.SUBMIT_WAITING -> submitTransaction(transactionId)
                else -> {
                    isItemUploading.set(false)
                    startHandleUploadTasks()
                }
            }
        }
    }

    /**
     * Reads a JSON list of TipModel from the file, flattens each item's result models into one
     * array and writes it back to JSON; FileReader throws if the path cannot be opened.
     */
    internal fun readTips(path: String): String {
        val tipsData: ArrayList<TipModel> =
            FileReader(path).use { Gson().fromJson(it, object : TypeToken<ArrayList<TipModel>>() {}.type) }
        val array = ArrayList<Any?>()
        for (item in tipsData) {
            array.addAll(item.toResultModel())
        }
        return Gson().toJson(array)
    }

    private fun startHandleUploadTasks() {
        // compareAndSet lets only one caller take the slot, so a call made while an item is in
        // progress returns at once.
        if (!isItemUploading.compareAndSet(false, true)) return

        val transactionId = uploadTaskManager.pollTask()
        // Queue empty: the slot is released and the service stops.
        if (transactionId == null) {
            isItemUploading.set(false)
            stopSelf()
        } else {
            scope.launch {
                queryTransaction(transactionId)
            }
        }
    }

    /**
     * Awaited like submitSucceeded, so the state is stored before the queue moves on and the
     * service may stop.
     */
    private suspend fun submitFailed(transactionId: Int, failMessage: String) {
        // The state is written on IO before the Toast is shown on the main thread.
        withContext(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                changeTransactionUploadState(transactionId, UploadState.SUBMIT_FAILED)
            }
            Toast.makeText(
                this@UploadService,
                failMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private suspend fun submitSucceeded(transactionId: Int) {
        // The rows and files are deleted on IO first; after that the cache entry is dropped and
        // the Toast shown.
        withContext(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                deleteTransaction(transactionId)
            }

            mergeMap.remove(transactionId)
            Toast.makeText(
                this@UploadService,
                "上传成功",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Runs in the service scope, so the state change is cancelled if the service is destroyed first.
     */
    private fun submitState(transactionId: Int) {
        scope.launch {
            changeTransactionUploadState(transactionId, UploadState.SUBMITTING)
        }
    }

    private fun submitTransaction(transactionId: Int) {
        scope.launch(Dispatchers.IO) {
            // SUBMIT_WAITING is stored before the request, so if the service is stopped mid-submit
            // a later poll of this id goes back to submitting.
            val job = async { changeTransactionUploadState(transactionId, UploadState.SUBMIT_WAITING) }
            job.await()

            // The cached MergeInfo keeps any confirm, sign or verification flags; without one it
            // is rebuilt, and missing rows drop the id.
            var mergeInfo = mergeMap[transactionId]
            if (mergeInfo == null) {
                val transaction =
                    transactionRepository.database.transactionDao()
                        .queryTransactionById(transactionId)
                val transactionFileEntity =
                    transactionRepository
                        .database
                        .transactionFileDao()
                        .queryTransactionFileByTransactionId(transactionId)

                if (transaction == null || transactionFileEntity == null) {
                    isItemUploading.set(false)
                    startHandleUploadTasks()
                    return@launch
                }
                mergeInfo = createMergeInfo(transaction, transactionFileEntity)
                mergeMap[transactionId] = mergeInfo
            }

            // On success the local rows and files are deleted. On error the transaction becomes
            // SUBMIT_FAILED, so the next tap retries. Other result types change nothing, and the
            // queue moves on in every case.
            when (val result = transactionRepository.submit(mergeInfo)) {
                is ResponseResult.Success -> {
                    submitSucceeded(transactionId)
                    Logger.debug("提交成功：transactionId = $transactionId")
                }
                is ResponseResult.Error -> {
                    submitFailed(transactionId, result.message)
                    Logger.debug("提交失败：transactionId = $transactionId, message = ${result.message}")
                }
                else -> {}
            }
            // Reached only after the awaited success or error handling, so the stored result is in
            // place before the next id is polled.
            isItemUploading.set(false)
            startHandleUploadTasks()
        }
    }

    /**
     * Drains the queue, marking each id UPLOAD_FAILED in a new coroutine per id. Trace: queue 3, 7
     * gives 3 failed, 7 failed, then an empty poll schedules stopSelf 5000 ms later.
     */
    private suspend fun tasksAllFailed() {
        scope.launch(Dispatchers.IO) {
            when (val transaction = uploadTaskManager.pollTask()) {
                null -> {
                    stopJob = scope.launch(Dispatchers.Main) {
                        delay(1000 * 5)
                        stopSelf()
                    }
                }
                else -> {
                    changeTransactionUploadState(
                        transaction,
                        UploadState.UPLOAD_FAILED
                    )
                    tasksAllFailed()
                }
            }
        }
    }

    /**
     * WAITING_UPLOADED, WAITING and RUNNING only store a state and keep the slot held. FAILED and
     * NoData store a state and free it, and SUCCESS hands over to submitTransaction, which frees
     * it later.
     */
    internal fun updateMergeInfo(transactionId: Int, type: MergeType) {
        scope.launch(Dispatchers.IO) {
            when (type) {
                MergeType.WAITING_UPLOADED -> {
                    changeTransactionUploadState(transactionId, UploadState.UPLOADING)
                }
                MergeType.WAITING -> {
                    changeTransactionUploadState(transactionId, UploadState.MERGE_WAITING)
                }
                MergeType.RUNNING -> {
                    changeTransactionUploadState(transactionId, UploadState.MERGING)
                }
                MergeType.FAILED -> {
                    changeTransactionUploadState(transactionId, UploadState.MERGE_FAILED)
                    isItemUploading.set(false)
                    startHandleUploadTasks()
                }
                MergeType.SUCCESS -> {
                    submitTransaction(transactionId)
                }
                is MergeType.NoData -> {
                    changeTransactionUploadState(transactionId, UploadState.NOT_RECORD)
                    isItemUploading.set(false)
                    startHandleUploadTasks()
                }
                else -> {
                    // ConfirmBook, Sign and WorkVerStatus set their flag to "Y" on the cached
                    // MergeInfo and restart the upload, which reuses that entry; without a cached
                    // entry the upload restarts with a newly built one and no flag set.
                    val mergeInfo = mergeMap[transactionId]
                    if (mergeInfo == null) {
                        initUpload(transactionId)
                    } else {
                        when (type) {
                            MergeType.ConfirmBook -> mergeInfo.confirmBook = "Y"
                            MergeType.Sign -> mergeInfo.sign = "Y"
                            MergeType.WorkVerStatus -> mergeInfo.workVerStatus = "Y"
                            else -> {}
                        }
                        initUpload(transactionId)
                    }
                }
            }
        }
    }

    /**
     * Stored on the file row, so the next FileInfo that initUpload builds for this file carries
     * the same upload id.
     */
    internal fun updateUploadId(transactionFileId: String, uploadId: String) {
        scope.launch(Dispatchers.IO) {
            transactionRepository
                .database
                .transactionFileDao()
                .updateUploadIdById(transactionFileId, uploadId)
        }
    }

    /**
     * Each progress report also writes UPLOADING to the transaction.
     */
    internal fun updateUploadProgress(transactionFileId: String, transactionId: Int, progress: Float) {
        scope.launch(Dispatchers.IO) {
            transactionRepository
                .database
                .transactionFileDao()
                .updateUploadedProgressById(transactionFileId, progress)

            changeTransactionUploadState(transactionId, UploadState.UPLOADING)
        }
    }

    private suspend fun uploadError(message: String) = withContext(Dispatchers.Main) {
        Toast.makeText(this@UploadService, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Keeps the progress reached, marks the transaction UPLOAD_FAILED and drops its cached
     * MergeInfo before showing the message and freeing the slot.
     */
    internal fun uploadError(transactionFileId: String, transactionId: Int, progress: Float, message: String) {
        scope.launch(Dispatchers.IO) {
            transactionRepository
                .database
                .transactionFileDao()
                .updateUploadedProgressById(transactionFileId, progress)
            changeTransactionUploadState(transactionId, UploadState.UPLOAD_FAILED)
            mergeMap.remove(transactionId)

            uploadError(message)
            isItemUploading.set(false)
            startHandleUploadTasks()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotification()
        transactionRepository =
            TransactionRepository(
                applicationContext
            )
        commonRepository = CommonRepository(applicationContext)
    }

    /**
     * Cancelling the scope stops running coroutines, and destroying the task manager clears its
     * queued ids, so they are not resumed by a later start.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        UploadTaskManager.destroyInstance()
        stopForeground(true)
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A new start request cancels the stop scheduled by tasksAllFailed. Without config it is
        // fetched first, which then starts the queue; if an item already holds the slot,
        // startHandleUploadTasks returns at once.
        stopJob?.cancel()
        if (DraraRaSDK.config == null) {
            scope.launch {
                obtainConfig()
            }
        } else {
            startHandleUploadTasks()
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
