package com.dorvania.yicamera.fragment;

import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.DeviceState;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.decoder.util.DateUtil;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.RecordStateEvent;
import com.syvolin.base.event.TimelapseStopEvent;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import jni.AudioProcessor;

import org.json.JSONObject;

public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {

    protected DeviceInfo deviceInfo;
    protected String deviceUid;
    private AudioProcessor audioProcess; //声音处理器

    private ImageView chargingIcon;
    private ImageView signalIcon;
    private ImageView batteryLevelView;
    protected CameraSettingListener cameraConfig;
    private String bufferingHint;
    private AntsVideoPlayer3 secondaryPlayer;

    private DeviceState cameraSettings;
    protected RelativeLayout rootLayout;
    protected RelativeLayout playerLayout;
    protected RelativeLayout controlBar;
    private ImageButton voiceButton; //竖屏下语音按钮
    protected ImageButton landscapeVoiceButton;//横屏下语音按钮
    protected View buttonsWrap;
    protected AntsCamera camera;
    protected AntsVideoPlayer3 videoPlayer;
    protected AVFrame currentFrame;
    protected boolean fullScreen;
    protected boolean isLive = true;//标识是否实时
    boolean inPeakPeriod = false;//是否在高峰时段内

    private int playState = 0;
    private PopupWindow hintPopup;
    private PopupWindow sensorPopup;
    private TextView hintText;
    private TextView elapsedText;
    private TextView modeText;
    private boolean isListening = false;
    private PopupWindow menuPopup2;
    private boolean isLandscapeLocked = false;
    private boolean isMicMuted = false;
    private boolean isStopped = false;
    private boolean inactive = false;
    private boolean charging;
    private int resolutionLevel = 0;
    private PlayerOverlayView loadingView;
    private long recordStartTime;
    private RelativeLayout controlLayout2;
    private ImageButton fullScreenListenButton;
    private ImageButton goLiveButton2;
    private ImageButton recordButton;
    private ImageButton talkButton2;
    private View mainPanel;
    private View maskView;
    private AVFrame snapshotFrame;
    private boolean isInitialized;
    private boolean controlBarWasVisible = false;
    private int targetFrameRate = 15;
    private boolean isDaylightSaving = false;
    private AntsAudioPlayer audioPlayer;
    private View historyView;
    private View historyBarView;
    private PopupWindow batteryPopup;
    private boolean audioCertifying = false;
    private boolean[] panelVisibility = {false, false, false};
    private Runnable batteryTipRunnable;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            removeHintView();
        }
    };
    private WhiteLightControlView whiteLightView;
    private int retryCount = 0;
    private long connectTimeoutMs = 20000L;
    private int frameCount = 0;
    private AVFrame lastFrame = null;
    private boolean isChecking = false;
    /**
     * Holds up to 8 recent delivery ratios, each between 0 and 1, filled by checkNetworkRate.
     */
    private LinkedList<Float> frameRateHistory = new LinkedList<Float>();
    private boolean isPaused = false;
    private int errorState;
    private boolean isReady = false;
    private Bundle pendingArguments = null;
    private long seekTimestamp = -1;
    private Disposable playbackDisposable;
    private Disposable eventSubscription;
    /**
     * Checks timeouts every 5 seconds and reschedules itself until playState becomes 6.
     * cancelLiveCheck removes it.
     */
    private Runnable liveCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkTimeouts();
            if (playState != 6) {
                uiHandler.postDelayed(liveCheckRunnable, 5000);
            }
        }
    };

    /**
     * isLandscapeLocked works as the speaking flag here, so a second call does nothing until
     * stopTalk clears it. Starting to speak also ends listening mode.
     */
    private void beginTalk() {
        if (isLandscapeLocked) return;

        AntsLog.d("CameraPlayerActivity", "start speaking");
        isLandscapeLocked = true;
        getHelper().setSpeaking(getContext(), true);
        if (menuPopup2 == null) {
            menuPopup2 = createSpeakPopup();
        }
        if (fullScreen) {
            // Gravity 17 is center, which is used in full screen. Otherwise the popup is placed at
            // absolute offsets 50dp up and left of the player's centre.
            menuPopup2.showAtLocation(videoPlayer, 17, 0, 0);
        } else {
            int[] pos = new int[2];
            videoPlayer.getLocationOnScreen(pos);
            int xOffset = videoPlayer.getWidth() / 2 - DisplayUtil.dp2px(50.0F);
            int yOffset = pos[1] + videoPlayer.getHeight() / 2 - DisplayUtil.dp2px(50.0F);
            menuPopup2.showAtLocation(videoPlayer, 0, xOffset, yOffset);
        }
        AntsCamera cam = camera;
        if (cam != null) {
            cam.startSpeaking();
            stopListeningMode();
        }
    }

    private void hideHint() {
        hintText.setVisibility(View.GONE);
    }

    /**
     * startVoiceTalk runs on every call. The rest runs only when talk mode is not already active.
     */
    private void enableSpeakingMode() {
        startVoiceTalk();
        if (inactive) return;
        inactive = true;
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

    // keeps at most the first 10 characters
    private String truncateText(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.length() >= 10 ? text.substring(0, 10) : text;
        }
        return "";
    }

    // starts the periodic check after 5 seconds
    private void scheduleLiveCheck() {
        if (uiHandler != null)
            uiHandler.postDelayed(liveCheckRunnable, 5000);
    }

    private void applyOrientation(Configuration config) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        if (config.orientation == 2) {
            setupLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    /**
     * The camera keeps listening while a recording is running, because the recording still needs
     * audio.
     */
    private void stopListeningMode() {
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

    private void goLiveUi() {
        AntsLog.d("CameraPlayerActivity", "doGolive");
        dismissPopups();
        loadingView.showLoading(bufferingHint);
        resetPlaybackViews();
        disableControls();
        controlLayout2.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        AntsCamera cam = camera;
        if (cam != null) {
            // Recorded playback is stopped before switching back to live.
            cam.stopRecordPlay();
            camera.goLive();
        }
        StatisticHelper.onGoLive(getContext(), fullScreen);
    }

    /**
     * 摄像机错误处理
     */
    private void handleCameraError(int type, int statusCode) {
        String hintMsg = "";
        switch (statusCode) {
            case -1000:
                hintMsg = getString(R.string.network_connectNetworkFailed) + "(" + type + ")";
                break;
            case -1001:
                hintMsg = getString(R.string.camera_hint_offline) + "(" + type + ")";
                break;
            case -1002:
                // Only cameras not of type 2 are marked unavailable here.
                setCameraUnavailable(camera.getCameraType() != 2);
                break;
            case -1003:
                hintMsg = getString(R.string.network_connectNetworkFailed) + "(" + type + ")";
                break;
            case -1005:
                setCameraUnavailable(true);
                break;
            case -1006:
                hintMsg = getString(R.string.camera_w10_hint_connectMax) + "(" + type + ")";
                break;
            case -1007:
                // The camera is dropped from the factory before it is marked unavailable.
                CameraFactory.removeCamera(camera.getUID());
                setCameraUnavailable(true);
                break;
            case -998:
                hintMsg = getString(R.string.network_connectNetworkFailed) + "(" + type + ")";
                break;
        }
        if (isRecording2()) {
            stopRecording(true);
        }
        stopTalk();
        disableTalkState(true);

        // While a reconnect is in progress, isMicMuted keeps the failure hint from showing.
        if (!TextUtils.isEmpty(hintMsg) && !isMicMuted) {
            onConnectFailed(hintMsg);
        }

        // Type-2 cameras refresh their connection parameters on certain error types. Cached values
        // are applied directly, and missing ones are fetched from the account service.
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
                                // Only a response with code 20000 and a data object is stored. The
                                // camera is updated only when both InitString and License are
                                // non-empty.
                                if (status == 20000 && data != null) {
                                    String DID = data.optString("DID", "");
                                    String InitString = data.optString("InitString", "");
                                    String License = data.optString("License", "");
                                    PreferenceHelper.getInstance().putString("TNP_DID_PREFIX_" + deviceUid, DID);
                                    PreferenceHelper.getInstance().putString("TNP_SEV_PREFIX_" + deviceUid, InitString);
                                    PreferenceHelper.getInstance().putString("TNP_KEY_PREFIX_" + deviceUid, License);
                                    if (!TextUtils.isEmpty(InitString) && !TextUtils.isEmpty(License) && camera != null) {
                                        camera.updateTnpConnectInfo(InitString, License);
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

    /**
     * Clearing the reference lets a later schedule start fresh.
     */
    private void cancelPendingTask() {
        if (batteryTipRunnable != null) {
            uiHandler.removeCallbacks(batteryTipRunnable);
            batteryTipRunnable = null;
        }
    }


    /**
     * Estimates how much of the expected video arrives between two checks. It only measures while
     * playState is 3. Any other state clears the history, so a stall is judged only on a
     * continuous run of samples.
     */
    private void checkNetworkRate() {
        if (isPaused) {
            isChecking = false;
            return;
        }
        if (playState == 3) {
            float rate = 0;
            // The first call after a reset only records a baseline frame, so no rate is taken
            // without a previous frame to compare with.
            if (isChecking) {
                if (lastFrame != null && currentFrame != null) {
                    if (lastFrame.getFrmNo() < currentFrame.getFrmNo()) {
                        // frameCount counts the frames received since the last check, and the
                        // frame-number gap counts the frames sent. For example, 12 frames received
                        // while numbers went from 100 to 120 gives 0.6. Any surplus is capped at
                        // 1.
                        rate = frameCount / (float) (currentFrame.getFrmNo() - lastFrame.getFrmNo());
                        if (rate > 1) {
                            rate = 1;
                        }
                    }
                }
                AntsLog.d("CameraPlayerActivity", "network check rate:" + String.format("%.3f", rate));
                // Keeps a sliding window of the 8 most recent ratios.
                if (frameRateHistory.size() >= 8) {
                    frameRateHistory.remove(0);
                }
                frameRateHistory.add(rate);
            }

            AntsLog.d("CameraPlayerActivity", "network check rate_rates:" + frameRateHistory.toString());
            // Judges only a full window of 8. The lowest sample is dropped, so one bad interval
            // cannot trigger the error alone.
            if (frameRateHistory.size() >= 8) {
                float avgRate = averageRate(frameRateHistory, true);
                AntsLog.d("CameraPlayerActivity", "network check rate_average:" + String.format("%.3f", avgRate));

                // An average below 0.5 shows error state 3 and sets isPaused. While isPaused is
                // set, later checks return early and the error is not raised again.
                if (avgRate < 0.5f && !isPaused) {
                    errorState = 3;
                    showErrorState(3);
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

    /**
     * Does nothing unless the recorder is encoding. The control bar comes back only if it was
     * visible before and no talk is active.
     */
    private void stopRecording(boolean needResume) {
        if (!MP4Recorder.getInstance().isEncoding()) return;

        if (!isListening) {
            camera.stopListening();
        }
        if (resolutionLevel == 0 && !deviceInfo.isResolutionLocked()) {
            setP2pResolution(0, false);
        }
        MP4Recorder.getInstance().stopVideo();
        setSeekBarEnabled(true);
        recordButton.setImageResource(R.drawable.ic_record_start);
        fullScreenListenButton.setBackgroundResource(R.drawable.ic_h_record_start);
        mainPanel.setVisibility(View.INVISIBLE);
        if (controlBarWasVisible && fullScreen && !inactive && deviceInfo.hasControlPanel() && deviceInfo.isControlPanelEnabled()) {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listening is started so the recording has audio. stopRecording stops it again only if the
     * user was not already listening.
     */
    private void startRecording() {
        if (MP4Recorder.getInstance().isEncoding()) return;

        if (!isListening) {
            camera.startListening();
        }

        // With auto resolution (level 0) and no lock, recording forces level 1 for frames at least
        // 1280 wide and level 2 otherwise. stopRecording sets level 0 back.
        if (currentFrame != null && resolutionLevel == 0 && !deviceInfo.isResolutionLocked()) {
            int level = currentFrame.getVideoWidth() >= 1280 ? 1 : 2;
            setP2pResolution(level, false);
        }
        String filePath = FileUtil.createFilePath(".mp4");
        MP4Recorder.getInstance().startRecord(filePath, isLive);
        recordStartTime = System.currentTimeMillis();
        setSeekBarEnabled(false);
        elapsedText.setText(TimeUtil.formatDuration(0L));
        recordButton.setImageResource(R.drawable.ic_record_stop);
        fullScreenListenButton.setBackgroundResource(R.drawable.ic_h_record_stop);
        mainPanel.setVisibility(View.VISIBLE);
        StatisticHelper.onClickEvent(getContext(), StatisticHelper.ClickEvent.RECORD);
        if (fullScreen && deviceInfo.hasControlPanel()) {
            controlBar.setVisibility(View.INVISIBLE);
        }
        // The recorder is checked again after start so that a failed start is reported.
        if (!MP4Recorder.getInstance().isEncoding()) {
            getHelper().showToast(R.string.camera_record_fail);
        }
    }

    /**
     * Returns false when it goes live and true when it seeks. A target less than 10 seconds before
     * now counts as live. For example, now - 5000 goes live and now - 15000 seeks.
     */
    private boolean seekOrGoLive(long targetTime) {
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
                // The seek position is converted to device time, with the daylight-saving flag
                // taken into account.
                long epochMs = TimeUtil.toDeviceTime(targetTime, isDaylightSaving);
                camera.seekTo(epochMs);
            }
            return true;
        }
    }

    /**
     * isMicMuted marks a reconnect in progress, so repeated calls do nothing until disconnect
     * answers. retryCount still goes up on every call.
     */
    private void reconnectCamera() {
        retryCount++;
        if (isMicMuted) return;
        isMicMuted = true;
        dismissPopups();
        resetPlaybackViews();
        disableControls();
        controlLayout2.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        AntsLog.d("CameraPlayerActivity", "innerReconnectCamera");

        // The player restarts on the UI thread whether the disconnect succeeds or fails, so the
        // in-progress flag is always cleared.
        camera.disconnect(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                isMicMuted = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartPlayer(true);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                isMicMuted = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartPlayer(true);
                    }
                });
            }
        });
    }

    private void stopTalk() {
        if (!isLandscapeLocked) return;
        AntsLog.d("CameraPlayerActivity", "stop speaking");
        isLandscapeLocked = false;
        if (menuPopup2 != null) {
            menuPopup2.dismiss();
        }
        if (camera != null) {
            camera.stopSpeaking();
        }
    }

    private void subscribeEvents() {
        playbackDisposable = RxBus.getInstance()
                .toObservable(RecordStateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> onPlayerResolutionEvent(event));

        eventSubscription = RxBus.getInstance()
                .toObservable(TimelapseStopEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    onSessionReady(event);
                });
    }

    /**
     * Mstar audio output is released unless audio certification is running. Passing true also ends
     * listening mode. The talk UI is reset only if talk mode was active.
     */
    private void disableTalkState(boolean resumePlayback) {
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
        if (!inactive) return;
        inactive = false;
        AntsCamera cam = camera;
        if (cam != null) {
            cam.stopSpeaking();
        }
        audioPlayer.setTalkMode(0);
        talkButton2.setImageResource(R.drawable.ic_speak);
        goLiveButton2.setBackgroundResource(R.drawable.ic_h_speak);
        modeText.setVisibility(View.INVISIBLE);
        // The seek bar stays disabled while a recording is running.
        setSeekBarEnabled(!isRecording2());
        if (controlBarWasVisible && fullScreen && !isRecording2() && deviceInfo.hasControlPanel()) {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a real seek, the seek bar comes back after 10 seconds. It stays disabled if recording
     * is on or the device reports close_camera == 1.
     */
    private void resumeAfterSeek(final long targetTime) {
        if (isStopped) return;
        if (!seekOrGoLive(targetTime)) {
            if (!isRecording2()) {
                setSeekBarEnabled(true);
            }
        } else {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    if ((camera == null || camera.getCameraInfo().deviceInfo == null || camera.getCameraInfo().deviceInfo.close_camera != 1) && !isRecording2()) {
                        setSeekBarEnabled(true);
                    }
                }
            }, 10000);
        }
    }

    private void resetTranslation() {
        historyBarView.setTranslationY(0.0f);
        controlBar.setTranslationY(0.0f);
        buttonsWrap.setTranslationX(0.0f);
    }

    private void cancelLiveCheck() {
        if (uiHandler != null)
            uiHandler.removeCallbacks(liveCheckRunnable);
    }

    /**
     * Battery and signal are applied only for W10 devices.
     */
    private void updateDeviceStatus(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp status) {
        AntsLog.D("getDeviceInfo battery: " + status.battery_precent + "  charge: " + status.charger_plugin + " signal: " + status.signal_quality);
        if (!deviceInfo.isW10()) {
            AntsLog.D("not w10, return ");
            return;
        }
        charging = (status.charger_plugin == 1);
        chargingIcon.setVisibility(charging ? View.VISIBLE : View.GONE);

        //电量不高于20且未充电时显示提示
        if (!charging && status.battery_precent <= 20
                && getActivity() != null && getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).showLowBatteryTip();
        } else if (getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).hideLowBatteryTip();
        }

        batteryLevelView.getDrawable().setLevel(signalLevel(status.battery_precent));
        signalIcon.getDrawable().setLevel(getSignalLevel(status.signal_quality));

        // While charging, any pending battery tip is cancelled. Otherwise a new one is scheduled.
        if (charging) {
            cancelPendingTask();
        } else {
            if (!deviceInfo.isKeepAwake()) {
                deviceInfo.keepAwake = false;
            }
            scheduleBatteryTip();
        }
        updateLiveState(isLive);
        // Marks this part of the startup state as done before the combined check.
        panelVisibility[1] = true;
        checkStartupState();
    }

    /**
     * Sets inPeakPeriod when the current HH:mm falls inside a configured period, with both ends
     * inclusive. A period that fails to parse is skipped.
     */
    private void loadP2pResolution() {
        cameraSettings = AdPathHelper.getP2pResolution();
        AntsLog.d("CameraPlayerActivity", "p2pResolution peakRate=" + cameraSettings.peakRate + " normalRate=" + cameraSettings.normalRate);

        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentTimeStr = sdf.format(currentDate);

        inPeakPeriod = false;
        AntsLog.d("CameraPlayerActivity", "p2pResolution currTime=" + currentTimeStr + "  mP2pResolutionJson.peakPeriods.size()=" + cameraSettings.peakPeriods.size());

        for (int i = 0; i < cameraSettings.peakPeriods.size(); i++) {
            AntsLog.d("CameraPlayerActivity", "p2pResolution StartTime=" + cameraSettings.peakPeriods.get(i).getStartTime() + " EndTime=" + cameraSettings.peakPeriods.get(i).getEndTime());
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

    /**
     * Both subscriptions are also bound to the fragment scope through AutoDispose. This disposes
     * them earlier.
     */
    private void disposeSubscriptions() {
        if (playbackDisposable != null && !playbackDisposable.isDisposed()) {
            playbackDisposable.dispose();
        }
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
    }

    /**
     * Returns 0 for a null or empty list. With excludeMin, the smallest value is taken out and the
     * sum is divided by size - 1. For example, 1, 1, 0.2 and 0.6 give (1 + 1 + 0.6) / 3 ≈ 0.867.
     */
    private float averageRate(LinkedList<Float> list, boolean excludeMin) {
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
}
