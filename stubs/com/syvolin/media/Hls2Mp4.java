// Stand-in for the native HLS-to-MP4 converter behind com.syvolin.media.Hls2Mp4 (the app's
// FFmpeg-based muxing libraries, which no registry serves; no served Java library remuxes an HLS
// stream into MP4 either). It cannot convert: start reports onStart and then onError with
// ERROR_UNSUPPORTED, and writes no file.
package com.syvolin.media;

public class Hls2Mp4 {
    public static final int ERROR_UNSUPPORTED = -1;

    private InfoListener infoListener;
    private boolean running;

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Callbacks come on the calling thread, before start returns.
     */
    public void start(String url, String outFile) {
        running = true;
        InfoListener listener = infoListener;
        if (listener != null) {
            listener.onStart();
        }
        running = false;
        if (listener != null) {
            listener.onError(ERROR_UNSUPPORTED);
        }
    }

    /**
     * Stops a conversion that is running and reports onCancelled; when none runs it does nothing.
     */
    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        if (infoListener != null) {
            infoListener.onCancelled();
        }
    }

    public interface InfoListener {
        void onError(int errorId);

        void onInfo(int infoId);

        void onComplete();

        void onProgress(int progress);

        void onSize(int size);

        void onStart();

        void onCancelled();
    }
}
