// Stand-in for the native audio processing library's Java binding (jni.AudioProcessor), which no
// registry serves: the echo canceller shared by the audio player and the camera while talking. Nothing
// native is loaded; the stand-in keeps its parameters and whether it runs, and passes audio through
// unchanged.
package jni;

public class AudioProcessor {
    private int sampleRate;
    private int channels;
    private boolean running;

    /**
     * Sets the processor up for PCM of this sample rate and channel count. The mode, the buffer
     * length in ms and the echo delay in ms are kept by the native library only.
     */
    public void init(int sampleRate, int channels, int mode, int bufferMs, int delayMs) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** The sound being played, as the echo to cancel; the stand-in keeps none of it. */
    public void putPlayback(byte[] pcm, int length) {
    }

    public synchronized void release() {
        running = false;
    }
}
