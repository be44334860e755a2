/*
 * Declares the callback for a remote user joining or leaving a room.
 */
package com.drarara.media.trtc

/**
 * 远端用户进入（isAdd为true）或离开房间
 */
fun interface UserEnterRoomCallback {
    fun userEnter(userId: String, isAdd: Boolean)
}
