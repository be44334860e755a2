// Stand-in for the Tencent AAI speech-recognition SDK (not served here): a request, its data source and voice-activity settings.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecognizeRequest {
    private static final AtomicInteger ids = new AtomicInteger();
    private final int requestId = ids.incrementAndGet();
    PcmAudioDataSource dataSource;
    int vadSilenceTime = 1000;
    boolean needVad = true;

    public int getRequestId() {
        return requestId;
    }

    public PcmAudioDataSource getPcmAudioDataSource() {
        return dataSource;
    }

    public int getVadSilenceTime() {
        return vadSilenceTime;
    }

    public boolean isNeedVad() {
        return needVad;
    }

    public static class Builder {
        private final AudioRecognizeRequest r = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(PcmAudioDataSource source) {
            r.dataSource = source;
            return this;
        }

        /**
         * The three filter settings are dropped, so text comes back unfiltered, whereas the SDK
         * passes them on to the recognition service.
         */
        public Builder setFilterDirty(int filter) {
            return this;
        }

        public Builder setFilterModal(int filter) {
            return this;
        }

        public Builder setFilterPunc(int filter) {
            return this;
        }

        public Builder setVadSilenceTime(int ms) {
            r.vadSilenceTime = ms;
            return this;
        }

        public Builder setNeedvad(int need) {
            r.needVad = need == 1;
            return this;
        }

        public AudioRecognizeRequest build() {
            return r;
        }
    }
}
