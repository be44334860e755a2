/*
 * Keeps the local transaction tables in step with the server and passes other transaction requests
 * to the remote data source, all on the IO dispatcher. A sync fetches four server lists and merges
 * each through handleTransaction into one batch of entities, which is inserted at once. Only after
 * that insert does it compare each local category with its server lists and delete rows the server
 * no longer returns. When a local row's state is replaced, its files on disk and its tips are
 * removed first. Fetching tips replaces all tips and second-level tips of one transaction, writing
 * parents before children.
 */
package com.drarara.base.data.repository

import android.content.Context
import com.drarara.base.data.api.transaction.TipsInfo
import com.drarara.base.data.api.transaction.UpdateTransactionNoInfo
import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.base.data.datasource.TransactionDataSource
import com.drarara.base.data.model.TransactionCategoryList
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.SecondTipEntity
import com.drarara.data.database.entity.TipAndSecondTip
import com.drarara.data.database.entity.TipEntity
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.model.TipModel
import com.drarara.data.model.Transaction
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 交易数据管理
 */
class TransactionRepository(private val context: Context) {

    val database by lazy { AppDatabase.getInstance(context) }

    private val dataSource by lazy { TransactionDataSource(context) }

    /**
     * Read once when the repository is constructed. Every query and every converted entity uses
     * this value, so a repository created earlier keeps the id it captured then.
     */
    private val userId = DraraRaSDK.userId

    /**
     * 删除图片、视频、tips、二级tips数据
     */
    private suspend fun deleteFileAndTips(transactionId: Int) {
        // Files on disk are deleted before their rows, because the paths are only known from the
        // row. The results of File.delete are ignored, so a missing file does not stop the row and
        // tip cleanup, which runs even when no file row exists.
        val file: TransactionFileEntity? =
            database.transactionFileDao().queryTransactionFileByTransactionId(transactionId)
        if (file != null) {
            File(file.tipsPath).delete()
            File(file.path).delete()
            // 删除封面
            File(file.videoThumbnail).delete()
        }

        // 删除图片、视频
        database.transactionFileDao().deleteTransactionFilesByTransactionId(transactionId)

        // 删除Tips、二级Tips
        database.tipDao().deleteTipAndSecondTipByTransactionId(transactionId)
    }

    /**
     * 过滤出要删除的数据
     */
    private fun filterDeletableData(
        localList: List<TransactionEntity>,
        netList: List<Transaction>
    ): List<TransactionEntity> {
        // A local row is kept only if some server item has the same transactionNo. For local A, B,
        // C and server B, the result is A and C. An empty server list returns every local row.
        val deleteList = arrayListOf<TransactionEntity>()
        for (localItem in localList) {
            var existsNet: Transaction? = null
            for (netItem in netList) {
                if (localItem.transactionNo == netItem.transactionNo) {
                    existsNet = netItem
                    break
                }
            }
            if (existsNet == null) {
                // 本地存在、网络不存在，则删除本地数据
                deleteList.add(localItem)
            }
        }
        return deleteList
    }

