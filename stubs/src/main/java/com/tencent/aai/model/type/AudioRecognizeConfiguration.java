// Stand-in for the Tencent AAI speech-recognition SDK (not served here): slice length and the silence that ends a session.
package com.tencent.aai.model.type;

public class AudioRecognizeConfiguration {
    private int sliceTime = 40;
    private boolean silentDetectTimeOut;
    private int audioFlowSilenceTimeOut = 5000;

    public int getSliceTime() {
        return sliceTime;
    }

    public boolean isSilentDetectTimeOut() {
        return silentDetectTimeOut;
    }

    public int getAudioFlowSilenceTimeOut() {
        return audioFlowSilenceTimeOut;
    }

    public static class Builder {
        private final AudioRecognizeConfiguration c = new AudioRecognizeConfiguration();

        public Builder sliceTime(int ms) {
            c.sliceTime = ms;
            return this;
        }

        public Builder setSilentDetectTimeOut(boolean on) {
            c.silentDetectTimeOut = on;
            return this;
        }

        /**
         * This stub drops the value, unlike the SDK's builder, which keeps it as the minimum
         * silence between voice flows.
         */
        public Builder minAudioFlowSilenceTime(int ms) {
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int ms) {
            c.audioFlowSilenceTimeOut = ms;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return c;
        }
    }
}
