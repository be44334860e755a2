/*
 * Connects one user to Tencent IM, logs that user in, receives text messages between two users as
 * JSON and sends model objects as JSON text. Construction starts SDK initialization and registers
 * a receive listener. When the SDK reports a connection, login runs with the current signature.
 * Login results, failure counts and signature expiry are reported to TencentIMListener. The isInit
 * and isLogin flags gate login and sendMessage. A signature renewed after expiry goes to
 * login(sig), and onDestroy removes the listener and uninitializes the SDK.
 */
package com.drarara.record.viewmodel.im

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.drarara.record.data.model.TencentSigModel

import timber.log.Timber

class TencentIMManager(
    private val applicationContext: Context,
    private val userId: String,
    private var sig: TencentSigModel,
    private val tencentIMListener: TencentIMListener
) {

    /**
     * 腾讯IM manager
     */
    private val manager = V2TIMManager.getInstance()

    /**
     * Set as soon as initSDK is called, before any connection result arrives, and cleared only by
     * onDestroy.
     */
    private var isInit = false
    /**
     * Set only by a successful login callback; cleared by login failure, being kicked offline,
     * signature expiry or onDestroy.
     */
    private var isLogin = false

    /**
     * 登录失败次数
     */
    private var loginErrorTimes = 0

    /**
     * 发送失败次数
     */
    private var sendErrorTimes = 0

    private var simpleMsgListener: V2TIMSimpleMsgListener? = null

    init {
        init()
        addMessageListener()
    }

    private fun addMessageListener() {
        val listener = object : V2TIMSimpleMsgListener() {
            override fun onRecvC2CTextMessage(msgID: String, sender: V2TIMUserInfo, text: String) {
                Timber.d("收到的 IM 消息：$text")
                try {
                    // A new Gson with IMJsonDeserializer is built for each message; text that
                    // fails to parse is logged and dropped, never reaching the listener.
                    val jsonObject = GsonBuilder().run {
                        registerTypeAdapter(TencentIMModel::class.java, IMJsonDeserializer())
                        create()
                    }.fromJson(text, TencentIMModel::class.java)
                    tencentIMListener.onRecvC2CTextMessage(msgID, sender.userID, jsonObject)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        simpleMsgListener = listener
        manager.addSimpleMsgListener(listener)
    }

    /**
     * 初始化 IM 相关参数
     */
    private fun init() {
        Timber.d("IM 开始初始化")
        V2TIMSDKConfig().apply {
            logLevel = V2TIMSDKConfig.V2TIM_LOG_INFO
        }.run {
            // This listener drives the rest of startup: onConnectSuccess calls login, so callers
            // need not log in themselves after construction.
            manager.initSDK(applicationContext, sig.sdkAppId, this, object : V2TIMSDKListener() {
                override fun onConnectFailed(code: Int, error: String) {
                    Timber.d("IM 初始化失败")
                    tencentIMListener.initError(error)
                }

                override fun onConnectSuccess() {
                    Timber.d("IM 初始化成功")
                    login()
                }

                override fun onConnecting() {
                    Timber.d("IM 初始化中...")
                }

                override fun onKickedOffline() {
                    isLogin = false
                    Timber.d("IM 被踢下线")
                }

                // Clearing isLogin lets a later login(sig) reach the SDK again instead of
                // returning early.
                override fun onUserSigExpired() {
                    isLogin = false
                    Timber.d("IM 用户签名过期")
                    tencentIMListener.sigExpired(userId)
                }

            })
        }
        isInit = true
    }

    /**
     * 登录IM
     */
    fun login() {
        // Before init this only starts initialization; the actual login follows from
        // onConnectSuccess.
        if (!isInit) {
            init()
            return
        }
        if (isLogin) {
            return
        }
        manager.login(userId, sig.userSig, object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                isLogin = false
                Timber.d("IM 登录失败，code: $code, message: $desc")
                // Counts consecutive failures and is reset to 0 on success, so the listener sees,
                // for example, 3 on the third failure in a row.
                loginErrorTimes += 1
                tencentIMListener.loginError(code, desc, loginErrorTimes)
            }

            override fun onSuccess() {
                isLogin = true
                Timber.d("IM 登录成功")
                loginErrorTimes = 0
                tencentIMListener.loginSucceed()
            }

        })
    }

    /**
     * Logs in again with a signature fetched anew after the old one expired.
     */
    fun login(sig: TencentSigModel) {
        this.sig = sig
        login()
    }

    fun onDestroy() {
        isInit = false
        isLogin = false
        simpleMsgListener?.let { manager.removeSimpleMsgListener(it) }
        simpleMsgListener = null
        manager.unInitSDK()
    }

    fun sendMessage(userId: String, model: IMModel) {
        // Messages are silently dropped while not logged in.
        if (!isLogin) {
            return
        }
        val data = Gson().toJson(model.toModel())
        Timber.d("请求发送的 IM 消息：$data, userId is $userId")
        manager.sendC2CTextMessage(data, userId, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onProgress(progress: Int) {
            }

            override fun onError(code: Int, desc: String) {
                Timber.d("IM 消息发送失败：i is $code,$data")
                // An error code of 20003 ends handling with no retry, no count increase and no
                // report.
                if (code == 20003) {
                    return
                }
                // Shared by all sends and reset only on success: failures raise it to 1 and 2,
                // each resent with this same callback, and the third makes it 3 and is reported
                // instead.
                sendErrorTimes += 1
                // 失败后最多重发到第 3 次
                if (sendErrorTimes < 3) {
                    manager.sendC2CTextMessage(data, userId, this)
                } else {
                    tencentIMListener.sendMessageError(desc, data, userId)
                }
            }

            override fun onSuccess(message: V2TIMMessage?) {
                Timber.d("发送的 IM 消息：$data")
                sendErrorTimes = 0
            }
        })
    }
}
