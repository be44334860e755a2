package com.drarara.kit.data

// 登录用户ID
const val LOGIN_USER_ID = "login_user_id"

// 请求接口Token
const val USER_TOKEN = "user_token"

// 用户账号
const val USER_ACCOUNT = "user_account"

// 用户名称
const val USER_USERNAME = "user_username"

// 用户所属公司
const val USER_COMPANY_ID = "user_company_id"

// 用户所属公司名称
const val USER_COMPANY_NAME = "user_company_name"

// 用户所属代理商名称
const val USER_AGENCY_NAME = "user_agency_name"

// 用户所属渠道
const val USER_CHANNEL_ID = "user_channel_id"

// 用户所属渠道名称
const val USER_CHANNEL_NAME = "user_channel_name"

// 用户所属机构
const val USER_ORG_ID = "user_org_id"

// 视频上传仅Wifi下连接
const val USER_SETTINGS_VIDEO_UPLOAD_ONLY_WIFI = "user_settings_video_upload_only_wifi"

// 语音播报类型
const val USER_SETTINGS_VOICE_TYPE = "user_settings_voice_type"

// 语音播报速度
const val USER_SETTINGS_VOICE_SPEED = "user_settings_voice_speed"

// (历史)用户集合
const val HISTORY_USER_SET = "history_user_set"
