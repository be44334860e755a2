/*
 * Callbacks for IM initialisation, login, sigExpired, send failures and received one-to-one
 * messages; the parsed model of a received message may be null.
 */
package com.drarara.record.viewmodel.im

interface TencentIMListener {
    fun initError(message: String?)

    fun loginSucceed()

    fun loginError(code: Int, desc: String?, nRetryTimes: Int)

    fun sigExpired(userId: String?)

    fun sendMessageError(userId: String?, errorCode: String, errorMessage: String)

    fun onRecvC2CTextMessage(msgID: String, sender: String, model: TencentIMModel?)
}
