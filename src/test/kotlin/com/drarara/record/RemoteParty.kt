package com.drarara.record

import com.drarara.data.type.RoleType
import com.drarara.data.type.toUserId
import com.drarara.record.data.RecordRepository
import com.drarara.test.AppSession
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.trtc.TRTCCloud
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * A remote party of a video call (the policyholder or the insured on their phone), played through
 * the stand-ins: it joins the TRTC room, logs in to the IM with its user signature from the
 * backend, reads what the app sends it ([received]) and sends its own messages ([send]).
 */
internal class RemoteParty(role: RoleType, room: Int) {
    val userId = role.toUserId(room)
    private val salesman = RoleType.SALESMAN.toUserId(room)
    private val im = V2TIMManager()

    /** The app's messages to this party, as JSON envelopes {type, typeDesc, data}. */
    val received = mutableListOf<JsonObject>()

    /** Joins the room and logs in to the IM. */
    fun join(): RemoteParty {
        logIn()
        TRTCCloud.remoteUserJoin(userId)
        joined += this
        return this
    }

    /** Logs in to the IM with a user signature fetched from the backend. */
    fun logIn() {
        val app = RuntimeEnvironment.getApplication()
        val sig = runBlocking { (RecordRepository(app).trtcUserSign(userId) as ResponseResult.Success).data }
        var loggedIn = false
        im.initSDK(app, sig.sdkAppId, V2TIMSDKConfig(), object : V2TIMSDKListener() {})
        im.addSimpleMsgListener(object : V2TIMSimpleMsgListener() {
            override fun onRecvC2CTextMessage(msgID: String, sender: V2TIMUserInfo, text: String) {
                received += JsonParser.parseString(text).asJsonObject
            }
        })
        im.login(userId, sig.userSig, object : V2TIMCallback {
            override fun onSuccess() { loggedIn = true }
            override fun onError(code: Int, desc: String) = error(desc)
        })
        AppSession.waitFor { loggedIn }
    }

    fun leave() {
        TRTCCloud.remoteUserLeave(userId)
        im.unInitSDK()
        joined -= this
    }

    /** The data of the last message of [type] the app sent this party. */
    fun last(type: Int): JsonObject? = received.lastOrNull { it["type"].asInt == type }?.getAsJsonObject("data")

    /** Sends the app a message of [type] with [data]. */
    fun send(type: Int, typeDesc: String, data: Map<String, Any?>) {
        val text = Gson().toJson(mapOf("type" to type, "typeDesc" to typeDesc, "data" to data))
        im.sendC2CTextMessage(text, salesman, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage) {}
            override fun onError(code: Int, desc: String) = error(desc)
        })
    }

    companion object {
        private val joined = mutableListOf<RemoteParty>()

        /** Every party still in a room leaves it (the TRTC stand-in's room outlives a test). */
        fun leaveAll() = joined.toList().forEach { it.leave() }
    }
}
