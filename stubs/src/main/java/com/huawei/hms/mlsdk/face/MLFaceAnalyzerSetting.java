// Stand-in for the HMS ML Kit face analyzer (not served here): analyzer settings (kept, not used by the stand-in).
package com.huawei.hms.mlsdk.face;

public class MLFaceAnalyzerSetting {
    public static class Factory {
        public Factory setTracingAllowed(boolean allowed) {
            return this;
        }

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            return this;
        }

        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setPoseDisabled(boolean disabled) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting();
        }
    }
}
