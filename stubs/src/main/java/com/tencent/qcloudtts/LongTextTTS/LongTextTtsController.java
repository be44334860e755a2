// Stand-in for the QCloud TTS SDK's long-text controller (the SDK is not served): instead of
// asking the cloud, it synthesizes the text locally (standin.tts.TtsServer.synthesize: a WAV in
// the cache whose length follows the text), plays it with MediaPlayer and reports start, cache
// path, end and stop. Without init's credentials it reports an error through the handler.
package com.tencent.qcloudtts.LongTextTTS;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.tts.TtsServer;

public class LongTextTtsController {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String secretId;
    private String secretKey;
    private int speed;
    private MediaPlayer player;
    private QCloudPlayerCallback callback;

    public void init(Context context, long appId, String secretId, String secretKey, String token) {
        this.context = context;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void setProjectId(int projectId) {
    }

    public void setVoiceType(int voiceType) {
    }

    public void setVoiceSpeed(int speed) {
        this.speed = speed;
    }

    public void startTts(String text, TtsExceptionHandler handler, QCloudPlayerCallback callback) {
        stop();
        if (context == null || secretId == null || secretId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            main.post(() -> handler.onRequestException(new TtsException("AuthFailure.SecretIdNotFound", "not initialised with credentials")));
            return;
        }
        try {
            File file = File.createTempFile("tts", ".wav", context.getCacheDir());
            Files.write(file.toPath(), TtsServer.synthesize(text == null ? "" : text, speed));
            this.callback = callback;
            callback.onTTSPlayAudioCachePath(file.getPath());
            MediaPlayer p = new MediaPlayer();
            player = p;
            p.setDataSource(file.getPath());
            p.setOnCompletionListener(mp -> {
                release();
                callback.onTTSPlayEnd();
            });
            p.prepare();
            p.start();
            callback.onTTSPlayStart();
        } catch (IOException | RuntimeException e) {
            release();
            main.post(() -> handler.onRequestException(new TtsException("DecodeFail", String.valueOf(e.getMessage()))));
        }
    }

    public void stop() {
        if (player == null) return;
        release();
        if (callback != null) callback.onTTSPlayStop();
    }

    private void release() {
        if (player != null) player.release();
        player = null;
    }
}
