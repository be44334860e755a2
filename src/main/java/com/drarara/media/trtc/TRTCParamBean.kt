/*
 * Holds the app id, user, room and signature that enterRoom copies.
 */
package com.drarara.media.trtc

data class TRTCParamBean(val appId : Int,
                         val userId : String,
                         val roomId : Int,
                         val userSig: String)
