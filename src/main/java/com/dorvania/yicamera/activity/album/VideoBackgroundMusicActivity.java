package com.dorvania.yicamera.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.AudioInfo;
import com.dorvania.yicamera.util.FileUtil;
import com.syvolin.ffmpeg.FFmpegCommand;
import com.syvolin.ffmpeg.FFmpegExecutor;

/**
 * The last step of the video clip: plays the clip (the "videoInfo" extra), lets the user choose
 * its sound, the clip's own or a local music file (AudioSelectActivity), and saves the result as
 * a new video of the album.
 */
public class VideoBackgroundMusicActivity extends BaseVideoPlayerActivity {
    private static final int REQUEST_AUDIO = 3001;

    private TextView musicNameText;
    private AudioInfo music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.timelapse_selectMusic));
        setContentView(R.layout.activity_video_background_music);
        musicNameText = findView(R.id.tvMusicName);
        findView(R.id.btnSelectMusic).setOnClickListener(this);
        findView(R.id.btnSaveVideo).setOnClickListener(this);
    }

    @Override
    protected void pausePlayback() {
        if (videoView.isPlaying()) {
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSelectMusic) {
            startActivityForResult(new Intent(this, AudioSelectActivity.class), REQUEST_AUDIO);
        } else if (id == R.id.btnSaveVideo) {
            pausePlayback();
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUDIO && resultCode == RESULT_OK && data != null) {
            // No "extra" means the choice was cleared: the clip keeps its own sound.
            music = data.getParcelableExtra("extra");
            musicNameText.setText(music == null ? getString(R.string.timelapse_music_original) : music.displayName);
        }
    }

    /**
     * Writes the clip, with the chosen music as its sound when there is one, to a new file of the
     * album and tells the media store of it.
     */
    private void save() {
        final String output = FileUtil.createFilePath(".mp4");
        if (music == null) {
            if (FileUtil.copyFile(videoInfo.path, output)) {
                onSaved(output);
            } else {
                getHelper().showToast(R.string.timelapse_clipVideo_failed);
            }
            return;
        }
        showLoading(getString(R.string.timelapse_clipingVideo_processing));
        FFmpegExecutor.execute(new FFmpegExecutor.Callback() {
            @Override
            public void onSuccess() {
                dismissLoading();
                onSaved(output);
            }

            @Override
            public void onError(int rc) {
                dismissLoading();
                getHelper().showToast(R.string.timelapse_clipVideo_failed);
            }
        }, FFmpegCommand.addMusic(videoInfo.path, music.path, output));
    }

    private void onSaved(String output) {
        FileUtil.refreshFile(output);
        getHelper().showToast(R.string.profile_album_save_video);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FFmpegExecutor.cancel();
    }
}
