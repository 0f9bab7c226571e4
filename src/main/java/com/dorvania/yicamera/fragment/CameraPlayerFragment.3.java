package com.dorvania.yicamera.fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {
    public boolean connected = false;
    public boolean isActive;

    protected RelativeLayout playerLayout;
    protected RelativeLayout contentLayout;

    //直播为true
    protected boolean isLive = true;
    private int errorState;
    protected long alertTime;
    protected String deviceUid;
    protected DeviceInfo deviceInfo;
    protected boolean fullScreen;
    protected AVFrame currentFrame;
    private AVFrame lastFrame;

    boolean isReduceResolution = false;
    protected AntsVideoPlayer3 videoPlayer;

    protected AntsCamera camera;
    /**
     * Values written by setCameraState in this class: 1 after initCamera, 2 after start or resume,
     * 4 after pause, 5 after stop. statusPollRunnable keeps polling until the state is 6.
     */
    private int playState = 0;
    /**
     * Set only by initCamera; startCamera and resumeCamera do nothing while it is false, so
     * initCamera has to run before either of them.
     */
    private boolean needsReconnectTimer = false;
    private AntsAudioPlayer audioPlayer;
    protected AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp;
    private AntsVideoPlayer3 secondaryPlayer;

    private View normalResolutionView, highResolutionView, autoResolutionView, speed1xPortraitView, speed2xPortraitView, speed4xPortraitView, speed8xPortraitView, speed1xLandscapeView, speed2xLandscapeView, speed4xLandscapeView, speed8xLandscapeView, historyView, overlayView, lineView;
    private ImageButton btnRecord, btnFullscreen, talkButton2, goLiveButton2, captureButton, fullScreenTalkButton, fullScreenListenButton, fullScreenRecordButton;
    private RelativeLayout coverLayout;
    protected RelativeLayout controlBar;
    private TextView halfProgressText, speedText, speedLandscapeText, qualityLabel, progressTimeText;
    private CameraHistorySeekBarOrigin historySeekBar;
    private PopupWindow resolutionPopup, menuPopup, orientationPopup, speedPopup, sensorPopup, batteryPopup;
    /**
     * playMode is a speed multiplier: 1, 2, 4 or 8.
     */
    private int playMode = 1;
    /**
     * hdMode takes the values 0, 1 and 2, and 2 is used when no preference is stored.
     */
    private int hdMode = 0;
    private String bufferingHint, connectingHint;
    private ImageView batteryIcon, chargingIcon;
    private boolean isPausedByUser = false;
    private boolean hasSessionMode = false;
    private boolean pendingSwitch = false;
    private long seekTimestamp = -1L;
    private long lastDecodedTime = -1L;

    private PlayerOverlayView loadingView;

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
            pollCameraStatus();
            // The check comes after pollCameraStatus, so a state change made during the poll
            // already stops the next reschedule.
            if (playState != 6) {
                uiHandler.postDelayed(CameraPlayerFragment.this.statusPollRunnable, 5000L);
            }
        }
    };

    private void initCamera() {
        // The audio settings depend on the model: low-gain models get 8000 Hz, high-sample-rate
        // models get 16000 Hz, and all others get the high-gain profile at 8000 Hz. Alarm mute is
        // passed as 1 or 0.
        boolean alarmMute = deviceInfo.isAlarmMute();
        if (deviceInfo.isLowGainModel()) {
            audioPlayer = new AntsAudioPlayer("GAIN_LOW", alarmMute ? 1 : 0, 8000, deviceInfo.audioType);
        } else if (deviceInfo.isHighSampleRateModel()) {
            audioPlayer = new AntsAudioPlayer("DEFAULT", alarmMute ? 1 : 0, 16000, deviceInfo.audioType);
        } else {
            audioPlayer = new AntsAudioPlayer("GAIN_HIGH", alarmMute ? 1 : 0, 8000, deviceInfo.audioType);
        }
        audioPlayer.startPlay();
        P2PDevice p2PDevice = deviceInfo.toP2PDevice();
        camera = CameraFactory.createCamera(p2PDevice);
        camera.setAntsCameraListener(this);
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
        // This flag is set before connecting so that startCamera and resumeCamera can proceed from
        // now on.
        needsReconnectTimer = true;
        camera.connect();
        camera.reset();
        camera.setEnableListening(false);
        // Only playback mode sets a start time; live mode skips it. The start time is set after
        // connect and reset.
        if (!isLive) {
            AntsLog.d("CameraPlayerActivity", "AntsCamera set seek time:" + alertTime);
            camera.setStartPlayTime(alertTime);
        }

        AntsLog.D("innerInitCamera");
        setCameraState(1);

        AntsLog.d("CameraPlayerActivity", "------------------------ mAntsCamera.getDeviceModel() = " + camera.getDeviceModel());
    }

    /**
     * Landscape shows either the talk and go-live pair or the record and capture pair, depending
     * on useTalkControls, and hides the full-screen record and talk buttons. Portrait shows only
     * those two full-screen buttons.
     */
    private void updateBottomButtons(boolean landscape) {
        if (landscape) {
            if (deviceInfo.useTalkControls) {
                talkButton2.setVisibility(View.VISIBLE);
                goLiveButton2.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
            } else {
                talkButton2.setVisibility(View.GONE);
                goLiveButton2.setVisibility(View.GONE);
                btnRecord.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.VISIBLE);
            }
            fullScreenRecordButton.setVisibility(View.GONE);
            fullScreenTalkButton.setVisibility(View.GONE);
        } else {
            talkButton2.setVisibility(View.GONE);
            goLiveButton2.setVisibility(View.GONE);
            btnRecord.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            fullScreenRecordButton.setVisibility(View.VISIBLE);
            fullScreenTalkButton.setVisibility(View.VISIBLE);
        }
    }

    private void pauseCamera() {
        camera.pausePlay();
        // Talking is stopped along with playback when pausing.
        stopTalk();
        AntsLog.D("innerPauseCamera");
        setCameraState(4);
    }

    /**
     * Applies only to models that support play speed. Portrait shows the speed labels and
     * reconciles with the device, and landscape hides them.
     */
    private void updateSpeedViews(boolean landscape) {
        if (deviceInfo.supportsPlaySpeed()) {
            if (!landscape) {
                speedText.setVisibility(View.VISIBLE);
                speedLandscapeText.setVisibility(View.VISIBLE);
                camera.getCommandHelper().getVideoPlayMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp smsg) {
                        int speed = smsg.getSpeed();
                        // When the device reports a speed different from playMode, the local
                        // playMode is sent back to the device, so the app's choice wins. onError
                        // leaves the UI unchanged.
                        if (speed != playMode) {
                            setResolutionP2P(playMode, false);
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
                // Landscape always falls back to 1x. The UI is updated first and then the device
                // is told.
                if (playMode != 1) {
                    updatePlaySpeedUi(1);
                    setResolutionP2P(1, false);
                }
            }
        }
    }

    private void refreshPasswordAndConnect(final boolean checkConnecting) {
        // Devices with pwdVersion 0 always send an empty token.
        if (deviceInfo.pwdVersion == 0) {
            deviceInfo.pwdToken = "";
        }
        // Every outcome ends in reconnectCamera, so the camera reconnects even when the refresh
        // fails. Only code 20000 replaces the password first.
        WarnModeRequester.of(deviceInfo.getServerType()).refreshPassword(UserManager.getInstance().getUser().getUserId(), deviceInfo.deviceId, deviceInfo.pwdToken, new ResultCallback<String>() {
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

    /**
     * Does nothing in full screen. The popup is built on first use and reused afterwards.
     */
    private void showPanoramaPopup(final boolean isTimelapse) {
        if (fullScreen) return;
        if (sensorPopup == null) {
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
            sensorPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sensorPopup.setFocusable(true);
            sensorPopup.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable so that a touch outside
            // the popup dismisses it.
            sensorPopup.setBackgroundDrawable(new BitmapDrawable());
        }

        if (sensorPopup != null && !sensorPopup.isShowing()) {
            int[] controlBarLocation = new int[2];
            controlBar.getLocationOnScreen(controlBarLocation);
            // Placed 60 dp above the top of the control bar, full width, and dismissed after 5 s.
            sensorPopup.showAtLocation(controlBar, Gravity.NO_GRAVITY, 0, controlBarLocation[1] - DisplayUtil.dp2px(60.0F));
            doInUI(new Runnable() {
                @Override
                public void run() {
                    sensorPopup.dismiss();
                }
            }, 5000L);
        }
    }

    /**
     * Does nothing until initCamera has run.
     */
    private void resumeCamera() {
        if (needsReconnectTimer) {
            camera.connect();
            updateResolutionUi(hdMode, false);
            // Cameras of type 2 take the resolution directly, and isReduceResolution forces value
            // 2 there. Other camera types go through setP2pResolution.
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

    /**
     * Type 0 shows nothing. The tip view is added to the bottom of playerLayout only if it is not
     * already attached, so the full-screen margins apply only when it is first added.
     */
    private void showNetworkTip(int type) {
        if (type == 0) {
            return;
        }
        dismissPopups();
        if (lineView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (fullScreen) layoutParams.setMargins(DisplayUtil.dp2px(100.0F), 0, DisplayUtil.dp2px(100.0F), DisplayUtil.dp2px(80.0F));
            playerLayout.addView(lineView, layoutParams);
        }

        // The tip closes itself after 5 s, except for type 4, which stays for 10 s.
        int autoDismissDelayMillis = 5000;
        TextView tvText = (TextView) lineView.findViewById(R.id.net_text);
        if (type == 1) {
            tvText.setText(R.string.network_3g);
        } else if (type == 2) {
            tvText.setText(R.string.network_unstable_recordQualitu);
        } else if (type == 3) {
            // The smoothness hint popup is shown only while this preference flag is false.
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
            // For type 6 with no device info response yet, the text is not changed and the view
            // keeps whatever it showed before. A mic_mode of 100 selects the "mic on" text.
            if (deviceInfoResp != null) {
                if (deviceInfoResp.mic_mode == 100) {
                    tvText.setText(R.string.camera_mic_on_msg);

                } else {
                    tvText.setText(R.string.camera_mic_off_msg);
                }
            }
        }

        final ImageView imageView = (ImageView) lineView.findViewById(R.id.noNetworkDeleteImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerLayout.removeView(lineView);
                errorState = 0;
            }
        });
        doInUI(new Runnable() {
            @Override
            public void run() {
                // The tip is removed only if it is still attached, so a tip already closed by hand
                // is left alone. Both ways of closing reset errorState to 0.
                if (lineView.getParent() != null) {
                    playerLayout.removeView(lineView);
                    errorState = 0;
                }
            }
        }, autoDismissDelayMillis);
    }

    /**
     * Does nothing until initCamera has run. needsConnect is false when the caller has already
     * connected.
     */
    private void startCamera(boolean needsConnect) {
        if (needsReconnectTimer) {
            if (needsConnect) {
                camera.connect();
            }
            AntsCamera.SessionInfo sessionInfo = camera.getSessionInfo();
            // A Relay or TCP session forces hdMode to 2, at most once per fragment because
            // hasSessionMode stays true afterwards.
            if (!hasSessionMode && ("Relay".equals(sessionInfo.modeDes) || "TCP".equals(sessionInfo.modeDes))) {
                hdMode = 2;
                hasSessionMode = true;
            }
            // The stored preference decides hdMode here, and a missing preference (-1) means 2.
            // For example, a stored 0 replaces the 2 set for a Relay session just above.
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
            // The loading text shows the buffering hint once connected. Otherwise it shows the
            // connecting hint plus a percentage, for example the hint followed by "42%".
            if (camera.isConnected()) {
                loadingView.setMessage(bufferingHint);
            } else {
                int progress = camera.getConnectingProgress();
                String text = connectingHint + progress + "%";
                loadingView.setMessage(text);
            }
            dismissPopups();
            showProgressBar();
            disableControls();
            coverLayout.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            AntsLog.D("innerStartCamera");
            setCameraState(2);
            postPeriodicCheck();
        }
    }

    private void showProgressBar() {
        AntsLog.d("CameraPlayerActivity", "showProgressBar");
        loadingView.show();
        // Marks the start of buffering: seekTimestamp becomes now, and lastDecodedTime of -1 means
        // no frame has been decoded since.
        seekTimestamp = System.currentTimeMillis();
        lastDecodedTime = -1L;
    }

    private void stopCamera() {
        camera.stopPlay();
        camera.reset();
        AntsLog.D("innerStopCamera");
        setCameraState(5);
        // The connection is closed only when no frame has arrived yet. Once a frame has been
        // shown, stopping leaves the session connected.
        if (camera != null && currentFrame == null) {
            camera.disconnect(null);
        }
    }

    /**
     * A null path is ignored. An empty thumbnail result falls back to the file itself.
     */
    private void loadThumbnail(final String filePath) {
        if (filePath != null) {
            scanMediaFile(getContext(), filePath, true);
            AlbumUtil.getInstance().generateThumbnail(filePath, false, true, new AlbumUtil.PathCallback() {
                @Override
                public void onResult(String path) {
                    String thumbnailPath = TextUtils.isEmpty(path) ? filePath : path;
                    AntsLog.d("CameraPlayerActivity", "thumbnailPath=" + path);
                    // Message 10000 is posted only while the fragment is active, but AlbumUtil is
                    // cleared in either case.
                    if (isActive) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(10000, thumbnailPath));
                    }
                    AlbumUtil.getInstance().clear();
                }
            });
        }
    }

    /**
     * A second call while the popup is showing closes it. The entry for the current hdMode (0, 1
     * or 2) is hidden, and any other value leaves the entries as they were.
     */
    private void showMenuPopup(View parent, int type) {
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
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
            View view = menuPopup.getContentView();
            // The content is measured before it is shown, so its height is known and the popup can
            // be placed above the anchor.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int xOffset = location[0];
            // type 1 places the popup above the anchor, otherwise below it
            int yOffset = type == 1 ? location[1] - view.getMeasuredHeight() : location[1] + parent.getHeight();
            menuPopup.showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset);
        }
    }

    private void showPopup(String hintMsg, boolean isPhotoShot) {
        int[] location = new int[2];
        // Any earlier tip is closed first, so only one tip popup is shown at a time.
        dismissTipPopups();
        // In full screen the tip goes 110 dp left of the button. Otherwise it goes 60 dp above the
        // control bar. Either way it closes after 2 s.
        if (fullScreen) {
            batteryPopup = getPhotoPopup(hintMsg, isPhotoShot);
            if (isPhotoShot) {
                fullScreenListenButton.getLocationOnScreen(location);
            } else {
                btnFullscreen.getLocationOnScreen(location);
            }
            batteryPopup.showAtLocation(playerLayout, Gravity.NO_GRAVITY, location[0] - DisplayUtil.dp2px(110.0F), location[1] + fullScreenListenButton.getHeight() / 2 - DisplayUtil.dp2px(25.0F));
        } else {
            orientationPopup = getCapturePopup(hintMsg, isPhotoShot);
            controlBar.getLocationOnScreen(location);
            orientationPopup.showAtLocation(controlBar, Gravity.NO_GRAVITY, 0, location[1] - DisplayUtil.dp2px(60.0F));
        }
        doInUI(new Runnable() {
            @Override
            public void run() {
                dismissTipPopups();
            }
        }, 2000L);
    }

    private void setCameraState(int state) {
        AntsLog.D("mCurrentAntsCameraState change to:" + state);
        playState = state;
    }

    private boolean isOverlayAttached() {
        return overlayView != null && overlayView.getParent() != null;
    }

    /**
     * Type 1 toggles the portrait speed popup and any other type toggles the landscape one. The
     * entry for the current playMode (1, 2, 4 or 8) is hidden. 1x is shown whenever it is not
     * current. 2x appears only on limited-speed models, and 4x and 8x only on the others.
     */
    private void showResolutionMenu(View parent, int type) {
        // speedVis and hdVis are always opposite, so a model shows either the 2x entry or the 4x
        // and 8x entries, never both.
        int speedVis = deviceInfo.isLimitedSpeedModel() ? View.VISIBLE : View.GONE;
        int hdVis = deviceInfo.isLimitedSpeedModel() ? View.GONE : View.VISIBLE;
        if (type == 1) {
            if (resolutionPopup.isShowing()) {
                resolutionPopup.dismiss();
            } else {
                if (playMode == 1) {
                    speed1xPortraitView.setVisibility(View.GONE);
                    speed2xPortraitView.setVisibility(speedVis);
                    speed4xPortraitView.setVisibility(hdVis);
                    speed8xPortraitView.setVisibility(hdVis);
                } else if (playMode == 4) {
                    speed4xPortraitView.setVisibility(View.GONE);
                    speed1xPortraitView.setVisibility(View.VISIBLE);
                    speed2xPortraitView.setVisibility(speedVis);
                    speed8xPortraitView.setVisibility(hdVis);
                } else if (playMode == 2) {
                    speed2xPortraitView.setVisibility(View.GONE);
                    speed1xPortraitView.setVisibility(View.VISIBLE);
                    speed4xPortraitView.setVisibility(hdVis);
                    speed8xPortraitView.setVisibility(hdVis);
                } else if (playMode == 8) {
                    speed8xPortraitView.setVisibility(View.GONE);
                    speed4xPortraitView.setVisibility(hdVis);
                    speed2xPortraitView.setVisibility(speedVis);
                    speed1xPortraitView.setVisibility(View.VISIBLE);
                }
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                View view = resolutionPopup.getContentView();
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int xOffset = location[0];
                // In this branch type is always 1, so the popup opens above the anchor. In the
                // landscape branch below, type is never 1, so it opens below the anchor.
                int yOffset = type == 1 ? location[1] - view.getMeasuredHeight() : location[1] + parent.getHeight();
                resolutionPopup.showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset);
            }
        } else {
            if (speedPopup.isShowing()) {
                speedPopup.dismiss();
            } else {
                if (playMode == 1) {
                    speed1xLandscapeView.setVisibility(View.GONE);
                    speed2xLandscapeView.setVisibility(speedVis);
                    speed4xLandscapeView.setVisibility(hdVis);
                    speed8xLandscapeView.setVisibility(hdVis);

                } else if (playMode == 4) {
                    speed4xLandscapeView.setVisibility(View.GONE);
                    speed2xLandscapeView.setVisibility(speedVis);
                    speed1xLandscapeView.setVisibility(View.VISIBLE);
                    speed8xLandscapeView.setVisibility(hdVis);
                } else if (playMode == 2) {
                    speed2xLandscapeView.setVisibility(View.GONE);
                    speed1xLandscapeView.setVisibility(View.VISIBLE);
                    speed4xLandscapeView.setVisibility(hdVis);
                    speed8xLandscapeView.setVisibility(hdVis);
                } else if (playMode == 8) {
                    speed8xLandscapeView.setVisibility(View.GONE);
                    speed2xLandscapeView.setVisibility(speedVis);
                    speed4xLandscapeView.setVisibility(hdVis);
                    speed1xLandscapeView.setVisibility(View.VISIBLE);
                }
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                View view = speedPopup.getContentView();
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int xOffset = location[0];
                int yOffset = type == 1 ? location[1] - view.getMeasuredHeight() : location[1] + parent.getHeight();
                speedPopup.showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset);
            }
        }
    }


}
