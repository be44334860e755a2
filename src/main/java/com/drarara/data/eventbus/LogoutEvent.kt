package com.drarara.data.eventbus

/**
 * 退出登录事件。
 */
class LogoutEvent
