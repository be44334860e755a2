/*
 * Counts faces per user by running a face analyzer on screen frames and drawing each face on the
 * overlay of the preview that contains it. Previews are registered with addPreview.
 * startFaceRecognize resets the counts, enables recognition and, for screen frames, asks for a
 * frame through onNeedScreenData. Each frame that reaches onFrameDataBack is analysed off the main
 * thread, and the next frame is requested while recognition stays on, which forms a request and
 * deliver loop. Counts go to the callback on the main thread only when one of them changes.
 */
package com.drarara.media.face

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.face.MLFace
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting
import com.drarara.media.data.PreviewAndUserModel
import com.drarara.media.data.UserType
import com.drarara.media.face.graphic.MLFaceGraphic
import com.drarara.media.screen.ScreenFrameListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaceManager(
    var onFaceRecognizeCallback: OnFaceRecognizeCallback
) : ScreenFrameListener {

    var onNeedScreenData: OnNeedScreenData? = null

    private val videoAndUsers = CopyOnWriteArrayList<PreviewAndUserModel>()

    /**
     * Holds the last count for each user. A value of -1 means nothing has been counted yet, so the
     * first analysed frame always counts as a change, even when it has zero faces.
     */
    private val localFaceCount = AtomicInteger(-1)
    private val remote1FaceCount = AtomicInteger(-1)
    private val remote2FaceCount = AtomicInteger(-1)

    @Volatile
    private var imageAnalyzeJob: Job? = null

    /**
     * onFrameDataBack analyses frames only in SCREEN_FRAME mode. LOCAL_FRAME also sets the overlay
     * offsets to zero.
     */
    @Volatile
    private var frameType: FrameType = FrameType.LOCAL_FRAME

    private val isRecognizing = AtomicBoolean(false)

    private val scope = MainScope()

    private val setting = MLFaceAnalyzerSetting.Factory()
        .setTracingAllowed(false)
        .setKeyPointType(0)
        .setFeatureType(2)
        .setShapeType(3)
        .setTracingAllowed(false)
        .setPerformanceType(2)
        .setPoseDisabled(false)
        .create()

    private val analyzer: MLFaceAnalyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting)

    /**
     * Returns the overlay's screen position, which shifts the drawn faces. It returns (0, 0) when
     * there is no overlay or the mode is LOCAL_FRAME.
     */
    private fun getGraphicOffset(model: PreviewAndUserModel): IntArray {
        val res = IntArray(2)
        val graphicOverlay = model.faceGraphicOverlay
        if (graphicOverlay == null || frameType == FrameType.LOCAL_FRAME) {
            res[0] = 0
            res[1] = 0
        } else {
            graphicOverlay.getLocationOnScreen(res)
        }
        return res
    }

    /**
     * 判断[MLFace]的中心坐标是否在某View内
     * @param isLandscape 是否为横屏
     * @param rect [MLFace].border内的结果
     * @param view 参与对比的View
     */
    private fun judgeRectOverlap(
        isLandscape: Boolean, rect: Rect, view: View
    ): Boolean {
        // Compares positions in screen coordinates. When scaleX is not 1, the view is treated as
        // extending to the left of x, so x 500 with width 200 gives the range 300..500. In
        // portrait it always returns false.
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        val x = loc[0]
        val y = loc[1]
        return if (isLandscape) {
            val l = if (view.scaleX == 1f) x else x - view.width
            val r = if (view.scaleX == 1f) x + view.width else x
            val t = y
            val b = y + view.height
            val contains = rect.centerX() in l..r &&
                    rect.centerY() in t..b
            contains
        } else false
    }

    /**
     * 开始分析帧数据
     * @param frame 帧数据
     * @param isLandscape 是否为横屏
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     */
    private suspend fun startAnalyse(
        frame: MLFrame,
        isLandscape: Boolean,
        screenWidth: Int,
        screenHeight: Int
    ): Unit = withContext(Dispatchers.Default) {
        // The detection is awaited, so the clearing and drawing below always work with a finished
        // result.
        val data = async(Dispatchers.IO) {
            analyzer.analyseFrame(frame)
        }.await()

        // Overlays are cleared before redrawing so that faces from the previous frame do not
        // remain on screen.
        for (i in videoAndUsers) {
            i.faceGraphicOverlay?.clear()
        }

        var local = 0
        var remote1 = 0
        var remote2 = 0

        for (i in 0 until data.size()) {
            val key = data.keyAt(i)
            val face = data.valueAt(i)

            // A face goes to the first registered preview that contains its centre. A face outside
            // every preview is neither counted nor drawn.
            val model = videoAndUsers.firstOrNull { judgeRectOverlap(isLandscape, face.border, it.preview) }

            if (model != null) {
                when (model.userType) {
                    UserType.LOCAL -> local++
                    UserType.REMOTE1 -> remote1++
                    UserType.REMOTE2 -> remote2++
                }

                val graphicOverlay = model.faceGraphicOverlay
                if (graphicOverlay != null) {
                    val offset = getGraphicOffset(model)
                    graphicOverlay.setOffset(offset[0], offset[1])
                    // Scales screen coordinates to the overlay size. onFrameDataBack passes 0 for
                    // both dimensions, which gives a scale of 1.
                    graphicOverlay.setScale(
                        if (screenWidth > 0) (graphicOverlay.width.toFloat() / screenWidth) else 1f,
                        if (screenHeight > 0) (graphicOverlay.height.toFloat() / screenHeight) else 1f
                    )
                    graphicOverlay.add(MLFaceGraphic(graphicOverlay, face))
                }
            }
        }

        // getAndSet stores the new count and returns the old one for the comparison below. An old
        // value of 1 and a new value of 2 makes newLocal 2.
        val aLocal = localFaceCount.getAndSet(local)
        val aRemote1 = remote1FaceCount.getAndSet(remote1)
        val aRemote2 = remote2FaceCount.getAndSet(remote2)

        val newLocal = if (aLocal != localFaceCount.get()) localFaceCount.get() else null
        val newRemote1 = if (aRemote1 != remote1FaceCount.get()) remote1FaceCount.get() else null
        val newRemote2 = if (aRemote2 != remote2FaceCount.get()) remote2FaceCount.get() else null

        val change = newLocal != null || newRemote1 != null || newRemote2 != null
        // True while recognition is running. Results that finish after a stop are not reported.
        val isPausing = isRecognizing.get()

        if (isPausing && change) scope.launch(Dispatchers.Main) {
            onFaceRecognizeCallback.onFaceSizeBack(
                localFaceCount.get(),
                remote1FaceCount.get(),
                remote2FaceCount.get()
            )
        }
    }

    fun addPreview(model: PreviewAndUserModel) {
        // Duplicate registrations are ignored. PreviewAndUserModel is a plain class, so this check
        // compares references.
        if (!videoAndUsers.contains(model)) videoAndUsers.add(model)
    }

    override fun onFrameDataBack(bitmap: Bitmap?, screenWidth: Int, screenHeight: Int) {
        // Frames that arrive while recognition is off or in LOCAL_FRAME mode are dropped, and
        // dropping a frame ends the request loop.
        if (isRecognizing.get() && frameType == FrameType.SCREEN_FRAME) {
            imageAnalyzeJob = scope.launch {
                val frame = MLFrame.fromBitmap(bitmap)
                // Landscape is taken from the reported screen size, so 1920 by 1080 gives true.
                startAnalyse(frame, screenWidth > screenHeight, 0, 0)
                // The next frame is requested only after this analysis finishes, which ties the
                // loop's pace to the speed of analysis.
                if (isRecognizing.get()) {
                    onNeedScreenData?.onNeedScreenData()
                }
            }
        }
    }

    fun release() {
        // Recognition is switched off and the scope is cancelled first, so no further main-thread
        // callbacks are launched.
        isRecognizing.set(false)
        scope.cancel()
        stopFaceRecognize()
    }

    /**
     * 开始或继续人脸识别
     * @param frameType 帧类型
     */
    fun startFaceRecognize(frameType: FrameType) {
        // Resetting the counts to -1 makes sure the first result after a restart is reported.
        localFaceCount.set(-1)
        remote1FaceCount.set(-1)
        remote2FaceCount.set(-1)
        isRecognizing.set(true)
        this.frameType = frameType
        // For screen frames, this call starts the loop. LOCAL_FRAME starts no analysis here.
        if (frameType == FrameType.SCREEN_FRAME) onNeedScreenData?.onNeedScreenData()
    }

    /**
     * 中止人脸识别
     */
    fun stopFaceRecognize() {
        isRecognizing.set(false)
        analyzer.stop()

        for (i in videoAndUsers) {
            i.faceGraphicOverlay?.clear()
        }
        // All previews are unregistered here, so addPreview must be called again before the next
        // start.
        videoAndUsers.clear()

        // Runs on the caller's thread, and null means there is no count.
        onFaceRecognizeCallback.onFaceSizeBack(null, null, null)
    }
}
