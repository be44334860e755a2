// Stand-in for the Tencent AAI speech-recognition SDK (not served here).
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onVoiceFlowStart(AudioRecognizeRequest request, int serialNumber);

    void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int serialNumber);

    void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int serialNumber);

    void onVoiceFlowFinish(AudioRecognizeRequest request, int serialNumber);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    void onNextAudioData(short[] audioData, int dataNum);
}
