// Stand-in for the native HLS-to-MP4 converter behind com.syvolin.media.Hls2Mp4 (the app's
// FFmpeg-based muxing libraries, which no registry serves; no served Java library remuxes an HLS
// stream into MP4 either). It does not remux: on a thread of its own it reads the playlist at url
// (open-m3u8 parses it), fetches each segment in order and writes them one after another into
// outFile, reporting onStart, onSize (the bytes written), onProgress (percent of the segments)
// and onComplete; a playlist or segment that can't be fetched, or a file that can't be written,
// ends in onError with ERROR_UNSUPPORTED.
package com.syvolin.media;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.TrackData;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class Hls2Mp4 {
    public static final int ERROR_UNSUPPORTED = -1;

    private InfoListener infoListener;
    private volatile boolean running;

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Callbacks come on the converter's thread.
     */
    public void start(String url, String outFile) {
        running = true;
        final InfoListener listener = infoListener;
        new Thread(() -> convert(url, outFile, listener), "Hls2Mp4").start();
    }

    private void convert(String url, String outFile, InfoListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        try (OutputStream out = new FileOutputStream(outFile)) {
            List<TrackData> tracks;
            try (InputStream in = new URL(url).openStream()) {
                tracks = new PlaylistParser(in, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT)
                        .parse().getMediaPlaylist().getTracks();
            }
            int size = 0;
            for (int i = 0; i < tracks.size() && running; i++) {
                try (InputStream segment = new URL(new URL(url), tracks.get(i).getUri()).openStream()) {
                    byte[] bytes = segment.readAllBytes();
                    out.write(bytes);
                    size += bytes.length;
                }
                if (listener != null) {
                    listener.onSize(size);
                    listener.onProgress((i + 1) * 100 / tracks.size());
                }
            }
        } catch (Exception e) {
            if (running) {
                running = false;
                if (listener != null) {
                    listener.onError(ERROR_UNSUPPORTED);
                }
            }
            return;
        }
        if (running) {
            running = false;
            if (listener != null) {
                listener.onComplete();
            }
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
