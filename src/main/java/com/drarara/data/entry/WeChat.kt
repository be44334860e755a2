package com.drarara.data.entry

/**
 * [微信功能类]
 */
data class WeChat constructor(val appId: String, val miniProgramId: String, val miniProgramType: MiniProgramType, val webpageUrl: String)
