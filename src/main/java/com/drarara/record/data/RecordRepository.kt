/*
 * Wraps RecordDataSource calls so each one runs on the IO dispatcher and returns a ResponseResult.
 * Most methods pass the data source's result through unchanged. agentLicenseFile turns an empty
 * string into an Error. downloadPDF streams a fetched body into a PDF in the app cache directory
 * and returns that local path. pdfFile chains two steps: it asks the data source for a file by
 * code, then passes the returned string to downloadPDF as its URL, so callers get a cached file
 * path.
 */
package com.drarara.record.data

import android.content.Context
import com.drarara.record.api.FaceIdAuthInfo
import com.drarara.record.api.IDCardAuthInfo
import com.drarara.record.api.PDFInfo
import com.drarara.record.data.model.PDFAndImagesModel
import com.drarara.record.data.model.SignatureResultModel
import com.drarara.record.data.model.TencentSigModel
import com.weltevo.base.retrofit.common.ResponseResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordRepository constructor(private val context: Context) {

    /**
     * Built once from the same Context, so every call in this class goes through a single data
     * source instance.
     */
    private val dataSource: RecordDataSource = RecordDataSource(context)

    /**
     * 获取执业证
     */
    suspend fun agentLicenseFile(): ResponseResult<String> {
        return withContext(Dispatchers.IO) {
            when (val result = dataSource.agentLicenseFile()) {
                is ResponseResult.Success -> {
                    // A successful call whose string is empty still counts as a failure; it
                    // becomes an Error with code 0, so callers never get a blank license value.
                    if (result.data.isNotEmpty()) {
                        ResponseResult.Success(null, data = result.data)
                    } else ResponseResult.Error(code = 0, message = "未获取到执业证信息")
                }
                is ResponseResult.Error -> result
            }
        }
    }

    /**
     * 云端下载文件
     * @param fileCode String
     * @param fileUrl String
     * @return ResponseResult<String>
     */
    suspend fun downloadPDF(fileCode: String, fileUrl: String): ResponseResult<String> {
        return withContext(Dispatchers.IO) {
            // The name comes only from fileCode, so downloading the same code again writes over
            // the earlier cached copy, e.g. code A1 always maps to cacheDir/A1.pdf.
            val filePath = "${context.cacheDir.path}/${fileCode}.pdf"
            when (val result = dataSource.downloadPDF(fileUrl)) {
                is ResponseResult.Success -> {
                    val file = File(filePath)
                    if (!file.exists()) file.createNewFile()
                    // The body is copied through this 8192-byte buffer in chunks rather than
                    // loaded into memory whole.
                    val fileReader = ByteArray(8192)
                    file.outputStream().use { fileOutPutStream ->
                        result.data.use { body ->
                            val fileInputStream = body.source().inputStream()
                            // read returns -1 at end of stream, which ends the loop; each pass
                            // writes only the first read bytes, so a short final chunk adds no
                            // stale bytes.
                            var read = fileInputStream.read(fileReader)
                            while (read >= 0) {
                                fileOutPutStream.write(fileReader, 0, read)
                                read = fileInputStream.read(fileReader)
                            }
                        }
                    }
                    // The result holds the local cache path, not the remote URL that was
                    // downloaded.
                    ResponseResult.Success(null, data = filePath)
                }
                is ResponseResult.Error -> ResponseResult.Error(
                    code = result.code,
                    message = result.message
                )

            }
        }
    }

    /**
     * 提交人脸认证信息
     * @param info FaceIdAuthInfo
     * @return ResponseResult<Boolean>
     */
    suspend fun faceIdAuthResult(info: FaceIdAuthInfo): ResponseResult<Boolean> {
        return withContext(Dispatchers.IO) {
            dataSource.faceIdAuthResult(info)
        }
    }

    /**
     * 提交身份证认证信息
     * @param info IDCardAuthInfo
     * @return ResponseResult<String>
     */
    suspend fun idCardAuthResult(info: IDCardAuthInfo): ResponseResult<String> {
        return withContext(Dispatchers.IO) {
            dataSource.idCardAuthResult(info)
        }
    }

    /**
     * 获取PDF及图片URL
     * @param info PDFInfo
     * @return ResponseResult<PDFAndImagesModel>
     */
    suspend fun pdfAndImagesUrl(info: PDFInfo): ResponseResult<PDFAndImagesModel> {
        return withContext(Dispatchers.IO) {
            dataSource.pdfAndImagesUrl(info)
        }
    }

    /**
     * 根据文件编号获取PDF地址并下载到缓存目录
     * @param fileCode String
     * @return ResponseResult<String>
     */
    suspend fun pdfFile(fileCode: String): ResponseResult<String> {
        return withContext(Dispatchers.IO) {
            when (val result = dataSource.pdfFile(fileCode)) {
                is ResponseResult.Success -> {
                    // The returned string is used as the download URL, and downloadPDF's result is
                    // returned as it is, so a failed download surfaces here too.
                    downloadPDF(fileCode, result.data)
                }
                is ResponseResult.Error -> result
            }
        }
    }

    /**
     * 根据文件编号获取语音内容
     * @param fileCode String
     * @return ResponseResult<String>
     */
    suspend fun pdfVoiceContent(fileCode: String): ResponseResult<String> {
        return withContext(Dispatchers.IO) {
            dataSource.pdfVoiceContent(fileCode)
        }
    }

    /**
     * @param objectId String
     * @return ResponseResult<SignatureResultModel>
     */
    suspend fun signatureResult(objectId: String): ResponseResult<SignatureResultModel> {
        return withContext(Dispatchers.IO) {
            dataSource.signatureResult(objectId)
        }
    }

    /**
     * 获取TRTC用户签名
     */
    suspend fun trtcUserSign(userId: String): ResponseResult<TencentSigModel> {
        return withContext(Dispatchers.IO) {
            dataSource.trtcUserSign(userId)
        }
    }
}
