// Stand-in for the Tencent AAI speech-recognition SDK (not served here): where a session reads 16 kHz mono PCM from.
package com.tencent.aai.audio.data;

import com.tencent.aai.audio.exception.AudioRecognizerException;

public interface PcmAudioDataSource {
    int read(short[] audioPcmData, int length);

    void start() throws AudioRecognizerException;

    void stop();

    int maxLengthOnceRead();

    boolean isSetSaveAudioRecordFiles();

    void savePcmFileCallBack(String filePath);

    void saveWaveFileCallBack(String filePath);
}
