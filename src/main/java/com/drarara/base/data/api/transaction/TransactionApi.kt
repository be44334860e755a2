/*
 * Declares Retrofit suspend calls for transaction work: listing, deleting by number through a path
 * segment, replacing an insurance number, submitting merged data, fetching tips and requesting an
 * SMS code. Bodies are serialized from the data classes passed in, and every result arrives inside
 * BaseResponse with a nullable payload.
 */
package com.drarara.base.data.api.transaction

import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.base.data.model.TransactionCategoryList
import com.drarara.data.model.TipModel
import com.drarara.data.network.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.ArrayList

interface TransactionApi {

    /**
     * 查询交易列表
     */
    @GET("vcs/api/transaction/getInsuranceAppSearchListByUser")
    suspend fun obtainTransactionList(): BaseResponse<TransactionCategoryList?>

    /**
     * 删除交易
     */
    @GET("vcs/api/transaction-todo/del/{transactionNo}")
    suspend fun delete(@Path("transactionNo") transactionNo: String): BaseResponse<String?>

    /**
     * 更新 insuranceNo
     */
    @POST("vcs/api/transaction-todo/update/insuranceNo")
    suspend fun updateTransactionNo(@Body info: UpdateTransactionNoInfo): BaseResponse<String?>

    /**
     * 提交交易
     */
    @POST("vcs/api/transaction/commit/app")
    suspend fun submit(@Body mergeInfo: MergeInfo): BaseResponse<String?>

    /**
     * 系统提示
     */
    @POST("vcs/api/tips")
    suspend fun obtainTips(@Body info: TipsInfo): BaseResponse<ArrayList<TipModel>?>

    /**
     * Issues a GET with transactionNo passed as the businessNo query parameter, along with role
     * and roomId; the payload type is left as Any.
     */
    @GET("vcs/api/code/message")
    suspend fun sendSMS(
        @Query("businessNo") transactionNo: String,
        @Query("role") role: String,
        @Query("roomId") roomId: Int,
    ): BaseResponse<Any?>

}
