package com.dorvania.yicamera.fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.bean.DeviceStatistic;
import com.dorvania.yicamera.db.StatisticDao;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.upload.Uploader;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.ImageUrlHelper;
import com.dorvania.yicamera.util.ScreenUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.BusProvider;
import com.syvolin.base.event.SnapshotSavedEvent;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import jni.AudioProcessor;

/**
 * This fragment hosts the live and history video player for one camera. It switches between
 * portrait and full-screen landscape layouts and keeps the stored DeviceInfo in sync with what the
 * camera reports.
 */
public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener,
        CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener,
        CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {
    protected CameraSettingListener cameraConfig;
    public boolean isActive;
    protected String deviceUid;
    protected AntsCamera camera;
    protected DeviceInfo deviceInfo;
    public boolean connected = false;
    protected boolean isLive = true;
    protected boolean fullScreen;
    boolean isReduceResolution = false;
    protected int playerHeight;
    protected View buttonsWrap;
    protected AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp;
    protected int cameraStatus;
    private boolean isAlertVideo = false;
    private boolean inactive = false;
    private boolean alertPending = false;
    private boolean isConnected = false;
    private DeviceUpdateInfo updateInfo = new DeviceUpdateInfo();
    protected RelativeLayout rootLayout;
    private PopupWindow hintPopup;
    protected RelativeLayout playerLayout;
    private RelativeLayout snapshotLayout;
    protected RelativeLayout controlBar;
    private View controlsView;
    private ImageButton btnFullscreen;
    private ImageButton btnRecord;
    private View bottomPanel;
    private TextView qualityLabel;
    private CameraHistorySeekBarOrigin historySeekBar;
    private View historyBarView;
    private int errorState;
    private TextView progressTimeText;
    private TextView statusText;
    private RelativeLayout contentLayout;
    private ImageView snapshotView;
    private AVFrame lastFrame;
    private AudioProcessor audioProcessor;
    protected AntsVideoPlayer3 videoPlayer;
    private AntsVideoPlayer3 secondaryPlayer;

    private double accumulatedDuration = 0.0;
    private boolean isDaylightSaving = false;

    Runnable autoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            pollRealtimeState();
        }
    };
    private long lastClickTime = 0L;
    private int eventCount = 0;
    private ArrayList<CameraHistorySeekBarOrigin.Event> historyEvents = new ArrayList<>();
    private Runnable timelineRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeline();
        }
    };
    private long enterTime = new Date().getTime();
    private long lastSeekTime = -1L;
    private long pendingSeekTime = -1L;
    private Runnable hideToolbarsRunnable = new Runnable() {
        @Override
        public void run() {
            hideToolbars(true);
        }
    };
    private ScreenOffReceiver screenOffReceiver;


    private void saveLastSnapshot2() {
        if(!getHelper().shouldSaveSnapshot()) {
            return;
        }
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
                        // With no bitmap, nothing is uploaded and no SnapshotSavedEvent is posted.
                        if (data == null) {
                            return;
                        }
                        AntsLog.d("CameraPlayerActivity", "start save bitmap !");
                        // The snapshot is scaled to 640 by 360 and the source bitmap is recycled
                        // at once. Only smallBitmap may be used after this line.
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

    private void unregisterStateReceiver() {
        if (screenOffReceiver != null) {
            getActivity().unregisterReceiver(screenOffReceiver);
            // Clearing the field makes a second call a no-op instead of unregistering twice.
            screenOffReceiver = null;
        }
    }

    private void saveDeviceStatistics() {
        DeviceStatistic statistics = new DeviceStatistic();
        statistics.userId = UserManager.getInstance().getUser().getUserId();
        statistics.deviceId = deviceInfo.deviceId;
        statistics.date = TimeUtil.getDateString();
        if (getHelper().isStatisticFlagSet()) {
            statistics.flag = 1;
        } else {
            statistics.flag = 0;
        }
        // The statistic row key is date + userId + flag, so there is at most one row per day, user
        // and flag. The new duration is the stored value plus accumulatedDuration.
        statistics.key = statistics.date + statistics.userId + statistics.flag;
        double duration = StatisticDao.getInstance().getDuration(statistics);
        statistics.duration = accumulatedDuration + duration;
        StatisticDao.getInstance().save(statistics);
    }

    private void refreshPasswordAndConnect() {
        // For accessMode 0 the key is blanked before the request, so it is sent empty.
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
                // Only code 20000 updates the camera password. Any other code, and any failure, is
                // just logged, and nothing retries.
                if (code == 20000) {
                    AntsLog.d("CameraPlayerActivity", "onRefreshPasswordSuccess-from server:" + passwd);
                    camera.updatePasswordOnly(passwd);
                } else {
                    AntsLog.e("CameraPlayerActivity", "refresh password error code = " + code);
                }
            }
        });
    }

    public void pollRealtimeState() {
        // Each response, success or error, schedules the next poll 3 s later. Polling continues
        // until autoCheckRunnable is removed from uiHandler, and each direct call starts a
        // separate chain.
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

    public void snapPhoto(PhotoView.PhotoSnapCallback callback) {
        // Nothing happens, and the callback is never invoked, until a player exists and a frame
        // has arrived.
        if (videoPlayer != null && currentFrame != null) {
            videoPlayer.snap(callback);
        }
    }

    protected AVFrame currentFrame;

    protected void updateCloseState(boolean bClose) {
        AntsLog.e("CameraPlayerActivity", "isclose:" + bClose);
        if (bClose) {
            findView(R.id.llClose).setVisibility(View.VISIBLE);
            progressTimeText.setVisibility(View.GONE);
            controlsView.setVisibility(View.GONE);
        } else {
            findView(R.id.llClose).setVisibility(View.GONE);
            progressTimeText.setVisibility(View.VISIBLE);
            // The controls come back only when the requested orientation matches portrait. In
            // landscape they stay hidden.
            if (getActivity().getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                controlsView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void requestDeviceInfo() {
        AntsLog.d("CameraPlayerActivity", "start to getDeviceInfo!");
        // The device info query runs on the UI thread after a 100 ms delay.
        doInUI(new Runnable() {
            @Override
            public void run() {
                camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo onResult!");
                        if (deviceInfo != null && deviceInfo.pizInfo != null) {
                            // This runs before the null check, and deviceInfoResp is assigned even
                            // when null, so a null reply clears the previous response.
                            CameraPlayerFragment.this.cameraStatus = deviceInfo.pizInfo.motionTrackState;
                        }
                        deviceInfoResp = deviceInfo;
                        if (deviceInfo == null) {
                            AntsLog.d("CameraPlayerActivity", "deviceinfo is null");
                            return;
                        }
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo onResult!    deviceInfo.speak_mode = " + deviceInfo.speak_mode);
                        // A speak_mode of 0 leaves twoWaySpeak untouched. A value of 2 means
                        // two-way, and any other positive value turns it off. The stored device is
                        // only written when the value changes.
                        if (deviceInfo.speak_mode > 0) {
                            boolean speakMode = deviceInfo.speak_mode == 2 ? true : false;
                            if (CameraPlayerFragment.this.deviceInfo.twoWaySpeak != speakMode) {
                                CameraPlayerFragment.this.deviceInfo.twoWaySpeak = speakMode;
                                updateSpeakMode(isLive);
                                AppDataBase.getInstance(getContext()).updateDevice(CameraPlayerFragment.this.deviceInfo);
                            }
                        }
                        applyDeviceInfo(deviceInfo);
                        if (deviceInfo.v2_extend_version_rollback > 0) {
                            loadPreVersion();
                            updateInfo.hasRollback = true;
                        }
                        // The camera is only treated as UTC when both the flag and the version
                        // condition hold. Only in that case is it sent the phone's UTC offset.
                        if (deviceInfo.is_utc_time == 1 && (deviceInfo.hardware_version != 0 || deviceInfo.interface_version >= 4)) {
                            isDaylightSaving = true;
                            camera.setDevice2UtcOffsetHour(TimeUtil.getUtcOffsetHour(isDaylightSaving));
                        } else {
                            isDaylightSaving = false;
                        }
                        if (CameraPlayerFragment.this.deviceInfo.isDeviceUtc != isDaylightSaving) {
                            AntsLog.d("CameraPlayerActivity", "save isDeviceUtc:" + isDaylightSaving);
                            CameraPlayerFragment.this.deviceInfo.isDeviceUtc = isDaylightSaving;
                            AppDataBase.getInstance(getContext()).updateDevice(CameraPlayerFragment.this.deviceInfo);
                        }
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo isDeviceUtc:" + isDaylightSaving);
                        if (CameraPlayerFragment.this.deviceInfo.shareType == 0) {
                            loadFirmwareVersion();
                        }
                        AntsLog.d("CameraPlayerActivity", "getDeviceInfo deviceInfo.tfstat=" + deviceInfo.tfstat);
                        // A tfstat of 5 clears alertPending. Any other value sets it, and
                        // setupLandscapeLayout reads it to decide whether the control bar shows.
                        if (deviceInfo.tfstat == 5) {
                            alertPending = false;
                            // isConnected is reset to false by setupPortraitLayout, so the seek
                            // bar shift is only applied when that flag is set.
                            if (isConnected) {
                                setSeekBarShift(false);
                            }
                        } else {
                            alertPending = true;
                        }
                        if (deviceInfo.close_camera == 1) {
                            pausePlayback();
                        } else {
                            resumeStreaming();
                        }
                        CameraPlayerFragment.this.deviceInfo.frameRate = deviceInfo.frame_rate;

                        // The SD card state is reported once per camera UID, and the flag persists
                        // through getHelper.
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
        if (cameraConfig != null) {
            cameraConfig.onDeviceInfoUpdated();
        }
        // deviceInfo is dereferenced, so it must not be null. requestDeviceInfo returns early on
        // null before calling this.
        setLoadingAnimation(deviceInfo.v1_lapse_left_time);
    }

    protected void setSeekBarEnabled(boolean bEnabled) {
        if (historySeekBar != null) {
            historySeekBar.setEnabled(bEnabled);
        }
    }

    // Maps a signal strength in dBm to a level from 0 to 4
    public int getSignalLevel(int dBm) {
        int percent = 100;
        if (dBm < -10) {
            if (dBm <= -85) {
                percent = 0;
            } else {
                // Integer math maps -85 to -11 dBm onto 0 to 98 percent. For example, -50 gives
                // 100 * 35 / 75 = 46, which is level 2; -30 gives 73, level 3; -84 gives 1, level
                // 1. Anything at or above -10 stays at 100 and is level 4.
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

    public void setMotionMagnifyEnabled(boolean bEnabled) {
        videoPlayer.setMotionMagnification(bEnabled);
    }

    protected void setupLandscapeLayout() {
        fullScreen = true;
        removePhotoSnapView();
        // errorState is reapplied after each orientation switch so the error view matches the new
        // layout.
        applyErrorState(errorState);
        buttonsWrap.setVisibility(View.VISIBLE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        snapshotLayout.setVisibility(View.GONE);
        // The video is sized to 16:9 and capped so it never exceeds screenWidth, which serves as
        // the available height here. For example, 1600 by 1200 gives 900, so it is centred with a
        // 150 px top margin; 2340 by 1080 caps at 1080 with no margin.
        int tempHeight = ScreenUtil.screenHeight * 9 / 16;
        if (tempHeight > ScreenUtil.screenWidth)
            tempHeight = ScreenUtil.screenWidth;
        int nTop = (ScreenUtil.screenWidth - tempHeight) / 2;
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tempHeight);
        playerLayoutParams.topMargin = nTop;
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
        // The bar is only ever hidden here. setupPortraitLayout makes it visible again.
        if (!alertPending || isRecording2() || inactive || !deviceInfo.isOnline() || !deviceInfo.hasControlBar())
            controlBar.setVisibility(View.INVISIBLE);

        ((RelativeLayout.LayoutParams) bottomPanel.getLayoutParams()).setMargins(0, 0, 0, 0);
        bottomPanel.setTranslationY(0);
        removeCameraGuideView();
    }

    protected void hideLandscapeToolbar() {
        // A negative offset slides the landscape history bar up by its own height.
        animateView(historyBarView, false, -historyBarView.getHeight());
    }

    protected void setupPortraitLayout() {
        fullScreen = false;
        removePhotoSnapView();
        applyErrorState(errorState);
        buttonsWrap.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight));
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
        // The 140 dp panel is pulled up by 70 dp, so it overlaps the 70 dp control bar placed
        // below the player.
        bottomPanelLayoutParams.setMargins(0, ScreenUtil.dpToPx(-70), 0, 0);
        bottomPanel.setLayoutParams(bottomPanelLayoutParams);
        // The E911 icon is shown only for US users on devices with shareType 0. This method never
        // hides it again.
        if (E911Manager.instance.isUsUser() && deviceInfo.shareType == 0) {
            findView(R.id.ivE911).setVisibility(View.VISIBLE);
            findView(R.id.ivE911).setOnClickListener(this);
        }
        // This is reset so that requestDeviceInfo does not shift the seek bar until the flag is
        // set again.
        isConnected = false;
    }

    protected void animateLayoutsOut() {
        // The control bar slides by its height and the side buttons slide by their width.
        animateView(controlBar, false, controlBar.getHeight());
        animateView(buttonsWrap, true, buttonsWrap.getWidth());
    }
}
