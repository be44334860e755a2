/*
 * Builds two web page URLs from the SDK's vcsHost, read once when WebApi is first used.
 */
package com.drarara.data.network

import com.drarara.data.DraraRaSDK

object WebApi {
    val TRANSACTION = "${DraraRaSDK.vcsHost}vcs/client/index.html#/busiPage"
    val REBUT_REASON = "${DraraRaSDK.vcsHost}vcs/client/index.html#/waitDealVideo"
}
