/*
 * Wraps the shared TRTC SDK instance so one object can join a room, show registered remote users'
 * video, push texture frames from a renderer, forward audio frames, take snapshots and play TTS
 * clips as published music. The init block installs a room listener and an audio-frame listener.
 * The audio listener wraps local processed and remote frames for audioFrameListener, and wraps the
 * full mix for trtcMixAudioListener. Remote views start only for users supplied through
 * addRemoteViewBeans, and only while bTRTCing is set by enterRoom. release tears everything down
 * once and destroys the shared instance.
 */
package com.drarara.media.trtc

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGLContext
import android.os.Bundle
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.drarara.media.SnapshotListener
import com.drarara.media.data.PreviewAndUserModel
import com.drarara.media.record.AudioFrame
import java.nio.ByteBuffer
import java.util.Random
import java.util.concurrent.Executors

class TRTCManager(val context: Context) : VideoFrameListener {
    private val mTRTCCloud: TRTCCloud
    /**
     * One worker thread, so custom video frames are sent in the order onFrameAvailable receives
     * them; release calls shutdownNow, which drops frames still queued.
     */
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()

    /**
     * Replaced as a whole by addRemoteViewBeans and searched by userId whenever a remote user's
     * video availability changes.
     */
    private val trtcRemoteViewBeans = arrayListOf<PreviewAndUserModel>()
    var userEnterRoom: UserEnterRoomCallback? = null
    var audioFrameListener: AudioFrameListener? = null
    var trtcMixAudioListener: AudioFrameListener? = null

    /**
     * TTS的默认播放音效ID
     */
    private var ttsPlayIds = arrayListOf<Int>()

    init {
        mTRTCCloud = TRTCCloud.sharedInstance(context)
        mTRTCCloud.run {
            setListener(TRTCCloudImplListener())
            setAudioFrameListener(object  : TRTCCloudListener.TRTCAudioFrameListener  {
                override fun onCapturedRawAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame?) {

                }

                override fun onLocalProcessedAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame?) {
                    frame?.let {
                        // ByteBuffer.wrap shares frame.data without copying and covers the whole
                        // array from offset 0.
                        val audioFrame = AudioFrame(ByteBuffer.wrap(frame.data), 0, frame.data.size, frame.sampleRate, frame.channel)
                        // A null userId marks the local processed stream, so listeners can tell it
                        // apart from remote frames, which carry the sender's id.
                        audioFrameListener?.onAudioFrameAvailable(null, audioFrame)
                    }
                }

                override fun onRemoteUserAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame?, userId: String?) {
                    frame?.let {
                        // Remote frames without a userId are dropped.
                        userId?.let {
                            val audioFrame = AudioFrame(ByteBuffer.wrap(frame.data), 0, frame.data.size, frame.sampleRate, frame.channel)
                            audioFrameListener?.onAudioFrameAvailable(userId, audioFrame)
                        }
                    }
                }

                override fun onMixedPlayAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame?) {

                }

