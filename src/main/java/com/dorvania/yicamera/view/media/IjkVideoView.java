package com.dorvania.yicamera.view.media;

import android.content.Context;
import android.util.AttributeSet;

import com.syvolin.cloud.newCloud.media.CloudVideoView;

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

    /** Sets the player up (the warning dialog's form; the stream is always set afterwards). */
    public void initPlayer(boolean reset) {
        initPlayer();
    }
}
