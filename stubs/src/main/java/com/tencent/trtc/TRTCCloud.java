// Stand-in for the TRTC SDK's TRTCCloud (the SDK is native, and its served version has another
// API). One in-process room: enterRoom/exitRoom, remote users that a run makes join and leave
// (remoteUserJoin/remoteUserLeave, reported through onUserVideoAvailable on the main thread),
// local and remote views, a camera switch, snapshots drawn from the view given for a user, the
// microphone read with AudioRecord at the callback format and handed to the audio-frame
// listener (processed, and mixed with the music of the audio effect manager). Video is neither
// sent nor received. After destroySharedInstance the old instance refuses every call.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud instance;
    private static final Set<String> remoteUsers = new LinkedHashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final Map<String, View> views = new HashMap<>();
    private final TRTCCloudDef.TRTCAudioFrameCallbackFormat format = new TRTCCloudDef.TRTCAudioFrameCallbackFormat();
    private volatile TRTCCloudListener listener;
    private volatile TRTCCloudListener.TRTCAudioFrameListener audioFrameListener;
    private volatile TRTCCloudDef.TRTCParams room;
    private volatile int captureVolume = 100;
    private volatile Thread audioThread;
    private boolean destroyed;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance == null) return;
        instance.stopLocalAudio();
        instance.room = null;
        instance.destroyed = true;
        instance = null;
    }

    /** Stand-in only: a remote user enters the room and publishes video. */
    public static synchronized void remoteUserJoin(String userId) {
        if (remoteUsers.add(userId) && instance != null && instance.room != null) instance.postVideo(userId, true);
    }

    /** Stand-in only: a remote user leaves the room. */
    public static synchronized void remoteUserLeave(String userId) {
        if (remoteUsers.remove(userId) && instance != null && instance.room != null) instance.postVideo(userId, false);
    }

    private void postVideo(String userId, boolean available) {
        main.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null && room != null) l.onUserVideoAvailable(userId, available);
        });
    }

    private void check() {
        if (destroyed) throw new IllegalStateException("TRTCCloud used after destroySharedInstance");
    }

    public void setListener(TRTCCloudListener listener) {
        check();
        this.listener = listener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        check();
        this.audioFrameListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        check();
        if (params.sdkAppId == 0 || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty()) {
            main.post(() -> {
                TRTCCloudListener l = listener;
                if (l != null) l.onError(-3301, "enter room failed: missing sdkAppId, userId or userSig", new android.os.Bundle());
            });
            return;
        }
        room = params;
        synchronized (TRTCCloud.class) {
            for (String userId : remoteUsers) postVideo(userId, true);
        }
    }

    public void exitRoom() {
        check();
        room = null;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        check();
        deviceManager.switchCamera(frontCamera);
        views.put(null, view);
    }

    public void stopLocalPreview() {
        check();
        views.remove(null);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        check();
        views.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        check();
        views.remove(userId);
    }

    /** Draws the view given for the user (null = local) on the main thread; null when there is none. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        check();
        main.post(() -> {
            View view = views.get(userId);
            Bitmap bitmap = null;
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            }
            listener.onSnapshotComplete(bitmap);
        });
    }

    public TXDeviceManager getDeviceManager() {
        check();
        return deviceManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        check();
        return audioEffectManager;
    }

    public void setLocalProcessedAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat f) {
        check();
        format.sampleRate = f.sampleRate;
        format.channel = f.channel;
        format.samplesPerCall = f.samplesPerCall;
    }

    public void setAudioCaptureVolume(int volume) {
        check();
        captureVolume = volume;
    }

    public synchronized void startLocalAudio(int quality) {
        check();
        if (audioThread != null) return;
        int rate = format.sampleRate > 0 ? format.sampleRate : 48000;
        int channels = format.channel == 2 ? 2 : 1;
        int ms = format.samplesPerCall > 0 ? format.samplesPerCall : 20;
        audioThread = new Thread(() -> captureLoop(rate, channels, ms), "TRTCCloud-audio");
        audioThread.start();
    }

    public synchronized void stopLocalAudio() {
        check();
        Thread t = audioThread;
        audioThread = null;
        if (t != null) t.interrupt();
    }

    private void captureLoop(int rate, int channels, int ms) {
        short[] pcm = new short[rate * ms / 1000 * channels];
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(pcm.length * 4, AudioRecord.getMinBufferSize(rate,
                        channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        try {
            record.startRecording();
            long next = System.nanoTime();
            while (audioThread == Thread.currentThread()) {
                int n = 0;
                while (n < pcm.length && audioThread == Thread.currentThread()) {
                    int r = record.read(pcm, n, pcm.length - n);
                    if (r <= 0) break;
                    n += r;
                }
                for (int i = n; i < pcm.length; i++) pcm[i] = 0;
                for (int i = 0; i < pcm.length; i++) {
                    pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, pcm[i] * captureVolume / 100));
                }
                TRTCCloudListener.TRTCAudioFrameListener l = audioFrameListener;
                if (l != null) {
                    l.onCapturedRawAudioFrame(frame(pcm, rate, channels));
                    l.onLocalProcessedAudioFrame(frame(pcm, rate, channels));
                    short[] mixed = pcm.clone();
                    audioEffectManager.mixInto(mixed, rate, channels);
                    l.onMixedAllAudioFrame(frame(mixed, rate, channels));
                }
                next += ms * 1_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        } catch (InterruptedException ignored) {
        } finally {
            record.release();
        }
    }

    private static TRTCCloudDef.TRTCAudioFrame frame(short[] pcm, int rate, int channels) {
        TRTCCloudDef.TRTCAudioFrame f = new TRTCCloudDef.TRTCAudioFrame();
        f.data = new byte[pcm.length * 2];
        ByteBuffer.wrap(f.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
        f.sampleRate = rate;
        f.channel = channels;
        return f;
    }

    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
        check();
    }

    public void stopPublishing() {
        check();
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        check();
    }

    public void setGSensorMode(int mode) {
        check();
    }

    public void setVideoEncoderMirror(boolean mirror) {
        check();
    }

    public void setLocalViewMirror(int mirrorType) {
        check();
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        check();
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        check();
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        check();
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
        check();
    }

    public void setSystemVolumeType(int type) {
        check();
    }

    public void setAudioRoute(int route) {
        check();
    }
}
