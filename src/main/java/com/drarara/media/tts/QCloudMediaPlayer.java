package com.drarara.media.tts;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.qcloudtts.callback.QCloudPlayerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the synthesized lines in order. Each line's audio is written to a cache file (reported by
 * onTTSPlayAudioCachePath) and played with MediaPlayer at the set volume. Events: start for the
 * first line, next for each line that follows at once, wait when the queue runs dry, resume when a
 * line arrives while waiting (or on resumePlay with lines queued), stop on forceStop. All work runs
 * on the main thread.
 */
public class QCloudMediaPlayer {
    private static final String TAG = "QCloudMediaPlayer";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String[]> queue = new ArrayDeque<>();
    private final List<File> cache = new ArrayList<>();
    private QCloudPlayerCallback callback;
    private MediaPlayer player;
    private float volume = 1f;
    private boolean started;
    private boolean waiting;
    private boolean paused;
    private boolean stopped;
    private int lineIndex;

    public void setCallback(QCloudPlayerCallback callback) {
        this.callback = callback;
    }

    public void enqueue(ByteBuffer audio, String text) {
        byte[] bytes = new byte[audio.remaining()];
        audio.get(bytes);
        main.post(() -> {
            if (stopped) return;
            try {
                File file = File.createTempFile("tts", ".wav");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                cache.add(file);
                callback.onTTSPlayAudioCachePath(file.getPath());
                queue.add(new String[]{file.getPath(), text});
            } catch (IOException e) {
                Log.e(TAG, "cache write failed", e);
                return;
            }
            if (player == null && !paused) playNext();
        });
    }

    /** Plays the head of the queue, reporting start, next or resume; reports wait when empty. */
    private void playNext() {
        String[] item = queue.poll();
        if (item == null) {
            waiting = true;
            callback.onTTSPlayWait();
            return;
        }
        MediaPlayer p = new MediaPlayer();
        player = p;
        try {
            p.setDataSource(item[0]);
            p.setVolume(volume, volume);
            p.setOnCompletionListener(mp -> {
                mp.release();
                if (player == mp) player = null;
                if (!stopped && !paused) playNext();
            });
            p.prepare();
            p.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + item[0], e);
            p.release();
            player = null;
            main.post(this::playNext);
            return;
        }
        if (!started) {
            started = true;
            callback.onTTSPlayStart();
        } else if (waiting) {
            callback.onTTSPlayResume();
        } else {
            callback.onTTSPlayNext();
        }
        waiting = false;
        callback.onTTSPlayProgress(item[1], lineIndex++);
    }

    public void pausePlay() {
        main.post(() -> {
            paused = true;
            if (player != null) player.pause();
        });
    }

    public void resumePlay() {
        main.post(() -> {
            if (stopped || !paused) return;
            paused = false;
            if (player != null) {
                player.start();
            } else if (!queue.isEmpty()) {
                waiting = true;
                playNext();
            }
        });
    }

    /** 0 to 100. */
    public void setPlayVolume(int volume) {
        main.post(() -> {
            this.volume = Math.max(0, Math.min(100, volume)) / 100f;
            if (player != null) player.setVolume(this.volume, this.volume);
        });
    }

    /** Stops at once; unless keepCache, the cached files are deleted. */
    public void forceStop(boolean keepCache) {
        main.post(() -> {
            if (stopped) return;
            stopped = true;
            queue.clear();
            if (player != null) {
                player.release();
                player = null;
            }
            if (!keepCache) {
                for (File f : cache) f.delete();
                cache.clear();
            }
            callback.onTTSPlayStop();
        });
    }
}
