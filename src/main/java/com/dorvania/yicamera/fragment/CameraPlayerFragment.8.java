package com.dorvania.yicamera.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkMonitoringActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.base.AppUtils;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.OverlayPermissionUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.tutk.IOTC.AVFrame;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jni.AudioProcessor;

/**
 * This fragment hosts the camera player. It receives camera, seek bar, video player, scale and
 * sensor callbacks, and a host implementing CameraSettingListener becomes cameraConfig.
 */
public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin
        .ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener,
        CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {
    public boolean connected = false;
    protected boolean isLive = true;
    protected DeviceInfo deviceInfo;
    protected AntsCamera camera;
    public boolean isActive;
    protected CameraSettingListener cameraConfig;
    protected ImageView loadingAnimView;
    protected AVFrame currentFrame;
    protected String deviceUid;
    protected int playerHeight;
    protected boolean fullScreen;
    protected AntsVideoPlayer3 videoPlayer;

    protected RelativeLayout playerLayout;
    private View overlayView;
    private ImageButton voiceButton;
    private ImageButton talkButton;
    private ImageButton recordButton;
    private ImageButton goLiveButton;
    private ImageButton btnRecord;
    private ImageButton talkButton2;
    private ImageButton goLiveButton2;
    private ImageButton fullScreenButton;
    protected ImageButton landscapeVoiceButton;
    private ImageButton btnFullscreen;
    private ImageButton fullScreenListenButton;
    private ImageButton fullScreenTalkButton;
    private ImageButton captureButton;
    private TextView speedText;
    private TextView qualityLabel;
    private ImageView e911Image;
    private TextView resolutionText;
    private ImageView previewImage;
    private WhiteLightControlView whiteLightView;
    private TextView connectErrorText;
    private TextView progressTimeText;
    private TextView halfProgressText;
    private TextView dateText;
    private View bufferingView;
    private View modeBarView;
    private ImageView bitmapView;
    private ImageView batteryIcon;
    private PlayerOverlayView loadingView;
    private View historyView;
    private CameraHistorySeekBarOrigin historySeekBar;
    private LinearLayout batteryTipLayout;
    private LinearLayout monitoringConditionLayout;
    private PopupWindow menuPopup;
    private PopupWindow popupWindow;
    private String liveVideoLabel;
    private String endTimeText;
    private AntsVideoPlayer3 secondaryPlayer;
    private PermissionHelper permissionHelper;
    private boolean isListening = false;
    private boolean needsReconnectTimer = false;
    private boolean isAlertVideo = false;
    private boolean isStopped = false;
    private boolean isScrolling = false;
    private boolean inactive = false;
    private int playMode = 1;
    private int hdMode = 0;
    private boolean alertPending = false;
    private boolean halfFullScreenSeek = false;
    private boolean isConnected = false;
    private double accumulatedDuration = 0.0;
    private boolean isDaylightSaving = false;
    private long lastPlayTime = 0;
    private long lastPauseTime = 0;
    private boolean audioModeAuto = true;
    private boolean audioCertifying = false;
    private AudioProcessor audioProcess;
    private AntsAudioPlayer audioPlayer;
    private String[] recordAudioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    private String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private boolean isBatteryTipEnabled = true;
    private boolean hintPending = true;
    private boolean fullScreenPending;
    private boolean closeReported;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            removeHintView();
        }
    };
    private int connectFailCount;
    private int retryCount = 0;
    private long connectTimeoutMs = 20000;
    private long reconnectDelay = 30000;
    private int frameCount = 0;
    private AVFrame pendingFrame = null;
    private boolean isChecking = false;
    private boolean isReady = false;
    private boolean isMotionEnabled = false;
    private boolean fingerScaled = false;
    private ArrayList<CameraHistorySeekBarOrigin.Event> historyEvents = new ArrayList<>();
    /**
     * This holds the construction time, and is refreshed to now on every scroll.
     */
    private long createdTime = new Date().getTime();
    private long changingProgress = -1;
    private io.reactivex.disposables.b_2 eventSubscription;
    /**
     * The runnable reads lastSeekTime when it runs, not when it is posted, so the newest scroll
     * target always wins.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            resumeAfterSeek(lastSeekTime);
        }
    };
    private long lastSeekTime;
    private Runnable finishRunnable;

    @Override
    public void onDragStateChanged(boolean dragging) {
        isStopped = dragging;
    }

    public boolean isRecording2() {
        return MP4Recorder.getInstance().isEncoding();
    }

    @Override
    public void onProgressScrolled(long startTime) {
        AntsLog.d("CameraPlayerActivity", "onProgressChanged");
        createdTime = new Date().getTime();
        modeBarView.setVisibility(View.GONE);
        // A seek is honoured only if the target is at most 30 days before now and the history has
        // events. Otherwise the bar snaps back to the current time. For example, a start time 31
        // days back is rejected.
        if (createdTime - startTime <= TimeUnit.DAYS.toMillis(30) && historyEvents.size() != 0) {
            lastSeekTime = startTime;
            isScrolling = true;
            // This debounces scrolling. Each scroll cancels the pending seek and reschedules it
            // 1000 ms later, so only the last position resumes playback. Scrolls at t and t+400 ms
            // give one resume at t+1400 ms, using the later time.
            uiHandler.removeCallbacks(seekRunnable);
            uiHandler.postDelayed(seekRunnable, 1000);
            if (cameraConfig != null) {
                cameraConfig.onProgressSelected(startTime);
            }

        } else {
            setHistoryProgress(createdTime);
            // For this tfstat value the buffering view is shown and the seek bar is disabled.
            // After 1500 ms the buffering view is hidden.
            if (camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.tfstat == 5) {
                bufferingView.setVisibility(View.VISIBLE);
                historySeekBar.setEnabled(false);
                if (menuPopup != null) {
                    menuPopup.dismiss();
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
        AntsLog.d("CameraPlayerActivity", "onProgressChanging");
        String label = isLive ? liveVideoLabel : endTimeText;
        String timeStr = TimeUtil.formatTime(startTime);

        progressTimeText.setText(label + " | " + timeStr);
        // The half-screen label is left unchanged while halfFullScreenSeek is set.
        if (!halfFullScreenSeek) {
            halfProgressText.setText(label + " | " + timeStr);
        }
        // The mode bar and date are updated only when tracking stops; -1 skips them.
        if (stopTracking) {
            changingProgress = startTime;
            if (startTime != -1) {
                modeBarView.setVisibility(View.VISIBLE);
                dateText.setText(timeStr);
                if (changingProgress < startTime) {
                    bitmapView.setImageResource(R.drawable.ic_hf_zuo_nor);
                } else if (changingProgress > startTime) {
                    batteryIcon.setImageResource(R.drawable.ic_hf_you_nor);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        permissionHelper = PermissionHelper.create(activity);
        if (activity instanceof CameraSettingListener) {
            cameraConfig = (CameraSettingListener) activity;
        }
    }

    /**
     * Any positive value shows and starts the animation; zero or negative hides and stops it. The
     * view's drawable must be an AnimationDrawable, or the cast throws.
     */
    public void setLoadingAnimation(int coinMode) {
        AnimationDrawable ad = (AnimationDrawable) loadingAnimView.getDrawable();
        if (coinMode > 0) {
            loadingAnimView.setVisibility(View.VISIBLE);
            ad.start();
        } else {
            loadingAnimView.setVisibility(View.GONE);
            ad.stop();
        }
    }

    protected void disableControls() {
        voiceButton.setEnabled(false);
        talkButton.setEnabled(false);
        recordButton.setEnabled(false);
        goLiveButton.setEnabled(false);
        btnRecord.setEnabled(false);
        talkButton2.setEnabled(false);
        goLiveButton2.setEnabled(false);
        fullScreenButton.setEnabled(false);
        landscapeVoiceButton.setEnabled(false);
        btnFullscreen.setEnabled(false);
        fullScreenListenButton.setEnabled(false);
        fullScreenTalkButton.setEnabled(false);
        captureButton.setEnabled(false);
        resolutionText.setEnabled(false);
        qualityLabel.setEnabled(false);
        e911Image.setEnabled(false);
        setSeekBarEnabled(false);
    }

    public void exitHalfScreen() {
        int mode = 1;
        if (!isLive) {
            if (playMode != mode) {
                // Playback (non-live) is put back to mode 1 before leaving.
                setResolutionP2P(mode, false);
            }
        }
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().onBackPressed();
    }

    protected void fetchThumbnail(final String photoPath) {
        scanMediaFile(getContext(), photoPath, false);
        AlbumUtil.getInstance().checkPhotoPath(photoPath, false, new AlbumUtil.PathCallback() {
            @Override
            public void onResult(String likePhotoPath) {
                String newPath = photoPath;
                // The path returned by the check is preferred; the original path is used when it
                // is empty.
                if (!TextUtils.isEmpty(likePhotoPath)) {
                    newPath = likePhotoPath;
                }
                // The thumbnail message is posted only while the fragment is active. The photo
                // count still increases either way.
                if (isActive) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(10001, newPath));
                }
                AlbumUtil.getInstance().increasePhotoCount();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1001: on OK the camera password is updated only if it changed. Any other result
        // closes the host activity.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (!camera.isSamePasswrod(deviceInfo.password)) {
                    camera.updatePassword(deviceInfo.password);
                }
            } else {
                getActivity().finish();
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                // -1 marks a missing alert_time extra.
                long time = data.getLongExtra("alert_time", -1);
                if (time != -1L) {
                    long playTime = TimeUtil.toPlayTime(time, isDaylightSaving);
                    // If alertPending is set, playback switches from live to the alert time right
                    // away. Otherwise the alert is only flagged for later.
                    if (alertPending) {
                        isLive = false;
                        camera.setStartPlayTime(playTime);
                    } else {
                        isAlertVideo = true;
                    }
                }
            }
        } else if (requestCode == 2021) {
            // The overlay permission is checked again on return, because the user may have left
            // the settings screen without granting it.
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
    public void onClick(View view) {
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
            // Settings, resolution, speed and go-live are refused while recording; the tip is
            // shown instead.
            if (!isRecording2()) {
                Intent intent1 = new Intent(getActivity(), CameraSettingActivity.class);
                intent1.putExtra("uid", deviceUid);
                startActivity(intent1);
                dismissPopups();
            } else {
                showLiveTimeTip();
            }
        } else if (id == R.id.btnFullScreen) {
            StatisticHelper.reportFullScreen(getActivity());
            setLandscapeOrientation();
            // This marks the coming rotation so that onConfigurationChanged reports it with true,
            // then resets the flag.
            fullScreenPending = true;
        } else if (id == R.id.btnQuitFullScreen) {
            restoreOrientation();
            fullScreenPending = true;
        } else if (id == R.id.btnQuitHalf) {
            exitHalfScreen();
        } else if (id == R.id.btnTalk || id == R.id.btnTalk2) {
            if (permissionHelper.checkPermissions(recordAudioPermissions)) {
                StatisticHelper.reportCallMode(getContext(), StatisticHelper.CallMode.PHONE);
                if (audioCertifying) {
                    getHelper().showToast(R.string.cameraSetting_basic_audioMode_certificating);
                } else if (!inactive) {
                    // Mstar devices verify echo cancellation before talking starts
                    boolean cameraTnp = deviceInfo.isMstarChip();
                    // Mstar talk needs an audio player, a camera and auto audio mode. Without them
                    // this tap does not start talking. The camera must be an AntsCameraTnp here,
                    // or the cast throws. One AudioProcessor is shared by the player and the
                    // camera.
                    if (cameraTnp && audioPlayer != null && camera != null && audioModeAuto) {
                        audioProcess = new AudioProcessor();
                        audioProcess.init(8000, 1, 0, 2000, 15);
                        audioProcess.start();
                        audioPlayer.setAudioProcess(audioProcess);
                        ((AntsCameraTnp) camera).setAudioProcess(audioProcess);
                        // While certifying, further talk taps only show a toast. The flag is
                        // cleared in the verification result callback.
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
                                getHelper().showToast(R.string.cameraSetting_basic_audioMode_certificatingFailed);
                            }
                        });
                    }
                    // Non-Mstar devices start talking at once, without verification.
                    if (!deviceInfo.isMstarChip()) {
                        enableSpeakingMode();
                        lastPlayTime = System.currentTimeMillis();
                    }
                } else {
                    // When inactive is set, this tap ends the talk and reports its length. For
                    // example, started at 10,000 ms and stopped at 25,000 ms reports 15,000 ms.
                    disableTalkState(true);
                    lastPauseTime = System.currentTimeMillis();
                    long talkTime = lastPauseTime - lastPlayTime;
                    StatisticHelper.reportTalkDuration(getContext(), talkTime);
                }
            } else {
                // The permission result comes back with request code 108.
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
                selectResolution(view, view == qualityLabel ? 1 : 0);
            } else {
                showLiveTimeTip();
            }
        } else if (id == R.id.rlSpeedPortrait || id == R.id.rlSpeedLandscape) {
            if (!isRecording2()) {
                selectSpeed(view, view == speedText ? 1 : 0);
            } else {
                showLiveTimeTip();
            }
        } else if (id == R.id.btnSnapshot || id == R.id.btnSnapshot2) {
            // Snapshots and recording need both storage permissions. Nothing is requested here;
            // only a toast is shown.
            if (PermissionHelper.hasPermissions(getContext(), storagePermissions)) {
                takeSnapshot();
                StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.PRINT_SCREEN);
            } else {
                getHelper().showToast(R.string.others_authority_sd);
            }
        } else if (id == R.id.btnRecord || id == R.id.btnRecord2) {
            if (PermissionHelper.hasPermissions(getContext(), storagePermissions)) {
                // This toggles on the MP4Recorder singleton's encoding state, so the same check
                // also blocks settings, resolution, speed and go-live below.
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
            // A manual retry resets the retry counter before reconnecting.
            retryCount = 0;
            retryConnect(true);
        } else if (id == R.id.ivE911) {
            checkE911Info();
        } else if (id == R.id.imageSuspend) {
            StatisticHelper.reportSuspendWindowClick(getContext());
            if (OverlayPermissionUtil.canDrawOverlays(getActivity().getApplicationContext())) {
                showSuspendWindow();
            } else {
                // On API 23 and up the user is sent to the overlay settings for this package. The
                // outcome returns as request code 2021. A failure to open that screen is ignored,
                // because the toast is already shown.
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
            // This retargets the host activity's own intent object, so its extras carry over to
            // the monitoring screen.
            connectFailCount = 0;
            historyView.setVisibility(View.GONE);
            Intent intent2 = getActivity().getIntent();
            intent2.setClass(getActivity(), CameraNetworkMonitoringActivity.class);
            startActivity(intent2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Player mode 3 ignores configuration changes entirely, including the pending full-screen
        // flag reset.
        if (cameraConfig != null && cameraConfig.getPlayerMode() == 3) {
            return;
        }
        applyOrientation(newConfig);
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        StatisticHelper.reportOrientationChange(getContext(), fullScreenPending);
        fullScreenPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_player, container, false);
    }

    @Override
    public void onDataRateChanged(int byteRate, int fps) {
        // The rate callback is posted to the UI thread. Note that updateBitrate takes fps first,
        // then byteRate.
        runOnUiThread(() -> updateBitrate(fps, byteRate));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopListeningMode();
        if (deviceInfo.isMstarChip()) {
            audioPlayer.stopMstarAudioWrite();
            if (audioProcess != null) audioProcess.release();
            audioProcess = null;
        }
        if (secondaryPlayer != null) {
            secondaryPlayer = null;
        }
        needsReconnectTimer = false;
        // Statistics are saved only if some viewing time was accumulated.
        if (accumulatedDuration > 0) {
            saveDeviceStatistics();
        }
        // The close event is reported at most once, guarded by closeReported.
        if (!closeReported && camera != null) {
            StatisticHelper.reportCameraViewEvent(getContext(), StatisticHelper.CameraViewEvent.BAD_CLOSEWINDOE,
                    deviceInfo.model, camera.getCameraTypeDes(), camera.getUID());
            closeReported = true;
        }
        if (camera != null) {
            // onCameraDetached runs only when this fragment was actually registered as a listener,
            // so a second removal does not detach twice.
            if (camera.removeAntsCameraListener(this)) {
                onCameraDetached();
            }
        }
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        // The chosen resolution is written to the database only when it differs from the stored
        // one.
        if (deviceInfo != null && hdMode != deviceInfo.resolution) {
            AntsLog.d("CameraPlayerActivity", "save resolution:" + hdMode);
            deviceInfo.resolution = hdMode;
            AppDataBase.getInstance(getContext()).updateDevice(deviceInfo);
        }

        if (audioPlayer != null) {
            audioPlayer.release();
        }

        // Listeners are cleared before release, and the field is nulled, so later code sees no
        // player.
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
        // A non-null current frame counts as a successful connection. It bumps the persisted
        // COUNT_OF_SUCCESS_CONNECT counter by one for each destroyed view.
        if (currentFrame != null) {
            int c = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0);
            PreferenceHelper.getInstance().putInt("COUNT_OF_SUCCESS_CONNECT", ++c);
            AntsLog.d("CameraPlayerActivity", "receiveConnectSuccess-->countOfSuccessConnect:" + c);
        }

        connected = false;
        disposeSubscriptions();
        // The handler is cleared a second time right before finishRunnable is posted. This makes
        // finishRunnable the only task left queued when the view is gone.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().post(finishRunnable);
    }

    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d("CameraPlayerActivity", "onFrameBufferIsFull");
        // The low-performance toast appears at most once per fragment.
        if (!isReady && deviceInfo.needsPerformanceWarning()) {
            getHelper().showLongToast(R.string.others_lowPerformance);
            isReady = true;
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
    public void onMotionClick(View view, MotionEvent event) {
        // In full screen, taps alternate between showing controls and restarting the UI.
        if (fullScreen) {
            if (halfFullScreenSeek) {
                showControls();
            } else {
                restartUi();
            }
            halfFullScreenSeek = !halfFullScreenSeek;
        } else if (alertPending && !inactive && !isRecording2() && deviceInfo.isOnline() && deviceInfo.supportsTouchControl()) {
            setSeekBarShift(!isConnected);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending handler tasks are dropped first, so only one reconnectRunnable is queued. With
        // the default delay it runs after 30 s.
        getHandler().removeCallbacksAndMessages(null);
        if (cameraConfig != null) {
            getHandler().postDelayed(reconnectRunnable, reconnectDelay);
            resumePlayback();
        }
    }

    @Override
    public void onScreenScaleChanged(float scale) {
        // This truncates the scale to one decimal, not rounds it. For example, 0.68 becomes 6.8,
        // then 6, then 0.6. The flag below is set once and never cleared in this class.
        scale = (float) ((int) (scale * 10) * 1.0 / 10);
        AntsLog.d("CameraPlayerActivity", "onScreenScaleChanged factor:" + scale);
        if (scale <= 0.65 && !isMotionEnabled) {
            isMotionEnabled = true;
        }
    }

    /**
     * Only screen-off is handled, and only while the suspend window shows. In that case listening
     * stops and the window closes.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (AppUtils.isSuspendWindowShowing()) {
                    stopListeningMode();
                    AppUtils.closeSuspendWindow(getActivity().getApplicationContext());
                }
            }
        }
    }
}
