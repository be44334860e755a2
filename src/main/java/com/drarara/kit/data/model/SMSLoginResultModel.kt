package com.drarara.kit.data.model

import com.drarara.data.model.UserModel

import com.google.gson.annotations.SerializedName as b_2

/**
 * The annotation on needPictureAuth carries "isGraph", not the property's own name.
 */
data class SMSLoginResultModel(
    @field:b_2("isGraph")
    val needPictureAuth: Boolean,
    @field:b_2("user")
    val user: UserModel
)
