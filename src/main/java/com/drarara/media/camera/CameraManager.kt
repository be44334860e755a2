package com.drarara.media.camera

import com.drarara.media.SnapshotListener

/**
 * Sealed, so every subclass must sit in this package and module.
 */
sealed class CameraManager {
    /**
     * 开启预览
     */
    abstract fun startPreview()

    /**
     * 切换相机
     * @param front 是否使用前置
     */
    abstract fun switchCamera(front: Boolean? = null)

    /**
     * 拍摄快照
     * @param path 保存地址
     * @param listener 结果回调
     */
    abstract fun onSnapshot(path: String?, listener: SnapshotListener)

    /**
     * 是否为前置相机
     */
    abstract val isFrontCamera: Boolean

    /**
     * 释放相机
     */
    abstract fun release()
}
