package com.drarara.data.entry

/**
 * @param agentCode      合作方code
 * @param agentName      合作方名称
 * @constructor Create [流量来源信息]
 */
class AgentInfo(
    val agentCode: String,
    val agentName: String,
    val agentChannelId: String,
    val agentOrgId: String
)
