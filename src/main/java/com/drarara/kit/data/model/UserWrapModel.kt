package com.drarara.kit.data.model

import com.drarara.data.model.UserModel

import com.google.gson.annotations.SerializedName

/**
 * @description: 登录user包装类
 */
data class UserWrapModel(
    @SerializedName("user")
    val user: UserModel
)
