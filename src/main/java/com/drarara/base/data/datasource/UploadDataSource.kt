/*
 * Wraps five suspend calls of the UploadApi Retrofit service. Each method forwards its arguments
 * unchanged and turns the server's response envelope into a ResponseResult. Every method runs its
 * call inside ResponseHandler().responseHandler and applies the same three-way check: a nonzero
 * code becomes an Error after HttpConstants.errorHandle, a zero code with content becomes a
 * Success, and a zero code without content becomes an Error with code 1. queryCmsUploadId is the
 * only method with no uploadId parameter; the other four take one. The class keeps no state
 * besides the API instance built at construction.
 */
package com.drarara.base.data.datasource

import android.content.Context

import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.base.data.api.upload.UploadApi
import com.drarara.base.upload.model.BlockStateModel
import com.drarara.base.upload.model.BlockUploadModel
import com.drarara.base.upload.model.UploadModel
import com.drarara.data.datasource.BaseDataSource
import com.drarara.data.network.HttpConstants
import com.drarara.data.type.MergeType
import com.weltevo.base.retrofit.ResponseHandler
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.retrofit.common.RetrofitService

import okhttp3.MultipartBody
import okhttp3.RequestBody

/***
 * CMS 服务提供者
 */
class UploadDataSource constructor(context: Context, cmsHost: String) :
    BaseDataSource(context) {
    /**
     * Built once per instance against cmsHost, with headersInterceptor as the only entry in the
     * interceptor array, so every request from this class goes through it.
     */
    private val cmsApi = RetrofitService.create(
        cmsHost,
        UploadApi::class.java,
        arrayOf(headersInterceptor)
    )

    /**
     * isEncrypt and mergeInfo are passed through as given; a successful result holds the response
     * content as a String.
     */
    suspend fun mergeBlockFile(
        cmsToken: String?,
        bucket: String?,
        objectId: String?,
        uploadId: String?,
        isEncrypt: Boolean,
        mergeInfo: MergeInfo?
    ): ResponseResult<String> {
        return ResponseHandler().responseHandler {
            val response =
                cmsApi.mergeBlockFile(cmsToken, bucket, objectId, uploadId, isEncrypt, mergeInfo)
            // The code check comes before the content check, so a response with a nonzero code is
            // an Error even when it also carries content.
            return@responseHandler when {
                response.code != 0 -> {
                    // Runs only on the nonzero-code branch, before the Error is built, and
                    // receives the raw code and possibly null message.
                    HttpConstants.errorHandle(response.code, response.message)
                    // The server's own code is kept as the Error code; a null message is replaced
                    // by a fixed fallback text.
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                }
                response.content != null -> {
                    // The content is cast, not converted, so it must already be the type the API
                    // deserialised.
                    ResponseResult.Success(response.message, response.content as String)
                }
                else -> {
                    // Code 1 marks a response whose code was 0 but whose content was null. For
                    // example, code 0 with null content and null message gives Error(1, fallback
                    // text).
                    ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }
    }

    suspend fun obtainBlocksProfile(
        cmsToken: String?,
        bucket: String?,
        objectId: String?,
        uploadId: String?
    ): ResponseResult<BlockStateModel> {
        return ResponseHandler().responseHandler {
            // The same uploadId value fills two argument positions of obtainProfile.
            val response =
                cmsApi.obtainProfile(cmsToken, bucket, objectId, uploadId, uploadId)
            return@responseHandler when {
                response.code != 0 -> {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                }
                response.content != null -> {
                    ResponseResult.Success(response.message, response.content as BlockStateModel)
                }
                else -> {
                    ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }
    }

    /**
     * blockCount, md5 and fileSize arrive as strings and are forwarded exactly as given, with no
     * parsing or range check here.
     */
    suspend fun queryCmsUploadId(
        cmsToken: String?,
        blockCount: String?,
        md5: String?,
        fileSize: String?,
        bucket: String?,
        objectId: String?
    ): ResponseResult<UploadModel> {
        return ResponseHandler().responseHandler {
            val response = cmsApi.queryUploadId(
                cmsToken,
                blockCount,
                md5,
                fileSize,
                bucket,
                objectId
            )
            return@responseHandler when {
                response.code != 0 -> {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                }
                response.content != null -> {
                    ResponseResult.Success(response.message, response.content as UploadModel)
                }
                else -> {
                    ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }
    }

    /**
     * cmsCallback is forwarded untouched, and on success the content is cast to MergeType.
     */
    suspend fun queryFileMergeResult(
        cmsToken: String?,
        cmsCallback: String?,
        bucket: String?,
        objectId: String?,
        uploadId: String?
    ): ResponseResult<MergeType> {
        return ResponseHandler().responseHandler {
            val response =
                cmsApi.queryFileMergeResult(cmsToken, cmsCallback, bucket, objectId, uploadId)
            return@responseHandler when {
                response.code != 0 -> {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                }
                response.content != null -> {
                    ResponseResult.Success(response.message, response.content as MergeType)
                }
                else -> {
                    ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }
    }

    /**
     * Combines plain values (blockSize, md5, blockCount, blockIndex and others) with the multipart
     * pieces index, uploadIdPart and file. All of them go to uploadFile in this order, and
     * blockIndex is the only non-nullable parameter.
     */
    suspend fun uploadBlockFile(
        cmsToken: String?,
        blockSize: String?,
        md5: String?,
        bucket: String?,
        objectId: String?,
        blockCount: String?,
        blockIndex: Int,
        uploadId: String?,
        index: RequestBody?,
        uploadIdPart: RequestBody?,
        file: MultipartBody.Part?
    ): ResponseResult<BlockUploadModel> {
        return ResponseHandler().responseHandler {
            val response = cmsApi.uploadFile(
                cmsToken,
                blockSize,
                md5,
                bucket,
                objectId,
                blockCount,
                blockIndex,
                uploadId,
                index,
                uploadIdPart,
                file,
            )
            return@responseHandler when {
                response.code != 0 -> {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                }
                response.content != null -> {
                    // On success the content becomes a BlockUploadModel by cast, under the same
                    // ordering of checks as the other methods.
                    ResponseResult.Success(response.message, response.content as BlockUploadModel)
                }
                else -> {
                    ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }
    }

}
