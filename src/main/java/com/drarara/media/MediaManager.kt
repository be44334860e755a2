/*
 * Coordinates one real-time room session with screen recording, volume metering, speech
 * recognition and face recognition, all backed by a single TRTCManager. Recording takes a fixed
 * order: startScreenCapture stores size, dpi and path and asks for permission, onActivityResult
 * builds the muxer and encoders and hands the video encoder to the virtual display, then
 * startRecord and stopRecord drive the muxer. Once startAudioCapture runs, mixed room audio feeds
 * the audio encoder and the volume meter, while local audio feeds the speech recognizer. The list
 * of preview models collected at construction and in startTrtc decides which previews face
 * recognition watches.
 */
package com.drarara.media

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.tencent.rtmp.ui.TXCloudVideoView
import com.drarara.media.camera.CameraManager
import com.drarara.media.camera.TRTCCameraManager
import com.drarara.media.data.PreviewAndUserModel
import com.drarara.media.data.UserType
import com.drarara.media.face.FaceManager
import com.drarara.media.face.FrameType
import com.drarara.media.face.OnFaceRecognizeCallback
import com.drarara.media.face.OnNeedScreenData
import com.drarara.media.record.AudioFrame
import com.drarara.media.record.MediaEncoder
import com.drarara.media.record.MediaMuxerWrapper
import com.drarara.media.record.MediaTRTCAudioEncoder
import com.drarara.media.record.MediaVideoEncoder
import com.drarara.media.screen.ScreenCapture
import com.drarara.media.trtc.AudioFrameListener
import com.drarara.media.trtc.TRTCManager
import com.drarara.media.trtc.TRTCParamBean
import com.drarara.media.trtc.UserEnterRoomCallback
import com.drarara.media.util.VoiceVolumeUtil
import com.drarara.media.voice.OnVoiceASRListener
import com.drarara.media.voice.VoiceManager

import java.io.IOException
import java.nio.ByteBuffer

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Starts with one preview model; the camera is linked to the room manager only for a TRTC camera
 * drawing into a TXCloudVideoView.
 */