    private suspend fun handleTransaction(
        insertList: ArrayList<TransactionEntity>,
        transactionList: List<Transaction>
    ) {
        // Each server item is looked up by transactionNo for the captured user. New items are
        // added as they are. Existing ones reuse the local id, so the batch entry refers to the
        // same row.
        for (netItem in transactionList) {
            val transactionDao = database.transactionDao()
            // 查询本地数据库中该条交易数据
            val localTransaction =
                transactionDao.queryByTransactionNo(userId, netItem.transactionNo)
            // 本地数据不存在，则直接保存到数据库
            // 本地数据存在，就要更新交易状态
            if (localTransaction == null) {
                insertList.add(netItem.toEntity(userId = userId))
            } else {
                // When the local type differs from the server's, or the item is Uploaded, the old
                // files and tips are deleted right away, before the batch insert. The entity is
                // then built with the local id and without the local upload state.
                when (netItem) {
                    is Transaction.Todo -> {
                        // 本地也是待办，则覆盖数据
                        // 本地不是代办，说明状态比本地新，则删除本地数据、插入该数据
                        if (localTransaction.transactionType == TransactionType.TODO) {
                            val transaction: TransactionEntity = netItem.toEntity(userId = userId)
                            insertList.add(
                                transaction.copy(
                                    id = localTransaction.id,
                                    uploadState = localTransaction.uploadState ?: UploadState.NOT_RECORD
                                )
                            )
                        } else {
                            // 删除文件和Tips数据
                            deleteFileAndTips(localTransaction.id)
                            // 插入数据库
                            insertList.add(netItem.toEntity(localTransaction.id, userId))
                        }
                    }
                    is Transaction.Rebut -> {
                        // 本地也是驳回，则覆盖数据，保留本地上传状态
                        // 本地不是驳回，说明状态比本地新，则删除本地数据、插入该数据
                        if (localTransaction.transactionType == TransactionType.REBUT) {
                            // Same rebut state: keep the local id and copy the local upload state
                            // as it is, null included.
                            val transaction: TransactionEntity =
                                netItem.toEntity(userId = userId).copy(
                                    id = localTransaction.id,
                                    uploadState = localTransaction.uploadState
                                )
                            insertList.add(transaction)
                        } else {
                            // 删除文件和Tips数据
                            deleteFileAndTips(localTransaction.id)
                            // 插入数据库
                            insertList.add(netItem.toEntity(localTransaction.id, userId))
                        }
                    }
                    is Transaction.Uploaded -> {
                        // 本地无论状态，都覆盖
                        // 删除文件和Tips数据
                        deleteFileAndTips(localTransaction.id)
                        // 插入数据库
                        insertList.add(netItem.toEntity(localTransaction.id, userId))
                    }
                }

            }
        }
    }

    suspend fun obtainTransactionList(): ResponseResult<TransactionCategoryList> =
        withContext(Dispatchers.IO) {
            // 请求数据
            when (val responseResult = dataSource.obtainTransactionList()) {
                is ResponseResult.Success -> {
                    val itemData = responseResult.data
                    val transactionDao = database.transactionDao()

                    // 更新、新增 待办、被拒、待上传，已提交数据
                    val updateList = arrayListOf<TransactionEntity>()
                    // 处理待办列表
                    handleTransaction(updateList, itemData.todoList)
                    // 处理被拒列表
                    handleTransaction(updateList, itemData.rebutList)
                    // 处理待上传
                    handleTransaction(updateList, itemData.uploadedList)
                    // 处理完成列表
                    handleTransaction(updateList, itemData.finishedList)

                    // One insert covers all four lists. It must run before the delete pass, so
                    // that the local lists queried below already show the server states and
                    // freshly inserted rows match a server number.
                    transactionDao.insertTransactions(updateList)

                    /**
                     * 删除本地多余的交易数据
                     */
                    val deleteList = arrayListOf<TransactionEntity>()
                    // 待办类型：从本地数据库查询所有本地待办列表，二次遍历、过滤是否需要删除本地数据
                    val localTodoList: List<TransactionEntity> = transactionDao.queryToDoList(userId)
                    val netTodoList: List<Transaction> = itemData.todoList
                    deleteList.addAll(filterDeletableData(localTodoList, netTodoList))

                    // 被拒类型：从本地数据库查询所有本地被拒列表，二次遍历、过滤是否需要删除本地数据
                    val localRebutList: List<TransactionEntity> = transactionDao.queryRebutList(userId)
                    val netRebutList: List<Transaction> = itemData.rebutList
                    deleteList.addAll(filterDeletableData(localRebutList, netRebutList))

                    // 已上传（已提交和已完成）：从本地数据库查询所有本地已提交列表，二次遍历、过滤是否需要删除本地数据
                    val localUploadedList: List<TransactionEntity> =
                        transactionDao.queryUploadedList(userId)
                    // 网络上传列表：1.已提交（待上传、已提交） 2.已完成
                    val netUploadedList = arrayListOf<Transaction>()
                    // Local uploaded rows are matched against both the uploaded and finished
                    // server lists, so a row survives if either list holds its number.
                    netUploadedList.addAll(itemData.uploadedList) //  待上传和已提交、
                    netUploadedList.addAll(itemData.finishedList) // 已完成
                    deleteList.addAll(filterDeletableData(localUploadedList, netUploadedList))

                    // 删除本地多余的数据
                    transactionDao.deleteTransactions(deleteList)
                    // The response is returned unchanged after the local sync. On any non-success
                    // result the database is not touched.
                    responseResult
                }
                else -> responseResult
            }
        }

