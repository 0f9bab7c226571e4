package com.syvolin.cloud.newCloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.bean.StatisticHelper;
import com.syvolin.base.bean.UserProfile;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.base.event.SnapshotSavedEvent;
import com.syvolin.base.glide.ImageLoader;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.permission.PermissionUtils;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.FileUtils;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.calendar.CalendarDay;
import com.syvolin.cloud.R;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.analytics.EventNames;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.adapter.CloudImageAdapter;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.bean.QuickViewDay;
import com.syvolin.cloud.newCloud.bean.QuickViewInfo;
import com.syvolin.cloud.newCloud.devicecloud.CloudInfoViewModel;
import com.syvolin.cloud.newCloud.dialog.SelectTimeDialog;
import com.syvolin.cloud.newCloud.event.CloudUploadSwitchEvent;
import com.syvolin.cloud.newCloud.image.CloudDeviceSync;
import com.syvolin.cloud.newCloud.image.CloudImageManager;
import com.syvolin.cloud.newCloud.image.CloudRecordManager;
import com.syvolin.cloud.newCloud.image.CloudRecordManager2;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.cloud.newCloud.media.CloudVideoView;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.syvolin.cloud.widget.CameraHistorySeekBar;
import com.syvolin.cloud.widget.DragSelectionAreaView;
import com.syvolin.cloud.widget.LoadingView;
import com.syvolin.cloud.widget.ScrollDateView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The fragment is its own click, checked-change, item-click and drag-select listener, so onClick,
 * onCheckedChanged, onItemClick and onDragSelect each dispatch on the view id or the adapter view
 * passed in, covering every widget that initViews and initDeviceSelect wire to this.
 */
