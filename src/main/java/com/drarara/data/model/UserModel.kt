/*
 * Profile of the logged-in user, filled by Gson from JSON keys. Only token is var, so it can be
 * reassigned after the object is built.
 */
package com.drarara.data.model

import com.google.gson.annotations.SerializedName

data class UserModel(
    var token: String,
    @SerializedName("id") val id : String,
    @SerializedName("account") val account : String,
    @SerializedName("username") val username : String,
    @SerializedName("orgName") val companyName : String,
    @SerializedName("agencyName") val agencyName : String?,
    @SerializedName("channelId") val channelId : String,
    @SerializedName("channelName") val channelName : String,
    @SerializedName("orgId") val orgId : String
)
