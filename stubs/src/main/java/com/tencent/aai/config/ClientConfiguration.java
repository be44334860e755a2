// Stand-in for the Tencent AAI speech-recognition SDK (not served here): the client-wide limit of sessions at once.
package com.tencent.aai.config;

public class ClientConfiguration {
    private static volatile int maxConcurrent = 1;

    public static void setMaxAudioRecognizeConcurrentNumber(int number) {
        maxConcurrent = number;
    }

    public static int getMaxAudioRecognizeConcurrentNumber() {
        return maxConcurrent;
    }
}