                override fun onMixedAllAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame?) {
                    frame?.let {
                        val audioFrame = AudioFrame(ByteBuffer.wrap(frame.data), 0, frame.data.size, frame.sampleRate, frame.channel)
                        // The full mix goes to a separate listener, also with a null userId.
                        trtcMixAudioListener?.onAudioFrameAvailable(null, audioFrame)
                    }
                }
            })
        }
    }

    /**
     * Replaces rather than merges; call it before remote video arrives, because the lookup happens
     * when the availability event fires.
     */
    fun addRemoteViewBeans(previewAndUserModels : List<PreviewAndUserModel>){
        trtcRemoteViewBeans.clear()
        trtcRemoteViewBeans.addAll(previewAndUserModels)
    }

    /**
     * 进入TRTC房间
     */
    fun enterRoom(trtcParamBean: TRTCParamBean, userEnterRoomCallback: UserEnterRoomCallback) {
        // Kept so the room listener can report remote users; release sets it back to null.
        this.userEnterRoom = userEnterRoomCallback
        val trtcParams = TRTCCloudDef.TRTCParams().also {
            it.sdkAppId = trtcParamBean.appId
            it.userId = trtcParamBean.userId
            it.roomId = trtcParamBean.roomId
            it.userSig = trtcParamBean.userSig
            it.role = 20
        }
        mTRTCCloud.run {
            setDefaultStreamRecvMode(true, true)
            setGSensorMode(1)
            setAudioCaptureVolume(100)
            setVideoEncoderMirror(false)
            setLocalViewMirror(0)
            val renderParams = TRTCCloudDef.TRTCVideoEncParam().also {
                it.videoFps = 15
                it.videoBitrate = 3600
                it.videoResolutionMode = 0
                it.enableAdjustRes = false //不开启自动调整分辨率
            }
            setVideoEncoderParam(renderParams)
            val videoFillParams = TRTCCloudDef.TRTCRenderParams().also {
                it.fillMode = 1
            }
            setLocalRenderParams(videoFillParams)
            val netWorkMode = TRTCCloudDef.TRTCNetworkQosParam().also {
                it.controlMode = 1
                it.preference = 2
            }
            setNetworkQosParam(netWorkMode)
            setPriorRemoteVideoStreamType(0)
            setSystemVolumeType(2)
            // This later call with true overrides the false set above.
            setVideoEncoderMirror(true)
            setAudioRoute(0)
            enterRoom(trtcParams, 0)
        }
        // Set after the SDK enterRoom call; onUserVideoAvailable ignores events while this is
        // false.
        bTRTCing = true
    }

    /**
     * 退出TRTC房间
     */
    fun exitRoom() {
        // Cleared before leaving, so later availability callbacks no longer start or stop views.
        bTRTCing = false
        mTRTCCloud.exitRoom()
    }

    private var bTRTCing = false
    inner class TRTCCloudImplListener : TRTCCloudListener() {
        override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {
            super.onError(errCode, errMsg, extraInfo)
            // On this single error code the manager leaves the room, which also clears bTRTCing.
            if (errCode == -3301) {
                exitRoom()
            }
        }

        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            super.onUserVideoAvailable(userId, available)
            if (!bTRTCing) return
            userId?.let { id ->
                val currRemote = trtcRemoteViewBeans.find { it.userId == id }
                // userEnter fires only for registered users; start and stop still run for others,
                // and for them startRemoteView finds no bean and does nothing.
                currRemote?.let {
                    userEnterRoom?.userEnter(userId, available)
                }
                if (available) {
                    startRemoteView(userId)
                    return
                }
                stopRemoteView(id)
            }
        }

        /**
         * 播放远端用户的视频流
         */
        private fun startRemoteView(userId: String?) {
            val currRemote = trtcRemoteViewBeans.find { it.userId == userId }
            currRemote?.let { p ->
                p.preview?.let {
                    // Previews of any other view type are skipped silently.
                    if (it is TXCloudVideoView) {
                        mTRTCCloud.startRemoteView(p.userId, 1, it)
                    }
                }
            }
        }

        /**
         * 关闭远端用户的视频流
         */
        private fun stopRemoteView(userId: String?) {
            mTRTCCloud.stopRemoteView(userId, 1)
        }
    }

    /**
     * 开启本地视频播放
     */
    fun startTRTCPreview(isFront: Boolean, previewView: TXCloudVideoView) {
        mTRTCCloud.startLocalPreview(isFront, previewView)
    }

    /**
     * 切换摄像头
     */
    fun switchCamera(isFront : Boolean?){
        // A null argument flips the current camera, so with the front camera active it calls
        // switchCamera(false).
        mTRTCCloud.deviceManager.switchCamera(isFront ?: !isFrontCamera())
    }

    /**
     * 当前是否是前置摄像头
     */
    fun isFrontCamera() : Boolean{
        return mTRTCCloud.deviceManager.isFrontCamera
    }

    /**
     * 开启本地音频流
     */
    fun startLocalAudio(){
        // Fixes the format of frames reaching onLocalProcessedAudioFrame at 16000 Hz mono, and
        // sets it before capture starts.
        val sampleFormat = TRTCCloudDef.TRTCAudioFrameCallbackFormat()
        sampleFormat.sampleRate = 16000
        sampleFormat.channel = 1
        sampleFormat.samplesPerCall = 20
        mTRTCCloud.setLocalProcessedAudioFrameCallbackFormat(sampleFormat)
        mTRTCCloud.startLocalAudio(1)
    }

    /**
     * 从屏幕取帧数据，然后发送到TRTC。
     */
    inner class SendVideoFrameThread(textureId: Int, eglContext: EGLContext, width: Int, height: Int) : Runnable {
        /**
         * Built in the constructor on the caller's thread, so the texture id, EGL context and size
         * are captured when onFrameAvailable runs; run only sends the frame.
         */
        val trtcVideoFrame: TRTCCloudDef.TRTCVideoFrame = TRTCCloudDef.TRTCVideoFrame().also {
            it.texture = TRTCCloudDef.TRTCTexture()
            it.texture.textureId = textureId//纹理 ID
            it.texture.eglContext14 = eglContext//OpenGL 上下文
            it.width = width//纹理宽度
            it.height = height//纹理高度
            it.pixelFormat = 2//纹理数据格式
            it.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE//数据结构
            it.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180//顺时针旋转角度
        }

        override fun run() {
            mTRTCCloud.sendCustomVideoData(trtcVideoFrame)
        }
    }

    override fun onFrameAvailable(textureId: Int, eglContext: EGLContext, width: Int, height: Int) {
        // After release, frames are dropped instead of being handed to the shut-down executor,
        // whose execute would throw RejectedExecutionException.
        if (released) return
        singleThreadExecutor.execute(SendVideoFrameThread(textureId, eglContext, width, height))
    }

    fun onSnapshot(userId: String?, listener: SnapshotListener) {
        // Captures the big stream of userId and hands the result, which may be null, to the
        // listener through deliverSnapshot.
        mTRTCCloud.snapshotVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) { bitmap ->
            deliverSnapshot(listener, bitmap)
        }
    }

    private var released = false

    /**
     * Only the first call tears down; later ones (stopRecord, release and onDestroyView reach it
     * more than once) would use the destroyed instance.
     */
    fun release() {
        if (released) return
        released = true
        // The executor is shut down first, so queued sends are discarded before the shared
        // instance is destroyed.
        singleThreadExecutor.shutdownNow()
        mTRTCCloud.run {
            stopPublishing()
            stopLocalPreview()
            stopLocalAudio()
        }
        TRTCCloud.destroySharedInstance()
        // Clearing the callbacks stops the manager from handing frames or room events to callers
        // after teardown.
        userEnterRoom = null
        audioFrameListener = null
        trtcMixAudioListener = null
    }

    /**
     * 播放音頻的文件路徑
     *
     * 同一时刻只能播放一条TTS的声音，如果之前已经有播放了，就先停止之前的声音
     *
     */
    fun playTTS(path : String){
        // Stopping every recorded clip first keeps at most one TTS playing at a time.
        stopTTS()
        // The random id is recorded in ttsPlayIds so that pause, resume and stop can address this
        // clip later.
        val musicParam = TXAudioEffectManager.AudioMusicParam((kotlin.math.abs((Random().nextInt())).plus(1)).also {
            ttsPlayIds.add(it)
        }, path)
        // Published music is mixed into the outgoing audio as well as played locally.
        musicParam.publish = true //同时传到远端，对此远端可以听到
        musicParam.loopCount = 0
        mTRTCCloud.audioEffectManager.startPlayMusic(musicParam)
    }

    /**
     * 恢复上一条TTS的音频播放。
     *
     */
    fun resumeTTS(){
        // Acts only on the most recent id; after stopTTS the list is empty, so this does nothing.
        ttsPlayIds.lastOrNull()?.let {
            mTRTCCloud.audioEffectManager.resumePlayMusic(it)
        }
    }

    /**
     *  停止TTS
     *  停止这一路背景音乐的播放。
     */
    fun stopTTS(){
        // Stops every recorded id, not just the last one, then forgets them all.
        ttsPlayIds.forEach {
            mTRTCCloud.audioEffectManager.stopPlayMusic(it)
        }
        ttsPlayIds.clear()
    }

    /**
     * 暂停上一条TTS的音频播放
     *
     */
    fun pauseTTS() {
        ttsPlayIds.lastOrNull()?.let {
            mTRTCCloud.audioEffectManager.pausePlayMusic(it)
        }
    }

    companion object {
        @JvmStatic
        fun deliverSnapshot(listener: SnapshotListener, bitmap: Bitmap?) {
            // Passes the bitmap, possibly null, straight to the listener.
            listener.onSnapshotComplete(bitmap)
        }
    }
}
