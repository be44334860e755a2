/*
 * Implements the camera operations by forwarding each one to a TRTCManager supplied through
 * setTRTCManager. Until that call, every operation does nothing and the camera is reported as
 * front-facing.
 */
package com.drarara.media.camera

import android.view.View
import com.tencent.rtmp.ui.TXCloudVideoView
import com.drarara.media.SnapshotListener
import com.drarara.media.trtc.TRTCManager

class TRTCCameraManager(
    private val cameraPreviewView: View,
) : CameraManager() {

    private var trtcManager: TRTCManager? = null


    override fun startPreview() {
        // Any preview view other than a TXCloudVideoView throws IllegalArgumentException, even
        // when no manager has been set.
        if (cameraPreviewView !is TXCloudVideoView) throw IllegalArgumentException("错误预览组件，请检查相机预览参数")
        trtcManager?.startTRTCPreview(true, cameraPreviewView)
    }

    override fun switchCamera(front: Boolean?) {
        // Null flips the current camera, so a front camera turns into false.
        val frontCamera = front ?: !isFrontCamera
        trtcManager?.switchCamera(frontCamera)
    }

    override fun onSnapshot(path: String?, listener: SnapshotListener) {
        trtcManager?.onSnapshot(path,listener)
    }

    fun setTRTCManager(manager: TRTCManager) {
        this.trtcManager = manager
    }

    override val isFrontCamera: Boolean get() = trtcManager?.isFrontCamera() ?: true

    override fun release() {
        trtcManager?.release()
    }
}
