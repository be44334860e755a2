/*
 * Wraps RecordApi calls in suspend functions that each return a ResponseResult. Every function but
 * downloadPDF follows the same path. It calls the API, and a nonzero code is reported to
 * HttpConstants.errorHandle and returned as Error with that code. Code 0 with content becomes
 * Success carrying the server message and the content, while code 0 with null content becomes
 * Error with code 1. All functions share one recordApi client, and each call runs inside its own
 * new ResponseHandler block.
 */
package com.drarara.record.data

import android.content.Context
import com.drarara.data.DraraRaSDK
import com.drarara.data.datasource.BaseDataSource
import com.drarara.data.network.HttpConstants
import com.drarara.record.api.FaceIdAuthInfo
import com.drarara.record.api.IDCardAuthInfo
import com.drarara.record.api.PDFInfo
import com.drarara.record.api.RecordApi
import com.drarara.record.data.model.PDFAndImagesModel
import com.drarara.record.data.model.SignatureResultModel
import com.drarara.record.data.model.TencentSigModel
import com.weltevo.base.retrofit.ResponseHandler
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.retrofit.common.RetrofitService
import okhttp3.ResponseBody

class RecordDataSource(context: Context) : BaseDataSource(context) {

    /**
     * Built once when the instance is constructed, so DraraRaSDK.vcsHost is read at that moment
     * and every request carries the headersInterceptor inherited from BaseDataSource.
     */
    private val recordApi = RetrofitService.create(DraraRaSDK.vcsHost, RecordApi::class.java, arrayOf(headersInterceptor))

    //文本内容查询
    suspend fun pdfFile(fileCode: String): ResponseResult<String> = ResponseHandler().responseHandler {
        val result = recordApi.pdfFile(fileCode)
        // Only code 0 counts as success; for example, code 500 goes to errorHandle and comes back
        // as Error(500, message), using the fallback text when message is null.
        if (result.code != 0) {
            // Runs as a side effect before the Error is built, and its return value is ignored.
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                ResponseResult.Success(result.message, content)
            } else {
                // A code-0 reply with null content is still a failure, reported with the fixed
                // code 1 and the message if present, otherwise the format-error fallback.
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

    //语音内容查询
    suspend fun pdfVoiceContent(fileCode: String): ResponseResult<String> = ResponseHandler().responseHandler {
        // Same check sequence as pdfFile; only the endpoint differs.
        val result = recordApi.pdfVoiceContent(fileCode)
        if (result.code != 0) {
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                ResponseResult.Success(result.message, content)
            } else {
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

    //签署协议版本
    suspend fun agentLicenseFile(): ResponseResult<String> = ResponseHandler().responseHandler {
        // Takes no argument; the agreement content comes back as a String.
        val result = recordApi.agentLicenseFile()
        if (result.code != 0) {
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                ResponseResult.Success(result.message, content)
            } else {
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

    //身份证识别结果查询
    suspend fun idCardAuthResult(info: IDCardAuthInfo): ResponseResult<String> = ResponseHandler().responseHandler {
        // The IDCardAuthInfo object is passed to the API unchanged.
        val result = recordApi.obtainIDCardAuthResult(info)
        if (result.code != 0) {
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                ResponseResult.Success(result.message, content)
            } else {
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

    //人脸识别结果查询
    suspend fun faceIdAuthResult(info: FaceIdAuthInfo): ResponseResult<Boolean> = ResponseHandler().responseHandler {
        // Only null content is an error here; a content of false still returns Success(false), so
        // callers must read the Boolean to learn the outcome.
        val result = recordApi.obtainFaceIdAuthResult(info)
        if (result.code != 0) {
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                ResponseResult.Success(result.message, content)
            } else {
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

    //签名查询
    suspend fun signatureResult(objectId: String): ResponseResult<SignatureResultModel> = ResponseHandler().responseHandler {
        val result = recordApi.obtainSignatureResult(objectId)
        if (result.code != 0) {
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                // Unlike the other functions, the raw content is wrapped by constructing a
                // SignatureResultModel before it is returned as Success.
                ResponseResult.Success(result.message, SignatureResultModel(content))
            } else {
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

    //PDF图片信息查询
    suspend fun pdfAndImagesUrl(info: PDFInfo): ResponseResult<PDFAndImagesModel> = ResponseHandler().responseHandler {
        // PDFAndImagesModel content is returned as-is, without conversion.
        val result = recordApi.pdfAndImagesUrl(info)
        if (result.code != 0) {
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                ResponseResult.Success(result.message, content)
            } else {
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

    /**
     * Skips the code and content checks entirely: whatever body the API returns is wrapped in
     * Success with a null message, and errorHandle is never called. The OkHttp ResponseBody is a
     * stream that the caller has to read and close.
     */
    suspend fun downloadPDF(fileUrl: String): ResponseResult<ResponseBody> = ResponseHandler().responseHandler {
        ResponseResult.Success(null, recordApi.downloadPDF(fileUrl))
    }

    suspend fun trtcUserSign(userId: String): ResponseResult<TencentSigModel> = ResponseHandler().responseHandler {
        // The userId is sent as given, and the returned TencentSigModel goes through the same
        // code-0 and non-null checks as the other endpoints.
        val result = recordApi.trtcUserSign(userId)
        if (result.code != 0) {
            HttpConstants.errorHandle(result.code, result.message)
            ResponseResult.Error(result.code, result.message ?: "请求失败")
        } else {
            val content = result.content
            if (content != null) {
                ResponseResult.Success(result.message, content)
            } else {
                ResponseResult.Error(1, result.message ?: "数据格式异常")
            }
        }
    }

}
