/*
 * Declares the Retrofit endpoints for Tencent signature, PDF address and voice content, ID card
 * and face checks, signature result, agent license and PDF-plus-images lookups. Every call is a
 * suspend function. All of them except downloadPDF wrap their payload in BaseResponse, and
 * IDCardAuthInfo, FaceIdAuthInfo and PDFInfo are sent as JSON bodies.
 */
package com.drarara.record.api

import com.drarara.data.network.BaseResponse
import com.drarara.record.data.model.PDFAndImagesModel
import com.drarara.record.data.model.TencentSigModel

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RecordApi {

    /**
     * 获取腾讯签名
     */
    @GET("vcs/api/secret/livePush")
    suspend fun trtcUserSign(
        @Query("userId")
        userId: String
    ): BaseResponse<TencentSigModel>

    /**
     * 获取PDF文件下载地址
     */
    @POST("vcs/api/tippdf/address/{fileCode}")
    suspend fun pdfFile(
        @Path("fileCode")
        fileCode: String
    ): BaseResponse<String>


    /**
     * 获取PDF语音内容
     */
    @POST("vcs/api/tippdf/content/{fileCode}")
    suspend fun pdfVoiceContent(
        @Path("fileCode")
        fileCode: String
    ): BaseResponse<String>

    /**
     * 获取身份证认证结果
     */
    @POST("vcs/api/baidu/idcard")
    suspend fun obtainIDCardAuthResult(@Body info: IDCardAuthInfo): BaseResponse<String>

    /**
     * 获取人脸识别结果
     */
    @POST("vcs/api/sign/faceCheck")
    suspend fun obtainFaceIdAuthResult(@Body info: FaceIdAuthInfo): BaseResponse<Boolean>


    /**
     * 获取签名结果地址
     */
    @POST("vcs/api/sign/download/{objectId}")
    suspend fun obtainSignatureResult(
        @Path("objectId")
        objectId: String
    ): BaseResponse<String>

    /**
     * 获取代理人执照
     */
    @GET("vcs/api/user/getLicense")
    suspend fun agentLicenseFile(): BaseResponse<String>


    /**
     *  PDF 和 图片列表
     */
    @POST("vcs//api/insurance/pdf")
    suspend fun pdfAndImagesUrl(@Body body: PDFInfo): BaseResponse<PDFAndImagesModel>

    /**
     * 下载 PDF 文件
     */
    @Streaming
    @GET
    suspend fun downloadPDF(@Url url: String): ResponseBody
}
