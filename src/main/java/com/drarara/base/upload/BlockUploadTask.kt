/*
 * Uploads one local file to a CMS server in fixed-size blocks, resumes from the server's per-block
 * state, then asks the server to merge and polls the merge result. startUpload calls
 * blocksStateByUploadId. That either requests a fresh uploadId and queues every block, or reads
 * the server state and queues only the blocks marked '0'. batchUploadBlockFile then sends the
 * queued blocks one at a time. The pending indices in blockStateIndex, the uploadId and the
 * cmsToken are shared mutable state that these methods rewrite as they go. A 401 from any upload
 * endpoint refreshes the token and restarts from the state query, and results reach the caller
 * only through the listener from registerListener.
 */
package com.drarara.base.upload

import android.content.Context
import com.drarara.base.data.repository.CommonRepository
import com.drarara.base.data.repository.UploadRepository
import com.drarara.base.upload.model.FileInfo
import com.drarara.data.model.ConfigModel
import com.drarara.data.type.FileType
import com.drarara.data.type.MergeType
import com.weltevo.base.extension.getBlockFile
import com.weltevo.base.extension.getEncodeMD5
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance drives one file; call registerListener before startUpload, because every callback
 * site checks that the lateinit listener is initialized and silently skips the callback otherwise.
 */
