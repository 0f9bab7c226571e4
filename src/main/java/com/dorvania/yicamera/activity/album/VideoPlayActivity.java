package com.dorvania.yicamera.activity.album;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.VideoInfo;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.VideoDeleteEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

/**
 * Plays one video of the local album (the "videoInfo" extra). A tap on the video pauses or plays
 * it; the delete menu, after a confirmation, posts a VideoDeleteEvent (the album's video list
 * deletes it) and closes.
 */
@Route(path = "/app/video_player")
public class VideoPlayActivity extends BaseVideoPlayerActivity {
    /** Value of the "from" extra when the album's video list opens the player. */
    public static final int FROM_ALBUM = 1;

    public static void launch(Context context, VideoInfo info, int from) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("videoInfo", info);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (videoInfo == null) {
            // the cloud download list (/app/video_player) hands the downloaded file's path
            videoInfo = new VideoInfo();
            videoInfo.path = getIntent().getStringExtra("videoInfo");
        }
        setTitle(videoInfo.displayTime);
        addMenu(R.id.menuVideoDelete, R.drawable.ic_video_delete);
    }

    @Override
    protected void pausePlayback() {
        if (videoView.isPlaying()) {
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void resumePlayback() {
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == videoView) {
            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onMenuItemClick(View view) {
        if (view.getId() == R.id.menuVideoDelete) {
            getHelper().showConfirmDialog(getString(R.string.album_delete_video), new DialogButtonListener() {
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                    EventBus.getInstance().post(new VideoDeleteEvent(videoInfo));
                    finish();
                }

                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                }
            });
        } else {
            super.onMenuItemClick(view);
        }
    }
}
