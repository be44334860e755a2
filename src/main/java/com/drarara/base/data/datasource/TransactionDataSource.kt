/*
 * Wraps the calls of a remote transaction API and turns each raw response into a ResponseResult
 * that is either Success or Error. One TransactionApi client is built per instance and shared by
 * every method. Each method makes its call inside ResponseHandler().responseHandler and checks the
 * response code. On a non-zero code it first passes the code and message to
 * HttpConstants.errorHandle and then returns Error. On code 0 it returns Success. All methods are
 * suspend functions, so they must be called from a coroutine.
 */
package com.drarara.base.data.datasource

import android.content.Context

import com.drarara.base.data.api.transaction.TipsInfo
import com.drarara.base.data.api.transaction.TransactionApi
import com.drarara.base.data.api.transaction.UpdateTransactionNoInfo
import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.base.data.model.TransactionCategoryList
import com.drarara.data.DraraRaSDK
import com.drarara.data.datasource.BaseDataSource
import com.drarara.data.model.TipModel
import com.drarara.data.network.HttpConstants
import com.weltevo.base.retrofit.ResponseHandler
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.retrofit.common.RetrofitService

import java.util.ArrayList

/**
 * The internal constructor means only code in this module can create the data source; the context
 * is handed on to BaseDataSource.
 */
class TransactionDataSource internal constructor(context: Context) : BaseDataSource(context) {
    /**
     * DraraRaSDK.vcsHost is read once, when this property is initialized, so the client keeps
     * whatever host was set at construction time.
     */
    private val transactionApi = RetrofitService.create(
        DraraRaSDK.vcsHost,
        TransactionApi::class.java, arrayOf(headersInterceptor)
    )

    suspend fun obtainTransactionList(): ResponseResult<TransactionCategoryList> =
        ResponseHandler().responseHandler {
            transactionApi.obtainTransactionList().let { response ->
                if (response.code != 0) {
                    HttpConstants.errorHandle(response.code, response.message)
                    // The server's code is kept in the Error, and a fixed default text stands in
                    // when the message is null.
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                } else {
                    // Code 0 with null content is still treated as a failure: for example, code 0,
                    // content null and message null gives Error(1, default text).
                    response.content?.let { ResponseResult.Success(response.message, it) }
                        ?: ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }

    /**
     * Uses the same code and content checks as obtainTransactionList and returns the tip list
     * exactly as received.
     */
    suspend fun obtainTips(data: TipsInfo): ResponseResult<ArrayList<TipModel>> =
        ResponseHandler().responseHandler {
            transactionApi.obtainTips(data).let { response ->
                if (response.code != 0) {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                } else {
                    response.content?.let { ResponseResult.Success(response.message, it) }
                        ?: ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }

    /**
     * Success carries the String content from the response, so a code-0 reply without content
     * becomes Error with code 1.
     */
    suspend fun submit(info: MergeInfo): ResponseResult<String> =
        ResponseHandler().responseHandler {
            transactionApi.submit(info).let { response ->
                if (response.code != 0) {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                } else {
                    response.content?.let { ResponseResult.Success(response.message, it) }
                        ?: ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }

    /**
     * Follows the same pattern as submit, with the update info passed straight to the API.
     */
    suspend fun updateTransactionNo(info: UpdateTransactionNoInfo): ResponseResult<String> =
        ResponseHandler().responseHandler {
            transactionApi.updateTransactionNo(info).let { response ->
                if (response.code != 0) {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                } else {
                    response.content?.let { ResponseResult.Success(response.message, it) }
                        ?: ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }
    suspend fun sendSMS(businessNo:String, role:String, roomId:Int): ResponseResult<Unit> =
        ResponseHandler().responseHandler {
            // Unlike the other methods, this one ignores content, so a code-0 reply counts as
            // Success even when it has no body.
            transactionApi.sendSMS(businessNo, role, roomId).let { result ->
                if (result.code == 0) {
                    // The labelled return leaves only the responseHandler lambda and hands Success
                    // back as the lambda's result.
                    return@responseHandler ResponseResult.Success(result.message, Unit)
                }
                // This line is reached only for non-zero codes, and errorHandle runs before the
                // Error is built.
                HttpConstants.errorHandle(result.code, result.message)
                return@responseHandler ResponseResult.Error(result.code, result.message ?: "\u8bf7\u6c42\u5931\u8d25")
            }
        }

    /**
     * Uses the same code-then-content check as the other methods, keyed only by the transaction
     * number.
     */
    suspend fun delete(transactionNo: String): ResponseResult<String> =
        ResponseHandler().responseHandler {
            transactionApi.delete(transactionNo).let { response ->
                if (response.code != 0) {
                    HttpConstants.errorHandle(response.code, response.message)
                    ResponseResult.Error(response.code, response.message ?: "\u8bf7\u6c42\u5931\u8d25")
                } else {
                    response.content?.let { ResponseResult.Success(response.message, it) }
                        ?: ResponseResult.Error(1, response.message ?: "\u6570\u636e\u683c\u5f0f\u5f02\u5e38")
                }
            }
        }
}
