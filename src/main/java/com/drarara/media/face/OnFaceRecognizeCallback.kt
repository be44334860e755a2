package com.drarara.media.face

/**
 * Counts arrive on the main thread only when one changes. All nulls mean recognition stopped.
 */
fun interface OnFaceRecognizeCallback {

    /**
     * 返回当前识别到人脸数量
     * @param localCount 本地人脸数量，为null代表空
     * @param remote1Count 远端1人脸数量，为null代表空
     * @param remote2Count 远端2人脸数量，为null代表空
     */
    fun onFaceSizeBack(localCount: Int?, remote1Count: Int?, remote2Count: Int?)
}
