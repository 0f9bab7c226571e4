/*
 * Plays an introductory video from a configured path and then offers a way to the purchase page.
 * onCreate wires the video listeners and starts loading. The prepared listener hides the intro
 * overlay and starts playback; the completion listener shows the overlay with a replay image.
 * Tapping that image hides the overlay and plays again from the start, the next button opens the
 * purchase page and closes the screen, and onDestroy releases the player.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PremiumCloudActivity extends SimpleBarRootActivity {
    private IjkVideoView videoView;
    private RelativeLayout introLayout;
    private ImageView introImage;
    private boolean firstLoad;
    private Button nextButton;

    @Override
    public void onClick(View v) {
        // Both clickable views use this activity as their listener, so the view id picks the
        // action.
        switch (v.getId()) {
            case R.id.image_cloud_intro:
                introLayout.setVisibility(View.GONE);
                // Completion leaves the position at the end, so seeking to 0 before start makes
                // the replay begin at the start.
                videoView.seekTo(0);
                videoView.start();
                break;
            case com.yitechnology.kamihome.R.id.next:
                CloudRepository.getInstance().openPurchasePage();
                // Finishing after opening the purchase page keeps this screen off the back stack.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_cloud);
        hideTitleBar(true);
        firstLoad = true;
        videoView = (IjkVideoView) findViewById(R.id.antsVideoView);
        introLayout = (RelativeLayout) findView(R.id.cloud_intro);
        introImage = (ImageView) findView(R.id.image_cloud_intro);
        introImage.setOnClickListener(this);
        // The replay image stays hidden until the first playback completes and the completion
        // listener shows it.
        introImage.setVisibility(View.GONE);
        nextButton = (Button) findView(com.yitechnology.kamihome.R.id.next);
        nextButton.setOnClickListener(this);
        videoView.setOnCompletionListener(new VideoCompletionListener());
        videoView.setOnPreparedListener(new VideoPreparedListener());
        videoView.setVideoPath(AppUrlConfig.getPremiumCloudVideoPath());
        videoView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only after the base class has finished its own teardown.
        videoView.release();
    }

    private final class VideoCompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both the overlay and the image are made visible: the image is hidden at creation and
            // the overlay is hidden by the prepared callback.
            introLayout.setVisibility(View.VISIBLE);
            introImage.setVisibility(View.VISIBLE);
        }
    }

    private final class VideoPreparedListener implements IMediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (firstLoad) {
                firstLoad = false;
            }
            // Playback starts as soon as the source is ready, with the overlay hidden so the video
            // is visible.
            introLayout.setVisibility(View.GONE);
            videoView.start();
        }
    }
}
