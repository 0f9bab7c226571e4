package com.dorvania.yicamera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.smartservice.ServiceManager;
import com.dorvania.yicamera.base.AppUtils;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.DeviceState;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.task.SaveImageTask;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.ImageUrlHelper;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.PlayerOverlayView;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.event.RecordStateEvent;
import com.syvolin.base.event.TimelapseStopEvent;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.image.HdModelChecker;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener,
        CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener,
        AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {
    private PopupWindow menuPopup;
    private long lastSeekTime;
    private AntsAudioPlayer audioPlayer;
    private RelativeLayout controlLayout;
    private PlayerOverlayView loadingView;
    private PopupWindow resolutionPopup;
    private PopupWindow speedPopup;
    private TextView deviceNameView;
    private ScreenOffReceiver screenOffReceiver;
    private ImageView previewView;
    private LinearLayout batteryTipLayout;
    private TextView batteryTipText;
    private CameraHistorySeekBarOrigin historySeekBar;
    private Runnable batteryTipRunnable;
    private AVFrame lastFrame;
    private TextView bitrateText;
    private ImageButton btnRecord;
    public boolean isActive;
    private ImageButton voiceButton;
    protected AntsVideoPlayer3 videoPlayer;
    protected AntsCamera camera;
    private View fasterTipView;
    private WhiteLightControlView whiteLightView;
    protected RelativeLayout playerLayout;
    private int errorState;
    private PopupWindow hintPopup;
    protected String deviceUid;
    protected DeviceInfo deviceInfo;
    private AntsVideoPlayer3 secondaryPlayer;
    private ImageButton talkButton2;
    private View overlayView;
    private ImageButton goLiveButton2;
    protected ImageButton landscapeVoiceButton;
    private ImageView bitmapView;
    protected boolean fullScreen;
    protected CameraSettingListener cameraConfig;
    private View mainPanel;
    private long recordStartTime;
    private PopupWindow orientationPopup;
    protected RelativeLayout rootLayout;
    private View blinkingDot;
    private PopupWindow batteryPopup;
    private TextView elapsedText;
    private View normalResolutionView;
    private View highResolutionView;
    public boolean connected = false;
    protected boolean isLive2 = true;
    boolean inPeakPeriodFlag = false;
    boolean isReduceResolutionFlag = false;
    /**
     * The bitrate display updates only while this is 3.
     */
    private int playStateValue = 0;
    private boolean listeningFlag = false;
    private boolean autoRecover = true;
    private boolean isStopped = false;
    private boolean isScrolling = false;
    private boolean inactive = false;
    private int hdMode = 0;
    private boolean isPausedByUser = false;
    private double accumulatedDuration = 0.0;
    private double totalKbps = 0.0;
    private int sampleCount = 0;
    private boolean hasSessionMode = false;
    private boolean isBatteryTipEnabled = true;
    private boolean hintPending = true;
    Runnable autoCheckRunnable = new Runnable() {
        @Override
        public void run() {
            CameraPlayerFragment.this.pollRealtimeState();
        }
    };
    private long lastFrameCheckTime = 0L;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            CameraPlayerFragment.this.removeHintView();
        }
    };
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            CameraPlayerFragment.this.showVideoFasterTip();
        }
    };
    private int retryCount = 0;
    private boolean isChecking2 = false;
    private Runnable deviceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            CameraPlayerFragment.this.loadEvents();
        }
    };
    private long createdTime = new Date().getTime();
    /**
     * -1 means no loading is in progress, which disables the connect timeout.
     */
    private long seekTimestamp = -1L;
    private int connectRetryCount = 0;
    /**
     * -1 disables the video flow timeout.
     */
    private long lastDecodedTime = -1L;
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            CameraPlayerFragment.this.hideControls(true);
        }
    };
    private int flowRetryCount = 0;

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on screen off while the floating window is showing. Listening is stopped
            // before the window is closed.
            if (Intent.ACTION_SCREEN_OFF.equals(action = intent.getAction())) {
                if (AppUtils.isSuspendShowing()) {
                    stopListeningMode();
                    AppUtils.closeSuspendWindow(getActivity().getApplicationContext());
                }
            }
        }
    }

    private void updateElapsedTime() {
        long elapsed = System.currentTimeMillis() - recordStartTime;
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

    private void requestE911Help() {
        E911Manager e911Manager = E911Manager.INSTANCE;
        e911Manager.handleE911Click((BaseActivity) getActivity(), deviceUid, new E911Manager.AlertCallback() {

            @Override
            public void onError2() {
                SimpleDialogFragment f2 = SimpleDialogFragment.newInstance();
                f2.setMessage(getString(R.string.e911_send_fail));
                f2.setGravity(0);
                f2.setRightText(getString(R.string.ok));
                f2.setLeftText(getString(R.string.cancel));
                f2.setCancelable2(false);
                f2.show(getFragmentManager());
                ((BaseActivity) getActivity()).dismissLoading();
            }

            @Override
            public void onSuccess() {
                SimpleDialogFragment f = SimpleDialogFragment.newInstance();
                f.setMessage(getString(R.string.e911_send_success));
                f.setGravity(0);
                f.setRightText(getString(R.string.ok));
                f.hideButtons();
                f.setCancelable2(true);
                f.show(getFragmentManager());
                ((BaseActivity) getActivity()).dismissLoading();
            }
        }, 2);
    }

    /**
     * Returning early when the window is already up keeps the screen-off receiver from being
     * registered twice.
     */
    private void showSuspendWindow() {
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
        // With no saved choice, hardware decoding defaults to on only for model type 1.
        boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", modelType == 1);
        boolean isAllowed = HdModelChecker.getInstance().isAllowed(modelType, isHardDecode);
        secondaryPlayer.init(getContext(), isAllowed, deviceInfo.model, null, null);
        // 214 × 121 dp is close to a 16:9 frame.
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

    /**
     * Runs two independent watchdogs. The connect check fires after 30000 ms of loading and the
     * flow check after 60000 ms without video. A value of -1 in either timestamp turns that check
     * off, and dismissProgressBar resets both to -1.
     */
    private void checkTimeouts() {
        AntsLog.d("CameraPlayerActivity", "checkConnectTimeout, loadingStartMilliSeconds:" + seekTimestamp + ", videoStartMilliSeconds:" + lastDecodedTime);
        if (seekTimestamp != -1 && System.currentTimeMillis() - seekTimestamp > 30 * 1000) {
            // Counts 0, 1 and 2 pass, so three timeouts count up. On the fourth the counter goes
            // back to 0. Both branches report the same error and differ only in the counter and
            // the log line.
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
        if (lastDecodedTime != -1 && System.currentTimeMillis() - lastDecodedTime > 60 * 1000) {
            // Counts 0 to 3 pass, so four stalls count up before the counter is reset to 0.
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

    private void updateBitrate(int frameSize, int dataRate) {
        try {
            // Runs on every call. The display and the running totals below update only while
            // playStateValue is 3.
            checkNetworkRate();
            if (playStateValue != 3)
                return;
            // accumulated data in megabytes
            accumulatedDuration += (frameSize * 1.0) / (1024 * 1024);
            // Divides by 8, so a dataRate of 800 shows as "100KB/s".
            int bitRate = (int) (dataRate / 8.0);
            final String speed = bitRate + "KB/s";
            bitrateText.setText(speed);

            // totalKbps and sampleCount are kept together so their ratio gives the average shown
            // rate.
            totalKbps += bitRate;
            sampleCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkE911Info() {
        E911Manager e911Manager = E911Manager.INSTANCE;
        // The info is fetched only when none is cached. The help request follows only on onNext,
        // so a failed fetch sends nothing.
        if (e911Manager.getE911Info() == null) {
            e911Manager.fetchE911Info().w(io.reactivex.android.b.a_2.a())
                    .a(com.uber.autodispose.b_2.a(getScopeProvider())).b(new ResultObserver<E911Info>() {
                @Override
                public void onNext(E911Info info) {
                    requestE911Help();
                }
            });
        } else {
            requestE911Help();
        }
    }

    private void showVideoFasterTip() {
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
        // In full screen the tip is inset 100 dp on each side and lifted 80 dp above the controls.
        if (fullScreen)
            layoutParams.setMargins(DisplayUtil.dp2px(100.0F), 0, DisplayUtil.dp2px(100.0F), DisplayUtil.dp2px(80.0F));
        playerLayout.addView(fasterTipView, layoutParams);
        // The tip is removed by checkRunnable after 5000 ms unless it is tapped first.
        doInUI(checkRunnable, 5000);
    }

    private void downgradeResolution() {
        // The error state changes only on a mobile network.
        if (getHelper().isMobileNetwork()) {
            errorState = 1;
            applyErrorState(1);
        }
    }

    private void onPlayerResolutionEvent(RecordStateEvent recordStateEvent) throws Exception {
        setLoadingAnimation(recordStateEvent.state);
    }

    private void animateView(View view, boolean fromLeft, float endValue) {
        ViewPropertyAnimator animator = view.animate().setStartDelay(0);
        // fromLeft selects the X axis, and otherwise the view moves on Y.
        if (fromLeft)
            animator.translationX(endValue);
        else
            animator.translationY(endValue);
        animator.setInterpolator(new DecelerateInterpolator(3.f)).setDuration(500).start();
    }

    private void checkCameraRight() {
        // Runs only for a shareState other than 0. A missing code reads as -1 and is ignored, and
        // so are network failures.
        if (deviceInfo.shareState == 0) return;
        UserInfo userInfo = UserManager.getInstance().getUser();
        AccountApi accountApi = new AccountApi(userInfo.getToken(), userInfo.getTokenSecret());
        accountApi.checkDeviceRight(userInfo.getUserId(), deviceInfo.uid, new YiResponseCallback() {
            @Override
            public void onSuccess(int i2, JSONObject o) {
                int errorCode = o.optInt("code", -1);
                if (errorCode == 41407) {
                    // Code 41407 leaves the camera and shows the dialog only while the fragment is
                    // active. The right button finishes the activity.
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
            public void onFailure(int i2, String s) {
            }
        });
    }

    private void postPeriodicCheck() {
        // Starts polling right away, and only for devices that need realtime polling.
        if (deviceInfo.needsRealtimePolling())
            uiHandler.post(autoCheckRunnable);
    }

    private void checkPincode() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                // pincodeState 1 opens the pincode check with request code 1001, and its result
                // comes back under that code.
                if (deviceInfo.pincodeState == 1) {
                    Intent intent = new Intent(getActivity(), CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", deviceInfo.uid);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    AntsLog.d("CameraPlayerActivity", "checkPinCode uid=" + deviceUid);
                    // The defaults 1 and -1 mean no freeze is recorded. The stored values are
                    // rewritten only when they differ from those defaults.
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

    private void onSessionReady(TimelapseStopEvent timelapseStopEvent) throws Exception {
        setPlaybackActive(true);
    }

    private void startVoiceTalk() {
        // The flag keeps a second call from restarting audio. The buffer is cleared before playing
        // so queued audio is not heard.
        if (!listeningFlag) {
            AntsLog.d("CameraPlayerActivity", "start listening");
            listeningFlag = true;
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

    /**
     * Draws val from 0 to 99, so each rate acts as a percentage chance. For example, a normalRate
     * of 30 reduces on about 30 of every 100 calls.
     */
    private void updateReduceResolution(boolean inPeak, DeviceState resolutionRate, boolean isRecording) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution isPeak=" + inPeak + " mUIResolution=" + hdMode);
        isReduceResolutionFlag = false;
        Random rand = new Random();
        int val = rand.nextInt(100);
        AntsLog.d("CameraPlayerActivity", "p2pResolution val=" + val + " mP2pResolutionJson.normalRate=" + resolutionRate.normalRate);
        AntsCamera.SessionInfo session = camera.getSessionInfo();
        AntsLog.d("CameraPlayerActivity", "p2pResolution sessionInfo.modeDes = " + session.modeDes);

        // An empty mode becomes "Unknown", which never matches Relay or TCP, so no reduction
        // happens. hasSessionMode is set only for a non-empty mode and is never cleared here.
        if (TextUtils.isEmpty(session.modeDes))
            session.modeDes = "Unknown";
        else
            hasSessionMode = true;

        // only relayed or TCP sessions may reduce resolution
        if (session.modeDes.equals("Relay") || session.modeDes.equals("TCP")) {
            if (inPeak) {
                // During peak, a non-HD mode always reduces, while HD mode reduces only with the
                // peakRate chance.
                if ((hdMode == 1 && val < resolutionRate.peakRate) || hdMode != 1)
                    isReduceResolutionFlag = true;
            } else if (val < resolutionRate.normalRate) {
                isReduceResolutionFlag = true;
            }
        } else {
            isReduceResolutionFlag = false;
        }

        // Error state 5 is raised only when HD mode, a reduction and recording all hold together.
        if (hdMode == 1 && isReduceResolutionFlag && isRecording) {
            errorState = 5;
            applyErrorState(5);
        }

        AntsLog.d("CameraPlayerActivity", "p2pResolution isReduceResolution=" + isReduceResolutionFlag);
    }

    /**
     * The null check means the tip is posted only once. 5 × 60 × 1000 = 300000 ms, or five
     * minutes. Later calls do nothing, because the runnable is never cleared here.
     */
    private void scheduleBatteryTip() {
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

    private void loadPreviewBitmap() {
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

    /**
     * Frame timestamps are multiplied by 1000 to get milliseconds. createdTime serves both as the
     * last elapsed-time tick and as the wall-clock value set below.
     */
    private void onVideoFrame(AVFrame frame) {
        long timestamp = frame.getTimeStamp() * 1000L;
        long diff = Math.abs(timestamp - createdTime);
        // At least 1000 ms apart, so the recording timer and blinking dot update about once per
        // second of stream time, and not while stopped or scrolling.
        if (diff >= 1000 && !isStopped && !isScrolling) {
            createdTime = timestamp;
            if (isRecording2())
                updateElapsedTime();
        }
        // The seek bar moves only when no frame has been kept yet or the timestamp has advanced by
        // at least 60 since the kept frame.
        if (!isStopped && !isScrolling && (lastFrame == null || frame.getTimeStamp() - lastFrame.getTimeStamp() >= 60)) {
            createdTime = new Date().getTime();
            long diff2 = createdTime - timestamp;
            // frame times more than 30 days old are replaced by the current time
            if (diff2 < 2592000000L) {
                setHistoryProgress(timestamp);
                lastFrame = frame;
            } else {
                setHistoryProgress(createdTime);
            }
        }
    }

    private void dismissPopups() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
    }

    /**
     * The receiver instance is reused, but it is registered again on every call.
     */
    private void registerScreenOffReceiver() {
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(screenOffReceiver, filter);
    }

    /**
     * Unlike dismissPopups, these references are set to null after dismissing.
     */
    private void dismissTipPopups() {
        if (orientationPopup != null && orientationPopup.isShowing()) {
            orientationPopup.dismiss();
            orientationPopup = null;
        }
        if (batteryPopup != null && batteryPopup.isShowing()) {
            batteryPopup.dismiss();
            batteryPopup = null;
        }
    }

    /**
     * The pending layout and hide-controls callbacks are removed both before and after the steps
     * in between, so none posted meanwhile remain. autoRecover stays false until resumeStreaming
     * sets it back.
     */
    private void pausePlayback() {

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
        setPlayState(7);

        getHandler().removeCallbacks(animateLayoutsRunnable);
        getHandler().removeCallbacks(hideControlsRunnable);
    }

    private void takeSnapshot() {
        try {
            videoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                @Override
                public void onSnap(Bitmap bitmap) {
                    // A null snapshot is dropped. Once the image is saved, its path is used to
                    // fetch the thumbnail, and save failures are ignored.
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

    private void dismissProgressBar() {
        AntsLog.d("CameraPlayerActivity", "dismissProgressBar");
        loadingView.hide();
        seekTimestamp = -1;
        lastDecodedTime = -1;
    }

    private void resumeStreaming() {
        loadEvents();
        autoRecover = true;
    }
}
