// Stand-in for the HMS ML Kit face analyzer (not served here): a key point of a face.
package com.huawei.hms.mlsdk.face;

import com.huawei.hms.mlsdk.common.MLPosition;

public class MLFaceKeyPoint {
    private final MLPosition point;

    public MLFaceKeyPoint(MLPosition point) {
        this.point = point;
    }

    public MLPosition getPoint() {
        return point;
    }
}
