/*
 * Plays the alert video at videoPath as the first page of a ViewPager, followed by image pages a
 * subclass supplies, and offers mute, seek, full screen, save, share, edit, delete and a jump to
 * the full recording. onCreate wires every control to one click handler and lets the subclass fill
 * the page data. It then looks the device up by uid and connects to its camera. The playback
 * position is kept in videoCurrentTime, which the 100 ms progress runnable, the seek bar, the
 * pause paths and page changes all read and write. Orientation changes move the shared progress
 * bar and resize the video container between a 16:9 portrait strip and a centered landscape frame.
 * When playback ends, the screen shows either a cloud-purchase reminder or the replay and
 * full-video panel.
 */
package com.dorvania.yicamera.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.VideoClipActivity;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.config.AdAlertVideoConfig;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.FileProviderUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.PathUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.SlideLockView;
import com.dorvania.yicamera.view.TouchImageView;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.decoder.util.DateUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * T is the subclass's alert item type, held in item. Subclasses supply the pages, the alert time,
 * the device uid and the save, share and delete actions through the abstract methods. This class
 * owns playback, layout and the navigation to cloud or live view.
 */
public abstract class BaseAlertVideoPlayActivity<T> extends SimpleBarRootActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnSystemUiVisibilityChangeListener {
    public ViewPager viewPager;
    protected String videoPath;
    /**
     * There is one entry per image page after the video. Its size, not imageViews, sets the page
     * count, so imageViews must hold at least alertItems.size() views for instantiateItem to
     * succeed.
     */
    protected List<Pair<String, String>> alertItems;
    protected T item;

    private View videoContainer;
    protected View personView;

    private IjkVideoView videoView;

    private ImageView playButton;
    protected ImageView voiceButton;
    private ImageView fullScreenButton;

    private TextView playTimeText;
    private TextView totalTimeText;
    private SeekBar progressSeekBar;

    private View progressLayout;
    private View alertVideoView;
    private View controlLayout;
    private ViewGroup videoControlLayout;
    private View topMarginView;
    protected ImageView editButton;
    protected ImageView deleteButton;

    /**
     * Video duration in milliseconds, read by progressRunnable. It stays 0, and is re-read on
     * every tick, until the player reports a positive value.
     */
    private int videoTotalLength;
    /**
     * Playback position in milliseconds. Reads from the player only ever raise it, while seek,
     * replay and restart-from-end set it directly. The seek bar shows it in whole seconds.
     */
    private int videoCurrentTime;
    /**
     * Read by showSeekProgressAnimation. When it is true, the next tap on the video slides the
     * progress bar down by its own height.
     */
    private boolean isProgressHidden;
    private boolean isLandscape;
    protected List<TouchImageView> imageViews;
    protected List<ImageView> navigationDots;
    protected LinearLayout navigationDotsLayout;
    /**
     * Set on the first tap on buy or cancel in the cloud reminder. From then on, completion shows
     * the replay panel instead of the reminder for the rest of this activity instance.
     */
    private boolean isCloudBuyClicked;
    protected boolean isLandscapeLocked;

