package com.drarara.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * token is the only mutable field and has no annotation; agencyName alone may be null.
 */
data class UserModel(
    var token: String,
    @b_2("id") val id : String,
    @b_2("account") val account : String,
    @b_2("username") val username : String,
    @b_2("orgName") val companyName : String,
    @b_2("agencyName") val agencyName : String?,
    @b_2("channelId") val channelId : String,
    @b_2("channelName") val channelName : String,
    @b_2("orgId") val orgId : String
)
