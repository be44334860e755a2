package com.drarara.record.api

import com.drarara.data.network.BaseResponse
import com.drarara.record.data.model.PDFAndImagesModel
import com.drarara.record.data.model.TencentSigModel

import okhttp3.ResponseBody as f0_2

import retrofit2.http.Body as a_2
import retrofit2.http.GET as f_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2
import retrofit2.http.Streaming as w_2
import retrofit2.http.Url as y_2

/**
 * Every method suspends, so it must be called from a coroutine. The name in each parameter
 * annotation must match the braced placeholder in that method's path, so renaming only one side
 * breaks the pairing. downloadPDF has no path of its own, takes its target as url, and is the only
 * method not returning BaseResponse.
 */
interface RecordApi {

    /**
     * 获取腾讯签名
     */
    @f_2("vcs/api/secret/livePush")
    suspend fun trtcUserSign(
        @t_2("userId")
        userId: String
    ): BaseResponse<TencentSigModel>

    /**
     * 获取PDF文件下载地址
     */
    @o_2("vcs/api/tippdf/address/{fileCode}")
    suspend fun pdfFile(
        @s_2("fileCode")
        fileCode: String
    ): BaseResponse<String>


    /**
     * 获取PDF语音内容
     */
    @o_2("vcs/api/tippdf/content/{fileCode}")
    suspend fun pdfVoiceContent(
        @s_2("fileCode")
        fileCode: String
    ): BaseResponse<String>

    /**
     * 获取身份证认证结果
     */
    @o_2("vcs/api/baidu/idcard")
    suspend fun obtainIDCardAuthResult(@a_2 info: IDCardAuthInfo): BaseResponse<String>

    /**
     * 获取人脸识别结果
     */
    @o_2("vcs/api/sign/faceCheck")
    suspend fun obtainFaceIdAuthResult(@a_2 info: FaceIdAuthInfo): BaseResponse<Boolean>


    /**
     * 获取签名结果地址
     */
    @o_2("vcs/api/sign/download/{objectId}")
    suspend fun obtainSignatureResult(
        @s_2("objectId")
        objectId: String
    ): BaseResponse<String>

    /**
     * 获取代理人执照
     */
    @f_2("vcs/api/user/getLicense")
    suspend fun agentLicenseFile(): BaseResponse<String>


    /**
     *  PDF 和 图片列表
     */
    @o_2("vcs//api/insurance/pdf")
    suspend fun pdfAndImagesUrl(@a_2 body: PDFInfo): BaseResponse<PDFAndImagesModel>

    /**
     * 下载 PDF 文件
     */
    @w_2
    @f_2
    suspend fun downloadPDF(@y_2 url: String): f0_2
}
