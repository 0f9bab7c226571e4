/*
 * Wraps one IjkMediaPlayer at a time inside a black FrameLayout whose only child is a centred
 * RenderSurface. initPlayer builds the player with the remembered speed and mute settings and
 * routes each player callback through a wrapper to whatever listener field holds at that moment,
 * so listeners may be set before or after the player exists. setVideoPath tears down any old
 * player and builds a new one for each path. stopPlayback releases the player and sets it to null,
 * after which the query methods return 0 or false.
 */
package com.syvolin.cloud.newCloud.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The cloud video player view: an ijkplayer IMediaPlayer behind a render surface that keeps the
 * video's aspect ratio (AspectRatioMeasurer). setVideoPath opens a stream and prepares it; start
 * plays it once prepared. The listeners set here get the player's events. It is "loading" from
 * setVideoPath until the first frame renders (info 3), an error or a stop.
 */
public class CloudVideoView extends FrameLayout {
    /**
     * setPlayerOption key of the playback rate (1 normal, 2 double, ...).
     */
    public static final int OPTION_SPEED = 2;

    /**
     * Null before initPlayer and after stopPlayback; each method that uses it checks for null
     * first or creates it.
     */
    private IjkMediaPlayer player;
    private final RenderSurface surface;
    /**
     * Survives stopPlayback. Only release(true) or a new setVideoPath changes it, and resumePlay
     * needs it to be non-null.
     */
    private String videoPath;
    private boolean loading;
    /**
     * Tracks whether playback was asked for: start sets it, while pause, a stop, an error and
     * completion clear it.
     */
    private boolean wantPlaying;
    /**
     * mute and speed outlive the player, so a setting made while there is no player takes effect
     * when the next one is built.
     */
    private boolean mute;
    private float speed = 1f;

    /**
     * These fields are read when a callback fires, so replacing a listener affects the events that
     * follow without rebuilding the player.
     */
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdate;
    private IMediaPlayer.OnSeekCompleteListener onSeekComplete;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnInfoListener onInfo;

    public CloudVideoView(Context context) {
        this(context, null);
    }

    public CloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surface = new RenderSurface(context);
        // WRAP_CONTENT with CENTER lets RenderSurface size itself to the aspect ratio and sit
        // centred, with this view's black background showing around it.
        addView(surface, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Creates the player, if there is none yet.
     */
    public void initPlayer() {
        if (player != null) {
            return;
        }
        player = new IjkMediaPlayer();
        // speed and mute are applied here because every setVideoPath builds a new player that
        // starts from the defaults.
        player.setSpeed(speed);
        player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (onPrepared != null) {
                    onPrepared.onPrepared(mp);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                // Hands the frame size and sample aspect ratio to the measurer, then asks for
                // layout so RenderSurface measures again with them.
                surface.measurer.setVideoSize(width, height);
                surface.measurer.setSampleAspectRatio(sarNum, sarDen);
                surface.requestLayout();
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // loading is cleared before the outside listener runs, so a listener that calls
                // isLoading already sees false.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    loading = false;
                }
                // Returns false when no listener is set, which reports the info as not handled.
                return onInfo != null && onInfo.onInfo(mp, what, extra);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Both flags are cleared before the listener runs. The failed player is not
                // released here; it stays until the next setVideoPath or stopPlayback.
                loading = false;
                wantPlaying = false;
                return onError != null && onError.onError(mp, what, extra);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                wantPlaying = false;
                if (onCompletion != null) {
                    onCompletion.onCompletion(mp);
                }
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (onBufferingUpdate != null) {
                    onBufferingUpdate.onBufferingUpdate(mp, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (onSeekComplete != null) {
                    onSeekComplete.onSeekComplete(mp);
                }
            }
        });
    }

    /**
     * Opens path in a fresh player and prepares it; start plays it.
     */
    public void setVideoPath(String path) {
        // release(false) stops and frees any previous player; the next lines set the new path and
        // always build a new player.
        release(false);
        videoPath = path;
        initPlayer();
        player.setDataSource(path);
        loading = true;
        player.prepareAsync();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void start() {
        // The request is recorded even when there is no player. When there is one, start is passed
        // on whether or not it has been prepared yet.
        wantPlaying = true;
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        wantPlaying = false;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Plays on after a pause, if a stream was open.
     */
    public void resumePlay() {
        // videoPath survives stopPlayback but the player does not, so after a stop this does
        // nothing until setVideoPath builds a new player.
        if (player != null && videoPath != null) {
            start();
        }
    }

    public void stopPlayback() {
        loading = false;
        wantPlaying = false;
        if (player != null) {
            // stop and then release free the native player. Setting player to null makes later
            // calls do nothing or return their defaults.
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Nothing plays in the background here, so this only stops.
     */
    public void stopBackgroundPlay() {
        stopPlayback();
    }

    /**
     * Releases the player; clearTargetState also forgets the stream.
     */
    public void release(boolean clearTargetState) {
        // With false the old path can still be read through getVideoPath. With true it is cleared,
        // and resumePlay then does nothing.
        stopPlayback();
        if (clearTargetState) {
            videoPath = null;
        }
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        // Position and duration come from the player in milliseconds, cast to int; both are 0 when
        // there is no player.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
    }

    /**
     * Sets a player option; OPTION_SPEED sets the playback rate.
     */
    public void setPlayerOption(int option, int value) {
        if (option == OPTION_SPEED) {
            // The int value is stored as a float rate, so only whole rates such as 1 or 2 can be
            // set this way; getSpeed reports the stored value.
            speed = value;
            if (player != null) {
                player.setSpeed(value);
            }
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * The current picture, in the video's size (the view's while that is unknown). Nothing is
     * decoded, so it is black.
     */
    public Bitmap getSnapshot() {
        // Falls back to the view's size, at least 1 pixel, because createBitmap rejects a width or
        // height of 0. For example, with no player and a view not yet laid out (0 by 0), the
        // result is a 1 by 1 bitmap.
        int width = player != null && player.getVideoWidth() > 0 ? player.getVideoWidth() : Math.max(1, getWidth());
        int height = player != null && player.getVideoHeight() > 0 ? player.getVideoHeight() : Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfo = listener;
    }

    /**
     * Where the picture would be drawn, sized to the video's aspect ratio within the view.
     */
    private static final class RenderSurface extends View {
        /**
         * The measurer is given this view and supplies the size that onMeasure sets.
         */
        final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);

        RenderSurface(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measured size comes entirely from AspectRatioMeasurer, which works from the
            // parent's specs and the video size passed in onVideoSizeChanged.
            measurer.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        }
    }
}