    // 获取提示语
    suspend fun obtainTips(transactionId: Int, data: String): ResponseResult<ArrayList<TipModel>> =
        withContext(Dispatchers.IO) {
            when (val responseResult = dataSource.obtainTips(TipsInfo(data))) {
                is ResponseResult.Success -> {
                    // 从数据库中查询Tips列表
                    val tipDao = database.tipDao()
                    // 从本地数据库中删除Tips数据
                    val oldTips = tipDao.queryTipAndSecondTips(transactionId)

                    // Old tips are gathered through the tip-with-children relation, so both levels
                    // can be removed before new ones are written.
                    val temp: ArrayList<TipEntity> = ArrayList(oldTips.size)
                    for (item: TipAndSecondTip in oldTips) {
                        temp.add(item.tip)
                    }
                    tipDao.deleteTips(temp)

                    val tempSecondTips = arrayListOf<SecondTipEntity>()
                    for (item in oldTips) {
                        tempSecondTips.addAll(item.secondTips)
                    }
                    tipDao.deleteSecondTips(tempSecondTips)

                    // 添加新的Tips数据
                    val tips: MutableList<TipEntity> = ArrayList<TipEntity>()
                    // The list position becomes the tip's index, keeping server order.
                    responseResult.data.forEachIndexed { index, tipModel ->
                        tips.add(tipModel.toEntity(transactionId, index))
                    }
                    tipDao.insertTips(tips)

                    // 插入二级Tips数据
                    val secondTips: MutableList<SecondTipEntity> = ArrayList<SecondTipEntity>()
                    // Second-level tips need their parent's id, so the parents are read back after
                    // insertion. newTips[index] is paired with the response tip at the same
                    // position, so queryTips must return exactly these tips in that order.
                    val newTips = tipDao.queryTips(transactionId)

                    responseResult.data.forEachIndexed { index, tipModel ->
                        tipModel.tipsList.forEachIndexed { itemIndex, secondTipModel ->
                            secondTips.add(
                                secondTipModel.toEntity(newTips[index].id, itemIndex)
                            )
                        }
                    }
                    tipDao.insertSecondTips(secondTips)

                    responseResult
                }
                else -> responseResult
            }
        }

    /**
     * Pass-through to the data source on the IO dispatcher; no local state changes.
     */
    suspend fun submit(info: MergeInfo): ResponseResult<String> = withContext(Dispatchers.IO) {
        dataSource.submit(info)
    }

    suspend fun sendSMS(businessNo: String, role: String, roomId: Int): ResponseResult<Unit> =
        withContext(Dispatchers.IO) {
            dataSource.sendSMS(businessNo, role, roomId)
        }

    suspend fun updateTransactionNo(info: UpdateTransactionNoInfo): ResponseResult<String> =
        withContext(Dispatchers.IO) {
            dataSource.updateTransactionNo(info)
        }

    /**
     * 根据交易编号请求删除交易
     */
    suspend fun deleteFileAndTips(transactionNo: String): ResponseResult<String> =
        withContext(Dispatchers.IO) {
            // Unlike the private overload, this only asks the data source to delete by transaction
            // number. Local rows and files are left untouched here.
            dataSource.delete(transactionNo)
        }

}
