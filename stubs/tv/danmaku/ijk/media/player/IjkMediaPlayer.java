// Stand-in for ijkplayer's IjkMediaPlayer (the native FFmpeg player, which no registry serves as
// a JVM library). It decodes nothing: it is a plain player that prepares, reports the video size
// and duration it is given, plays to the end and completes.
//
// prepareAsync reads the data source over HTTP (or a local file) on a thread of its own. An HLS
// playlist (#EXTM3U) gives the duration, the sum of its #EXTINF lengths, and the video size, the
// first "RESOLUTION=WxH" it holds (0x0 when none); its segments are fetched in turn as playback
// reaches them. Any other source plays as one stretch of the duration set by setDuration
// (default 0; for a local file with none set, the length its MediaMetadataRetriever gives). A source that cannot be read, or a segment that cannot be fetched, reports
// onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO). Listeners are called on the main looper; playback
// advances with the main looper's clock (SystemClock.uptimeMillis) times the speed.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a timeline rather than media: prepareAsync reads the source on a worker thread and posts
 * the text to the main looper, where onLoaded sets duration and size and fires the size and
 * prepared callbacks. The tick runnable then advances every 100 ms, starts segment fetches and
 * signals completion. A generation counter, raised by each prepare, reset and release, makes
 * results posted by an older prepare or segment fetch do nothing.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private long givenDuration;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private final List<String> segmentUrls = new ArrayList<>();
    private final List<Long> segmentStarts = new ArrayList<>();
    private int fetchedSegments;
    private boolean prepared;
    private boolean playing;
    private boolean renderingReported;
    private boolean released;
    private long position;
    private long playingSince;
    private float speed = 1f;
    private float volume = 1f;
    private int generation;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = getCurrentPosition();
            fetchSegmentsUpTo(now);
            if (now >= duration) {
                position = duration;
                playing = false;
                if (onCompletion != null) {
                    onCompletion.onCompletion(IjkMediaPlayer.this);
                }
                return;
            }
            main.postDelayed(this, 100);
        }
    };

    /**
     * The length a source that is no HLS playlist plays for, in milliseconds.
     */
    public void setDuration(long durationMs) {
        givenDuration = durationMs;
    }

    /**
     * Playback rate; 1 is normal speed.
     */
    public void setSpeed(float speed) {
        position = getCurrentPosition();
        playingSince = SystemClock.uptimeMillis();
        this.speed = speed <= 0 ? 1f : speed;
    }

    public float getSpeed() {
        return speed;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        final int current = ++generation;
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = new String(read(source), StandardCharsets.UTF_8);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == generation && !released) {
                                onLoaded(source, text);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == generation && !released) {
                                fail();
                            }
                        }
                    });
                }
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    private void onLoaded(String source, String text) {
        segmentUrls.clear();
        segmentStarts.clear();
        fetchedSegments = 0;
        if (text.startsWith("#EXTM3U")) {
            long total = 0;
            long pending = -1;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    pending = (long) (Double.parseDouble(comma < 0 ? value : value.substring(0, comma)) * 1000);
                } else if (!line.isEmpty() && !line.startsWith("#") && pending >= 0) {
                    segmentStarts.add(total);
                    segmentUrls.add(resolve(source, line));
                    total += pending;
                    pending = -1;
                }
            }
            duration = total;
            Matcher matcher = RESOLUTION.matcher(text);
            if (matcher.find()) {
                videoWidth = Integer.parseInt(matcher.group(1));
                videoHeight = Integer.parseInt(matcher.group(2));
            }
        } else {
            duration = givenDuration;
            if (duration == 0 && !source.startsWith("http")) {
                duration = localDuration(source);
            }
        }
        prepared = true;
        if (onVideoSizeChanged != null) {
            // The sample aspect ratio is always reported as 1:1, and a source that is not a
            // playlist leaves the size as it was (0x0 after construction or reset). Ijkplayer
            // reports the decoded stream's dimensions and aspect instead.
            onVideoSizeChanged.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (onPrepared != null) {
            onPrepared.onPrepared(this);
        }
        if (playing) {
            startClock();
        }
    }

    /**
     * The length of a local file as the phone's MediaMetadataRetriever knows it, 0 when unknown.
     */
    private static long localDuration(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void fail() {
        playing = false;
        if (onError != null) {
            onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        }
    }

    /**
     * Fetches, in order, the segments that start at or before the position.
     */
    private void fetchSegmentsUpTo(long at) {
        while (fetchedSegments < segmentUrls.size() && segmentStarts.get(fetchedSegments) <= at) {
            final String url = segmentUrls.get(fetchedSegments++);
            final int current = generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        read(url);
                    } catch (Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (current == generation && !released) {
                                    fail();
                                }
                            }
                        });
                    }
                }
            }, "IjkMediaPlayer-segment").start();
        }
    }

    private static String resolve(String base, String uri) {
        try {
            return new URL(new URL(base), uri).toString();
        } catch (Exception e) {
            return uri;
        }
    }

    private static byte[] read(String source) throws Exception {
        InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void startClock() {
        playingSince = SystemClock.uptimeMillis();
        if (!renderingReported) {
            renderingReported = true;
            if (onInfo != null) {
                onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
        main.removeCallbacks(tick);
        main.post(tick);
    }

    @Override
    public void start() {
        if (playing || released) {
            return;
        }
        playing = true;
        if (prepared) {
            startClock();
        }
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
        main.removeCallbacks(tick);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        released = true;
        generation++;
    }

    @Override
    public void reset() {
        stop();
        generation++;
        dataSource = null;
        duration = 0;
        position = 0;
        videoWidth = 0;
        videoHeight = 0;
        renderingReported = false;
        segmentUrls.clear();
        segmentStarts.clear();
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        playingSince = SystemClock.uptimeMillis();
        // The seek completes at once: the position is set directly and onSeekComplete is posted
        // without any data being read, whereas ijkplayer completes a seek only after it has read
        // the stream at the new position.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) {
                    onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return playing && prepared;
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying()) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - playingSince) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setVolume(float left, float right) {
        // Only records the louder channel for getVolume, since no audio is played here; ijkplayer
        // applies the volume to its audio output.
        volume = Math.max(left, right);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        // The listener is stored but never called, and the buffering start and end codes are never
        // sent, while ijkplayer reports buffering progress and stalls during network playback.
        onBufferingUpdate = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }
}
