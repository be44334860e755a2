/*
 * Login reply from Gson; the JSON key isGraph fills needPictureAuth, alongside the returned user.
 */
package com.drarara.kit.data.model

import com.drarara.data.model.UserModel

import com.google.gson.annotations.SerializedName

data class SMSLoginResultModel(
    @field:SerializedName("isGraph")
    val needPictureAuth: Boolean,
    @field:SerializedName("user")
    val user: UserModel
)
