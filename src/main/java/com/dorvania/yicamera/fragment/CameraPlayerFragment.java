package com.dorvania.yicamera.fragment;
import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkMonitoringActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.activity.smartservice.ServiceManager;
import com.dorvania.yicamera.base.AppUtils;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.DeviceCloudManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceStatistic;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.DeviceState;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.db.StatisticDao;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.task.SaveImageTask;
import com.dorvania.yicamera.upload.Uploader;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.dorvania.yicamera.util.ImageUrlHelper;
import com.dorvania.yicamera.util.OverlayPermissionUtil;
import com.dorvania.yicamera.util.ScreenUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.dorvania.yicamera.view.SpeakPopupWindow;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.decoder.util.DateUtil;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.EventInfo;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.PhotoView;
import com.xiaomi.fastvideo.VideoFrame;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.BusProvider;
import com.syvolin.base.EventBus;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.event.MonitoringExceptionEvent;
import com.syvolin.base.event.RecordStateEvent;
import com.syvolin.base.event.SnapshotSavedEvent;
import com.syvolin.base.event.TimelapseStopEvent;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.cloud.newCloud.image.HdModelChecker;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamera.ffmuxer.FFMuxing;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jni.AudioProcessor;

import org.json.JSONObject;

/**
 * The fragment is its own listener for several sources: the camera (set in initCamera), the seek
 * bar's progress and scale changes (set in initViews), the player's motion clicks and data rate,
 * and the accelerometer, which resumePlayback registers and pausePlayback2 unregisters.
 */
