package com.dorvania.yicamera.fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.base.AppUtils;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.config.DeviceState;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.VideoFrame;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import io.reactivex.disposables.Disposable;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import jni.AudioProcessor;

/**
 * Player screen for one camera: it connects, plays live or history video, and handles talk, speed,
 * resolution and ROI commands. Most state here is touched only from the UI thread through
 * uiHandler and doInUI.
 */
public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // On screen off, listening mode is stopped here before the app-wide exit.
            // getActivity() must still be attached when this arrives.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (AppUtils.isListeningMode()) {
                    stopListeningMode();
                    AppUtils.exitListeningMode(getActivity().getApplicationContext());
                }
            }
        }
    }

    private PopupWindow speedPopup;
    private TextView speedText;
    private TextView speedLandscapeText;
    private View autoMenuItemView;
    private int connectFailCount;
    private View normalMenuItemView;
    private long lastSeekTime;
    private View hdMenuItemView;
    private boolean isPaused;
    private AudioProcessor audioProcessor;
    private View speed1xView;
    private AntsAudioPlayer audioPlayer;
    private View speed2xView;
    private DeviceState cameraSettings;
    private RelativeLayout controlLayout;
    private View speed4xView;
    private PlayerOverlayView loadingView;
    private View speed8xView;
    private RelativeLayout controlLayout2;
    private View fasterTipView;
    private TextView connectErrorText;
    private PopupWindow resolutionPopup;
    private View historyView;
    private PopupWindow qualityPopup;
    private String bufferingHint;
    private TextView batteryText;
    private ScreenOffReceiver screenOffReceiver;
    private String deviceName;
    private TextView statusText;
    private PermissionHelper permissionHelper;
    private RelativeLayout batteryTipLayout;
    private ImageView batteryIcon;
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
    private CameraHistorySeekBarOrigin historySeekBar;
    private View historyBarView;
    private Runnable pendingHintRunnable;
    private TextView bitrateText;
    private LinearLayout e911ConditionLayout;
    private View monitoringTabView;
    private ImageView e911Image;
    private AVFrame lastFrame;
    private TextView networkSpeedText;
    private ImageButton playButton;
    private View historyTabView;
    public boolean isActive;
    private ImageButton fullScreenButton;
    private ImageButton fullScreenTalkButton;
    private View bottomBarView;
    protected AntsVideoPlayer3 videoPlayer;
    private ImageButton callButton;
    private View audioLayout;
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
    protected DeviceInfo deviceInfo;
    private ImageButton recordButton;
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
    protected ImageButton voiceButton;
    private TextView deviceNameView;
    private View lineView;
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
    private PopupWindow sensorPopup;
    protected RelativeLayout videoLayout;
    private View monitoringLayout;
    private PopupWindow menuPopup;
    protected int playMode;
    private TextView halfProgressText;
    private TextView monitoringTimeText;
    private boolean closeReported;
    private TextView qualityLabel;
    private long frameTs;
    private View qualityLayout;
    private long talkStartTime;
    private View batteryLayout;
    private boolean isRecording;
    private View speedLayout;
    public boolean connected = false;
    protected boolean isPortrait = true;
    protected boolean isPlaybackMode = false;
    SensorManager sensorManager = null;
    boolean inPeakPeriod = false;
    boolean isReduceResolution = false;
    private int playState = 0;
    private boolean isFullScreen = false;
    private boolean isTalking = false;
    private boolean isMuted = false;
    private boolean isPlaying = true;
    private boolean isAlertVideo = false;
    private boolean isCovered = false;
    private boolean isStopped = false;
    private boolean isScrolling = false;
    private boolean isChecking = false;
    private int playSpeed = 1;
    private int hdMode = 0;
    private boolean willHide = false;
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
    private boolean isBatteryTipEnabled = true;
    private boolean isPlaybackStarted = false;
    private String[] audioPermissions = {"android.permission.RECORD_AUDIO"};
    private String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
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
    private Runnable timeoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // closeReported makes this report fire at most once. deviceInfo is read without a null
            // check, so it must be set whenever camera is.
            if (!closeReported && camera != null) {
                StatisticHelper.onCameraViewEvent(getActivity(),
                        StatisticHelper.CameraViewEvent.ERROR_NOTCONNECT,
                        deviceInfo.model, camera.getCameraTypeDes(), camera.getUID());
                closeReported = true;
            }
        }
    };
    private long lastDecodedTime = 0L;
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
                    // The view is cleared and the player paused before it is re-initialised with
                    // false, then resumed. The same two callbacks are passed in again, so later
                    // decode events still reach this object.
                    videoPlayer.clearView();
                    videoPlayer.pause();
                    videoPlayer.init(getActivity(), false, deviceInfo.model, hardDecodeExceptionCallback, decodeCallback);
                    videoPlayer.resume();
                }
            });
        }

        @Override
        public void onOtherException(final Throwable throwable) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // The error is reported only while the fragment is active. The check is made
                    // on the UI thread, not the decoder thread.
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
            // onHandleMessage sees every message first, including the codes handled below.
            onHandleMessage(msg);
            switch (msg.what) {
                // For 10000 and 10001 msg.obj must be a String, and for 10002 an Integer, or the
                // cast throws. Each of these also dismisses the loading view.
                case 10000:
                    handleConnectResult((String) msg.obj, true);
                    dismissLoading();
                    break;
                case 10001:
                    handleConnectResult((String) msg.obj, false);
                    dismissLoading();
                    break;
                case 10002:
                    getHelper().showMessage((Integer) msg.obj);
                    dismissLoading();
                    break;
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
    private Runnable resolutionRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing runs until pendingArguments is set. The bundle is read on every run, and a
            // missing key reads as false or 0.
            if (pendingArguments == null) return;
            boolean isFinger = pendingArguments.getBoolean("isFinger");
            int width = pendingArguments.getInt("width");
            int height = pendingArguments.getInt("height");
            int x1 = pendingArguments.getInt("x1");
            int y1 = pendingArguments.getInt("y1");
            int x2 = pendingArguments.getInt("x2");
            int y2 = pendingArguments.getInt("y2");
            int type = -1;
            // Only these six sizes map to a resolution code from 1 to 6. Any other size leaves
            // type at -1, and then no ROI command is sent at all.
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
                // The full-frame rectangle is sent with y2 as the negated height, so a 1280x720
                // view sends (0, 0, 1280, -720), while a finger gesture sends its own coordinates
                // unchanged.
                y2 = 0 - height;
            }
            if (type != -1) {
                AntsLog.d("CameraPlayerActivity", "mScreenWindowChangedRunnable:" + width + "," + height
                        + ", (" + x1 + "," + y1 + "," + x2 + "," + y2
                        + "), resolution:" + type);

                camera.getCommandHelper().setROIRect(type, 0, x1, y1, x2, y2);
            }
        }
    };
    private int historyEventCount = 0;
    private ArrayList<CameraHistorySeekBarOrigin.Event> historyEvents = new ArrayList<>();
    private Runnable deviceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadEvents();
        }
    };
    private long createdTime = new Date().getTime();
    private long changingProgress = -1L;
    private DecodeOneVideoFrameCallback decodeCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(VideoFrame videoFrame) {
            // The frame timestamp is multiplied by 1000 before it is compared and passed to
            // onProgressChanged. Both the check and the write of lastDecodedTime happen on the UI
            // thread.
            final long timestamp = videoFrame.timeStamp * 1000L;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is pushed at most once per 1000 units, and never while stopped or
                    // while the user scrolls the bar. With lastDecodedTime at 5000, a frame at
                    // 5400 is skipped and one at 6000 updates. The gap uses abs, so a backward
                    // jump of 1000 or more also updates.
                    if (Math.abs(timestamp - lastDecodedTime) >= 1000L && !isStopped && !isScrolling) {
                        onProgressChanged(timestamp, false);
                        lastDecodedTime = timestamp;
                    }
                }
            });
        }
    };
    private long startTime = -1L;
    private int seekCount = 0;
    private long endTime = -1L;
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(true);
        }
    };
    private Runnable connectTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            AppLogger.errorTagged("CameraPlayerActivity", "connect timed out ");
            // The pending hideControlsRunnable is removed before disconnecting, so it cannot run
            // after the timeout. camera is not null-checked here, and the error is then raised
            // with codes -3003 and -1000.
            getHandler().removeCallbacks(hideControlsRunnable);
            camera.disconnect();
            handleCameraError(-3003, -1000);
        }
    };
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            resumeAfterSeek(lastSeekTime);
        }
    };
    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.dorvania.yicamera.R.id.tv1X:
                case com.dorvania.yicamera.R.id.tv1X_land:
                    // The speed UI is updated before the speed is applied. Popups are dismissed
                    // after any click, even one with an unmatched id.
                    updatePlaySpeedUi(1);
                    setPlaySpeed(1, true);
                    break;
                case com.dorvania.yicamera.R.id.tv2X:
                case com.dorvania.yicamera.R.id.tv2X_land:
                    updatePlaySpeedUi(2);
                    setPlaySpeed(2, true);
                    break;
                case com.dorvania.yicamera.R.id.tv4X:
                case com.dorvania.yicamera.R.id.tv4X_land:
                    updatePlaySpeedUi(4);
                    setPlaySpeed(4, true);
                    break;
                case com.dorvania.yicamera.R.id.tv8X:
                case com.dorvania.yicamera.R.id.tv8X_land:
                    updatePlaySpeedUi(8);
                    setPlaySpeed(8, true);
                    break;
                default:
                    break;
            }
            dismissPopups();
        }
    };
    private View.OnClickListener resolutionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Resolution codes are 0 for auto, 1 for high and 2 for normal, and the same code is
            // stored under CAMERA_PLAYER_HD. Auto and high show a hint while their own first-set
            // flag is unset; normal shows none.
            if (id == com.dorvania.yicamera.R.id.tvAuto) {
                updateResolutionUi(0, true);
                updateReduceResolution(inPeakPeriod, cameraSettings, true);
                setP2pResolution(0, true);
                dismissPopups();
                PreferenceHelper.getInstance().putInt("CAMERA_PLAYER_HD", 0);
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
    private Runnable liveCheckRunnable = new Runnable() {

        @Override
        public void run() {
            checkTimeouts();

            // The check reschedules itself every 5000 ms until playState is 6. After that it stops
            // and must be posted again to restart.
            if (playState != 6) {
                uiHandler.postDelayed(liveCheckRunnable, 5000L);
            }
        }
    };
    private View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                AntsLog.d("touch", "down");
                try {
                    // A second ACTION_DOWN while already talking is ignored. Likewise, an
                    // ACTION_UP with no talk in progress does nothing.
                    if (isTalking) {
                        return true;
                    }
                    // Without the record permission, this press only requests it with request code
                    // 108. No talk is started by that press.
                    if (permissionHelper.hasPermissions(audioPermissions)) {
                        beginTalk();
                        StatisticHelper.onCallModeEvent(getActivity(), StatisticHelper.CallMode.TALKBACK);
                    } else {
                        permissionHelper.requestPermissions(getContext(), 108, null, audioPermissions);
                    }
                } catch (Exception e) {
                    // Failures while starting talk are logged and swallowed, so the touch is still
                    // consumed.
                    AntsLog.d("CameraPlayerActivity", "speak down error:" + e.toString());
                }
            } else if (action == MotionEvent.ACTION_UP) {
                AntsLog.d("touch", "speak up");
                try {
                    if (!isTalking) {
                        return true;
                    }
                    // Audio is resumed only after the talk has been stopped.
                    stopTalk();
                    resumeAudioAfterTalk();
                } catch (Exception e) {
                    AntsLog.d("CameraPlayerActivity", "speak up error:" + e.toString());
                }
            }
            // Every touch is consumed, including moves and cancels, which are otherwise ignored.
            return true;
        }
    };
    private Runnable finishRunnable;

    public CameraPlayerFragment() {
        new Intent();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                // In listening mode the cached camera is kept. Otherwise only battery, doorbell
                // and outdoor devices are removed from CameraFactory.
                if (AppUtils.isListeningMode()) return;
                if (deviceInfo != null && (deviceInfo.isBatteryDevice() || deviceInfo.isDoorbellDevice() || deviceInfo.isOutdoorDevice())) {
                    CameraFactory.removeCamera(deviceInfo.uid);
                }
            }
        };
    }

    /**
     * 添加图片到相册
     */
    private void scanMediaFile(Context context, String path, boolean isMakerDir) {
        // With a null context nothing is scanned. The extra album scan uses the activity's
        // application context, not the passed one.
        if (context != null) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(path)));
            context.sendBroadcast(scanIntent);
            if (isMakerDir) {
                AlbumUtil.getInstance().scanMediaFile(getActivity().getApplicationContext(), path);
            }
        }
    }


    private void loadFirmwareVersion() {
        // A firmware version that is already known skips the query. Errors are ignored, so
        // checkFirmwareUpdate runs only after a successful reply.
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

    private void setP2pResolution(int type, boolean reset) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionP2P, type:" + type + " isReduceResolution:" + isReduceResolution);
        // While isReduceResolution is set, any requested type becomes 2. The log line above still
        // shows the requested type.
        if (isReduceResolution) type = 2;
        if (camera != null) {
            // With reset, the buffering view is shown and player state is reset before the command
            // goes out. With no camera the call does nothing, and both results of setResolution
            // are ignored.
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
}
