// Stand-in for the HMS ML Kit face analyzer (not served here). It finds no faces in pixels: it answers with the faces that the run has put in front of the
// camera (putFaces, boxes in screen coordinates), those whose centre lies inside the frame.
package com.huawei.hms.mlsdk.face;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MLFaceAnalyzer {
    private static volatile List<Rect> faces = new ArrayList<>();

    public MLFaceAnalyzer(MLFaceAnalyzerSetting setting) {
    }

    /** Stand-in only: the faces now in front of the camera, replacing the earlier ones. */
    public static void putFaces(Rect... boxes) {
        faces = new ArrayList<>(Arrays.asList(boxes));
    }

    public SparseArray<MLFace> analyseFrame(MLFrame frame) {
        SparseArray<MLFace> found = new SparseArray<>();
        Bitmap bitmap = frame == null ? null : frame.readBitmap();
        if (bitmap == null) return found;
        for (Rect box : faces) {
            if (box.centerX() >= 0 && box.centerX() < bitmap.getWidth() && box.centerY() >= 0 && box.centerY() < bitmap.getHeight()) {
                found.put(found.size(), new MLFace(box));
            }
        }
        return found;
    }

    public void stop() {
    }
}
