/*
 * Runs streaming speech recognition with the Tencent AAI SDK, using audio that the caller pushes
 * in. startVoiceASR, writeAudioData and stopVoiceASR each queue a Runnable on one single-thread
 * executor, so start, writes and stop run in call order. Incoming audio is reduced to 16 kHz mono
 * 16-bit and placed in AudioDataSource, which the SDK reads. SDK callbacks reach the manager
 * through weak references. The first result of a session is forwarded to OnVoiceASRListener, gated
 * by hasResult, and a failure reports an empty string.
 */
package com.drarara.media.voice

import android.content.Context
import com.tencent.aai.AAIClient
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.config.ClientConfiguration
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import com.tencent.aai.model.type.AudioRecognizeConfiguration
import uc.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class VoiceManager(
    applicationContext: Context,
    appId: Int,
    projectId: Int,
    secretId: String,
    secretKey: String,
    token: String? = null
) {
    private val dataSource = AudioDataSource()
    /**
     * Built on first access, which happens on the executor thread when the first session starts.
     */
    private val audioRecognizeConfiguration: AudioRecognizeConfiguration by lazy {
        AudioRecognizeConfiguration.Builder()
            .sliceTime(600)//语音分片时长 600ms
            .setSilentDetectTimeOut(true)//开启静音检测超时
            .minAudioFlowSilenceTime(200)
            .audioFlowSilenceTimeOut(3 * 1000)//客户端判断当前无语音输入的等待时长，超过该时长，终止本轮语音识别，并回调。
            .build()
    }

    /**
     * Owner of the current session: writeAudioData drops buffers whose userId differs, and a null
     * userId matches only null.
     */
    private var userId: String? = null

    private val aaiClient: AAIClient
    /**
     * Assigned only in StartVoiceThread, so stopVoiceASR must follow a startVoiceASR because
     * StopVoiceThread reads this request.
     */
    private lateinit var audioRecognizeRequest: AudioRecognizeRequest

    /**
     * Runs start, write and stop tasks one at a time in the order they were submitted; once
     * release shuts it down, later calls are skipped without error.
     */
    private val singleThreadExecutor = Executors.newSingleThreadExecutor() //创建单线程池

    // 回调
    internal var onVoiceASRListener: OnVoiceASRListener? = null

    // 是否有结果
    internal val hasResult = AtomicBoolean(false)

    init {
        // Uses the SDK constructor that takes a temporary token when one is given; both branches
        // build a LocalCredentialProvider from secretKey.
        aaiClient = if (token == null) {
            AAIClient(
                applicationContext, appId, projectId, secretId, secretKey,
                LocalCredentialProvider(secretKey)
            )
        } else {
            AAIClient(
                applicationContext, appId, projectId, secretId, secretKey,
                token, LocalCredentialProvider(secretKey)
            )
        }
        // 设置最大并发录音识别请求数量为1
        ClientConfiguration.setMaxAudioRecognizeConcurrentNumber(1)
    }

    /**
     * The SDK client is released at once, but shutdown does not cancel queued tasks, so pending
     * start, write or stop tasks still run afterwards.
     */
    fun release() {
        aaiClient.release()
        if (!singleThreadExecutor.isShutdown) {
            singleThreadExecutor.shutdown()
        }
        onVoiceASRListener = null
    }

    /**
     * 开始识别
     */
    fun startVoiceASR(userId: String?, onVoiceASRListener: OnVoiceASRListener) {
        // Both fields are set on the caller's thread before the start task is queued, so audio for
        // this userId passes the writeAudioData check right away; AudioDataSource still drops it
        // until its start has been called.
        this.userId = userId
        this.onVoiceASRListener = onVoiceASRListener
        if (!singleThreadExecutor.isShutdown) {
            singleThreadExecutor.execute(StartVoiceThread())
        }
    }

    /**
     * 停止识别
     */
    fun stopVoiceASR() {
        // Queued behind any pending writes, so audio submitted earlier reaches the data source
        // before the stop request.
        if (!singleThreadExecutor.isShutdown) {
            singleThreadExecutor.execute(StopVoiceThread())
        }
    }

    /**
     * 发送数据
     */
    fun writeAudioData(userId: String?, sampleRate: Int, channelCount: Int, buffer: ByteArray) {
        if (this.userId == userId) {
            if (!singleThreadExecutor.isShutdown) {
                // Downsampling happens in the WriteAudioDataThread constructor on the calling
                // thread; only the append to the data source runs on the executor.
                singleThreadExecutor.execute(WriteAudioDataThread(sampleRate, channelCount, buffer))
            }
        }
    }

    inner class StartVoiceThread : Runnable {

        override fun run() {
            // A new request is built for each session, and StopVoiceThread stops it by its
            // requestId.
            audioRecognizeRequest = AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(dataSource)//设置数据源方式，本处为流式数据源接口
                .setFilterDirty(1)//1: 开启脏词检测
                .setFilterModal(2)//1:开启语气词检测 2: 动态模糊
                .setFilterPunc(1)//1:开启句末语义分析
                .setVadSilenceTime(300)//语音间隔超过多少ms判定为一句话
                .setNeedvad(1)//1:开启断句
                .build()
            // Fires on the executor thread before the SDK call, whether or not recognition then
            // starts.
            onVoiceASRListener?.onASRStart()
            // The listeners come from the companion object, so they hold the manager only through
            // weak references.
            aaiClient.startAudioRecognize(
                audioRecognizeRequest,
                getRecognizeResultListener(this@VoiceManager),
                getRecognizeStateListener(this@VoiceManager),
                null,
                audioRecognizeConfiguration
            )
        }
    }

    companion object {
        /**
         * Callbacks act only while the manager is still reachable; onSegmentSuccess and onSuccess
         * share the hasResult gate, so whichever arrives first is forwarded.
         */
        private fun getRecognizeResultListener(manager: VoiceManager): AudioRecognizeResultListener {
            val weakReference = WeakReference<VoiceManager>(manager)
            return object : AudioRecognizeResultListener {
                override fun onSegmentSuccess(
                    request: AudioRecognizeRequest?,
                    result: AudioRecognizeResult?,
                    index: Int
                ) {
                    Logger.log("onSegmentSuccess() called with: result = ${result?.text}")
                    weakReference.get()?.run {
                        if (!hasResult.get()) {
                            // A null result or null text is forwarded as an empty string.
                            onVoiceASRListener?.onResultBack(result?.text ?: "")
                            hasResult.set(true)
                        }
                    }
                }

                override fun onSuccess(request: AudioRecognizeRequest?, result: String?) {
                    Logger.log("onSuccess() called with: result = $result")
                    weakReference.get()?.run {
                        if (!hasResult.get()) {
                            onVoiceASRListener?.onResultBack(result ?: "")
                            hasResult.set(true)
                        }
                    }

                }

                override fun onFailure(
                    request: AudioRecognizeRequest?,
                    clientException: ClientException?,
                    serverException: ServerException?
                ) {
                    Logger.log("onFailure() called with: request = $request, clientException = $clientException, serverException = $serverException")
                    // Unlike the success paths, this reports an empty string even if a result was
                    // already forwarded, and then sets hasResult so later results of the session
                    // are dropped.
                    weakReference.get()?.run {
                        onVoiceASRListener?.onResultBack("")
                        hasResult.set(true)
                    }
                }

                override fun onSliceSuccess(
                    request: AudioRecognizeRequest?,
                    result: AudioRecognizeResult?,
                    index: Int
                ) {
                    // Slice results are only logged and are never forwarded.
                    Logger.log("onSliceSuccess() called with: request = $request, result = ${result?.text}")

                }
            }
        }

        /**
         * Of these callbacks, only onStartRecord changes state; the rest only log or do nothing.
         */
        private fun getRecognizeStateListener(manager: VoiceManager): AudioRecognizeStateListener {
            val weakReference = WeakReference<VoiceManager>(manager)
            return object : AudioRecognizeStateListener {

                override fun onStartRecord(request: AudioRecognizeRequest?) {
                    Logger.log("onStartRecord() called")
                    weakReference.get()?.run {
                        // Re-enables result forwarding at the start of each recording.
                        hasResult.set(false)
                    }
                }

                override fun onVoiceFlowStart(
                    request: AudioRecognizeRequest?,
                    serialNumber: Int
                ) {
                }

                override fun onVoiceFlowFinish(
                    request: AudioRecognizeRequest?,
                    serialNumber: Int
                ) {
                }

                override fun onStopRecord(request: AudioRecognizeRequest?) {
                    Logger.log("onStopRecord() called")

                }

                override fun onVoiceFlowFinishRecognize(
                    request: AudioRecognizeRequest?,
                    serialNumber: Int
                ) {
                }

                override fun onVoiceVolume(request: AudioRecognizeRequest?, volume: Int) {
                }

                override fun onNextAudioData(audioData: ShortArray?, dataNum: Int) {
                }

                override fun onVoiceFlowStartRecognize(
                    request: AudioRecognizeRequest?,
                    serialNumber: Int
                ) {
                }
            }
        }
    }

    inner class StopVoiceThread : Runnable {
        override fun run() {
            // Stops only the request built by the latest StartVoiceThread, then notifies the
            // listener on the executor thread.
            aaiClient.stopAudioRecognize(audioRecognizeRequest.requestId)
            onVoiceASRListener?.onASRStop()
        }
    }

    /**
     * Converts an interleaved 16-bit little-endian PCM buffer to 16 kHz mono by taking, for each
     * output frame, the nearest earlier input frame, with no filtering. sampleRate and
     * channelCount must be positive, because zero throws ArithmeticException on the caller's
     * thread.
     */
    inner class WriteAudioDataThread(
        sampleRate: Int,
        channelCount: Int,
        buffer: ByteArray
    ) : Runnable {
        /** 16-bit mono at 16000 Hz, e.g. 4410 samples at 44100 Hz give 1600. */
        val subByte = ByteArray((buffer.size / (2 * channelCount) * 16000L / sampleRate).toInt() * 2)

        init {
            for (i in 0 until subByte.size / 2) {
                // Keeps the first channel's 16-bit sample at each 1/16000 s step: with 48000 Hz
                // stereo, bytes 0, 1, 12, 13 go to 0, 1, 2, 3.
                val src = (i.toLong() * sampleRate / 16000).toInt() * channelCount * 2
                subByte[i * 2] = buffer[src]
                subByte[i * 2 + 1] = buffer[src + 1]
            }
        }

        override fun run() {
            // Runs on the executor thread, so appends keep the order in which writeAudioData was
            // called.
            dataSource.writeByte(subByte)
        }
    }
}