class MediaManager(
    context: Context,
    val cameraManager: CameraManager,
    previewAndUserModel: PreviewAndUserModel
) {
    /**
     * Receives one averaged level after every ten positive volume readings, posted from the audio
     * callback.
     */
    val volume = MutableLiveData<Double>()

    /**
     * Must follow startScreenCapture, because prepare reads the path it sets.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        recordCallback: MediaMuxerWrapper.MediaRecordCallback
    ) {
        // Another request's result leaves the recording as it is.
        if (requestCode != ScreenCapture.REQUEST_CODE) return
        // Null when building the muxer fails, so the display then gets no encoder.
        val encoder = prepare(recordCallback)
        ScreenCapture.onActivityResultAndInitVirtualDisplay(
            requestCode, resultCode, intent, ScreenCapture.SurfaceBean(
                screenRecordWidth, screenRecordHeight,
                densityDpi, encoder
            )
        )
    }

    /**
     * Until onActivityResult creates the audio encoder, mixed frames only reach the volume meter
     * and are not recorded.
     */
    fun startAudioCapture(applicationContext: Context) {
        trtcManager.startLocalAudio()
        // Mixed audio goes to the recorder and drives the volume level
        trtcManager.trtcMixAudioListener = AudioFrameListener { text: String?, audioFrame: AudioFrame ->
            mediaTRTCAudioEncoder?.addAudioData(audioFrame)
            calcVolume(audioFrame.buffer)
        }
        // Local audio frames feed speech recognition
        trtcManager.audioFrameListener = AudioFrameListener { text: String?, audioFrame: AudioFrame ->
            voiceManager?.writeAudioData(
                text,
                audioFrame.sampleRate,
                audioFrame.channel,
                audioFrame.buffer.array()
            )
        }
    }

    /**
     * Set only in prepare; startRecord and stopRecord check that it is initialized before use.
     */
    private lateinit var mediaMuxerRecord: MediaMuxerWrapper
    /**
     * Shared by both encoders and ignores their prepared and stopped events.
     */
    private val mMediaEncoderListener: MediaEncoder.MediaEncoderListener =
        object : MediaEncoder.MediaEncoderListener {
            override fun onPrepared(encoder: MediaEncoder) {}
            override fun onStopped(encoder: MediaEncoder) {}
        }
    private lateinit var path: String
    /**
     * These stay 0 until startScreenCapture stores the caller's values.
     */
    private var screenRecordWidth = 0
    private var screenRecordHeight = 0
    private var densityDpi = 0
    /**
     * Read on the audio callback, so it is null-checked there until prepare sets it.
     */
    private var mediaTRTCAudioEncoder: MediaTRTCAudioEncoder? = null
    /**
     * Both encoders are built on the new muxer before its prepare call; on IOException the caller
     * gets null if the muxer failed, or the video encoder if a later step failed.
     */
    private fun prepare(recordCallback: MediaMuxerWrapper.MediaRecordCallback): MediaVideoEncoder? {
        var videoEncoder: MediaVideoEncoder? = null
        try {
            // If this throws, the lateinit muxer may stay unset; startRecord then does nothing.
            mediaMuxerRecord = MediaMuxerWrapper(path, recordCallback)
            videoEncoder = MediaVideoEncoder(
                mediaMuxerRecord, mMediaEncoderListener,
                screenRecordWidth,
                screenRecordHeight
            )
            mediaTRTCAudioEncoder = MediaTRTCAudioEncoder(mediaMuxerRecord, mMediaEncoderListener)
            mediaMuxerRecord.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return videoEncoder
    }

    private val scope = MainScope()
    /**
     * Holds the constructor's model plus every model passed to startTrtc; duplicates are not
     * filtered out.
     */
    private val previewAndUsers = ArrayList<PreviewAndUserModel>()

    fun startTrtc(
        previewAndUserModels: List<PreviewAndUserModel>,
        trtcParamBean: TRTCParamBean,
        userEnterRoomCallback: UserEnterRoomCallback
    ) {
        // Remote views are registered before entering the room.
        previewAndUsers.addAll(previewAndUserModels)
        trtcManager.addRemoteViewBeans(previewAndUserModels)
        trtcManager.enterRoom(trtcParamBean, userEnterRoomCallback)
    }

    val trtcManager: TRTCManager = TRTCManager(context)
    private var voiceManager: VoiceManager? = null
    private var faceManager: FaceManager? = null

    /**
     * Each call overwrites the stored path and dimensions; the permission result comes back
     * through onActivityResult.
     */
    fun startScreenCapture(
        activity: AppCompatActivity,
        width: Int,
        height: Int,
        dpi: Int,
        destinationFile: String,
        listener: ScreenCapture.ScreenCaptureListener
    ) {
        this.path = destinationFile
        this.screenRecordHeight = height
        this.screenRecordWidth = width
        this.densityDpi = dpi
        ScreenCapture.init(activity, listener, trtcManager)
        ScreenCapture.requestScreenCapture(activity)
    }

    fun startAudioRecognize(
        context: Context, appId: Int, projectId: Int, secretId: String, secretKey: String,
        token: String, originUserId: String?, onVoiceASRListener: OnVoiceASRListener
    ) {
        // Made anew each time, so the current temporary credentials are used.
        voiceManager?.release()
        voiceManager = VoiceManager(context, appId, projectId, secretId, secretKey, token)
        voiceManager?.startVoiceASR(originUserId, onVoiceASRListener)
    }

    /**
     * For a local frame type, only the first LOCAL model is watched, and recognition still starts
     * if there is none; for a screen frame type, every model is watched and screen frames come
     * from ScreenCapture.
     */
    fun startFaceRecognize(frameType: FrameType, onFaceRecognizeCallback: OnFaceRecognizeCallback) {
        // Created once; each call brings its own callback.
        if (faceManager == null) {
            faceManager = FaceManager(onFaceRecognizeCallback)
        }
        faceManager?.onFaceRecognizeCallback = onFaceRecognizeCallback
        when (frameType) {
            FrameType.LOCAL_FRAME -> {
                val model = previewAndUsers.firstOrNull {
                    it.userType == UserType.LOCAL
                }
                if (model != null) {
                    faceManager?.addPreview(model)
                }
            }
            FrameType.SCREEN_FRAME -> {
                for (previewAndUserModel in previewAndUsers) {
                    faceManager?.addPreview(previewAndUserModel)
                }
                ScreenCapture.screenFrameListener = faceManager
                // Screen data is cut only when the face manager asks for it.
                faceManager?.onNeedScreenData = OnNeedScreenData { ScreenCapture.cutScreen() }
            }
        }
        faceManager?.startFaceRecognize(frameType)
    }

    /**
     * The recognizer is kept, so release still frees it later.
     */
    fun stopAudioRecognize() {
        if (voiceManager != null) {
            voiceManager!!.stopVoiceASR()
        }
    }

    fun stopFaceRecognize() {
        faceManager?.stopFaceRecognize()
    }

    /**
     * Setting face and voice managers to null lets later start calls build new ones; an active
     * recording is not stopped here.
     */
    fun release() {
        ScreenCapture.release()
        trtcManager.release()
        if (faceManager != null) {
            faceManager!!.release()
            faceManager = null
        }
        if (voiceManager != null) {
            voiceManager!!.release()
            voiceManager = null
        }
        cameraManager.release()
        scope.cancel()
    }

    fun saveVideoThumbnail(imagePath: String) {
        ScreenCapture.cutVideoImage(imagePath)
    }

    /**
     * Runs after previewAndUsers and trtcManager in declaration order, so both already exist here.
     */
    init {
        previewAndUsers.add(previewAndUserModel)
        if (cameraManager is TRTCCameraManager) {
            if (previewAndUserModel.preview is TXCloudVideoView) {
                cameraManager.setTRTCManager(trtcManager)
            }
        }
    }

    /**
     * Does nothing until onActivityResult has prepared a muxer.
     */
    fun startRecord() {
        if (::mediaMuxerRecord.isInitialized) {
            mediaMuxerRecord.startRecord()
        }
    }

    fun stopRecord() {
        if (::mediaMuxerRecord.isInitialized) {
            mediaMuxerRecord.stopRecord()
        }
        // Rendering stops even if no muxer was ever built.
        ScreenCapture.stopRender()
    }

    fun stopTrtc() {
        trtcManager.exitRoom()
    }

    /**
     * Counters live on VoiceVolumeUtil, so every caller shares them; only readings above 0 are
     * counted, so a zero reading never moves the count. For example, ten positive readings summing
     * to 500 give an average of 50, so 40 is posted and all counters reset.
     */
    private fun calcVolume(audioBuffer: ByteBuffer) {
        val volume: Double = VoiceVolumeUtil.doublecalculateVolume(audioBuffer.array())
        if (volume > 0) {
            VoiceVolumeUtil.mAverageVolume += volume
            VoiceVolumeUtil.count++
        }
        if (volume > VoiceVolumeUtil.mPeakVolume) {
            VoiceVolumeUtil.mPeakVolume = volume
        }
        if (VoiceVolumeUtil.count == 10) {
            val value: Double = VoiceVolumeUtil.mAverageVolume / VoiceVolumeUtil.count
            this.volume.postValue(value - 10)
            VoiceVolumeUtil.mAverageVolume = 0.0
            VoiceVolumeUtil.mPeakVolume = 0.0
            VoiceVolumeUtil.count = 0
        }
    }
}
