// Stand-in for the TRTC SDK's audio effect manager: plays 16-bit PCM WAV files by mixing them
// into the audio that the stand-in TRTCCloud captures (so the mixed stream carries them), with
// pause, resume, stop and loop count. Other file formats are not decoded here and play silence.
package com.tencent.liteav.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class TXAudioEffectManager {
    private final Map<Integer, Track> tracks = new LinkedHashMap<>();

    public static class AudioMusicParam {
        public int id;
        public String path;
        public boolean publish;
        public int loopCount;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    private static class Track {
        short[] pcm = new short[0];
        int rate = 16000;
        double pos;
        int loopsLeft;
        boolean paused;
    }

    /**
     * The publish flag is never read here, and the music is mixed into the mixed frame either way;
     * the SDK sends music to remote users only when publish is set.
     */
    public synchronized boolean startPlayMusic(AudioMusicParam param) {
        Track track = new Track();
        // A negative loopCount plays the file once in this stub, while the SDK takes -1 to loop
        // without end.
        track.loopsLeft = Math.max(0, param.loopCount);
        try {
            ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(param.path))).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 1;
            wav.position(12);
            while (wav.remaining() >= 8) {
                int id = wav.getInt();
                int size = wav.getInt();
                int start = wav.position();
                if (id == 0x20746d66) { // "fmt "
                    channels = wav.getShort(start + 2);
                    track.rate = wav.getInt(start + 4);
                } else if (id == 0x61746164) { // "data"
                    int frames = Math.min(size, wav.remaining()) / 2 / channels;
                    track.pcm = new short[frames];
                    for (int i = 0; i < frames; i++) track.pcm[i] = wav.getShort(start + i * 2 * channels);
                    break;
                }
                wav.position(Math.min(wav.limit(), start + size + (size & 1)));
            }
        } catch (IOException | RuntimeException e) {
            track.pcm = new short[0];
        }
        tracks.put(param.id, track);
        return true;
    }

    public synchronized void stopPlayMusic(int id) {
        tracks.remove(id);
    }

    public synchronized void pausePlayMusic(int id) {
        Track t = tracks.get(id);
        if (t != null) t.paused = true;
    }

    public synchronized void resumePlayMusic(int id) {
        Track t = tracks.get(id);
        if (t != null) t.paused = false;
    }

    /** Stand-in only: adds the playing music to interleaved PCM at the given rate, advancing it. */
    public synchronized void mixInto(short[] out, int sampleRate, int channels) {
        for (Map.Entry<Integer, Track> e : tracks.entrySet()) {
            Track t = e.getValue();
            if (t.paused) continue;
            double step = (double) t.rate / sampleRate;
            for (int i = 0; i + channels <= out.length; i += channels) {
                if ((int) t.pos >= t.pcm.length) {
                    if (t.loopsLeft-- <= 0) break;
                    t.pos = 0;
                }
                for (int c = 0; c < channels; c++) {
                    out[i + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, out[i + c] + t.pcm[(int) t.pos]));
                }
                t.pos += step;
            }
        }
        tracks.values().removeIf(t -> (int) t.pos >= t.pcm.length && t.loopsLeft <= 0);
    }
}
