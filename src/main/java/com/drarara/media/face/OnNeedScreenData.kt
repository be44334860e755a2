/*
 * FaceManager calls this to ask for the next screen frame.
 */
package com.drarara.media.face

/**
 * 当需要进行屏幕数据时回调
 */
fun interface OnNeedScreenData {
    fun onNeedScreenData()
}