public class CloudVideoFragment extends BaseFragment implements DragSelectionAreaView.DragSelectListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Static, so one value is shared by every instance; onClick sets it before opening the cloud
     * purchase or settings pages, and onVisible clears it and stamps lastRefreshTime whenever it
     * is set, older than three minutes, or cloudInfo is still null.
     */
    private static boolean needRefreshCloudInfo = true;
    private static long lastRefreshTime;
    private ImageButton deleteButton;
    /**
     * Number of entries in videoDays; onViewCreated and onVisible set it to the device's active
     * video days plus one, and fall back to 31 when there is no cloud info or the result is 1 or
     * less.
     */
    protected int maxDays;
    private Disposable countDownDisposable;
    private ImageView recordAnimView;
    /**
     * Player offset in milliseconds of the last seek target; 0 means none. The timer only moves
     * the seek bar once the player position has reached it, so the bar does not jump back while a
     * seek is pending.
     */
    private int seekPosition;
    /**
     * Index into videoDays of the day shown; the last index is today.
     */
    protected int currentDatePosition;
    /**
     * Index of the marker slice now playing; getPlaySlice and getPlayCurEndSlice set it, and the
     * timer increments it when it fetches the next slice.
     */
    private int currentSliceIndex;
    /**
     * Comma-separated day timestamps in seconds that onQuickViewInfo found to hold video; passed
     * to the image index page.
     */
    private String videoDayTimestamps;
    private ViewGroup recordAnimContainer;
    /**
     * Created only in initViews when a device is known, so code that touches it without a device
     * check relies on a device being present.
     */
    protected List<CloudImageInfo> cloudImages;
    private TimerTask progressTask;
    private ScrollDateView dateView;
    protected CloudImageAdapter imageAdapter;
    private RelativeLayout cloudImageLayout;
    private PopupWindow snapPopup;
    private RelativeLayout activateProgressPanel;
    private PopupWindow landscapeSnapPopup;
    private DownloadCallback downloadCallback;
    private LinearLayout landscapeButtons;
    private LinearLayout seekTipLayout;
    private LinearLayout connectRetryLayout;
    private RelativeLayout landscapeTitleBar;
    private Date startDate;
    private RelativeLayout videoLayout;
    private Date stopDate;
    private RelativeLayout videoCtrlStateLayout;
    private String[] speedTypes;
    private RelativeLayout verticalTitleBar;
    private RelativeLayout pincodeLayout;
    /**
     * Maps between player offsets and device times; replaced from each full-day response, and most
     * timing code skips its work while it is null.
     */
    private CloudVideoParser videoParser;
    private RelativeLayout playerCtrlLayout;
    private DeviceSelectCallback deviceSelectCallback;
    private CameraHistorySeekBar seekBar;
    private boolean controlPanelVisible;
    private LoadingView loadingView;
    private int videoHeight;
    private RelativeLayout selectCameraLayout;
    private DragSelectionAreaView dragSelectView;
    private Disposable uploadSwitchDisposable;
    private LinearLayout controlPanel;
    private TextView aiIndexText;
    private PopupWindow speedPopup;
    private View speedSelectView;
    private View deviceSelectView;
    private PopupWindow devicePopup;
    private View cloudRemindView;
    private Timer timer;
    private ListView speedListView;
    private RelativeLayout openCloudLayout;
    protected String uid;
    private ListView imageListView;
    private String videoPath;
    private ListView deviceListView;
    private View cloudHintView;
    private SpeedAdapter speedAdapter;
    private boolean needPincode;
    /**
     * Position in speedTypes of the selected speed; initViews starts it at the last entry and
     * SpeedAdapter highlights that row.
     */
    private int speedIndex;
    protected DeviceStatus device;
    /**
     * Date index of the last silent speed-change request; onSpeedVideoInfo drops any response
     * whose date_index differs from it.
     */
    private int speedChangeDateIndex;
    private Button activateButton;
    public boolean isLandscape;
    /**
     * Day whose deletion is in flight; onDeleteDayResult reads it after the view model answers.
     */
    private CloudVideoDay deletingDay;
    private View toActiveLayout;
    /**
     * Landscape-only flag for whether the overlay controls are slid off screen; videoClickListener
     * flips it and switchToLandscape resets it.
     */
    private boolean controlsHidden;
    private CloudInfoViewModel cloudViewModel;
    private View toBindLayout;
    /**
     * Guards toggleTimerTask so the same TimerTask is never scheduled twice; a TimerTask may be
     * scheduled only once.
     */
    private boolean timerRunning;
    private View networkTipView;
    private boolean isSeekBarTouching;
    private CloudVideoView videoView;
    public boolean isSelecting;
    /**
     * Cloud info read from CloudRepository in onViewCreated and onVisible; cloudInfo below is
     * instead set by the view model observers and checkCloudStatus.
     */
    private DeviceCloudInfo deviceCloudInfo;
    private CloudVideoView introVideoView;
    /**
     * Set by showFailure; when true a player error shows the retry message instead of the
     * play-failed dialog.
     */
    private boolean showRetry;
    private TextView loseEfficacyText;
    private ImageView seekLeftIcon;
    private boolean isDownloadSelect;
    private FrameLayout loseEfficacyLayout;
    private ImageView seekRightIcon;
    /**
     * True while the next slice is being fetched by the timer; getCloudVideoInfo skips the
     * buffering status so the loading overlay is not shown between slices, and rendering start
     * clears it.
     */
    private boolean isSwitchingSlice;
    private FrameLayout closeLayout;
    private ImageView fullscreenButton;
    /**
     * Set by onActivityResult after a date change so the next loadVideo skips its full-day request
     * once; loadVideo always clears it.
     */
    private boolean skipNextLoad;
    private ImageView calendarButton;
    private TextView connectErrorText;
    private DeviceCloudInfo cloudInfo;
    private ImageView playPauseButton;
    private TextView connectErrorActionText;
    /**
     * Pixel x of the left selection handle; with selectRightX it stays fixed while the bar
     * scrolls, and updateSelectArea turns both back into times.
     */
    private float selectLeftX;
    private TextView seekTimeText;
    private float selectRightX;
    com.syvolin.cloud.newCloud.api.CloudRepository cloudApi;
    private TextView speedText;
    /**
     * Selection start in milliseconds of device time; checkDownload and checkDelete validate the
     * range, and checkDelete sends it in seconds.
     */
    private long selectStartTime;
    StatisticHelper statisticHelper;
    private TextView selectPromptText;
    private long selectEndTime;
    DeviceManager deviceManager;
    private TextView selectPeriodText;
    /**
     * Device time in milliseconds to open at when a slice response arrives;
     * SeekRunnable.setSeekTime and the slice-request branches set it, and the slice branch of
     * onCloudVideoInfo snaps it with adjustToVideoTime.
     */
    private long pendingPlayTime;
    Account account;
    private CheckBox audioCheckBox;
    /**
     * Device time in milliseconds where the playing slice ends; the timer compares the current
     * device time with it to decide when to fetch the next slice.
     */
    private long playingSliceEndTime;
    CloudImageManager cloudImageManager;
    private CheckBox landscapeAudioCheckBox;
    /**
     * Device time in milliseconds where the day's video ends, computed from the last parser
     * segment; reaching it ends playback through onPlayEnd.
     */
    private long videoEndTime;
    HttpEngine httpEngine;
    private ImageButton snapshotButton;
    /**
     * Device time saved by onInvisible so the next full-day response resumes there; 0 means no
     * resume.
     */
    private long resumeDeviceTime;
    AppParams appParams;
    private ImageButton landscapeSnapshotButton;
    /**
     * Device time requested from outside (intent extra, calendar, image index); while it is above
     * 0 the next full-day response opens the slice containing it instead of the latest event.
     */
    private long startPlayingTime;
    private ImageButton recordButton;
    /**
     * Last network tip type shown (0 none, 1 to 3 pick a text in showNetworkTip); kept so
     * onConfigurationChanged can show it again after rotation.
     */
    private int networkTipType;
    protected String password = "";
    private boolean autoReplay = false;
    /**
     * Index of the day containing startPlayingTime, or -1 when none; initDateView starts on it and
     * the date listener resets it to -1 after the first change.
     */
    private int startPlayingDate = -1;
    /**
     * Playback rate chosen by the user: 1, 2, 4, 8, 16 or 32. Server requests normalize anything
     * above 1 to 2 or 4, and the player option supplies the rest.
     */
    private int videoSpeed = 1;
    /**
     * Last time reported by the seek bar while scrolling, in milliseconds, whether or not the user
     * moved it; speed changes reopen playback at this time.
     */
    private long seekBarTime = 0L;
    private String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private boolean isForeground = false;
    private boolean showCameraSelect = false;
    private boolean pincodeLocked = false;
    private boolean firstResume = true;
    /**
     * Used only to format timestamps in log lines.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    /**
     * Seconds bounds of the last getCloudVideoInfo request; a span of 86400 or more marks the
     * response as a full-day one, anything shorter as a single slice.
     */
    private long requestStartTime = 0L;
    private long requestEndTime = 0L;
    private String introVideoPath = "http://cdn.example/publicfiles/camera/gesture/Camera_CloudStorage_Tutorial_en_us.mp4";
    /**
     * Set by checkServiceDevices when any cloud-capable device is in service; several prompts in
     * initActivateButton are shown only when it is false.
     */
    private boolean hasServiceDevice = false;
    /**
     * Cloud upload switch of the device as last reported by checkAlertSwitch; a value of "1" means
     * on.
     */
    private boolean cloudSwitchOn = true;
    private ArrayList<SeekBarEvent> events = new ArrayList<>();
    /**
     * One entry per day, oldest first, with the last entry being today; timeStamp is the day's
     * start in seconds.
     */
    protected ArrayList<CloudVideoDay> videoDays = new ArrayList<>();
    /**
     * Created on the thread that constructs the fragment; message 1000 carries a saved snapshot
     * path to show in the popup, and 1001 restores the record button when a download ends, so
     * callbacks from other threads post here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 1000) {
                if (what == 1001) {
                    CloudVideoFragment.this.hideRecordAnim();
                }
            } else {
                CloudVideoFragment.this.showSnapPopup((String) message.obj, false);
                CloudVideoFragment.this.dismissLoading();
            }
        }
    };
    /**
     * Makes the first quick-view response also load the image index; later responses only refresh
     * the days.
     */
    private boolean firstQuickView = true;
    // Stops playback when the video has not started within the timeout
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (CloudVideoFragment.this.videoView != null && CloudVideoFragment.this.videoView.isLoading()) {
                CloudVideoFragment.this.setPlayerStatus(AV_STATUS.AV_STATUS_STOPPED);
                CloudVideoFragment.this.showFailure(true, R.string.network_connectNetworkFailed);
            }
        }
    };
    private SeekRunnable seekRunnable = new SeekRunnable();
    /**
     * Seek-bar time of the previous user scroll step; -1 until the first step, so the first step
     * only records the value and later steps pick the direction icons.
     */
    private long lastSeekTime = -1L;
    private CameraHistorySeekBar.OnProgressChangeListener progressChangeListener = new CameraHistorySeekBar.OnProgressChangeListener() {
        @Override
        public void onTouchStateChanged(boolean touching) {
            // Touch changes are ignored while a range is being selected, because the bar then
            // drives the selection instead of playback.
            CloudVideoFragment fragment = CloudVideoFragment.this;
            if (!fragment.isSelecting) {
                fragment.isSeekBarTouching = touching;
                CloudVideoFragment.this.seekPosition = 0;
                // On touch down the timer and player status are stopped so the progress task
                // cannot overwrite the bar while the user drags it; the seek itself happens on
                // release through onProgressChanged.
                if (touching) {
                    CloudVideoFragment.this.toggleTimerTask(false);
                    CloudVideoFragment.this.setPlayerStatus(AV_STATUS.AV_STATUS_STOPPED);
                    CloudVideoFragment.this.connectErrorText.setVisibility(View.INVISIBLE);
                    CloudVideoFragment.this.connectErrorActionText.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onProgressChanged(long time) {
            AppLogger.debugTagged("CloudVideoFragment", "onProgressChanged time=" + time);
            CloudVideoFragment fragment = CloudVideoFragment.this;
            // Release goes through seekToTime, which waits one second before seeking, so repeated
            // releases in quick succession produce only the last seek.
            if (!fragment.isSelecting) {
                fragment.seekToTime(time);
            }
        }

        @Override
        public void onProgressScrolling(long time, boolean fromUser) {
            // Recorded for every scroll, including programmatic ones, because speed changes and
            // onSpeedVideoInfo reopen playback at this time.
            CloudVideoFragment.this.seekBarTime = time;
            if (fromUser && !CloudVideoFragment.this.isSelecting) {
                String timeText = TimeUtils.formatTime(time);
                if (CloudVideoFragment.this.lastSeekTime != -1L) {
                    CloudVideoFragment.this.seekTipLayout.setVisibility(View.VISIBLE);
                    CloudVideoFragment.this.seekTimeText.setText(timeText);
                    // The sign of the difference from the previous step picks which arrow is
                    // highlighted; an equal time leaves both icons as they were.
                    if (time - CloudVideoFragment.this.lastSeekTime < 0L) {
                        CloudVideoFragment.this.seekLeftIcon.setImageResource(R.drawable.ic_hf_zuo_nor);
                        CloudVideoFragment.this.seekRightIcon.setImageResource(R.drawable.ic_hf_you_pre);
                    } else if (time - CloudVideoFragment.this.lastSeekTime > 0L) {
                        CloudVideoFragment.this.seekLeftIcon.setImageResource(R.drawable.ic_hf_zuo_pre);
                        CloudVideoFragment.this.seekRightIcon.setImageResource(R.drawable.ic_hf_you_nor);
                    }
                }
                CloudVideoFragment.this.lastSeekTime = time;
            }
            // While selecting, the handles keep their pixel positions, so the times under them
            // change as the bar scrolls and are re-read here.
            CloudVideoFragment.this.updateSelectArea();
        }

        @Override
        public void onScrollEnd() {}
    };
    private CameraHistorySeekBar.ScaleStatsListener scaleStatsListener = new CameraHistorySeekBar.ScaleStatsListener() {
        @Override
        public void onScaleChanged(int scale) {
            // Waits 600 ms after a scale change before re-reading the selection times under the
            // handles.
            CloudVideoFragment.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloudVideoFragment.this.updateSelectArea();
                }
            }, 600L);
        }
    };
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            // A checked audio box means muted: initViews checks both boxes and mutes the player at
            // start, and onCheckedChanged passes the checked state straight to setVideoMute.
            if (CloudVideoFragment.this.audioCheckBox.isChecked()) {
                CloudVideoFragment.this.setVideoMute(true);
            } else {
                CloudVideoFragment.this.setVideoMute(false);
            }
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer player, int percent) {}
    };
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer player, int what, int extra) {
            if (CloudVideoFragment.this.handler != null) {
                CloudVideoFragment.this.handler.removeCallbacks(CloudVideoFragment.this.timeoutRunnable);
            }
            CloudVideoFragment.this.setPlayerStatus(AV_STATUS.AV_STATUS_STOPPED);
            if (CloudVideoFragment.this.showRetry) {
                CloudVideoFragment.this.showFailure(true, R.string.network_connectNetworkFailed);
            } else {
                CloudVideoFragment.this.getHelper().showMessageDialogRes(R.string.cloud_playFailed);
            }
            return true;
        }
    };
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer player, int what, int extra) {
            switch (what) {
                // First frame: the timeout is cancelled, the status becomes playing, and the
                // current player offset is turned into a device time so getPlaySlice records which
                // slice is playing before the timer restarts.
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_VIDEO_RENDERING_START:");
                    CloudVideoFragment.this.handler.removeCallbacks(CloudVideoFragment.this.timeoutRunnable);
                    CloudVideoFragment.this.setPlayerStatus(AV_STATUS.AV_STATUS_PLAYING);
                    if (!CloudVideoFragment.this.autoReplay) {
                        long deviceTime = CloudVideoFragment.this.videoParser.getTimeForOffset(
                                CloudVideoFragment.this.videoView.getCurrentPosition(), CloudVideoFragment.this.videoSpeed).timestamp;
                        CloudVideoFragment.this.getPlaySlice(deviceTime);
                        CloudVideoFragment.this.toggleTimerTask(true);
                    }
                    DeviceStatus currentDevice = CloudVideoFragment.this.device;
                    if (currentDevice != null && currentDevice.supportsFeature(DeviceFeature.cloudPlaybackSpeedAdjust)) {
                        // Player speed option: rates 8, 16 and 32 pass the rate divided by 4 (16
                        // gives 4), rate 2 passes 2, and rates 1 and 4 set no option.
                        if (CloudVideoFragment.this.videoSpeed != 8 && CloudVideoFragment.this.videoSpeed != 16
                                && CloudVideoFragment.this.videoSpeed != 32) {
                            if (CloudVideoFragment.this.videoSpeed == 2) {
                                CloudVideoFragment.this.videoView.setPlayerOption(CloudVideoView.OPTION_SPEED, 2);
                            }
                        } else {
                            CloudVideoFragment.this.videoView.setPlayerOption(CloudVideoView.OPTION_SPEED, CloudVideoFragment.this.videoSpeed / 4);
                        }
                    }
                    // The slice switch is finished once a frame renders, so later buffering may
                    // show the loading overlay again.
                    CloudVideoFragment.this.isSwitchingSlice = false;
                    if (CloudVideoFragment.this.audioCheckBox.isChecked()) {
                        CloudVideoFragment.this.setVideoMute(true);
                    } else {
                        CloudVideoFragment.this.setVideoMute(false);
                    }
                    break;
                }
                case 700:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_BUFFERING_START:");
                    CloudVideoFragment.this.toggleTimerTask(false);
                    // Buffering caused by a slice switch keeps the current status so the overlay
                    // does not flash between slices.
                    if (!CloudVideoFragment.this.isSwitchingSlice) {
                        CloudVideoFragment.this.setPlayerStatus(AV_STATUS.AV_STATUS_BUFFERING);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    int currentPosition = CloudVideoFragment.this.videoView.getCurrentPosition();
                    AppLogger.debugTagged("CloudVideoFragment",
                            "MEDIA_INFO_BUFFERING_END:"
                            + (CloudVideoFragment.this.videoView.getCurrentPosition() - CloudVideoFragment.this.seekPosition)
                            + " CurrentPosition=" + CloudVideoFragment.this.videoView.getCurrentPosition());
                    // A buffering end means data is arriving again, so a later player error shows
                    // the play-failed dialog instead of the retry message.
                    CloudVideoFragment.this.showRetry = false;
                    CloudVideoFragment.this.setPlayerStatus(AV_STATUS.AV_STATUS_PLAYING);
                    if (!CloudVideoFragment.this.autoReplay) {
                        AppLogger.debugTagged("CloudVideoFragment",
                                "MEDIA_INFO_BUFFERING_END: getCurrentPosition=" + CloudVideoFragment.this.videoView.getCurrentPosition());
                        // Uses the position read before logging; the device time refreshes
                        // currentSliceIndex through getPlaySlice, whose returned slice is not
                        // needed here.
                        long deviceTime = CloudVideoFragment.this.videoParser.getTimeForOffset(currentPosition,
                                CloudVideoFragment.this.videoSpeed).timestamp;
                        CloudVideoFragment.this.getPlaySlice(deviceTime);
                    }
                    CloudVideoFragment.this.toggleTimerTask(true);
                    if (CloudVideoFragment.this.audioCheckBox.isChecked()) {
                        CloudVideoFragment.this.setVideoMute(true);
                        break;
                    }
                    CloudVideoFragment.this.setVideoMute(false);
                    break;
                }
                case 703:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case 800:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case 801:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case 802:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case 901:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case 902:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case 10001:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
                case 10002:
                    AppLogger.debugTagged("CloudVideoFragment", "MEDIA_INFO_AUDIO_RENDERING_START:");
                    if (CloudVideoFragment.this.audioCheckBox.isChecked()) {
                        CloudVideoFragment.this.setVideoMute(true);
                    } else {
                        CloudVideoFragment.this.setVideoMute(false);
                    }
                    break;
                default:
                    AppLogger.debugTagged("CloudVideoFragment", "show info:" + what);
                    break;
            }
            return true;
        }
    };
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer player) {
            AppLogger.debugTagged("CloudVideoFragment",
                    "onSeekComplete CurrentPosition=" + CloudVideoFragment.this.videoView.getCurrentPosition());
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer player) {
            // Completion within 10 seconds of the duration counts as reaching the end; an earlier
            // stop is treated as a lost connection. Example: position 50,000 ms and duration
            // 58,000 ms gives 60,000 ≥ 58,000, so it shows no more video.
            CloudVideoFragment.this.toggleTimerTask(false);
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            AppLogger.debugTagged("CloudVideoFragment", "onCompletion mCurrentPosition=" + currentPosition + " mDuration=" + duration);
            if (currentPosition + 10000L >= duration) {
                if (CloudVideoFragment.this.autoReplay) {
                    CloudVideoFragment.this.loadVideo();
                } else {
                    CloudVideoFragment.this.showFailure(false, R.string.cloud_noMoreVideo);
                }
            } else {
                CloudVideoFragment.this.showFailure(true, R.string.network_connectNetworkFailed);
            }
        }
    };
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Under isChinaYihome the play/pause button is toggled on each tap, with its icon set
            // from the current play state; it stays hidden when there are no events.
            if (CloudVideoFragment.this.isChinaYihome()) {
                if (CloudVideoFragment.this.videoView != null && CloudVideoFragment.this.events.size() > 0) {
                    CloudVideoFragment.this.playPauseButton.setImageResource(CloudVideoFragment.this.videoView.isPlaying()
                            ? R.drawable.cl_cloud_video_playing
                            : R.drawable.cl_cloud_video_pause);
                    if (CloudVideoFragment.this.playPauseButton.getVisibility() == View.VISIBLE) {
                        CloudVideoFragment.this.playPauseButton.setVisibility(View.GONE);
                    } else {
                        CloudVideoFragment.this.playPauseButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    CloudVideoFragment.this.playPauseButton.setVisibility(View.GONE);
                }
            }
            CloudVideoFragment fragment = CloudVideoFragment.this;
            // Portrait taps toggle the control panel unless a range is being selected; landscape
            // taps slide the overlay views instead.
            if (!fragment.isLandscape) {
                if (fragment.isSelecting) {
                    return;
                }
                if (fragment.controlPanelVisible) {
                    CloudVideoFragment.this.setControlPanelVisible(false);
                } else {
                    CloudVideoFragment.this.setControlPanelVisible(true);
                }
                return;
            }
            if (!fragment.controlsHidden) {
                // Hiding moves the title bar up by its height, the seek bar down by its height,
                // the button column right by twice its width and the state layout left by its
                // width; showing animates each back to 0.
                fragment.animateView(fragment.landscapeTitleBar, false, -fragment.landscapeTitleBar.getHeight());
                fragment.animateView(fragment.seekBar, false, fragment.seekBar.getHeight());
                fragment.animateView(fragment.landscapeButtons, true, fragment.landscapeButtons.getWidth() * 2);
                fragment.animateView(fragment.videoCtrlStateLayout, true, -fragment.videoCtrlStateLayout.getWidth());
            } else {
                fragment.animateView(fragment.landscapeTitleBar, false, 0.0F);
                fragment.animateView(fragment.seekBar, false, 0.0F);
                fragment.animateView(fragment.landscapeButtons, true, 0.0F);
                fragment.animateView(fragment.videoCtrlStateLayout, true, 0.0F);
            }
            fragment.controlsHidden = !fragment.controlsHidden;
        }
    };
    private List<DeviceStatus> deviceList = new ArrayList<>();

    /**
     * Checks run in order and the first failure shows a toast and stops: free storage above 70
     * MiB, selection no longer than ten minutes, at least one event inside the range, then a
     * confirmation on mobile data before startDownload.
     */
    private void checkDownload() {
        // Free space is measured on external storage when it is mounted, otherwise on the data
        // directory.
        File file = Environment.getExternalStorageState().equals("mounted") ? Environment.getExternalStorageDirectory()
                : Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        // Available bytes are available blocks times block size; 73400320 bytes is 70 MiB, and
        // that amount or less is refused.
        if (statFs.getAvailableBlocks() * blockSize <= 73400320L) {
            getHelper().showShortToastRes(R.string.cloud_insufficientSpace);
            return;
        }
        long duration = selectEndTime - selectStartTime;
        // startSelect's default window is 599,000 ms, so it passes; a handle dragged out to more
        // than 600,000 ms fails.
        if (duration > 600000L) {
            getHelper().showShortToastRes(R.string.cloud_videoDownloadPeriod_err);
            return;
        }
        boolean hasEvent = false;
        for (SeekBarEvent event : events) {
            // A range overlaps an event when its start lies inside the event, its end lies inside
            // the event, or the event lies inside the range. Example: event 10:00 to 10:05 and
            // range 09:58 to 10:08 matches on the third test.
            if (event.getStartTime() <= selectStartTime && selectStartTime <= event.getEndTime()
                    || event.getStartTime() <= selectEndTime && selectEndTime <= event.getEndTime()
                    || selectStartTime <= event.getStartTime() && event.getEndTime() <= selectEndTime) {
                hasEvent = true;
                break;
            }
        }
        if (!hasEvent) {
            getHelper().showShortToastRes(R.string.cloud_selectTime);
            return;
        }
        if (getHelper().isMobileConnected()) {
            getHelper().showDialogRes(R.string.cloud_noWifiHint, R.string.cancel, R.string.cloud_noWifi_continue,
                    new DialogButtonListener() {
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                    CloudVideoFragment.this.startDownload();
                }

                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {}
            });
            return;
        }
        startDownload();
    }

    private void registerBus() {
        // AutoDispose ties the subscription to the fragment's scope provider; unregisterBus also
        // disposes it in onDestroy.
        uploadSwitchDisposable = EventBus.getInstance().register(CloudUploadSwitchEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<CloudUploadSwitchEvent>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<CloudUploadSwitchEvent>() {
            @Override
            public void accept(CloudUploadSwitchEvent event) throws Exception {
                AppLogger.debugTagged("CloudVideoFragment", "rxbus call CloudUploadSwitchEvent");
                CloudVideoFragment.this.connectRetryLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Pauses playback and the timer, then places a window around the current bar time: 300,000 ms
     * before plus 1 second, to 300,000 ms after. Example: progress 12:00:00 gives 11:55:01 to
     * 12:05:00, a 599,000 ms span.
     */
    private void startSelect(boolean isDownload) {
        isSelecting = true;
        videoView.pause();
        toggleTimerTask(false);
        dismissSnapPopups();
        long progress = seekBar.getProgress();
        // Pixel width the bar uses for 300 units of its scale; it places each handle that far from
        // the centre.
        int halfWidth = seekBar.durationToPixels(300L);
        selectStartTime = progress - 300000L + 1000L;
        selectEndTime = progress + 300000L;
        // Handles sit symmetrically around half the screen's shorter side, which is the portrait
        // width.
        selectLeftX = DisplayUtils.getScreenMinSide(getActivity()) / 2 - halfWidth;
        selectRightX = DisplayUtils.getScreenMinSide(getActivity()) / 2 + halfWidth;
        dragSelectView.setLineColor(isDownload);
        dragSelectView.initSelection(halfWidth, selectStartTime, selectEndTime);
        setImageLayoutVisibility(View.GONE);
        dragSelectView.setVisibility(View.VISIBLE);
        findView(R.id.download_ctrl_rl).setVisibility(View.VISIBLE);
        findView(R.id.llDownloadSelect).setVisibility(View.VISIBLE);
        // The same selection serves download and delete; only the line colour and the prompt texts
        // differ, and isDownloadSelect picks the check run on confirm.
        if (isDownload) {
            selectPromptText.setText(R.string.cloud_videoDownloadSelect);
            selectPeriodText.setText(R.string.cloud_videoDownloadPeriod);
        } else {
            selectPromptText.setText(R.string.cloud_videoDeleteSelect);
            selectPeriodText.setText(R.string.cloud_videoDeletePeriod);
        }
    }

    /**
     * Runs when the fragment becomes visible, from onResume or onHiddenChanged: it refreshes
     * device and cloud state, rebuilds the cloud device list, sets the subscription UI, re-enables
     * controls and loads video.
     */
    private void onVisible() {
        boolean regularChannel = CloudRepository.getInstance().shouldShowOldCloud();
        // The intro and purchase entries are hidden when the repository wants neither old nor new
        // cloud screens, or when a shared device with cloud permission exists.
        if (!regularChannel && !CloudRepository.getInstance().shouldShowNewCloud() || hasSharedCloudDevice()) {
            int cloudIntroRl = R.id.cloud_intro_rl;
            if (findView(cloudIntroRl).getVisibility() == View.VISIBLE) {
                findView(cloudIntroRl).setVisibility(View.GONE);
                activateButton.setVisibility(View.GONE);
                findView(R.id.cloud_hint_tv).setVisibility(View.GONE);
                int cloundToBuy = R.id.clound_to_buy;
                if (findView(cloundToBuy).getVisibility() == View.VISIBLE) {
                    findView(cloundToBuy).setVisibility(View.GONE);
                    playerCtrlLayout.setVisibility(View.VISIBLE);
                }
                int iotCloudToBuy = R.id.iot_cloud_to_buy;
                if (findView(iotCloudToBuy).getVisibility() == View.VISIBLE) {
                    findView(iotCloudToBuy).setVisibility(View.GONE);
                    playerCtrlLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        CloudVideoView introView = this.introVideoView;
        if (introView != null && introView.getVisibility() == View.VISIBLE) {
            this.introVideoView.resumePlay();
        }
        isForeground = true;
        DeviceSelectCallback callback = deviceSelectCallback;
        // When the host picked another device while this one was hidden, the selection is cleared
        // and handed back through onCloudDeviceChanged, and nothing else here runs.
        if (callback != null) {
            DeviceStatus selectedDevice = callback.getSelectedDevice();
            if (selectedDevice != null && !selectedDevice.getUid().equals(uid)) {
                deviceSelectCallback.setSelectedDevice(null);
                deviceSelectCallback.onCloudDeviceChanged(selectedDevice);
                return;
            }
        }
        if (!TextUtils.isEmpty(uid)) {
            device = this.deviceManager.findDevice(uid);
            this.deviceCloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(uid);
        }
        DeviceCloudInfo info = this.deviceCloudInfo;
        if (info != null) {
            // A device keeping N days of video gets N + 1 day slots; results of 1 or less fall
            // back to 31.
            maxDays = info.getMaxVideoActiveDays() + 1;
        }
        if (maxDays <= 1) {
            maxDays = 31;
        }
        if (device != null) {
            findView(R.id.share_icon_iv).setVisibility(device.getShareType() == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        deviceList.clear();
        // Only devices with the cloudSupport feature go into the list that backs the device
        // selector, hasSharedCloudDevice and checkServiceDevices.
        for (DeviceStatus item : this.deviceManager.getDevices()) {
            if (item.supportsFeature(DeviceFeature.cloudSupport)) {
                deviceList.add(item);
            }
        }
        // checkServiceDevices only ever sets the flag to true, so it is cleared first to drop a
        // device that left service.
        hasServiceDevice = false;
        checkServiceDevices();
        initActivateButton();
        ScrollDateView view = dateView;
        if (view != null) {
            view.setEnabled(true);
        }
        ImageView fullscreen = fullscreenButton;
        if (fullscreen != null) {
            fullscreen.setEnabled(true);
        }
        TextView speed = speedText;
        if (speed != null) {
            speed.setEnabled(true);
        }
        // Playback is deferred while a pincode is still required; onActivityResult clears that
        // state after a successful check.
        if (!TextUtils.isEmpty(uid) && !needPincode) {
            loadVideo();
        }
        if (!autoReplay) {
            toggleTimerTask(true);
        }
        showRecordAnim();
        // Only the refresh bookkeeping is updated here: the shared flag is cleared and the
        // timestamp stamped when a refresh is due.
        if (needRefreshCloudInfo || System.currentTimeMillis() - lastRefreshTime > 180000L || cloudInfo == null) {
            needRefreshCloudInfo = false;
            lastRefreshTime = System.currentTimeMillis();
        }
        activateButton.setVisibility(CloudRepository.getInstance().hasInService() ? View.GONE : View.VISIBLE);
    }

    /**
     * Disables the date strip, fullscreen and speed controls while a delete range is chosen;
     * cancel, confirm and handleBack re-enable them.
     */
    final void startDeleteSelect() {
        showControlPanel(false);
        dateView.setEnabled(false);
        fullscreenButton.setEnabled(false);
        speedText.setEnabled(false);
        isDownloadSelect = false;
        startSelect(false);
    }

    private void takeSnapshot() {
        // Once saved, the snapshot is announced on the event bus, the media scanner intent gets
        // the file indexed for galleries, and the popup is shown through the handler only if the
        // fragment is still in the foreground.
        FileUtils.saveSnapshot(videoView.getSnapshot(), Boolean.FALSE, getContext(), new FileUtils.SaveCallback() {
            @Override
            public void onSaved(String path) {
                EventBus.getInstance().post(new SnapshotSavedEvent());
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(path)));
                CloudVideoFragment.this.getActivity().sendBroadcast(intent);
                if (CloudVideoFragment.this.isForeground) {
                    CloudVideoFragment.this.handler.sendMessage(CloudVideoFragment.this.handler.obtainMessage(1000, path));
                }
            }
        });
    }

    /**
     * The player view is hidden after playback stops, and the no-more-video message replaces it
     * without a retry action.
     */
    private void onPlayEnd() {
        toggleTimerTask(false);
        CloudVideoView view = videoView;
        if (view != null) {
            view.stopPlayback();
            videoView.setVisibility(View.GONE);
            showFailure(false, R.string.cloud_noMoreVideo);
        }
    }

    /**
     * Debounces seeks: any pending SeekRunnable is removed and a new one posted after one second,
     * so only the last of several quick requests runs. Controls stay disabled and the overlay
     * shows buffering until playback resumes.
     */
    private void seekToTime(long time) {
        setControlsEnabled(false);
        seekTipLayout.setVisibility(View.INVISIBLE);
        setPlayerStatus(AV_STATUS.AV_STATUS_BUFFERING);
        handler.removeCallbacks(seekRunnable);
        SeekRunnable runnable = seekRunnable;
        runnable.setSeekTime(time);
        handler.postDelayed(runnable, 1000L);
        // Clearing startPlayingTime keeps the next full-day response from jumping to an old
        // requested time instead of the new seek.
        seekPosition = 0;
        startPlayingTime = 0L;
    }

    /**
     * Used by the calendar dialog: the newest day whose start is before the time becomes
     * startPlayingDate. If that differs from the shown day the date strip moves, and the following
     * full-day response opens at startPlayingTime; otherwise it seeks within the current day.
     */
    private void jumpToTime(long time) {
        startPlayingTime = time;
        resumeDeviceTime = 0L;
        if (time > 0L && videoDays.size() > 0) {
            // Searches from today backwards, so the first match is the day containing the time.
            // Example: days starting 09:00 on the 1st, 2nd and 3rd and a time on the 2nd at 10:00
            // stop at index 1.
            for (int index = videoDays.size() - 1; index >= 0; index--) {
                if (startPlayingTime > toMillis(videoDays.get(index).timeStamp)) {
                    startPlayingDate = index;
                    break;
                }
            }
        }
        int datePosition = startPlayingDate;
        if (datePosition != currentDatePosition && datePosition >= 0) {
            dateView.setPosition(datePosition);
        } else {
            seekToTime(time);
        }
    }

    private void getCloudVideoDates(int dateIndex) {
        // Needs at least maxDays entries; the request spans from the first day's start to 86400
        // seconds after day maxDays - 1 starts, in seconds, and the answer comes back through the
        // quick-view observer to onQuickViewInfo.
        if (videoDays.size() > maxDays - 1) {
            seekBar.setEnabled(false);
            long startTime = videoDays.get(0).timeStamp;
            long endTime = 86400L + videoDays.get(maxDays - 1).timeStamp;
            AppLogger.debugTagged("CloudVideoFragment", " start ts: " + startTime + " end ts: " + endTime);
            AppLogger.debugTagged("CloudVideoFragment",
                    " start ds: " + dateFormat.format(Long.valueOf(toMillis(startTime))) + " end ds: "
                    + dateFormat.format(Long.valueOf(toMillis(endTime))));
            cloudViewModel.fetchQuickViewInfo(uid, startTime, endTime);
        } else {
            AppLogger.infoTagged("CloudVideoFragment", "size invalid, skip get cloud video dates");
        }
    }

    /**
     * Requests a playback URL and events for a span given in seconds; the answer reaches
     * onCloudVideoInfo through the getCloudVideoInfo observer. Nothing is requested when no device
     * is known.
     */
    private void getCloudVideoInfo(int speed, int dateIndex, long startTime, long endTime) {
        AppLogger.debugTagged("CloudVideoFragment", "getCloudVideoInfo dateIndex: " + dateIndex + " speed=" + speed);
        AppLogger.debugTagged("CloudVideoFragment",
                " startTime ts: " + startTime + " endTime ts: " + endTime + " startTime ds: "
                + dateFormat.format(Long.valueOf(toMillis(startTime)))
                + " endTime ds: " + dateFormat.format(Long.valueOf(toMillis(endTime))));
        // The server is asked only for rate 2 or 4: any rate above 1 becomes 4 when the device
        // adjusts speed without 2x support, otherwise 2. Example: 16 on such a device is requested
        // as 4.
        if (speed > 1) {
            DeviceStatus currentDevice = device;
            speed = currentDevice != null && currentDevice.supportsFeature(DeviceFeature.cloudPlaybackSpeedAdjust)
                    && !device.supportsFeature(DeviceFeature.Speed2XSupport) ? 4 : 2;
        }
        seekBar.setEnabled(false);
        if (!isSwitchingSlice) {
            setPlayerStatus(AV_STATUS.AV_STATUS_BUFFERING);
        }
        // A span shorter than one day (86400 seconds) is a single slice; the stored bounds let
        // onCloudVideoInfo tell the two kinds of response apart.
        boolean isPartialDay = Math.abs(endTime - startTime) < 86400L;
        toggleTimerTask(false);
        this.requestStartTime = startTime;
        this.requestEndTime = endTime;
        DeviceStatus currentDevice = device;
        if (currentDevice != null) {
            cloudViewModel.fetchCloudVideoInfo(speed, uid, dateIndex, startTime, endTime, isPartialDay, password,
                    currentDevice.supportsFeature(DeviceFeature.cloudPlaybackSpeedAdjust));
        }
    }

    /**
     * Sets the list height to one measured row times the item count, capped at ten rows. Example:
     * 48 px rows and 12 devices give 480 px. It reads row 0, so it needs at least one item.
     */
    private void setListViewHeight(ListView view) {
        ListAdapter adapter = view.getAdapter();
        if (adapter == null) {
            return;
        }
        View itemView = adapter.getView(0, null, view);
        itemView.measure(0, 0);
        int measuredHeight = itemView.getMeasuredHeight();
        int count = adapter.getCount();
        view.setLayoutParams(count <= 10 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, measuredHeight * count)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, measuredHeight * 10));
    }

    /**
     * Finds the marker slice containing a device time in milliseconds and stores its index in
     * currentSliceIndex. Markers are compared as ascending start times; a time before the first
     * marker returns start and end of 0 and leaves the index unchanged.
     */
    private PlaySlice getPlaySlice(long deviceTime) {
        PlaySlice slice = new PlaySlice();
        CloudVideoParser parser = videoParser;
        if (parser != null) {
            CopyOnWriteArrayList<CloudVideoParser.Marker> list = parser.getMarkers();
            if (list != null && list.size() > 0) {
                // At or after the last marker, the slice runs to the end of the current day,
                // converted to milliseconds.
                if (deviceTime >= list.get(list.size() - 1).startTime) {
                    slice.start = list.get(list.size() - 1).startTime;
                    slice.end = toMillis(videoDays.get(currentDatePosition).timeStamp + 86400L);
                    currentSliceIndex = list.size() - 1;
                    return slice;
                }
                // Otherwise the slice lies between consecutive markers. Example: markers at 08:00,
                // 12:00 and 18:00 and a time of 13:00 give 12:00 to 18:00 and index 1.
                for (int index = 0; index < list.size() - 1; index++) {
                    if (deviceTime >= list.get(index).startTime) {
                        int next = index + 1;
                        if (deviceTime < list.get(next).startTime) {
                            slice.start = list.get(index).startTime;
                            slice.end = list.get(next).startTime;
                            currentSliceIndex = index;
                            return slice;
                        }
                    }
                }
            }
        }
        return slice;
    }

    /**
     * Audio focus is requested only when unmuting; muting leaves focus as it is.
     */
    private void setVideoMute(boolean mute) {
        if (!mute) {
            getHelper().setAudioFocus(getContext(), true);
        }
        CloudVideoView view = videoView;
        if (view != null) {
            view.setMute(mute);
        }
    }

    /**
     * A device counts when the repository has its cloud info and that info says it is in service.
     */
    private void checkServiceDevices() {
        for (DeviceStatus item : deviceList) {
            DeviceCloudInfo info = CloudRepository.getInstance().getDeviceCloudInfo(item.getUid());
            if (info != null && info.isInService()) {
                hasServiceDevice = true;
            }
        }
    }

    /**
     * Switches the layout to fullscreen landscape: portrait-only views are hidden, the video area
     * fills the parent, and the player gets the largest 16:9 box the screen holds, centred.
     */
    private void switchToLandscape() {
        isLandscape = true;
        setImageLayoutVisibility(View.GONE);
        landscapeButtons.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.GONE);
        verticalTitleBar.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        playerCtrlLayout.setBackground(null);
        controlPanel.setVisibility(View.GONE);
        findView(R.id.ivBack).setVisibility(View.GONE);
        landscapeTitleBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().addFlags(1024);
        videoLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int width = DisplayUtils.getScreenMaxSide(getActivity());
        // Example: a 2340 × 1080 screen gives height 1316, which does not fit 1080, so the box
        // becomes 1920 × 1080 with a top margin of 0.
        int height = width * 9 / 16;
        int screenWidth = DisplayUtils.getScreenMinSide(getActivity());
        if (screenWidth <= height) {
            width = screenWidth * 16 / 9;
            height = screenWidth;
        }
        int topMargin = (DisplayUtils.getScreenMinSide(getActivity()) - height) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = topMargin;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
        updateSeekBarStyle();
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams ctrlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In landscape the control bar is aligned to the bottom of the video area so it overlays
        // the picture instead of sitting below it.
        ctrlParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoRelative);
        playerCtrlLayout.setLayoutParams(ctrlParams);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoCtrlStateLayout.getLayoutParams();
        // Lifts the state layout by 56 dp, the landscape seek bar height set in
        // updateSeekBarStyle, so the two do not overlap.
        layoutParams.bottomMargin = DisplayUtils.dpToPxInt(56.0F, getActivity());
        videoCtrlStateLayout.setLayoutParams(layoutParams);
        // Translations from a previous hide animation are cleared so the overlay starts fully
        // visible, matching controlsHidden = false.
        landscapeTitleBar.setTranslationY(0.0F);
        landscapeButtons.setTranslationX(0.0F);
        videoCtrlStateLayout.setTranslationX(0.0F);
        controlsHidden = false;
    }

    /**
     * Same interval search as getPlaySlice but without the last-marker case: times at or after the
     * last marker, or before the first, return start and end of 0, which the timer treats as no
     * update.
     */
    private PlaySlice getPlayCurEndSlice(long deviceTime) {
        PlaySlice slice = new PlaySlice();
        AppLogger.debugTagged("CloudVideoFragment", "getPlayCurEndSlice lDeviceTime:" + deviceTime);
        CloudVideoParser parser = videoParser;
        if (parser != null) {
            CopyOnWriteArrayList<CloudVideoParser.Marker> list = parser.getMarkers();
            if (list != null && list.size() > 0) {
                for (int index = 0; index < list.size() - 1; index++) {
                    if (deviceTime >= list.get(index).startTime) {
                        int next = index + 1;
                        if (deviceTime < list.get(next).startTime) {
                            slice.start = list.get(index).startTime;
                            slice.end = list.get(next).startTime;
                            currentSliceIndex = index;
                            return slice;
                        }
                    }
                }
            }
        }
        return slice;
    }

    /**
     * Restores the portrait layout: the video area returns to videoHeight, the control bar goes
     * below it, and the control panel takes back its saved visibility.
     */
    private void switchToPortrait() {
        isLandscape = false;
        setImageLayoutVisibility(View.VISIBLE);
        landscapeButtons.setVisibility(View.GONE);
        dateView.setVisibility(View.VISIBLE);
        verticalTitleBar.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.VISIBLE);
        playerCtrlLayout.setBackground(getResources().getDrawable(R.drawable.player_ctrl_bg));
        controlPanel.setVisibility(View.VISIBLE);
        landscapeTitleBar.setVisibility(View.GONE);
        // The back arrow is shown only for a single device opened directly, not when the camera
        // selector is in use or there is no device.
        if (!showCameraSelect && !TextUtils.isEmpty(uid)) {
            findView(R.id.ivBack).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ivBack).setVisibility(View.GONE);
        }
        getActivity().getWindow().clearFlags(1024);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        params.topMargin = 0;
        params.bottomMargin = 0;
        videoLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams ctrlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctrlParams.addRule(RelativeLayout.BELOW, R.id.videoRelative);
        playerCtrlLayout.setLayoutParams(ctrlParams);
        showControlPanel(controlPanelVisible);
        updateSeekBarStyle();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoCtrlStateLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        videoCtrlStateLayout.setLayoutParams(layoutParams);
        videoCtrlStateLayout.setTranslationX(0.0F);
    }

    /**
     * Returns the bounds of the slice at an index: the last index or beyond runs from the last
     * marker to the end of the current day; a negative index or missing markers give start and end
     * of 0. Example: three markers and index 1 give marker 1 to marker 2.
     */
    private PlaySlice getPlaySliceByIndex(int sliceIndex) {
        PlaySlice slice = new PlaySlice();
        AppLogger.debugTagged("CloudVideoFragment", "getPlaySlice index:" + sliceIndex);
        CloudVideoParser parser = videoParser;
        if (parser != null && sliceIndex >= 0) {
            CopyOnWriteArrayList<CloudVideoParser.Marker> list = parser.getMarkers();
            if (list != null && list.size() > 0) {
                if (sliceIndex >= list.size() - 1) {
                    slice.start = list.get(list.size() - 1).startTime;
                    slice.end = toMillis(videoDays.get(currentDatePosition).timeStamp + 86400L);
                } else {
                    slice.start = list.get(sliceIndex).startTime;
                    slice.end = list.get(sliceIndex + 1).startTime;
                }
            }
        }
        return slice;
    }

    /**
     * Switches the activation button to the trial text and shows the intro area, hint and one of
     * two purchase entries, all wired to onClick.
     */
    private void showExperienceEntry() {
        activateButton.setText(R.string.cloud_to_experience);
        activateButton.setVisibility(View.VISIBLE);
        int cloudHintTv = R.id.cloud_hint_tv;
        findView(cloudHintTv).setVisibility(View.VISIBLE);
        ((TextView) findView(cloudHintTv)).setText(R.string.cloud_to_experience_hint);
        int cloudIntroRl = R.id.cloud_intro_rl;
        findView(cloudIntroRl).setVisibility(View.VISIBLE);
        findView(cloudIntroRl).setOnClickListener(this);
        // The iot purchase entry is shown when the configured name equals the other-platform name,
        // otherwise the regular one.
        if (CloudConfig.PARAMS.getName().equals(CloudConfig.PARAMS.getOtherPlatform())) {
            findView(R.id.iot_cloud_to_buy).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.clound_to_buy).setVisibility(View.VISIBLE);
        }
        findView(R.id.cloud_rl).setOnClickListener(this);
        findView(R.id.iot_cloud_rl).setOnClickListener(this);
    }

    /**
     * Configures the activation button and hint from the device's cloud info, then from its
     * free-cloud info when there is a uid but no cloud info, and then for no device at all;
     * updateCloudRemind always runs last.
     */
    private void initActivateButton() {
        activateButton.setOnClickListener(this);
        toBindLayout.setOnClickListener(this);
        if (deviceCloudInfo != null) {
            activateButton.setOnClickListener(this);
            TimeUtils.getDaysBetween(System.currentTimeMillis(), deviceCloudInfo.getEndTime());
            DeviceStatus currentDevice = device;
            // Text and visibility are set only for devices that are not shared; shared devices
            // keep the button as left by the listener calls above.
            if (currentDevice == null || !currentDevice.isShared()) {
                if (account.isExpired()) {
                    if (!deviceCloudInfo.hasBind() && deviceCloudInfo.shouldActive()) {
                        activateButton.setText(R.string.cloud_activate_go);
                    } else {
                        activateButton.setText(R.string.cloud_empty_text_cloud_service_to_subscribe);
                    }
                    activateButton.setVisibility(View.VISIBLE);
                } else if (!deviceCloudInfo.isInService()) {
                    activateButton.setText(R.string.cloud_empty_text_cloud_service_to_subscribe);
                    activateButton.setVisibility(View.VISIBLE);
                    findView(R.id.cloud_hint_tv).setVisibility(View.VISIBLE);
                } else {
                    activateButton.setVisibility(View.GONE);
                    findView(R.id.cloud_hint_tv).setVisibility(View.GONE);
                }
            }
            String appChannel = CloudConfig.PARAMS.getName();
            CloudConfig config = CloudConfig.PARAMS;
            // The trial entry appears on the other-platform channel only for a device with no
            // bound plan, no video and no device in service, and only when an old or new cloud
            // screen is enabled.
            if (appChannel.equals(config.getOtherPlatform()) && !deviceCloudInfo.hasBind() && !deviceCloudInfo.hasVideo()
                    && !hasServiceDevice
                    && (CloudRepository.getInstance().shouldShowOldCloud() || CloudRepository.getInstance().shouldShowNewCloud())) {
                showExperienceEntry();
            }
        } else if (!TextUtils.isEmpty(uid)) {
            // Without device cloud info, a free-cloud offer that asks for activation takes
            // precedence over the trial entry.
            FreeCloudInfo info = CloudRepository.getInstance().getFreeCloudInfo(uid);
            activateButton.setVisibility(View.VISIBLE);
            if (info != null && info.shouldActive()) {
                activateButton.setText(R.string.cloud_activate_go);
            } else if (!hasServiceDevice
                    && (CloudRepository.getInstance().shouldShowOldCloud() || CloudRepository.getInstance().shouldShowNewCloud())) {
                showExperienceEntry();
            } else {
                activateButton.setVisibility(View.VISIBLE);
                activateButton.setText(R.string.cloud_empty_text_cloud_service_to_subscribe);
            }
        } else if (!hasServiceDevice) {
            if (!CloudRepository.getInstance().shouldShowOldCloud() && !CloudRepository.getInstance().shouldShowNewCloud()) {
                activateButton.setVisibility(View.VISIBLE);
                activateButton.setText(R.string.cloud_to_experience);
            } else {
                showExperienceEntry();
            }
        }
        updateCloudRemind();
    }

    /**
     * Builds the speed or device popup: focusable with a background drawable, so back and outside
     * touches can dismiss it; the flag picks the animation style, and the touch listener returns
     * false so touches still reach the content.
     */
    private PopupWindow createPopupWindow(View view, int width, int height, boolean isDeviceSelect) {
        PopupWindow window = new PopupWindow(view, width, height);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(isDeviceSelect ? R.style.popSelectDeviceAnimation
                : R.style.popVideoSpeedAnimation);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        return window;
    }

    /**
     * Shows the renewal banner only when seven-day data exists, the profile country is "CN", the
     * configured name matches the literal and the user has not closed it. A running offer shows a
     * seconds countdown; otherwise the remaining days are shown, and the banner hides at 0 or
     * fewer.
     */
    private void showCloudLoseEfficacy() {
        NearlysevendayBean bean = CloudRepository.getInstance().getNearlySevenDay();
        if (bean != null && TextUtils.equals("CN", account.getProfile().getCountry())
                && TextUtils.equals(CloudConfig.PARAMS.getName(), "yihome")
                && !CloudRepository.getInstance().isLoseEfficacyClosed()) {
            loseEfficacyLayout.setVisibility(View.VISIBLE);
            boolean notRenewed = !bean.isAutoRenewal();
            long discountEndTime = bean.getAddSevenEndTime();
            // The countdown covers only an offer with auto-renewal off whose end time is still in
            // the future; its length is the remaining milliseconds in whole seconds.
            if (notRenewed && discountEndTime > System.currentTimeMillis()) {
                AppLogger.debugTagged("CloudVideoFragment", "showCloudLoseEfficacy  111");
                startCountDown((discountEndTime - System.currentTimeMillis()) / 1000L);
            } else {
                AppLogger.debugTagged("CloudVideoFragment", "showCloudLoseEfficacy  222");
                long remaining = bean.getEndTime() - System.currentTimeMillis();
                // Any positive remainder adds a day: 1.5 days (129600000 ms) shows as 2.
                long remainder = remaining % 86400000L;
                long days = remaining / 86400000L;
                if (remainder > 0L) {
                    days += 1L;
                }
                if (days <= 0L) {
                    loseEfficacyLayout.setVisibility(View.GONE);
                } else {
                    loseEfficacyLayout.setVisibility(View.VISIBLE);
                    this.loseEfficacyText.setVisibility(View.VISIBLE);
                    this.loseEfficacyText.setText(getString(R.string.distanced_offer_ends, Long.valueOf(days)));
                }
            }
        } else {
            loseEfficacyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves a device time in milliseconds onto recorded video using the parser's ascending ranges:
     * before the first range gives its start, after the last gives its end, a gap gives the next
     * range's start, and a time inside a range is returned as is. Example: ranges 08:00 to 09:00
     * and 10:00 to 11:00 map 09:30 to 10:00 and 07:00 to 08:00.
     */
    private long adjustToVideoTime(long time) {
        CloudVideoParser parser = videoParser;
        if (parser != null) {
            List<CloudVideoParser.Range> list = parser.getRanges();
            if (list != null && list.size() > 0) {
                if (time <= list.get(0).start) {
                    return list.get(0).start;
                }
                if (time >= list.get(list.size() - 1).end) {
                    return list.get(list.size() - 1).end;
                }
                for (int index = 0; index < list.size() - 1; index++) {
                    if (time > list.get(index).end) {
                        int next = index + 1;
                        if (time <= list.get(next).start) {
                            return list.get(next).start;
                        }
                    }
                }
            }
        }
        return time;
    }

    private void openAlbum(boolean isVideo) {
        ARouter.getInstance().build("/system/album").withBoolean("IS_VIDEO", isVideo).navigation();
    }

    /**
     * Stops playback and the timer and shows an error message. With a retry the path is cleared
     * and the text becomes clickable with a retry icon, and tapping it goes to loadVideo through
     * onClick; without one the text only informs.
     */
    private void showFailure(boolean showRetry, int messageRes) {
        this.showRetry = showRetry;
        videoView.stopPlayback();
        StringBuilder builder = new StringBuilder().append(" showFailure: isShowBtn ").append(showRetry)
                .append(" isOpenCloud: ");
        DeviceCloudInfo info = cloudInfo;
        AppLogger.debugTagged("CloudVideoFragment",
                builder.append(info == null ? " null" : Boolean.valueOf(info.isOpenCloud())).toString());
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacks(timeoutRunnable);
        }
        toggleTimerTask(false);
        videoView.setVisibility(View.INVISIBLE);
        setPlayerStatus(AV_STATUS.AV_STATUS_STOPPED);
        connectRetryLayout.setVisibility(View.VISIBLE);
        connectErrorText.setVisibility(View.VISIBLE);
        if (showRetry) {
            videoPath = null;
            connectErrorText.setClickable(true);
            connectErrorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloud_connect_retry, 0, 0);
            connectErrorActionText.setVisibility(View.GONE);
        } else {
            connectErrorText.setClickable(false);
            connectErrorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        connectErrorText.setText(messageRes);
        // With no events for the day the bar is disabled, since there is nothing to seek to.
        if (events.size() == 0) {
            seekBar.setEnabled(false);
        }
        // A locked pincode hides the retry layout, because the pincode prompt takes its place.
        if (pincodeLocked) {
            connectRetryLayout.setVisibility(View.GONE);
        }
        // While the activation panel is hidden, the open-cloud prompt replaces an empty image list
        // when the upload switch is off, and the reminder hides once any service is active.
        if (activateProgressPanel.getVisibility() == View.GONE) {
            cloudRemindView.getVisibility();
            if (openCloudLayout.getVisibility() == View.GONE && !cloudSwitchOn && cloudImages.size() <= 0) {
                openCloudLayout.setVisibility(View.VISIBLE);
            }
            if (cloudImageLayout.getVisibility() == View.VISIBLE && !cloudSwitchOn && cloudImages.size() <= 0) {
                cloudImageLayout.setVisibility(View.GONE);
            }
            if (CloudRepository.getInstance().hasInService() && cloudRemindView.getVisibility() == View.VISIBLE) {
                cloudRemindView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a response to getCloudVideoInfo. A full-day response stores the URL, events and
     * parser and then requests the slice to play; a slice response opens the player at the right
     * offset. An empty or missing map is treated as a network failure.
     */
    @SuppressWarnings("unchecked")
    private void onCloudVideoInfo(Map<String, Object> map) {
        // Responses that arrive after the fragment left the foreground are dropped; onVisible
        // loads again on return.
        if (!isForeground) {
            AppLogger.debugTagged("CloudVideoFragment", "getCloudVideoInfo isForegroundRunning" + isForeground);
            return;
        }
        seekBar.setEnabled(true);
        // A non-empty response for a different day than the one shown is ignored, so a late answer
        // cannot replace the current day's video.
        if (map == null || map.isEmpty() || ((Integer) map.get("date_index")).intValue() == currentDatePosition) {
            if (map != null && !map.isEmpty()) {
                if (Math.abs(requestEndTime - requestStartTime) >= 86400L) {
                    videoPath = (String) map.get("url");
                    AppLogger.debugTagged("CloudVideoFragment", "getCloudVideoInfo 1: " + videoPath);
                    this.events.clear();
                    this.events.addAll((List<SeekBarEvent>) map.get("events"));
                    if (this.events.size() > 0) {
                        videoParser = (CloudVideoParser) map.get("parser");
                        ArrayList<SeekBarEvent> eventList = this.events;
                        long lastEventStart = eventList.get(eventList.size() - 1).getStartTime();
                        CloudVideoParser.Segment segment = videoParser.getSegments()
                                .get(videoParser.getSegments().size() - 1);
                        // The day's end is the last segment's start plus its duration times 1, 2
                        // or 4 for the current rate, with every rate above 2 using 4. Example: a
                        // segment at 23:00:00 lasting 600,000 ms at rate 2 ends at 23:20:00.
                        int speed = videoSpeed;
                        if (speed == 1) {
                            videoEndTime = segment.startTime + segment.duration;
                        } else if (speed == 2) {
                            videoEndTime = segment.startTime + segment.duration * 2L;
                        } else {
                            videoEndTime = segment.startTime + segment.duration * 4L;
                        }
                        playingSliceEndTime = videoEndTime;
                        // Returning from background: getPlaySlice records the index of the slice
                        // holding the saved time, and that slice is requested; an empty slice
                        // clears the resume point and loads the day again.
                        long resumeTime = resumeDeviceTime;
                        if (resumeTime > 0L && videoParser != null) {
                            getPlaySlice(resumeTime);
                            PlaySlice slice = getPlaySliceByIndex(currentSliceIndex);
                            seekPosition = 0;
                            updateEvents(false);
                            if (slice != null) {
                                long start = slice.start;
                                if (start > 0L && slice.end > start) {
                                    getCloudVideoInfo(videoSpeed, currentDatePosition, toSeconds(start), toSeconds(slice.end));
                                    return;
                                }
                            }
                            resumeDeviceTime = 0L;
                            loadVideo();
                        } else if (startPlayingTime > 0L && videoParser != null) {
                            updateEvents(false);
                            PlaySlice slice = getPlaySlice(startPlayingTime = adjustToVideoTime(startPlayingTime));
                            if (slice != null) {
                                long start = slice.start;
                                if (start > 0L && slice.end > start) {
                                    getCloudVideoInfo(videoSpeed, currentDatePosition, toSeconds(start), toSeconds(slice.end));
                                    pendingPlayTime = startPlayingTime;
                                    return;
                                }
                            }
                            if (!needPincode) {
                                startPlayingTime = 0L;
                            }
                            loadVideo();
                        } else {
                            updateEvents(true);
                            // With no requested time, playback starts at the latest event. With
                            // one marker or none, the full-day URL is opened directly at that
                            // event's offset.
                            if (videoParser.getMarkers().size() <= 1) {
                                ArrayList<SeekBarEvent> currentEvents = this.events;
                                openVideo(videoParser.getPositionForTime(currentEvents.get(currentEvents.size() - 1).getStartTime()).position);
                            } else {
                                CopyOnWriteArrayList<CloudVideoParser.Marker> list = videoParser.getMarkers();
                                // The latest event lies before the first marker, so the span from
                                // the day's start to that marker is requested.
                                if (lastEventStart < list.get(0).startTime) {
                                    int datePosition = currentDatePosition;
                                    getCloudVideoInfo(videoSpeed, datePosition, videoDays.get(datePosition).timeStamp,
                                            toSeconds(list.get(0).startTime));
                                    AppLogger.debugTagged("CloudVideoFragment",
                                            "getCloudVideoInfo 0 startTime: "
                                            + dateFormat.format(Long.valueOf(toMillis(videoDays.get(currentDatePosition).timeStamp)))
                                            + " endTime: " + dateFormat.format(Long.valueOf(list.get(0).startTime)));
                                    pendingPlayTime = lastEventStart;
                                } else {
                                    if (lastEventStart < list.get(list.size() - 1).startTime) {
                                        // Here the event is at or after marker 0 and before the
                                        // last marker, so the first marker after it exists and the
                                        // one before it bounds the slice.
                                        for (int index = 1; index < list.size(); index++) {
                                            if (lastEventStart < list.get(index).startTime) {
                                                int previous = index - 1;
                                                getCloudVideoInfo(videoSpeed, currentDatePosition,
                                                        toSeconds(list.get(previous).startTime),
                                                        toSeconds(list.get(index).startTime));
                                                pendingPlayTime = lastEventStart;
                                                AppLogger.debugTagged("CloudVideoFragment",
                                                        "getCloudVideoInfo 2 startTime: "
                                                        + dateFormat.format(Long.valueOf(list.get(previous).startTime))
                                                        + " endTime: "
                                                        + dateFormat.format(Long.valueOf(list.get(index).startTime)));
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    // The event is in the last slice, which runs to the end of the
                                    // day in seconds.
                                    getCloudVideoInfo(videoSpeed, currentDatePosition,
                                            toSeconds(list.get(list.size() - 1).startTime),
                                            videoDays.get(currentDatePosition).timeStamp + 86400L);
                                    AppLogger.debugTagged("CloudVideoFragment",
                                            "getCloudVideoInfo 3 startTime: "
                                            + dateFormat.format(Long.valueOf(list.get(list.size() - 1).startTime))
                                            + " endTime: "
                                            + dateFormat.format(Long.valueOf((videoDays.get(currentDatePosition).timeStamp + 86400L) * 1000L)));
                                    pendingPlayTime = lastEventStart;
                                }
                            }
                        }
                    } else {
                        // A day with no events is marked empty so later loads treat it as having
                        // no video.
                        videoDays.get(currentDatePosition).isHasVideo = false;
                        showFailure(false, R.string.cloud_noVideo_Upload);
                    }
                } else {
                    // Slice response: its end becomes the slice end the timer watches, and the
                    // open position comes from the resume time, the requested start time, or the
                    // snapped pendingPlayTime, in that order.
                    playingSliceEndTime = toMillis(requestEndTime);
                    AppLogger.debugTagged("CloudVideoFragment", "getCloudVideoInfo 4: " + map.get("url"));
                    videoPath = (String) map.get("url");
                    long resumeTime = resumeDeviceTime;
                    if (resumeTime > 0L) {
                        setSeekBarProgress(resumeTime);
                        openVideo(videoParser.getPositionForTimeAtSpeed(resumeDeviceTime, videoSpeed).position);
                        resumeDeviceTime = 0L;
                    } else {
                        long startTime = startPlayingTime;
                        if (startTime > 0L) {
                            setSeekBarProgress(startTime);
                            openVideo(videoParser.getPositionForTimeAtSpeed(startPlayingTime, videoSpeed).position);
                            // startPlayingTime is kept while a pincode is still required so
                            // playback can start at it once unlocked.
                            if (!needPincode) {
                                startPlayingTime = 0L;
                            }
                        } else {
                            long time = adjustToVideoTime(pendingPlayTime);
                            openVideo(videoParser.getPositionForTimeAtSpeed(time, videoSpeed).position);
                        }
                    }
                }
            } else {
                // Failure: requested and resume times are cleared and the bar is emptied so no
                // stale slice or event remains before the retry message.
                resumeDeviceTime = 0L;
                if (startPlayingTime > 0L && !needPincode) {
                    startPlayingTime = 0L;
                }
                setPlayerStatus(AV_STATUS.AV_STATUS_STOPPED);
                videoPath = null;
                this.events.clear();
                seekBar.setEvents(this.events);
                CloudVideoView view = videoView;
                if (view != null) {
                    view.stopPlayback();
                    videoView.setVisibility(View.INVISIBLE);
                }
                showFailure(true, R.string.network_connectNetworkFailed);
            }
        }
    }

    /**
     * Shows the saved-snapshot popup for two seconds: in landscape next to the landscape snapshot
     * button (110 dp left of it and centred on it, less 25 dp), in portrait 60 dp above the
     * control bar.
     */
    private void showSnapPopup(String path, boolean isVideo) {
        int[] location = new int[2];
        if (isLandscape) {
            landscapeSnapPopup = getLandscapeSnapPopup(path, isVideo);
            landscapeSnapshotButton.getLocationOnScreen(location);
            landscapeSnapPopup.showAtLocation(videoLayout, 0, location[0] - DisplayUtils.dpToPxInt(110.0F, getActivity()),
                    location[1] + landscapeSnapshotButton.getHeight() / 2 - DisplayUtils.dpToPxInt(25.0F, getActivity()));
        } else {
            snapPopup = getSnapPopup(path, isVideo);
            playerCtrlLayout.getLocationOnScreen(location);
            snapPopup.showAtLocation(playerCtrlLayout, 0, 0, location[1] - DisplayUtils.dpToPxInt(60.0F, getActivity()));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CloudVideoFragment.this.dismissSnapPopups();
            }
        }, 2000L);
    }

    /**
     * Handles silent responses from speed changes, matched against speedChangeDateIndex instead of
     * the shown day. It follows the same full-day then slice flow as onCloudVideoInfo, but plays
     * from seekBarTime, and an empty or missing map is ignored.
     */
    @SuppressWarnings("unchecked")
    private void onSpeedVideoInfo(Map<String, Object> map) {
        if (!isForeground) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        seekBar.setEnabled(true);
        if (map != null && !map.isEmpty() && ((Integer) map.get("date_index")).intValue() == speedChangeDateIndex) {
            if (Math.abs(requestEndTime - requestStartTime) >= 86400L) {
                AppLogger.debugTagged("CloudVideoFragment", "updateCouldTimeBar4SpeedChange getCloudVideoInfo -1: " + map.get("url"));
                videoPath = (String) map.get("url");
                List<SeekBarEvent> list = (List<SeekBarEvent>) map.get("events");
                events.clear();
                events.addAll(list);
                seekBar.setEvents(events);
                if (events.size() > 0) {
                    // The markers are read from the parser in use before it is replaced, so the
                    // slice bounds below come from the previous response.
                    CopyOnWriteArrayList<CloudVideoParser.Marker> slices = videoParser.getMarkers();
                    videoParser = (CloudVideoParser) map.get("parser");
                    CloudVideoParser.Segment segment = videoParser.getSegments()
                            .get(videoParser.getSegments().size() - 1);
                    int speed = videoSpeed;
                    if (speed == 1) {
                        videoEndTime = segment.startTime + segment.duration;
                    } else if (speed == 2) {
                        videoEndTime = segment.startTime + segment.duration * 2L;
                    } else {
                        videoEndTime = segment.startTime + segment.duration * 4L;
                    }
                    playingSliceEndTime = videoEndTime;
                    long time = seekBarTime;
                    if (time < slices.get(0).startTime) {
                        int datePosition = currentDatePosition;
                        updateCloudTimeBar4SpeedChange(videoSpeed, datePosition, false, videoDays.get(datePosition).timeStamp,
                                toSeconds(slices.get(0).startTime));
                        AppLogger.debugTagged("CloudVideoFragment",
                                "updateCouldTimeBar4SpeedChange getCloudVideoInfo 0 startTime: "
                                + format.format(Long.valueOf(toMillis(videoDays.get(currentDatePosition).timeStamp)))
                                + " endTime: " + format.format(Long.valueOf(slices.get(0).startTime)));
                        pendingPlayTime = time;
                    } else {
                        // Between markers, the request runs from the marker before seekBarTime to
                        // the end of the day.
                        if (time < slices.get(slices.size() - 1).startTime) {
                            for (int index = 1; index < slices.size(); index++) {
                                if (time < slices.get(index).startTime) {
                                    int previous = index - 1;
                                    updateCloudTimeBar4SpeedChange(videoSpeed, currentDatePosition, false,
                                            toSeconds(slices.get(previous).startTime),
                                            videoDays.get(currentDatePosition).timeStamp + 86400L);
                                    pendingPlayTime = time;
                                    AppLogger.debugTagged("CloudVideoFragment",
                                            "updateCouldTimeBar4SpeedChange getCloudVideoInfo 2 startTime: "
                                            + format.format(Long.valueOf(slices.get(previous).startTime))
                                            + " endTime: " + format.format(Long.valueOf(videoDays.get(currentDatePosition).timeStamp + 86400L)));
                                    return;
                                }
                            }
                            return;
                        }
                        updateCloudTimeBar4SpeedChange(videoSpeed, currentDatePosition, false,
                                toSeconds(slices.get(slices.size() - 1).startTime),
                                videoDays.get(currentDatePosition).timeStamp + 86400L);
                        AppLogger.debugTagged("CloudVideoFragment",
                                "updateCouldTimeBar4SpeedChange getCloudVideoInfo 3 startTime: "
                                + format.format(Long.valueOf(slices.get(slices.size() - 1).startTime))
                                + " endTime: " + format.format(Long.valueOf((videoDays.get(currentDatePosition).timeStamp + 86400L) * 1000L)));
                        pendingPlayTime = time;
                    }
                } else {
                    videoDays.get(speedChangeDateIndex).isHasVideo = false;
                    showFailure(false, R.string.cloud_noVideo_Upload);
                }
            } else {
                AppLogger.debugTagged("CloudVideoFragment", "updateCouldTimeBar4SpeedChange getCloudVideoInfo 4: " + map.get("url"));
                // Slice response: the bar is set to seekBarTime snapped onto recorded video, and
                // the player opens at the offset for that time at the current rate.
                playingSliceEndTime = toMillis(requestEndTime);
                videoPath = (String) map.get("url");
                setSeekBarProgress(seekBarTime);
                long time = adjustToVideoTime(seekBarTime);
                openVideo(videoParser.getPositionForTimeAtSpeed(time, videoSpeed).position);
            }
        }
    }

    /**
     * Slides a view along one axis over 500 ms with a strong decelerate curve; videoClickListener
     * uses it to hide or restore the landscape overlay.
     */
    private void animateView(View view, boolean horizontal, float translation) {
        ViewPropertyAnimator animator = view.animate().setStartDelay(0L);
        if (horizontal) {
            animator.translationX(translation);
        } else {
            animator.translationY(translation);
        }
        animator.setInterpolator(new DecelerateInterpolator(3.0F)).setDuration(500L).start();
    }

    private boolean hasSharedCloudDevice() {
        List<DeviceStatus> list = deviceList;
        if (list != null && list.size() > 0) {
            for (DeviceStatus item : deviceList) {
                if (item.isShared() && item.hasCloudPermission()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False until onQuickViewInfo marks a day; loadVideo then fetches the day list before any
     * video.
     */
    private boolean hasVideoDay() {
        for (CloudVideoDay day : this.videoDays) {
            if (day.isHasVideo) {
                return true;
            }
        }
        return false;
    }

    /**
     * While a download recording is in progress, the record button is replaced by its running
     * animation; message 1001 from DownloadCallback restores it.
     */
    private void showRecordAnim() {
        if (CloudRecordManager2.getInstance().isRecording() && !autoReplay) {
            recordButton.setVisibility(View.GONE);
            recordAnimContainer.setVisibility(View.VISIBLE);
            ((AnimationDrawable) recordAnimView.getDrawable()).start();
        }
    }

    private void removeNetworkTip() {
        if (networkTipView.getParent() != null) {
            ((ViewGroup) networkTipView.getParent()).removeView(networkTipView);
        }
    }

    /**
     * Re-enables the controls disabled when selection began, records and starts the download for
     * the selected range at the current rate, leaves selection with the player still paused, and
     * opens the download page.
     */
    private void startDownload() {
        dateView.setEnabled(true);
        fullscreenButton.setEnabled(true);
        speedText.setEnabled(true);
        UserProfile profile = account.getProfile();
        CloudRecordInfo info = new CloudRecordInfo(videoSpeed, profile.getUserId(), uid, 1, selectStartTime, selectEndTime,
                System.currentTimeMillis());
        CloudRecordManager.getInstance().updateRecord(info);
        CloudRecordManager2.getInstance().startRecording(info, getScopeProvider());
        exitSelect(true);
        ARouter.getInstance().build("/cloud/videodownload").navigation();
    }

    /**
     * Disposes any earlier countdown, then ticks once per second for the given number of seconds,
     * delivered on the main thread, and ties it to the fragment scope.
     */
    private void startCountDown(long seconds) {
        Disposable disposable = countDownDisposable;
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                countDownDisposable.dispose();
            }
            countDownDisposable = null;
        }
        countDownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).take(seconds).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<Long>autoDisposable(getScopeProvider()))
                .subscribe(tick -> onCountDown(seconds, tick));
    }

    /**
     * Date changes are handled only when the strip is enabled, there is no auto replay and a
     * device uid exists. Each change stores the position, ends the one-time startPlayingDate,
     * stops the timer and loads the chosen day.
     */
    private void initDateView() {
        dateView.setPositionChangeListener(new ScrollDateView.PositionChangeListener() {
            @Override
            public void onPositionChanged(int position) {
                if (CloudVideoFragment.this.dateView != null && CloudVideoFragment.this.dateView.isEnabled()
                        && !CloudVideoFragment.this.autoReplay && !TextUtils.isEmpty(CloudVideoFragment.this.uid)) {
                    AppLogger.debugTagged("CloudVideoFragment", "mCurrentDatePosition:" + position);
                    CloudVideoFragment fragment = CloudVideoFragment.this;
                    fragment.currentDatePosition = position;
                    if (fragment.startPlayingDate >= 0) {
                        CloudVideoFragment.this.startPlayingDate = -1;
                    }
                    CloudVideoFragment.this.toggleTimerTask(false);
                    CloudVideoFragment.this.onDateSelected(CloudVideoFragment.this.videoDays.get(position));
                }
            }
        });
        // The first day shown is the one containing a requested start time, otherwise today as the
        // last entry.
        int datePosition = startPlayingDate;
        if (datePosition >= 0) {
            currentDatePosition = datePosition;
        } else {
            currentDatePosition = videoDays.size() - 1;
        }
        dateView.setVideoDays(videoDays);
    }

    /**
     * Integer division, so any sub-second part is dropped: 1999 ms gives 1.
     */
    private long toSeconds(long millis) {
        return millis / 1000L;
    }

    /**
     * Built only when there is a device and at least one cloud-capable device; the popup is 220 dp
     * wide and the list at most ten rows tall.
     */
    private void initDeviceSelect() {
        if (!TextUtils.isEmpty(uid) && deviceList.size() > 0) {
            (selectCameraLayout = (RelativeLayout) findView(R.id.select_camera_rl)).setOnClickListener(this);
            DeviceSelectAdapter adapter = new DeviceSelectAdapter(getContext());
            deviceSelectView = LayoutInflater.from(getContext())
                    .inflate(R.layout.cl_video_speed_select_popupwindow, null);
            selectCameraLayout.measure(0, 0);
            deviceListView = (ListView) deviceSelectView.findViewById(R.id.speedList);
            if (getActivity() != null) {
                deviceListView.setDivider(ContextCompat.getDrawable(getActivity(), R.color.white10));
                deviceListView.setDividerHeight(1);
            }
            deviceListView.setPadding(DisplayUtils.dpToPxInt(22.0F, getActivity()), 0, DisplayUtils.dpToPxInt(22.0F, getActivity()), 0);
            deviceSelectView.findViewById(R.id.llVideoSpeed)
                    .setBackgroundResource(R.drawable.device_select_corner_bg);
            deviceListView.setAdapter(adapter);
            setListViewHeight(deviceListView);
            devicePopup = createPopupWindow(deviceSelectView, DisplayUtils.dpToPxInt(220.0F, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            deviceListView.setOnItemClickListener(this);
        }
    }

    /**
     * Starts or stops the one-second progress task. Stopping cancels both the Timer and the task
     * and drops them, because a cancelled java.util.Timer or TimerTask cannot be scheduled again;
     * the next start creates fresh ones.
     */
    private void toggleTimerTask(boolean start) {
        if (start) {
            if (timer == null) {
                timer = new Timer();
            }
            if (progressTask == null) {
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread hands its work to runOnUiThread, because the player and
                        // views are read and changed inside.
                        CloudVideoFragment.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CloudVideoFragment fragment = CloudVideoFragment.this;
                                // Each tick does nothing unless a parser and URL exist, the player
                                // is playing and the user is not dragging the bar.
                                if (fragment.videoParser != null && fragment.videoPath != null
                                        && fragment.videoView.isPlaying() && !fragment.isSeekBarTouching) {
                                    int currentPosition = fragment.videoView.getCurrentPosition();
                                    int duration = fragment.videoView.getDuration();
                                    long deviceTime = fragment.videoParser.getTimeForOffset(currentPosition, fragment.videoSpeed).timestamp;
                                    long sliceEndTime = fragment.getSliceEndTime();
                                    // The slice end is lowered to the end of the last segment that
                                    // starts before it, so a gap after the slice does not delay
                                    // the switch.
                                    if (fragment.playingSliceEndTime > sliceEndTime) {
                                        fragment.playingSliceEndTime = sliceEndTime;
                                    }
                                    // Above rate 1 the slice end is recomputed from the device
                                    // time at the last seek offset; an end of 0 from
                                    // getPlayCurEndSlice leaves it unchanged.
                                    if (fragment.videoSpeed != 1) {
                                        long seekDeviceTime = fragment.videoParser.getTimeForOffset(fragment.seekPosition,
                                                fragment.videoSpeed).timestamp;
                                        long curEndTime = fragment.getPlayCurEndSlice(seekDeviceTime).end;
                                        if (curEndTime != 0L) {
                                            fragment.playingSliceEndTime = curEndTime;
                                            AppLogger.debugTagged("CloudVideoFragment",
                                                    "getPlayCurEndSlice mPlayingSliceEndDeviceTime:"
                                                    + fragment.playingSliceEndTime + " lDeviceTime=" + deviceTime);
                                        }
                                    }
                                    // The next slice is fetched when one exists and there are
                                    // several markers, and either playback is within 5 s of the
                                    // slice end while more than 5 s from the day's end, or the
                                    // position passed the duration. Example: slice end 12:00:00
                                    // and device time 11:59:56 satisfy 11:59:55 ≤ 11:59:56.
                                    if (fragment.currentSliceIndex < fragment.videoParser.getMarkers().size() - 1
                                            && (fragment.playingSliceEndTime - 5000L <= deviceTime
                                            && deviceTime < fragment.videoEndTime - 5000L || currentPosition > duration)
                                            && fragment.videoParser.getMarkers().size() > 1) {
                                        fragment.currentSliceIndex++;
                                        PlaySlice slice = fragment.getPlaySliceByIndex(fragment.currentSliceIndex);
                                        fragment.seekPosition = 0;
                                        fragment.isSwitchingSlice = true;
                                        if (slice != null) {
                                            long sliceStart = slice.start;
                                            if (sliceStart > 0L && slice.end > sliceStart) {
                                                AppLogger.debugTagged("CloudVideoFragment", "toggleTimerTask getCloudVideoInfo");
                                                // At rate 1 only the next slice is requested; at
                                                // faster rates the request runs from the slice start
                                                // to the day's video end.
                                                if (fragment.videoSpeed == 1) {
                                                    fragment.getCloudVideoInfo(fragment.videoSpeed, fragment.currentDatePosition,
                                                            fragment.toSeconds(slice.start), fragment.toSeconds(slice.end));
                                                } else {
                                                    fragment.getCloudVideoInfo(fragment.videoSpeed, fragment.currentDatePosition,
                                                            fragment.toSeconds(slice.start), fragment.toSeconds(fragment.videoEndTime));
                                                }
                                            }
                                        }
                                    } else if (currentPosition >= fragment.seekPosition
                                            && deviceTime < fragment.videoEndTime - 1000L) {
                                        // The bar moves only after playback has reached the last
                                        // seek target, while more than 1 s remains before the
                                        // video end, and only for times on or after the current
                                        // day's start.
                                        if (deviceTime >= fragment.toMillis(fragment.videoDays.get(fragment.currentDatePosition).timeStamp)) {
                                            fragment.seekBar.setProgress(fragment.videoParser.getTimeForOffsetFromEnd(currentPosition,
                                                    fragment.videoSpeed).timestamp);
                                        }
                                    }
                                    // Reaching the day's video end stops playback and shows the
                                    // no-more-video message.
                                    if (fragment.videoView != null && deviceTime >= fragment.videoEndTime
                                            && currentPosition <= duration) {
                                        fragment.onPlayEnd();
                                    }
                                }
                            }
                        });
                    }
                };
            }
            // Scheduling happens once per start: first run after one second, then every second.
            if (!timerRunning) {
                Timer currentTimer = timer;
                if (currentTimer != null) {
                    TimerTask task = progressTask;
                    if (task != null) {
                        timerRunning = true;
                        currentTimer.schedule(task, 1000L, 1000L);
                    }
                }
            }
        } else {
            timerRunning = false;
            Timer currentTimer = timer;
            if (currentTimer != null) {
                currentTimer.cancel();
                timer = null;
            }
            TimerTask task = progressTask;
            if (task != null) {
                task.cancel();
                progressTask = null;
            }
        }
    }

    /**
     * Created on first use and kept; each call reloads the image and rebinds the album click for
     * the new path.
     */
    private PopupWindow getLandscapeSnapPopup(String path, boolean isVideo) {
        if (landscapeSnapPopup == null) {
            View view = View.inflate(getContext(), R.layout.cl_photo_snap_popup_h, null);
            (landscapeSnapPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setFocusable(true);
            landscapeSnapPopup.setOutsideTouchable(true);
            landscapeSnapPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        ImageView photoView = (ImageView) landscapeSnapPopup.getContentView().findViewById(R.id.ivPhoto);
        ImageLoader.load(getActivity(), path, photoView, R.drawable.img_camera_pic_def);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudVideoFragment.this.openAlbum(isVideo);
            }
        });
        return landscapeSnapPopup;
    }

    private void unregisterBus() {
        Disposable disposable = uploadSwitchDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            AppLogger.debugTagged("CloudVideoFragment", " unRegisterBus");
            uploadSwitchDisposable.dispose();
        }
    }

    /**
     * Type 0 shows nothing. The tip view is attached to the video area only once; the text depends
     * on the type, and the tip removes itself after 5 s or when closed, both of which reset
     * networkTipType to 0.
     */
    private void showNetworkTip(int type) {
        if (type == 0) {
            return;
        }
        if (networkTipView.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // In landscape the tip gets side margins and a bottom margin so it clears the
            // landscape controls.
            if (isLandscape) {
                params.setMargins(DisplayUtils.dpToPxInt(100.0F, getActivity()), 0, DisplayUtils.dpToPxInt(100.0F, getActivity()),
                        DisplayUtils.dpToPxInt(80.0F, getActivity()));
            }
            videoLayout.addView(networkTipView, params);
        }
        TextView tipText = (TextView) networkTipView.findViewById(R.id.net_text);
        if (type == 1) {
            tipText.setText(R.string.network_3g);
        } else if (type == 2) {
            tipText.setText(R.string.network_unstable_recordQualitu);
        } else if (type == 3) {
            tipText.setText(R.string.network_unstable_changeVision);
        }
        ((ImageView) networkTipView.findViewById(R.id.noNetworkDeleteImage))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudVideoFragment.this.networkTipType = 0;
                CloudVideoFragment.this.videoLayout.removeView(CloudVideoFragment.this.networkTipView);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CloudVideoFragment.this.networkTipView.getParent() != null) {
                    CloudVideoFragment.this.networkTipType = 0;
                    CloudVideoFragment.this.videoLayout.removeView(CloudVideoFragment.this.networkTipView);
                }
            }
        }, 5000L);
    }

    /**
     * Created on first use and kept; each call reloads the image, picks the photo or video saved
     * text and rebinds both album clicks.
     */
    private PopupWindow getSnapPopup(String path, boolean isVideo) {
        if (snapPopup == null) {
            View view = View.inflate(getContext(), R.layout.cl_photo_snap_popup, null);
            (snapPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setFocusable(true);
            snapPopup.setOutsideTouchable(true);
            snapPopup.setBackgroundDrawable(new BitmapDrawable());
            snapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {}
            });
        }
        View contentView = snapPopup.getContentView();
        ImageView photoView = (ImageView) contentView.findViewById(R.id.ivPhoto);
        ImageLoader.load(getActivity(), path, photoView, R.drawable.img_camera_pic_def);
        TextView saveMessageText = (TextView) contentView.findViewById(R.id.tvSaveMsg);
        if (isVideo) {
            saveMessageText.setText(R.string.profile_album_save_video);
        } else {
            saveMessageText.setText(R.string.profile_album_hint_save_capture);
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudVideoFragment.this.openAlbum(isVideo);
            }
        });
        contentView.findViewById(R.id.btnEnterAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudVideoFragment.this.openAlbum(isVideo);
            }
        });
        return snapPopup;
    }

    /**
     * With an active service, a bound device in service hides the reminder, bind and activate
     * views; otherwise the reminder shows, with the bind entry only when cloud devices exist.
     * Without an active service only the activate entry shows.
     */
    private void updateCloudRemind() {
        if (CloudRepository.getInstance().getCurrentServiceInfo() != null) {
            DeviceCloudInfo info = this.deviceCloudInfo;
            if (info != null && info.hasBind() && this.deviceCloudInfo.isInService()) {
                cloudRemindView.setVisibility(View.GONE);
                toBindLayout.setVisibility(View.GONE);
                toActiveLayout.setVisibility(View.GONE);
            } else {
                cloudRemindView.setVisibility(View.VISIBLE);
                List<DeviceStatus> list = deviceList;
                if (list != null && list.size() > 0) {
                    toBindLayout.setVisibility(View.VISIBLE);
                }
                toActiveLayout.setVisibility(View.GONE);
            }
        } else {
            toBindLayout.setVisibility(View.GONE);
            toActiveLayout.setVisibility(View.VISIBLE);
            cloudRemindView.setVisibility(View.GONE);
        }
    }

    /**
     * Progress and scale listeners are attached only with a device uid; without one the bar is
     * display-only.
     */
    private void initSeekBar(View view) {
        (seekBar = (CameraHistorySeekBar) view.findViewById(R.id.horizontalVideoSeekBar)).setMode(0);
        if (!TextUtils.isEmpty(uid)) {
            seekBar.setOnProgressChangeListener(progressChangeListener);
            seekBar.setScaleStatsListener(scaleStatsListener);
        }
    }

    /**
     * Silent variant of getCloudVideoInfo used by speed changes: it records the date in
     * speedChangeDateIndex and asks for the rate normalized to 2 or 4, and the answer goes to
     * onSpeedVideoInfo.
     */
    private void updateCloudTimeBar4SpeedChange(int speed, int dateIndex, boolean needUpdateTimeBar, long startTime, long endTime) {
        // With the flag set, the start is replaced by the day's start so the whole day is fetched
        // again.
        if (needUpdateTimeBar) {
            startTime = this.videoDays.get(dateIndex).timeStamp;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        boolean isPartialDay = true;
        int requestSpeed;
        if (speed > 1) {
            DeviceStatus currentDevice = device;
            requestSpeed = currentDevice != null && currentDevice.supportsFeature(DeviceFeature.cloudPlaybackSpeedAdjust)
                    && !device.supportsFeature(DeviceFeature.Speed2XSupport) ? 4 : 2;
        } else {
            requestSpeed = speed;
        }
        seekBar.setEnabled(false);
        if (!isSwitchingSlice) {
            setPlayerStatus(AV_STATUS.AV_STATUS_BUFFERING);
        }
        // A span of at least one day is a full-day request; anything shorter stays marked as
        // partial.
        if (Math.abs(endTime - startTime) >= 86400L) {
            isPartialDay = false;
        }
        AppLogger.debugTagged("CloudVideoFragment",
                "updateCouldTimeBar4SpeedChange getCloudVideoInfo dateIndex: " + dateIndex + " startTime: "
                + format.format(new Date(toMillis(startTime))) + " endTime: " + format.format(new Date(toMillis(endTime)))
                + " seekBarCurTime=" + format.format(new Date(toMillis(seekBarTime))) + " speed=" + speed
                + " needUpdateTimeBar=" + needUpdateTimeBar + " isPartialDay=" + isPartialDay);
        toggleTimerTask(false);
        this.speedChangeDateIndex = dateIndex;
        DeviceStatus currentDevice = device;
        if (currentDevice != null) {
            cloudViewModel.fetchCloudVideoInfoSilent(requestSpeed, uid, dateIndex, startTime, endTime, isPartialDay,
                    password, currentDevice.supportsFeature(DeviceFeature.cloudPlaybackSpeedAdjust));
        }
    }

    private void initSeekTip() {
        seekTipLayout = (LinearLayout) findView(R.id.llseekTip);
        seekLeftIcon = (ImageView) findView(R.id.ivSeekLeft);
        seekRightIcon = (ImageView) findView(R.id.ivSeekRight);
        seekTimeText = (TextView) findView(R.id.tvSeek);
        seekTipLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects the image matching a time in the image list, found by binary search. Example: create
     * times 50, 40, 30, 20, 10 and time 35 select the image at 40, the oldest one not earlier than
     * the time; a time later than every image selects nothing.
     */
    private void updateImagePosition(long time) {
        AppLogger.debugTagged("CloudVideoFragment", "updateImagePosition time:" + time);
        if (time > 0L) {
            List<CloudImageInfo> list = cloudImages;
            if (list != null && !list.isEmpty()) {
                int low = 0;
                int high = cloudImages.size() - 1;
                // Images are sorted by descending create time
                while (low <= high) {
                    int middle = (low + high) / 2;
                    long createTime = cloudImages.get(middle).createTime;
                    // The mid == high test runs first, so low = middle + 1 below never exceeds
                    // high and the following get stays in range.
                    if (middle == high) {
                        imageListView.setSelection(high);
                        return;
                    }
                    if (createTime < time) {
                        high = middle - 1;
                        continue;
                    }
                    if (createTime >= time) {
                        low = middle + 1;
                        if (cloudImages.get(low).createTime <= time) {
                            imageListView.setSelection(middle);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the eight view model streams with this fragment as lifecycle owner, so each
     * callback is delivered on the main thread and only while the fragment is active.
     */
    private void observeViewModel() {
        cloudViewModel.getLoadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading) {
                    CloudVideoFragment.this.showLoading();
                } else {
                    CloudVideoFragment.this.dismissLoading();
                }
            }
        });
        cloudViewModel.getCloudInfo().observe(this, new Observer<DeviceCloudInfo>() {
            @Override
            public void onChanged(DeviceCloudInfo info) {
                CloudVideoFragment.this.cloudInfo = info;
                if (CloudVideoFragment.this.cloudInfo != null) {
                    CloudVideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activation button and hint are hidden when the service has more
                            // than seven days left, or it auto-renews and is in service.
                            if (TimeUtils.getDaysBetween(System.currentTimeMillis(),
                                    CloudVideoFragment.this.cloudInfo.getEndTime()) > 7
                                    || CloudVideoFragment.this.cloudInfo.isAutoRenew()
                                    && CloudVideoFragment.this.cloudInfo.isInService()) {
                                CloudVideoFragment.this.activateButton.setVisibility(View.GONE);
                                if (CloudVideoFragment.this.cloudHintView != null) {
                                    CloudVideoFragment.this.cloudHintView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });
        cloudViewModel.getCloudInfoSilent().observe(this, new Observer<DeviceCloudInfo>() {
            @Override
            public void onChanged(DeviceCloudInfo info) {
                // Reached through checkCloudStatus for today with no video; the message shown
                // depends first on binding, then on the upload switch, and otherwise says no video
                // was uploaded.
                CloudVideoFragment.this.cloudInfo = info;
                if (CloudVideoFragment.this.cloudInfo == null || !CloudVideoFragment.this.cloudInfo.isInService()
                        || !CloudVideoFragment.this.cloudInfo.hasBind()) {
                    CloudVideoFragment.this.cloudImageLayout.setVisibility(View.GONE);
                    CloudVideoFragment.this.activateProgressPanel.setVisibility(View.VISIBLE);
                    CloudVideoFragment.this.updateCloudRemind();
                }
                if (CloudRepository.getInstance().getCurrentServiceInfo() != null && (CloudVideoFragment.this.cloudInfo == null
                        || !CloudVideoFragment.this.cloudInfo.isInService() || !CloudVideoFragment.this.cloudInfo.hasBind())) {
                    CloudVideoFragment.this.showFailure(false, R.string.cloud_associate_remind);
                } else if (CloudVideoFragment.this.cloudInfo != null && !CloudVideoFragment.this.cloudInfo.isOpenCloud()) {
                    CloudVideoFragment.this.showFailure(false, R.string.cloud_videoUpload_off);
                } else {
                    CloudVideoFragment.this.showFailure(false, R.string.cloud_noVideo_Upload);
                }
            }
        });
        cloudViewModel.getQuickViewInfo().observe(this, new Observer<QuickViewInfo>() {
            @Override
            public void onChanged(QuickViewInfo info) {
                CloudVideoFragment.this.onQuickViewInfo(info);
                // Only the first quick-view response also loads the image index, and only for a
                // device whose cloud info reports video.
                if (CloudVideoFragment.this.firstQuickView) {
                    CloudVideoFragment.this.firstQuickView = false;
                    if (!TextUtils.isEmpty(CloudVideoFragment.this.uid)) {
                        DeviceCloudInfo cloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(CloudVideoFragment.this.uid);
                        if (cloudInfo != null && cloudInfo.hasVideo()) {
                            CloudVideoFragment.this.loadImageIndex();
                        }
                    }
                }
            }
        });
        cloudViewModel.getCloudVideoInfo().observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> map) {
                CloudVideoFragment.this.onCloudVideoInfo(map);
            }
        });
        cloudViewModel.getCloudVideoInfoSilent().observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> map) {
                CloudVideoFragment.this.onSpeedVideoInfo(map);
            }
        });
        cloudViewModel.getPrimaryUrl().observe(this, result -> onDeleteDayResult(result));
        cloudViewModel.getSecondaryUrl().observe(this, result -> onDeleteRangeResult(result));
    }

    /**
     * Always pushes the event list to the bar; with events it enables the bar and, if asked, moves
     * it to the latest event's start.
     */
    private void updateEvents(boolean moveToLast) {
        seekBar.setEvents(this.events);
        if (this.events.size() > 0) {
            seekBar.setEnabled(true);
            if (moveToLast) {
                ArrayList<SeekBarEvent> eventList = this.events;
                seekBar.setProgress(eventList.get(eventList.size() - 1).getStartTime());
            }
        }
    }

    /**
     * Builds maxDays day entries ending with today, oldest first, each holding the day's midnight
     * in seconds. Midnight is taken in GMT+8 when account.isExpired() is true and in the device
     * zone otherwise. Example: with 31 days, index 0 is 30 days before today.
     */
    private void initVideoDays() {
        videoDays.clear();
        Calendar instance;
        if (account.isExpired()) {
            instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        } else {
            instance = Calendar.getInstance(TimeZone.getDefault());
        }
        // Milliseconds are not cleared, but toSeconds drops them, so each stamp still lands on the
        // midnight second.
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        long todayStart = toSeconds(instance.getTimeInMillis());
        for (int index = 0; index < maxDays; index++) {
            CloudVideoDay day = new CloudVideoDay();
            day.timeStamp = todayStart - (maxDays - 1 - index) * 86400L;
            day.isHasVideo = false;
            videoDays.add(day);
        }
        // Runs after the days exist, because parseParams searches them for the day containing the
        // requested start time.
        parseParams(getActivity().getIntent());
    }

    /**
     * The bar always shows a time on recorded video, snapped the same way as playback.
     */
    private void setSeekBarProgress(long time) {
        long videoTime = adjustToVideoTime(time);
        CameraHistorySeekBar bar = seekBar;
        if (bar != null) {
            bar.setProgress(videoTime);
        }
    }

    /**
     * Looks up and wires every view, sets the initial muted audio state, builds the speed popup
     * for devices that support speed changes, and sets up the no-device message, device selector
     * and back arrow.
     */
    private void initViews() {
        networkTipView = View.inflate(getContext(), R.layout.cl_network, null);
        (aiIndexText = (TextView) findView(R.id.tvAiIndexText)).setVisibility(View.VISIBLE);
        aiIndexText.setOnClickListener(this);
        aiIndexText.setEnabled(false);
        TableLayout hudView = (TableLayout) findView(R.id.hud_view);
        activateButton = (Button) findView(R.id.toActivate);
        toActiveLayout = findView(R.id.rlToActive);
        toBindLayout = findView(R.id.rlToBind);
        cloudImageLayout = (RelativeLayout) findView(R.id.cloudImageLayout);
        activateProgressPanel = (RelativeLayout) findView(R.id.rlActivateProgressPanel);
        landscapeButtons = (LinearLayout) findView(R.id.llButtonsL);
        landscapeTitleBar = (RelativeLayout) findView(R.id.rlTitleBarL);
        videoView = (CloudVideoView) findView(R.id.video_view);
        (introVideoView = (CloudVideoView) findView(R.id.introVideo)).initPlayer();
        videoCtrlStateLayout = (RelativeLayout) findView(R.id.rlVideoCtrlState);
        connectRetryLayout = (LinearLayout) findView(R.id.llConnectRetry);
        connectErrorText = (TextView) findView(R.id.tvConnectError);
        int tvConnectErrorAction = R.id.tvConnectErrorAction;
        connectErrorActionText = (TextView) findView(tvConnectErrorAction);
        fullscreenButton = (ImageView) findView(R.id.ibCloudFullscreen);
        speedText = (TextView) findView(R.id.tvVideoSpeed);
        dragSelectView = (DragSelectionAreaView) findView(R.id.dragSelectAreaView);
        videoLayout = (RelativeLayout) findView(R.id.videoRelative);
        verticalTitleBar = (RelativeLayout) findView(R.id.verticalTitleBar);
        if (DisplayUtils.hasNotch()) {
            ((RelativeLayout.LayoutParams) verticalTitleBar.getLayoutParams()).topMargin = DisplayUtils.dpToPxInt(40.0F, getContext());
        }
        if (!DisplayUtils.isImmersiveStatusBar()) {
            verticalTitleBar.setPadding(0, 0, 0, 0);
        }
        selectPromptText = (TextView) findView(R.id.downloadSelectTimePrompt);
        selectPeriodText = (TextView) findView(R.id.downloadSelectTimePrompt2);
        TextView progressPromptText = (TextView) findView(R.id.cloudProgressPromptText);
        dateView = (ScrollDateView) findView(R.id.recDateView);
        controlPanel = (LinearLayout) findView(R.id.llControlPanel);
        imageListView = (ListView) findView(R.id.cloudImageListView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams.height = videoHeight;
        videoLayout.setLayoutParams(layoutParams);
        videoLayout.setOnClickListener(videoClickListener);
        playerCtrlLayout = (RelativeLayout) findView(R.id.player_ctrl_rl);
        audioCheckBox = (CheckBox) findView(R.id.cbAudio);
        snapshotButton = (ImageButton) findView(R.id.ibSnapshot);
        recordButton = (ImageButton) findView(R.id.ibCloudRecord);
        recordAnimView = (ImageView) findView(R.id.ibCloudRecordAnim);
        deleteButton = (ImageButton) findView(R.id.ibCloudDelete);
        recordAnimContainer = (ViewGroup) findView(R.id.flRecordAnimContainer);
        // The image list and its adapter exist only with a device; without one,
        // setImageLayoutVisibility shows the activation panel instead.
        if (device != null) {
            cloudImages = new ArrayList<>();
            CloudImageAdapter adapter = imageAdapter = new CloudImageAdapter(getContext(), cloudImages);
            imageListView.setAdapter(adapter);
            TextView emptyView = (TextView) findView(R.id.tvEmpty);
            imageListView.setEmptyView(emptyView);
        }
        landscapeAudioCheckBox = (CheckBox) findView(R.id.cbAudioL);
        landscapeSnapshotButton = (ImageButton) findView(R.id.ibSnapshotL);
        setImageLayoutVisibility(View.VISIBLE);
        connectErrorActionText.setOnClickListener(this);
        speedText.setOnClickListener(this);
        connectErrorText.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        audioCheckBox.setOnCheckedChangeListener(this);
        landscapeAudioCheckBox.setOnCheckedChangeListener(this);
        landscapeSnapshotButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        recordAnimContainer.setOnClickListener(this);
        recordAnimView.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        imageListView.setOnItemClickListener(this);
        dragSelectView.setOnDragSelectListener(this);
        findView(R.id.cancelSelectText).setOnClickListener(this);
        findView(R.id.sureSelectText).setOnClickListener(this);
        findView(R.id.ibQuitFullscreen).setOnClickListener(this);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnClickListener(videoClickListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnSeekCompleteListener(seekCompleteListener);
        introVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer player, int what, int extra) {
                CloudVideoFragment.this.introVideoView.setVisibility(View.GONE);
                return true;
            }
        });
        introVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                CloudVideoFragment.this.introVideoView.setVisibility(View.GONE);
            }
        });
        // The loading overlay exists only with a device uid; without one the retry area becomes a
        // static no-device message with the camera selector icon.
        if (!TextUtils.isEmpty(uid)) {
            (loadingView = new LoadingView(getContext(), videoLayout))
                    .setText(getString(R.string.camera_buffing));
        } else {
            connectRetryLayout.setVisibility(View.VISIBLE);
            connectErrorText.setText(R.string.cloud_no_device_warning);
            connectErrorText.setLineSpacing(DisplayUtils.dpToPxInt(4.0F, getActivity()), 1.0F);
            connectErrorText.setOnClickListener(null);
            findView(tvConnectErrorAction).setVisibility(View.GONE);
            findView(R.id.select_camera_iv).setVisibility(View.VISIBLE);
        }
        needTransparent = false;
        // Playback starts muted, and both audio checkboxes start checked because a checked box
        // means muted.
        videoView.setMute(true);
        audioCheckBox.setChecked(true);
        landscapeAudioCheckBox.setChecked(true);
        DeviceStatus currentDevice = device;
        if (currentDevice != null) {
            DeviceFeature cloudPlaybackSpeedAdjust = DeviceFeature.cloudPlaybackSpeedAdjust;
            if (currentDevice.supportsFeature(cloudPlaybackSpeedAdjust)) {
                speedText.setVisibility(View.VISIBLE);
                speedAdapter = new SpeedAdapter(getContext());
                // Devices with 2x support get the list of rates including 2x, others the list
                // without it.
                if (device.supportsFeature(DeviceFeature.Speed2XSupport)) {
                    speedTypes = getResources().getStringArray(R.array.video_speed_2x_type);
                } else {
                    speedTypes = getResources().getStringArray(R.array.video_speed_type);
                }
                speedSelectView = LayoutInflater.from(getContext())
                        .inflate(R.layout.cl_video_speed_select_popupwindow, null);
                speedText.measure(0, 0);
                // The popup width matches the measured speed label.
                speedPopup = createPopupWindow(speedSelectView, speedText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
                speedListView = (ListView) speedSelectView.findViewById(R.id.speedList);
                speedSelectView.findViewById(R.id.llVideoSpeed)
                        .setBackgroundResource(R.drawable.ic_video_speed_bg);
                speedListView.setAdapter(speedAdapter);
                speedListView.setOnItemClickListener(this);
                speedIndex = speedTypes.length - 1;
                speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // When the popup closes with the label still reading 1X, the label is
                        // replaced by the text at speedIndex.
                        if (CloudVideoFragment.this.speedText.getText().toString().trim()
                                .equals(CloudVideoFragment.this.getString(R.string.system_play_1X))) {
                            CloudVideoFragment.this.speedText.setText(CloudVideoFragment.this.speedTypes[CloudVideoFragment.this.speedIndex]);
                        }
                    }
                });
                if (videoSpeed == 1) {
                    DeviceStatus speedDevice = device;
                    if (speedDevice != null && speedDevice.supportsFeature(cloudPlaybackSpeedAdjust)) {
                        speedText.setText(getString(R.string.system_play_1X));
                    } else {
                        DeviceStatus fastDevice = device;
                        if (fastDevice != null && fastDevice.supportsFeature(DeviceFeature.cloud16XSupport)) {
                            speedText.setText(getString(R.string.system_play_16X));
                        }
                    }
                } else {
                    speedText.setText(getString(R.string.system_play_1X));
                }
                videoView.setPlayerOption(CloudVideoView.OPTION_SPEED, videoSpeed);
            } else {
                speedText.setVisibility(View.GONE);
            }
        } else {
            speedText.setVisibility(View.GONE);
        }
        initDeviceSelect();
        if (!TextUtils.isEmpty(uid)) {
            findView(R.id.cloud_setting_iv).setOnClickListener(this);
        }
        (pincodeLayout = (RelativeLayout) findView(R.id.pincode_rl)).setOnClickListener(this);
        findView(R.id.tv_openCloud).setOnClickListener(this);
        int ivBack = R.id.ivBack;
        findView(ivBack).setOnClickListener(this);
        if (!showCameraSelect && !TextUtils.isEmpty(uid)) {
            findView(ivBack).setVisibility(View.VISIBLE);
        } else {
            findView(ivBack).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing outside selection. The handles keep their pixel positions, the bar converts
     * them into a time range, and the drag view is redrawn with it.
     */
    private void updateSelectArea() {
        if (!isSelecting) {
            return;
        }
        Pair pair = seekBar.getSelectTimeRange(selectLeftX, selectRightX);
        selectStartTime = (Long) pair.first;
        long endTime = selectEndTime = (Long) pair.second;
        dragSelectView.updateSelection(selectStartTime, endTime);
    }

    private boolean isChinaYihome() {
        return account.isExpired() && TextUtils.equals(CloudConfig.PARAMS.getName(), "yihome");
    }

    /**
     * Two device times share a slice when both are before the first marker, both at or after the
     * last, or both between the same consecutive markers. Example: markers 08:00 and 12:00 put
     * 09:00 and 11:00 together, but not 11:00 and 13:00. Without markers or a parser the answer is
     * false.
     */
    private boolean isInSamePlaySlice(long firstTime, long secondTime) {
        CloudVideoParser parser = videoParser;
        if (parser != null) {
            CopyOnWriteArrayList<CloudVideoParser.Marker> list = parser.getMarkers();
            if (list != null && list.size() > 0) {
                if (firstTime < list.get(0).startTime && secondTime < list.get(0).startTime) {
                    return true;
                }
                if (firstTime >= list.get(list.size() - 1).startTime && secondTime >= list.get(list.size() - 1).startTime) {
                    return true;
                }
                for (int index = 0; index < list.size() - 1; index++) {
                    if (firstTime >= list.get(index).startTime) {
                        int next = index + 1;
                        if (firstTime < list.get(next).startTime && secondTime >= list.get(index).startTime
                                && secondTime < list.get(next).startTime) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        AppLogger.debugTagged("CloudVideoFragment", "isInSamePlaySlice -> mCloudVideoParser is null");
        return false;
    }

    /**
     * True when either end of the selection lies within one hour of now; checkDelete refuses such
     * ranges.
     */
    private boolean isWithinLastHour() {
        long time = new Date().getTime();
        return Math.abs(time - selectStartTime) < 3600000L || Math.abs(time - selectEndTime) < 3600000L;
    }

    /**
     * The tick equal to seconds - 1 disposes the countdown without updating the text; earlier
     * ticks show seconds - tick. Example: 3 seconds show 3, then 2, and tick 2 stops.
     */
    private void onCountDown(long seconds, Long tick) throws Exception {
        if (tick.longValue() == seconds - 1L) {
            Disposable disposable = countDownDisposable;
            if (disposable != null && !disposable.isDisposed()) {
                countDownDisposable.dispose();
            }
            countDownDisposable = null;
        } else {
            startCount(seconds - tick);
        }
    }

    /**
     * A non-null result means the day was deleted: images reload, the day is marked empty and
     * reselected so the player clears, the day list refreshes, and stored images for the day are
     * removed from its first to its last second in milliseconds.
     */
    private void onDeleteDayResult(String result) {
        if (result != null) {
            loadCloudImages();
            CloudVideoDay day = this.deletingDay;
            day.isHasVideo = false;
            onDateSelected(day);
            getCloudVideoDates(currentDatePosition);
            long timeStamp = this.deletingDay.timeStamp;
            deleteImages(uid, timeStamp * 1000L, (86400L + timeStamp - 1L) * 1000L);
            getHelper().showShortToastRes(R.string.cameraSetting_delete_hint_succeed);
            showControlPanel(false);
        } else {
            getHelper().showShortToastRes(R.string.cameraSetting_delete_hint_failed);
        }
    }

    /**
     * A non-null result means the range was deleted: selection ends with playback resumed, stored
     * images in the range are removed, and the day list refreshes.
     */
    private void onDeleteRangeResult(String result) {
        if (result != null) {
            exitSelect(false);
            deleteImages(uid, selectStartTime, selectEndTime);
            getCloudVideoDates(currentDatePosition);
            getHelper().showShortToastRes(R.string.cameraSetting_delete_hint_succeed);
        } else {
            getHelper().showShortToastRes(R.string.cameraSetting_delete_hint_failed);
        }
    }

    /**
     * Returns the end in milliseconds of the last segment that starts before playingSliceEndTime,
     * or 0 when none does. Example: segments at 10:00 lasting 5 min and at 10:30 lasting 5 min,
     * with a slice end of 10:30, give 10:05.
     */
    private long getSliceEndTime() {
        long endTime = 0L;
        for (CloudVideoParser.Segment segment : videoParser.getSegments()) {
            long startTime = segment.startTime;
            if (startTime >= playingSliceEndTime) {
                break;
            }
            endTime = segment.duration + startTime;
        }
        return endTime;
    }

    /**
     * Hides the selection views and returns the image list. Playback and the timer resume only
     * when the pause is not kept, as for cancel and after a delete; downloads and hiding keep it
     * paused.
     */
    private void exitSelect(boolean keepPaused) {
        isSelecting = false;
        if (!keepPaused) {
            toggleTimerTask(true);
            CloudVideoView view = videoView;
            if (view != null) {
                view.start();
            }
        }
        setImageLayoutVisibility(View.VISIBLE);
        seekTipLayout.setVisibility(View.INVISIBLE);
        dragSelectView.setVisibility(View.GONE);
        connectRetryLayout.setVisibility(View.INVISIBLE);
        findView(R.id.download_ctrl_rl).setVisibility(View.GONE);
        findView(R.id.llDownloadSelect).setVisibility(View.GONE);
    }

    /**
     * Device arguments are stored only for a non-empty uid, so a fragment without a device reads
     * no pincode, seek time or selector flag; the intro path is always stored.
     */
    public static CloudVideoFragment newInstance(String uid, String nickname, boolean needPincode, long seekTime,
            boolean showCameraSelect, String introPath, DeviceSelectCallback callback) {
        CloudVideoFragment fragment = new CloudVideoFragment();
        fragment.setDeviceSelectCallback(callback);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(uid)) {
            bundle.putString("uid", uid);
            bundle.putString("chooseDeviceNickname", nickname);
            bundle.putBoolean("is_need_pin_code", needPincode);
            bundle.putLong("CLOUD_SEEK_TIME", seekTime);
            bundle.putBoolean("CLOUD_FRAGMENT_SHOW_CAMERA_SELECT", showCameraSelect);
        }
        bundle.putString("CLOUD_INTRO_PATH", introPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setControlsEnabled(boolean enabled) {
        audioCheckBox.setEnabled(enabled);
        landscapeAudioCheckBox.setEnabled(enabled);
        snapshotButton.setEnabled(enabled);
        landscapeSnapshotButton.setEnabled(enabled);
        speedText.setEnabled(enabled);
        DeviceStatus currentDevice = device;
        // Shared devices never get download or delete, whatever state is requested.
        if (currentDevice != null && currentDevice.isShared()) {
            recordButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            recordButton.setEnabled(enabled);
            deleteButton.setEnabled(enabled);
        }
    }

    public static CloudVideoFragment newInstanceWithoutSeek(String uid, String nickname, boolean needPincode,
            boolean showCameraSelect, String introPath, DeviceSelectCallback callback) {
        return newInstance(uid, nickname, needPincode, 0L, showCameraSelect, introPath, callback);
    }

    /**
     * Applies the seek bar's size, margins, colours and mode for the current orientation;
     * landscape uses a 56 dp bar with no margins, portrait a 54 dp bar inset 20 dp at the sides.
     */
    private void updateSeekBarStyle() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        if (isLandscape) {
            layoutParams.height = DisplayUtils.dpToPxInt(56.0F, getActivity());
            layoutParams.setMargins(0, 0, 0, 0);
            seekBar.setLayoutParams(layoutParams);
            seekBar.setEventScaleBottomIndentation(false);
            seekBar.setPointerWidth(DisplayUtils.dpToPxInt(1.0F, getActivity()));
            seekBar.setPointerColor(getResources().getColor(R.color.color_pointer_horizontal));
            seekBar.setLongScaleHeight(DisplayUtils.dpToPxInt(25.0F, getActivity()));
            int white10 = R.color.white10;
            seekBar.setLongScaleColor(getResources().getColor(white10));
            seekBar.setShortScaleColor(getResources().getColor(white10));
            seekBar.setTimeFontColor(getResources().getColor(R.color.white50));
            seekBar.setTranslationY(0.0F);
            seekBar.setMode(1);
            seekBar.setBackgroundResource(R.drawable.player_ctrl_land_bg);
        } else {
            seekBar.setTranslationY(0.0F);
            layoutParams.height = DisplayUtils.dpToPxInt(54.0F, getActivity());
            seekBar.setEventScaleBottomIndentation(true);
            layoutParams.setMargins(DisplayUtils.dpToPxInt(20.0F, getActivity()), 0, DisplayUtils.dpToPxInt(20.0F, getActivity()),
                    DisplayUtils.dpToPxInt(16.0F, getActivity()));
            seekBar.setPointerColor(getResources().getColor(R.color.color_pointer_vertical));
            seekBar.setPointerWidth(DisplayUtils.dpToPxInt(2.0F, getActivity()));
            seekBar.setShortScaleHeight(DisplayUtils.dpToPxInt(10.0F, getActivity()));
            int colorLongScale = R.color.color_long_scale;
            seekBar.setLongScaleColor(getResources().getColor(colorLongScale));
            seekBar.setShortScaleColor(getResources().getColor(colorLongScale));
            seekBar.setTimeFontColor(getResources().getColor(R.color.color_seek_time));
            seekBar.setLayoutParams(layoutParams);
            seekBar.setMode(0);
            seekBar.setBackgroundResource(R.drawable.player_ctrl_port_bg);
        }
    }

    private void setPlayerStatus(AV_STATUS status) {
        switch (status) {
            case AV_STATUS_BUFFERING: {
                ArrayList<CloudVideoDay> days = this.videoDays;
                // The loading overlay appears only when the shown day has video or auto replay is
                // on, and never while the pincode lock is up; controls are disabled either way.
                if ((days != null && days.get(currentDatePosition).isHasVideo || autoReplay) && !pincodeLocked) {
                    loadingView.show();
                }
                setControlsEnabled(false);
                break;
            }
            case AV_STATUS_PLAYING:
                loadingView.hide();
                setControlsEnabled(true);
                break;
            case AV_STATUS_STOPPED:
                loadingView.hide();
                setControlsEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the device's upload switch; for a bound device in service, an off switch with no
     * images and a hidden bind entry shows the open-cloud prompt instead of the image list.
     */
    private void checkAlertSwitch() {
        String currentUid = uid;
        if (currentUid != null) {
            deviceManager.fetchDeviceInfo(currentUid, "", new ResultObserver<AlertSwitchInfo>() {
                @Override
                public void onNext(AlertSwitchInfo info) {
                    CloudVideoFragment.this.cloudSwitchOn = "1".equals(info.cloudSwitch);
                    if (CloudVideoFragment.this.cloudInfo != null && CloudVideoFragment.this.cloudInfo.hasBind()
                            && CloudVideoFragment.this.cloudInfo.isInService()) {
                        if (!CloudVideoFragment.this.cloudSwitchOn && CloudVideoFragment.this.toBindLayout.getVisibility() == View.GONE
                                && CloudVideoFragment.this.cloudImages.size() <= 0) {
                            CloudVideoFragment.this.openCloudLayout.setVisibility(View.VISIBLE);
                            CloudVideoFragment.this.cloudImageLayout.setVisibility(View.GONE);
                        } else {
                            CloudVideoFragment.this.openCloudLayout.setVisibility(View.GONE);
                            CloudVideoFragment.this.cloudImageLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * On mobile data a type 1 tip is shown and remembered so it returns after rotation.
     */
    private void checkNetwork() {
        if (getHelper().isMobileConnected()) {
            networkTipType = 1;
            showNetworkTip(1);
        }
    }

    /**
     * Opens the stored URL and seeks to a player offset in milliseconds. Mute follows the
     * checkbox, a 30 s timeout is armed, and the image list scrolls to the bar time. With no URL
     * it resets the seek and resume state and loads the day again.
     */
    private void openVideo(int position) {
        videoView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(videoPath)) {
            connectRetryLayout.setVisibility(View.INVISIBLE);
            CheckBox checkBox = audioCheckBox;
            if (checkBox != null) {
                setVideoMute(checkBox.isChecked());
            }
            videoView.setVideoPath(videoPath);
            if (isChinaYihome()) {
                playPauseButton.setImageResource(R.drawable.cl_cloud_video_playing);
            }
            AppLogger.infoTagged("CloudVideoFragment", "openVideo stopPlayback");
            AppLogger.debugTagged("CloudVideoFragment", "mVideoPath: " + videoPath);
            handler.postDelayed(timeoutRunnable, 30000L);
            videoView.start();
            // The target is stored before seeking so the timer waits until playback reaches it
            // before moving the bar.
            if (position > 0) {
                seekPosition = position;
                videoView.seekTo(position);
            }
            updateImagePosition(seekBar.getProgress());
            return;
        }
        AppLogger.infoTagged("CloudVideoFragment", "Null Data Source\n");
        seekPosition = 0;
        resumeDeviceTime = 0L;
        loadVideo();
    }

    /**
     * A device with pincode status 1 keeps the view locked with a blurred background and the
     * pincode prompt, and settings cannot be opened. Otherwise the pincode need is dropped, the
     * device password is taken, and any stored freeze state for the uid is reset.
     */
    private void checkPincode(String deviceUid) {
        DeviceStatus currentDevice = device;
        if (currentDevice != null) {
            if (needPincode) {
                if (currentDevice.getPincodeStatus() == 1) {
                    pincodeLocked = true;
                    setPlayerStatus(AV_STATUS.AV_STATUS_STOPPED);
                    videoLayout.setBackground(getResources().getDrawable(R.drawable.img_camera_blur_pic_def));
                    connectRetryLayout.setVisibility(View.GONE);
                    pincodeLayout.setVisibility(View.VISIBLE);
                    dateView.setEnabled(false);
                    findView(R.id.cloud_setting_iv).setOnClickListener(null);
                } else {
                    needPincode = false;
                    password = device.getPassword();
                    int tryTimes = PreferenceHelper.getInstance().getInt("freeze_try_times" + deviceUid, 1);
                    if (PreferenceHelper.getInstance().getLong("freeze_time_start" + deviceUid, -1L) >= 0L || tryTimes > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceUid, -1L);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceUid, 1);
                    }
                }
            } else {
                password = currentDevice.getPassword();
            }
        }
    }

    /**
     * Reads a requested start time from the intent and finds its day by searching from today
     * backwards; the first day whose start is earlier becomes startPlayingDate. Without a match
     * startPlayingDate stays as it was.
     */
    private void parseParams(Intent intent) {
        if (intent != null) {
            startPlayingTime = intent.getLongExtra("CLOUD_SEEK_TIME", 0L);
            AppLogger.debugTagged("CloudVideoActivity", "parseParams mStartPlayingDeviceTime:" + startPlayingTime);
        }
        if (startPlayingTime > 0L && videoDays.size() > 0) {
            for (int index = videoDays.size() - 1; index >= 0; index--) {
                if (startPlayingTime > toMillis(videoDays.get(index).timeStamp)) {
                    AppLogger.debugTagged("CloudVideoFragment", "mStartPlayingDate:" + index);
                    startPlayingDate = index;
                    return;
                }
            }
        }
    }

    /**
     * The adapter is refreshed only when the sync store reports a deletion.
     */
    private void deleteImages(String deviceUid, long startTime, long endTime) {
        if (CloudDeviceSync.getInstance().deleteImages(deviceUid, startTime, endTime)) {
            BaseAdapter adapter = imageAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called on pause or hide: stops the countdown, leaves selection without resuming, saves the
     * play position as a device time unless a requested or resume time is already pending, pauses
     * both players, stops the timer and closes snapshot popups.
     */
    private void onInvisible() {
        Disposable disposable = countDownDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        isForeground = false;
        if (isSelecting) {
            exitSelect(true);
        }
        CloudVideoView view = videoView;
        if (view != null) {
            if (startPlayingTime <= 0L && resumeDeviceTime <= 0L && !autoReplay) {
                int currentPosition = view.getCurrentPosition();
                seekPosition = currentPosition;
                // A position of 0 means nothing has played, so no resume time is saved.
                if (currentPosition > 0) {
                    resumeDeviceTime = videoParser.getTimeForOffset(currentPosition, videoSpeed).timestamp;
                }
            }
            videoView.pause();
        }
        CloudVideoView introView = this.introVideoView;
        if (introView != null) {
            introView.pause();
        }
        toggleTimerTask(false);
        dismissSnapPopups();
    }

    /**
     * Opens the delete dialog for the shown day, passing whether the day is today and the
     * confirmation text; an out-of-range position opens nothing.
     */
    private void showDeleteDialog() {
        StringBuilder builder = new StringBuilder().append(" mCurrentPosition: ").append(currentDatePosition).append(" mVideoDays: ");
        ArrayList<CloudVideoDay> days = this.videoDays;
        AppLogger.debugTagged("CloudVideoFragment", builder.append(days == null ? 0 : days.size()).toString());
        ArrayList<CloudVideoDay> currentDays = this.videoDays;
        if (currentDays != null && currentDatePosition < currentDays.size()) {
            int datePosition = currentDatePosition;
            if (datePosition >= 0) {
                CloudVideoDay day = this.videoDays.get(datePosition);
                String dateText = TimeUtils.formatDate(day.timeStamp * 1000L);
                boolean isToday = currentDatePosition == this.videoDays.size() - 1;
                String.format(getString(R.string.cloud_deleteAllVideo), dateText);
                String confirmMessage = String.format(getString(R.string.cloud_deleteVideoConfirm), dateText);
                CloudVideoDeleteFragment fragment = CloudVideoDeleteFragment.newInstanceWithListener(dateText, true,
                        new DeleteModeListener(this, isToday, confirmMessage, day), true);
                fragment.show(getChildFragmentManager());
            }
        }
    }

    private void checkCloudStatus() {
        // A past day without video is handled locally from the repository; today asks the view
        // model, and the silent cloud-info observer picks the message.
        if (currentDatePosition != videoDays.size() - 1) {
            DeviceCloudInfo info = CloudRepository.getInstance().getDeviceCloudInfo(uid);
            cloudInfo = info;
            if (info == null || !info.isInService() || !cloudInfo.hasBind()) {
                cloudImageLayout.setVisibility(View.GONE);
                activateProgressPanel.setVisibility(View.VISIBLE);
                updateCloudRemind();
            }
            showFailure(false, R.string.cloud_noVideo_Upload);
            return;
        }
        cloudViewModel.fetchCloudInfoSilent(uid);
    }

    private void dismissSnapPopups() {
        PopupWindow window = snapPopup;
        if (window != null && window.isShowing()) {
            snapPopup.dismiss();
        }
        PopupWindow landscapeWindow = landscapeSnapPopup;
        if (landscapeWindow != null && landscapeWindow.isShowing()) {
            landscapeSnapPopup.dismiss();
        }
    }

    /**
     * Loads the image index for the whole window of days: it starts maxDays - 1 days before now,
     * in seconds. Example: with 31 days the start is now minus 30 days.
     */
    private void loadImageIndex() {
        if (device != null) {
            long now = TimeUtils.getCurrentTime() / 1000L;
            int days = maxDays;
            cloudImageManager.loadCloudImagesByDays(videoDays, uid, password, now - days * 86400L + 86400L, days, false,
                    new ResultCallback<List<CloudImageInfo>>() {
                @Override
                public void onSuccess(List<CloudImageInfo> list) {
                    CloudVideoFragment.this.aiIndexText.setEnabled(true);
                    CloudVideoFragment.this.loadCloudImages();
                }

                @Override
                public void onFailure() {
                    CloudVideoFragment.this.aiIndexText.setEnabled(true);
                }
            });
        }
    }

    /**
     * With a device, the image list takes the visibility and the activation panel is hidden;
     * without one, the activation panel takes it. The AI index text is enabled only while the list
     * is visible.
     */
    private void setImageLayoutVisibility(int visibility) {
        if (device != null) {
            cloudImageLayout.setVisibility(visibility);
            activateProgressPanel.setVisibility(View.GONE);
            aiIndexText.setEnabled(visibility == View.VISIBLE);
        } else {
            cloudImageLayout.setVisibility(View.GONE);
            activateProgressPanel.setVisibility(visibility);
        }
    }

    /**
     * Shows buffering, then chooses what to fetch: with no day known to have video it asks for the
     * day list first, and onQuickViewInfo then marks the days. If the shown day has video, the
     * whole day is requested unless skipNextLoad is set; otherwise checkCloudStatus explains why
     * nothing plays.
     */
    private void loadVideo() {
        setPlayerStatus(AV_STATUS.AV_STATUS_BUFFERING);
        connectRetryLayout.setVisibility(View.INVISIBLE);
        if (!hasVideoDay()) {
            int dateIndex = startPlayingDate;
            if (dateIndex <= -1) {
                dateIndex = videoDays.size() - 1;
            }
            // The index is clamped to the last day.
            getCloudVideoDates(dateIndex > videoDays.size() - 1 ? videoDays.size() - 1 : dateIndex);
            return;
        }
        if (videoDays.get(currentDatePosition).isHasVideo) {
            if (!skipNextLoad) {
                int datePosition = currentDatePosition;
                getCloudVideoInfo(videoSpeed, datePosition, videoDays.get(datePosition).timeStamp,
                        86400L + videoDays.get(currentDatePosition).timeStamp);
            }
        } else {
            checkCloudStatus();
        }
        skipNextLoad = false;
    }

    /**
     * Remembers the day for onDeleteDayResult, stops progress and pauses the player, then asks for
     * deletion of the day's full span in seconds.
     */
    final void deleteDayVideos(CloudVideoDay day) {
        if (day == null) {
            return;
        }
        this.deletingDay = day;
        long startTime = day.timeStamp;
        long endTime = startTime + 86400L;
        toggleTimerTask(false);
        CloudVideoView view = videoView;
        if (view != null) {
            view.pause();
        }
        cloudViewModel.fetchPrimaryUrl(uid, startTime, endTime);
    }

    private void hideRecordAnim() {
        recordButton.setVisibility(View.VISIBLE);
        recordAnimContainer.setVisibility(View.GONE);
    }

    /**
     * Checks run in order and the first failure stops: no endpoint within the last hour, a span of
     * at most one hour, at least one event in range. Confirming re-enables the date, fullscreen
     * and speed controls and sends the range in seconds.
     */
    private void checkDelete() {
        if (isWithinLastHour()) {
            getHelper().showMessageDialogRes(R.string.cloud_unableDeleteVideo_inHour);
            return;
        }
        long duration = selectEndTime - selectStartTime;
        if (duration > 3600000L) {
            getHelper().showShortToastRes(R.string.cloud_videoDeletePeriod_err);
            return;
        }
        boolean hasEvent = false;
        for (SeekBarEvent event : events) {
            if (event.getStartTime() <= selectStartTime && selectStartTime <= event.getEndTime()
                    || event.getStartTime() <= selectEndTime && selectEndTime <= event.getEndTime()
                    || selectStartTime <= event.getStartTime() && event.getEndTime() <= selectEndTime) {
                hasEvent = true;
                break;
            }
        }
        if (!hasEvent) {
            getHelper().showShortToastRes(R.string.cloud_selectTime);
            return;
        }
        getHelper().showMessageDialog(R.string.cloud_videoDeleteConfirm, new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                CloudVideoFragment.this.dateView.setEnabled(true);
                CloudVideoFragment.this.fullscreenButton.setEnabled(true);
                CloudVideoFragment.this.speedText.setEnabled(true);
                CloudInfoViewModel viewModel = CloudVideoFragment.this.cloudViewModel;
                CloudVideoFragment current = CloudVideoFragment.this;
                String deviceUid = current.uid;
                long startTime = current.toSeconds(current.selectStartTime);
                viewModel.fetchSecondaryUrl(deviceUid, startTime, current.toSeconds(current.selectEndTime));
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {}
        });
    }

    /**
     * A day with video stops the current player, requests the whole day and reloads its images. An
     * empty day clears the events, URL and images, and checkCloudStatus shows why there is nothing
     * to play.
     */
    private void onDateSelected(CloudVideoDay day) {
        if (day != null && day.isHasVideo) {
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
            connectRetryLayout.setVisibility(View.INVISIBLE);
            seekPosition = 0;
            long timeStamp = day.timeStamp;
            getCloudVideoInfo(videoSpeed, currentDatePosition, timeStamp, timeStamp + 86400L);
            loadCloudImages();
        } else {
            events.clear();
            seekBar.setEvents(events);
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
            videoPath = null;
            List<CloudImageInfo> list = cloudImages;
            if (list != null) {
                list.clear();
                imageAdapter.notifyDataSetChanged();
            }
            checkCloudStatus();
        }
    }

    /**
     * Queries the shown day's images. The list is filled only for a day with video; otherwise the
     * activation panel replaces it when the device is not bound or not in service. A failure
     * empties the list.
     */
    protected void loadCloudImages() {
        if (device != null && currentDatePosition < videoDays.size()) {
            long timeStamp = videoDays.get(currentDatePosition).timeStamp;
            cloudImageManager.queryCloudImagesForDay(videoDays, uid, password, timeStamp, new ResultCallback<List<CloudImageInfo>>() {
                @Override
                public void onSuccess(List<CloudImageInfo> list) {
                    CloudVideoFragment.this.cloudImages.clear();
                    CloudVideoFragment fragment = CloudVideoFragment.this;
                    if (fragment.videoDays.get(fragment.currentDatePosition).isHasVideo) {
                        CloudVideoFragment.this.cloudImages.addAll(list);
                        CloudVideoFragment.this.cloudImageLayout.setVisibility(View.VISIBLE);
                        CloudVideoFragment.this.activateProgressPanel.setVisibility(View.GONE);
                    } else if (fragment.deviceCloudInfo == null || fragment.deviceCloudInfo != null
                            && (!fragment.deviceCloudInfo.isInService() || !fragment.deviceCloudInfo.hasBind())) {
                        CloudVideoFragment.this.cloudImageLayout.setVisibility(View.GONE);
                        CloudVideoFragment.this.activateProgressPanel.setVisibility(View.VISIBLE);
                        CloudVideoFragment.this.updateCloudRemind();
                    }
                    if (CloudVideoFragment.this.cloudImageLayout.getVisibility() == View.VISIBLE
                            || CloudVideoFragment.this.cloudRemindView.getVisibility() == View.VISIBLE) {
                        CloudVideoFragment.this.openCloudLayout.setVisibility(View.GONE);
                    }
                    CloudVideoFragment.this.imageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    CloudVideoFragment.this.cloudImages.clear();
                    CloudVideoFragment.this.imageAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    protected void setDeviceSelectCallback(DeviceSelectCallback callback) {
        deviceSelectCallback = callback;
    }

    /**
     * Sets the control panel's visibility and records it so switchToPortrait and
     * videoClickListener can restore or toggle it.
     */
    protected void setControlPanelVisible(boolean visible) {
        if (visible) {
            controlPanel.setVisibility(View.VISIBLE);
        } else {
            controlPanel.setVisibility(View.GONE);
        }
        controlPanelVisible = visible;
    }

    protected void showControlPanel(boolean visible) {
        if (visible) {
            controlPanel.setVisibility(View.VISIBLE);
        } else {
            controlPanel.setVisibility(View.GONE);
        }
        controlPanelVisible = visible;
    }

    /**
     * Marks days with video from the first stats entry. When account.isExpired() is true a day
     * must match a quick-view timestamp exactly; otherwise the day matches when a quick-view start
     * or end falls strictly inside it. Only the second rule adds to videoDayTimestamps. A null
     * response shows the retry failure.
     */
    public void onQuickViewInfo(QuickViewInfo info) {
        seekBar.setEnabled(true);
        if (info != null) {
            StringBuffer buffer = new StringBuffer();
            if (info.getStats() != null && info.getStats().size() > 0) {
                for (QuickViewDay quickViewDay : info.getStats().get(0).getDays()) {
                    AppLogger.debugTagged("CloudVideoFragment", " qvDay ts: " + quickViewDay);
                    AppLogger.debugTagged("CloudVideoFragment", " qvDay ds: " + quickViewDay.toDateString(dateFormat));
                    for (CloudVideoDay videoDay : videoDays) {
                        long timeStamp = videoDay.timeStamp;
                        AppLogger.debugTagged("CloudVideoFragment",
                                " videoDay ts: " + timeStamp + " ds: " + dateFormat.format(Long.valueOf(toMillis(timeStamp))));
                        if (account.isExpired()) {
                            if (quickViewDay.getTs() == videoDay.timeStamp) {
                                videoDay.isHasVideo = true;
                            }
                            continue;
                        }
                        // Example: a day starting at T matches a start of T + 3600, since T < T +
                        // 3600 < T + 86400; a start exactly at T does not match.
                        if (timeStamp < quickViewDay.getStart() && timeStamp + 86400L > quickViewDay.getStart()
                                || timeStamp < quickViewDay.getEnd() && 86400L + timeStamp > quickViewDay.getEnd()) {
                            AppLogger.debugTagged("CloudVideoFragment", "has video: " + dateFormat.format(Long.valueOf(toMillis(timeStamp))));
                            videoDay.isHasVideo = true;
                            buffer.append(videoDay.timeStamp);
                            buffer.append(",");
                        }
                    }
                }
            }
            // Drops the trailing comma left by the loop; an empty buffer stays empty.
            videoDayTimestamps = (buffer.length() > 0 ? buffer.deleteCharAt(buffer.length() - 1) : buffer).toString();
            dateView.setVideoDays(videoDays);
            dateView.setPosition(currentDatePosition);
        } else {
            setPlayerStatus(AV_STATUS.AV_STATUS_STOPPED);
            showFailure(true, R.string.network_connectNetworkFailed);
        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and leaves out any part that is zero.
     * Example: 90061 gives 1 day, 1 hour, 1 minute and 1 second; 3600 gives only 1 hour.
     */
    public void startCount(long seconds) {
        AppLogger.debugTagged("CloudVideoFragment", "==startCount=" + seconds);
        int days = (int) (seconds / 86400L);
        int hours = (int) (seconds % 86400L / 3600L);
        int minutes = (int) (seconds % 3600L / 60L);
        int secs = (int) (seconds % 60L);
        StringBuilder builder = new StringBuilder(getString(R.string.renew_tip_only));
        if (days > 0) {
            builder.append(getString(R.string.renew_tip_day, Integer.valueOf(days)));
        }
        if (hours > 0) {
            builder.append(getString(R.string.renew_tip_hour, Integer.valueOf(hours)));
        }
        if (minutes > 0) {
            builder.append(getString(R.string.renew_tip_minute, Integer.valueOf(minutes)));
        }
        if (secs > 0) {
            builder.append(getString(R.string.renew_tip_senond, Integer.valueOf(secs)));
        }
        StringBuilder text = builder.append(getString(R.string.renew_tip_expire));
        this.loseEfficacyText.setVisibility(View.VISIBLE);
        this.loseEfficacyText.setText(text);
    }

    /**
     * Moving a handle converts its pixel into a time on the bar and updates that side of the
     * selection; the retry area is hidden while dragging.
     */
    @Override
    public void onDragSelect(boolean isLeft, float x) {
        long time = seekBar.pixelToTime(x);
        connectRetryLayout.setVisibility(View.GONE);
        if (isLeft) {
            selectLeftX = x;
            selectStartTime = time;
            dragSelectView.setLeftSelectTime(time);
        } else {
            selectRightX = x;
            selectEndTime = time;
            dragSelectView.setRightSelectTime(time);
        }
    }

    /**
     * Sums the measured heights of every row and adds one divider between each pair. Example: four
     * 40 px rows with a 1 px divider give 163.
     */
    public int measureListViewHeight(ListView view) {
        ListAdapter adapter = view.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int index = 0; index < adapter.getCount(); index++) {
            View itemView = adapter.getView(index, null, view);
            itemView.measure(0, 0);
            totalHeight += itemView.getMeasuredHeight();
        }
        int height = totalHeight + (view.getDividerHeight() * (adapter.getCount() - 1));
        AppLogger.debugTagged("CloudVideoFragment", "listViewHeight = " + height);
        return height;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1001 comes from the pincode page: on success the lock is removed, the device
        // password taken and the images reloaded.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && device != null) {
                pincodeLocked = false;
                dateView.setEnabled(true);
                findView(R.id.cloud_setting_iv).setOnClickListener(this);
                pincodeLayout.setVisibility(View.GONE);
                videoLayout.setBackground(null);
                videoLayout.setBackgroundColor(getResources().getColor(R.color.color_242424));
                password = device.getPassword();
                needPincode = false;
                loadCloudImages();
            }
        } else if (requestCode == 4001 && resultCode == -1) {
            activateButton.setVisibility(View.GONE);
            findView(R.id.cloud_hint_tv).setVisibility(View.GONE);
        } else if (requestCode == 4011 && resultCode == Activity.RESULT_OK) {
            resumeDeviceTime = 0L;
            parseParams(intent);
            int datePosition = startPlayingDate;
            if (datePosition != currentDatePosition && datePosition >= 0) {
                skipNextLoad = true;
                dateView.setPosition(datePosition);
            }
        } else if (requestCode == 16) {
            updateCloudRemind();
            DeviceCloudInfo info = cloudInfo;
            if (info != null && info.hasBind() && cloudInfo.isInService()) {
                if (!cloudSwitchOn && toBindLayout.getVisibility() == View.GONE && cloudImages.size() <= 0) {
                    openCloudLayout.setVisibility(View.VISIBLE);
                    cloudImageLayout.setVisibility(View.GONE);
                } else {
                    openCloudLayout.setVisibility(View.GONE);
                    cloudImageLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Keeps the portrait and landscape audio boxes in step; CompoundButton notifies only on a real
     * change, so setting the other box to the same state does not loop.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int id = button.getId();
        if (id == R.id.cbAudio || id == R.id.cbAudioL) {
            setVideoMute(isChecked);
            audioCheckBox.setChecked(isChecked);
            landscapeAudioCheckBox.setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        AppLogger.debugTagged("CloudVideoFragment", "onClick id=" + view.getId());
        int id = view.getId();
        // Both snapshot buttons share the final branch; every other id is matched in the chain
        // below.
        if (id != R.id.ibSnapshot && id != R.id.ibSnapshotL) {
            if (id == R.id.ibQuitFullscreen) {
                getActivity().setRequestedOrientation(1);
            } else {
                // The error text is clickable only after a failure with retry, and a retry reloads
                // from the start of the day's flow.
                if (id == R.id.tvConnectError) {
                    seekPosition = 0;
                    loadVideo();
                } else if (id == R.id.ibCloudRecord) {
                    showControlPanel(false);
                    dateView.setEnabled(false);
                    fullscreenButton.setEnabled(false);
                    speedText.setEnabled(false);
                    isDownloadSelect = true;
                    startSelect(true);
                    this.statisticHelper.with(getContext()).event("CloudVideo_ctrl_click").param("attach1", EventNames.download).commit();
                } else if (id != R.id.flRecordAnimContainer && id != R.id.ibCloudRecordAnim) {
                    if (id == R.id.ibCloudDelete) {
                        showDeleteDialog();
                        this.statisticHelper.with(getContext()).event("CloudVideo_ctrl_click").param("attach1", EventNames.delete).commit();
                    } else if (id == R.id.ibCloudFullscreen) {
                        getActivity().setRequestedOrientation(0);
                        this.statisticHelper.with(getContext()).event("CloudVideo").param("result", EventNames.fullscreenClick).commit();
                    } else if (id == R.id.sureSelectText) {
                        if (isDownloadSelect) {
                            checkDownload();
                        } else {
                            checkDelete();
                        }
                    } else if (id == R.id.cancelSelectText) {
                        isDownloadSelect = false;
                        dateView.setEnabled(true);
                        fullscreenButton.setEnabled(true);
                        speedText.setEnabled(true);
                        CameraHistorySeekBar bar = seekBar;
                        // Cancelling moves the bar back to the device time of the last seek
                        // offset, so the selection scroll does not change where playback resumes.
                        if (bar != null) {
                            CloudVideoParser parser = videoParser;
                            if (parser != null) {
                                int position = seekPosition;
                                if (position > 0) {
                                    bar.setProgress(parser.getTimeForOffset(position, videoSpeed).timestamp);
                                }
                            }
                        }
                        exitSelect(false);
                    } else if (id != R.id.cloud_rl && id != R.id.iot_cloud_rl) {
                        if (id == R.id.toActivate) {
                            if (CloudRepository.getInstance().shouldShowOldCloud()) {
                                CloudRepository.getInstance().openCloudWebView();
                                this.statisticHelper.with(getContext()).event("cloudChannel_watching").param("regular", "success").commit();
                            } else {
                                // Set so that onVisible refreshes its bookkeeping after the
                                // purchase page; a device whose cloud info asks for activation
                                // opens the page for that device by name.
                                needRefreshCloudInfo = true;
                                if (device != null) {
                                    DeviceCloudInfo info = CloudRepository.getInstance().getDeviceCloudInfo(device.getUid());
                                    if (info != null && info.shouldActive()) {
                                        DeviceStatus infoDevice = deviceManager.findDevice(info.getDevUid());
                                        CloudRepository.getInstance().openCloudWebViewWithName(info.getDevUid(), infoDevice.getNickname());
                                    } else {
                                        CloudRepository.getInstance().openCloudWebView();
                                        this.statisticHelper.with(getContext()).event("WatchCloudStorageToBuyClickCount")
                                                .param("result", "success").commit();
                                    }
                                } else {
                                    CloudRepository.getInstance().openCloudWebView();
                                    this.statisticHelper.with(getContext()).event("WatchCloudStorageToBuyClickCount").param("result", "success")
                                            .commit();
                                }
                            }
                        } else if (id != R.id.cloud_intro_iv && id != R.id.cloud_intro_rl) {
                            if (id == R.id.tvVideoSpeed) {
                                this.statisticHelper.with(getContext()).event("CloudVideo").param("result", "Speed").commit();
                                AppLogger.debugTagged("CloudVideoFragment", "tvVideoSpeed");
                                int[] location = new int[2];
                                speedText.getLocationOnScreen(location);
                                AppLogger.debugTagged("CloudVideoFragment",
                                        "onClick getPaddingLeft=" + speedText.getPaddingLeft() + " speedSelectView="
                                        + speedSelectView.getMeasuredHeight() + " locations{0}=" + location[0] + " locations[1]=" + location[1]
                                        + " measureListViewHeight=" + measureListViewHeight(speedListView) + " px2dip="
                                        + DisplayUtils.pxToDp(measureListViewHeight(speedListView), getActivity()));
                                // The popup's y is the label's screen y minus the measured height
                                // of the speed list.
                                speedPopup.showAtLocation(speedText, 8388659, location[0], location[1] - measureListViewHeight(speedListView));
                            } else if (id == R.id.select_camera_rl) {
                                if (showCameraSelect) {
                                    int[] location = new int[2];
                                    selectCameraLayout.getLocationOnScreen(location);
                                    devicePopup.showAsDropDown(selectCameraLayout);
                                }
                            } else if (id == R.id.tvAiIndexText) {
                                // The thumbnail index stays closed while a pincode is still
                                // required.
                                if (needPincode) {
                                    return;
                                }
                                this.statisticHelper.with(getContext()).event("CloudVideo").param("result", "Thumbnail").commit();
                                ARouter.getInstance().build("/cloud/imageindex").withString("uid", uid)
                                        .withParcelableArrayList("CURRENT_DATE", videoDays)
                                        .withString("cloudImageIndexVideoTimeStamp", videoDayTimestamps).navigation(getActivity(), 4011);
                            } else {
                                int tvConnectErrorAction = R.id.tvConnectErrorAction;
                                // The route group defaults to the literal; on the default platform
                                // it becomes the default platform name unless account.isExpired()
                                // is true, and on any other platform it becomes the other-platform
                                // name.
                                String group = "yihome_china";
                                if (id == tvConnectErrorAction) {
                                    needRefreshCloudInfo = true;
                                    CloudConfig config = CloudConfig.PARAMS;
                                    String yihomeChannel = config.getDefaultPlatform();
                                    if (CloudConfig.PARAMS.getName().equals(config.getDefaultPlatform())) {
                                        if (!account.isExpired()) {
                                            group = yihomeChannel;
                                        }
                                    } else {
                                        group = config.getOtherPlatform();
                                    }
                                    ARouter.getInstance().build("/cloud/my", group).withString("uid", uid)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation();
                                } else if (id == R.id.cloud_setting_iv) {
                                    this.statisticHelper.with(getContext()).event(EventNames.settingClick).commit();
                                    needRefreshCloudInfo = true;
                                    CloudConfig config = CloudConfig.PARAMS;
                                    String yihomeChannel = config.getDefaultPlatform();
                                    if (CloudConfig.PARAMS.getName().equals(config.getDefaultPlatform())) {
                                        if (!account.isExpired()) {
                                            group = yihomeChannel;
                                        }
                                    } else {
                                        group = config.getOtherPlatform();
                                    }
                                    ARouter.getInstance().build("/cloud/my", group).withString("uid", uid)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation();
                                } else if (id == R.id.pincode_rl) {
                                    ARouter.getInstance().build("/system/pincodesetting")
                                            .withString("uid", uid).withString("pincodeType", "checkPincode")
                                            .navigation(getActivity(), 1001);
                                } else if (id == R.id.rlToBind) {
                                    Log.i("TAG", "\u70b9\u5566");
                                    // Apps whose package is not one of the two listed open
                                    // CloudManagementActivity, for result 16, when
                                    // account.isExpired() is true or the configured name differs
                                    // from the literal; all others open the repository's plan
                                    // page.
                                    if (!getActivity().getPackageName().equals("com.dorvania.yicamera.yilife")
                                            && !getActivity().getPackageName().equals("com.yitechnology.kamihome")
                                            && (account.isExpired() || !CloudConfig.PARAMS.getName().equals("yihome"))) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), CloudManagementActivity.class);
                                        startActivityForResult(intent, 16);
                                    } else {
                                        CloudRepository.getInstance().openPlanPage();
                                    }
                                } else if (id == R.id.rlCloudRemind) {
                                    if (CloudRepository.getInstance().getCurrentServiceInfo() == null) {
                                        cloudRemindView.setVisibility(View.GONE);
                                    } else if (!getActivity().getPackageName().equals("com.dorvania.yicamera.yilife")
                                            && !getActivity().getPackageName().equals("com.yitechnology.kamihome")
                                            && (account.isExpired() || !CloudConfig.PARAMS.getName().equals("yihome"))) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), CloudManagementActivity.class);
                                        startActivity(intent);
                                    } else {
                                        CloudRepository.getInstance().openPlanPage();
                                    }
                                } else if (id == R.id.ivBack) {
                                    getActivity().finish();
                                } else if (id == R.id.tv_openCloud) {
                                    ARouter.getInstance().build("/system/camera_setting")
                                            .withString("uid", device.getUid()).navigation();
                                } else if (id == R.id.iv_canlendar) {
                                    if (isChinaYihome() && getFragmentManager() != null) {
                                        // Days without video stay null in the array handed to the
                                        // calendar dialog.
                                        int size = videoDays.size();
                                        CalendarDay[] days = new CalendarDay[size];
                                        for (int index = 0; index < size; index++) {
                                            if (videoDays.get(index).isHasVideo) {
                                                Date date = new Date();
                                                date.setTime(toMillis(videoDays.get(index).timeStamp));
                                                days[index] = CalendarDay.from(date);
                                            }
                                        }
                                        SelectTimeDialog dialog = new SelectTimeDialog(days);
                                        dialog.setListener(new SelectTimeDialog.OnTimeSelectedListener() {
                                            @Override
                                            public void onTimeSelected(long time) {
                                                Date date = new Date();
                                                date.setTime(time);
                                                AppLogger.debug("=\u65f6\u95f4 =" + new SimpleDateFormat().format(date));
                                                CloudVideoFragment.this.playPauseButton.setVisibility(View.INVISIBLE);
                                                CloudVideoFragment.this.jumpToTime(time);
                                            }
                                        });
                                        dialog.show(getFragmentManager(), "TAG");
                                    }
                                } else if (id == R.id.iv_stop_player && isChinaYihome()) {
                                    CloudVideoView player = videoView;
                                    if (player != null) {
                                        if (player.isPlaying()) {
                                            playPauseButton.setImageResource(R.drawable.cl_cloud_video_pause);
                                            videoView.pause();
                                        } else {
                                            playPauseButton.setImageResource(R.drawable.cl_cloud_video_playing);
                                            videoView.start();
                                        }
                                    }
                                }
                            }
                        } else {
                            // The intro player is released and restarted from the beginning on
                            // each tap; its error and completion listeners hide it again.
                            introVideoView.release(true);
                            introVideoView.setVisibility(View.VISIBLE);
                            introVideoView.setVideoPath(this.introVideoPath);
                            introVideoView.start();
                        }
                    } else {
                        CloudRepository.getInstance().openCloudWebView();
                        this.statisticHelper.with(getContext()).event("cloudChannel_watching").param("new", "success").commit();
                    }
                } else {
                    ARouter.getInstance().build("/cloud/videodownload").navigation();
                }
            }
        } else {
            takeSnapshot();
            this.statisticHelper.with(getContext()).event("CloudVideo_ctrl_click").param("attach1", EventNames.screenshot).commit();
        }
    }

    /**
     * Rotation removes and re-adds the network tip so it is laid out with the new orientation's
     * margins; the renewal banner shows only in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        dismissLoading();
        removeNetworkTip();
        showNetworkTip(networkTipType);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscape();
            if (isChinaYihome()) {
                calendarButton.setVisibility(View.GONE);
            }
            loseEfficacyLayout.setVisibility(View.GONE);
            AppLogger.debugTagged("CloudVideoFragment", "\u6a2a\u5c4f");
        } else {
            AppLogger.debugTagged("CloudVideoFragment", "\u7ad6\u5c4f");
            switchToPortrait();
            showCloudLoseEfficacy();
            if (isChinaYihome()) {
                calendarButton.setVisibility(View.VISIBLE);
            }
        }
        ScrollDateView view = dateView;
        // Re-applies the date strip's position after the layout change.
        view.setDateViewPosition(view.getCurrentPosition());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection fills the shared services used throughout (device manager, account,
        // statistics, image manager) before any view code runs.
        CloudFacade.component.inject(this);
        cloudViewModel = ViewModelProviders.of(this).get(CloudInfoViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.cl_fragment_cloud_video, group, false);
    }

    /**
     * Messages and posted runnables are removed so none touch views after destruction; the players
     * are stopped and released on a separate thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
        CloudRecordManager2.getInstance().removeListener(downloadCallback);
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudVideoFragment.this.videoView.stopPlayback();
                    CloudVideoFragment.this.videoView.stopBackgroundPlay();
                    CloudVideoFragment.this.videoView.release(true);
                    if (CloudVideoFragment.this.introVideoView != null) {
                        CloudVideoFragment.this.introVideoView.stopPlayback();
                        CloudVideoFragment.this.introVideoView.stopBackgroundPlay();
                        CloudVideoFragment.this.introVideoView.release(true);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Disposable disposable = countDownDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        countDownDisposable = null;
    }

    /**
     * After the first hide or show, onResume stops calling onVisible, so visibility changes are
     * driven only by hiding and showing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        firstResume = false;
        AppLogger.debugTagged("CloudVideoFragment", " onHiddenChanged: " + hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == imageListView) {
            // A thumbnail tap seeks to the image's creation time through the one-second debounce.
            seekToTime(cloudImages.get(position).createTime);
        } else if (parent == speedListView) {
            speedPopup.dismiss();
            if (speedIndex == position) {
                return;
            }
            speedIndex = position;
            speedText.setText(speedTypes[position]);
            DeviceStatus currentDevice = device;
            // Devices with 16x support switch between 1 and 16 only, without a new request here.
            if (currentDevice != null && currentDevice.supportsFeature(DeviceFeature.cloud16XSupport)) {
                if (speedTypes[speedIndex].equals(getString(R.string.system_play_1X))) {
                    videoSpeed = 1;
                } else {
                    videoSpeed = 16;
                }
            } else {
                DeviceStatus speedDevice = device;
                if (speedDevice != null && speedDevice.supportsFeature(DeviceFeature.cloudPlaybackSpeedAdjust)) {
                    int lastSpeed = videoSpeed;
                    // Going back to 1x stops the player and silently refetches the whole day at
                    // rate 1, resuming at seekBarTime.
                    if (speedTypes[speedIndex].equals(getString(R.string.system_play_1X))) {
                        videoSpeed = 1;
                        videoView.stopPlayback();
                        updateCloudTimeBar4SpeedChange(videoSpeed, currentDatePosition, true, toSeconds(seekBarTime),
                                videoDays.get(currentDatePosition).timeStamp + 86400L);
                    } else if (speedTypes[speedIndex].equals(getString(R.string.system_play_2X))) {
                        videoSpeed = 2;
                    } else if (speedTypes[speedIndex].equals(getString(R.string.system_play_4X))) {
                        videoSpeed = 4;
                    } else if (speedTypes[speedIndex].equals(getString(R.string.system_play_8X))) {
                        videoSpeed = 8;
                    } else if (speedTypes[speedIndex].equals(getString(R.string.system_play_16X))) {
                        videoSpeed = 16;
                    } else if (speedTypes[speedIndex].equals(getString(R.string.system_play_32X))) {
                        videoSpeed = 32;
                    }
                    AppLogger.debugTagged("CloudVideoFragment", "lastVideoSpeed=" + lastSpeed + " videoSpeed=" + videoSpeed);
                    // From 1x to a faster rate the stream must be refetched; the player option is
                    // 2 for 2x, otherwise the rate divided by 4 (8 gives 2).
                    if (lastSpeed == 1 && videoSpeed != 1) {
                        videoView.stopPlayback();
                        int speed = videoSpeed;
                        videoView.setPlayerOption(CloudVideoView.OPTION_SPEED, speed == 2 ? 2 : speed / 4);
                        updateCloudTimeBar4SpeedChange(videoSpeed, currentDatePosition, true, toSeconds(seekBarTime),
                                videoDays.get(currentDatePosition).timeStamp + 86400L);
                    }
                    // Between two fast rates the existing URL is reopened at the snapped bar time
                    // with the new player option.
                    if (lastSpeed != 1 && videoSpeed != 1) {
                        videoView.stopPlayback();
                        videoView.setPlayerOption(CloudVideoView.OPTION_SPEED, videoSpeed / 4);
                        long time = adjustToVideoTime(seekBarTime);
                        openVideo(videoParser.getPositionForTimeAtSpeed(time, videoSpeed).position);
                    }
                }
            }
        } else if (parent == deviceListView) {
            devicePopup.dismiss();
            // Picking any device, the current one included, is passed to the host's callback.
            DeviceStatus selectedDevice = deviceList.get(position);
            if (getActivity() != null) {
                DeviceSelectCallback callback = deviceSelectCallback;
                if (callback != null) {
                    callback.onCloudDeviceChanged(selectedDevice);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing shares the hide path, so the play position is saved for the next resume.
        onInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until onHiddenChanged first runs, each resume counts as becoming visible.
        if (firstResume) {
            onVisible();
        }
        Log.e("==", "=path=http://files.example/cloud/app/bindvideo.mp4");
        checkAlertSwitch();
    }

    @Override
    public void onStart() {
        super.onStart();
        startDate = new Date();
    }

    @Override
    public void onStop() {
        super.onStop();
        (stopDate = new Date()).getTime();
        startDate.getTime();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Log timestamps use the device zone.
        dateFormat.setTimeZone(TimeZone.getDefault());
        isForeground = false;
        // Portrait video height is 16:9 of the shorter side, stretched by 1.36. Example: 1080
        // gives 1080 × 9 / 16 = 607 in integer math, then 825 after the float multiply and cast.
        videoHeight = (int) (DisplayUtils.getScreenMinSide(getActivity()) * 9 / 16 * 1.36F);
        if (!PermissionUtils.hasPermissions(getActivity(), permissions)) {
            getHelper().showMessageDialogRes(R.string.others_authority_sd);
        }
        getActivity().getWindow().setFlags(128, 128);
        // Without arguments there is no device, and the window falls back to 31 days.
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            getArguments().getString("chooseDeviceNickname");
            needPincode = getArguments().getBoolean("is_need_pin_code", false);
            startPlayingTime = getArguments().getLong("CLOUD_SEEK_TIME", 0L);
            showCameraSelect = getArguments().getBoolean("CLOUD_FRAGMENT_SHOW_CAMERA_SELECT", false);
            this.introVideoPath = getArguments().getString("CLOUD_INTRO_PATH");
            if (!TextUtils.isEmpty(uid)) {
                device = deviceManager.findDevice(uid);
                this.deviceCloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(uid);
            }
            DeviceCloudInfo info = this.deviceCloudInfo;
            if (info != null) {
                maxDays = info.getMaxVideoActiveDays() + 1;
            }
            if (maxDays <= 1) {
                maxDays = 31;
            }
            if (device != null) {
                findView(R.id.share_icon_iv).setVisibility(device.getShareType() == 1 ? View.VISIBLE : View.INVISIBLE);
            }
            deviceList.clear();
            for (DeviceStatus item : deviceManager.getDevices()) {
                if (item.supportsFeature(DeviceFeature.cloudSupport)) {
                    deviceList.add(item);
                }
            }
        } else {
            maxDays = 31;
        }
        View selectCameraIcon = findView(R.id.select_camera_iv);
        selectCameraIcon.setVisibility(showCameraSelect ? View.VISIBLE : View.GONE);
        TextView cameraNameText = (TextView) findView(R.id.camera_name_tv);
        DeviceStatus currentDevice;
        String cameraName;
        if (!TextUtils.isEmpty(uid) && (currentDevice = device) != null) {
            cameraName = currentDevice.getNickname();
        } else {
            cameraName = getString(R.string.system_noDevice);
        }
        cameraNameText.setText(cameraName);
        findView(R.id.cloud_setting_iv).setVisibility(!TextUtils.isEmpty(uid) ? View.VISIBLE : View.GONE);
        cloudHintView = findView(R.id.cloud_hint_tv);
        cloudRemindView = findView(R.id.rlCloudRemind);
        openCloudLayout = (RelativeLayout) findView(R.id.openCloudLayout);
        cloudRemindView.setOnClickListener(this);
        if (isChinaYihome()) {
            (calendarButton = (ImageView) findView(R.id.iv_canlendar)).setVisibility(View.VISIBLE);
            calendarButton.setOnClickListener(this);
            (playPauseButton = (ImageView) findView(R.id.iv_stop_player)).setOnClickListener(this);
        }
        (closeLayout = (FrameLayout) findView(R.id.fl_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudRepository.getInstance().setLoseEfficacyClosed(true);
            }
        });
        // The sync store is set up with the uid and window size before the views and days are
        // built.
        CloudDeviceSync.getInstance().init(uid, maxDays);
        observeViewModel();
        initViews();
        initVideoDays();
        initSeekBar(view);
        initDateView();
        initSeekTip();
        setControlsEnabled(false);
        checkNetwork();
        // The listener is removed in onDestroy, so record events no longer reach a destroyed
        // fragment.
        downloadCallback = new DownloadCallback();
        CloudRecordManager2.getInstance().addListener(downloadCallback);
        resumeDeviceTime = 0L;
        // The pincode check needs the device read from the arguments.
        if (getArguments() != null) {
            checkPincode(uid);
        }
        registerBus();
        loseEfficacyText = (TextView) findView(R.id.tv_cloud_lose_efficacy_btn);
        (loseEfficacyLayout = (FrameLayout) findView(R.id.fl_cloud_lose_efficacy))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CloudRepository.getInstance().getNearlySevenDay().isIsoverdue()) {
                    CloudVideoFragment fragment = CloudVideoFragment.this;
                    fragment.statisticHelper.with(fragment.getContext()).event("cloudChannel_expire").param("Tip3", "success").commit();
                } else {
                    CloudVideoFragment fragment = CloudVideoFragment.this;
                    fragment.statisticHelper.with(fragment.getContext()).event("cloudChannel_renewPagee").param("Tip3", "success").commit();
                }
                CloudRepository.getInstance().openRenewPage();
            }
        });
        findView(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudVideoFragment.this.loseEfficacyLayout.setVisibility(View.GONE);
                CloudRepository.getInstance().setLoseEfficacyClosed(true);
            }
        });
        showCloudLoseEfficacy();
    }

    /**
     * Landscape requests orientation 1, the value the quit-fullscreen button also uses; in
     * portrait an active selection is cancelled with playback resumed, and the controls disabled
     * for it are re-enabled.
     */
    public void handleBack() {
        if (isLandscape) {
            getActivity().setRequestedOrientation(1);
            return;
        }
        if (isSelecting) {
            exitSelect(false);
            dateView.setEnabled(true);
            fullscreenButton.setEnabled(true);
            speedText.setEnabled(true);
        }
    }

    private long toMillis(long seconds) {
        return seconds * 1000L;
    }

    /**
     * Implemented by the host. getSelectedDevice and setSelectedDevice let onVisible pick up a
     * device chosen while this fragment was hidden; onCloudDeviceChanged receives the device to
     * switch to, from onVisible and the device list.
     */
    public interface DeviceSelectCallback {
        void setSelectedDevice(DeviceStatus device);

        DeviceStatus getSelectedDevice();

        void onDeviceSelected(DeviceStatus device);

        /**
         * Shows the cloud recordings of device instead (the host builds the fragment anew for it).
         */
        void onCloudDeviceChanged(DeviceStatus device);
    }

    private final class ViewHolder {
        public TextView text;
        public ImageView icon;
    }

    /**
     * Reads deviceList directly, so it reflects whatever onVisible or onViewCreated last
     * collected; the current device's name is highlighted and shared devices show an icon.
     */
    private final class DeviceSelectAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DeviceSelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CloudVideoFragment.this.deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return CloudVideoFragment.this.deviceList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            DeviceStatus item = CloudVideoFragment.this.deviceList.get(position);
            String nickname = item.getNickname();
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(R.layout.cl_cloud_device_select_item, null);
                holder.text = (TextView) itemView.findViewById(R.id.tvItemSpeed);
                holder.icon = (ImageView) itemView.findViewById(R.id.ivItemSpeed);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.text.setText(nickname);
            DeviceStatus currentDevice = CloudVideoFragment.this.device;
            if (currentDevice != null && currentDevice.getUid().equals(item.getUid())) {
                holder.text.setTextColor(Color.parseColor("#FF00BAAD"));
            } else {
                holder.text.setTextColor(Color.parseColor("#FFFFFFFF"));
            }
            holder.icon.setVisibility(CloudVideoFragment.this.deviceList.get(position).isShared() ? View.VISIBLE : View.GONE);
            return itemView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Rows come from speedTypes and the row at speedIndex is highlighted; the list is built only
     * for devices that support speed changes.
     */
    private final class SpeedAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SpeedAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CloudVideoFragment.this.speedTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return CloudVideoFragment.this.speedTypes[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            String speedType = CloudVideoFragment.this.speedTypes[position];
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(R.layout.cl_video_speed_item, null);
                holder.text = (TextView) itemView.findViewById(R.id.tvItemSpeed);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.text.setText(speedType);
            if (CloudVideoFragment.this.speedIndex == position) {
                holder.text.setTextColor(CloudVideoFragment.this.getResources().getColor(R.color.color_23CA7A));
            } else {
                holder.text.setTextColor(CloudVideoFragment.this.getResources().getColor(R.color.white));
            }
            return itemView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Cancel, complete and error all post message 1001, so the record button is restored through
     * the handler whatever thread reports them; the other events are ignored.
     */
    private final class DownloadCallback implements CloudRecordManager2.RecordListener {
        @Override
        public void onCancelled() {
            CloudVideoFragment.this.handler.sendEmptyMessage(1001);
        }

        @Override
        public void onComplete() {
            CloudVideoFragment.this.handler.sendEmptyMessage(1001);
        }

        @Override
        public void onError(int code) {
            CloudVideoFragment.this.handler.sendEmptyMessage(1001);
        }

        @Override
        public void onSize(int size) {}

        @Override
        public void onStart(String url, String destination) {}

        @Override
        public void onInfo(int code) {}

        @Override
        public void onProgress(int progress) {}
    }

    /**
     * Delayed seek posted by seekToTime. It snaps the target onto recorded video and moves the bar
     * there. A target in the same slice as the last seek offset is opened with the current URL;
     * otherwise the player stops and the slice containing the target is requested.
     */
    private class SeekRunnable implements Runnable {
        private long seekTime;

        public SeekRunnable setSeekTime(long time) {
            seekTime = time;
            // Also records the target as pendingPlayTime so a slice fetched for it opens at that
            // time.
            CloudVideoFragment.this.pendingPlayTime = time;
            return this;
        }

        @Override
        public void run() {
            CloudVideoFragment fragment = CloudVideoFragment.this;
            // Skips the seek while the user still drags the bar or before any parser and URL
            // exist.
            if (!fragment.isSeekBarTouching && fragment.videoParser != null && fragment.videoPath != null) {
                long time = fragment.adjustToVideoTime(seekTime);
                CloudVideoParser.SeekResult playPosition = fragment.videoParser.getPositionForTimeAtSpeed(time, fragment.videoSpeed);
                long beforeSeekDeviceTime = fragment.videoParser.getTimeForOffset(fragment.seekPosition, fragment.videoSpeed).timestamp;
                boolean sameSlice = fragment.isInSamePlaySlice(playPosition.timestamp, beforeSeekDeviceTime);
                AppLogger.debugTagged("CloudVideoFragment",
                        "SeekRunnable beforeSeekDeviceTime: "
                        + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(beforeSeekDeviceTime))
                        + " playerTime: " + playPosition.position);
                if (fragment.seekBar != null) {
                    fragment.seekBar.setProgress(time);
                }
                if (!sameSlice) {
                    fragment.videoView.stopPlayback();
                    PlaySlice slice = fragment.getPlaySlice(playPosition.timestamp);
                    fragment.seekPosition = 0;
                    AppLogger.debugTagged("CloudVideoFragment", "SeekRunnable getCloudVideoInfo");
                    // At rate 1 only the target slice is requested; at faster rates the request
                    // runs from its start to the day's video end.
                    if (fragment.videoSpeed == 1) {
                        fragment.getCloudVideoInfo(fragment.videoSpeed, fragment.currentDatePosition,
                                fragment.toSeconds(slice.start), fragment.toSeconds(slice.end));
                    } else {
                        fragment.getCloudVideoInfo(fragment.videoSpeed, fragment.currentDatePosition,
                                fragment.toSeconds(slice.start), fragment.toSeconds(fragment.videoEndTime));
                    }
                } else {
                    fragment.seekPosition = playPosition.position;
                    fragment.openVideo(playPosition.position);
                }
            }
        }
    }

    /**
     * PLAYING enables the controls and hides loading; STOPPED does the same hiding but disables
     * them; BUFFERING may show loading and disables them.
     */
    private enum AV_STATUS {
        AV_STATUS_PLAYING,
        AV_STATUS_STOPPED,
        AV_STATUS_BUFFERING
    }

    /**
     * Slice bounds in milliseconds of device time; both 0 means no slice was found.
     */
    private class PlaySlice {
        public long start = 0L;
        public long end = 0L;

        public PlaySlice() {}
    }

    /**
     * newInstanceWithoutSeek for a host that hands the camera's uid and cloud key and the cloud
     * server's base URL: the introduction video is the server's (static/premium_cloud.mp4).
     */
    public static CloudVideoFragment newInstanceNoSeek(String uid, String deviceKey, boolean needPincode,
            boolean showCameraSelect, String serverUrl, DeviceSelectCallback callback) {
        // Adds a trailing slash only when missing, so a base of ".../api" and ".../api/" give the
        // same intro path.
        String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        return newInstanceWithoutSeek(uid, deviceKey, needPincode, showCameraSelect, base + "static/premium_cloud.mp4", callback);
    }
}
