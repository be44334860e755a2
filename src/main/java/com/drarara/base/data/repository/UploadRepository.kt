/*
 * Wraps a block-based file upload service. Each suspend method switches to Dispatchers.IO and
 * forwards its arguments to one shared UploadDataSource, returning that source's ResponseResult
 * unchanged. queryCmsUploadId returns an UploadModel. The block-state, block-upload, merge and
 * merge-result calls each take an uploadId along with bucket and objectId. Only uploadBlockFile
 * does work of its own: it turns a block file and its index into multipart request bodies.
 */
package com.drarara.base.data.repository

import android.content.Context
import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.base.data.datasource.UploadDataSource
import com.drarara.base.upload.model.BlockStateModel
import com.drarara.base.upload.model.BlockUploadModel
import com.drarara.base.upload.model.UploadModel
import com.drarara.data.type.FileType
import com.drarara.data.type.MergeType
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * context and cmsHost are used only to build the data source, and the repository keeps no other
 * state.
 */
class UploadRepository(context: Context, cmsHost: String) {
    private val dataSource = UploadDataSource(context, cmsHost)

    /**
     * Runs on the IO dispatcher so the network call stays off the caller's thread. The block state
     * is looked up by bucket, objectId and uploadId.
     */
    suspend fun obtainBlockState(
        cmsToken: String,
        bucket: String,
        objectId: String,
        uploadId: String
    ):
            ResponseResult<BlockStateModel> = withContext(Dispatchers.IO) {
        dataSource.obtainBlocksProfile(
            cmsToken,
            bucket,
            objectId,
            uploadId
        )
    }

    /**
     * The block count and file size are passed as strings, so callers must convert the numbers
     * before calling.
     */
    suspend fun queryCmsUploadId(
        cmsToken: String,
        blockCount: String,
        md5: String,
        fileSize: String,
        bucket: String,
        objectId: String
    ):
            ResponseResult<UploadModel> {
        return withContext(Dispatchers.IO) {
            dataSource.queryCmsUploadId(
                cmsToken = cmsToken,
                blockCount = blockCount,
                md5 = md5,
                fileSize = fileSize,
                bucket = bucket,
                objectId = objectId
            )
        }
    }

    suspend fun uploadBlockFile(
        cmsToken: String,
        blockSize: String,
        md5: String,
        bucket: String,
        objectId: String,
        blockCount: String,
        blockIndex: Int,
        uploadId: String,
        fileType: FileType,
        blockFile: File
    ):
            ResponseResult<BlockUploadModel> = withContext(Dispatchers.IO) {
        // The extension is the text after the last dot, and it is used only for photos:
        // "cover.png" gives "image/png". A name with no dot yields the whole name as the subtype.
        // Video is always labelled video/mp4 and PDF application/pdf, whatever the extension.
        val mediaType = blockFile.name.split(".").last().run {
            when (fileType) {
                FileType.VIDEO -> {
                    "video/mp4".toMediaType()
                }

                FileType.PHOTO -> {
                    "image/$this".toMediaType()
                }

                FileType.PDF -> {
                    "application/pdf".toMediaType()
                }
            }
        }
        // The body reads from the file when the request is written, so blockFile must still exist
        // until the upload completes.
        val requestBodyFile = blockFile.asRequestBody(mediaType)
        // Sent under the form field "file" with the block's own file name.
        val file = MultipartBody.Part.createFormData("file", blockFile.name, requestBodyFile)

        // The index is sent twice: once as the Int blockIndex and once as this plain-text body.
        val index = blockIndex.toString().toRequestBody("text/plain; charset=utf-8".toMediaType())
        val indexPart = MultipartBody.Part.createFormData("index", "", index)

        val uploadIdBody =
            uploadId.toRequestBody("text/plain; charset=utf-8".toMediaType())
        val uploadIdPart =
            MultipartBody.Part.createFormData("uploadId", "", uploadIdBody)
        dataSource.uploadBlockFile(
            cmsToken = cmsToken,
            blockSize = blockSize,
            md5 = md5,
            bucket = bucket,
            objectId = objectId,
            blockCount = blockCount,
            blockIndex = blockIndex,
            uploadId = uploadId,
            index = index,
            uploadIdPart = uploadIdBody,
            file = file
        )
    }

    /**
     * The out projection lets the result carry any MergeType subtype.
     */
    suspend fun queryFileMergeResult(
        cmsToken: String,
        cmsCallback: String,
        bucket: String,
        objectId: String,
        uploadId: String
    ): ResponseResult<out MergeType> = withContext(Dispatchers.IO) {
        dataSource.queryFileMergeResult(
            cmsToken = cmsToken,
            cmsCallback = cmsCallback,
            bucket = bucket,
            objectId = objectId,
            uploadId = uploadId
        )
    }

    suspend fun mergeBlockFile(
        cmsToken: String,
        bucket: String,
        objectId: String,
        uploadId: String,
        isEncrypt: Boolean,
        mergeInfo: MergeInfo
    ):
            ResponseResult<String> = withContext(Dispatchers.IO) {

        // isEncrypt and mergeInfo are passed through unchanged, and the merge reply comes back as
        // a String.
        dataSource.mergeBlockFile(
            cmsToken = cmsToken,
            bucket = bucket,
            objectId = objectId,
            uploadId = uploadId,
            isEncrypt = isEncrypt,
            mergeInfo = mergeInfo
        )
    }
}
