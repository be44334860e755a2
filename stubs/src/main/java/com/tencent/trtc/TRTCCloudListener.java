// Stand-in for the TRTC SDK's TRTCCloudListener: the callbacks the app overrides, and the
// audio-frame and snapshot listener interfaces it implements.
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public interface TRTCAudioFrameListener {
        void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame frame, String userId);

        void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
    }

    public interface TRTCSnapshotListener {
        void onSnapshotComplete(Bitmap bitmap);
    }
}
