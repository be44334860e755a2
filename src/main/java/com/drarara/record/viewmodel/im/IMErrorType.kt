/*
 * Lists the IM stages that can fail: initialisation or login.
 */
package com.drarara.record.viewmodel.im

/**
 * IM 出错的环节：初始化或登录
 */
enum class IMErrorType {
    INIT,
    LOGIN
}
