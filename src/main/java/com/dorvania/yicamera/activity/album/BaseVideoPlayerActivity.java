/*
 * Base screen that plays the VideoInfo passed in the videoInfo extra, using an IjkVideoView in a
 * 16:9 box. onCreate installs the shared layout and binds the view's callbacks to this activity,
 * and subclasses add their layout through setContentView, which fills a ViewStub. Playback follows
 * the lifecycle: onStart sets the path, onPrepared starts playback, onPause and onResume call the
 * subclass's pausePlayback and resumePlayback, and onStop stops and releases the player. The
 * loading dialog is shown and dismissed only while the activity is in the foreground.
 */
package com.dorvania.yicamera.activity.album;

import android.os.Bundle;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.fragment.LoadingDialogFragment;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.base.ui.SimpleBarRootActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class BaseVideoPlayerActivity extends SimpleBarRootActivity implements IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener {
    protected IjkVideoView videoView;
    protected RelativeLayout videoContainer;
    protected VideoInfo videoInfo;
    protected int playPosition = 0;
    protected int pausedPosition = 0;
    private LoadingDialogFragment loadingDialog;

    private void initTitleBar() {
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitle(getString(R.string.video_clip_title));
        setNavigationIcon(R.drawable.ic_back_player);
        setBaseLineTitleBarColor(getResources().getColor(R.color.activity_title_bar_text_color));
    }

    private void bindVideoListeners() {
        videoView.setOnClickListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnSeekCompleteListener(this);
    }

    private void setupViewInPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.activity_title_bar_text_color);
        // 16:9 video area across the full screen width
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.screenWidth * 9 / 16);
        // Places the box 60 dp down from the top of its parent.
        params.topMargin = DisplayUtil.dpToPx(60.0F);
        videoContainer.setLayoutParams(params);
    }

    protected abstract void pausePlayback();

    protected abstract void resumePlayback();

    public void dismissLoading() {
        // Does nothing if no dialog was ever shown or the activity is not in the foreground.
        if (isForegroundRunning && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showLoading(String message) {
        if (isForegroundRunning) {
            // Makes a new dialog on each call and keeps only the latest one for dismissLoading.
            loadingDialog = LoadingDialogFragment.newInstance(message);
            loadingDialog.show(getSupportFragmentManager());
        }
    }

    protected void openVideo() {
        // Only sets the source; playback begins in onPrepared.
        videoView.setVideoPath(videoInfo.path);
        videoView.requestFocus();
    }

    protected void stopPlayback() {
        videoView.stopPlayback();
        // Frees the player after stopping it, so the next onStart opens the video again.
        videoView.release(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class's setContentView fills the stub instead.
        super.setContentView(R.layout.activity_base_video_player);
        // Read here because openVideo uses its path once onStart runs.
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        initTitleBar();
        videoContainer = findView(R.id.videoRelative);
        videoView = findView(com.yitechnology.kamihome.R.id.ijkVideoView);
        setupViewInPortraitLayout();
        bindVideoListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, which reopens the video after onStop
        // released it.
        openVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayback();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts replace the stub inside the base layout. A ViewStub leaves the
        // hierarchy once inflated, so this works once per activity.
        ViewStub rootView = findView(R.id.viewStubRoot);
        rootView.setLayoutResource(layoutResID);
        rootView.inflate();
    }
}
