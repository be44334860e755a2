/*
 * Wraps an AccountDataSource so that each account request runs on the IO dispatcher and hands its
 * ResponseResult back to the caller unchanged. Only the two login paths have a side effect: on
 * success they save the returned user through MMKVManager. Any later read of the saved login user
 * therefore depends on one of them having succeeded. Password login first builds a time-based MD5
 * signature instead of sending the password itself.
 */
package com.drarara.kit.data.repository

import android.content.Context

import com.drarara.data.model.UserModel
import com.drarara.data.util.DateTimeFormat
import com.drarara.data.util.getTimeFormat
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.data.api.account.LoginInfo
import com.drarara.kit.data.datasource.AccountDataSource
import com.drarara.kit.data.model.GraphModel
import com.drarara.kit.data.model.SMSResultModel
import com.drarara.kit.data.model.SMSVerifyResultModel
import com.drarara.kit.data.model.TypeModel
import com.drarara.kit.data.model.UserWrapModel
import com.weltevo.base.extension.encrypt
import com.weltevo.base.retrofit.common.ResponseResult

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * <p>
 * 登录数据仓库
 * </p>
 */
class AccountRepository(context: Context) {
    private val dataSource = AccountDataSource(context)
    private val mmkvManager = MMKVManager.getInstance()

    /**
     * Only called after a successful login result, so a failed attempt leaves any previously saved
     * user in place.
     */
    private fun setLoggedInUser(loggedInUser: UserModel) {
        mmkvManager.saveLoginUserModel(loggedInUser)
    }

    suspend fun getSMSGraph(): ResponseResult<GraphModel> {
        return withContext(Dispatchers.IO) {
            dataSource.getSMSGraph()
        }
    }

    suspend fun getType(phone: String): ResponseResult<TypeModel> {
        return withContext(Dispatchers.IO) {
            dataSource.getType(phone)
        }
    }

    suspend fun login(account: String, password: String): ResponseResult<UserModel> {
        return withContext(Dispatchers.IO) {
            val currentTime = Calendar.getInstance()
                .time
            // The same minute-resolution timestamp string feeds the signature and is also sent as
            // companyId, so both values must come from this single call.
            val entryDate = currentTime.getTimeFormat(DateTimeFormat.FORMAT_YMDHM)
            val timeMD5 = password.encrypt("MD5").lowercase()
            // The signature is md5(entryDate + md5(password)), with both digests lowercased, and
            // it is what goes into LoginInfo as the password field.
            val sign = (entryDate + timeMD5).encrypt("MD5").lowercase()
            val loginInfo = LoginInfo(
                account = account,
                password = sign,
                companyId = entryDate
            )
            val result = dataSource.login(loginInfo)

            // The result is returned as-is in either case, so the caller handles failures.
            if (result is ResponseResult.Success) {
                setLoggedInUser(result.data)
            }
            result
        }
    }

    suspend fun sendSMSCode(
        graphCode: String?,
        graphId: String?,
        smsType: String?,
        phone: String
    ): ResponseResult<SMSResultModel> {
        return withContext(Dispatchers.IO) {
            dataSource.sendSMSCode(
                graphCode,
                graphId,
                smsType,
                phone
            )
        }
    }

    suspend fun smsLogin(
        phone: String,
        token: String,
    ): ResponseResult<UserWrapModel> {
        return withContext(Dispatchers.IO) {
            val result = dataSource.smsLogin(phone, token)
            if (result is ResponseResult.Success) {
                // The token passed in is written onto the returned user before saving, replacing
                // whatever token the response carried, so the stored user holds the caller's
                // token.
                result.data.user.token = token
                setLoggedInUser(result.data.user)
            }
            result
        }
    }

    suspend fun verifySMSCode(
        phone: String,
        smsId: String,
        smsCode: String,
        graphId: String?,
        graphCode: String?,
        type: String,
        system: String
    ): ResponseResult<SMSVerifyResultModel> {
        return withContext(Dispatchers.IO) {
            dataSource.verifySMSCode(
                phone,
                smsId,
                smsCode,
                graphId,
                graphCode,
                type,
                system
            )
        }
    }
}