    // 告警视频播完后的视图布局
    private View videoCompleteView;
    protected TextView subtitleText;
    protected LinearLayout replayLayout;
    protected LinearLayout fullVideoLayout;
    protected ImageView replayButton;
    protected ImageView fullVideoButton;
    /**
     * True from playback completion until play or replay is tapped. It stops the confirm dialog's
     * left button from restarting a video that has finished.
     */
    private boolean isCompleted;
    public BaseAlertVideoPlayActivity<T>.AlertPagerAdapter pagerAdapter;
    public DeviceInfo deviceInfo;
    private AntsCamera camera;
    /**
     * isMuted mirrors the mute state and the voice icon. isMuteOnPrepare makes the first
     * onPrepared after onCreate force mute, so playback always begins silent.
     */
    private boolean isMuted = true;
    private boolean isMuteOnPrepare = false;
    protected int faceCount = 0;
    protected LinearLayout faceListLayout;
    protected View coveTipLayout;
    protected View coveDisarmView;
    protected SlideLockView slideLockView;
    protected TextView e911TipText;
    protected TextView e911RegisterTipText;
    protected TextView e911SuccessTipText;
    /**
     * Built with the no-argument constructor, so it is bound to the thread that creates the
     * activity, the UI thread. Message 1000, sent from saveVideo's album callback, shows the
     * saved-video notice there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                getHelper().showMessage(R.string.profile_album_save_video);
            }
        }
    };
    private RelativeLayout adLayout;
    private View cloudRemindView;
    protected TextView cancelText;
    protected TextView buyCloudText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMuteOnPrepare = true;
        needTransparent = false;
        PathUtil.init(this, 1);
        setContentView(R.layout.activity_alert_video_player);
        setNavigationIcon(R.drawable.ic_back_player);
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitle(getResources().getString(R.string.tab_message));
        setBaseLineTitleBarColor(getResources().getColor(R.color.black));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The video page and the progress bar are inflated without a parent. The pager adds
        // alertVideoView as page 0, and the orientation layout methods attach progressLayout where
        // it belongs.
        alertVideoView = getLayoutInflater().inflate(R.layout.alert_ants_video, null);
        progressLayout = getLayoutInflater().inflate(R.layout.video_progress, null);
        subtitleText = (TextView) findView(R.id.tvSubtitle);
        viewPager = (ViewPager) findViewById(R.id.vpAlertVideoImages);
        voiceButton = (ImageView) findView(R.id.alertVoice);
        ImageView shareButton = (ImageView) findView(R.id.alertShare);
        ImageView saveButton = (ImageView) findView(R.id.alertSave);
        videoContainer = findView(R.id.videoRelative);
        personView = findView(R.id.rlAlertPerson);
        controlLayout = findView(R.id.alertControllLayout);
        videoControlLayout = (ViewGroup) findView(R.id.videoControllLayout);
        replayLayout = (LinearLayout) alertVideoView.findViewById(R.id.llAlertReplay);
        fullVideoLayout = (LinearLayout) alertVideoView.findViewById(R.id.llAlertFullVideo);
        replayButton = (ImageView) alertVideoView.findViewById(R.id.ivAlertReplay);
        fullVideoButton = (ImageView) alertVideoView.findViewById(R.id.ivAlertFullVideo);
        cloudRemindView = alertVideoView.findViewById(R.id.rlCloudRemind);
        cancelText = (TextView) alertVideoView.findViewById(R.id.tvCancel);
        buyCloudText = (TextView) alertVideoView.findViewById(R.id.tvBuyCloud);
        cancelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cancelText.getPaint().setAntiAlias(true);
        buyCloudText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        buyCloudText.getPaint().setAntiAlias(true);
        playButton = (ImageView) progressLayout.findViewById(com.syvolin.cloud.R.id.albumPlay);
        fullScreenButton = (ImageView) progressLayout.findViewById(com.syvolin.cloud.R.id.albumFullScreen);
        ImageView adCloseButton = (ImageView) findViewById(R.id.ivAdClose);
        Button understandProductButton = (Button) findViewById(R.id.btUnderstandProduct);
        playTimeText = (TextView) progressLayout.findViewById(com.syvolin.cloud.R.id.videoPlayTime);
        totalTimeText = (TextView) progressLayout.findViewById(com.syvolin.cloud.R.id.videoTotalTime);
        progressSeekBar = (SeekBar) progressLayout.findViewById(com.syvolin.cloud.R.id.videoSeekBar);
        topMarginView = findView(R.id.vMarginTop);
        editButton = (ImageView) findView(R.id.alertEdit);
        deleteButton = (ImageView) findView(R.id.alertDelete);
        navigationDotsLayout = (LinearLayout) findView(R.id.llNavigationDots);
        videoCompleteView = alertVideoView.findViewById(R.id.rlAlertVideoComplete);
        adLayout = (RelativeLayout) findViewById(R.id.rlAd);
        videoView = (IjkVideoView) alertVideoView.findViewById(R.id.antsVideoView);
        // Giving the inflated video view this id lets onClick recognise taps on the video through
        // R.id.videoView.
        videoView.setId(R.id.videoView);
        videoView.setOnClickListener(this);
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnErrorListener(new ErrorListener());
        videoView.setOnPreparedListener(new PreparedListener());
        adLayout.setOnClickListener(this);
        understandProductButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        fullVideoButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        buyCloudText.setOnClickListener(this);
        adCloseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
        buyCloudText = (TextView) alertVideoView.findViewById(R.id.tvBuyCloud);
        buyCloudText.setOnClickListener(this);
        faceListLayout = (LinearLayout) findView(R.id.facelist);
        coveTipLayout = findView(R.id.llCoveTip);
        coveDisarmView = findView(R.id.tvCoveDisarm);
        slideLockView = (SlideLockView) findView(R.id.slideLock);
        e911TipText = (TextView) findView(R.id.tvE911Tip);
        e911RegisterTipText = (TextView) findView(R.id.tvE911RegisterTip);
        e911SuccessTipText = (TextView) findView(R.id.tvE911SuccessTip);
        // This must run before the adapter is created, because getCount and instantiateItem read
        // alertItems, imageViews and videoPath as soon as the pager is attached.
        initImageViews();
        pagerAdapter = new AlertPagerAdapter();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(0); // 设置预加载图片数
        // With no video there is no page 0 for it, so the pager starts on the first image and the
        // voice button is hidden.
        if (!TextUtils.isEmpty(videoPath)) {
            videoView.setVideoPath(videoPath);
            videoView.requestFocus(); // 请求获取焦点
        } else {
            voiceButton.setVisibility(View.GONE);
        }
        // Starts the progress loop. It reschedules itself until a pause, completion, seek drag or
        // onDestroy removes it.
        handler.post(progressRunnable);
        // An unknown uid closes the screen at once. The camera connection and the device info
        // request run only for a known device.
        deviceInfo = DeviceManager.getInstance().findDeviceByDid(getDeviceUid());
        if (deviceInfo == null) {
            finish();
            return;
        } else {
            camera = CameraFactory.getAntsCamera(deviceInfo.toP2PDevice());
            camera.connect();
            // A successful response only updates the SD card status and, in the China region, the
            // ad banner. Errors are just logged.
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                    AntsLog.d("MessageAlertVideoPlayActivity", "get device info return success.");
                    applyDeviceInfo(response);
                }

                @Override
                public void onError(int error) {
                    AntsLog.d("MessageAlertVideoPlayActivity", "get device info return error:" + error);
                }
            });
        }
        StatisticHelper.trackClickEvent(this, StatisticHelper.ClickEvent.WATCH_ALERT_VIDEO);
        //设置NOONLIGHT标签提示
        e911TipText.setText(R.string.smart_service_connect_noonlight);
        e911TipText.setBackgroundResource(R.drawable.bg_round_corners_stroke);
        e911TipText.setGravity(Gravity.CENTER);
        e911TipText.setPadding(DisplayUtil.dpToPx(20.0F), 0, DisplayUtil.dpToPx(50.0F), 0);
    }

    /**
     * Copies the camera's tfstat into the cached device's sdStatus before the ad check, because
     * the ad config receives that same DeviceInfo.
     */
    private void applyDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
        deviceInfo.sdStatus = info.tfstat;
        if (RegionConfig.isChina()) {
            updateAdView();
        }
    }

    /**
     * The banner is shown only when the ad config allows this device and the picture path names an
     * existing regular file, which is decoded as the background. Otherwise the banner is set
     * INVISIBLE, so it keeps its space in the layout.
     */
    private void updateAdView() {
        boolean isCanAd = AdAlertVideoConfig.getInstance().shouldAlert(deviceInfo);
        File adsPicFile = new File(AdPathHelper.getAdsAlertPicPath());
        boolean haveAdsPic = !TextUtils.isEmpty(AdPathHelper.getAdsAlertPicPath()) && adsPicFile.exists() && adsPicFile.isFile();
        AntsLog.d("MessageAlertVideoPlayActivity", "getAdsAlertPicPath=" + AdPathHelper.getAdsAlertPicPath());
        if (isCanAd && haveAdsPic) {
            adLayout.setBackgroundDrawable(Drawable.createFromPath(AdPathHelper.getAdsAlertPicPath()));
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves an alert time earlier by the device's pre-record span: 3000 ms for short pre-record,
     * 6000 ms for long, unchanged otherwise. For example, 100000 with short pre-record gives
     * 97000. A null device or a time of 0 or less returns 0.
     */
    private long adjustSeekTime(DeviceInfo deviceInfo, long time) {
        if (deviceInfo == null || time <= 0) {
            return 0;
        }
        long gapTime = 0;
        if (deviceInfo.hasShortPreRecord()) {
            gapTime = 3000;
        } else if (deviceInfo.hasLongPreRecord()) {
            gapTime = 6000;
        } else {
            return time;
        }
        return time - gapTime;
    }

    private final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            isCompleted = true;
            playButton.setImageResource(R.drawable.video_play);
            handler.removeCallbacks(progressRunnable);
            // Pins the position and the bar to the end; for example, a 15400 ms video puts the bar
            // at 15. The albumPlay branch compares videoCurrentTime with videoTotalLength to
            // detect this state and restart from 0.
            if (videoTotalLength > 0) {
                videoCurrentTime = videoTotalLength;
                progressSeekBar.setProgress(videoTotalLength / 1000);
            }
            // The reminder replaces the replay/full-video panel only when there is no in-service
            // cloud order and neither buy nor cancel has been tapped yet.
            ServiceOrder order = CloudRepository.getInstance().getDeviceCloudInfo(deviceInfo.uid);
            boolean cloudServicesState = order != null && order.isInService();
            if (!cloudServicesState && !isCloudBuyClicked) {
                cloudRemindView.setVisibility(View.VISIBLE);
                videoCompleteView.setVisibility(View.GONE);
            } else {
                videoCompleteView.setVisibility(View.VISIBLE);
                cloudRemindView.setVisibility(View.GONE);
            }
            AntsLog.d("MessageAlertVideoPlayActivity", "video play completion mVideoTotalLength : " + videoTotalLength);
        }
    }

    private final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // The flag is cleared on first use. Later prepares therefore keep whatever mute state
            // the user chose.
            if (isMuteOnPrepare) {
                isMuteOnPrepare = false;
                closeSpeaker();
            }
            // Playback starts as soon as the player is ready, without waiting for a tap.
            videoView.start();
        }
    }

    private void closeSpeaker() {
        videoView.setMute(true);
        voiceButton.setImageResource(R.drawable.alert_voice_off);
        isMuted = true;
    }

    private final class ErrorListener implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // The default message is cannot-play. If the file at videoPath no longer exists, the
            // deleted message is shown instead and the path is removed from the album. Only the
            // right dialog button closes the screen. Returning true reports the error as handled.
            int errorMsgId = R.string.timelapse_hint_cannotPlay;
            if (!TextUtils.isEmpty(videoPath) && !new File(videoPath).exists()) {
                errorMsgId = R.string.cloud_videoDeleted;
                AlbumUtil.getInstance().removeFromAlbum(videoPath, false);
            }
            getHelper().showMessageDialog(errorMsgId, new DialogButtonListener() {
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                    finish();
                }

                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {

                }
            });
            return true;
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The duration is read until it is positive. The seek bar max and the total-time label
            // are then set once, in seconds; for example, 15400 ms gives max 15.
            if (videoTotalLength <= 0) {
                videoTotalLength = videoView.getDuration();
                progressSeekBar.setMax(videoTotalLength / 1000);
                totalTimeText.setText(length2time(videoTotalLength / 1000));
            }
            // Only forward moves are taken. A reported position below the stored one leaves
            // videoCurrentTime, and so the bar, where it is.
            if (videoView.getCurrentPosition() >= videoCurrentTime) {
                videoCurrentTime = videoView.getCurrentPosition();
            }
            // Milliseconds are truncated to seconds, so 7450 ms becomes progress 7.
            int currentProgress = videoCurrentTime / 1000;
            // The runnable reschedules itself on every tick. Only removeCallbacks on this runnable
            // stops the loop.
            handler.postDelayed(progressRunnable, 100);
            progressSeekBar.setProgress(currentProgress);
        }
    };

    /**
     * Formats whole seconds as two-digit minutes and seconds, with minutes taken modulo 60. For
     * example, 125 gives 02:05.
     */
    private String length2time(long seconds) {
        long hour = seconds / 60 / 60;
        long minute = (seconds / 60) % 60;
        long second = seconds % 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        doInUI(new Runnable() {
            @Override
            public void run() {
                videoView.seekTo(videoCurrentTime);
                videoView.start();
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        videoView.pause();
                    }
                }, 100);
            }
        }, 100);
        AntsLog.d("MessageAlertVideoPlayActivity", "onRestart mVideoCurrentTime = " + videoCurrentTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop is removed before release so that no tick touches the released player.
        handler.removeCallbacks(progressRunnable);
        videoView.release();
    }

    private final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This runs for user drags and for every setProgress made by the loop, so the
            // elapsed-time label follows playback as well.
            playTimeText.setText(length2time(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The loop is stopped while dragging so its ticks cannot move the thumb away from the
            // user's finger.
            handler.removeCallbacks(progressRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts seconds back to milliseconds, so 12 becomes 12000. A progress of 0 is
            // stored as 1 ms instead.
            videoCurrentTime = seekBar.getProgress() * 1000;
            if (seekBar.getProgress() == 0) {
                videoCurrentTime = 1;
            }
            videoView.seekTo(videoCurrentTime);
            // The loop restarts only if the video is playing. A paused video stays paused at the
            // new spot with the loop off.
            if (videoView.isPlaying()) {
                videoView.start();
                handler.post(progressRunnable);
            }
        }
    }

    /**
     * Called once from onCreate. It fills the image pages and the matching navigationDots, whose
     * indices must line up with pager positions.
     */
    protected abstract void initImageViews();

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the layout for the current orientation on every resume, which also covers the
        // first display after onCreate.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved and the loop stopped only if the video was playing, so onRestart
        // can show the frame it stopped on.
        if (videoView.isPlaying()) {
            videoView.pause();
            if (videoView.getCurrentPosition() >= videoCurrentTime) {
                videoCurrentTime = videoView.getCurrentPosition();
            }
            playButton.setImageResource(R.drawable.video_play);
            handler.removeCallbacks(progressRunnable);
        }
        AntsLog.d("MessageAlertVideoPlayActivity", "onPause mVideoCurrentTime = " + videoCurrentTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back rotates to portrait instead of leaving. The layout then changes
        // through onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        AntsLog.d("MessageAlertVideoPlayActivity", "onPageSelected is called, position=" + position);
        // Dot index equals pager position, so when there is a video, dot 0 stands for the video
        // page. Dots update only when alertItems is non-empty.
        if (alertItems != null && alertItems.size() > 0) {
            for (int i = 0; i < navigationDots.size(); i++) {
                if (i == position) {
                    navigationDots.get(i).setImageResource(R.drawable.alert_navigation_dot_highlight);
                } else {
                    navigationDots.get(i).setImageResource(R.drawable.alert_navigation_dot_normal);
                }
            }
        }
        if (videoView == null || progressLayout == null) {
            return;
        }
        // Page 0 is the video only when videoPath is set. Selecting it resumes playback and the
        // loop, and re-opens the speaker if the user had unmuted.
        if (position == 0 && !TextUtils.isEmpty(videoPath)) {
            topMarginView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            videoCompleteView.setVisibility(View.INVISIBLE);
            cloudRemindView.setVisibility(View.GONE);
            videoView.start();
            handler.post(progressRunnable);
            playButton.setImageResource(R.drawable.video_pause);
            setVoiceEnabled(true);
            if (!isMuted) {
                openSpeaker();
            }
        } else {
            // Any image page pauses the video, keeps its position for later, hides the progress
            // bar and disables the voice button.
            setVoiceEnabled(false);
            topMarginView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            videoView.pause();
            if (videoView.getCurrentPosition() >= videoCurrentTime) {
                videoCurrentTime = videoView.getCurrentPosition();
            }
            playButton.setImageResource(R.drawable.video_play);
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * The video page, if any, sits at position 0 and the image pages follow it. An image's index
     * is position - 1 with a video and position without one. For example, a video plus 3 items
     * gives 4 pages, and position 2 shows imageViews.get(1).
     */
    private final class AlertPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int size = TextUtils.isEmpty(videoPath) ? 0 : 1;
            if (!(alertItems == null || alertItems.size() <= 0)) {
                size += alertItems.size();
            }
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AntsLog.d("MessageAlertVideoPlayActivity", "position=" + position);
            if (!TextUtils.isEmpty(videoPath)) {
                if (position == 0) {
                    // The same view objects are reused across instantiateItem calls. Adding a view
                    // that still has a parent throws, so a view is added only while it is
                    // detached.
                    if (alertVideoView.getParent() == null) {
                        container.addView(alertVideoView);
                    }
                    return alertVideoView;
                } else {
                    if (imageViews.get(position - 1).getParent() == null) {
                        container.addView(imageViews.get(position - 1));
                    }
                    return imageViews.get(position - 1);
                }
            } else {
                if (imageViews.get(position).getParent() == null) {
                    container.addView(imageViews.get(position));
                }
                return imageViews.get(position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so
            // changes to alertItems or imageViews always appear.
            return POSITION_NONE;
        }
    }


    @Override
    public void onClick(View v) {
        // One handler serves every control and dispatches on view id. The ids come from both this
        // app's resources and the cloud module's resources.
        switch (v.getId()) {
            case R.id.alertVoice:
                if (isMuted) {
                    openSpeaker();
                } else {
                    closeSpeaker();
                }
                StatisticHelper.onEvent(this, YiEvent.MessageVoiceClick);
                break;
            case R.id.alertDelete:
                deleteVideo();
                break;
            case R.id.alertSave:
                StatisticHelper.onEvent(this, YiEvent.MessageDownloadClick);
                downloadImage(viewPager.getCurrentItem());
                break;
            case R.id.alertShare:
                StatisticHelper.onEvent(this, YiEvent.MessageShareClick);
                shareImage(viewPager.getCurrentItem());
                break;
            case R.id.alertEdit:
                StatisticHelper.onEvent(this, YiEvent.TimesLapseEditClick);
                // Reuses the incoming intent, keeping its extras, and adds a VideoInfo holding
                // only videoPath before switching its target to the clip editor.
                Intent intent = getIntent();
                // 设置videoInfo
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.path = videoPath;
                intent.putExtra("videoInfo", videoInfo);
                intent.setClass(this, VideoClipActivity.class);
                startActivity(intent);
                break;
            case com.syvolin.cloud.R.id.albumPlay:
                // Pausing stores the furthest position and stops the loop, so a later start and
                // onRestart both resume from there.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    if (videoView.getCurrentPosition() >= videoCurrentTime) {
                        videoCurrentTime = videoView.getCurrentPosition();
                    }
                    handler.removeCallbacks(progressRunnable);
                    playButton.setImageResource(R.drawable.video_play);
                } else {
                    isCompleted = false;
                    videoCompleteView.setVisibility(View.INVISIBLE);
                    cloudRemindView.setVisibility(View.GONE);
                    // After completion, videoCurrentTime equals the duration. Resetting it to 0
                    // lets the forward-only loop follow the restarted playback instead of staying
                    // pinned at the end.
                    if (videoCurrentTime == videoTotalLength) {
                        videoCurrentTime = 0;
                    }
                    videoView.start();
                    handler.post(progressRunnable);
                    playButton.setImageResource(R.drawable.video_pause);
                    if (!isMuted) {
                        openSpeaker();
                    }
                }
                break;
            case R.id.tvBuyCloud:
                // Marks the reminder as handled, opens the purchase page, then swaps in the replay
                // panel 500 ms later through showCompletePanel.
                isCloudBuyClicked = true;
                CloudRepository.getInstance().openPurchasePage();
                StatisticHelper.onEvent(this, YiEvent.DiscoverMessageCloudAdervertise);
                getHandler().postDelayed(() -> showCompletePanel(), 500);
                break;
            case R.id.tvCancel:
                isCloudBuyClicked = true;
                cloudRemindView.setVisibility(View.GONE);
                videoCompleteView.setVisibility(View.VISIBLE);
                break;
            case com.syvolin.cloud.R.id.albumFullScreen:
                // Only the requested orientation changes here. The views are rearranged when the
                // configuration change arrives and calls updateLayoutForOrientation.
                if (isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    StatisticHelper.onEvent(this, YiEvent.MessageFullScreenClick);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.videoView:
                showSeekProgressAnimation();
                break;
            case R.id.ivAlertFullVideo:
                StatisticHelper.onEvent(this, YiEvent.MessageAllVideosClick);
                // getAlertTime comes from the subclass, and openFullVideo shifts it earlier by the
                // pre-record span.
                openFullVideo(getAlertTime());
                break;
            case R.id.ivAlertReplay:
                isCompleted = false;
                videoCompleteView.setVisibility(View.INVISIBLE);
                // The stored position is set to 0 as well as the player's, because the
                // forward-only loop would otherwise keep showing the old position.
                videoCurrentTime = 0;
                videoView.seekTo(videoCurrentTime);
                videoView.start();
                handler.post(progressRunnable);
                playButton.setImageResource(R.drawable.video_pause);
                if (!isMuted) {
                    openSpeaker();
                }
                StatisticHelper.onEvent(this, YiEvent.MessageReplayClick);
                break;
            case R.id.rlAd:
                StatisticHelper.trackClickEvent(this, StatisticHelper.ClickEvent.ALERT_AD_BAR);
                break;
            case R.id.ivAdClose:
                // Looks the device up again by uid and tells the ad config to disable ads for it,
                // then hides the banner without removing its space.
                AdAlertVideoConfig.getInstance().disableDevice(DeviceManager.getInstance().findDeviceByDid(getDeviceUid()));
                adLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick(View v) {
        super.onMenuItemClick(v);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Both branches re-apply the layout for the current orientation, so any system UI
        // visibility change re-runs the orientation setup.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            updateLayoutForOrientation(getResources().getConfiguration());
        } else {
            updateLayoutForOrientation(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        updateLayoutForOrientation(newConfig);
    }

    /**
     * Shared by onResume, onConfigurationChanged and onSystemUiVisibilityChange, so the layout
     * always follows the configuration's orientation.
     */
    private void updateLayoutForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        } else {
            setupViewInPortraitLayout();
        }
    }

    /**
     * Goes full screen with a black background and hides the title bar, controls, ad and dots. It
     * then fits a 16:9 frame and moves the progress bar to the bottom inside the video container.
     * isProgressHidden becomes true, so the first tap on the video slides the bar out.
     */
    protected void setupViewInLandscapeLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.black);
        isLandscape = true;
        isProgressHidden = true;
        adLayout.setVisibility(View.GONE);
        hideTitleBar(true);
        fullScreenButton.setImageResource(R.drawable.album_video_fullscreen2);
        controlLayout.setVisibility(View.GONE);
        // 视频宽高,16:9
        int h = DisplayUtil.screenHeight * 9 / 16;
        int w = DisplayUtil.screenWidth;
        h = Math.min(h, w); // 高度要小于屏幕宽度
        w = h * 16 / 9;
        int topMargin = (DisplayUtil.screenWidth - h) / 2;
        int leftMargin = (DisplayUtil.screenHeight - w) / 2;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
        rlp.topMargin = topMargin;
        rlp.leftMargin = leftMargin;
        videoContainer.setLayoutParams(rlp);
        // A view can have only one parent, so the bar is detached from its current place before
        // addView.
        if (progressLayout != null && progressLayout.getParent() != null) {
            ViewGroup progressLayoutParent = (ViewGroup) progressLayout.getParent();
            progressLayoutParent.removeView(progressLayout);
        }
        progressLayout.setBackgroundResource(R.color.black30);
        navigationDotsLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ViewGroup videoContainerLayout = (ViewGroup) videoContainer;
        videoContainerLayout.addView(progressLayout, progressLayoutParams);
        // When the full-video button is visible, replay and full-video each take half the frame
        // width. Otherwise replay takes all of it.
        if (fullVideoLayout.getVisibility() == View.VISIBLE) {
            replayLayout.setLayoutParams(new LinearLayout.LayoutParams(w / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
            fullVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(w / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            replayLayout.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Restores the window, title bar and controls, sizes the container to a full-width 16:9 strip
     * and puts the progress bar back below it.
     */
    protected void setupViewInPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.videoview_bg);
        isLandscape = false;
        isProgressHidden = false;
        hideTitleBar(false);
        controlLayout.setVisibility(View.VISIBLE);
        fullScreenButton.setImageResource(R.drawable.album_video_fullscreen);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        // 视频宽高,16:9
        rlp.width = DisplayUtil.screenWidth;
        // Integer math: a width of 1080 gives a height of 1080 * 9 / 16 = 607.
        rlp.height = rlp.width * 9 / 16;
        rlp.topMargin = 0;
        rlp.leftMargin = 0;
        videoContainer.setLayoutParams(rlp);
        if (progressLayout != null && progressLayout.getParent() != null) {
            ViewGroup progressLayoutParent = (ViewGroup) progressLayout.getParent();
            progressLayoutParent.removeView(progressLayout);
        }
        progressLayout.setBackgroundResource(R.color.transparent);
        navigationDotsLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bar goes below the video container inside the control layout. With no video it is
        // then set GONE.
        progressLayoutParams.addRule(RelativeLayout.BELOW, videoContainer.getId());
        videoControlLayout.addView(progressLayout, progressLayoutParams);
        if (TextUtils.isEmpty(videoPath)) {
            progressLayout.setVisibility(View.GONE);
        }
        if (fullVideoLayout.getVisibility() == View.VISIBLE) {
            replayLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
            fullVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            replayLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void showSeekProgressAnimation() {
        //camera video only display the seek bar when it is landscape.
        if (!isLandscape) {
            return;
        }
        if (isProgressHidden) {
            // Hiding slides the bar down by its measured height over 500 ms; showing brings it
            // back to 0 over 300 ms. The flag flips after each tap.
            progressLayout.animate().setStartDelay(0).translationY(progressLayout.getHeight()).setInterpolator(new DecelerateInterpolator(3f)).setDuration(500).start();
        } else {
            progressLayout.animate().setStartDelay(0).translationY(0).setInterpolator(new DecelerateInterpolator(3f)).setDuration(300).start();
        }
        isProgressHidden = !isProgressHidden;
    }

    private void setVoiceEnabled(boolean enabled) {
        voiceButton.setEnabled(enabled);
    }

    private void openSpeaker() {
        // Audio focus is requested before unmuting so playback audio is not mixed with another app
        // holding focus.
        getHelper().setAudioFocus(this, true);
        videoView.setMute(false);
        voiceButton.setImageResource(R.drawable.alert_voice_on);
        isMuted = false;
    }

    /**
     * There are three outcomes. An active cloud service opens cloud playback at the adjusted time.
     * Otherwise an online device opens live view at that time, or, when the fromPlayer extra is
     * set, returns uid and alert_time as RESULT_OK and closes. An offline device only gets a
     * no-connection message.
     */
    private void openFullVideo(long seekTime) {
        ServiceOrder order = CloudRepository.getInstance().getDeviceCloudInfo(deviceInfo.uid);
        boolean cloudServicesState = order != null && order.isInService();
        AntsLog.d("MessageAlertVideoPlayActivity", "cloudServicesState=" + cloudServicesState);
        if (deviceInfo != null) {
            if (cloudServicesState) {
                seekTime = adjustSeekTime(deviceInfo, seekTime);
                Intent intent = new Intent(this, CloudVideoActivity.class);
                intent.putExtra("uid", deviceInfo.uid);
                intent.putExtra("chooseDeviceNickname", deviceInfo.nickName);
                intent.putExtra("CLOUD_SEEK_TIME", seekTime);
                intent.putExtra("is_need_pin_code", true);
                AntsLog.d("MessageAlertVideoPlayActivity", "seekTime = " + seekTime);
                startActivity(intent);
                StatisticHelper.reportEventWithLabel(this, "EnterCloud", "UserpageCloud");
            } else if (deviceInfo.online) {
                boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                long alertTime = adjustSeekTime(deviceInfo, seekTime);
                if (fromPlayer) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", deviceInfo.uid);
                    intent.putExtra("alert_time", alertTime);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    AntsLog.d("MessageAlertVideoPlayActivity", "Jump  to camera:" + getDeviceUid() + ", at time:" + DateUtil.formatToNormalStyle(seekTime));
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("uid", deviceInfo.uid);
                    intent.putExtra("alert_time", alertTime);
                    startActivity(intent);
                }
            } else {
                AntsLog.d("MessageAlertVideoPlayActivity", "device is offline");
                getHelper().showMessage(R.string.camera_hint_noConnection);
            }
        } else {
            getHelper().showMessage(R.string.others_noDevice);
        }
    }

    /**
     * Pauses while the dialog is up. The left button resumes only if the video has not completed,
     * and the right button hands off to onDeleteConfirmed.
     */
    protected void showConfirmDialog(int id) {

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        getHelper().showConfirmDialog(id, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {
                if (!videoView.isPlaying() && !isCompleted) {
                    videoView.start();
                }
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                onDeleteConfirmed();
            }
        });
    }

    /**
     * position is the pager index, so when there is a video, 0 is the video page and images start
     * at 1.
     */
    protected abstract void downloadImage(int position);

    protected abstract void shareImage(int position);

    protected abstract void onDeleteConfirmed();

    /**
     * Epoch-style alert time used by openFullVideo. adjustSeekTime turns values of 0 or less into
     * 0.
     */
    protected abstract long getAlertTime();

    /**
     * Used in onCreate to find the device and in the ad close handler. A uid with no device closes
     * the activity.
     */
    protected abstract String getDeviceUid();

    /**
     * Replaces the cloud reminder with the replay and full-video panel.
     */
    private void showCompletePanel() {
        cloudRemindView.setVisibility(View.GONE);
        videoCompleteView.setVisibility(View.VISIBLE);
    }
    /**
     * Copies videoPath into the app video folder under a name formatted from saveTime plus .mp4.
     * If the album already lists that path, only the saved notice appears. After a successful copy
     * the file is scanned into the media store, and the album callback sends message 1000 so the
     * notice is shown on the UI thread.
     */
    protected void saveVideo(long saveTime) {
        String dir = FileUtil.getVideoDir() + "/";
        File newFile = new File(dir);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        String newPath = dir + TimeUtil.formatFileTime(saveTime) + ".mp4";
        if (AlbumUtil.getInstance().isVideoSaved(newPath, false)) {
            getHelper().showMessage(R.string.profile_album_save_video);
        } else {
            if (FileUtil.copyFile(videoPath, newPath)) {
                AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), newPath);
                AlbumUtil.getInstance().checkVideoPath(newPath, true, false, new AlbumUtil.PathCallback() {
                    @Override
                    public void onResult(String path) {
                        handler.sendEmptyMessage(1000);
                    }
                });
                AntsLog.d("MessageAlertVideoPlayActivity", "saveAlertVideo newPath=" + newPath);
                AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), newPath);
            } else {
                getHelper().showMessage(R.string.save_failed);
            }
            AntsLog.d("MessageAlertVideoPlayActivity", "newPath : " + newPath);
        }
    }

    protected void shareVideo(String filePath) {
        Uri uri = FileProviderUtil.getUriForFile(this, new File(filePath));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        startActivity(intent);
    }
    /**
     * Triggered by the delete button. showConfirmDialog can ask first, and it routes a
     * confirmation to onDeleteConfirmed.
     */
    protected abstract void deleteVideo();
}
