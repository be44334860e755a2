// Stand-in for the Tencent AAI speech-recognition client (the SDK is not served). A session reads
// 16 kHz mono PCM from the request's data source on its own thread and finds speech in it by its
// loudness: a stretch of speech ended by the request's silence time (or by stop) is one segment.
// What the speaker said comes from the run (speakerSays): each segment is recognised as the next
// text said, or "" when nothing was said. A session ends on stopAudioRecognize, release, or the
// configured silence timeout, with onStopRecord and onSuccess(all segments' text).
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.audio.exception.AudioRecognizerException;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AAIClient {
    private static final int RATE = 16000;
    private static final int SPEECH_RMS = 500;
    private static final Queue<String> said = new ConcurrentLinkedQueue<>();
    private final Map<Integer, Thread> sessions = new ConcurrentHashMap<>();

    /**
     * Every argument is ignored and nothing is authenticated, so wrong ids or keys never make a
     * session fail here, unlike the SDK, which signs its requests to the service with them.
     */
    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey,
                     LocalCredentialProvider credentialProvider) {
        this(context, appId, projectId, secretId, secretKey, null, credentialProvider);
    }

    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey, String token,
                     LocalCredentialProvider credentialProvider) {
    }

    /** Stand-in only: the next thing the speaker says, recognised from the next speech segment. */
    public static void speakerSays(String text) {
        said.add(text);
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, Object timeoutListener,
                                    AudioRecognizeConfiguration configuration) {
        if (sessions.size() >= ClientConfiguration.getMaxAudioRecognizeConcurrentNumber()) {
            resultListener.onFailure(request, new ClientException("too many recognitions at once"), null);
            return;
        }
        Thread t = new Thread(() -> run(request, resultListener, stateListener, configuration), "AAIClient-" + request.getRequestId());
        sessions.put(request.getRequestId(), t);
        t.start();
    }

    public boolean stopAudioRecognize(int requestId) {
        Thread t = sessions.remove(requestId);
        if (t != null) t.interrupt();
        return t != null;
    }

    public void release() {
        for (Integer id : sessions.keySet()) stopAudioRecognize(id);
    }

    private boolean running(AudioRecognizeRequest request) {
        return sessions.get(request.getRequestId()) == Thread.currentThread() && !Thread.currentThread().isInterrupted();
    }

    private void run(AudioRecognizeRequest request, AudioRecognizeResultListener result,
                     AudioRecognizeStateListener state, AudioRecognizeConfiguration config) {
        PcmAudioDataSource source = request.getPcmAudioDataSource();
        try {
            source.start();
        } catch (AudioRecognizerException e) {
            sessions.remove(request.getRequestId());
            result.onFailure(request, new ClientException(e.getMessage()), null);
            return;
        }
        state.onStartRecord(request);
        StringBuilder all = new StringBuilder();
        int serial = 0;
        long speechMs = -1, silenceMs = 0, sliceMs = 0;
        while (running(request)) {
            short[] buf = new short[Math.max(1, source.maxLengthOnceRead())];
            int n = source.read(buf, buf.length);
            if (n <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            state.onNextAudioData(buf, n);
            double sum = 0;
            for (int i = 0; i < n; i++) sum += (double) buf[i] * buf[i];
            double rms = Math.sqrt(sum / n);
            state.onVoiceVolume(request, (int) Math.min(100, rms * 100 / 8000));
            long ms = n * 1000L / RATE;
            if (rms >= SPEECH_RMS) {
                if (speechMs < 0) {
                    serial++;
                    speechMs = 0;
                    sliceMs = 0;
                    state.onVoiceFlowStart(request, serial);
                    state.onVoiceFlowStartRecognize(request, serial);
                }
                speechMs += ms;
                silenceMs = 0;
                sliceMs += ms;
                if (sliceMs >= config.getSliceTime()) {
                    sliceMs = 0;
                    // Each slice reports the whole next text at once, rather than a partial result
                    // that grows as more of the segment is heard.
                    String next = said.peek();
                    result.onSliceSuccess(request, new AudioRecognizeResult(next == null ? "" : next), serial);
                }
            } else {
                silenceMs += ms;
                if (speechMs >= 0 && request.isNeedVad() && silenceMs >= request.getVadSilenceTime()) {
                    segment(request, result, state, serial, all);
                    speechMs = -1;
                } else if (speechMs < 0 && config.isSilentDetectTimeOut() && silenceMs >= config.getAudioFlowSilenceTimeOut()) {
                    break;
                }
            }
        }
        if (speechMs >= 0) segment(request, result, state, serial, all);
        sessions.remove(request.getRequestId(), Thread.currentThread());
        source.stop();
        state.onStopRecord(request);
        result.onSuccess(request, all.toString());
    }

    private static void segment(AudioRecognizeRequest request, AudioRecognizeResultListener result,
                                AudioRecognizeStateListener state, int serial, StringBuilder all) {
        String text = said.poll();
        if (text == null) text = "";
        all.append(text);
        result.onSegmentSuccess(request, new AudioRecognizeResult(text), serial);
        state.onVoiceFlowFinishRecognize(request, serial);
        state.onVoiceFlowFinish(request, serial);
    }
}
