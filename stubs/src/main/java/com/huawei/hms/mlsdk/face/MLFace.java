// Stand-in for the HMS ML Kit face analyzer (not served here): a face found, with its box, its outline (the box's corners) and no key points.
package com.huawei.hms.mlsdk.face;

import android.graphics.Rect;

import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MLFace {
    private final Rect border;

    public MLFace(Rect border) {
        this.border = new Rect(border);
    }

    public Rect getBorder() {
        return new Rect(border);
    }

    public List<MLFaceShape> getFaceShapeList() {
        return Collections.singletonList(new MLFaceShape(1, Arrays.asList(
                new MLPosition((float) border.left, (float) border.top), new MLPosition((float) border.right, (float) border.top),
                new MLPosition((float) border.right, (float) border.bottom), new MLPosition((float) border.left, (float) border.bottom),
                new MLPosition((float) border.left, (float) border.top))));
    }

    public List<MLFaceKeyPoint> getFaceKeyPoints() {
        return Collections.emptyList();
    }
}
