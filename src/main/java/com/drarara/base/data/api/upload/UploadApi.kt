package com.drarara.base.data.api.upload

import com.drarara.base.upload.model.BlockStateModel
import com.drarara.base.upload.model.BlockUploadModel
import com.drarara.base.upload.model.UploadModel
import com.drarara.data.network.BaseResponse
import com.drarara.data.type.MergeType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * CMS block store (base URL `cmsLocation.ipAddr`). The CMS token goes in a header; a file is
 * named by bucket and objectId, and an upload by its uploadId. Codes: 401 token expired, 404 no
 * such upload (block state), 902 no such upload (merge).
 */
interface UploadApi {

    /**
     * 获取 uploadId
     */
    @POST("cms/api/upload/init")
    suspend fun queryUploadId(
        @Header("x-ycore-cms-token") cmsToken: String?,
        @Query("blockCount") blockCount: String?,
        @Query("md5") md5: String?,
        @Query("fileSize") fileSize: String?,
        @Query("bucket") bucket: String?,
        @Query("objectId") objectId: String?,
    ): BaseResponse<UploadModel?>

    /**
     * 分块上传状态
     */
    @GET("cms/api/upload/blocks")
    suspend fun obtainProfile(
        @Header("x-ycore-cms-token") cmsToken: String?,
        @Query("bucket") bucket: String?,
        @Query("objectId") objectId: String?,
        @Query("uploadId") uploadId: String?,
        @Header("X-Ycore-Upload-Id") uploadIdHeader: String?,
    ): BaseResponse<BlockStateModel?>

    /**
     * 上传分块
     */
    @Multipart
    @POST("cms/api/upload/block")
    suspend fun uploadFile(
        @Header("x-ycore-cms-token") cmsToken: String?,
        @Header("X-Ycore-Block-Size") blockSize: String?,
        @Header("X-Ycore-Block-MD5") md5: String?,
        @Query("bucket") bucket: String?,
        @Query("objectId") objectId: String?,
        @Query("blockCount") blockCount: String?,
        @Query("blockIndex") blockIndex: Int,
        @Query("uploadId") uploadId: String?,
        @Part("index") index: RequestBody?,
        @Part("uploadId") uploadIdPart: RequestBody?,
        @Part file: MultipartBody.Part?,
    ): BaseResponse<BlockUploadModel?>

    /**
     * 合并分块
     */
    @POST("cms/api/upload/merge")
    suspend fun mergeBlockFile(
        @Header("x-ycore-cms-token") cmsToken: String?,
        @Query("bucket") bucket: String?,
        @Query("objectId") objectId: String?,
        @Query("uploadId") uploadId: String?,
        @Query("isEncrypt") isEncrypt: Boolean,
        @Body mergeInfo: MergeInfo?,
    ): BaseResponse<String?>

    /**
     * 合并结果
     */
    @GET("cms/api/upload/merge")
    suspend fun queryFileMergeResult(
        @Header("x-ycore-cms-token") cmsToken: String?,
        @Query("cmsCallback") cmsCallback: String?,
        @Query("bucket") bucket: String?,
        @Query("objectId") objectId: String?,
        @Query("uploadId") uploadId: String?,
    ): BaseResponse<MergeType?>
}
