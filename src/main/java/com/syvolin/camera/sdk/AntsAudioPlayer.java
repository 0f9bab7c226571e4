package com.syvolin.camera.sdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;

import java.util.concurrent.LinkedBlockingQueue;

import jni.AudioProcessor;

/**
 * Plays a camera's sound: 16-bit mono PCM frames handed to addAvFrame are played in order on the
 * player's own thread, louder or softer by the gain mode. While the Mstar echo canceller is fed
 * (startMstarAudioWrite), what is played is also handed to it as the echo to cancel. In talk mode
 * the sound is played at a quarter of its level.
 */
public class AntsAudioPlayer {
    private static final String TAG = "AntsAudioPlayer";

    public interface OnCommandResponse<T> {
        void onResult(T result);

        void onError(int errorCode);
    }

    private final float gain;
    private final boolean muted;
    private final int sampleRate;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private AudioTrack track;
    private Thread writer;
    private volatile int talkMode;
    private volatile AudioProcessor audioProcess;
    private volatile boolean feedingProcessor;

    /**
     * @param gainMode   "GAIN_LOW" halves the sound, "GAIN_HIGH" doubles it, anything else keeps it
     * @param mute       1 plays nothing
     * @param sampleRate of the camera's PCM
     * @param audioType  the camera's audio type, for the log
     */
    public AntsAudioPlayer(String gainMode, int mute, int sampleRate, int audioType) {
        this.gain = "GAIN_LOW".equals(gainMode) ? 0.5f : "GAIN_HIGH".equals(gainMode) ? 2f : 1f;
        this.muted = mute == 1;
        this.sampleRate = sampleRate;
        AntsLog.d(TAG, "gain " + gainMode + ", mute " + mute + ", rate " + sampleRate + ", type " + audioType);
    }

    /** Starts playing; frames added before are dropped. */
    public synchronized void startPlay() {
        if (writer != null) {
            return;
        }
        queue.clear();
        int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
        final AudioTrack playing = track;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] pcm = queue.take();
                        playing.write(pcm, 0, pcm.length);
                        AudioProcessor processor = audioProcess;
                        if (feedingProcessor && processor != null && processor.isRunning()) {
                            processor.putPlayback(pcm, pcm.length);
                        }
                    }
                } catch (InterruptedException e) {
                    // released
                }
            }
        }, TAG);
        writer.start();
    }

    /** Queues a PCM frame to play; ignored when muted, not playing, or not PCM. */
    public void addAvFrame(AVFrame frame) {
        if (muted || writer == null || frame.getCodecId() != AVFrame.MEDIA_CODEC_AUDIO_PCM) {
            return;
        }
        byte[] pcm = frame.frmData.clone();
        // while talking the camera's sound is played at a quarter, so less of it reaches the mic
        float gain = talkMode == 1 ? this.gain / 4 : this.gain;
        if (gain != 1f) {
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
                sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * gain)));
                pcm[i] = (byte) sample;
                pcm[i + 1] = (byte) (sample >> 8);
            }
        }
        queue.offer(pcm);
    }

    /** Drops what is queued and not yet played. */
    public void clearBuffer() {
        queue.clear();
        AudioTrack playing = track;
        if (playing != null) {
            playing.pause();
            playing.flush();
            playing.play();
        }
    }

    /** 1 while talking to the camera, 0 otherwise. */
    public void setTalkMode(int mode) {
        talkMode = mode;
    }

    public void setAudioProcess(AudioProcessor audioProcess) {
        this.audioProcess = audioProcess;
    }

    /**
     * Starts handing what is played to the echo canceller; fails with -1 when no started processor
     * was set.
     */
    public void startMstarAudioWrite(OnCommandResponse<Integer> callback) {
        AudioProcessor processor = audioProcess;
        if (processor == null || !processor.isRunning()) {
            callback.onError(-1);
            return;
        }
        feedingProcessor = true;
        callback.onResult(0);
    }

    public void stopMstarAudioWrite() {
        feedingProcessor = false;
    }

    public synchronized void release() {
        if (writer != null) {
            writer.interrupt();
            writer = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
        queue.clear();
        feedingProcessor = false;
    }
}
