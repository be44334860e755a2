package com.drarara.data.entry

/**
 * [token类]·
 */
data class VcsToken(
    /**
     * 上次登录的时间
     */
    val lastLoginTime: String,
    /**
     * 帐号
     */
    val account: String,
)
