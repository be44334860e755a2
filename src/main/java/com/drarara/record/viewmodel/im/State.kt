/*
 * Lifecycle states that Gson reads and writes as the lowercase strings start, success and fail.
 */
package com.drarara.record.viewmodel.im

import com.google.gson.annotations.SerializedName as SerialName

enum class State {
    @SerialName("start")
    Start,

    @SerialName("success")
    SUCCESS,

    @SerialName("fail")
    FAIL;
}
