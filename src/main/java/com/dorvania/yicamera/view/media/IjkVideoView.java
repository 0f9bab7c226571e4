package com.dorvania.yicamera.view.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.AttributeSet;

import com.syvolin.cloud.newCloud.media.CloudVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's video player view (the album's players and the clip screen): the same ijkplayer view
 * as the cloud module's CloudVideoView, an IMediaPlayer behind a render surface that keeps the
 * video's aspect ratio.
 */
public class IjkVideoView extends CloudVideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the player and forgets the stream (PremiumCloudActivity's form). */
    public void release() {
        release(true);
    }

    /** Makes the player; fresh releases the one made before first. */
    public void initPlayer(boolean fresh) {
        if (fresh) {
            release(false);
        }
        initPlayer();
    }

    /** Releases the player and keeps the stream, which setVideoPath opens again. */
    public void releasePlayer() {
        release(false);
    }

    /** The player kind (0 the system's, 1 ijkplayer); this view always plays with ijkplayer. */
    public void setPlayerType(int playerType) {
    }

    /**
     * Opens the stretch of a file that descriptor gives (an app asset): it is copied to the app's
     * cache, which the player reads by path.
     */
    public void setVideoDataSource(AssetFileDescriptor descriptor) {
        File copy = new File(getContext().getCacheDir(), "asset_video_" + descriptor.getStartOffset() + "_" + descriptor.getLength());
        try (FileInputStream in = descriptor.createInputStream(); FileOutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            long left = descriptor.getLength();
            for (int n; left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read the video", e);
        }
        setVideoPath(copy.getPath());
    }

    /** Lays the video out again (after it started). */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