public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {

    /**
     * Registered by showSuspendWindow through registerScreenOffReceiver and removed in
     * onDestroyView by unregisterStateReceiver. It therefore hears screen-off events from the
     * first floating-window opening until the view is destroyed.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Nothing happens unless listening mode is on. In that case local listening is
                // stopped first, and then AppUtils leaves the mode through the application
                // context.
                if (AppUtils.isListeningMode()) {
                    stopListeningMode();
                    AppUtils.exitListeningMode(getActivity().getApplicationContext());
                }
            }
        }
    }

    private PopupWindow speedLandscapePopup;
    private TextView speedText;
    private TextView speedLandscapeText;
    /**
     * Counts connect failures of a type 2 camera in onConnectFailed. The first two failures raise
     * it to 2 and show the retry text; the third shows the network-monitor layout instead and
     * returns. receiveVideoInfoChanged and a tap on the monitor link set it back to 0.
     */
    private int connectFailCount;
    private View normalMenuItemView;
    /**
     * Target time in ms for the queued seek. seekPlayback and onProgressScrolled set it, and
     * seekRunnable passes it to resumeAfterSeek.
     */
    private long lastSeekTime;
    private View hdMenuItemView;
    /**
     * Set by checkNetworkRate once the slow-network tip has been shown. While it is true, each
     * checkNetworkRate call clears isChecking and returns, so sampling stops.
     */
    private boolean isPaused;
    private AudioProcessor audioProcessor;
    private View speed1xView;
    private AntsAudioPlayer audioPlayer;
    private View speed2xView;
    /**
     * Peak periods plus the peak and normal rates from AdPathHelper. loadP2pResolution reads it to
     * set inPeakPeriod, and updateReduceResolution reads the rates to decide whether to drop to
     * normal resolution.
     */
    private DeviceState cameraSettings;
    private RelativeLayout controlLayout;
    private View speed4xView;
    /**
     * Loading overlay built in initViews on top of controlLayout. Its text shows either the
     * connect percent or bufferingHint, depending on whether the camera is connected yet.
     */
    private PlayerOverlayView loadingView;
    private View speed8xView;
    private RelativeLayout controlLayout2;
    private View fasterTipView;
    private TextView connectErrorText;
    private PopupWindow speedPortraitPopup;
    /**
     * Network-monitor layout. Every new stream request hides it, and onConnectFailed shows it on a
     * type 2 camera's third failure.
     */
    private View historyView;
    private PopupWindow qualityPopup;
    /**
     * Loading text for the wait between connection and the first frames; initStrings sets it from
     * resources during initViews.
     */
    private String bufferingHint;
    private TextView batteryText;
    private ScreenOffReceiver screenOffReceiver;
    private String deviceName;
    private TextView statusText;
    private PermissionHelper permissionHelper;
    private LinearLayout batteryTipLayout;
    private ImageView seekRightIcon;
    /**
     * RxBus subscription for TimelapseStopEvent. It is bound to the fragment scope by AutoDispose
     * and is also disposed by hand in onDestroyView.
     */
    private Disposable eventSubscription;
    private ImageView chargingIcon;
    private Disposable timerDisposable;
    private LinearLayout monitoringConditionLayout;
    private ImageView monitoringIcon;
    private TextView batteryTipText;
    private PopupWindow whiteLightPopup;
    private boolean isSoundEnabled;
    private ImageView batteryTipIcon;
    private ImageButton sevenZoomButton;
    /**
     * Time-line bar for live and recorded video, with progress in wall-clock ms. setSeekBarEnabled
     * locks it during recording, talk and stream changes so the user cannot seek while the stream
     * is being replaced.
     */
    private CameraHistorySeekBarOrigin historySeekBar;
    private View historyBarView;
    private Runnable pendingHintRunnable;
    private TextView bitrateText;
    private LinearLayout e911ConditionLayout;
    private View monitoringTabView;
    private ImageView suspendButton;
    /**
     * Shared by two checks. checkNetworkRate stores the frame that closes each sample as the next
     * frame-number baseline, and onVideoFrame stores the last frame that moved the seek bar.
     * resetPlayerState and receiveVideoInfoChanged clear it so a new stream starts fresh.
     */
    private AVFrame lastFrame;
    private TextView networkSpeedText;
    private ImageButton playButton;
    private View historyTabView;
    /**
     * True from resumePlayback until pausePlayback2. Callbacks that would show popups, dialogs or
     * errors check it, so they stay silent while the fragment is paused.
     */
    public boolean isActive;
    private ImageButton fullScreenButton;
    private ImageButton fullScreenTalkButton;
    /**
     * Player view from the layout, also held as mPlayer. onDestroyView releases it and sets it to
     * null, and several later callbacks test it for null before use.
     */
    protected AntsVideoPlayer3 videoPlayer;
    private ImageButton callButton;
    private View audioLayout;
    /**
     * Camera connection from CameraFactory for this device, created once in initCamera. Every
     * command in this class goes through its command helper, and onDestroyView removes this
     * fragment as its listener before stopping it.
     */
    protected AntsCamera camera;
    private ImageButton talkButton;
    private View fullscreenButtonView;
    private WhiteLightControlView whiteLightView;
    protected RelativeLayout playerLayout;
    private ImageButton captureButton;
    private int connectRetryCount;
    private PopupWindow alarmPopup;
    protected String deviceUid;
    private ImageView cameraIconImage;
    /**
     * Stored device record for deviceUid. Many checks read its model flags, and requestDeviceInfo
     * and onDestroyView write changes back through AppDataBase.
     */
    protected DeviceInfo deviceInfo;
    private ImageButton recordButton;
    /**
     * Last device-info reply from requestDeviceInfo. showNetworkTip reads its mic_mode for tip 6,
     * and receiveVideoFrameData only shows that tip once a reply exists.
     */
    protected AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp;
    private ImageButton goLiveButton;
    private ImageButton backButton;
    private AntsVideoPlayer3 secondVideoPlayer;
    protected long lastTimestamp;
    private ImageButton landCaptureButton;
    private TextView timeShiftText;
    protected RelativeLayout snapshotLayout;
    private ImageButton landRecordButton;
    private TextView monitoringText;
    private View hdOptionView;
    protected ImageView snapshotImage;
    private ImageButton landVoiceButton;
    private long decodePerformance;
    protected ImageButton voiceButton; //竖屏下语音按钮
    private TextView deviceNameView;
    private View networkTipView;
    /**
     * Most recent video frame. It stays null until the first frame arrives, and snapPhoto,
     * stopCamera, pausePlayback2 and onDestroyView treat a non-null value as proof that video has
     * played.
     */
    protected AVFrame currentFrame;
    private ImageView statusPhoto;
    protected int cameraType;
    private String snapshotPath;
    private TextView alarmText;
    protected View controlsView;
    private String recordPath;
    private ImageView whiteLightIcon;
    protected boolean isHistoryMode;
    private PopupWindow hintPopup;
    protected CameraSettingListener cameraSettingListener;
    private View timeShiftLayout;
    private long lastFrameCheckTime;
    private PopupWindow panoramaPopup;
    protected RelativeLayout videoLayout;
    private View monitoringLayout;
    private PopupWindow resolutionPopup;
    /**
     * playMode is the playback speed factor (1, 2, 4 or 8), starting at 1x.
     */
    protected int playMode = 1;
    private TextView halfProgressText;
    private TextView monitoringTimeText;
    /**
     * Guards the one-time view-outcome statistic. Whichever comes first sets it: success
     * (receiveVideoInfoChanged), no connection after 15 s (timeoutCheckRunnable) or a bad close
     * (onDestroyView). Later outcomes are then skipped.
     */
    private boolean closeReported;
    private TextView qualityLabel;
    /**
     * Frame time in ms of the last progress push from decodeCallback. Each decoded frame is
     * compared against it to throttle seek-bar updates.
     */
    private long frameTs;
    private View qualityLayout;
    private long talkStartTime;
    private View batteryLayout;
    private boolean isRecording;
    private View speedLayout;
    /**
     * Set to true at the end of onViewCreated and to false in onDestroyView.
     */
    public boolean connected = false;
    protected boolean isPortrait = true;
    protected boolean isPlaybackMode = false;
    SensorManager sensorManager = null;
    boolean inPeakPeriod = false; //是否在高峰时段内
    /**
     * Result of the last updateReduceResolution draw. While it is true, setP2pResolution sends 2
     * whatever mode was asked for, and resumeCamera does the same for type 2 cameras.
     */
    boolean isReduceResolution = false;
    /**
     * Current camera step, written only through setCameraState. 3 means video is flowing, 6 ends
     * the 5-second check loops, and 6 or 7 make the error callbacks return early.
     */
    private int playState = 0;
    private boolean isFullScreen = false;
    private boolean isTalking = false;
    private boolean isMuted = false;
    /**
     * Cleared by setPlaybackActive(false). isPlaying() also needs playState 3, so both conditions
     * must hold to report playback.
     */
    private boolean isPlaying = true;
    /**
     * Set when playback started from an alert time, either through the alert_time extra or through
     * a 1002 activity result.
     */
    private boolean isAlertVideo = false;
    /**
     * Lens-cover state taken from the frame flags; receiveVideoFrameData turns it on at the first
     * covered frame and off after a run of clear frames.
     */
    private boolean isCovered = false;
    /**
     * True while the user drags the seek bar (onDragStateChanged). Frame-driven progress updates
     * are held back meanwhile so they do not move the bar under the finger, and resumeAfterSeek
     * does nothing.
     */
    private boolean isStopped = false;
    /**
     * Set when a seek is queued and cleared when the new stream's video info arrives. While it is
     * true, frame-driven progress updates are skipped.
     */
    private boolean isScrolling = false;
    /**
     * True while checkNetworkRate has an open sample. receiveVideoFrameData counts frames into
     * frameCount only then.
     */
    private boolean isChecking = false;
    private int playSpeed = 1;
    /**
     * Resolution choice: 0 auto, 1 high, 2 normal, as labelled by updateResolutionUi.
     * onDestroyView saves it into deviceInfo.resolution when it differs from the stored value.
     */
    private int hdMode = 0;
    private boolean willHide = false;
    /**
     * Counts stalled-video reports in checkTimeouts. It runs from 1 to 4 and then goes back to 0.
     */
    private int flowRetryCount = 0;
    private boolean isBatteryTipShown = false;
    private boolean currentMusic = false;
    private int panelPosition = 0;
    private boolean deviceSupportsMotion = false;
    private boolean isPanelShown = false;
    private int frameRate = 15;
    private DeviceUpdateInfo updateInfo = new DeviceUpdateInfo();
    private double sensorX = 0.0;
    private double sensorY = 0.0;
    private int sensorStep = 0;
    private boolean isSensorRegistered = false;
    private boolean isLandscape = false;
    private long lastClickTime = 0L;
    private long lastRefreshTime = 0L;
    private volatile short frameSequence = 0;
    /**
     * Cleared when the user closes the battery tip. After that, scheduleBatteryTip returns at once
     * for the rest of this fragment's life.
     */
    private boolean isBatteryTipEnabled = true;
    private boolean isPlaybackStarted = false;
    /**
     * Permission set checked by press-to-talk; a missing grant is requested with request code 108.
     */
    private String[] audioPermissions = {"android.permission.RECORD_AUDIO"};
    /**
     * Both permissions are needed before a snapshot or a recording starts. Without them onClick
     * only shows a toast and does not ask for them.
     */
    private String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * One-time flag for the monitoring hint toast in checkStartupState. Closing the monitoring tip
     * also clears it, so the toast is then never shown.
     */
    private boolean hintPending = true;
    private boolean isZoomed = false;
    private boolean isWhiteLightOn = false;
    private boolean showResolutionTip = true;
    private boolean[] panelLocked = new boolean[]{false, false, false};
    Runnable realtimeStateRunnable = new Runnable() {
        @Override
        public void run() {
            pollRealtimeState();
        }
    };
    /**
     * Posted 15 s after onViewCreated. If no view outcome has been reported by then and a camera
     * exists, it reports a not-connected event and marks the outcome as reported, so the later
     * success or bad-close reports are skipped.
     */
    private Runnable timeoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!closeReported && camera != null) {
                StatisticHelper.onCameraViewEvent(getActivity(),
                        StatisticHelper.CameraViewEvent.ERROR_NOTCONNECT,
                        deviceInfo.model, camera.getCameraTypeDes(), camera.getUID());
                closeReported = true;
            }
        }
    };
    /**
     * Wall-clock ms of the last received video frame, or -1 while loading. checkTimeouts treats a
     * gap over 60 s as a stalled stream. showProgressBar, dismissProgressBar and resetPlayerState
     * set it back to -1.
     */
    private long lastDecodedTime = -1L;
    /**
     * Decoder callbacks handed to videoPlayer.init. The hardware-exception path re-initialises the
     * same player with hard decoding off.
     */
    private HardDecodeExceptionCallback hardDecodeExceptionCallback = new HardDecodeExceptionCallback() {
        @Override
        public void onDecodePerformance(long performance) {
            decodePerformance = performance;
        }

        @Override
        public void onHardDecodeException(Exception exception) {
            // Fall back to software decoding
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // Clear, pause, re-init, resume: the view is wiped and playback paused before
                    // init swaps the decoder, then playback resumes with the same two callbacks
                    // attached.
                    videoPlayer.clearView();
                    videoPlayer.pause();
                    videoPlayer.init(getActivity(), false, deviceInfo.model, hardDecodeExceptionCallback, decodeCallback);
                    videoPlayer.resume();
                }
            });
        }

        @Override
        public void onOtherException(final Throwable throwable) {
            // Other decoder errors are only reported as statistics, with the phone model and the
            // error text, and only while the fragment is active.
            doInUI(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        StatisticHelper.onHardDecodeError(getActivity(), Build.MODEL, throwable.toString());
                    }
                }
            });
        }
    };
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onHandleMessage runs first for every message. The codes below are 10000 and 10001
            // with a saved file path for the album popup, 10002 with a string resource id for a
            // message, and 10010 to open the floating window.
            onHandleMessage(msg);
            switch (msg.what) {
                // Sent by loadThumbnail after a recording. The true value reaches the popups as
                // their isVideo flag, so the popup says a video was saved and opens the video
                // album.
                case 10000:
                    showPopup((String) msg.obj, true);
                    dismissLoading();
                    break;
                // Sent by fetchThumbnail after a snapshot; false selects the photo wording and the
                // photo album.
                case 10001:
                    showPopup((String) msg.obj, false);
                    dismissLoading();
                    break;
                case 10002:
                    getHelper().showMessage((Integer) msg.obj);
                    dismissLoading();
                    break;
                // Sent from onActivityResult once overlay permission has been granted in system
                // settings.
                case 10010:
                    showSuspendWindow();
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable removeHintRunnable = new Runnable() {
        @Override
        public void run() {
            removeHintView();
        }
    };
    private Runnable fasterTipRunnable = new Runnable() {
        @Override
        public void run() {
            showVideoFasterTip();
        }
    };
    private int frameCount = 0;
    private long connectTimeout = 20000L;
    private long reconnectDelay = 30000L;
    private int lostFrameCount = 0;
    private AVFrame pendingFrame = null;
    private boolean isFirstFrame = false;
    private LinkedList<Float> frameRateHistory = new LinkedList<>();
    private boolean isSeeking = false;
    private boolean isEventLoading = false;
    private boolean isEventLoaded = false;
    private boolean fingerScaled = false;
    private Bundle pendingArguments = null;
    /**
     * Sends a region of interest to the camera on zoom-resolution devices. onScreenWindowChanged
     * stores the latest geometry in pendingArguments and re-posts this Runnable 1 s later, so a
     * burst of window changes sends only the last one.
     */
    private Runnable resolutionRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingArguments == null) return;
            boolean isFinger = pendingArguments.getBoolean("isFinger");
            int width = pendingArguments.getInt("width");
            int height = pendingArguments.getInt("height");
            int x1 = pendingArguments.getInt("x1");
            int y1 = pendingArguments.getInt("y1");
            int x2 = pendingArguments.getInt("x2");
            int y2 = pendingArguments.getInt("y2");
            // Six surface sizes map to types 1 to 6. For example, a 1280x720 surface without a
            // finger gesture ends as type 5 with the rectangle (0, 0, 1280, -720).
            int type = -1;
            if (width == 720 && height == 480) {
                type = 1;
            } else if (width == 720 && height == 576) {
                type = 2;
            } else if (width == 320 && height == 240) {
                type = 3;
            } else if (width == 640 && height == 360) {
                type = 4;
            } else if (width == 1280 && height == 720) {
                type = 5;
            } else if (width == 1920 && height == 1080) {
                type = 6;
            }
            // Without a finger gesture the whole frame is the region of interest
            if (!isFinger) {
                x1 = 0;
                y1 = 0;
                x2 = width;
                y2 = 0 - height;
            }
            // Any other surface size leaves type at -1, so nothing is sent for it.
            if (type != -1) {
                AntsLog.d("CameraPlayerActivity", "mScreenWindowChangedRunnable:" + width + "," + height
                        + ", (" + x1 + "," + y1 + "," + x2 + "," + y2
                        + "), resolution:" + type);

                camera.getCommandHelper().setROIRect(type, 0, x1, y1, x2, y2);
            }
        }
    };
    private int historyEventCount = 0;
    /**
     * Events collected by loadEvents across the parts of one getEvents reply, and cleared at the
     * start of each load. onProgressScrolled only seeks when this list is not empty.
     */
    private ArrayList<CameraHistorySeekBarOrigin.Event> historyEvents = new ArrayList<>();
    /**
     * Posted by loadEvents 60 s after each load, so the event marks reload every minute.
     * pausePlayback removes it.
     */
    private Runnable deviceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadEvents();
        }
    };
    /**
     * Wall-clock ms shared by onVideoFrame and onProgressScrolled. onVideoFrame uses it as the
     * time of the last record-timer tick and then as "now" for the frame-age check.
     */
    private long createdTime = new Date().getTime();
    /**
     * Seek-bar position from the previous tracking update. onProgressChanged compares it with the
     * new position to choose the left or the right arrow.
     */
    private long changingProgress = -1L;
    private DecodeOneVideoFrameCallback decodeCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(VideoFrame videoFrame) {
            // The frame timestamp is multiplied by 1000 before it is compared and passed to
            // onProgressChanged. Both the check and the write of frameTs happen on the UI
            // thread.
            final long timestamp = videoFrame.timeStamp * 1000L;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is pushed at most once per 1000 units, and never while stopped or
                    // while the user scrolls the bar. With frameTs at 5000, a frame at
                    // 5400 is skipped and one at 6000 updates. The gap uses abs, so a backward
                    // jump of 1000 or more also updates.
                    if (Math.abs(timestamp - frameTs) >= 1000L && !isStopped && !isScrolling) {
                        onProgressChanged(timestamp, false);
                        frameTs = timestamp;
                    }
                }
            });
        }
    };
    private long startTime = -1L;
    private int seekCount = 0;
    private long endTime = -1L;
    /**
     * Runs restartUi, which slides the landscape toolbar, the control bar and the side buttons
     * out. The connect timeout and pausePlayback remove it from the handler.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            restartUi();
        }
    };
    /**
     * The connect-retry timer: receiveConnectingProgress posts it after connectTimeoutMs, and the
     * progress, frame and video-info callbacks and pausePlayback2 remove it.
     */
    private Runnable retryConnectRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPasswordAndConnect(true);
        }
    };
    /**
     * Armed by resumePlayback for reconnectDelay. Every connect-progress report and every frame or
     * video-info callback removes it. If it still runs, the camera is disconnected and
     * handleCameraError gets (-3003, -1000), which shows the network-failed text followed by
     * "(-3003)".
     */
    private Runnable connectTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            AppLogger.errorTagged("CameraPlayerActivity", "connect timed out ");
            getHandler().removeCallbacks(hideControlsRunnable);
            camera.disconnect();
            handleCameraError(-3003, -1000);
        }
    };
    /**
     * Runs the seek stored in lastSeekTime. seekPlayback posts it at once and onProgressScrolled 1
     * s later; both remove any earlier copy first, so only the last request runs.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            resumeAfterSeek(lastSeekTime);
        }
    };
    /**
     * Portrait and landscape entries share their case. The label and playMode change first, then
     * the command is sent with reload set to true, which clears the player and shows the loading
     * text.
     */
    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.dorvania.yicamera.R.id.tv1X:
                case com.dorvania.yicamera.R.id.tv1X_land:
                    updatePlaySpeedUi(1);
                    setPlaySpeedP2P(1, true);
                    break;
                case com.dorvania.yicamera.R.id.tv2X:
                case com.dorvania.yicamera.R.id.tv2X_land:
                    updatePlaySpeedUi(2);
                    setPlaySpeedP2P(2, true);
                    break;
                case com.dorvania.yicamera.R.id.tv4X:
                case com.dorvania.yicamera.R.id.tv4X_land:
                    updatePlaySpeedUi(4);
                    setPlaySpeedP2P(4, true);
                    break;
                case com.dorvania.yicamera.R.id.tv8X:
                case com.dorvania.yicamera.R.id.tv8X_land:
                    updatePlaySpeedUi(8);
                    setPlaySpeedP2P(8, true);
                    break;
                default:
                    break;
            }
            // Runs after the switch, so even a tap whose id matches no case closes the resolution
            // and speed popups.
            dismissPopups();
        }
    };
    /**
     * Each choice sets the label, draws a new reduce decision, sends the resolution with a reset
     * and stores the choice under CAMERA_PLAYER_HD, which startCamera reads on the next start.
     */
    private View.OnClickListener resolutionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == com.dorvania.yicamera.R.id.tvAuto) {
                updateResolutionUi(0, true);
                // The reduce draw comes before setP2pResolution, so that call sees the new
                // isReduceResolution and may send 2 in place of the picked mode.
                updateReduceResolution(inPeakPeriod, cameraSettings, true);
                setP2pResolution(0, true);
                dismissPopups();
                PreferenceHelper.getInstance().putInt("CAMERA_PLAYER_HD", 0);
                // showHintPopup stores the key as true, so the auto hint and the high hint each
                // appear once until that preference is cleared.
                if (!PreferenceHelper.getInstance().getBoolean("FRIST_SET_CAMERA_PLAYER_AUTO")) {
                    showHintPopup(qualityLabel, getString(com.dorvania.yicamera.R.string.camera_player_AUTO),
                            false, "FRIST_SET_CAMERA_PLAYER_AUTO");
                }
            } else if (id == com.dorvania.yicamera.R.id.tvHigh) {
                updateResolutionUi(1, true);
                updateReduceResolution(inPeakPeriod, cameraSettings, true);
                setP2pResolution(1, true);
                dismissPopups();
                PreferenceHelper.getInstance().putInt("CAMERA_PLAYER_HD", 1);
                if (!PreferenceHelper.getInstance().getBoolean("FRIST_SET_CAMERA_PLAYER_HD")) {
                    showHintPopup(qualityLabel, getString(com.dorvania.yicamera.R.string.camera_player_HD),
                            false, "FRIST_SET_CAMERA_PLAYER_HD");
                }
            } else if (id == com.dorvania.yicamera.R.id.tvNormal) {
                updateResolutionUi(2, true);
                updateReduceResolution(inPeakPeriod, cameraSettings, true);
                setP2pResolution(2, true);
                dismissPopups();
                PreferenceHelper.getInstance().putInt("CAMERA_PLAYER_HD", 2);
            }
        }
    };
    private int hintShowCount = 0;
    /**
     * Started by scheduleLiveCheck from resumePlayback and stopped by cancelLiveCheck. It re-posts
     * itself every 5 s until playState is 6.
     */
    private Runnable liveCheckRunnable = new Runnable() {

        @Override
        public void run() {
            checkTimeouts();

            if (playState != 6) {
                uiHandler.postDelayed(liveCheckRunnable, 5000L);
            }
        }
    };
    /**
     * Hold-to-talk for speakButton and fullScreenTalkButton: pressing starts speaking, releasing
     * stops it and turns listening back on. isTalking filters repeated down or up events so each
     * press pairs with one release.
     */
    private View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                AntsLog.d("touch", "down");
                try {
                    if (isTalking) {
                        return true;
                    }
                    // Without the audio permission the press only requests it with code 108 and
                    // isTalking stays false, so the matching release returns early.
                    if (permissionHelper.hasPermissions(audioPermissions)) {
                        beginTalk();
                        isTalking = true;
                        StatisticHelper.onCallModeEvent(getActivity(), StatisticHelper.CallMode.TALKBACK);
                    } else {
                        permissionHelper.requestPermissions(getContext(), 108, null, audioPermissions);
                    }
                } catch (Exception e) {
                    AntsLog.d("CameraPlayerActivity", "speak down error:" + e.toString());
                }
            } else if (action == MotionEvent.ACTION_UP) {
                AntsLog.d("touch", "speak up");
                try {
                    if (!isTalking) {
                        return true;
                    }
                    // isTalking is cleared first so a late second release returns early.
                    // startVoiceTalk then turns listening on if it was off, so the camera is heard
                    // again after talking.
                    isTalking = false;
                    stopTalk();
                    startVoiceTalk();
                } catch (Exception e) {
                    AntsLog.d("CameraPlayerActivity", "speak up error:" + e.toString());
                }
            }
            // Every event is consumed, so the button also receives the release that ends the talk.
            return true;
        }
    };
    /**
     * Built in the constructor and posted last in onDestroyView, after the handler has been
     * cleared.
     */
    private Runnable finishRunnable;
    /**
     * Set from checkFirmwareUpdate's reply. Devices in cloud service without cloud support get the
     * cloud wording in the update prompt and one extra prompt.
     */
    private boolean deviceSupportsCloud;
    //直播为true
    protected boolean isLive = true;
    /**
     * True in the landscape layout. It chooses popup positions and decides whether recording and
     * talk hide the control bar.
     */
    protected boolean fullScreen;
    private PopupWindow speakPopup;
    protected ImageButton landscapeVoiceButton; //横屏下语音按钮
    private TextView resolutionText;
    private boolean charging;
    /**
     * Local audio playback state. The camera's own listening also stays on while recording, which
     * is why stopListeningMode leaves the camera stream alone during a recording.
     */
    private boolean isListening = false;
    private String cameraName;
    /**
     * Starts from deviceInfo.daylightSaving. requestDeviceInfo sets it to true for devices that
     * report UTC time and to false otherwise, and every TimeUtil conversion between phone and
     * device time takes it.
     */
    private boolean isDaylightSaving = false;
    private View bufferingView;
    /**
     * Posted by showVideoFasterTip to remove the tip 5 s later; removeHintView cancels it.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            removeHintView();
        }
    };
    // events
    private int eventCount = 0;
    /**
     * Player inside the floating window, taken from AppUtils in showSuspendWindow. While that
     * window shows, frames and preview bitmaps go here instead of to videoPlayer.
     */
    private AntsVideoPlayer3 secondaryPlayer;
    private int progressChangeCount = 0;
    private long pendingSeekTime = -1;
    private int pendingSeekCount = 0;
    // Refreshes the status every 5 seconds until the connection state reaches 6
    private Runnable statusCheckRunnable = new Runnable() {
        @Override
        public void run() {
            requestDeviceInfo();
            if (playState != 6) {
                uiHandler.postDelayed(CameraPlayerFragment.this.statusCheckRunnable, 5000L);
            }
        }
    };
    private Runnable pendingRunnable;
    private ImageView thumbnailView;
    private PopupWindow portraitSnapPopup;
    private PopupWindow landscapeSnapPopup;
    private View bottomPanel;
    protected RelativeLayout rootLayout;
    protected View buttonsWrap;
    protected int playerHeight;
    protected CameraSettingListener cameraConfig;
    private String liveVideoLabel;
    private String playbackLabel;
    private View overlayView;
    private boolean[] panelVisibility = new boolean[]{false, false, false};
    protected RelativeLayout contentLayout;
    /**
     * Last network tip type, 0 for none. Layout changes show it again through
     * showNetworkTip(errorState), and closing the tip or letting it time out resets it to 0.
     */
    private int errorState;
    /**
     * Start of alert playback in device time, from the alert_time extra. initCamera passes it to
     * setStartPlayTime, and resumePlayback hands it to the host when not live.
     */
    protected long alertTime;
    /**
     * Set when initCamera connects and cleared in onDestroyView. startCamera, resumeCamera and
     * resumePlayback's restart switch do nothing without it.
     */
    private boolean needsReconnectTimer = false;
    private View normalResolutionView;
    private View highResolutionView;
    private View autoResolutionView;
    private View speed1xPortraitView;
    private View speed2xPortraitView;
    private View speed4xPortraitView;
    private View speed8xPortraitView;
    private View speed1xLandscapeView;
    private View speed2xLandscapeView;
    private View speed4xLandscapeView;
    private View speed8xLandscapeView;
    private ImageButton speakButton;
    private ImageButton landscapeCaptureButton;
    private ImageButton talkButton2;
    private ImageButton goLiveButton2;
    private ImageButton landscapeRecordButton;
    private ImageButton fullScreenRecordButton;
    private View coverLayout;
    protected RelativeLayout controlBar;
    private TextView progressTimeText;
    /**
     * Set by pausePlayback and by privacy-mode frames, and cleared after more than 100 later
     * non-private frames. While it is set, another private frame shows no new tip.
     */
    private boolean isPausedByUser = false;
    /**
     * Once true, the session-mode resolution check in receiveConnectingProgress and startCamera is
     * not repeated. updateReduceResolution also sets it when the session reports a mode.
     */
    private boolean hasSessionMode = false;
    private boolean pendingSwitch = false;
    /**
     * Wall-clock ms when loading began, or -1 when not loading. checkTimeouts reports a timeout
     * once 30 s have passed.
     */
    private long seekTimestamp = -1L;
    Runnable refreshPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPlayer();
        }
    };
    private Runnable pendingTaskRunnable = new Runnable() {
        @Override
        public void run() {
            runPendingTask();
        }
    };
    private Runnable scheduledTaskRunnable = new Runnable() {
        @Override
        public void run() {
            runScheduledTask();
        }
    };
    private Runnable deferredTaskRunnable = new Runnable() {
        @Override
        public void run() {
            runDeferredTask();
        }
    };
    // polls every 5 seconds until the camera state becomes 6
    private Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            pollRealtimeState();
            if (playState != 6) {
                uiHandler.postDelayed(CameraPlayerFragment.this.statusPollRunnable, 5000L);
            }
        }
    };
    private ImageView previewView;
    private Runnable batteryTipRunnable;
    private ImageView seekLeftIcon;
    private View mainPanel;
    /**
     * elapsedRealtime at the start of recording. updateElapsedTime counts from it, and
     * onRecordInfo deletes recordings that ended within 2000 ms of it.
     */
    private long recordStartTime;
    /**
     * Dot beside the record time. updateElapsedTime toggles it 400 ms after each tick, so it
     * blinks while recording.
     */
    private View blinkingDot;
    private TextView elapsedText;
    protected boolean isLive2 = true;
    boolean inPeakPeriodFlag = false;
    boolean isReduceResolutionFlag = false;
    private int playStateValue = 0;
    /**
     * False after pausePlayback and true again after resumeStreaming. pausePlayback2 saves the
     * last snapshot only while it is true and a frame exists.
     */
    private boolean autoRecover = true;
    /**
     * True while two-way talk is on. It keeps the seek bar locked and the full-screen control bar
     * hidden.
     */
    private boolean inTalkMode = false;
    /**
     * Running total of received megabytes, added in updateBitrate only in state 3. onDestroyView
     * adds it to the day's stored statistic when it is above zero.
     */
    private double accumulatedDuration = 0.0;
    /**
     * Running sum of the KB/s values shown by updateBitrate; sampleCount counts them.
     */
    private double totalKbps = 0.0;
    private int sampleCount = 0;
    Runnable autoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            pollRealtimeState();
        }
    };
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            showVideoFasterTip();
        }
    };
    /**
     * Reconnects since the last frame. receiveConnectingProgress gives up once it exceeds 2, and
     * every frame or video-info callback sets it back to 0.
     */
    private int retryCount = 0;
    private boolean isChecking2 = false;
    private AudioProcessor audioProcess; //声音处理器
    private ImageView signalIcon;
    private ImageView batteryLevelView;
    private TextView hintText;
    private TextView modeText;
    private PopupWindow talkPopup;
    /**
     * Guard shared by beginTalk and stopTalk, so the camera gets one start and one stop per talk.
     */
    private boolean isSpeaking = false;
    private boolean isReconnecting = false;
    private int resolutionLevel = 0;
    private View maskView;
    private AVFrame snapshotFrame;
    private boolean isInitialized;
    private boolean controlBarWasVisible = false;
    private int targetFrameRate = 15;
    /**
     * True while the echo-cancel check for a talk runs. Further talk taps only show a toast, and
     * disableTalkState keeps the audio processor alive meanwhile.
     */
    private boolean audioCertifying = false;
    /**
     * Delay of retryConnectRunnable after each progress report below 100. 20 s without new
     * progress triggers a password refresh and a reconnect.
     */
    private long connectTimeoutMs = 20000L;
    /**
     * Keeps the low-performance toast to one showing per fragment.
     */
    private boolean performanceWarningShown = false;
    private Disposable playbackDisposable;
    protected int cameraStatus;
    /**
     * Set by requestDeviceInfo: false when tfstat is 5, true otherwise. While it is true, player
     * taps may slide the seek panel and a 1002 result starts playback at once; while it is false,
     * the landscape control bar stays hidden.
     */
    private boolean alertPending = false;
    /**
     * Passed inverted to setSeekBarShift when the player is tapped. updateConnection sets it and
     * setupPortraitLayout resets it to false.
     */
    private boolean isConnected = false;
    private ImageView snapshotView;
    private Runnable timelineRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeline();
        }
    };
    private long enterTime = new Date().getTime();
    private Runnable hideToolbarsRunnable = new Runnable() {
        @Override
        public void run() {
            hideLandscapeToolbar();
        }
    };
    private TextView speedText2;
    private ImageView batteryLevelIcon;
    private ImageView closeLiveTimeTipButton;
    protected AntsVideoPlayer3 mPlayer;
    private TextView durationText;
    protected ImageView timelapseImage;
    private ImageButton landscapeTalkButton;
    private View modeBarView;
    private TextView dateText;
    protected int mPlayerHeight;
    private ImageView bottomViewImg;
    protected boolean mFullScreen;
    private View recordLayout;
    private TextView portraitResolutionText;
    /**
     * Set only at a forced-landscape start, when the device info reports a tfstat other than 5.
     * updateBottomBar shows the full-screen seek bar only while it is true.
     */
    private boolean showCameraHint = false;
    private boolean seekBarShifted = false;
    Runnable refreshStateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshState();
        }
    };
    private Runnable pendingCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkStartupState();
        }
    };
    private long timeoutMillis = 20000L;
    private Runnable updateConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            updateConnection(true);
        }
    };
    protected ImageView loadingAnimView;
    private ImageView previewImage;
    private PopupWindow popupWindow;
    /**
     * Flips on each tap in full screen: while false the next tap hides the bars, while true it
     * shows them. While it is true, onProgressChanged leaves halfProgressText unchanged.
     */
    private boolean halfFullScreenSeek = false;
    /**
     * Wall-clock ms when the current talk started; the tap that ends the talk reports the
     * difference.
     */
    private long lastPlayTime = 0;
    private long lastPauseTime = 0;
    /**
     * Set to false when the camera reports stop-speaking mode 0. The echo-check path on a talk tap
     * for isMstarChip devices needs it true.
     */
    private boolean audioModeAuto = true;
    private String[] recordAudioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * True when the last orientation change was requested by a full-screen button.
     * onConfigurationChanged reports it with the change and clears it.
     */
    private boolean fullScreenPending;
    /**
     * Set once the pinch scale, truncated to one decimal, drops to 0.6 or below.
     */
    private boolean isMotionEnabled = false;
    /**
     * True for owners and admins of the device, set in onViewCreated.
     */
    protected boolean hasPrivilege 		= false;
    private View bottomBar;
    private long viewStartTime;
    private boolean hasSdCard = false;
    /**
     * Clear frames counted after a cover was detected; see receiveVideoFrameData.
     */
    private int coveredFrameCount = 0;
    /**
     * Non-private frames counted after privacy mode was detected; see receiveVideoFrameData.
     */
    private int privacyFrameCount = 0;
    // how many more connection errors are still reported to statistics
    private int errorReportsLeft = 15;
    /**
     * Codec id of the last video frame. While recording, frames with id 81 go to FFMuxing and all
     * others to MP4Recorder.
     */
    private volatile short codecId = 0;
    /**
     * Wall-clock ms at onViewCreated. The connect-time statistic counts from it, and cover
     * detection waits until 5 s have passed since it.
     */
    private long connectStartTime;

    /**
     * Only builds finishRunnable. The real setup waits for onAttach and onViewCreated, which have
     * the activity, the arguments and the views.
     */
    public CameraPlayerFragment() {
        new Intent();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                // Battery, doorbell and outdoor devices drop their cached camera from
                // CameraFactory when the view is destroyed, unless listening mode is on.
                if (AppUtils.isListeningMode()) return;
                if (deviceInfo != null && (deviceInfo.isBatteryDevice() || deviceInfo.isDoorbellDevice() || deviceInfo.isOutdoorDevice())) {
                    CameraFactory.removeCamera(deviceInfo.uid);
                }
            }
        };
    }

    /**
     * Creates the permission helper for the host and keeps the host as cameraConfig when it
     * implements CameraSettingListener. Without such a host, onResume never starts playback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        permissionHelper = PermissionHelper.create(activity);
        if (activity instanceof CameraSettingListener) {
            cameraConfig = (CameraSettingListener) activity;
        }
    }

    /**
     * Subscribes to the recording-state and time-lapse events before any view exists; AutoDispose
     * ties both subscriptions to the fragment's scope provider.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_player, container, false);
    }

    /**
     * Runs the whole setup in a fixed order: device lookup, alert-time mode, player and camera,
     * views, the network tip, the pincode and share checks, the peak-hour resolution config, the
     * timers and finally the recorder listener.
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        this.deviceUid = getArguments().getString("uid");
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(deviceUid);
        // An unknown uid finishes the activity. The placeholder keeps deviceInfo non-null for the
        // lifecycle callbacks that may still run.
        if(deviceInfo == null){
            deviceInfo = new DeviceInfo();
            getActivity().finish();
            return;
        }
        hasPrivilege 	= deviceInfo.isOwner() || deviceInfo.isAdmin();
        hdMode = deviceInfo.resolutionMode;
        isDaylightSaving = deviceInfo.daylightSaving;
        // An alert_time extra switches to playback. The time is converted to device time, and
        // isLive false makes initCamera call setStartPlayTime with it.
        long alertTimeExtra = getActivity().getIntent().getLongExtra("alert_time", -1);
        if (alertTimeExtra != -1) {
            alertTimeExtra = TimeUtil.toDeviceTime(alertTimeExtra, isDaylightSaving);
            isAlertVideo = true;
            alertTime = alertTimeExtra;
            isLive = false;
        }
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        videoPlayer = (AntsVideoPlayer3) root.findViewById(R.id.videoPlayer);
        // initPlayer must come first: it sets mPlayer and creates the camera, and initViews reads
        // both.
        initPlayer();
        initViews(root);
        // On a mobile network this only shows tip 1; the resolution itself is chosen later in
        // startCamera.
        downgradeResolution();
        checkPincode();
        checkCameraRight();

        // Peak-period data must be loaded before any resolution choice, because
        // updateReduceResolution reads cameraSettings.
        loadP2pResolution();
        viewStartTime = -1;
        closeReported = false;
        // Start of the connect clock. The connect-time statistic and the 5 s wait before cover
        // detection count from here, and the 15 s no-connection report is armed right after.
        connectStartTime = System.currentTimeMillis();
        uiHandler.postDelayed(timeoutCheckRunnable, 15000);
        needTransparent = false;
        // Shared devices (shareType not 0) report the visit; the reply is only logged.
        if (deviceInfo.shareType != 0) {
            DeviceCloudManager.getInstance().uploadVisitRecord(deviceUid, new DeviceCloudManager.Callback<Boolean>(){
                @Override
                public void onResult(boolean isSuccess, int errorCode, Boolean content) {
                    if (isSuccess) {
                        AntsLog.d("CameraPlayerActivity", " upload visit record success");
                    }
                }
            });
        }

        // View work in these recorder callbacks goes through runOnUiThread or uiHandler messages.
        MP4Recorder.getInstance().setRecordListener(new MP4Recorder.RecordListener() {
            @Override
            public void onRecordError(int code, String path) {
                // Ignored once the fragment has no activity. Otherwise it undoes startRecording:
                // failure message, camera listening off unless the user is listening, auto
                // resolution back, seek bar and record icons reset, and the record panel hidden.
                if(getActivity() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uiHandler.sendMessage(uiHandler.obtainMessage(10002, Integer.valueOf(R.string.camera_record_fail)));
                            if (!isListening) {
                                camera.stopListening();
                            }
                            if(hdMode == 0 && !deviceInfo.isFixedResolution()) {
                                setP2pResolution(0, false);
                            }
                            setSeekBarEnabled(true);
                            recordButton.setImageResource(R.drawable.ic_record_start);
                            landscapeRecordButton.setBackgroundResource(R.drawable.ic_h_record_start);

                            mainPanel.setVisibility(View.INVISIBLE);
                            // The control bar comes back only in full screen, with an SD card,
                            // outside talk mode, and with the panel present and enabled.
                            if (hasSdCard && fullScreen && !inTalkMode && deviceInfo.hasControlPanel()) {
                                if (deviceInfo.isControlPanelEnabled()) {
                                    controlBar.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onRecordInfo(int code, String path) {
                // A recording shorter than 2000 ms is deleted with a toast. For example, a start
                // at 10,000 ms and an end at 11,500 ms gives 1,500 ms, so the file goes.
                if(SystemClock.elapsedRealtime() - recordStartTime < 2000L){
                    MP4Recorder.getInstance().deleteTrashFile(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getHelper().showToast(R.string.camera_record_too_short);
                        }
                    });
                }else {
                    // Otherwise a non-empty path goes to the album and its thumbnail popup, and an
                    // empty path shows the failure message.
                    if (!TextUtils.isEmpty(path)) {
                        onRecordSaved(path);
                    }
                    else {
                        uiHandler.sendMessage(uiHandler.obtainMessage(10002, Integer.valueOf(R.string.camera_record_fail)));
                    }
                }
            }
        });

        connected = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending handler tasks are dropped first, so only one retryConnectRunnable is queued. With
        // the default delay it runs after 30 s.
        getHandler().removeCallbacksAndMessages(null);
        // Playback resumes only with a CameraSettingListener host. The 30 s retry timer is armed
        // first, so a resume that never connects still retries.
        if (cameraConfig != null) {
            getHandler().postDelayed(retryConnectRunnable, reconnectDelay);
            resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pausePlayback2 stops recording, the stream or its handover to the floating window, and
        // the connect timers.
        pausePlayback2();
    }

    @Override
    public void onStop() {
        super.onStop();
        AntsLog.d("CameraPlayerActivity", "------------------- = onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown runs in order: audio and talk, statistics, listener and camera, resolution
        // save, players, receiver and handlers, success counter, subscriptions, and last the
        // finish task.
        stopListeningMode();
        // isMstarChip devices write talk audio through the audio player and the processor, and
        // both are released here.
        if (deviceInfo.isMstarChip()) {
            audioPlayer.stopMstarAudioWrite();
            if (audioProcess != null) audioProcess.release();
            audioProcess = null;
        }
        if (secondaryPlayer != null) {
            secondaryPlayer = null;
        }
        needsReconnectTimer = false;
        // Data counted during the session is merged into the stored daily statistic.
        if (accumulatedDuration > 0) {
            saveDeviceStatistics();
        }
        // No outcome has been reported, so the window closed before either video or an error, and
        // it counts as a bad close.
        if (!closeReported && camera != null) {
            StatisticHelper.reportCameraViewEvent(getContext(), StatisticHelper.CameraViewEvent.BAD_CLOSEWINDOE,
                    deviceInfo.model, camera.getCameraTypeDes(), camera.getUID());
            closeReported = true;
        }
        if (camera != null) {
            // stopCamera runs only when removeAntsCameraListener reports that this fragment was
            // removed as a listener.
            if (camera.removeAntsCameraListener(this)) {
                stopCamera();
            }
        }
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
        // A changed resolution choice is written to the device record so it is used next time.
        if (deviceInfo != null && hdMode != deviceInfo.resolution) {
            AntsLog.d("CameraPlayerActivity", "save resolution:" + hdMode);
            deviceInfo.resolution = hdMode;
            AppDataBase.getInstance(getContext()).updateDevice(deviceInfo);
        }

        if (audioPlayer != null) {
            audioPlayer.release();
        }

        if (videoPlayer != null) {
            videoPlayer.setOnMotionClickListener(null);
            videoPlayer.setOnDataRateChangedListener(null);
            videoPlayer.setOnPizJumpListener(null);
            videoPlayer.release();
            videoPlayer = null;
        }
        unregisterStateReceiver();
        uiHandler.removeCallbacksAndMessages(null);
        getHandler().removeCallbacksAndMessages(null);
        // A frame arrived during this session, so COUNT_OF_SUCCESS_CONNECT goes up by one; for
        // example, a stored 4 becomes 5.
        if (currentFrame != null) {
            int successCount = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0);
            PreferenceHelper.getInstance().putInt("COUNT_OF_SUCCESS_CONNECT", ++successCount);
            AntsLog.d("CameraPlayerActivity", "receiveConnectSuccess-->countOfSuccessConnect:" + successCount);
        }

        connected = false;
        disposeSubscriptions();
        // The handler is cleared once more right before finishRunnable is posted, so that task is
        // the only one left queued.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().post(finishRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled: 1001 from the pincode screen, 1002 with an alert time,
        // and 2021 from the overlay-permission settings.
        if (requestCode == 1001) {
            // Pincode passed: the camera gets the stored password if it differs. Any other result
            // closes the player.
            if (resultCode == Activity.RESULT_OK) {
                if (!camera.isSamePasswrod(deviceInfo.password)) {
                    camera.updatePassword(deviceInfo.password);
                }
            } else {
                getActivity().finish();
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                long time = data.getLongExtra("alert_time", -1);
                // An alert time becomes play time. With alertPending set, playback starts there at
                // once; otherwise only isAlertVideo is set.
                if (time != -1L) {
                    long playTime = TimeUtil.toPlayTime(time, isDaylightSaving);
                    if (alertPending) {
                        isLive = false;
                        camera.setStartPlayTime(playTime);
                    } else {
                        isAlertVideo = true;
                    }
                }
            }
        } else if (requestCode == 2021) {
            // Back from settings: with overlay permission granted, the floating window opens
            // through message 10010.
            if (OverlayPermissionUtil.canDrawOverlays(getContext())) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(10010);
                }
            } else {
                getHelper().showToast(R.string.others_authority_suspendWindow_noAuthority);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Player mode 3 ignores rotations entirely.
        if (cameraConfig != null && cameraConfig.getPlayerMode() == 3) {
            return;
        }
        applyOrientation(newConfig);
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
        // fullScreenPending tells whether the rotation came from a full-screen button tap; it is
        // reported and then cleared.
        StatisticHelper.reportOrientationChange(getContext(), fullScreenPending);
        fullScreenPending = false;
    }

    /**
     * Hook for subclasses; uiHandler calls it before its own switch for every message.
     */
    protected void onHandleMessage(Message msg) {
    }

    /**
     * 添加图片到相册
     */
    private void scanMediaFile(Context context, String path, boolean isMakerDir) {
        // A null context does nothing. The media-scanner broadcast makes the file visible to the
        // gallery, and isMakerDir also scans it through AlbumUtil.
        if (context != null) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(path)));
            context.sendBroadcast(scanIntent);
            if (isMakerDir) {
                AlbumUtil.getInstance().scanMediaFile(getActivity().getApplicationContext(), path);
            }
        }
    }

    /**
     * For a saved snapshot. It scans the file, asks AlbumUtil for a matching album path and, while
     * the fragment is active, sends message 10001 with that path, or with the original path if
     * none came back. The photo count goes up either way.
     */
    protected void fetchThumbnail(final String photoPath) {
        scanMediaFile(getContext(), photoPath, false);
        AlbumUtil.getInstance().checkPhotoPath(photoPath, false, new AlbumUtil.PathCallback() {
            @Override
            public void onResult(String likePhotoPath) {
                String newPath = photoPath;
                if (!TextUtils.isEmpty(likePhotoPath)) {
                    newPath = likePhotoPath;
                }
                if (isActive) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(10001, newPath));
                }
                AlbumUtil.getInstance().increasePhotoCount();
            }
        });
    }

    /**
     * For a finished recording. It scans the file, has AlbumUtil make a thumbnail and, while
     * active, sends message 10000 with the thumbnail path, or with the video path if that is
     * empty.
     */
    private void loadThumbnail(final String filePath) {
        if (filePath != null) {
            scanMediaFile(getContext(), filePath, true);
            AlbumUtil.getInstance().generateThumbnail(filePath, false, true, new AlbumUtil.PathCallback() {
                @Override
                public void onResult(String path) {
                    String thumbnailPath = TextUtils.isEmpty(path) ? filePath : path;
                    AntsLog.d("CameraPlayerActivity", "thumbnailPath=" + path);
                    if (isActive) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(10000, thumbnailPath));
                    }
                    AlbumUtil.getInstance().clear();
                }
            });
        }
    }

    /**
     * The player grabs the frame, a SaveImageTask writes it to a new .jpg, and fetchThumbnail then
     * shows the popup. A null bitmap or a failed save ends silently.
     */
    private void takeSnapshot() {
        try {
            videoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                @Override
                public void onSnap(Bitmap bitmap) {
                    if (bitmap == null)
                        return;
                    SaveImageTask.Builder task = new SaveImageTask.Builder();
                    task.setBitmap(bitmap);
                    task.setPath(FileUtil.createFilePath(".jpg"));
                    task.setCallback(new SaveImageTask.Callback() {
                        @Override
                        public void onComplete(String saveUrl) {
                            fetchThumbnail(saveUrl);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    task.build().execute();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void snapPhoto(PhotoView.PhotoSnapCallback callback) {
        // Snaps only once at least one frame has arrived; otherwise the callback is not called.
        if (videoPlayer != null && currentFrame != null) {
            videoPlayer.snap(callback);
        }
    }

    private void saveLastSnapshot() {
        // Uploads a small picture as the device's last snapshot when the helper allows it.
        if(!getHelper().shouldSaveSnapshot()) {
            return;
        }
        // The local snapshot folder is created if missing before the upload starts.
        File lastSnapFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/.ants/home/device_last_snapshot/");
        if(!lastSnapFile.exists()) {
            lastSnapFile.mkdirs();
        }
        if(videoPlayer!=null)
            try {
                AntsLog.d("CameraPlayerActivity", "saveLastSnapshot()");
                videoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                    @Override
                    public void onSnap(Bitmap data) {
                        AntsLog.d("CameraPlayerActivity", "start save bitmap !");
                        if (data == null) {
                            return;
                        }
                        AntsLog.d("CameraPlayerActivity", "start save bitmap !");
                        // The scaled copy is made before recycle, since recycle frees the
                        // original's pixels.
                        final Bitmap smallBitmap = ImageUrlHelper.scaleBitmap(data, 640, 360);
                        data.recycle();
                        Uploader.UploadRequest uploadRequest = new Uploader.UploadRequest();
                        uploadRequest.setBitmap(smallBitmap);
                        uploadRequest.setName(deviceInfo.getSnapshotName());
                        uploadRequest.setCallback(new Uploader.UploadCallback() {
                            @Override
                            public void onComplete(String url) {
                                BusProvider.getInstance().post(new SnapshotSavedEvent());
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                        uploadRequest.createTask().execute();
                        // The same request is reused for the second upload
                        if (deviceInfo.accessMode == 1) {
                            // accessMode 1 devices also get a second copy compressed at quality 40
                            // under their secondary snapshot name. Each finished upload posts
                            // SnapshotSavedEvent.
                            Bitmap file = FileUtil.compressBitmap(smallBitmap, 40);
                            uploadRequest.setBitmap(file);
                            uploadRequest.setName(deviceInfo.getSecondarySnapshotName());
                            uploadRequest.setCallback(new Uploader.UploadCallback() {
                                @Override
                                public void onComplete(String s) {
                                    BusProvider.getInstance().post(new SnapshotSavedEvent());
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                            uploadRequest.createTask().execute();
                        }
                    }
                });
            } catch (Error e) {
                e.printStackTrace();
            }
    }

    private void openAlbum(boolean isVideo) {
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        intent.putExtra("IS_VIDEO", isVideo);
        startActivity(intent);
    }

    public boolean isRecording2() {
        // Recording state comes from MP4Recorder's encoding flag; the record buttons and checks in
        // this class read it through here.
        return MP4Recorder.getInstance().isEncoding();
    }

    private void startRecording() {
        // Does nothing while already encoding. Audio, resolution, file, recorder and UI are set up
        // in that order.
        if (MP4Recorder.getInstance().isEncoding()) return;

        // Camera audio is turned on for the recording when the user is not already listening, and
        // stopRecording turns it off in the same case.
        if (!isListening) {
            camera.startListening();
        }

        // In auto mode, recording pins the resolution: a frame 1920 or 1280 wide picks 1 (high),
        // one 640 wide picks 2 (normal). stopRecording goes back to auto.
        if (currentFrame != null && hdMode == 0 && !deviceInfo.isResolutionLocked()) {
            int level = currentFrame.getVideoWidth() >= 1280 ? 1 : 2;
            setP2pResolution(level, false);
        }
        String filePath = FileUtil.createFilePath(".mp4");
        MP4Recorder.getInstance().startRecord(filePath, isLive);
        recordStartTime = SystemClock.elapsedRealtime();
        // The seek bar is locked so the stream does not change while recording.
        setSeekBarEnabled(false);
        elapsedText.setText(TimeUtil.formatDuration(0L));
        recordButton.setImageResource(R.drawable.ic_record_stop);
        landscapeRecordButton.setBackgroundResource(R.drawable.ic_h_record_stop);
        mainPanel.setVisibility(View.VISIBLE);
        StatisticHelper.trackClickEvent(getContext(), StatisticHelper.ClickEvent.RECORD);
        // In landscape with a control panel, the bar hides while recording.
        if (fullScreen && deviceInfo.hasControlPanel()) {
            controlBar.setVisibility(View.INVISIBLE);
        }
        // Checked after startRecord, so a recorder that failed to start shows the failure toast.
        if (!MP4Recorder.getInstance().isEncoding()) {
            getHelper().showToast(R.string.camera_record_fail);
        }
    }

    private void stopRecording(boolean needResume) {
        // Does nothing unless encoding; otherwise it reverses startRecording's audio, resolution
        // and UI steps.
        if (!MP4Recorder.getInstance().isEncoding()) return;

        if (!isListening) {
            camera.stopListening();
        }
        if (hdMode == 0 && !deviceInfo.isResolutionLocked()) {
            setP2pResolution(0, false);
        }
        MP4Recorder.getInstance().stopVideo();
        setSeekBarEnabled(true);
        recordButton.setImageResource(R.drawable.ic_record_start);
        landscapeRecordButton.setBackgroundResource(R.drawable.ic_h_record_start);
        mainPanel.setVisibility(View.INVISIBLE);
        // The full-screen bar returns only when it was visible before, no talk is running and the
        // device has an enabled panel.
        if (controlBarWasVisible && fullScreen && !inTalkMode && deviceInfo.hasControlPanel() && deviceInfo.isControlPanelEnabled()) {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateElapsedTime() {
        // Called by onVideoFrame each time frame time moves a second or more while recording.
        long elapsed = SystemClock.elapsedRealtime() - recordStartTime;
        // The dot flips 400 ms after each tick, so it blinks about once per second of video.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (blinkingDot.getVisibility() == View.INVISIBLE)
                    blinkingDot.setVisibility(View.VISIBLE);
                else
                    blinkingDot.setVisibility(View.INVISIBLE);
            }
        }, 400);
        elapsedText.setText(TimeUtil.formatDuration(elapsed));
    }

    private void showPopup(String hintMsg, boolean isPhotoShot) {
        // The boolean is passed on as the popups' isVideo flag. Old tip popups close first, and
        // the new one closes itself after 2 s.
        int[] location = new int[2];
        dismissTipPopups();
        if (fullScreen) {
            landscapeSnapPopup = getPhotoPopup(hintMsg, isPhotoShot);
            if (isPhotoShot) {
                landscapeRecordButton.getLocationOnScreen(location);
            } else {
                landscapeCaptureButton.getLocationOnScreen(location);
            }
            // Full screen: the popup sits 110 dp left of the record or capture button, 25 dp above
            // the button's middle.
            landscapeSnapPopup.showAtLocation(playerLayout, Gravity.NO_GRAVITY, location[0] - DisplayUtil.dp2px(110.0F), location[1] + landscapeRecordButton.getHeight() / 2 - DisplayUtil.dp2px(25.0F));
        } else {
            portraitSnapPopup = getCapturePopup(hintMsg, isPhotoShot);
            controlBar.getLocationOnScreen(location);
            // Portrait: full width, 60 dp above the control bar's top.
            portraitSnapPopup.showAtLocation(controlBar, Gravity.NO_GRAVITY, 0, location[1] - DisplayUtil.dp2px(60.0F));
        }
        doInUI(new Runnable() {
            @Override
            public void run() {
                dismissTipPopups();
            }
        }, 2000L);
    }

    private PopupWindow getPhotoPopup(String photoUri, final boolean isVideo) {
        // Built once and reused until dismissTipPopups sets it to null. Each call reloads the
        // picture and rebinds the tap to the right album.
        if (landscapeSnapPopup == null) {
            View contentView = View.inflate(getContext(), R.layout.cl_photo_snap_popup_h, null);
            landscapeSnapPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            landscapeSnapPopup.setFocusable(true);
            landscapeSnapPopup.setOutsideTouchable(true);
            landscapeSnapPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        final View contentView = landscapeSnapPopup.getContentView();
        ImageView photoView = (ImageView) contentView.findViewById(R.id.ivPhoto);
        ImageLoader.loadImage(getActivity(), photoUri, photoView, R.drawable.img_camera_pic_def);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        return landscapeSnapPopup;
    }

    private PopupWindow getCapturePopup(String photoUri, final boolean isVideo) {
        // Portrait version with the save text and an album button; both the picture and the button
        // open the album for photos or for videos.
        if (portraitSnapPopup == null) {
            View contentView = View.inflate(getContext(), R.layout.cl_photo_snap_popup, null);
            portraitSnapPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            portraitSnapPopup.setFocusable(true);
            portraitSnapPopup.setOutsideTouchable(true);
            portraitSnapPopup.setBackgroundDrawable(new BitmapDrawable());
            portraitSnapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        View contentView = portraitSnapPopup.getContentView();
        ImageView photoView = (ImageView) contentView.findViewById(R.id.ivPhoto);
        ImageLoader.loadImage(getActivity(), photoUri, photoView, R.drawable.img_camera_pic_def);
        TextView saveMsgText = (TextView) contentView.findViewById(R.id.tvSaveMsg);
        if (isVideo)
            saveMsgText.setText(R.string.profile_album_save_video);
        else
            saveMsgText.setText(R.string.profile_album_hint_save_capture);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        contentView.findViewById(R.id.btnEnterAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        return portraitSnapPopup;
    }

    private void showPanoramaPopup(final boolean isTimelapse) {
        // Portrait only. The popup is built on the first call, with time-lapse text when asked,
        // and closes itself after 5 s.
        if (fullScreen) return;
        if (panoramaPopup == null) {
            View view = View.inflate(getActivity(), R.layout.pop_panorama_capture, null);
            Button btnEnterPano = (Button) view.findViewById(R.id.btnEnterPanorama);
            if (isTimelapse) {
                final ImageView ivProcessing = (ImageView) view.findViewById(R.id.ivProcessing);
                final TextView tvSaveMsg = (TextView) view.findViewById(R.id.tvSaveMsg);
                ivProcessing.setImageResource(R.drawable.ic_tab_timelapsed_nor);
                tvSaveMsg.setText(R.string.timelapse_hint_generate);
                btnEnterPano.setText(R.string.timelapse_title01);
            }
            btnEnterPano.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AlbumActivity.class);
                    if (isTimelapse) {
                        intent.putExtra("IS_TIMELAPSED", true);
                    } else {
                        intent.putExtra("IS_PANORAMA", true);
                    }
                    startActivity(intent);
                    StatisticHelper.onEntryPanorama(getActivity(), StatisticHelper.EntryPanoramaEvent.FROM_PLAYER_ACTIVITY);
                }
            });
            panoramaPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            panoramaPopup.setFocusable(true);
            panoramaPopup.setOutsideTouchable(true);
            panoramaPopup.setBackgroundDrawable(new BitmapDrawable());
        }

        if (panoramaPopup != null && !panoramaPopup.isShowing()) {
            int[] controlBarLocation = new int[2];
            controlBar.getLocationOnScreen(controlBarLocation);
            panoramaPopup.showAtLocation(controlBar, Gravity.NO_GRAVITY, 0, controlBarLocation[1] - DisplayUtil.dp2px(60.0F));
            doInUI(new Runnable() {
                @Override
                public void run() {
                    panoramaPopup.dismiss();
                }
            }, 5000L);
        }
    }

    private void dismissTipPopups() {
        // Sets the popups to null after dismissing them, so the next show inflates them again.
        if (portraitSnapPopup != null && portraitSnapPopup.isShowing()) {
            portraitSnapPopup.dismiss();
            portraitSnapPopup = null;
        }
        if (landscapeSnapPopup != null && landscapeSnapPopup.isShowing()) {
            landscapeSnapPopup.dismiss();
            landscapeSnapPopup = null;
        }
    }


    private void loadFirmwareVersion() {
        // Skips the check when the camera already reports a firmware version. Otherwise it fills
        // in model and app version, asks the camera for its version and then checks the server.
        if (!TextUtils.isEmpty(camera.getCameraInfo().firmwareVersion)) {
            return;
        }
        updateInfo.deviceModel = AntsUtil.getDeviceModel(deviceInfo, camera.getCameraInfo().deviceInfo);
        updateInfo.appVersion = AntsUtil.getAppVersion();
        camera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String data) {
                AntsLog.d("firmware", data);
                updateInfo.firmwareVersion = data;
                checkFirmwareUpdate();
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    private void checkFirmwareUpdate() {
        // Skipped when RegionConfig.dogfood is set and for shared devices. Otherwise it asks the
        // server for the newest version and may show an update prompt.
        if (!RegionConfig.dogfood && !shouldSkipUpdateCheck()) {
            WarnModeRequester cameraApi = WarnModeRequester.getApi(deviceInfo.getApiRegion());
            cameraApi.getNewestVersion(deviceInfo.model, deviceInfo.did, deviceInfo.firmwareVersion,
                    updateInfo.hardwareVersion, updateInfo.protocolVersion, deviceInfo.uid, updateInfo.currentVersion, new ResultCallback<DeviceUpdateInfo>(){
                @Override
                public void onResult(int resultCode, DeviceUpdateInfo result) {
                    // Only reply code 20000 is handled, and a non-null result copies the update
                    // fields.
                    if (resultCode == 20000) {
                        if (result != null) {
                            updateInfo.needUpdate = result.needUpdate;
                            updateInfo.forceUpdate = result.forceUpdate;
                            updateInfo.version = result.version;
                            updateInfo.description = result.description;
                            updateInfo.md5 = result.md5;
                            updateInfo.downloadUrl = result.downloadUrl;
                        }
                        AntsLog.d("CameraPlayerActivity", " nCurrentVersion " + updateInfo.currentVersion);
                        deviceSupportsCloud = CameraModelConfig.isCloudSupported(updateInfo.currentVersion, deviceInfo);
                        // A prompt needs a visible fragment and a needed update. A hidden fragment
                        // or no update lands in the else branch, which stores NEED_UPDATE as
                        // false.
                        if (!isHidden() && updateInfo.needUpdate) {
                            getHelper().putBooleanPref("NEED_UPDATE" + deviceInfo.uid, true);
                            long now = System.currentTimeMillis();
                            long lastPromptTime = getHelper().getLongPref("UPDATE_UPGRADE_PROMPT_TIME" + deviceInfo.uid, 0);

                            // Eligible when the update is forced, when no prompt was ever shown,
                            // or when the last prompt is more than 7 days old. For example, a
                            // prompt 3 days ago with no force gives no prompt, and one 8 days ago
                            // gives one.
                            boolean isEligible = updateInfo.forceUpdate || lastPromptTime == 0 || TimeUtil.daysBetween(lastPromptTime, now) > 7;

                            ServiceOrder serviceOrder = CloudRepository.getInstance().getDeviceCloudInfo(deviceInfo.uid);
                            boolean isInService = serviceOrder != null && serviceOrder.isInService();
                            // In-service devices without cloud support get one extra prompt within
                            // 24 h of being added; the preference is cleared so it happens only
                            // once.
                            if(isInService && !deviceSupportsCloud && (getHelper().getBooleanPref("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + deviceInfo.uid, true))){
                                // Within a day of adding the device the prompt is shown once regardless of the last prompt time
                                if (System.currentTimeMillis() - deviceInfo.addTime <= 60 * 1000 * 60 * 24) {
                                    getHelper().putBooleanPref("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + deviceInfo.uid, false);
                                    isEligible = true;
                                }
                            }

                            // The prompt time is stored before the dialog shows, which restarts
                            // the 7-day wait.
                            if (isEligible) {
                                getHelper().putLongPref("UPDATE_UPGRADE_PROMPT_TIME" + deviceInfo.uid, now);
                                DialogButtonListener listener = new DialogButtonListener() {
                                    @Override
                                    public void onDialogLeftBtnClick(SimpleDialogFragment f) {
                                        // With a forced update, declining closes the player, and
                                        // so does accepting, after the upgrade screen starts.
                                        if (updateInfo.forceUpdate)
                                            getActivity().finish();
                                    }

                                    @Override
                                    public void onDialogRightBtnClick(SimpleDialogFragment f) {
                                        // The silent-upgrade flag is read from the camera's latest
                                        // info at the moment the user accepts.
                                        if (camera != null && camera.getCameraInfo().deviceInfo != null) {
                                            updateInfo.silentUpgrade = camera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                                        }
                                        Intent intent = new Intent(getActivity(), CameraUpgradeActivity.class);
                                        intent.putExtra("uid", deviceInfo.uid);
                                        intent.putExtra("CAMERA_UPDATE_INFO_PARCELABLE", updateInfo);
                                        startActivity(intent);
                                        if (updateInfo.forceUpdate)
                                            getActivity().finish();
                                    }
                                };
                                int messageRes = R.string.update_version_hint_latestRelease;
                                if (isInService && !deviceSupportsCloud) {
                                    messageRes = R.string.camera_update_not_support_cloud;
                                }

                                // A forced update also stops the 5-second live check before its
                                // dialog shows.
                                if (updateInfo.forceUpdate) {
                                    cancelLiveCheck();
                                    getHelper().showTwoButtonDialogWithOptions(messageRes, R.string.update_update, false, listener);
                                } else {
                                    getHelper().showDialogRes(messageRes, R.string.cancel, R.string.update_update, listener);
                                }
                            }
                        } else {
                            getHelper().putBooleanPref("NEED_UPDATE" + deviceInfo.uid, false);
                        }
                    }
                }

                @Override
                public void onError(int resultCode, Bundle extras) {

                }
            });


        }
    }

    private void loadPreVersion(){
        AntsLog.i("CameraPlayerActivity", "getPreVersion IN:");
        camera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String preVersion) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onResult:" + preVersion);
                updateInfo.preVersion = preVersion;
            }

            @Override
            public void onError(int error) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onError =" + error);
            }
        });
    }

    public void requestDeviceInfo() {
        // Runs 100 ms later on the UI thread. The reply updates talk mode, the UTC flag, the
        // firmware checks, the SD-card state and whether the device closed its camera.
        AntsLog.d("CameraPlayerActivity", "start to getDeviceInfo!");
        doInUI(new Runnable() {
            @Override
            public void run() {
                camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo onResult!");
                        // Inside this callback, deviceInfo is the reply; the stored record is
                        // reached as CameraPlayerFragment.this.deviceInfo.
                        if (deviceInfo != null && deviceInfo.pizInfo != null) {
                            CameraPlayerFragment.this.cameraStatus = deviceInfo.pizInfo.motionTrackState;
                        }
                        deviceInfoResp = deviceInfo;
                        if (deviceInfo == null) {
                            AntsLog.d("CameraPlayerActivity", "deviceinfo is null");
                            return;
                        }
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo onResult!    deviceInfo.speak_mode = " + deviceInfo.speak_mode);
                        // speak_mode 0 leaves talk mode as it is; 2 means two-way and any other
                        // positive value one-way. A change updates the talk buttons and is saved.
                        if (deviceInfo.speak_mode > 0) {
                            boolean speakMode = deviceInfo.speak_mode == 2 ? true : false;
                            if (CameraPlayerFragment.this.deviceInfo.twoWaySpeak != speakMode) {
                                CameraPlayerFragment.this.deviceInfo.twoWaySpeak = speakMode;
                                updateSpeakMode(isLive);
                                AppDataBase.getInstance(getContext()).updateDevice(CameraPlayerFragment.this.deviceInfo);
                            }
                        }
                        applyDeviceInfo(deviceInfo);
                        // A positive rollback version fetches the previous version for the upgrade
                        // screen.
                        if (deviceInfo.v2_extend_version_rollback > 0) {
                            loadPreVersion();
                            updateInfo.hasRollback = true;
                        }
                        // UTC needs is_utc_time 1 plus either a non-zero hardware version or an
                        // interface version of 4 or more; the camera then gets the phone's UTC
                        // offset.
                        if (deviceInfo.is_utc_time == 1 && (deviceInfo.hardware_version != 0 || deviceInfo.interface_version >= 4)) {
                            isDaylightSaving = true;
                            camera.setDevice2UtcOffsetHour(TimeUtil.getUtcOffsetHour(isDaylightSaving));
                        } else {
                            isDaylightSaving = false;
                        }
                        // The flag is saved only when it differs from the stored one.
                        if (CameraPlayerFragment.this.deviceInfo.isDeviceUtc != isDaylightSaving) {
                            AntsLog.d("CameraPlayerActivity", "save isDeviceUtc:" + isDaylightSaving);
                            CameraPlayerFragment.this.deviceInfo.isDeviceUtc = isDaylightSaving;
                            AppDataBase.getInstance(getContext()).updateDevice(CameraPlayerFragment.this.deviceInfo);
                        }
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo isDeviceUtc:" + isDaylightSaving);
                        // Only owner devices (shareType 0) go on to the firmware check.
                        if (CameraPlayerFragment.this.deviceInfo.shareType == 0) {
                            loadFirmwareVersion();
                        }
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo deviceInfo.tfstat=" + deviceInfo.tfstat);
                        // tfstat 5 clears alertPending and slides the seek panel back if it was
                        // shifted; any other value sets alertPending.
                        if (deviceInfo.tfstat == 5) {
                            alertPending = false;
                            if (isConnected) {
                                setSeekBarShift(false);
                            }
                        } else {
                            alertPending = true;
                        }
                        // close_camera 1 pauses playback; any other value loads the event marks
                        // again.
                        if (deviceInfo.close_camera == 1) {
                            pausePlayback();
                        } else {
                            resumeStreaming();
                        }
                        CameraPlayerFragment.this.deviceInfo.frameRate = deviceInfo.frame_rate;

                        // SD-card state is reported once per camera uid, kept as a preference
                        // flag.
                        if(!getHelper().getBoolean("SDCARD_STATE_CHECKED_"+camera.getUID(), false)) {
                            StatisticHelper.reportSdCardState(getActivity(), deviceInfo.tfstat, deviceInfo.total);
                            getHelper().putBoolean("SDCARD_STATE_CHECKED_"+camera.getUID(), true);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo onError!");
                    }
                });
            }
        }, 100);
    }

    protected void applyDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        // Tells the host that device info changed, and shows the time-lapse animation while the
        // reply reports time left.
        if (cameraConfig != null) {
            cameraConfig.onDeviceInfoUpdated();
        }
        setLoadingAnimation(deviceInfo.v1_lapse_left_time);
    }

    public void pollRealtimeState() {
        // Each reply or error re-posts autoCheckRunnable after 3 s, so the poll keeps going until
        // onDestroyView clears uiHandler.
        camera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp data) {
                updateDeviceStatus(data);
                uiHandler.postDelayed(autoCheckRunnable, 3000);
            }

            @Override
            public void onError(int errorCode) {
                uiHandler.postDelayed(autoCheckRunnable, 3000);
            }
        });
    }

    private void postPeriodicCheck() {
        // Starts the realtime-state poll for devices that need it; startCamera calls it after
        // starting play.
        if (deviceInfo.needsRealtimePolling())
            uiHandler.post(autoCheckRunnable);
    }

    private void updateDeviceStatus(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp status) {
        // Applies battery, charger and signal data, but only on devices where isW10 is true.
        AntsLog.D("getDeviceInfo battery: " + status.battery_precent + "  charge: " + status.charger_plugin + " signal: " + status.signal_quality);
        if (!deviceInfo.isW10()) {
            AntsLog.D("not w10, return ");
            return;
        }
        charging = (status.charger_plugin == 1);
        // Charging shows the plug icon. 20 % or less without a charger shows the host's
        // low-battery tip, and any other state hides it.
        chargingIcon.setVisibility(charging ? View.VISIBLE : View.GONE);

        //电量不高于20且未充电时显示提示
        if (!charging && status.battery_precent <= 20
                && getActivity() != null && getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).showLowBatteryTip();
        } else if (getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).hideLowBatteryTip();
        }

        // The battery and signal icons are level drawables; getBatteryLevel and getSignalLevel
        // give their levels.
        batteryLevelView.getDrawable().setLevel(getBatteryLevel(status.battery_precent));
        signalIcon.getDrawable().setLevel(getSignalLevel(status.signal_quality));

        // Charging cancels the 5-minute power tip; on battery the tip is scheduled if none is
        // pending.
        if (charging) {
            cancelPendingTask();
        } else {
            if (!deviceInfo.isKeepAwake()) {
                deviceInfo.keepAwake = false;
            }
            scheduleBatteryTip();
        }
        updateLiveState(isLive);
        // Marks the second readiness slot and evaluates checkStartupState again.
        panelVisibility[1] = true;
        checkStartupState();
    }

    public int getBatteryLevel(int percent) {
        // Bands: above 100 gives 5, 76 to 100 gives 4, 51 to 75 gives 3, 26 to 50 gives 2, 1 to 25
        // gives 1, and 0 or less gives 0. For example, 60 gives 3.
        if (percent > 100) {
            return 5;
        }
        if (percent > 75) {
            return 4;
        }
        if (percent > 50) {
            return 3;
        }
        if (percent > 25) {
            return 2;
        }
        if (percent > 0) {
            return 1;
        }
        return 0;
    }

    // Maps a signal strength in dBm to a level from 0 to 4
    public int getSignalLevel(int dBm) {
        // -10 dBm or above counts as 100 %, -85 or lower as 0, and anything between as 100 * (85 +
        // dBm) / 75 in integers. So -40 gives 60 % and level 3, -84 gives 1 % and level 1, and -10
        // gives level 4.
        int percent = 100;
        if (dBm < -10) {
            if (dBm <= -85) {
                percent = 0;
            } else {
                percent = 100 * (Math.abs(-85) + dBm) / 75;
            }
        }
        if (percent > 75) {
            return 4;
        } else if (percent > 50) {
            return 3;
        } else if (percent > 25) {
            return 2;
        } else if (percent > 0) {
            return 1;
        }
        return 0;
    }

    private void saveDeviceStatistics() {
        // Adds this session's amount to the row for today, this user and the statistic flag. The
        // key joins those three as a string, and the stored value is read first and summed.
        DeviceStatistic statistics = new DeviceStatistic();
        statistics.userId = UserManager.getInstance().getUser().getUserId();
        statistics.deviceId = deviceInfo.deviceId;
        statistics.date = TimeUtil.getDateString();
        if (getHelper().isStatisticFlagSet()) {
            statistics.flag = 1;
        } else {
            statistics.flag = 0;
        }
        statistics.key = statistics.date + statistics.userId + statistics.flag;
        double duration = StatisticDao.getInstance().getDuration(statistics);
        statistics.duration = accumulatedDuration + duration;
        StatisticDao.getInstance().save(statistics);
    }

    private void checkPincode() {
        // Posted to the UI thread. Pincode state 1 opens the pin screen for result 1001; otherwise
        // stale freeze counters (a start time set, or more than one try) are reset.
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (deviceInfo.pincodeState == 1) {
                    Intent intent = new Intent(getActivity(), CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", deviceInfo.uid);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    AntsLog.d("CameraPlayerActivity", "checkPinCode uid=" + deviceUid);
                    int tryTimes = PreferenceHelper.getInstance().getInt("freeze_try_times" + deviceUid, 1);
                    long freezeStartTime = PreferenceHelper.getInstance().getLong("freeze_time_start" + deviceUid, -1);
                    if (freezeStartTime >= 0 || tryTimes > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceUid, -1);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceUid, 1);
                    }
                }
            }
        });
    }

    private void checkCameraRight() {
        // Only shared devices are checked. Reply code 41407 while active leaves the share and
        // shows a dialog whose confirm button closes the player.
        if (deviceInfo.shareState == 0) return;
        UserInfo userInfo = UserManager.getInstance().getUser();
        AccountApi accountApi = new AccountApi(userInfo.getToken(), userInfo.getTokenSecret());
        accountApi.checkDeviceRight(userInfo.getUserId(), deviceInfo.uid, new YiResponseCallback() {
            @Override
            public void onSuccess(int requestCmd, JSONObject jsonObject) {
                int errorCode = jsonObject.optInt("code", -1);
                if (errorCode == 41407) {
                    if (isActive) {
                        leaveSharedCamera();
                        getHelper().showConfirmDialog(R.string.share_hint_noCameraRight,
                                new DialogButtonListener() {
                                    @Override
                                    public void onDialogRightBtnClick(SimpleDialogFragment f) {
                                        CameraPlayerFragment.this.getActivity().finish();
                                    }

                                    @Override
                                    public void onDialogLeftBtnClick(SimpleDialogFragment f) {
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(int requestCmd, String errorMessage) {
            }
        });
    }

    private void setP2pResolution(int type, boolean reset) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionP2P, type:" + type + " isReduceResolution:" + isReduceResolution);
        // isReduceResolution overrides the type with 2, so asking for 1 during a reduce sends 2. A
        // reset clears the player and shows loading, and the controls stay disabled until the new
        // stream's video info enables them. The reply is ignored.
        if (isReduceResolution) type = 2;
        if (camera != null) {
            if (reset) {
                dismissPopups();
                loadingView.showLoading(bufferingHint);
                resetPlayerState();
            }
            disableControls();
            controlLayout2.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            camera.getCommandHelper().setResolution(type, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer data) {
                }

                @Override
                public void onError(int errorCode) {
                }
            });
        }
    }

    private void setPlaySpeedP2P(final int mode, boolean isReloadPlayer) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionP2P, type:" + mode+ " isReduceResolution:" + isReduceResolution);
        // Same pattern for play speed: with reload, the popups close, loading shows and the old
        // picture is cleared. The controls stay off until video info returns.
        if (camera != null) {
            if (isReloadPlayer) {
                dismissPopups();
                loadingView.showLoading(bufferingHint);
                stopVideoPlayer();
            }
            disableControls();
            controlLayout2.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            camera.getCommandHelper().setVideoPlayMode(mode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp>() {

                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp resp) {
                    AntsLog.d("CameraPlayerActivity", " obj: speed " + resp.getSpeed());
                }

                @Override
                public void onError(int error) {
                }
            });
        }
    }

    private void updateResolutionUi(int hdMode, boolean isPostBuried) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionUI:" + hdMode + ", isManual:" + isPostBuried);
        // Labels both resolution views, reports the change (old this.hdMode against the new value)
        // when asked, then stores the new value.
        switch (hdMode) {
            case 0:
                resolutionText.setText(R.string.resolution_auto);
                qualityLabel.setText(R.string.resolution_auto);
                break;
            case 1:
                resolutionText.setText(R.string.system_resolution_high);
                qualityLabel.setText(R.string.system_resolution_high);
                break;
            case 2:
                resolutionText.setText(R.string.system_resolution_normal);
                qualityLabel.setText(R.string.system_resolution_normal);
                break;
            default:
                break;
        }
        if (isPostBuried) {
            StatisticHelper.onResolutionChanged(getContext(), this.hdMode, hdMode);
        }
        this.hdMode = hdMode;
        // Devices that cannot play HD faster than 1x fall back to 1x when high is chosen during
        // faster playback.
        if (deviceInfo != null && deviceInfo.isHdSpeedLimited() && hdMode == 1 && playMode != 1) {
            updatePlaySpeedUi(1);
            setPlaySpeedP2P(1, false);
        }
    }

    private void updatePlaySpeedUi(int type) {
        // Labels both speed views and stores playMode. A speed above 1x in high resolution drops
        // the resolution to normal. The two methods call each other at most once, since each
        // fallback leaves the other's condition false.
        switch (type) {
            case 1:
                speedText.setText(R.string.system_play_1X);
                speedLandscapeText.setText(R.string.system_play_1X);
                break;
            case 2:
                speedText.setText(R.string.system_play_2X);
                speedLandscapeText.setText(R.string.system_play_2X);
                break;
            case 4:
                speedText.setText(R.string.system_play_4X);
                speedLandscapeText.setText(R.string.system_play_4X);
                break;
            case 8:
                speedText.setText(R.string.system_play_8X);
                speedLandscapeText.setText(R.string.system_play_8X);
                break;
            default:
                break;
        }
        playMode = type;
        if (hdMode == 1 && type != 1) {
            updateResolutionUi(2, false);
            setP2pResolution(2, false);
        }
    }

    private void updateReduceResolution(boolean inPeak, DeviceState resolutionRate, boolean isRecording) {
        // Draws a random 0 to 99 and decides whether to force normal resolution. Only Relay or TCP
        // sessions can reduce. In peak time, high mode reduces when the draw is under peakRate and
        // other modes always reduce; off peak, any mode reduces when the draw is under normalRate.
        // With normalRate 30, a draw of 12 reduces and a draw of 45 does not.
        AntsLog.d("CameraPlayerActivity", "p2pResolution isPeak=" + inPeak + " mUIResolution=" + hdMode);
        isReduceResolutionFlag = false;
        Random rand = new Random();
        int val = rand.nextInt(100);
        AntsLog.d("CameraPlayerActivity", "p2pResolution val=" + val + " mP2pResolutionJson.normalRate=" + resolutionRate.normalRate);
        AntsCamera.SessionInfo session = camera.getSessionInfo();
        AntsLog.d("CameraPlayerActivity", "p2pResolution sessionInfo.modeDes = " + session.modeDes);

        // An empty mode is written back into the session as "Unknown"; a real one marks
        // hasSessionMode.
        if (TextUtils.isEmpty(session.modeDes))
            session.modeDes = "Unknown";
        else
            hasSessionMode = true;

        // only relayed or TCP sessions may reduce resolution
        if (session.modeDes.equals("Relay") || session.modeDes.equals("TCP")) {
            if (inPeak) {
                if ((hdMode == 1 && val < resolutionRate.peakRate) || hdMode != 1)
                    isReduceResolutionFlag = true;
            } else if (val < resolutionRate.normalRate) {
                isReduceResolutionFlag = true;
            }
        } else {
            isReduceResolutionFlag = false;
        }

        // With the third argument true and high mode reduced, the busy-network tip (5) shows.
        if (hdMode == 1 && isReduceResolutionFlag && isRecording) {
            errorState = 5;
            showNetworkTip(5);
        }

        isReduceResolution = isReduceResolutionFlag;
        AntsLog.d("CameraPlayerActivity", "p2pResolution isReduceResolution=" + isReduceResolutionFlag);
    }

    private void loadP2pResolution() {
        // Reads the peak periods and sets inPeakPeriod when the current HH:mm lies in one of them.
        cameraSettings = AdPathHelper.getP2pResolution();
        AntsLog.d("CameraPlayerActivity", "p2pResolution peakRate=" + cameraSettings.peakRate + " normalRate=" + cameraSettings.normalRate);

        Date currentDate = new Date();
        // All three times are parsed from HH:mm, so they fall on the same day and compare by time
        // of day only. Both ends count: 18:00 to 22:00 contains 19:30 and 22:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentTimeStr = sdf.format(currentDate);

        inPeakPeriod = false;
        AntsLog.d("CameraPlayerActivity", "p2pResolution currTime=" + currentTimeStr + "  mP2pResolutionJson.peakPeriods.size()=" + cameraSettings.peakPeriods.size());

        for (int i = 0; i < cameraSettings.peakPeriods.size(); i++) {
            AntsLog.d("CameraPlayerActivity", "p2pResolution StartTime=" + cameraSettings.peakPeriods.get(i).getStartTime() + " EndTime=" + cameraSettings.peakPeriods.get(i).getEndTime());
            // A period whose times fail to parse is skipped, and the loop goes on to the next one.
            try {
                Date start = sdf.parse(cameraSettings.peakPeriods.get(i).getStartTime());
                Date end = sdf.parse(cameraSettings.peakPeriods.get(i).getEndTime());
                Date current = sdf.parse(currentTimeStr);
                AntsLog.d("CameraPlayerActivity", "current.getTime()=" + current.getTime() + " start.getTime()=" + start.getTime() + " end.getTime()=" + end.getTime());
                if (current.getTime() >= start.getTime() && current.getTime() <= end.getTime()) {
                    inPeakPeriod = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void downgradeResolution() {
        // Shows tip 1 on a mobile network and records it in errorState, so the tip returns after
        // rotation.
        if (getHelper().isMobileNetwork()) {
            errorState = 1;
            showNetworkTip(1);
        }
    }

    private void updateSpeedViews(boolean landscape) {
        // Portrait shows the speed views and re-sends playMode if the camera's reported speed
        // differs; landscape hides them and drops to 1x.
        if (deviceInfo.supportsPlaySpeed()) {
            if (!landscape) {
                speedText.setVisibility(View.VISIBLE);
                speedLandscapeText.setVisibility(View.VISIBLE);
                camera.getCommandHelper().getVideoPlayMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp smsg) {
                        int speed = smsg.getSpeed();
                        if (speed != playMode) {
                            setPlaySpeedP2P(playMode, false);
                            updatePlaySpeedUi(playMode);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                });
            } else {
                speedText.setVisibility(View.GONE);
                speedLandscapeText.setVisibility(View.GONE);
                if (playMode != 1) {
                    updatePlaySpeedUi(1);
                    setPlaySpeedP2P(1, false);
                }
            }
        }
    }

    private void showResolutionMenu(View parent, int type) {
        // Toggles the menu. The entry for the current mode is hidden, so only the other two show.
        if (resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        } else {
            if (hdMode == 0) {
                autoResolutionView.setVisibility(View.GONE);
                normalResolutionView.setVisibility(View.VISIBLE);
                highResolutionView.setVisibility(View.VISIBLE);
            } else if (hdMode == 2) {
                autoResolutionView.setVisibility(View.VISIBLE);
                normalResolutionView.setVisibility(View.GONE);
                highResolutionView.setVisibility(View.VISIBLE);
            } else if (hdMode == 1) {
                autoResolutionView.setVisibility(View.VISIBLE);
                normalResolutionView.setVisibility(View.VISIBLE);
                highResolutionView.setVisibility(View.GONE);
            }
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            View view = resolutionPopup.getContentView();
            // Measured before showing, since the popup has no size yet and its height is needed to
            // place it above the anchor.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int xOffset = location[0];
            // type 1 places the popup above the anchor, otherwise below it
            int yOffset = type == 1 ? location[1] - view.getMeasuredHeight() : location[1] + parent.getHeight();
            resolutionPopup.showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset);
        }
    }

    private void showSpeedMenu(View parent, int type) {
        // doubleVisibility and fastVisibility are always opposite, so a model shows either the 2x entry or the 4x
        // and 8x entries, never both.
        int doubleVisibility = deviceInfo.isLimitedSpeedModel() ? View.VISIBLE : View.GONE;
        int fastVisibility = deviceInfo.isLimitedSpeedModel() ? View.GONE : View.VISIBLE;
        // type 1 uses the portrait popup and anything else the landscape one. The entry for the
        // current speed is hidden.
        if (type == 1) {
            if (speedPortraitPopup.isShowing()) {
                speedPortraitPopup.dismiss();
            } else {
                if (playMode == 1) {
                    speed1xPortraitView.setVisibility(View.GONE);
                    speed2xPortraitView.setVisibility(doubleVisibility);
                    speed4xPortraitView.setVisibility(fastVisibility);
                    speed8xPortraitView.setVisibility(fastVisibility);
                } else if (playMode == 4) {
                    speed4xPortraitView.setVisibility(View.GONE);
                    speed1xPortraitView.setVisibility(View.VISIBLE);
                    speed2xPortraitView.setVisibility(doubleVisibility);
                    speed8xPortraitView.setVisibility(fastVisibility);
                } else if (playMode == 2) {
                    speed2xPortraitView.setVisibility(View.GONE);
                    speed1xPortraitView.setVisibility(View.VISIBLE);
                    speed4xPortraitView.setVisibility(fastVisibility);
                    speed8xPortraitView.setVisibility(fastVisibility);
                } else if (playMode == 8) {
                    speed8xPortraitView.setVisibility(View.GONE);
                    speed4xPortraitView.setVisibility(fastVisibility);
                    speed2xPortraitView.setVisibility(doubleVisibility);
                    speed1xPortraitView.setVisibility(View.VISIBLE);
                }
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                View view = speedPortraitPopup.getContentView();
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int xOffset = location[0];
                int yOffset = type == 1 ? location[1] - view.getMeasuredHeight() : location[1] + parent.getHeight();
                speedPortraitPopup.showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset);
            }
        } else {
            if (speedLandscapePopup.isShowing()) {
                speedLandscapePopup.dismiss();
            } else {
                if (playMode == 1) {
                    speed1xLandscapeView.setVisibility(View.GONE);
                    speed2xLandscapeView.setVisibility(doubleVisibility);
                    speed4xLandscapeView.setVisibility(fastVisibility);
                    speed8xLandscapeView.setVisibility(fastVisibility);

                } else if (playMode == 4) {
                    speed4xLandscapeView.setVisibility(View.GONE);
                    speed2xLandscapeView.setVisibility(doubleVisibility);
                    speed1xLandscapeView.setVisibility(View.VISIBLE);
                    speed8xLandscapeView.setVisibility(fastVisibility);
                } else if (playMode == 2) {
                    speed2xLandscapeView.setVisibility(View.GONE);
                    speed1xLandscapeView.setVisibility(View.VISIBLE);
                    speed4xLandscapeView.setVisibility(fastVisibility);
                    speed8xLandscapeView.setVisibility(fastVisibility);
                } else if (playMode == 8) {
                    speed8xLandscapeView.setVisibility(View.GONE);
                    speed2xLandscapeView.setVisibility(doubleVisibility);
                    speed4xLandscapeView.setVisibility(fastVisibility);
                    speed1xLandscapeView.setVisibility(View.VISIBLE);
                }
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                View view = speedLandscapePopup.getContentView();
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int xOffset = location[0];
                int yOffset = type == 1 ? location[1] - view.getMeasuredHeight() : location[1] + parent.getHeight();
                speedLandscapePopup.showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset);
            }
        }
    }

    private void dismissPopups() {
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
        if (speedPortraitPopup != null && speedPortraitPopup.isShowing()) {
            speedPortraitPopup.dismiss();
        }
        if (speedLandscapePopup != null && speedLandscapePopup.isShowing()) {
            speedLandscapePopup.dismiss();
        }
    }

    private void initCamera() {
        // Builds the audio player for the model's audio profile, gets the camera from
        // CameraFactory, listens to it and starts connecting. The state becomes 1.
        boolean alarmMute = deviceInfo.isAlarmMute();
        // Low-gain, high-sample-rate and other models differ in profile and sample rate (8000 or
        // 16000); muted alarms pass 1.
        if (deviceInfo.isLowGainModel()) {
            audioPlayer = new AntsAudioPlayer("GAIN_LOW", alarmMute ? 1 : 0, 8000, deviceInfo.audioType);
        } else if (deviceInfo.isHighSampleRateModel()) {
            audioPlayer = new AntsAudioPlayer("DEFAULT", alarmMute ? 1 : 0, 16000, deviceInfo.audioType);
        } else {
            audioPlayer = new AntsAudioPlayer("GAIN_HIGH", alarmMute ? 1 : 0, 8000, deviceInfo.audioType);
        }
        audioPlayer.startPlay();
        P2PDevice p2PDevice = deviceInfo.toP2PDevice();
        camera = CameraFactory.getAntsCamera(p2PDevice);
        camera.setAntsCameraListener(this);
        // AntsCameraTnp cameras get the factory preparation for their uid before connecting.
        if (camera instanceof AntsCameraTnp) {
            CameraFactory.prepareTnpCamera(camera.getUID());
        }
        AntsLog.D("AntsCamera connect, " +
                "uid:" + maskId(p2PDevice.uid) + ", " +
                "p2pid:" + maskId(p2PDevice.p2pid) + ", " +
                "type:" + p2PDevice.getTypeDes());
        AntsLog.d("CameraPlayerActivity", "AntsCamera connect, " +
                "uid:" + p2PDevice.uid + ", " +
                "p2pid:" + p2PDevice.p2pid + ", " +
                "type:" + p2PDevice.getTypeDes() + ", " +
                "model:" + p2PDevice.model + ", " +
                "tnpSeverString:" + p2PDevice.tnpServerString);
        needsReconnectTimer = true;
        // connect, then reset, then listening off: camera audio starts only once listening or
        // recording turns it on.
        camera.connect();
        camera.reset();
        camera.setEnableListening(false);
        // Playback mode starts at alertTime instead of live.
        if (!isLive) {
            AntsLog.d("CameraPlayerActivity", "AntsCamera set seek time:" + alertTime);
            camera.setStartPlayTime(alertTime);
        }

        AntsLog.D("innerInitCamera");
        setCameraState(1);

        AntsLog.d("CameraPlayerActivity", "------------------------ mAntsCamera.getDeviceModel() = " + camera.getDeviceModel());
    }

    private void startCamera(boolean needsConnect) {
        // Starts play on a connected or connecting camera, connecting first when needsConnect is
        // true.
        if (needsReconnectTimer) {
            if (needsConnect) {
                camera.connect();
            }
            AntsCamera.SessionInfo sessionInfo = camera.getSessionInfo();
            if (!hasSessionMode && ("Relay".equals(sessionInfo.modeDes) || "TCP".equals(sessionInfo.modeDes))) {
                hdMode = 2;
                hasSessionMode = true;
            }
            // A stored choice wins; -1 (nothing stored) gives 2, normal.
            int prefHdMode = PreferenceHelper.getInstance().getInt("CAMERA_PLAYER_HD", -1);
            if (prefHdMode == -1) {
                hdMode = 2;
            } else {
                hdMode = prefHdMode;
            }
            setP2pResolution(hdMode, true);
            updateResolutionUi(hdMode, false);
            camera.startPlay();
            requestDeviceInfo();
            // A connected camera shows the buffering text, and others show the connect percent,
            // for example the initing text followed by "40%".
            if (camera.isConnected()) {
                loadingView.setMessage(bufferingHint);
            } else {
                int progress = camera.getConnectingProgress();
                String text = cameraName + progress + "%";
                loadingView.setMessage(text);
            }
            dismissPopups();
            showProgressBar();
            disableControls();
            coverLayout.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            AntsLog.D("innerStartCamera");
            // State 2, and the realtime poll starts for devices that need it.
            setCameraState(2);
            postPeriodicCheck();
        }
    }

    private void resumeCamera() {
        // Resume after a pause: type 2 cameras get the resolution type directly (2 while
        // reducing), and others go through the resolution command.
        if (needsReconnectTimer) {
            camera.connect();
            updateResolutionUi(hdMode, false);
            if (camera.getCameraType() == 2) {
                if (isReduceResolution) {
                    camera.setResolutionType(2);
                } else {
                    camera.setResolutionType(hdMode);
                }
            } else {
                setP2pResolution(hdMode, true);
            }
            camera.resumePlay();
            requestDeviceInfo();
            dismissPopups();
            showProgressBar();
            disableControls();
            coverLayout.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            updateCloseState(false);
            AntsLog.D("innerResumeCamera");
            setCameraState(2);
        }
    }

    private void pauseCamera() {
        // Pauses the stream and any talk. State 4 makes resumePlayback use resumeCamera later.
        camera.pausePlay();
        stopTalk();
        AntsLog.D("innerPauseCamera");
        setCameraState(4);
    }

    private void stopCamera() {
        // State 5. The camera is disconnected only when no frame ever arrived.
        camera.stopPlay();
        camera.reset();
        AntsLog.D("innerStopCamera");
        setCameraState(5);
        if (camera != null && currentFrame == null) {
            camera.disconnect(null);
        }
    }

    private void setCameraState(int state) {
        // playStateValue mirrors playState; updateBitrate reads it.
        AntsLog.D("mCurrentAntsCameraState change to:" + state);
        playState = state;
        playStateValue = state;
    }

    public boolean isErrorState() {
        return playState == 6;
    }

    private void refreshPasswordAndConnect(final boolean checkConnecting) {
        // Asks the server for the current camera password and reconnects after every outcome,
        // applying the new password only when the reply code is 20000. pwdVersion 0 sends an empty
        // token.
        if (deviceInfo.pwdVersion == 0) {
            deviceInfo.pwdToken = "";
        }
        WarnModeRequester.of(deviceInfo.getServerType()).refreshPassword(UserManager.getInstance().getUser().getUserId(), deviceInfo.uid, deviceInfo.pwdToken, new ResultCallback<String>() {
            @Override
            public void onFailure(int errorCode, Bundle bd) {
                AntsLog.d("CameraPlayerActivity", "doRefreshPasswordAndConnectCamera onFailure " + errorCode);
                reconnectCamera();
            }

            @Override
            public void onSuccess(int code, String newPassword) {
                if (code == 20000) {
                    AntsLog.d("CameraPlayerActivity", "onRefreshPasswordSuccess-from server");
                    camera.updatePasswordOnly(newPassword);
                    reconnectCamera();
                } else {
                    AntsLog.e("CameraPlayerActivity", "refresh password error code = " + code);
                    reconnectCamera();
                }
            }
        });
    }

    private void refreshPasswordAndConnect() {
        // Refreshes the password without reconnecting, so the next connect uses it; accessMode 0
        // sends an empty key.
        if (deviceInfo.accessMode == 0) {
            deviceInfo.accessKey = "";
        }
        WarnModeRequester.getRequester(deviceInfo.getRegion()).refreshPassword(UserManager.getInstance().getUser().getUserId(), deviceInfo.uid, deviceInfo.accessKey, new ResultCallback<String>() {
            @Override
            public void onFailure(int code, Bundle extras) {
                AntsLog.d("CameraPlayerActivity", "doRefreshPasswordAndConnectCamera onFailure " + code);
            }

            @Override
            public void onSuccess(int code, String passwd) {
                if (code == 20000) {
                    AntsLog.d("CameraPlayerActivity", "onRefreshPasswordSuccess-from server");
                    camera.updatePasswordOnly(passwd);
                } else {
                    AntsLog.e("CameraPlayerActivity", "refresh password error code = " + code);
                }
            }
        });
    }

    /**
     * isReconnecting marks a reconnect in progress, so repeated calls do nothing until disconnect
     * answers. retryCount still goes up on every call.
     */
    private void reconnectCamera() {
        retryCount++;
        if (isReconnecting) return;
        isReconnecting = true;
        dismissPopups();
        resetPlaybackViews();
        disableControls();
        controlLayout2.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        AntsLog.d("CameraPlayerActivity", "innerReconnectCamera");

        // Both outcomes clear the flag and start again with a fresh connect on the UI thread.
        camera.disconnect(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                isReconnecting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startCamera(true);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                isReconnecting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startCamera(true);
                    }
                });
            }
        });
    }

    protected void onConnectFailed(String reason) {
        // State 6 ends the 5-second check loops. Type 2 cameras count failures, and the third one
        // shows the monitor layout instead of the retry text.
        AntsLog.d("CameraPlayerActivity", "fail to connect camera:" + reason);
        dismissPopups();
        dismissProgressBar();
        setCameraState(6);
        if (camera != null && camera.getCameraType() == 2) {
            if (connectFailCount == 2) {
                historyView.setVisibility(View.VISIBLE);
                return;
            }
            connectFailCount++;
        }
        connectErrorText.setText(reason);
        controlLayout2.setVisibility(View.VISIBLE);
    }

    /**
     * 摄像机错误处理
     */
    private void handleCameraError(int type, int statusCode) {
        // Only some codes set a hint. -1002, -1005 and -1007 change the close panel instead, so no
        // failure text appears for them. (-3003, -1000) gives the network-failed text followed by
        // "(-3003)".
        String hintMsg = "";
        switch (statusCode) {
            case -1000:
                hintMsg = getString(R.string.network_connectNetworkFailed) + "(" + type + ")";
                break;
            case -1001:
                hintMsg = getString(R.string.camera_hint_offline) + "(" + type + ")";
                break;
            // -1002 shows the close panel for cameras other than type 2 and hides it for type 2.
            case -1002:
                updateCloseState(camera.getCameraType() != 2);
                break;
            case -1003:
                hintMsg = getString(R.string.network_connectNetworkFailed) + "(" + type + ")";
                break;
            case -1005:
                updateCloseState(true);
                break;
            case -1006:
                hintMsg = getString(R.string.camera_w10_hint_connectMax) + "(" + type + ")";
                break;
            // -1007 also drops the cached camera.
            case -1007:
                CameraFactory.removeCamera(camera.getUID());
                updateCloseState(true);
                break;
            case -998:
                hintMsg = getString(R.string.network_connectNetworkFailed) + "(" + type + ")";
                break;
        }
        // Any error ends recording and talk, including talk's listening.
        if (isRecording2()) {
            stopRecording(true);
        }
        stopTalk();
        disableTalkState(true);

        // While a reconnect is in progress, isReconnecting keeps the failure hint from showing.
        if (!TextUtils.isEmpty(hintMsg) && !isReconnecting) {
            onConnectFailed(hintMsg);
        }

        // Type 2 extras: -3001 re-initialises the layer, and -3007 or -3023 refreshes the connect
        // info from preferences, or from the server when either value is missing, storing what it
        // gets.
        if (camera != null && camera.getCameraType() == 2) {
            if (type == -3001) {
                DeviceManager.initTnp(true);
            } else if (type == -3007 || type == -3023) {
                String sev = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + deviceUid);
                String key = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + deviceUid);
                if (TextUtils.isEmpty(sev) || TextUtils.isEmpty(key)) {
                    UserInfo userInfo = UserManager.getInstance().getUser();
                    new AccountApi(userInfo.getToken(), userInfo.getTokenSecret()).getTnpInfo(userInfo.getUserId(), deviceUid, new YiResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject j) {
                            if (j != null) {
                                int status = j.optInt("code");
                                JSONObject data = j.optJSONObject("data");
                                if (status == 20000 && data != null) {
                                    String did = data.optString("DID", "");
                                    String initString = data.optString("InitString", "");
                                    String license = data.optString("License", "");
                                    PreferenceHelper.getInstance().putString("TNP_DID_PREFIX_" + deviceUid, did);
                                    PreferenceHelper.getInstance().putString("TNP_SEV_PREFIX_" + deviceUid, initString);
                                    PreferenceHelper.getInstance().putString("TNP_KEY_PREFIX_" + deviceUid, license);
                                    if (!TextUtils.isEmpty(initString) && !TextUtils.isEmpty(license) && camera != null) {
                                        camera.updateTnpConnectInfo(initString, license);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {

                        }
                    });
                } else {
                    camera.updateTnpConnectInfo(sev, key);
                }
            }
        }
    }

    private void showProgressBar() {
        // Starts the 30 s loading clock and clears the stall clock.
        AntsLog.d("CameraPlayerActivity", "showProgressBar");
        loadingView.show();
        seekTimestamp = System.currentTimeMillis();
        lastDecodedTime = -1L;
    }

    private void dismissProgressBar() {
        // Clears both clocks.
        AntsLog.d("CameraPlayerActivity", "dismissProgressBar");
        loadingView.hide();
        seekTimestamp = -1;
        lastDecodedTime = -1;
    }

    private void checkTimeouts() {
        // Called every 5 s by liveCheckRunnable. Both branches of each check report the same
        // error; the counters only change what is logged before they wrap.
        AntsLog.d("CameraPlayerActivity", "checkConnectTimeout, loadingStartMilliSeconds:" + seekTimestamp + ", videoStartMilliSeconds:" + lastDecodedTime);
        // Loading for more than 30 s reports (-9999, -1005), and connectRetryCount runs 1, 2, 3
        // and then back to 0.
        if (seekTimestamp != -1 && System.currentTimeMillis() - seekTimestamp > 30 * 1000) {
            if (connectRetryCount <= 2) {
                AntsLog.d("CameraPlayerActivity", "checkConnectTimeout UI auto reconnect after 30 seconds");
                connectRetryCount++;
                CameraPlayerFragment.this.receiveErrorState("ui_connect_timeout", -9999, -1005);
            } else {
                AntsLog.d("CameraPlayerActivity", "checkConnectTimeout UI show error after 30 seconds");
                connectRetryCount = 0;
                CameraPlayerFragment.this.receiveErrorState("ui_connect_timeout", -9999, -1005);
            }
        }
        // No frame for more than 60 s reports (-9998, -1005), and flowRetryCount runs 1 to 4 and
        // then back to 0. receiveErrorState ignores both while playState is 6 or 7.
        if (lastDecodedTime != -1 && System.currentTimeMillis() - lastDecodedTime > 60 * 1000) {
            if (flowRetryCount <= 3) {
                AntsLog.d("CameraPlayerActivity", "checkVideoFlowTimeout UI auto reconnect after 60 seconds");
                flowRetryCount++;
                CameraPlayerFragment.this.receiveErrorState("ui_connect_timeout", -9998, -1005);
            } else {
                AntsLog.d("CameraPlayerActivity", "checkVideoFlowTimeout UI show error after 60 seconds");
                flowRetryCount = 0;
                CameraPlayerFragment.this.receiveErrorState("ui_connect_timeout", -9998, -1005);
            }
        }
    }

    // starts the periodic check after 5 seconds
    private void scheduleLiveCheck() {
        if (uiHandler != null)
            uiHandler.postDelayed(liveCheckRunnable, 5000);
    }

    private void cancelLiveCheck() {
        if (uiHandler != null)
            uiHandler.removeCallbacks(liveCheckRunnable);
    }

    private void checkNetworkRate() {
        // Measures what share of the camera's frames arrives, once per data-rate callback while
        // playing.
        if (isPaused) {
            isChecking = false;
            return;
        }
        // Outside state 3 everything resets, so sampling starts over when video flows again.
        if (playState == 3) {
            float rate = 0;
            // The first call only opens a sample; each later call closes the previous one.
            if (isChecking) {
                if (lastFrame != null && currentFrame != null) {
                    if (lastFrame.getFrmNo() < currentFrame.getFrmNo()) {
                        // The share is frames counted divided by the frame-number gap, capped at
                        // 1. For example, 12 frames over numbers 100 to 120 gives 0.6.
                        rate = frameCount / (float) (currentFrame.getFrmNo() - lastFrame.getFrmNo());
                        if (rate > 1) {
                            rate = 1;
                        }
                    }
                }
                AntsLog.d("CameraPlayerActivity", "network check rate:" + String.format("%.3f", rate));
                // Only the last 8 rates are kept.
                if (frameRateHistory.size() >= 8) {
                    frameRateHistory.remove(0);
                }
                frameRateHistory.add(rate);
            }

            AntsLog.d("CameraPlayerActivity", "network check rate_rates:" + frameRateHistory.toString());
            if (frameRateHistory.size() >= 8) {
                float avgRate = averageRate(frameRateHistory, true);
                AntsLog.d("CameraPlayerActivity", "network check rate_average:" + String.format("%.3f", avgRate));

                // Once 8 rates average under 0.5 without the lowest one, the unstable tip (3)
                // shows and isPaused stops further sampling.
                if (avgRate < 0.5f && !isPaused) {
                    errorState = 3;
                    showNetworkTip(3);
                    isPaused = true;
                }
            }
            isChecking = true;
            frameCount = 0;
            lastFrame = currentFrame;
        } else {
            isChecking = false;
            frameCount = 0;
            lastFrame = null;
            frameRateHistory.clear();
        }
    }

    private float averageRate(LinkedList<Float> list, boolean excludeMin) {
        // Mean of the list, optionally without its lowest value; an empty or null list gives 0.
        // For example, [0.2, 0.6, 0.8, 1.0] without the lowest is 2.4 / 3 = 0.8.
        float sum = 0;
        if (list != null && list.size() != 0) {
            int i = 0;
            float min = list.get(0);
            for (float it : list) {
                sum += it;
                if (min > it) {
                    min = it;
                }
            }
            if (excludeMin) {
                sum = sum - min;
                i = list.size() - 1;
            } else {
                i = list.size();
            }

            /**
             * 计算多次侦时取平均值
             */
            sum = sum / i;
        }
        return sum;
    }

    private void updateBitrate(int frameSize, int dataRate) {
        // Runs the rate check, then in state 3 adds the first argument as megabytes and shows the
        // second divided by 8 as KB/s: 2048 shows "256KB/s".
        try {
            checkNetworkRate();
            if (playStateValue != 3)
                return;
            // accumulated data in megabytes
            accumulatedDuration += (frameSize * 1.0) / (1024 * 1024);
            int bitRate = (int) (dataRate / 8.0);
            final String speed = bitRate + "KB/s";
            bitrateText.setText(speed);

            totalKbps += bitRate;
            sampleCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVideoFrame(AVFrame frame) {
        // Moves the record timer and the seek bar from frame time, which is in seconds and
        // multiplied by 1000 to get ms.
        long timestamp = frame.getTimeStamp() * 1000L;
        long diff = Math.abs(timestamp - createdTime);
        // Ticks the record timer when frame time has moved a second or more since the last tick.
        if (diff >= 1000 && !isStopped && !isScrolling) {
            createdTime = timestamp;
            if (isRecording2())
                updateElapsedTime();
        }
        // The seek bar moves when frame time is 60 or more past lastFrame's; a frame more than 30
        // days old moves it to now instead.
        if (!isStopped && !isScrolling && (lastFrame == null || frame.getTimeStamp() - lastFrame.getTimeStamp() >= 60)) {
            createdTime = new Date().getTime();
            long frameAge = createdTime - timestamp;
            // frame times more than 30 days old are replaced by the current time
            if (frameAge < 2592000000L) {
                setHistoryProgress(timestamp);
                lastFrame = frame;
            } else {
                setHistoryProgress(createdTime);
            }
        }
    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        // Audio goes to the speaker only while listening, and to the recorder while encoding.
        if (audioPlayer != null && isListening) {
            audioPlayer.addAvFrame(avFrame);
        }
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeAudioFrame(avFrame);
        }
    }

    @Override
    public void receiveConnectingProgress(int percent) {
        AntsLog.D("receiveConnectProgress:" + percent);
        // Every report cancels the connect timeout. Below 100 the retry timer restarts, so it
        // fires only after connectTimeoutMs without progress.
        getHandler().removeCallbacks(connectTimeoutRunnable);

        if (percent != 100) {
            getHandler().removeCallbacks(retryConnectRunnable);
            // After three reconnects without a frame, retryCount is above 2 and the attempt ends:
            // the camera disconnects and the network-failed error (-3003) shows.
            if (retryCount > 2) {
                AppLogger.errorTagged("CameraPlayerActivity", "reconnect time out " + retryCount);
                retryCount = 0;
                camera.disconnect();
                handleCameraError(-3003, -1000);
                return;
            }
            getHandler().postDelayed(retryConnectRunnable, connectTimeoutMs);
            loadingView.setProgressText(cameraName + percent + "%");
            // From 25 % on, the session mode is known. A Relay or TCP session then applies the
            // stored resolution choice, and this happens once.
            if (!hasSessionMode && percent >= 25) {
                hasSessionMode = true;
                AntsCamera.SessionInfo sessionInfo = camera.getSessionInfo();
                if ("Relay".equals(sessionInfo.modeDes) || "TCP".equals(sessionInfo.modeDes)) {
                    hdMode = PreferenceHelper.getInstance().getInt("CAMERA_PLAYER_HD");
                    updateResolutionUi(hdMode, false);
                    setP2pResolution(hdMode, false);
                }
            }
        }
        else {
            // At 100 the buffering text shows and the retry timer is dropped.
            loadingView.setProgressText(bufferingHint);
            getHandler().removeCallbacks(retryConnectRunnable);
        }
    }

    @Override
    public void receiveErrorState(String step, int state, int errorCode) {
        AntsLog.D("receiveErrorState, step:" + step + ", state:" + state + ", reason:" + errorCode);
        // The first 15 errors are reported. Controls are then disabled, and the error is not
        // handled when the fragment is inactive or the state is already 6 or 7.
        if (errorReportsLeft > 0) {
            StatisticHelper.reportConnectError(getContext(), deviceInfo.model, step, "" + state, camera.getUID());
            errorReportsLeft--;
        }
        disableControls();
        if (!isActive || playState == 6 || playState == 7) return;
        handleCameraError(state, errorCode);
    }

    @Override
    public void receiveP2pTypeInfo(String p2pType, int netWorkType) {
        CameraFactory.reportP2pType(getActivity().getApplicationContext(), deviceUid, p2pType, netWorkType);
    }

    @Override
    public void receivePasswordError(int state, int errorCode) {
        // Same gate as receiveErrorState, but here the state goes to handleCameraError's switch
        // and errorCode becomes the hint's number.
        if (errorReportsLeft > 0) {
            StatisticHelper.reportPasswordError(getContext(), deviceInfo.model, "" + state, "" + errorCode);
            errorReportsLeft--;
        }
        disableControls();
        if (!isActive || playState == 6 || playState == 7) return;
        handleCameraError(errorCode, state);
    }

    @Override
    public void receiveStopSpeakingStatus(int mode) {
        AntsLog.d("CameraPlayerActivity", "receiveStopSpeakingStatus=" + mode);
        // Mode 0 sets audioModeAuto to false, which skips the echo check on a talk tap for
        // isMstarChip devices.
        audioModeAuto = mode != 0;
    }

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        // Handles each video frame: timers, cover and privacy tips, routing to the right player
        // and recorder, loss figures and the seek bar.
        AntsLog.d("CameraPlayerActivity", " receiveVideoFrameData getFrmNo=" + (int) avFrame.getFrmNo() + " avFrame.isIFrame=" + avFrame.isIFrame());
        codecId = avFrame.getCodecId();
        // A frame proves the stream is alive: the stall clock is set, retries are cleared and both
        // connect timers are cancelled.
        lastDecodedTime = System.currentTimeMillis();
        retryCount = 0;
        getHandler().removeCallbacks(retryConnectRunnable);
        getHandler().removeCallbacks(connectTimeoutRunnable);
        if (!deviceInfo.ignoresLensCover()) {
            // Cover detection waits 5 s after onViewCreated. A covered frame shows tip 4 once, and
            // more than 100 later uncovered frames are needed before a new cover can show it
            // again.
            if ((System.currentTimeMillis() - connectStartTime) > 5000) {
                if (avFrame.isCovered()) {
                    if (!isCovered) {
                        errorState = 4;
                        showNetworkTip(errorState);
                        coveredFrameCount = 0;
                        isCovered = true;
                    }

                } else {
                    if (isCovered) {
                        if (++coveredFrameCount > 100) {
                            coveredFrameCount = 0;
                            isCovered = false;
                        }
                    }
                }
            }

        }
        // Outside China, on devices with privacy mode, a private frame shows tip 6 (only once a
        // device-info reply exists), and the same 100-frame rule ends that state.
        if (!RegionConfig.isChina()) {
            if (deviceInfo.supportsPrivacyMode()) {
                AntsLog.d("CameraPlayerActivity", " isInPrivacyMode: " + avFrame.isInPrivacyMode());
                if (avFrame.isInPrivacyMode()) {
                    if (!isPausedByUser) {
                        errorState = 6;
                        if (deviceInfoResp != null) {
                            showNetworkTip(errorState);
                        }
                        privacyFrameCount = 0;
                        isPausedByUser = true;
                    }

                } else {
                    if (isPausedByUser) {
                        if (++privacyFrameCount > 100) {
                            privacyFrameCount = 0;
                            isPausedByUser = false;
                        }
                    }
                }
            }
        }

        if (isChecking) frameCount++;
        // While the floating window shows, frames go to its player instead of the main one.
        if (AppUtils.isFloatingWindowShown()) {
            secondaryPlayer.addAvFrame(avFrame);
        } else if (videoPlayer != null)
            videoPlayer.addAvFrame(avFrame);


        if (codecId == 81) {
            if (FFMuxing.getInstance().isRecording()) {
                FFMuxing.getInstance().recordVideoFrame(avFrame, deviceInfo);
                // During recording, a gap of more than 3 in frame time from the previous frame
                // shows the unstable-recording tip (2).
                if (currentFrame != null && (long) avFrame.getTimeStamp() - currentFrame.getTimeStamp() > 3) {
                    errorState = 2;
                    showNetworkTip(errorState);
                }

            }
        } else if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeVideoFrame(avFrame);
            if (currentFrame != null && (long) avFrame.getTimeStamp() - currentFrame.getTimeStamp() > 3) {
                errorState = 2;
                showNetworkTip(errorState);
            }

        }

        // currentFrame is replaced only after the gap checks, so they still compare against the
        // previous frame.
        currentFrame = avFrame;
        byte inloss = avFrame.getInloss();
        byte outloss = avFrame.getOutloss();
        // Loss values are clamped to the range 0 to 100, so -5 becomes 0.
        if (inloss < 0) {
            inloss = 0;
        } else if (inloss > 100) {
            inloss = 100;
        }
        if (outloss < 0) {
            outloss = 0;
        } else if (outloss > 100) {
            outloss = 100;
        }
        deviceInfo.inloss = inloss;
        deviceInfo.outloss = outloss;
        onVideoFrame(avFrame);
        retryCount = 0;
        getHandler().removeCallbacks(connectTimeoutRunnable);
        getHandler().removeCallbacks(retryConnectRunnable);
    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        AntsLog.d("CameraPlayerActivity", "receiveVideoInfoChanged isFromAlertVideoPlay=" + isAlertVideo + " mIsHaveSD=" + hasSdCard);
        // First frame of a new stream: loading ends, the mode follows the frame's live flag, the
        // controls come back and the state becomes 3. The connect time and the success event are
        // reported once.
        dismissProgressBar();
        showCameraTips();
        connectFailCount = 0;
        lastFrame = null;
        isScrolling = false;
        AntsLog.d("CameraPlayerActivity", " liveFlag: " + Integer.toBinaryString(avFrame.liveFlag));
        isLive = avFrame.isLive();
        setLiveMode(isLive);
        updateLiveUi(isLive);

        enableControls();
        setCameraState(3);

        if (!closeReported) {
            if (camera != null) {
                long connectDuration = System.currentTimeMillis() - connectStartTime;
                StatisticHelper.reportConnectTime(getContext(), connectDuration, deviceInfo.model, camera.getCameraTypeDes());
                StatisticHelper.reportCameraView(getContext(), StatisticHelper.CameraViewEvent.SUCCESS, deviceInfo.model, camera.getCameraTypeDes(), camera.getUID());
                closeReported = true;
            }
        }
        if (RegionFlags.unusedFlag && !UserManager.getInstance().getUser().isMember()) {
            getHandler().removeCallbacks(pollRunnable);
        }
        // Start of viewing time, reported as live duration in pausePlayback2.
        viewStartTime = System.currentTimeMillis();
        retryCount = 0;
        getHandler().removeCallbacks(connectTimeoutRunnable);
        getHandler().removeCallbacks(retryConnectRunnable);
    }

    @Override
    public void receiveSendIOError(int ioType, int errorCode) {
    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {
    }

    @Override
    public void receiveConnectSuccess() {
    }

    public void pausePlayback() {

        // Pause because the device closed its camera. It stops the seek marks, controls and
        // stream, shows the close panel, stops event reloads and sets state 7. autoRecover false
        // skips the last-snapshot save in the next pausePlayback2. Layout animations are cancelled
        // both before and after.
        getHandler().removeCallbacks(animateLayoutsRunnable);
        getHandler().removeCallbacks(hideControlsRunnable);

        isPausedByUser = true;
        autoRecover = false;
        historySeekBar.clearEvents();
        disableControls();
        camera.pausePlay();
        dismissProgressBar();
        updateCloseState(true);
        uiHandler.removeCallbacks(deviceRefreshRunnable);
        setCameraState(7);

        getHandler().removeCallbacks(animateLayoutsRunnable);
        getHandler().removeCallbacks(hideControlsRunnable);
    }

    public void pausePlayback2() {
        // onPause path: stops recording, timers, talk and the live check, saves the last snapshot,
        // reports viewing time, and either hands over to the floating window or stops the camera.
        if (RegionFlags.unusedFlag && !UserManager.getInstance().getUser().isMember()) {
            getHandler().removeCallbacks(pollRunnable);
        }
        sensorManager.unregisterListener(this);
        isActive = false;
        stopRecording(true);
        dismissTipPopups();
        getHandler().removeCallbacks(retryConnectRunnable);
        getHandler().removeCallbacks(connectTimeoutRunnable);
        if (currentFrame != null && autoRecover) {
            saveLastSnapshot();
        }
        // With the floating window up, the stream keeps running in its player and only talk ends.
        if (AppUtils.isFloatingWindowShown()) {
            disableTalkState(false);
            secondaryPlayer.resume();
            loadPreviewBitmap();
        } else {
            disableTalkState(true);
            stopCamera();
        }
        bufferingView.setVisibility(View.GONE);
        hideHint();
        // The player pause is posted to the UI thread after the state changes above.
        doInUI(new Runnable() {
            @Override
            public void run() {
                videoPlayer.pause();
            }
        });
        cancelLiveCheck();
        // viewStartTime stays -1 until video info arrives, so no live duration is reported for
        // a session that never played.
        if (viewStartTime != -1) {
            long onlineTime = System.currentTimeMillis() - viewStartTime;
            StatisticHelper.reportLiveDuration(getContext(), deviceInfo.model, onlineTime);
            if (videoPlayer != null && videoPlayer.getHasSensorScrolled()) {
                StatisticHelper.reportSensorScrollDuration(getContext(), (int) onlineTime);
            }
        }
        if (camera != null) {
            camera.stopSpeaking();
        }
        cancelPendingTask();
    }

    public void resumePlayback() {
        // onResume path: refreshes the password, registers the accelerometer, shows the names and
        // the stored preview, starts the 5 s check and restarts the stream according to the state.
        refreshPasswordAndConnect();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        isActive = true;
        deviceNameView.setText(deviceInfo.nickName);
        durationText.setText(deviceInfo.nickName);
        doInUI(new Runnable() {
            @Override
            public void run() {
                videoPlayer.resume();
            }
        });
        // The stored thumbnail shows until live frames replace it.
        loadPreviewBitmap();
        scheduleLiveCheck();
        // In states 0 and 1 the live stream is resumed; in state 4 onStateReady is called. Both
        // arm connectTimeoutRunnable for reconnectDelay (30 s).
        if (needsReconnectTimer) {
            switch (playState) {
                case 0:
                case 1:
                    getHandler().removeCallbacks(connectTimeoutRunnable);
                    getHandler().postDelayed(connectTimeoutRunnable, reconnectDelay);
                    startCamera(true);
                    break;
                case 4:
                    getHandler().removeCallbacks(connectTimeoutRunnable);
                    getHandler().postDelayed(connectTimeoutRunnable, reconnectDelay);
                    resumeCamera();
                    break;
            }
        }
        // Playback mode hands its start time to the host.
        if (!isLive && cameraConfig != null) {
            cameraConfig.setPlayTime(alertTime);
        }
        setLiveMode(isLive);
    }

    private void resumeStreaming() {
        // Reloads the event marks and allows the next last-snapshot save.
        loadEvents();
        autoRecover = true;
    }

    private void goLiveUi() {
        // Leaves playback for live video. Popups, loading, views and controls are reset before the
        // camera stops record playback and goes live.
        AntsLog.d("CameraPlayerActivity", "doGolive");
        dismissPopups();
        loadingView.showLoading(bufferingHint);
        resetPlaybackViews();
        disableControls();
        controlLayout2.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        AntsCamera cam = camera;
        if (cam != null) {
            cam.stopRecordPlay();
            camera.goLive();
        }
        StatisticHelper.onGoLive(getContext(), fullScreen);
    }

    private boolean seekOrGoLive(long targetTime) {
        // Targets within 10 s of now go live and return false; older ones seek in device time and
        // return true. For example, 5 s ago goes live and 60 s ago seeks.
        dismissPopups();
        loadingView.showLoading(bufferingHint);
        resetPlaybackViews();
        disableControls();
        controlLayout2.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);

        long currentTime = new Date().getTime();
        if (targetTime > currentTime - 10000) {
            AntsLog.d("CameraPlayerActivity", "go live");
            AntsCamera cam = camera;
            if (cam != null) {
                isLive = true;
                cam.stopRecordPlay();
                camera.goLive();
            }
            return false;
        } else {
            AntsLog.d("CameraPlayerActivity", "seek to:" + DateUtil.formatToNormalStyle(targetTime));
            if (camera != null) {
                isLive = false;
                long epochMs = TimeUtil.toDeviceTime(targetTime, isDaylightSaving);
                camera.seekTo(epochMs);
            }
            return true;
        }
    }

    private void resumeAfterSeek(final long targetTime) {
        // Nothing happens while the bar is still being dragged. Going live unlocks the bar at
        // once, a seek unlocks it after 10 s, and neither unlocks it while recording.
        if (isStopped) return;
        if (!seekOrGoLive(targetTime)) {
            if (!isRecording2()) {
                setSeekBarEnabled(true);
            }
        } else {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // The 10 s unlock also stays off while the device reports its camera closed.
                    if ((camera == null || camera.getCameraInfo().deviceInfo == null || camera.getCameraInfo().deviceInfo.close_camera != 1) && !isRecording2()) {
                        setSeekBarEnabled(true);
                    }
                }
            }, 10000);
        }
    }

    public int seekPlayback(long position) {
        // Returns -1 when not playing, 1 when the seek is queued, and -2 when device info is
        // missing or tfstat is 5.
        if (playState != 3) return -1;
        if (camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.tfstat != 5) {
            lastSeekTime = position;
            isScrolling = true;
            uiHandler.removeCallbacks(seekRunnable);
            uiHandler.post(seekRunnable);
            return 1;
        }
        return -2;
    }

    private void setHistoryProgress(long progress){
        if(historySeekBar != null) historySeekBar.setProgress(progress);
    }

    private void loadEvents() {
        // Asks the camera for the events of the last 720 h (30 days) and reloads them every 60 s.
        historyEvents.clear();
        eventCount = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.HOUR, -720);
        long sTime = calendar.getTimeInMillis();
        long eTime = System.currentTimeMillis();
        camera.getCommandHelper().getEvents(sTime, eTime, new CameraCommandHelper.OnGetEventsCommandResponse() {
            @Override
            public void onError(int error) {
                AntsLog.d("CameraPlayerActivity", "getEvents onError");
                historySeekBar.setEvents(null);
            }

            @Override
            public void onEvents(List<EventInfo> list, int totalEventCount) {
                AntsLog.d("CameraPlayerActivity", "getEvents onEvents, part:" + (list == null ? 0 : list.size()) + ", total:" + totalEventCount);
                // Replies may come in parts, and the bar gets the list once the count reaches the
                // total. An event of length 12 ends 12,000 ms after its start.
                for (EventInfo ei : list) {
                    eventCount++;
                    CameraHistorySeekBarOrigin.Event event = new CameraHistorySeekBarOrigin.Event();
                    event.startTime = TimeUtil.adjustTime(ei.sTimeDay.getTimeInMillis(), isDaylightSaving);
                    event.endTime = event.startTime + ei.length * 1000;
                    historyEvents.add(event);
                }
                if (eventCount == totalEventCount) {
                    historySeekBar.setEvents(historyEvents);
                }
            }
        });
        uiHandler.removeCallbacks(deviceRefreshRunnable);
        uiHandler.postDelayed(deviceRefreshRunnable, 60 * 1000);
    }

    private void loadPreviewBitmap() {
        // Decodes the stored thumbnail off the UI thread and shows it in whichever player is
        // visible; a missing file shows nothing.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                File previewFile = new File(deviceInfo.getThumbnailPath());
                try {
                    if (previewFile.exists())
                        return ImageUrlHelper.decodeBitmap(deviceInfo.getThumbnailPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    if (AppUtils.isSuspendShowing()) {
                        if (secondaryPlayer != null)
                            secondaryPlayer.addBitmap(bitmap);
                    } else {
                        AntsVideoPlayer3 player = videoPlayer;
                        if (player != null)
                            player.addBitmap(bitmap);
                    }
                }
            }
        }.execute();
    }

    public void onPlaybackIdle() {

    }

    @Override
    public void onProgressScrolled(long startTime) {
        // A drag ended. Within 30 days of now and with events known, the seek runs 1 s later.
        // Otherwise the bar snaps back to now, and with tfstat 5 the no-SD text shows for 1.5 s
        // with the bar locked.
        AntsLog.d("CameraPlayerActivity", "onProgressChanged");
        createdTime = new Date().getTime();
        modeBarView.setVisibility(View.GONE);
        if (createdTime - startTime <= TimeUnit.DAYS.toMillis(30) && historyEvents.size() != 0) {
            lastSeekTime = startTime;
            isScrolling = true;
            uiHandler.removeCallbacks(seekRunnable);
            uiHandler.postDelayed(seekRunnable, 1000);
            if (cameraConfig != null) {
                cameraConfig.onProgressSelected(startTime);
            }

        } else {
            setHistoryProgress(createdTime);
            if (camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.tfstat == 5) {
                bufferingView.setVisibility(View.VISIBLE);
                historySeekBar.setEnabled(false);
                if (resolutionPopup != null) {
                    resolutionPopup.dismiss();
                }
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        hideBufferingView();
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void onProgressChanged(long startTime, boolean stopTracking) {
        // Writes "label | time" to the time views. With stopTracking it also shows the seek tip
        // and an arrow chosen by comparing the new position with the previous one.
        AntsLog.d("CameraPlayerActivity", "onProgressChanging");
        String label = isLive ? liveVideoLabel : playbackLabel;
        String timeStr = TimeUtil.formatTime(startTime);

        progressTimeText.setText(label + " | " + timeStr);
        // halfProgressText is left unchanged while the full-screen bars are hidden.
        if (!halfFullScreenSeek) {
            halfProgressText.setText(label + " | " + timeStr);
        }
        if (stopTracking) {
            if (startTime != -1) {
                modeBarView.setVisibility(View.VISIBLE);
                dateText.setText(timeStr);
                if (changingProgress < startTime) {
                    seekLeftIcon.setImageResource(R.drawable.ic_hf_zuo_nor);
                } else if (changingProgress > startTime) {
                    seekRightIcon.setImageResource(R.drawable.ic_hf_you_nor);
                }
            }
            changingProgress = startTime;
        }
    }

    @Override
    public void onDragStateChanged(boolean dragging) {
        isStopped = dragging;
    }

    @Override
    public void onScaleChanged(int scale) {
        StatisticHelper.reportSeekBarScale(getContext(), scale);
    }

    @Override
    public void onDataRateChanged(int byteRate, int fps) {
        // Rate callbacks move to the UI thread, since updateBitrate changes views.
        runOnUiThread(() -> updateBitrate(fps, byteRate));
    }

    @Override
    public void onMotionClick(View view, MotionEvent event) {
        // Full screen: taps alternate between hiding and showing the bars. Portrait: while
        // alertPending, outside talk and recording, on an online device with touch control, a tap
        // slides the seek panel.
        if (fullScreen) {
            if (halfFullScreenSeek) {
                showControls();
            } else {
                restartUi();
            }
            halfFullScreenSeek = !halfFullScreenSeek;
        } else if (alertPending && !inTalkMode && !isRecording2() && deviceInfo.isOnline() && deviceInfo.supportsTouchControl()) {
            setSeekBarShift(!isConnected);
        }
    }

    @Override
    public void onScreenWindowChanged(boolean isFinger, int surfaceWidth, int surfaceHeight, int x1, int y1, int x2, int y2) {
        AntsLog.d("CameraPlayerActivity", "onScreenWindowChanged:" + surfaceWidth + "," + surfaceHeight + ", (" + x1 + "," + y1 + "," + x2 + "," + y2 + "), isFinger:" + isFinger + ", isLive:" + isLive + ", state:" + playState);
        // Only for zoom-resolution devices while live and playing. A finger gesture, or the first
        // change after one, queues resolutionRunnable 1 s later; that first non-finger change
        // sends the whole frame and ends the sequence.
        if (deviceInfo.supportsZoomResolution() && isLive && playState == 3) {
            if (isFinger || fingerScaled) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFinger", isFinger);
                bundle.putInt("width", surfaceWidth);
                bundle.putInt("height", surfaceHeight);
                bundle.putInt("x1", x1);
                bundle.putInt("y1", y1);
                bundle.putInt("x2", x2);
                bundle.putInt("y2", y2);
                pendingArguments = bundle;
                fingerScaled = isFinger;
                uiHandler.removeCallbacks(resolutionRunnable);
                uiHandler.postDelayed(resolutionRunnable, 1000);
            }
        }
    }

    @Override
    public void onScreenScaleChanged(float scale) {
        // Truncated to one decimal, so 0.68 becomes 0.6, which turns isMotionEnabled on.
        scale = (float) ((int) (scale * 10) * 1.0 / 10);
        AntsLog.d("CameraPlayerActivity", "onScreenScaleChanged factor:" + scale);
        if (scale <= 0.65 && !isMotionEnabled) {
            isMotionEnabled = true;
        }
    }

    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d("CameraPlayerActivity", "onFrameBufferIsFull");
        // The low-performance toast shows once, and only for devices that ask for it.
        if (!performanceWarningShown && deviceInfo.needsPerformanceWarning()) {
            getHelper().showLongToast(R.string.others_lowPerformance);
            performanceWarningShown = true;
        }
    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d("CameraPlayerActivity", "onLongTimeDecodeErrorHappened");
    }

    @Override
    public void onLongTimeNoDataHappened() {
        AntsLog.d("CameraPlayerActivity", "onLongTimeNoDataHappened");
    }

    @Override
    public void onTouchDisabled() {
    }

    @Override
    public void onFrameRateCalculate(int rate) {
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * isSpeaking works as the speaking flag here, so a second call does nothing until
     * stopTalk clears it. Starting to speak also ends listening mode.
     */
    private void beginTalk() {
        if (isSpeaking) return;

        AntsLog.d("CameraPlayerActivity", "start speaking");
        isSpeaking = true;
        getHelper().setSpeaking(getContext(), true);
        if (talkPopup == null) {
            talkPopup = createSpeakPopup();
        }
        // Full screen centres the popup; portrait puts its top-left corner 50 dp up and left of
        // the player's centre.
        if (fullScreen) {
            talkPopup.showAtLocation(videoPlayer, Gravity.CENTER, 0, 0);
        } else {
            int[] pos = new int[2];
            videoPlayer.getLocationOnScreen(pos);
            int xOffset = videoPlayer.getWidth() / 2 - DisplayUtil.dp2px(50.0F);
            int yOffset = pos[1] + videoPlayer.getHeight() / 2 - DisplayUtil.dp2px(50.0F);
            talkPopup.showAtLocation(videoPlayer, Gravity.NO_GRAVITY, xOffset, yOffset);
        }
        // Speaking turns local listening off.
        AntsCamera cam = camera;
        if (cam != null) {
            cam.startSpeaking();
            stopListeningMode();
        }
    }

    private void stopTalk() {
        // Closes the talk popup and tells the camera to stop; a second call does nothing.
        if (!isSpeaking) return;
        AntsLog.d("CameraPlayerActivity", "stop speaking");
        isSpeaking = false;
        if (talkPopup != null) {
            talkPopup.dismiss();
        }
        if (camera != null) {
            camera.stopSpeaking();
        }
    }

    private void enableSpeakingMode() {
        // Two-way talk. Listening starts even when talk was already on; then the camera and the
        // audio player switch to talk mode 1, the icons change and the seek bar locks.
        startVoiceTalk();
        if (inTalkMode) return;
        inTalkMode = true;
        AntsCamera cam = camera;
        if (cam != null) {
            cam.startSpeaking(1);
        }
        audioPlayer.setTalkMode(1);
        talkButton2.setImageResource(R.drawable.ic_speaking);
        goLiveButton2.setBackgroundResource(R.drawable.ic_h_speaking);
        modeText.setVisibility(View.VISIBLE);
        setSeekBarEnabled(false);
        // hide the control bar in landscape while talking
        if (fullScreen && deviceInfo.hasControlPanel()) {
            controlBar.setVisibility(View.INVISIBLE);
        }
    }

    private void disableTalkState(boolean resumePlayback) {
        // Ends two-way talk. isMstarDevice audio is released unless the echo check is running, and
        // resumePlayback true also stops listening. The rest runs only when talk was on.
        if (deviceInfo.isMstarDevice() && !audioCertifying) {
            audioPlayer.stopMstarAudioWrite();
            if (audioProcess != null) {
                audioProcess.release();
            }
            audioProcess = null;
        }

        if (resumePlayback) {
            stopListeningMode();
        }
        if (!inTalkMode) return;
        inTalkMode = false;
        AntsCamera cam = camera;
        if (cam != null) {
            cam.stopSpeaking();
        }
        audioPlayer.setTalkMode(0);
        talkButton2.setImageResource(R.drawable.ic_speak);
        goLiveButton2.setBackgroundResource(R.drawable.ic_h_speak);
        modeText.setVisibility(View.INVISIBLE);
        // The seek bar unlocks unless recording, and the full-screen bar returns only if it was
        // visible before.
        setSeekBarEnabled(!isRecording2());
        if (controlBarWasVisible && fullScreen && !isRecording2() && deviceInfo.hasControlPanel()) {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    private void startVoiceTalk() {
        // Turns local listening on. The audio buffer is emptied before playback starts, so old
        // audio is not played.
        if (!isListening) {
            AntsLog.d("CameraPlayerActivity", "start listening");
            isListening = true;
            getHelper().setAudioMode(getContext(), true);
            if (audioPlayer != null) {
                audioPlayer.clearBuffer();
                audioPlayer.startPlay();
            }
            camera.startListening();
            voiceButton.setImageResource(R.drawable.ic_voice_on);
            landscapeVoiceButton.setBackgroundResource(R.drawable.ic_h_voice_on);
        }
    }

    private void stopListeningMode() {
        // The camera keeps sending audio while recording, so during a recording only the local
        // player stops.
        if (!isListening) return;
        AntsLog.d("CameraPlayerActivity", "stop listening");
        isListening = false;
        audioPlayer.clearBuffer();
        if (!isRecording2()) {
            camera.stopListening();
        }
        voiceButton.setImageResource(R.drawable.ic_voice_off);
        landscapeVoiceButton.setBackgroundResource(R.drawable.ic_h_voice_off);
    }

    private PopupWindow createSpeakPopup() {
        View contentView = View.inflate(getContext(), R.layout.widget_speak_popup, null);
        PopupWindow speakPopup = new SpeakPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return speakPopup;
    }

    @Override
    public void onClick(View view) {
        // Handles every button and tip tap. Recording blocks settings, resolution, speed and
        // go-live with the short live-time hint.
        int id = view.getId();
        if (id == R.id.tvIsRecordingPrompt) {
            hideHint();
        } else if (id == R.id.ivCloseMonitoringTip) {
            monitoringConditionLayout.setVisibility(View.GONE);
            hintPending = false;
        } else if (id == R.id.ivCloseLiveTimeTip) {
            batteryTipLayout.setVisibility(View.GONE);
            cancelPendingTask();
            isBatteryTipEnabled = false;
        } else if (id == R.id.tvNoSDCardInfo) {
            hideBufferingView();
        } else if (id == R.id.btnCameraSetting) {
            if (!isRecording2()) {
                Intent settingIntent = new Intent(getActivity(), CameraSettingActivity.class);
                settingIntent.putExtra("uid", deviceUid);
                startActivity(settingIntent);
                dismissPopups();
            } else {
                showLiveTimeTip();
            }
        } else if (id == R.id.btnFullScreen) {
            StatisticHelper.reportFullScreen(getActivity());
            setLandscapeOrientation();
            fullScreenPending = true;
        } else if (id == R.id.btnQuitFullScreen) {
            restoreOrientation();
            fullScreenPending = true;
        } else if (id == R.id.btnQuitHalf) {
            exitHalfScreen();
        } else if (id == R.id.btnTalk || id == R.id.btnTalk2) {
            // A talk tap needs the record-audio permission; otherwise it is requested with code
            // 108.
            if (permissionHelper.checkPermissions(recordAudioPermissions)) {
                StatisticHelper.reportCallMode(getContext(), StatisticHelper.CallMode.PHONE);
                if (audioCertifying) {
                    getHelper().showToast(R.string.cameraSetting_basic_audioMode_certificating);
                } else if (!inTalkMode) {
                    // Mstar devices verify echo cancellation before talking starts
                    boolean cameraTnp = deviceInfo.isMstarChip();
                    // isMstarChip devices with auto audio mode check echo cancellation first. Talk
                    // starts only when the check succeeds, and a failure releases the processor
                    // and shows a toast.
                    if (cameraTnp && audioPlayer != null && camera != null && audioModeAuto) {
                        audioProcess = new AudioProcessor();
                        audioProcess.init(8000, 1, 0, 2000, 15);
                        audioProcess.start();
                        audioPlayer.setAudioProcess(audioProcess);
                        ((AntsCameraTnp) camera).setAudioProcess(audioProcess);
                        audioCertifying = true;
                        camera.getCommandHelper().doVerityMstarAec(audioProcess, new CameraCommandHelper
                                .OnCommandResponse<Integer>() {
                            @Override
                            public void onResult(Integer result) {
                                enableSpeakingMode();
                                audioCertifying = false;
                                audioPlayer.startMstarAudioWrite(new AntsAudioPlayer.OnCommandResponse<Integer>() {
                                    @Override
                                    public void onError(int errorCode) {
                                        audioCertifying = false;
                                    }

                                    @Override
                                    public void onResult(Integer result) {

                                    }
                                });
                                lastPlayTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onError(int errorCode) {
                                audioCertifying = false;
                                if (audioProcess != null) audioProcess.release();
                                audioProcess = null;
                                getHelper().showToast(R.string.cameraSetting_basic_audioMode_certificatingFailed);
                            }
                        });
                    }
                    // Other chips start talk at once.
                    if (!deviceInfo.isMstarChip()) {
                        enableSpeakingMode();
                        lastPlayTime = System.currentTimeMillis();
                    }
                } else {
                    // When inTalkMode is set, this tap ends the talk and reports its length. For
                    // example, started at 10,000 ms and stopped at 25,000 ms reports 15,000 ms.
                    disableTalkState(true);
                    lastPauseTime = System.currentTimeMillis();
                    long talkTime = lastPauseTime - lastPlayTime;
                    StatisticHelper.reportTalkDuration(getContext(), talkTime);
                }
            } else {
                permissionHelper.requestPermissions(getContext(), 108, null, recordAudioPermissions);
            }
        } else if (id == R.id.btnListen || id == R.id.btnListen2) {
            if (!isListening) {
                startVoiceTalk();
            } else {
                stopListeningMode();
            }
        } else if (id == R.id.rlResolutionPortrait || id == R.id.rlResolutionLandscape) {
            if (!isRecording2()) {
                showResolutionMenu(view, view == qualityLabel ? 1 : 0);
            } else {
                showLiveTimeTip();
            }
        } else if (id == R.id.rlSpeedPortrait || id == R.id.rlSpeedLandscape) {
            if (!isRecording2()) {
                showSpeedMenu(view, view == speedText ? 1 : 0);
            } else {
                showLiveTimeTip();
            }
        } else if (id == R.id.btnSnapshot || id == R.id.btnSnapshot2) {
            // Snapshot and record both need storage permission.
            if (PermissionHelper.hasPermissions(getContext(), storagePermissions)) {
                takeSnapshot();
                StatisticHelper.trackClickEvent(getActivity(), StatisticHelper.ClickEvent.PRINT_SCREEN);
            } else {
                getHelper().showToast(R.string.others_authority_sd);
            }
        } else if (id == R.id.btnRecord || id == R.id.btnRecord2) {
            if (PermissionHelper.hasPermissions(getContext(), storagePermissions)) {
                if (!MP4Recorder.getInstance().isEncoding()) {
                    startRecording();
                } else {
                    stopRecording(true);
                }
            } else {
                getHelper().showToast(R.string.others_authority_sd);
            }
        } else if (id == R.id.btnGoLive || id == R.id.btnGoLive2) {
            if (!isRecording2()) {
                goLiveUi();
            } else {
                showLiveTimeTip();
            }
        } else if (id == R.id.ivConnectRetry) {
            // A manual retry clears retryCount, so the give-up limit starts over.
            retryCount = 0;
            refreshPasswordAndConnect(true);
        } else if (id == R.id.ivE911) {
            checkE911Info();
        } else if (id == R.id.imageSuspend) {
            StatisticHelper.reportSuspendWindowClick(getContext());
            // The floating window needs overlay permission. On API 23 and later the settings
            // screen opens for result 2021, and older versions only get a toast.
            if (OverlayPermissionUtil.canDrawOverlays(getActivity().getApplicationContext())) {
                showSuspendWindow();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    getHelper().showToast(R.string.others_authority_suspendWindow);
                    try {
                        Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                                .parse("package:" +getActivity()
                                .getPackageName()));
                        startActivityForResult(intent, 2021);
                    } catch (Exception e) {
                    }
                } else {
                    getHelper().showToast(R.string.others_authority_suspendWindow_noAuthority);
                }
            }
        } else if (id == R.id.imageCloseSuspend) {
            AppUtils.closeSuspendWindow(getActivity().getApplicationContext());
        } else if (id == R.id.networkMonitorText) {
            connectFailCount = 0;
            historyView.setVisibility(View.GONE);
            // The monitor screen is started with the current activity's intent, so its extras come
            // along.
            Intent monitoringIntent = getActivity().getIntent();
            monitoringIntent.setClass(getActivity(), CameraNetworkMonitoringActivity.class);
            startActivity(monitoringIntent);
        }
    }

    protected void initViews(View rootView) {

        // Initialises the player decoder and finds, positions and wires the views and popups;
        // deviceInfo, mPlayer and camera must already be set.
        networkTipView = View.inflate(getContext(), R.layout.cl_network, null);
        rootLayout = (RelativeLayout) getActivity().findViewById(R.id.contentView);

        // Hard decoding follows the isHardDecode preference, which defaults to the model list's
        // verdict, as allowed by HdModelChecker; devices that need soft decoding turn it off.
        int isSpecialModel = HdModelChecker.getInstance().checkModelList();
        boolean isHardVideoDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", isSpecialModel == 1);

        boolean isHardDecode = HdModelChecker.getInstance().isAllowed(isSpecialModel, isHardVideoDecode);
        if (deviceInfo.needsSoftDecode()) {
            isHardDecode = false;
        }

        mPlayer.init(getContext(), isHardDecode, deviceInfo.deviceModel, hardDecodeExceptionCallback, decodeCallback);

        // Camera type 2 uses frame-flow pattern 5, and others use 1.
        if (camera.getCameraType() == 2) {
            mPlayer.setFrameFlowPattern(5);
        } else {
            mPlayer.setFrameFlowPattern(1);
        }
        mPlayer.setSurfaceScale(1.36f);
        mPlayer.setOnMotionClickListener(this);
        mPlayer.setOnDataRateChangedListener(this);

        playerLayout = (RelativeLayout) rootView.findViewById(R.id.rlPlayer);
        controlLayout = (RelativeLayout) rootView.findViewById(R.id.rlCameraProgressLayout);
        // Player height is 16:9 of the screen width times 1.36, in integer steps: width 1080 gives
        // 607 and then 825.
        mPlayerHeight = (int) (DisplayUtil.screenWidth * 9 / 16 * 1.36f);
        playerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight));
        AntsLog.d("CameraPlayerActivity", "setupViews mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + DisplayUtil.screenWidth);

        controlBar = (RelativeLayout) rootView.findViewById(R.id.seekBarLayout);

        historySeekBar = (CameraHistorySeekBarOrigin) rootView.findViewById(R.id.horizontalVideoSeekBar);
        // The bar starts at the current time.
        setHistoryProgress(new GregorianCalendar().getTimeInMillis());
        historySeekBar.setOnProgressChangeListener(this);
        historySeekBar.setScaleStatsListener(this);
        durationText = (TextView) rootView.findViewById(R.id.horizontalTitle);
        durationText.setText(deviceInfo.deviceName);
        bufferingView = rootView.findViewById(R.id.tvNoSDCardInfo);
        bufferingView.setOnClickListener(this);
        // Strings are loaded before the loading overlay and the labels that use them.
        initStrings();
        loadingView = new com.dorvania.yicamera.view.PlayerOverlayView(getContext(), controlLayout);

        controlLayout2 = (RelativeLayout) rootView.findViewById(R.id.rlRetry);
        connectErrorText = (TextView) rootView.findViewById(R.id.tvConnectError);
        rootView.findViewById(R.id.ivConnectRetry).setOnClickListener(this);

        historyView = rootView.findViewById(R.id.networkMonitorLayout);
        ((TextView) findView(R.id.networkMonitorText)).setVisibility(View.GONE);
        halfProgressText = (TextView) rootView.findViewById(R.id.tvProgressTime2);
        // Several fields name the same view: mainPanel and recordLayout here, and other pairs
        // below.
        mainPanel = recordLayout = rootView.findViewById(R.id.recLayout);
        blinkingDot = rootView.findViewById(R.id.ivRecordPoint);
        elapsedText = (TextView) rootView.findViewById(R.id.tvRecTime);

        suspendButton = (ImageView) rootView.findViewById(R.id.imageSuspend);
        modeBarView = rootView.findViewById(R.id.llseekTip);
        seekLeftIcon = (ImageView) rootView.findViewById(R.id.ivSeekLeft);
        seekRightIcon = bottomViewImg = (ImageView) rootView.findViewById(R.id.ivSeekRight);
        dateText = (TextView) rootView.findViewById(R.id.tvSeek);

        /** 竖屏操作按钮 */
        talkButton2 = (ImageButton) rootView.findViewById(R.id.btnTalk);
        landscapeTalkButton = (ImageButton) rootView.findViewById(R.id.btnTalk2);
        speakButton = (ImageButton) rootView.findViewById(R.id.btnSpeak);
        voiceButton = (ImageButton) rootView.findViewById(R.id.btnListen);
        captureButton = (ImageButton) rootView.findViewById(R.id.btnSnapshot);
        recordButton = (ImageButton) rootView.findViewById(R.id.btnRecord);
        goLiveButton = (ImageButton) rootView.findViewById(R.id.btnGoLive);
        fullScreenButton = (ImageButton) rootView.findViewById(R.id.btnFullScreen);
        backButton = (ImageButton) rootView.findViewById(R.id.btnQuitFullScreen);
        controlsView = rootView.findViewById(R.id.llPortraitInfo);
        bitrateText = (TextView) rootView.findViewById(R.id.tvKbps); // 流量
        ImageView alarmRingView = (ImageView) findView(R.id.ivAlarmRing);

        buttonsWrap = rootView.findViewById(R.id.hllButtonsWrap);
        landscapeVoiceButton = (ImageButton) rootView.findViewById(R.id.btnListen2);
        fullScreenTalkButton = (ImageButton) rootView.findViewById(R.id.btnSpeak2);
        landscapeCaptureButton = (ImageButton) rootView.findViewById(R.id.btnSnapshot2);
        landscapeRecordButton = (ImageButton) rootView.findViewById(R.id.btnRecord2);
        goLiveButton2 = (ImageButton) rootView.findViewById(R.id.btnGoLive2);
        qualityLabel = portraitResolutionText = (TextView) findView(R.id.rlResolutionLandscape);
        resolutionText = (TextView) findView(R.id.rlResolutionPortrait);
        coverLayout = rootView.findViewById(R.id.llOverlayInfo);
        TextView debugInfoText = (TextView) rootView.findViewById(R.id.tvDebugInfo);

        voiceButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        goLiveButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        speakButton.setOnTouchListener(talkTouchListener);
        fullScreenTalkButton.setOnTouchListener(talkTouchListener);
        talkButton2.setOnClickListener(this);
        landscapeTalkButton.setOnClickListener(this);

        suspendButton.setOnClickListener(this);
        landscapeVoiceButton.setOnClickListener(this);
        landscapeCaptureButton.setOnClickListener(this);
        landscapeRecordButton.setOnClickListener(this);
        goLiveButton2.setOnClickListener(this);

        signalIcon = (ImageView) rootView.findViewById(R.id.ivSignal);
        batteryLevelView = batteryLevelIcon = (ImageView) rootView.findViewById(R.id.ivBattery);
        // Signal and battery icons show only for devices that have them.
        if (deviceInfo.hasSignalAndBattery()) {
            signalIcon.setVisibility(View.VISIBLE);
            batteryLevelIcon.setVisibility(View.VISIBLE);
        }
        chargingIcon = (ImageView) rootView.findViewById(R.id.ivPlug);

        batteryTipLayout = (LinearLayout) rootView.findViewById(R.id.llLiveLongTime);
        batteryTipText = (TextView) rootView.findViewById(R.id.tvLiveLongTime);
        closeLiveTimeTipButton = (ImageView) rootView.findViewById(R.id.ivCloseLiveTimeTip);
        closeLiveTimeTipButton.setOnClickListener(this);
        monitoringConditionLayout = (LinearLayout) rootView.findViewById(R.id.llMonitoringCondition);
        cameraIconImage = (ImageView) rootView.findViewById(R.id.ivCloseMonitoringTip);
        cameraIconImage.setOnClickListener(this);

        portraitResolutionText.setOnClickListener(this);
        resolutionText.setOnClickListener(this);

        historyBarView = rootView.findViewById(R.id.horizontalTitleBar);
        rootView.findViewById(R.id.btnQuitHalf).setOnClickListener(this);
        rootView.findViewById(R.id.btnCameraSetting).setOnClickListener(this);

        deviceNameView = (TextView) rootView.findViewById(R.id.tvTitleHalf);
        progressTimeText = (TextView) rootView.findViewById(R.id.tvTimeHalf);
        snapshotLayout = (RelativeLayout) rootView.findViewById(R.id.verticalTitleBar);
        bottomPanel = rootView.findViewById(R.id.seekBarInnerLayout);


        /** 横屏顶部 */
        if (DisplayUtils.hasNotch()) {
            ((RelativeLayout.LayoutParams) snapshotLayout.getLayoutParams()).topMargin = DisplayUtil.dp2px(40);
        }
        if (!DisplayUtil.supportsImmersiveStatusBar()) {
            snapshotLayout.setPadding(0, 0, 0, 0);
        }

        hintText = (TextView) rootView.findViewById(R.id.tvIsRecordingPrompt);
        hintText.setOnClickListener(this);
        modeText = (TextView) rootView.findViewById(R.id.tvTalking);

        // 初始化分辨率菜单
        View resolutionMenuView = View.inflate(getContext(), R.layout.widget_resolution_select, null);
        normalResolutionView = resolutionMenuView.findViewById(R.id.tvNormal);
        highResolutionView = resolutionMenuView.findViewById(R.id.tvHigh);
        autoResolutionView = resolutionMenuView.findViewById(R.id.tvAuto);
        normalResolutionView.setOnClickListener(resolutionClickListener);
        highResolutionView.setOnClickListener(resolutionClickListener);
        autoResolutionView.setOnClickListener(resolutionClickListener);

        // A transparent background and outside touch let taps outside the menu close it.
        resolutionPopup = new PopupWindow(resolutionMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resolutionPopup.setFocusable(true);
        resolutionPopup.setOutsideTouchable(true);
        resolutionPopup.setBackgroundDrawable(new ColorDrawable(0));

        // 初始化倍速菜单
        View speedMenuView = View.inflate(getContext(), R.layout.widget_speed_select, null);
        speed1xPortraitView = speedMenuView.findViewById(R.id.tv1X);
        speed2xPortraitView = speedMenuView.findViewById(R.id.tv2X);
        speed4xPortraitView = speedMenuView.findViewById(R.id.tv4X);
        speed8xPortraitView = speedMenuView.findViewById(R.id.tv8X);

        speed1xPortraitView.setOnClickListener(speedClickListener);
        speed2xPortraitView.setOnClickListener(speedClickListener);
        speed4xPortraitView.setOnClickListener(speedClickListener);
        speed8xPortraitView.setOnClickListener(speedClickListener);

        // 初始化横屏倍速菜单
        View speedLandMenuPopupView = View.inflate(getContext(), R.layout.widget_speed_select_land, null);
        speed1xLandscapeView = speedLandMenuPopupView.findViewById(R.id.tv1X_land);
        speed2xLandscapeView = speedLandMenuPopupView.findViewById(R.id.tv2X_land);
        speed4xLandscapeView = speedLandMenuPopupView.findViewById(R.id.tv4X_land);
        speed8xLandscapeView = speedLandMenuPopupView.findViewById(R.id.tv8X_land);
        speed1xLandscapeView.setOnClickListener(speedClickListener);
        speed2xLandscapeView.setOnClickListener(speedClickListener);
        speed4xLandscapeView.setOnClickListener(speedClickListener);
        speed8xLandscapeView.setOnClickListener(speedClickListener);

        // 只支持2X时隐藏4X和8X，否则隐藏2X
        boolean doubleSpeedOnly = this.deviceInfo.isDoubleSpeedOnly();
        int doubleVisibility = doubleSpeedOnly ? View.VISIBLE : View.GONE;
        int fastVisibility = doubleSpeedOnly ? View.GONE : View.VISIBLE;
        speed1xPortraitView.setVisibility(View.VISIBLE);
        speed2xPortraitView.setVisibility(doubleVisibility);
        speed4xPortraitView.setVisibility(fastVisibility);
        speed8xPortraitView.setVisibility(fastVisibility);
        speed1xLandscapeView.setVisibility(View.VISIBLE);
        speed2xLandscapeView.setVisibility(doubleVisibility);
        speed4xLandscapeView.setVisibility(fastVisibility);
        speed8xLandscapeView.setVisibility(fastVisibility);

        speedPortraitPopup = new PopupWindow(speedMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speedPortraitPopup.setFocusable(true);
        speedPortraitPopup.setOutsideTouchable(true);
        speedPortraitPopup.setBackgroundDrawable(new ColorDrawable(0));

        speedLandscapePopup = new PopupWindow(speedLandMenuPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speedLandscapePopup.setFocusable(true);
        speedLandscapePopup.setOutsideTouchable(true);
        speedLandscapePopup.setBackgroundDrawable(new ColorDrawable(0));

        speedText = (TextView) findView(R.id.rlSpeedPortrait);
        speedText.setOnClickListener(this);
        speedLandscapeText = speedText2 = (TextView) findView(R.id.rlSpeedLandscape);
        speedText2.setOnClickListener(this);

        loadingAnimView = timelapseImage = (ImageView) findView(R.id.ivTimelapsing);

        // 140 dp high with a -70 dp top margin, so half of it overlaps the view above;
        // setupPortraitLayout repeats this.
        int dp140 = DisplayUtil.dp2px(140);
        int dpMinus70 = DisplayUtil.dp2px(-70);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp140);
        layoutParams.setMargins(0, dpMinus70, 0, 0);
        bottomPanel.setLayoutParams(layoutParams);


        // 是否需要强制横屏
        if (getArguments().getBoolean("FORCE_LANDSCAPE", false)) {
            // Forced landscape: the sensor picks the landscape side and the landscape layout
            // applies at once.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            showCameraHint = (camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.tfstat != 5);
            setupLandscapeLayout();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The E911 button shows only for US users on channel 0.
        if (E911Manager.instance.isUsUser()
                && deviceInfo.channelIndex == 0) {
            findView(R.id.ivE911).setVisibility(View.VISIBLE);
            findView(R.id.ivE911).setOnClickListener(this);
        }

        // The white-light control starts hidden.
        whiteLightView = (WhiteLightControlView) rootView.findViewById(R.id.ll_white_light_control);
        whiteLightView.setVisibility(View.GONE);
    }

    private void initStrings() {
        // China uses the channel wording for the connect text, and other regions the device
        // wording.
        bufferingHint = this.getString(R.string.camera_buffing);
        if (RegionConfig.isChina()) {
            cameraName = this.getString(R.string.camera_initing_channel);
        } else {
            cameraName = this.getString(R.string.camera_initing);
        }
        liveVideoLabel = getString(R.string.live_video);
        playbackLabel = getString(R.string.camera_playback);
    }

    protected void enableControls() {
        // Enables all controls, but the seek bar stays locked while recording or talking.
        voiceButton.setEnabled(true);
        landscapeTalkButton.setEnabled(true);
        recordButton.setEnabled(true);
        goLiveButton.setEnabled(true);
        speakButton.setEnabled(true);
        talkButton2.setEnabled(true);
        goLiveButton2.setEnabled(true);
        fullScreenButton.setEnabled(true);
        landscapeVoiceButton.setEnabled(true);
        landscapeCaptureButton.setEnabled(true);
        landscapeRecordButton.setEnabled(true);
        fullScreenTalkButton.setEnabled(true);
        captureButton.setEnabled(true);
        resolutionText.setEnabled(true);
        qualityLabel.setEnabled(true);
        suspendButton.setEnabled(true);
        // The seek bar stays disabled while MP4 recording is encoding or inTalkMode is set.
        if (MP4Recorder.getInstance().isEncoding() || inTalkMode) {
            setSeekBarEnabled(false);
        }
        else {
            setSeekBarEnabled(true);
        }
    }

    protected void disableControls() {
        // Called before each stream change, so no action runs while no video flows.
        voiceButton.setEnabled(false);
        landscapeTalkButton.setEnabled(false);
        recordButton.setEnabled(false);
        goLiveButton.setEnabled(false);
        speakButton.setEnabled(false);
        talkButton2.setEnabled(false);
        goLiveButton2.setEnabled(false);
        fullScreenButton.setEnabled(false);
        landscapeVoiceButton.setEnabled(false);
        landscapeCaptureButton.setEnabled(false);
        landscapeRecordButton.setEnabled(false);
        fullScreenTalkButton.setEnabled(false);
        captureButton.setEnabled(false);
        resolutionText.setEnabled(false);
        qualityLabel.setEnabled(false);
        suspendButton.setEnabled(false);
        setSeekBarEnabled(false);
    }

    protected void setSeekBarEnabled(boolean bEnabled) {
        if (historySeekBar != null) {
            historySeekBar.setEnabled(bEnabled);
        }
    }

    protected void updateCloseState(boolean bClose) {
        // With the close panel on, the time and the portrait info are hidden. With it off, the
        // time comes back and the portrait info shows only when the requested orientation equals
        // ORIENTATION_PORTRAIT.
        AntsLog.e("CameraPlayerActivity", "isclose:" + bClose);
        if (bClose) {
            findView(R.id.llClose).setVisibility(View.VISIBLE);
            progressTimeText.setVisibility(View.GONE);
            controlsView.setVisibility(View.GONE);
        } else {
            findView(R.id.llClose).setVisibility(View.GONE);
            progressTimeText.setVisibility(View.VISIBLE);
            if (getActivity().getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                controlsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Landscape shows either the talk and go-live pair or the speak and capture pair, depending
     * on useTalkControls, and hides the full-screen record and talk buttons. Portrait shows only
     * those two full-screen buttons.
     */
    private void updateBottomButtons(boolean landscape) {
        if (landscape) {
            if (deviceInfo.useTalkControls) {
                talkButton2.setVisibility(View.VISIBLE);
                goLiveButton2.setVisibility(View.VISIBLE);
                speakButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
            } else {
                talkButton2.setVisibility(View.GONE);
                goLiveButton2.setVisibility(View.GONE);
                speakButton.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.VISIBLE);
            }
            fullScreenRecordButton.setVisibility(View.GONE);
            fullScreenTalkButton.setVisibility(View.GONE);
        } else {
            talkButton2.setVisibility(View.GONE);
            goLiveButton2.setVisibility(View.GONE);
            speakButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            fullScreenRecordButton.setVisibility(View.VISIBLE);
            fullScreenTalkButton.setVisibility(View.VISIBLE);
        }
    }

    public void exitHalfScreen() {
        // Playback returns to 1x before leaving, then the screen closes with RESULT_OK.
        int mode = 1;
        if (!isLive) {
            if (playMode != mode) {
                setPlaySpeedP2P(mode, false);
            }
        }
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().onBackPressed();
    }

    public void setLandscapeOrientation() {
        // The orientation does not change while speaking.
        if (!isSpeaking) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void restoreOrientation() {
        // With forced landscape, leaving full screen leaves the screen.
        boolean forceLandscape = getArguments().getBoolean("FORCE_LANDSCAPE", false);
        if (forceLandscape) {
            getActivity().onBackPressed();
        } else if (!isSpeaking) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void applyOrientation(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    protected void setupLandscapeLayout() {
        // Full-screen layout: the tip moves to landscape margins, the video becomes a 16:9 strip
        // centred vertically, and the bars take their landscape sizes.
        fullScreen = true;
        removeNetworkTipView();
        showNetworkTip(errorState);
        buttonsWrap.setVisibility(View.VISIBLE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        snapshotLayout.setVisibility(View.GONE);
        // The height is 9/16 of screenHeight, capped at screenWidth and centred by half the
        // leftover space: 1600 by 1080 gives 900 high with a top margin of 90.
        int tempHeight = ScreenUtil.screenHeight * 9 / 16;
        if (tempHeight > ScreenUtil.screenWidth)
            tempHeight = ScreenUtil.screenWidth;
        int topMargin = (ScreenUtil.screenWidth - tempHeight) / 2;
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tempHeight);
        playerLayoutParams.topMargin = topMargin;
        videoPlayer.setLayoutParams(playerLayoutParams);
        videoPlayer.layOutLandscape();
        AntsLog.d("CameraPlayerActivity", "setUpLandLandscapeLayout height : " + tempHeight + ", ScreenUtil.screenWidth : " + ScreenUtil.screenWidth);
        historyBarView.setVisibility(View.VISIBLE);
        controlsView.setVisibility(View.GONE);
        qualityLabel.setVisibility(View.GONE);
        historySeekBar.setMode(1);
        LinearLayout.LayoutParams historySeekbarLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(60));
        historySeekBar.setLayoutParams(historySeekbarLayoutParams);

        RelativeLayout.LayoutParams controlBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(60));
        controlBarLayoutParams.addRule(RelativeLayout.ABOVE, R.id.rlPlayer);
        controlBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlBar.setLayoutParams(controlBarLayoutParams);
        // The control bar hides unless alertPending is set, nothing is recording or talking, the
        // device is online and it has a control bar.
        if (!alertPending || isRecording2() || inTalkMode || !deviceInfo.isOnline() || !deviceInfo.hasControlBar())
            controlBar.setVisibility(View.INVISIBLE);

        ((RelativeLayout.LayoutParams) bottomPanel.getLayoutParams()).setMargins(0, 0, 0, 0);
        bottomPanel.setTranslationY(0);
        removeCameraGuideView();
    }

    protected void setupPortraitLayout() {
        // Portrait layout: the tip is added again without margins, the player goes back to
        // mPlayerHeight, the bars are 70 dp, and the translations reset.
        fullScreen = false;
        removeNetworkTipView();
        showNetworkTip(errorState);
        buttonsWrap.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight));
        snapshotLayout.setVisibility(View.VISIBLE);
        videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoPlayer.layOutPortrait();
        AntsLog.d("CameraPlayerActivity", "setupPortraitLayout mPlayerHeight : " + playerHeight + ", ScreenUtil.screenWidth : " + ScreenUtil.screenWidth);
        historyBarView.setVisibility(View.GONE);
        controlsView.setVisibility(View.VISIBLE);
        qualityLabel.setVisibility(View.VISIBLE);
        historySeekBar.setVisibility(View.VISIBLE);
        historySeekBar.setTranslationY(0);
        historySeekBar.setMode(0);
        LinearLayout.LayoutParams historySeekbarLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(70));
        historySeekBar.setLayoutParams(historySeekbarLayoutParams);
        RelativeLayout.LayoutParams controlBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(70));
        controlBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.rlPlayer);
        controlBarLayoutParams.setMargins(0, 0, 0, 0);
        controlBar.setLayoutParams(controlBarLayoutParams);
        controlBar.setVisibility(View.VISIBLE);
        resetTranslation();
        RelativeLayout.LayoutParams bottomPanelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(140));
        bottomPanelLayoutParams.setMargins(0, ScreenUtil.dpToPx(-70), 0, 0);
        bottomPanel.setLayoutParams(bottomPanelLayoutParams);
        if (E911Manager.instance.isUsUser() && deviceInfo.shareType == 0) {
            findView(R.id.ivE911).setVisibility(View.VISIBLE);
            findView(R.id.ivE911).setOnClickListener(this);
        }
        // Rotation clears isConnected, so the next portrait tap slides the panel.
        isConnected = false;
    }

    protected void hideLandscapeToolbar() {
        // Slides the top bar up by its own height.
        animateView(historyBarView, false, -historyBarView.getHeight());
    }

    protected void animateLayoutsOut() {
        // Moves the control bar down by its height and the side buttons right by their width.
        animateView(controlBar, false, controlBar.getHeight());
        animateView(buttonsWrap, true, buttonsWrap.getWidth());
    }

    /**
     * 上方菜单动画进入
     */
    protected void animateTopBarIn() {
        historyBarView.animate()
                .translationY(0)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator(3))
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // After the slide-in, the time label catches up with the last frame.
                        if (currentFrame != null) {
                            onProgressChanged(currentFrame.getTimeStamp() * 1000L, false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    protected void restartUi() {
        hideLandscapeToolbar();
        animateLayoutsOut();
    }

    protected void showControls() {
        animateTopBarIn();
        updateBottomBar();
    }

    protected void updateBottomBar() {
        // Slides the bars back in; the control bar's visibility depends on the hint flag, full
        // screen, talk and device support.
        if (deviceInfo.hasSeekBar()) {
            // The seek bar is shown only in full screen, outside talk mode, with the hint flag set and
            // with playback and history video both available. INVISIBLE rather than GONE keeps its
            // layout space.
            if (showCameraHint && fullScreen && !inTalkMode && deviceInfo.isPlaybackSupported() && deviceInfo.hasHistoryVideo()) {
                controlBar.setVisibility(View.VISIBLE);
            } else {
                controlBar.setVisibility(View.INVISIBLE);
            }
            animateView(controlBar, false, 0);
        }
        animateView(buttonsWrap, true, 0);
    }

    protected void setSeekBarShift(boolean shift) {
        // A shift moves the panel 70 dp down, and no shift moves it back to 0.
        if (shift) {
            animateView(bottomPanel, false, DisplayUtil.dp2px(70));
        } else {
            animateView(bottomPanel, false, 0);
        }
        seekBarShifted = shift;
    }

    private void resetTranslation() {
        historyBarView.setTranslationY(0.0f);
        controlBar.setTranslationY(0.0f);
        buttonsWrap.setTranslationX(0.0f);
    }

    private void animateView(View view, boolean fromLeft, float endValue) {
        // fromLeft picks the X axis, otherwise Y; 500 ms with strong deceleration.
        ViewPropertyAnimator animator = view.animate().setStartDelay(0);
        if (fromLeft)
            animator.translationX(endValue);
        else
            animator.translationY(endValue);
        animator.setInterpolator(new DecelerateInterpolator(3.f)).setDuration(500).start();
    }

    public void setMotionMagnifyEnabled(boolean bEnabled) {
        videoPlayer.setMotionMagnification(bEnabled);
    }

    public void setLoadingAnimation(int remainingTime) {
        // A positive remaining time shows and runs the animation; 0 or less hides and stops it.
        AnimationDrawable ad = (AnimationDrawable) loadingAnimView.getDrawable();
        if (remainingTime > 0) {
            loadingAnimView.setVisibility(View.VISIBLE);
            if (ad != null) ad.start();
        } else {
            loadingAnimView.setVisibility(View.GONE);
            if (ad != null) ad.stop();
        }
    }

    private void showNetworkTip(int type) {
        // Shows network tip types 1 to 6 at the player's bottom, and 0 shows nothing. Each tip
        // closes on tap or after 5 s (10 s for the cover tip), and closing resets errorState.
        if (type == 0) {
            return;
        }
        dismissPopups();
        // The view is added only when it is not attached, so repeated tips update the text in
        // place.
        if (networkTipView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (fullScreen) layoutParams.setMargins(DisplayUtil.dp2px(100.0F), 0, DisplayUtil.dp2px(100.0F), DisplayUtil.dp2px(80.0F));
            playerLayout.addView(networkTipView, layoutParams);
        }

        int autoDismissDelayMillis = 5000;
        TextView tvText = (TextView) networkTipView.findViewById(R.id.net_text);
        if (type == 1) {
            tvText.setText(R.string.network_3g);
        } else if (type == 2) {
            tvText.setText(R.string.network_unstable_recordQualitu);
        } else if (type == 3) {
            // The unstable tip also shows the not-smooth hint until its close button stores the
            // flag.
            if (!PreferenceHelper.getInstance().getBoolean("FRIST_SET_CAMERA_PLAYER_NOT_SMOOTH")) {
                showHintPopup(qualityLabel, getString(R.string.camera_player_not_smooth), true, "");
            }
            tvText.setText(R.string.network_unstable_changeVision);

        } else if (type == 4) {
            autoDismissDelayMillis = 10 * 1000;
            tvText.setText(R.string.camera_hint_cover_tips);
        } else if (type == 5) {
            tvText.setText(R.string.network_hint_busy);
        } else if (type == 6) {
            if (deviceInfoResp != null) {
                // Tip 6 picks the microphone-on wording for mic_mode 100 and the off wording
                // otherwise, and keeps the old text when there is no reply.
                if (deviceInfoResp.mic_mode == 100) {
                    tvText.setText(R.string.camera_mic_on_msg);

                } else {
                    tvText.setText(R.string.camera_mic_off_msg);
                }
            }
        }

        final ImageView imageView = (ImageView) networkTipView.findViewById(R.id.noNetworkDeleteImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerLayout.removeView(networkTipView);
                errorState = 0;
            }
        });
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (networkTipView.getParent() != null) {
                    playerLayout.removeView(networkTipView);
                    errorState = 0;
                }
            }
        }, autoDismissDelayMillis);
    }

    public void showHintPopup(View anchor, String hint, boolean isShowClose, String againKey) {
        // A non-empty key is stored as true before showing, so callers that check it show the hint
        // once. The popup sits above the anchor and closes after 5 s.
        if (!TextUtils.isEmpty(againKey)) {
            PreferenceHelper.getInstance().putBoolean(againKey, true);
        }
        //这个是显示的画布
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_camera_player_hinttext_pop, null);

        TextView hintView = (TextView) popupView.findViewById(R.id.textView);
        ImageView closePopImg = (ImageView) popupView.findViewById(R.id.iv_close);
        hintPopup = new PopupWindow(popupView);
        hintPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintView.setText(hint);
        if (isShowClose) {
            closePopImg.setVisibility(View.VISIBLE);
        }
        hintPopup.setFocusable(false);
        hintPopup.setOutsideTouchable(false);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // y subtracts both the popup height and the anchor height from the anchor's top.
        int y = location[1] - hintPopup.getContentView().getMeasuredHeight()
                - anchor.getMeasuredHeight();

        hintPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], y);

        closePopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintPopup != null) {
                    hintPopup.dismiss();
                }
                PreferenceHelper.getInstance().putBoolean("FRIST_SET_CAMERA_PLAYER_NOT_SMOOTH", true);
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (hintPopup != null) {
                        hintPopup.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000 * 5); //延时关闭

    }

    public void showLiveTimeTip() {
        // Shows the recording-block hint for 1 s when it is not already showing.
        if (hintText.getVisibility() != View.VISIBLE) {
            hintText.setVisibility(View.VISIBLE);
            doInUI(new Runnable() {
                @Override
                public void run() {
                    hideHint();
                }
            }, 1000);

        }
    }

    private void hideHint() {
        hintText.setVisibility(View.GONE);
    }

    private void showVideoFasterTip() {
        // A new tip view is inflated on each call. Tapping it opens the purchase screen, and it
        // goes after 5 s.
        fasterTipView = View.inflate(getContext(), R.layout.layout_video_faster_tip, null);
        fasterTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHintView();
                ServiceManager.getSharedInstance().openPurchase(getContext());
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(67.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (fullScreen)
            layoutParams.setMargins(DisplayUtil.dp2px(100.0F), 0, DisplayUtil.dp2px(100.0F), DisplayUtil.dp2px(80.0F));
        playerLayout.addView(fasterTipView, layoutParams);
        doInUI(checkRunnable, 5000);
    }

    private void removeHintView() {
        // Removes the tip if it is attached and cancels its removal timer.
        if (fasterTipView != null && fasterTipView.getParent() != null) {
            playerLayout.removeView(fasterTipView);
        }
        getHandler().removeCallbacks(checkRunnable);
        fasterTipView = null;
    }

    private void showCameraTips() {
        // Only in portrait and only the first time: a guide covers the screen until tapped, and
        // the firmware check then runs.
        if (fullScreen)
            return;
        if (getHelper().getBooleanPref("SHOW_CMERA_TIPS", true)) {
            overlayView = View.inflate(this.getContext(), R.layout.camera_guide, null);
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootLayout.removeView(overlayView);
                    checkFirmwareUpdate();
                }
            });
            rootLayout.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getHelper().putBooleanPref("SHOW_CMERA_TIPS", false);
        }
    }

    private void removeCameraGuideView() {
        if (playerLayout != null && overlayView != null) {
            playerLayout.removeView(overlayView);
        }
    }

    private boolean isOverlayAttached() {
        return overlayView != null && overlayView.getParent() != null;
    }

    private void removeNetworkTipView() {
        // Detaches the network tip view only if it is still attached to a parent.
        if (networkTipView.getParent() != null)
            ((ViewGroup) networkTipView.getParent()).removeView(networkTipView);

    }

    private void hideBufferingView() {
        bufferingView.setVisibility(View.GONE);
        setSeekBarEnabled(true);
    }

    private void scheduleBatteryTip() {
        // At most one tip is pending, shown after 5 minutes on battery; the text depends on the
        // battery model type.
        if (!isBatteryTipEnabled)
            return;

        if (batteryTipRunnable == null) {
            batteryTipRunnable = new Runnable() {
                @Override
                public void run() {
                    batteryTipLayout.setVisibility(View.VISIBLE);
                    if (deviceInfo.isBatteryCamera() || deviceInfo.isBatteryDoorbell()
                            || deviceInfo.isBatteryOutdoorCamera() || deviceInfo.isBatteryIndoorCamera())
                        batteryTipText.setText(getString(R.string.notification_battery_power_wastingHint03));
                    else
                        batteryTipText.setText(getString(R.string.notification_w10_wastingPowerHint03));
                }
            };
            uiHandler.postDelayed(batteryTipRunnable, 5 * 60 * 1000);
        }
    }

    private void cancelPendingTask() {
        // Cancels and forgets the tip so it can be scheduled afresh.
        if (batteryTipRunnable != null) {
            uiHandler.removeCallbacks(batteryTipRunnable);
            batteryTipRunnable = null;
        }
    }

    private void checkStartupState() {
        // Acts only when all three readiness slots are set. In playback mode the event is true
        // unless sound is on and the device is charging; outside playback it is false. The
        // monitoring hint toast shows once.
        if (panelVisibility[0] && panelVisibility[1] && panelVisibility[2]) {
            if (!charging && isSoundEnabled && isPlaybackMode) {
                EventBus.getInstance().post(new MonitoringExceptionEvent(true));
                if (hintPending) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hintPending = false;
                            getHelper().showShortToastRes(R.string.camera_w10_hintCVR);
                        }
                    });
                }
            } else if (isPlaybackMode) {
                if (isSoundEnabled && charging) {
                    EventBus.getInstance().post(new MonitoringExceptionEvent(false));
                } else {
                    EventBus.getInstance().post(new MonitoringExceptionEvent(true));
                }
            } else {
                EventBus.getInstance().post(new MonitoringExceptionEvent(false));
            }
        }
    }

    // keeps at most the first 10 characters
    private String truncateText(String text) {
        // "ABCDEFGHIJKL" gives "ABCDEFGHIJ", and null or empty gives "".
        if (!TextUtils.isEmpty(text)) {
            return text.length() >= 10 ? text.substring(0, 10) : text;
        }
        return "";
    }

    private void showSuspendWindow() {
        // Opens the floating window once, registers the screen-off receiver, sets up its player
        // without decoder callbacks at 214 by 121 dp, and sends the user to the home screen.
        if (AppUtils.isSuspendShowing()) return;
        registerScreenOffReceiver();
        AppUtils.showSuspendWindow(getActivity().getApplicationContext(), deviceUid);
        secondaryPlayer = AppUtils.getSuspendPlayer();
        View parent = AppUtils.getSuspendView();
        parent.findViewById(R.id.imageCloseSuspend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopListeningMode();
                if (getActivity() != null)
                    AppUtils.closeSuspendWindow(getActivity().getApplicationContext());
            }
        });
        int modelType = HdModelChecker.getInstance().checkModelList();
        boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", modelType == 1);
        boolean isAllowed = HdModelChecker.getInstance().isAllowed(modelType, isHardDecode);
        secondaryPlayer.init(getContext(), isAllowed, deviceInfo.model, null, null);
        secondaryPlayer.layOutPortrait(DisplayUtil.dp2px(214.0F), DisplayUtil.dp2px(121.0F));

        try {
            //模拟按Home键回桌面
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerScreenOffReceiver() {
        // The receiver instance is reused, and each call registers it again.
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(screenOffReceiver, filter);
    }

    private void unregisterStateReceiver() {
        if (screenOffReceiver != null) {
            getActivity().unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    private void checkE911Info() {
        // Fetches the E911 info first when none is cached, then asks for help.
        E911Manager e911Manager = E911Manager.INSTANCE;
        if (e911Manager.getE911Info() == null) {
            e911Manager.fetchE911Info().observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.<E911Info>autoDisposable(getScopeProvider())).subscribe(new ResultObserver<E911Info>() {
                @Override
                public void onNext(E911Info info) {
                    requestE911Help();
                }
            });
        } else {
            requestE911Help();
        }
    }

    private void requestE911Help() {
        // Both result dialogs also close the host activity's loading indicator.
        E911Manager e911Manager = E911Manager.INSTANCE;
        e911Manager.handleE911Click((BaseActivity) getActivity(), deviceUid, new E911Manager.AlertCallback() {

            @Override
            public void onError() {
                SimpleDialogFragment failDialog = SimpleDialogFragment.newInstance();
                failDialog.setMessage(getString(R.string.e911_send_fail));
                failDialog.setGravity(0);
                failDialog.setRightText(getString(R.string.ok));
                failDialog.setLeftText(getString(R.string.cancel));
                failDialog.setCancelable2(false);
                failDialog.show(getFragmentManager());
                ((BaseActivity) getActivity()).dismissLoading();
            }

            @Override
            public void onSuccess() {
                SimpleDialogFragment successDialog = SimpleDialogFragment.newInstance();
                successDialog.setMessage(getString(R.string.e911_send_success));
                successDialog.setGravity(0);
                successDialog.setRightText(getString(R.string.ok));
                successDialog.hideButtons();
                successDialog.setCancelable2(true);
                successDialog.show(getFragmentManager());
                ((BaseActivity) getActivity()).dismissLoading();
            }
        }, 2);
    }

    private void subscribeEvents() {
        // RecordStateEvent drives the time-lapse animation, and TimelapseStopEvent makes playback
        // active again.
        playbackDisposable = RxBus.getInstance()
                .toObservable(RecordStateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> onRecordStateEvent(event));

        eventSubscription = RxBus.getInstance()
                .toObservable(TimelapseStopEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    onTimelapseStopped(event);
                });
    }

    private void disposeSubscriptions() {
        // Disposes only the subscriptions that are still active.
        if (playbackDisposable != null && !playbackDisposable.isDisposed()) {
            playbackDisposable.dispose();
        }
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
    }

    private void onRecordStateEvent(RecordStateEvent recordStateEvent) throws Exception {
        setLoadingAnimation(recordStateEvent.state);
    }

    private void onTimelapseStopped(TimelapseStopEvent timelapseStopEvent) throws Exception {
        setPlaybackActive(true);
    }

    /** The player of camera uid (PlayerActivity adds its extras to these arguments). */
    public static CameraPlayerFragment newInstance(String uid) {
        CameraPlayerFragment fragment = new CameraPlayerFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /** A finished recording: into the album, and its thumbnail onto the album button. */
    private void onRecordSaved(String path) {
        loadThumbnail(path);
    }

    /** An id as the log shows it: only its last four characters. */
    private static String maskId(String id) {
        // "ABCDEF1234" logs as "****1234"; ids of four characters or fewer are logged as given.
        if (id == null || id.length() <= 4) return id;
        return "****" + id.substring(id.length() - 4);
    }

    /** Slides the control bar and the side buttons out (pausePlayback takes it off the handler). */
    private Runnable animateLayoutsRunnable = new Runnable() {
        @Override
        public void run() {
            animateLayoutsOut();
        }
    };

    /** The camera and the player view that initViews expects: mPlayer is the layout's videoPlayer. */
    private void initPlayer() {
        mPlayer = videoPlayer;
        initCamera();
    }

    /** Brings the player view back, e.g. after the fragment was hidden. */
    private void refreshPlayer() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    /** Runs the pending task once, if one is set. */
    private void runPendingTask() {
        // The field is cleared before running, so a task that sets a new pending task keeps it.
        Runnable task = pendingRunnable;
        pendingRunnable = null;
        if (task != null) {
            task.run();
        }
    }

    /** Runs the scheduled battery tip now, if one is set. */
    private void runScheduledTask() {
        if (batteryTipRunnable != null) {
            batteryTipRunnable.run();
        }
    }

    /** Runs the deferred hint, if one is set. */
    private void runDeferredTask() {
        if (pendingHintRunnable != null) {
            pendingHintRunnable.run();
        }
    }

    /** The time line follows the last frame. */
    private void updateTimeline() {
        if (currentFrame != null) {
            onProgressChanged(currentFrame.getTimeStamp() * 1000L, false);
        }
    }

    /** The close panel follows the play state: shown while paused (7), hidden otherwise. */
    private void refreshState() {
        updateCloseState(playState == 7);
    }

    private void updateConnection(boolean connected) {
        isConnected = connected;
    }

    /** Shared cameras skip the firmware check; only the owner (shareType 0) upgrades. */
    private boolean shouldSkipUpdateCheck() {
        return deviceInfo.shareType != 0;
    }

    /**
     * Two-way cameras (twoWaySpeak) talk by a tap on talkButton2 or landscapeTalkButton, the
     * others while fullScreenTalkButton is held; talk needs the live view.
     */
    private void updateSpeakMode(boolean live) {
        boolean twoWay = deviceInfo.twoWaySpeak;
        talkButton2.setEnabled(live && twoWay);
        landscapeTalkButton.setEnabled(live && twoWay);
        fullScreenTalkButton.setEnabled(live && !twoWay);
    }

    /** Live or playback, as the stream now says. */
    private void updateLiveState(boolean live) {
        setLiveMode(live);
        updateLiveUi(live);
    }

    private void setLiveMode(boolean live) {
        // isLive2 and isPlaybackMode always hold opposite values.
        isLive2 = live;
        isPlaybackMode = !live;
    }

    /** The time label names live video or playback, and talk follows the mode. */
    private void updateLiveUi(boolean live) {
        progressTimeText.setText(live ? liveVideoLabel : playbackLabel);
        updateSpeakMode(live);
    }

    /** This user has no right to the shared camera any more: the share is left. */
    private void leaveSharedCamera() {
        DeviceCloudManager.getInstance().cancelShare(deviceInfo.uid, new DeviceCloudManager.Callback<Boolean>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, Boolean content) {
                AntsLog.d("CameraPlayerActivity", "leave shared camera:" + isSuccess + " code:" + errorCode);
            }
        });
    }

    /** A new stream is on its way: the old picture goes and buffering starts now. */
    private void resetPlayerState() {
        // Setting seekTimestamp to now restarts the 30 s load timeout for the new stream.
        stopVideoPlayer();
        lastFrame = null;
        seekTimestamp = System.currentTimeMillis();
        lastDecodedTime = -1L;
    }

    /** The frames of the old stream are dropped; the player buffers the new one from scratch. */
    private void stopVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.clearView();
        }
    }

    /** Before the stream changes: the buffering view and the hint over the player go. */
    private void resetPlaybackViews() {
        bufferingView.setVisibility(View.GONE);
        removeHintView();
    }

    /** Playback may run again (e.g. a timelapse stopped): the close panel goes when active. */
    private void setPlaybackActive(boolean active) {
        isPlaying = active;
        updateCloseState(!active);
    }

    /** True while video plays (state 3) and nothing stopped the playback. */
    public boolean isPlaying() {
        return isPlaying && playState == 3;
    }

    /** The player back to its start: the live view. */
    public void resetPlayer() {
        goLiveUi();
    }
}