class BlockUploadTask constructor(
  private val context: Context, private var config: ConfigModel, private val fileInfo: FileInfo
) {

  /*监听registerListener：调用registerListener配置数据*/
  private lateinit var listener: ListenerBuilder

  /**
   * With a SupervisorJob, a failing child coroutine does not cancel the scope; the scope is
   * cancelled only when a state query fails with no listener registered.
   */
  private val scope = CoroutineScope(SupervisorJob())

  private val uploadFile = File(fileInfo.path) //上传源文件

  /**
   * The block size and block count are computed once at construction, so later changes to the file
   * on disk are not reflected in them.
   */
  private val blockSize = FileUtils.getFileBlockSize(uploadFile.length()) //计算分片大小

  private val blockCount = FileUtils.getBlockCount(fileInfo.path) //获取分块块数

  /**
   * The uploadId starts from fileInfo and is replaced whenever obtainUploadId gets a new one from
   * the server.
   */
  private var uploadId = fileInfo.uploadId //上传唯一标识

  private var cmsToken = config.cmsToken //上下文token

  /**
   * The when has no else branch, so it compiles only while these three cases cover every FileType.
   */
  private val bucket = when (fileInfo.type) { //桶路径
    FileType.VIDEO -> config.cmsConfig.videoBucket
    FileType.PHOTO -> config.cmsConfig.photoBucket
    FileType.PDF -> config.cmsConfig.pdfBucket
  }

  /**
   * This list holds the indices still to be sent; uploadBlockFile removes an index once its block
   * succeeds, and the server-state queries rebuild the list.
   */
  private val blockStateIndex by lazy { ArrayList<Int>() } //待上传分片的序号

  private val uploadRepository = UploadRepository(context, config.cmsConfig.ipAddr) //上传仓库

  /*批量上传block*/
  private suspend fun batchUploadBlockFile() {
    try {
      // The flow iterates over a snapshot, because blockStateIndex shrinks and can be rebuilt
      // while the loop runs.
      val blockIndexList = ArrayList<Int>()
      blockIndexList.addAll(blockStateIndex)

      // If a block throws after others of this batch went through, the catch re-queries the server
      // state, which rebuilds blockStateIndex and uploads only the blocks still pending. A batch
      // that got none through reports the error instead of trying the same block again.
      blockIndexList.asFlow().flowOn(Dispatchers.IO).onEach { index ->
        if (blockStateIndex.contains(index)) uploadBlockFile(index)
      }.catch {
        //当前载入分片不会影响整体效果，当失败时重新获取上传状态
        if (blockStateIndex.size < blockIndexList.size) obtainBlockStateInfo() else throw it
      }.collect()
    } catch (e: Exception) {
      // This outer catch also receives the exception rethrown by the flow's catch when no block of
      // the batch succeeded.
      if (::listener.isInitialized) {
        listener.onErrorAction?.invoke(fileInfo, uploadProgress(), e.message ?: "发生异常，终止上传")
      }
    }
  }

  /*根据uploadId获取上传状态*/
  private suspend fun blocksStateByUploadId() {
    // An empty id or the literal text "null" both mean no upload session exists yet, so a new one
    // is requested and every block is queued.
    if (uploadId.isEmpty() || "null" == uploadId) {
      obtainUploadId()
    } else {
      obtainBlockStateInfo()
    }
  }

  /*合并block*/
  private suspend fun mergeBlockFile() {
    when (val response = uploadRepository.mergeBlockFile(
      cmsToken, bucket, fileInfo.id, uploadId, config.encrypt, fileInfo.mergeInfo
    )) {
      is ResponseResult.Success -> {
        obtainMergeResult() //查询合并结果
      }
      is ResponseResult.Error -> {
        when (response.code) {
          401 -> obtainCmsToken()
          // Code 902 discards the session: a new uploadId is requested and all blocks are uploaded
          // again.
          902 -> obtainUploadId()
          else -> {
            if (::listener.isInitialized) {
              listener.onErrorAction?.invoke(fileInfo, uploadProgress(), response.message)
            }
          }
        }
      }
    }
  }

  /*查询上传块的状态*/
  private suspend fun obtainBlockStateInfo() {
    withContext(Dispatchers.IO) {
      when (val response = uploadRepository.obtainBlockState(
        cmsToken, bucket, fileInfo.id, uploadId
      )) {
        is ResponseResult.Success -> {
          val data = response.data
          // The checks run in this order: an already merged file is reported as SUCCESS, a fully
          // uploaded one goes to merge, and only then are individual blocks inspected.
          if (data.mergeComplete == "yes") { //合并已完成
            if (::listener.isInitialized) listener.onMergeAction?.invoke(fileInfo, MergeType.SUCCESS)
            return@withContext
          }

          if (data.blocksComplete == "yes") { //block已全部上传
            if (::listener.isInitialized) listener.onMergeAction?.invoke(fileInfo, MergeType.WAITING)
            mergeBlockFile()
            return@withContext
          }

          // The server's blockState holds one character per block, so both its count and its
          // length must equal the local blockCount before indices can be read from it.
          if (data.blockCount != blockCount.toString() || data.blockState.length != blockCount) {
            throw IllegalArgumentException("分片数量异常，请检查程序！")
          }

          blockStateIndex.clear()
          // For example, the blockState "1101" leaves only index 2 pending.
          data.blockState.forEachIndexed { index, c ->
            if (c == '0') { //未上传的块，加入blockStateIndex中
              blockStateIndex.add(index)
            }
          }

          // Reaching this point means no block is marked '0', yet the server did not report
          // blocksComplete.
          if (blockStateIndex.isEmpty()) {
            if (::listener.isInitialized) listener.onErrorAction?.invoke(
              fileInfo, uploadProgress(), "分片已上传，但后台无记录，停止上传。"
            )
            return@withContext
          }
          batchUploadBlockFile()
        }
        is ResponseResult.Error -> {
          when (response.code) {
            401 -> {
              //防止token失效
              obtainCmsToken()
            }
            404 -> {
              //uploadId记录不存在
              obtainUploadId()
            }
            else -> {
              if (::listener.isInitialized) {
                listener.onErrorAction?.invoke(
                  fileInfo, uploadProgress(), response.message
                )
              } else {
                // Without a listener this failure could not be reported, so all further work in
                // the scope is stopped instead.
                scope.cancel() //上传状态异常时，如果未注册监听，则直接退出
              }
            }
          }
        }
      }
    }
  }

  /*刷新cmsToken后重新获取上传状态*/
  private suspend fun obtainCmsToken() {
    withContext(Dispatchers.IO) {
      when (val response = CommonRepository(context).queryCmsToken()) {
        is ResponseResult.Success -> {
          cmsToken = response.data
          // The new token is used for the restarted state query right away; the listener is told
          // of it only after that nested run returns.
          blocksStateByUploadId()
          if (::listener.isInitialized) {
            listener.updateCmsTokenAction?.invoke(fileInfo, response.data)
          }
        }
        is ResponseResult.Error -> {
          if (::listener.isInitialized) {
            listener.onErrorAction?.invoke(fileInfo, uploadProgress(), response.message)
          }
        }
      }
    }
  }

  /*查询整个上传文件的合并结果*/
  private suspend fun obtainMergeResult() {
    when (val response = uploadRepository.queryFileMergeResult(
      cmsToken, config.cmsConfig.vcsCommitUrl, bucket, fileInfo.id, uploadId
    )) {
      is ResponseResult.Success -> {
        val res = response.data
        // Each result is reported before any nested poll, so the final result is reported last.
        if (::listener.isInitialized) {
          listener.onMergeAction?.invoke(fileInfo, res)
        }
        when (res) {
          MergeType.WAITING -> {
            // Polls once a second until the merge leaves WAITING or RUNNING.
            delay(1 * 1000)
            obtainMergeResult()
          }
          MergeType.RUNNING -> {
            delay(1 * 1000)
            obtainMergeResult()
          }
          MergeType.WAITING_UPLOADED -> {
            // The server still lacks blocks, so the block state is read again, which re-uploads
            // the missing blocks and merges once more.
            blocksStateByUploadId() //重新校验block上传状态
          }
          else -> {}
        }
      }
      is ResponseResult.Error -> {
        when (response.code) {
          401 -> obtainCmsToken()
          902 -> obtainUploadId()
          else -> {
            if (::listener.isInitialized) {
              listener.onErrorAction?.invoke(fileInfo, uploadProgress(), response.message)
            }
          }
        }
      }
    }
  }

  /*获取uploadId*/
  private suspend fun obtainUploadId() {
    withContext(Dispatchers.IO) {
      val response = uploadRepository.queryCmsUploadId(
        cmsToken, blockCount.toString(), fileInfo.md5, fileInfo.uploadSize.toString(), bucket, fileInfo.id
      )
      when (response) {
        is ResponseResult.Success -> {
          uploadId = response.data.uploadId //替换成新的uploadId
          if (::listener.isInitialized) {
            listener.updateUploadIdAction?.invoke(fileInfo, uploadId) //更新uploadId
          }
          //装载需要上传的分片序号 blockStateIndex
          blockStateIndex.clear()
          // A fresh session has nothing stored on the server, so every index from 0 to blockCount
          // - 1 is queued.
          for (index in 0 until blockCount) {
            blockStateIndex.add(index)
          }
          batchUploadBlockFile()
        }
        is ResponseResult.Error -> {
          if (response.code == 401) {
            obtainCmsToken()
          } else if (::listener.isInitialized) {
            listener.onErrorAction?.invoke(fileInfo, uploadProgress(), response.message)
          }
        }
      }
    }
  }

  /*上传当前分片*/
  private suspend fun uploadBlockFile(index: Int) {
    // Cuts block index out of the source file as a separate file of blockSize bytes.
    val blockFile = uploadFile.getBlockFile(blockSize, index)

    // File.length() is 0 for a missing file, so both checks reject a block that was not written or
    // is empty.
    if (blockFile.length() == 0L || !blockFile.exists()) {
      throw IllegalStateException("分片文件异常，请检查程序！")
    }

    val md5 = blockFile.getEncodeMD5().lowercase() //当前分块block的md5
    val response = uploadRepository.uploadBlockFile(
      cmsToken,
      blockSize.toString(),
      md5,
      bucket,
      fileInfo.id,
      blockCount.toString(),
      index,
      uploadId,
      fileInfo.type,
      blockFile
    )
    when (response) {
      is ResponseResult.Success -> {
        blockStateIndex.remove(index)
        // walkBottomUp deletes children before their parent, so this works whether getBlockFile
        // returned a single file or a directory.
        blockFile.walkBottomUp().forEach {
          it.delete()
        } //删除已上传的分片块
        if (::listener.isInitialized) {
          listener.onProgressAction?.invoke(fileInfo, uploadProgress())
        }
        // After the last block the server state is read again, which starts the merge.
        if (blockStateIndex.isEmpty()) {
          obtainBlockStateInfo()
        }
      }
      is ResponseResult.Error -> {
        if (response.code == 401) {
          obtainCmsToken()
        } else {
          // The exception goes to the flow's catch in batchUploadBlockFile, which re-queries the
          // state if earlier blocks of the batch succeeded.
          throw Exception("分片文件上传失败")
        }
      }
    }
  }

  /*上传进度*/
  private fun uploadProgress(): Float = 1f - blockStateIndex.size.toFloat() / blockCount

  /*注册监听：构建监听，获取当前上传状态*/
  fun registerListener(listenerBuilder: ListenerBuilder.() -> Unit) {
    // Each call builds a new ListenerBuilder, replacing any earlier listener instead of merging
    // with it.
    val listener = ListenerBuilder()
    listener.listenerBuilder()
    this.listener = listener
  }

  /*启动上传*/
  fun startUpload() {
    scope.launch(Dispatchers.IO) {
      try {
        blocksStateByUploadId()
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        if (::listener.isInitialized) {
          listener.onErrorAction?.invoke(fileInfo, uploadProgress(), e.message ?: "发生异常，终止上传")
        }
      }
    }
  }


}
