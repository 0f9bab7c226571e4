package com.dorvania.yicamera.fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.firmware.CameraModelConfig;
import com.dorvania.yicamera.network.CameraApi;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.dorvania.yicamera.view.SpeakPopupWindow;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.EventInfo;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.event.MonitoringExceptionEvent;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CameraPlayerFragment extends BaseFragment
        implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin.ProgressChangeListener,AntsVideoPlayer3.OnDataRateChangedListener,AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {
    private boolean deviceSupportsCloud;
    public boolean isActive;
    protected DeviceInfo deviceInfo;
    protected String deviceUid;
    protected AntsCamera camera;
    boolean inPeakPeriod = false;
    protected boolean isLive = true;
    protected boolean fullScreen;

    //history
    private CameraHistorySeekBarOrigin historySeekBar;
    private long lastSeekTime;
    private PopupWindow speakPopup;
    private View historyView;
    private TextView qualityLabel;
    private TextView speedText;
    private TextView speedLandscapeText;
    private RelativeLayout controlLayout2;

    protected ImageButton landscapeVoiceButton;
    boolean isReduceResolution = false;


    private TextView resolutionText;

    /**
     * playMode is the playback speed factor (1, 2, 4 or 8), starting at 1x; hdMode starts at 0,
     * auto.
     */
    private int playMode = 1;
    private int hdMode = 0;

    private ImageView batteryIcon;
    private boolean charging;


    private DeviceUpdateInfo updateInfo = new DeviceUpdateInfo();


    private boolean isListening = false;

    private WhiteLightControlView whiteLightView;
    private View lineView;
    private String cameraName;

    private boolean isDaylightSaving = false;

    private boolean isSoundEnabled = false;
    private boolean isPlaybackMode = false;
    private boolean hintPending = true;
    private PlayerOverlayView loadingView;
    private String bufferingHint;
    private View bufferingView;
    private View fasterTipView;
    private long lastFrameCheckTime = 0;
    private boolean isChecking = false;
    /**
     * Removes the faster-playback tip when its timer fires.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            removeHintView();
        }
    };

    // events
    private int eventCount = 0;
    private ArrayList<CameraHistorySeekBarOrigin.Event> historyEvents = new ArrayList<>();
    /**
     * Reloads events; loadEvents posts this again each time it runs.
     */
    private Runnable deviceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadEvents();
        }
    };

    private AntsAudioPlayer audioPlayer;
    protected AntsVideoPlayer3 videoPlayer;
    private AntsVideoPlayer3 secondaryPlayer;
    public boolean connected = false;

    private long changingProgress = -1;
    private int progressChangeCount = 0;
    private long pendingSeekTime = -1;
    private int pendingSeekCount = 0;

    // Refreshes the status every 5 seconds until the connection state reaches 6
    private Runnable statusCheckRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
            if (connectState != 6) {
                uiHandler.postDelayed(CameraPlayerFragment.this.statusCheckRunnable, 5000L);
            }
        }
    };
    private Runnable pendingRunnable;

    private ImageView thumbnailView;

    private PopupWindow orientationPopup, batteryPopup;
    protected View bottomPanel;

    protected RelativeLayout playerLayout;
    protected RelativeLayout rootLayout;
    private View buttonsWrap;

    protected int playerHeight;

    protected CameraSettingListener cameraConfig;
    private TextView connectErrorText;
    private String liveVideoLabel;
    private String playbackLabel;


    /**
     * hdMode 0 is auto, 1 high and 2 normal; any other value leaves the labels unchanged but is
     * still stored.
     */
    private void updateResolutionUi(int hdMode, boolean isPostBuried) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionUI:" + hdMode + ", isManual:" + isPostBuried);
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
        // Statistics get the old and new mode, so this has to run before this.hdMode is
        // overwritten.
        if (isPostBuried) {
            StatisticHelper.onResolutionChanged(getContext(), this.hdMode, hdMode);
        }
        this.hdMode = hdMode;
        // On devices whose HD is speed-limited, choosing high while not at 1x forces playback back
        // to 1x.
        if (deviceInfo != null && deviceInfo.isHdSpeedLimited() && hdMode == 1 && playMode != 1) {
            updatePlaySpeedUi(1);
            setResolutionP2P(1, false);
        }
    }

    private void loadEvents() {
        // The list and count restart on every load, so each refresh rebuilds the full 30-day list.
        historyEvents.clear();
        eventCount = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // 720 hours back, so the window covers the last 30 days up to now.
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
                for (EventInfo ei : list) {
                    eventCount++;
                    CameraHistorySeekBarOrigin.Event event = new CameraHistorySeekBarOrigin.Event();
                    event.startTime = TimeUtil.adjustTime(ei.sTimeDay.getTimeInMillis(), isDaylightSaving);
                    // length is in seconds; 30 s gives an end time 30,000 ms after the start.
                    event.endTime = event.startTime + ei.length * 1000;
                    historyEvents.add(event);
                }
                // Events can arrive over several onEvents calls; the seek bar gets the list only
                // once the running count matches the reported total.
                if (eventCount == totalEventCount) {
                    historySeekBar.setEvents(historyEvents);
                }
            }
        });
        // Removing first keeps exactly one pending refresh, so the event list reloads every 60 s
        // however often this is called.
        uiHandler.removeCallbacks(deviceRefreshRunnable);
        uiHandler.postDelayed(deviceRefreshRunnable, 60 * 1000);
    }


    /**
     * Does nothing without a camera. With isReloadPlayer the loading view shows and the player
     * stops before the mode command is sent.
     */
    private void setResolutionP2P(final int mode, boolean isReloadPlayer) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionP2P, type:" + mode+ " isReduceResolution:" + isReduceResolution);
        if (camera != null) {
            if (isReloadPlayer) {
                dismissPopups();
                loadingView.showLoading(bufferingHint);
                stopVideoPlayer();
            }
            // Controls and the control and history panels are hidden before the command goes out;
            // this method does not restore them on result or on error.
            disableControls();
            controlLayout2.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            camera.getCommandHelper().setVideoPlayMode(mode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp>() {

                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp obj) {
                    AntsLog.d("CameraPlayerActivity", " obj: speed " + obj.getSpeed());
                }

                @Override
                public void onError(int error) {
                }
            });
        }
    }

    private void checkFirmwareUpdate() {
        // The check is skipped in dogfood builds and whenever shouldSkipUpdateCheck() returns
        // true.
        if (!RegionConfig.dogfood && !shouldSkipUpdateCheck()) {
            CameraApi cameraApi = WarnModeRequester.getApi(deviceInfo.getApiRegion());
            cameraApi.getDeviceUpdateInfo(deviceInfo.model, deviceInfo.did, deviceInfo.firmwareVersion,
                    updateInfo.hardwareVersion, updateInfo.protocolVersion, deviceInfo.uid, updateInfo.currentVersion, new ResultCallback<DeviceUpdateInfo>(){
                @Override
                public void onResult(int resultCode, DeviceUpdateInfo obj) {
                    // Only result code 20000 is handled; any other code and onError leave
                    // updateInfo and the stored prefs as they were.
                    if (resultCode == 20000) {
                        // A null body keeps the earlier updateInfo fields, so needUpdate below can
                        // come from a previous check.
                        if (obj != null) {
                            updateInfo.needUpdate = obj.needUpdate;
                            updateInfo.forceUpdate = obj.forceUpdate;
                            updateInfo.version = obj.version;
                            updateInfo.description = obj.description;
                            updateInfo.md5 = obj.md5;
                            updateInfo.downloadUrl = obj.downloadUrl;
                        }
                        AntsLog.d("CameraPlayerActivity", " nCurrentVersion " + updateInfo.currentVersion);
                        deviceSupportsCloud = CameraModelConfig.isCloudSupported(updateInfo.currentVersion, deviceInfo);
                        if (!isHidden() && updateInfo.needUpdate) {
                            getHelper().putBooleanPref("NEED_UPDATE" + deviceInfo.uid, true);
                            long lastUpgradeTime = System.currentTimeMillis();
                            long prgTime = getHelper().getLongPref("UPDATE_UPGRADE_PROMPT_TIME" + deviceInfo.uid, 0);

                            // A prompt is due when the update is forced, when no prompt time was
                            // ever stored (0), or when more than 7 days have passed since the last
                            // prompt.
                            boolean isEligible = updateInfo.forceUpdate || prgTime == 0 || TimeUtil.daysBetween(prgTime, lastUpgradeTime) > 7;

                            ServiceOrder serviceOrder = CloudRepository.getInstance().getDeviceCloudInfo(deviceInfo.uid);
                            boolean isInService = serviceOrder != null && serviceOrder.isInService();
                            // The not-supporting-cloud exception needs an active cloud order, a
                            // firmware without cloud support and a per-device flag that is still
                            // at its default of true.
                            if(isInService && !deviceSupportsCloud && (getHelper().getBooleanPref("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + deviceInfo.uid, true))){
                                // Within a day of adding the device the prompt is shown once regardless of the last prompt time
                                if (System.currentTimeMillis() - deviceInfo.addTime <= 60 * 1000 * 60 * 24) {
                                    getHelper().putBooleanPref("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + deviceInfo.uid, false);
                                    isEligible = true;
                                }
                            }

                            if (isEligible) {
                                // The prompt time is stored before the dialog shows, so dismissing
                                // the dialog still restarts the 7-day wait.
                                getHelper().putLongPref("UPDATE_UPGRADE_PROMPT_TIME" + deviceInfo.uid, lastUpgradeTime);
                                DialogButtonListener listener = new DialogButtonListener() {
                                    @Override
                                    public void onDialogLeftBtnClick(SimpleDialogFragment f) {
                                        // On a forced update both buttons finish the activity, so
                                        // the player cannot stay open on old firmware.
                                        if (updateInfo.forceUpdate)
                                            getActivity().finish();
                                    }

                                    @Override
                                    public void onDialogRightBtnClick(SimpleDialogFragment f) {
                                        // The silent-upgrade flag is read from the live camera at
                                        // click time rather than from the server response.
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
                                int notCloudServiceResource = R.string.update_version_hint_latestRelease;
                                // With an active cloud order on firmware that lacks cloud support,
                                // the text explains that instead of the general release hint.
                                if (isInService && !deviceSupportsCloud) {
                                    notCloudServiceResource = R.string.camera_update_not_support_cloud;
                                }

                                if (updateInfo.forceUpdate) {
                                    // A forced update cancels the live timeout monitor so that it
                                    // cannot act while the blocking dialog is open.
                                    cancelLiveTimeoutMonitor();
                                    getHelper().showTwoButtonDialogWithOptions(notCloudServiceResource, R.string.update_update, false, listener);
                                } else {
                                    getHelper().showDialogRes(notCloudServiceResource, R.string.cancel, R.string.update_update, listener);
                                }
                            }
                        } else {
                            getHelper().putBooleanPref("NEED_UPDATE" + deviceInfo.uid, false);
                        }
                    }
                }

                @Override
                public void onError(int resultCode, Bundle obj) {

                }
            });


        }
    }

    private void updatePlaySpeedUi(int type) {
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
        // The speed is stored even for a type outside 1, 2, 4 and 8, whose labels stay unchanged.
        playMode = type;
        // High resolution and faster playback exclude each other: a speed above 1x drops high to
        // normal. Passing 2 and then 1 between these two methods cannot loop, since neither value
        // triggers the other branch again.
        if (hdMode == 1 && type != 1) {
            updateResolutionUi(2, false);
            setP2pResolution(2, false);
        }
    }

    private void loadPreVersion(){
        AntsLog.i("CameraPlayerActivity", "getPreVersion IN:");
        camera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String obj) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onResult:" + obj);
                updateInfo.preVersion = obj;
            }

            @Override
            public void onError(int error) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onError =" + error);
            }
        });
    }

    private void setHistoryProgress(long progress){
        if(historySeekBar != null) historySeekBar.setProgress(progress);
    }

    private void openAlbum(boolean isVideo) {
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        intent.putExtra("IS_VIDEO", isVideo);
        startActivity(intent);
    }

    private View overlayView;

    private void removeCameraGuideView() {
        if (playerLayout != null && overlayView != null) {
            playerLayout.removeView(overlayView);
        }
    }

    private void showCameraTips() {
        // No guide in full screen.
        if (fullScreen)
            return;
        // The guide shows only once: the pref is cleared as soon as it is added.
        if (getHelper().getBooleanPref("SHOW_CMERA_TIPS", true)) {
            overlayView = View.inflate(this.getContext(), R.layout.camera_guide, null);
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The firmware check runs only after the user taps away the guide.
                    rootLayout.removeView(overlayView);
                    checkFirmwareUpdate();
                }
            });
            rootLayout.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getHelper().putBooleanPref("SHOW_CMERA_TIPS", false);
        }
    }

    private void removePhotoSnapView() {
        // Detaches the line view only if it is still attached to a parent.
        if (lineView.getParent() != null)
            ((ViewGroup) lineView.getParent()).removeView(lineView);

    }

    private void hideBufferingView() {
        bufferingView.setVisibility(View.GONE);
        // The seek bar is re-enabled together with hiding the buffering view.
        setSeekBarEnabled(true);
    }

    /**
     * Safe to call repeatedly: the parent is checked, the pending timer is cancelled, and the view
     * is nulled so later calls do nothing.
     */
    private void removeHintView() {
        if (fasterTipView != null && fasterTipView.getParent() != null) {
            playerLayout.removeView(fasterTipView);
        }
        getHandler().removeCallbacks(checkRunnable);
        fasterTipView = null;
    }

    /**
     * The popup is built once and reused; the image and click target are refreshed on each call so
     * isVideo reflects the latest capture.
     */
    private PopupWindow getPhotoPopup(String photoUri, final boolean isVideo) {
        if (batteryPopup == null) {
            View contentView = View.inflate(getContext(), R.layout.cl_photo_snap_popup_h, null);
            batteryPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            batteryPopup.setFocusable(true);
            batteryPopup.setOutsideTouchable(true);
            // A background drawable is needed for outside touches to dismiss a PopupWindow on
            // older Android versions.
            batteryPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        final View contentView = batteryPopup.getContentView();
        ImageView photoView = (ImageView) contentView.findViewById(R.id.ivPhoto);
        ImageLoader.loadImage(getActivity(), photoUri, photoView, R.drawable.img_camera_pic_def);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        return batteryPopup;
    }


    /**
     * Built once and reused; the image, save message and both album click handlers are rebound on
     * each call.
     */
    private PopupWindow getCapturePopup(String photoUri, final boolean isVideo) {
        if (orientationPopup == null) {
            View contentView = View.inflate(getContext(), R.layout.cl_photo_snap_popup, null);
            orientationPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            orientationPopup.setFocusable(true);
            orientationPopup.setOutsideTouchable(true);
            orientationPopup.setBackgroundDrawable(new BitmapDrawable());
            orientationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        View contentView = orientationPopup.getContentView();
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
        return orientationPopup;
    }

    /**
     * A new popup on every call; the local variable shadows the speakPopup field, which is not set
     * here.
     */
    private PopupWindow createSpeakPopup() {
        View contentView = View.inflate(getContext(), R.layout.widget_speak_popup, null);
        PopupWindow speakPopup = new SpeakPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return speakPopup;
    }

    private void initStrings() {
        bufferingHint = this.getString(R.string.camera_buffing);
        // The China region uses a different initialising text.
        if (RegionConfig.isChina()) {
            cameraName = this.getString(R.string.camera_initing_channel);
        } else {
            cameraName = this.getString(R.string.camera_initing);
        }
        liveVideoLabel = getString(R.string.live_video);
        playbackLabel = getString(R.string.camera_playback);
    }

    private void checkStartupState() {
        // Nothing is posted until all three panelVisibility flags are true.
        if (panelVisibility[0] && panelVisibility[1] && panelVisibility[2]) {
            // The exception event is true in playback mode unless sound is on and the device is
            // charging; outside playback mode it is always false.
            if (!charging && isSoundEnabled && isPlaybackMode) {
                EventBus.getInstance().post(new MonitoringExceptionEvent(true));
                // hintPending is cleared only when the posted runnable runs, so two calls before
                // that can both post the toast.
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

    /**
     * Three flags that must all be true before checkStartupState posts anything.
     */
    private boolean[] panelVisibility = new boolean[]{false, false, false};
}
