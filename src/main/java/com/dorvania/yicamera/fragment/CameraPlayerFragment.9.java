package com.dorvania.yicamera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AppUtils;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.DeviceCloudManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamera.ffmuxer.FFMuxing;

public class CameraPlayerFragment extends BaseFragment
        implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {
    public boolean connected = false;
    public boolean isActive;
    protected AntsVideoPlayer3 videoPlayer;
    protected AntsCamera camera;
    protected String deviceUid;

    protected boolean fullScreen;
    protected boolean isLive 			= true;
    protected boolean hasPrivilege 		= false;
    protected int playerHeight;
    protected long alertTime;
    SensorManager sensorManager = null;
    private int playState = 0;
    private ImageView bitmapView;
    private View mainPanel;
    private View overlayView;
    private View bufferingView;
    private View bottomBar;
    private AntsAudioPlayer audioPlayer;
    private AntsVideoPlayer3 secondaryPlayer;
    private WhiteLightControlView whiteLightView;
    private boolean isListening = false;
    private boolean isLandscapeLocked = false;
    private boolean autoRecover = true;
    private boolean needsReconnectTimer = false;
    private boolean isAlertVideo = false;
    private boolean isStopped = false;
    private boolean isScrolling = false;
    private boolean inactive = false;
    private int errorState;
    private ImageButton voiceButton;
    private ImageButton fullScreenButton;
    private boolean fullScreenPending;
    private ImageButton captureButton;
    private ImageButton talkButton;
    private ImageButton recordButton;
    private ImageButton goLiveButton;
    private PlayerOverlayView loadingView;
    private String cameraName;
    private String bufferingHint;
    private AVFrame lastFrame;
    private long lastSnapshotTime;
    private int hdMode = 0;
    private PopupWindow orientationPopup;
    private boolean hasSdCard = false;
    private TextView resolutionText;
    private TextView qualityLabel;
    private TextView deviceNameView;
    private int coveredFrameCount = 0;
    private boolean isCovered = false;
    private boolean closeReported;
    private int connectFailCount;
    private boolean isPausedByUser = false;
    private int privacyFrameCount = 0;
    private boolean isConnected = false;
    // how many more connection errors are still reported to statistics
    private int errorReportsLeft = 15;
    private ImageButton btnRecord;
    private ImageButton talkButton2;
    private ImageButton goLiveButton2;
    private DeviceUpdateInfo updateInfo = new DeviceUpdateInfo();
    private boolean isDaylightSaving = false;
    private ImageButton btnFullscreen;
    private ImageButton fullScreenListenButton;
    private ImageButton fullScreenTalkButton;
    protected ImageButton landscapeVoiceButton;
    private TextView durationText;
    private boolean hasSessionMode = false;
    private volatile short codecId = 0;
    private boolean audioModeAuto = true;
    protected CameraSettingListener cameraConfig;
    protected DeviceInfo deviceInfo;
    protected AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp;
    protected RelativeLayout rootLayout;
    protected RelativeLayout controlBar;
    protected AVFrame currentFrame;
    Runnable autoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            pollRealtimeState();
        }
    };
    private ImageView batteryIcon;
    private ImageView thumbnailView;
    private ImageView e911Image;
    private long connectStartTime;
    private long recordStartTime;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            removeHintView();
        }
    };
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            showVideoFasterTip();
        }
    };
    private int retryCount = 0;
    private long connectTimeoutMs = 20 * 1000;
    private long reconnectDelay = 30 * 1000;
    private int frameCount = 0;
    private boolean isChecking = false;
    private boolean isPaused = false;
    private boolean isMotionEnabled = false;
    private boolean fingerScaled = false;
    private Bundle pendingArguments = null;
    private long lastDecodedTime = -1;
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            retryConnect(true);
        }
    };
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            resumeAfterSeek(lastSeekTime);
        }
    };
    private long lastSeekTime;

    @Override
    public void onScreenWindowChanged(boolean isFinger, int surfaceWidth, int surfaceHeight, int x1, int y1, int x2, int y2) {
        AntsLog.d("CameraPlayerActivity", "onScreenWindowChanged:" + surfaceWidth + "," + surfaceHeight + ", (" + x1 + "," + y1 + "," + x2 + "," + y2 + "), isFinger:" + isFinger + ", isLive:" + isLive + ", state:" + playState);
        // Zoom resolution requests are sent only in live playback in state 3. They are debounced
        // by 1 s, and only the latest bundle is used.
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
                // After a finger gesture, the next non-finger change still posts one request, then
                // stops further ones until a finger gesture happens again.
                fingerScaled = isFinger;
                uiHandler.removeCallbacks(resolutionRunnable);
                uiHandler.postDelayed(resolutionRunnable, 1000);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AntsLog.d("CameraPlayerActivity", "------------------- = onStop");
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        this.deviceUid = getArguments().getString("uid");
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(deviceUid);
        // A placeholder DeviceInfo is assigned before finishing, so code that still reads
        // deviceInfo while the activity closes does not see null.
        if(deviceInfo == null){
            deviceInfo = new DeviceInfo();
            getActivity().finish();
            return;
        }
        hasPrivilege 	= deviceInfo.isOwner() || deviceInfo.isAdmin();
        hdMode = deviceInfo.resolutionMode;
        isDaylightSaving = deviceInfo.daylightSaving;
        long alertTimeExtra = getActivity().getIntent().getLongExtra("alert_time", -1);
        // -1 means no alert_time extra was passed. Otherwise the time is converted to device time
        // and playback starts at it instead of live.
        if (alertTimeExtra != -1) {
            alertTimeExtra = TimeUtil.toDeviceTime(alertTimeExtra, isDaylightSaving);
            isAlertVideo = true;
            alertTime = alertTimeExtra;
            isLive = false;
        }
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        videoPlayer = (AntsVideoPlayer3) root.findViewById(R.id.videoPlayer);
        initPlayer();
        initViews(root);
        downgradeResolution();
        checkPincode();
        checkCameraRight();

        loadP2pResolution();
        lastSnapshotTime = -1;
        closeReported = false;
        connectStartTime = System.currentTimeMillis();
        // This fires 15000 ms after connectStartTime, which is set just above.
        uiHandler.postDelayed(timeoutCheckRunnable, 15000);
        needTransparent = false;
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

        MP4Recorder.getInstance().setRecordListener(new MP4Recorder.RecordListener() {
            @Override
            public void onRecordError(int code, String path) {
                if(getActivity() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uiHandler.sendMessage(uiHandler.obtainMessage(10002, Integer.valueOf(R.string.camera_record_fail)));
                            // Audio is stopped only when the user had not turned listening on.
                            // Listening that the user started stays on after the error.
                            if (!isListening) {
                                camera.stopListening();
                            }
                            // Resolution is reset to 0 only when hdMode is 0 and the device allows
                            // changing resolution.
                            if(hdMode == 0 && !deviceInfo.isFixedResolution()) {
                                setP2pResolution(0, false);
                            }
                            setSeekBarEnabled(true);
                            recordButton.setImageResource(R.drawable.ic_record_start);
                            fullScreenListenButton.setBackgroundResource(R.drawable.ic_h_record_start);

                            mainPanel.setVisibility(View.INVISIBLE);
                            // The control bar comes back only in full screen, with an SD card,
                            // while active, and with the panel present and enabled.
                            if (hasSdCard && fullScreen && !inactive && deviceInfo.hasControlPanel()) {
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
                // Recordings that end less than 2000 ms after recordStartTime are deleted. The
                // user is told the recording was too short and no failure is reported.
                if(System.currentTimeMillis() - recordStartTime < 2000L){
                    MP4Recorder.getInstance().deleteTrashFile(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getHelper().showToast(R.string.camera_record_too_short);
                        }
                    });
                }else {
                    // A longer recording with an empty path counts as a failed recording.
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

    public void pausePlayback2() {
        if (RegionFlags.unusedFlag && !UserManager.getInstance().getUser().isMember()) {
            getHandler().removeCallbacks(pollRunnable);
        }
        sensorManager.unregisterListener(this);
        isActive = false;
        stopRecording(true);
        dismissTipPopups();
        getHandler().removeCallbacks(hideControlsRunnable);
        getHandler().removeCallbacks(liveTimeoutRunnable);
        // A snapshot is kept only if at least one frame arrived and autoRecover is set.
        if (currentFrame != null && autoRecover) {
            saveLastSnapshot2();
        }
        // While the floating window is shown, the session stays open and frames go to
        // secondaryPlayer. Otherwise the session is stopped.
        if (AppUtils.isFloatingWindowShown()) {
            disableTalkState(false);
            secondaryPlayer.resume();
            loadPreviewBitmap();
        } else {
            disableTalkState(true);
            stopSession();
        }
        bufferingView.setVisibility(View.GONE);
        hideHint();
        doInUI(new Runnable() {
            @Override
            public void run() {
                videoPlayer.pause();
            }
        });
        cancelLiveCheck();
        // lastSnapshotTime stays -1 until video info arrives, so no live duration is reported for
        // a session that never played.
        if (lastSnapshotTime != -1) {
            long onlineTime = System.currentTimeMillis() - lastSnapshotTime;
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

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        if (audioPlayer != null && isListening) {
            audioPlayer.addAvFrame(avFrame);
        }
        // Audio is written to the MP4 only while it is encoding. Playback to the speaker depends
        // separately on isListening.
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeAudioFrame(avFrame);
        }
    }

    @Override
    public void receiveConnectingProgress(int i) {
        AntsLog.D("receiveConnectProgress:" + i);
        getHandler().removeCallbacks(liveTimeoutRunnable);

        if (i != 100) {
            getHandler().removeCallbacks(hideControlsRunnable);
            // Once retryCount exceeds 2, the connection is dropped and reported through
            // handleCameraError(-3003, -1000). The count is reset so the next attempt starts from
            // zero.
            if (retryCount > 2) {
                AppLogger.errorTagged("CameraPlayerActivity", "reconnect time out " + retryCount);
                retryCount = 0;
                camera.disconnect();
                handleCameraError(-3003, -1000);
                return;
            }
            // Each progress update below 100 restarts the retry timer, so retryConnect(true) runs
            // only after connectTimeoutMs (20 s) passes with no further progress.
            getHandler().postDelayed(hideControlsRunnable, connectTimeoutMs);
            loadingView.setProgressText(cameraName + i + "%");
            // Session mode is checked once, the first time progress reaches 25. For Relay or TCP
            // sessions, the saved CAMERA_PLAYER_HD mode replaces hdMode and is sent to the camera.
            if (!hasSessionMode && i >= 25) {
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
            loadingView.setProgressText(bufferingHint);
            // At 100 the retry timer is cancelled and the buffering hint replaces the percentage.
            getHandler().removeCallbacks(hideControlsRunnable);
        }
    }

    @Override
    public void receiveErrorState(String cameraType, int errorCode, int clientCode) {
        AntsLog.D("receiveErrorState, step:" + cameraType + ", state:" + errorCode + ", reason:" + clientCode);
        // Connection and password errors share this counter, so at most 15 reports go to
        // statistics per fragment instance.
        if (errorReportsLeft > 0) {
            StatisticHelper.reportConnectError(getContext(), deviceInfo.model, cameraType, "" + errorCode, camera.getUID());
            errorReportsLeft--;
        }
        disableControls();
        // Reporting and disabling controls happen even when inactive or in state 6 or 7. Only the
        // error handling itself is skipped there.
        if (!isActive || playState == 6 || playState == 7) return;
        handleCameraError(errorCode, clientCode);
    }

    @Override
    public void receiveP2pTypeInfo(String p2pType, int netWorkType) {
        CameraFactory.reportP2pType(getActivity().getApplicationContext(), deviceUid, p2pType, netWorkType);
    }

    @Override
    public void receivePasswordError(int progress, int errorCode) {
        if (errorReportsLeft > 0) {
            StatisticHelper.reportPasswordError(getContext(), deviceInfo.model, "" + progress, "" + errorCode);
            errorReportsLeft--;
        }
        disableControls();
        if (!isActive || playState == 6 || playState == 7) return;
        handleCameraError(errorCode, progress);
    }

    @Override
    public void receiveStopSpeakingStatus(int mode) {
        AntsLog.d("CameraPlayerActivity", "receiveStopSpeakingStatus=" + mode);
        // Any nonzero mode counts as automatic audio mode.
        audioModeAuto = mode != 0;
    }

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        AntsLog.d("CameraPlayerActivity", " receiveVideoFrameData getFrmNo=" + (int) avFrame.getFrmNo() + " avFrame.isIFrame=" + avFrame.isIFrame());
        codecId = avFrame.getCodecId();
        lastDecodedTime = System.currentTimeMillis();
        retryCount = 0;
        getHandler().removeCallbacks(hideControlsRunnable);
        getHandler().removeCallbacks(liveTimeoutRunnable);
        if (!deviceInfo.ignoresLensCover()) {
            // Lens-cover detection is ignored for the first 5000 ms after connectStartTime. Hint 4
            // is shown once, when the first covered frame arrives.
            if ((System.currentTimeMillis() - connectStartTime) > 5000) {
                if (avFrame.isCovered()) {
                    if (!isCovered) {
                        errorState = 4;
                        showErrorHint(errorState);
                        coveredFrameCount = 0;
                        isCovered = true;
                    }

                } else {
                    if (isCovered) {
                        // The cover flag clears only after 101 uncovered frames have been counted.
                        // Covered frames in between do not reset the count, so the hint cannot be
                        // re-raised until it clears.
                        if (++coveredFrameCount > 100) {
                            coveredFrameCount = 0;
                            isCovered = false;
                        }
                    }
                }
            }

        }
        if (!RegionConfig.isChina()) {
            if (deviceInfo.supportsPrivacyMode()) {
                AntsLog.d("CameraPlayerActivity", " isInPrivacyMode: " + avFrame.isInPrivacyMode());
                if (avFrame.isInPrivacyMode()) {
                    if (!isPausedByUser) {
                        errorState = 6;
                        // isPausedByUser is set even when the hint is skipped for lack of
                        // deviceInfoResp. In that case no privacy hint appears until 101
                        // non-privacy frames clear the flag.
                        if (deviceInfoResp != null) {
                            showErrorHint(errorState);
                        }
                        privacyFrameCount = 0;
                        isPausedByUser = true;
                    }

                } else {
                    if (isPausedByUser) {
                        // This works like the cover counter: more than 100 non-privacy frames are
                        // needed before a new privacy frame can show hint 6 again.
                        if (++privacyFrameCount > 100) {
                            privacyFrameCount = 0;
                            isPausedByUser = false;
                        }
                    }
                }
            }
        }

        // Frames are counted only while a check is running.
        if (isChecking) frameCount++;
        // Each frame goes to exactly one player: the floating window's while it is shown, else the
        // main one.
        if (AppUtils.isFloatingWindowShown()) {
            secondaryPlayer.addAvFrame(avFrame);
        } else if (videoPlayer != null)
            videoPlayer.addAvFrame(avFrame);


        if (codecId == 81) {
            if (FFMuxing.getInstance().isRecording()) {
                FFMuxing.getInstance().recordVideoFrame(avFrame, deviceInfo);
                // currentFrame still holds the previous frame here, because it is reassigned only
                // after this block. A timestamp gap of more than 3 from that frame while recording
                // shows error hint 2.
                if (currentFrame != null && (long) avFrame.getTimeStamp() - currentFrame.getTimeStamp() > 3) {
                    errorState = 2;
                    showErrorHint(errorState);
                }

            }
        } else if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeVideoFrame(avFrame);
            if (currentFrame != null && (long) avFrame.getTimeStamp() - currentFrame.getTimeStamp() > 3) {
                errorState = 2;
                showErrorHint(errorState);
            }

        }

        // This assignment must stay after the recording checks above. If it moved earlier, those
        // checks would compare a frame with itself and the gap would always be 0.
        currentFrame = avFrame;
        byte inloss = avFrame.getInloss();
        byte outloss = avFrame.getOutloss();
        // Loss values are signed bytes, so they can only be -128..127. Negatives become 0 and
        // 101..127 become 100, which keeps inLoss and outLoss in 0..100.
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
        deviceInfo.inLoss = inloss;
        deviceInfo.outLoss = outloss;
        onVideoFrame(avFrame);
        retryCount = 0;
        getHandler().removeCallbacks(liveTimeoutRunnable);
        getHandler().removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        AntsLog.d("CameraPlayerActivity", "receiveVideoInfoChanged isFromAlertVideoPlay=" + isAlertVideo + " mIsHaveSD=" + hasSdCard);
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
        setState(3);

        // Connect time and view success are reported once per fragment, on the first video info.
        // closeReported is reset in onViewCreated.
        if (!closeReported) {
            if (camera != null) {
                long beginTime = System.currentTimeMillis() - connectStartTime;
                StatisticHelper.reportConnectTime(getContext(), beginTime, deviceInfo.model, camera.getCameraTypeDes());
                StatisticHelper.reportCameraView(getContext(), StatisticHelper.CameraViewEvent.SUCCESS, deviceInfo.model, camera.getCameraTypeDes(), camera.getUID());
                closeReported = true;
            }
        }
        if (RegionFlags.unusedFlag && !UserManager.getInstance().getUser().isMember()) {
            getHandler().removeCallbacks(pollRunnable);
        }
        // This marks the start of viewing, which pausePlayback2 uses to compute the reported live
        // duration.
        lastSnapshotTime = System.currentTimeMillis();
        retryCount = 0;
        getHandler().removeCallbacks(liveTimeoutRunnable);
        getHandler().removeCallbacks(hideControlsRunnable);
    }

    public void restoreOrientation() {
        // When landscape was forced by the caller, leaving full screen closes the screen instead
        // of rotating back.
        boolean forceLandscape = getArguments().getBoolean("FORCE_LANDSCAPE", false);
        if (forceLandscape) {
            getActivity().onBackPressed();
        } else if (!isLandscapeLocked) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public int seekPlayback(long position) {
        // Returns -1 when not in state 3, -2 when card info is missing or tfstat is 5, and 1 when
        // the seek is queued.
        if (playState != 3) return -1;
        if (camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.tfstat != 5) {
            lastSeekTime = position;
            isScrolling = true;
            // Seeks are posted, not run directly. A pending one is dropped first, so rapid
            // scrubbing resumes only at the last position.
            uiHandler.removeCallbacks(seekRunnable);
            uiHandler.post(seekRunnable);
            return 1;
        }
        return -2;
    }

    protected void enableControls() {
        voiceButton.setEnabled(true);
        talkButton.setEnabled(true);
        recordButton.setEnabled(true);
        goLiveButton.setEnabled(true);
        btnRecord.setEnabled(true);
        talkButton2.setEnabled(true);
        goLiveButton2.setEnabled(true);
        fullScreenButton.setEnabled(true);
        landscapeVoiceButton.setEnabled(true);
        btnFullscreen.setEnabled(true);
        fullScreenListenButton.setEnabled(true);
        fullScreenTalkButton.setEnabled(true);
        captureButton.setEnabled(true);
        resolutionText.setEnabled(true);
        qualityLabel.setEnabled(true);
        e911Image.setEnabled(true);
        // The seek bar stays disabled while MP4 recording is encoding or the fragment is inactive.
        if (MP4Recorder.getInstance().isEncoding() || inactive) {
            setSeekBarEnabled(false);
        }
        else {
            setSeekBarEnabled(true);
        }
    }

    public void setLandscapeOrientation() {
        if (!isLandscapeLocked) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void resumePlayback() {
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
        loadPreviewBitmap();
        scheduleLiveCheck();
        // In states 0 and 1 the live stream is resumed; in state 4 onStateReady is called. Both
        // arm liveTimeoutRunnable for reconnectDelay (30 s).
        if (needsReconnectTimer) {
            switch (playState) {
                case 0:
                case 1:
                    getHandler().removeCallbacks(liveTimeoutRunnable);
                    getHandler().postDelayed(liveTimeoutRunnable, reconnectDelay);
                    resumeLive(true);
                    break;
                case 4:
                    getHandler().removeCallbacks(liveTimeoutRunnable);
                    getHandler().postDelayed(liveTimeoutRunnable, reconnectDelay);
                    onStateReady();
                    break;
            }
        }
        if (!isLive && cameraConfig != null) {
            cameraConfig.setPlayTime(alertTime);
        }
        setLiveMode(isLive);
    }

    protected void onHandleMessage(Message msg) {
    }

    @Override
    public void receiveSendIOError(int arg0, int subAction) {
    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {
    }

    @Override
    public void receiveConnectSuccess() {
    }

    /**
     * Maps a 0..100+ value to 0..5 bars; boundaries fall on the lower level. For example, 100
     * gives 4, 101 gives 5, 26 gives 2, 25 gives 1, and 0 or below gives 0.
     */
    public int signalLevel(int type) {
        if (type > 100) {
            return 5;
        }
        if (type > 75) {
            return 4;
        }
        if (type > 50) {
            return 3;
        }
        if (type > 25) {
            return 2;
        }
        if (type > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {
    }

    @Override
    public void onTouchDisabled() {
    }

    @Override
    public void onFrameRateCalculate(int rate) {
    }

    public void onPlaybackIdle() {

    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // When the screen turns off while the floating window is shown, listening stops and
            // the window is hidden.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (AppUtils.isFloatingWindowShown()) {
                    stopListeningMode();
                    AppUtils.hideFloatingWindow(getActivity().getApplicationContext());
                }

            }
        }
    }
}
