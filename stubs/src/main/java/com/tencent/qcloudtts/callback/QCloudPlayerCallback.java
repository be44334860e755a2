// Stand-in for the QCloud TTS SDK's player callback (the SDK is not served).
package com.tencent.qcloudtts.callback;

public interface QCloudPlayerCallback {
    void onTTSPlayStart();

    void onTTSPlayWait();

    void onTTSPlayResume();

    void onTTSPlayNext();

    void onTTSPlayStop();

    void onTTSPlayEnd();

    void onTTSPlayProgress(String text, int utteranceId);

    void onTTSPlayAudioCachePath(String audioCachePath);
}
