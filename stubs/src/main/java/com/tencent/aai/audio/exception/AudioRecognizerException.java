// Stand-in for the Tencent AAI speech-recognition SDK (not served here).
package com.tencent.aai.audio.exception;

public class AudioRecognizerException extends Exception {
    public AudioRecognizerException(String message) {
        super(message);
    }
}
