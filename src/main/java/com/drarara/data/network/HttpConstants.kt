/*
 * Holds server status codes and turns two of them into app-wide EventBus events. errorHandle posts
 * a LogoutEvent for 401 and a VersionEvent for 402. Every other code, including success, is
 * ignored.
 */
package com.drarara.data.network

import com.drarara.data.eventbus.LogoutEvent
import com.drarara.data.eventbus.VersionEvent

import org.greenrobot.eventbus.EventBus

object HttpConstants {
    const val HTTP_CODE_SUCCESS = 0 // 成功
    const val HTTP_CODE_FAILED = 500 // 普通错误
    const val HTTP_CODE_NOT_FOUND = 404
    const val HTTP_CODE_TOKEN_TIMEOUT = 401 // 登录过期
    const val HTTP_CODE_VERSION_TOO_LOW = 402 // 当前版本过低
    const val HTTP_CODE_MERGE_UPLOAD_ID_NOT_FOUND = 902

    fun errorHandle(code: Int, message: String?) {
        when (code) {
            HTTP_CODE_TOKEN_TIMEOUT -> {
                // Posted on the default bus, so whichever subscriber is registered there does the
                // logout, not the caller.
                EventBus.getDefault().post(LogoutEvent())
            }
            HTTP_CODE_VERSION_TOO_LOW -> {
                EventBus.getDefault().post(VersionEvent())
            }
            else -> {}
        }
    }
}
