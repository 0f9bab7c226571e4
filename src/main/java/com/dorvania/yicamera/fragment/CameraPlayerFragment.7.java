package com.dorvania.yicamera.fragment;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AppUtils;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.WhiteLightControlView;
import com.tutk.IOTC.AVFrame;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.image.HdModelChecker;
import com.syvolin.log.AntsLog;
import java.util.GregorianCalendar;

/**
 * Fragment that plays a camera stream in portrait or landscape. It wires the player, history seek
 * bar, speed and resolution menus, and connection-error UI.
 */
public class CameraPlayerFragment extends BaseFragment implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBarOrigin.ProgressChangeListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener, CameraHistorySeekBarOrigin.ScaleStatsListener, SensorEventListener {

    private PopupWindow resolutionPopup;
    private TextView speedText;
    private TextView speedText2;
    private View speed1xPortraitView;
    private int connectFailCount;
    private View bottomBarView;
    private View speed4xPortraitView;
    private View speed8xPortraitView;
    private View autoMenuItemView;
    private RelativeLayout controlLayout;
    private View normalSpeedView;
    private com.dorvania.yicamera.view.PlayerOverlayView loadingView;
    private View speed4x;
    private RelativeLayout controlLayout2;
    private View speed8x;
    private TextView connectErrorText;
    private PopupWindow speedPopup;
    private View historyView;
    private PopupWindow speedLandPopup;
    private TextView deviceNameView;
    private TextView progressTimeText;
    private RelativeLayout snapshotLayout;
    private ImageView signalIcon;
    private ImageView batteryLevelIcon;
    private LinearLayout batteryTipLayout;
    private ImageView chargingIcon;
    private TextView batteryTipText;
    private ImageView closeLiveTimeTipButton;
    private ImageButton fullScreenButton;
    private CameraHistorySeekBarOrigin historySeekBar;
    private View historyBarView;
    private TextView halfProgressText;
    private LinearLayout monitoringConditionLayout;
    private View bottomPanel;
    private ImageView cameraIconImage;
    private TextView bitrateText;
    private ImageButton btnRecord;
    private View controlsView;
    public boolean isActive;
    private ImageButton goLiveButton;
    private ImageButton voiceButton;
    private View bufferingView;
    protected AntsVideoPlayer3 mPlayer;
    private ImageButton captureButton;
    private View lineView;
    protected AntsCamera camera;
    private ImageButton recordButton;
    private WhiteLightControlView whiteLightView;
    protected RelativeLayout playerLayout;
    private ImageButton backButton;
    private PopupWindow hintPopup;
    protected String deviceUid;
    private ImageView e911Image;
    protected DeviceInfo deviceInfo;
    private ImageButton fullScreenTalkButton;
    private ImageButton goLiveButton2;
    private ImageButton btnFullscreen;
    private AntsVideoPlayer3 secondaryPlayer;
    private ImageButton fullScreenListenButton;
    private TextView durationText;
    protected RelativeLayout controlBar;
    private ImageButton talkButton2;
    private TextView hintText;
    protected ImageView timelapseImage;
    private ImageButton landscapeTalkButton;
    protected ImageButton landscapeVoiceButton;
    private TextView modeText;
    private View modeBarView;
    protected AVFrame currentFrame;
    private ImageView bitmapView;
    private TextView dateText;
    protected int mPlayerHeight;
    protected View buttonsWrap;
    private ImageView bottomViewImg;
    protected boolean mFullScreen;
    protected CameraSettingListener cameraConfig;
    private View recordLayout;
    protected RelativeLayout rootLayout;
    private View blinkingDot;
    private TextView elapsedText;
    private TextView portraitResolutionText;
    private TextView resolutionText;
    private View autoResolutionView;
    private View normalResolutionView;
    private View highResolutionView;
    private int playState = 0;
    private boolean inactive = false;
    private boolean showCameraHint = false;
    private boolean seekBarShifted = false;
    /**
     * Each task is a single stored instance, so the same object can be posted to a handler and
     * later removed from it.
     */
    Runnable refreshStateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshState();
        }
    };
    private Runnable pendingCheckRunnable = new Runnable() {
        @Override
        public void run() {
            runPendingCheck();
        }
    };
    private int retryCount = 0;
    /**
     * Timeout of 20 seconds, in milliseconds.
     */
    private long timeoutMillis = 20000L;
    private Runnable updateConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            updateConnection(true);
        }
    };
    /**
     * seekTime is read when the runnable runs, not when it is posted, so the latest value set
     * before then is used.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            seekTo(seekTime);
        }
    };
    private Runnable pendingRunnable;

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen-off broadcasts are handled, and only when AppUtils allows it. The
            // fragment's own onScreenOff() runs before the app-wide handling.
            if ("android.intent.action.SCREEN_OFF".equals(action = intent.getAction()) && AppUtils.shouldHandleScreenOff()) {
                onScreenOff();
                AppUtils.handleScreenOff(getActivity().getApplicationContext());
            }
        }
    }

    /**
     * Expects deviceInfo, camera and mPlayer to be set and the fragment to be attached to an
     * activity, since all four are used before any view lookup.
     */
    protected void initViews(View rootView) {

        lineView = View.inflate(getContext(), R.layout.cl_network, null);
        rootLayout = (RelativeLayout) getActivity().findViewById(R.id.contentView);

        int isSpecialModel = HdModelChecker.getInstance().checkModelList();
        // Hard decoding defaults to on only when checkModelList() returns 1. A stored
        // "isHardDecode" preference overrides that default, isAllowed() has the final say, and
        // devices that need soft decoding are always forced off. All of this must be settled
        // before mPlayer.init().
        boolean isHardVideoDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", isSpecialModel == 1);

        boolean isHardDecode = HdModelChecker.getInstance().isAllowed(isSpecialModel, isHardVideoDecode);
        if (deviceInfo.needsSoftDecode()) {
            isHardDecode = false;
        }

        mPlayer.init(getContext(), isHardDecode, deviceInfo.deviceModel, hardDecodeCallback, decodeCallback);

        // Camera type 2 gets frame-flow pattern 5; all others get 1.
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
        // The height is the 16:9 height of the screen width, stretched by the same 1.36 factor
        // given to setSurfaceScale. For a 1080-pixel width this is 1080 * 9 / 16 * 1.36, about 825
        // pixels.
        mPlayerHeight = (int) (DisplayUtil.screenWidth * 9 / 16 * 1.36f);
        playerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight));
        AntsLog.d("CameraPlayerActivity", "setupViews mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + DisplayUtil.screenWidth);

        controlBar = (RelativeLayout) rootView.findViewById(R.id.seekBarLayout);

        historySeekBar = (CameraHistorySeekBarOrigin) rootView.findViewById(R.id.horizontalVideoSeekBar);
        // The history seek bar starts at the current wall-clock time in milliseconds.
        setHistoryProgress(new GregorianCalendar().getTimeInMillis());
        historySeekBar.setOnProgressChangeListener(this);
        historySeekBar.setScaleStatsListener(this);
        durationText = (TextView) rootView.findViewById(R.id.horizontalTitle);
        durationText.setText(deviceInfo.deviceName);
        bufferingView = rootView.findViewById(R.id.tvNoSDCardInfo);
        bufferingView.setOnClickListener(this);
        initStrings();
        loadingView = new com.dorvania.yicamera.view.PlayerOverlayView(getContext(), controlLayout);

        controlLayout2 = (RelativeLayout) rootView.findViewById(R.id.rlRetry);
        connectErrorText = (TextView) rootView.findViewById(R.id.tvConnectError);
        rootView.findViewById(R.id.ivConnectRetry).setOnClickListener(this);

        historyView = rootView.findViewById(R.id.networkMonitorLayout);
        ((TextView) findView(R.id.networkMonitorText)).setVisibility(View.GONE);
        halfProgressText = (TextView) rootView.findViewById(R.id.tvProgressTime2);
        recordLayout = rootView.findViewById(R.id.recLayout);
        blinkingDot = rootView.findViewById(R.id.ivRecordPoint);
        elapsedText = (TextView) rootView.findViewById(R.id.tvRecTime);

        e911Image = (ImageView) rootView.findViewById(R.id.imageSuspend);
        modeBarView = rootView.findViewById(R.id.llseekTip);
        bitmapView = (ImageView) rootView.findViewById(R.id.ivSeekLeft);
        bottomViewImg = (ImageView) rootView.findViewById(R.id.ivSeekRight);
        dateText = (TextView) rootView.findViewById(R.id.tvSeek);

        /** 竖屏操作按钮 */
        talkButton2 = (ImageButton) rootView.findViewById(R.id.btnTalk);
        landscapeTalkButton = (ImageButton) rootView.findViewById(R.id.btnTalk2);
        btnRecord = (ImageButton) rootView.findViewById(R.id.btnSpeak);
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
        btnFullscreen = (ImageButton) rootView.findViewById(R.id.btnSnapshot2);
        fullScreenListenButton = (ImageButton) rootView.findViewById(R.id.btnRecord2);
        goLiveButton2 = (ImageButton) rootView.findViewById(R.id.btnGoLive2);
        portraitResolutionText = (TextView) findView(R.id.rlResolutionLandscape);
        resolutionText = (TextView) findView(R.id.rlResolutionPortrait);
        rootView.findViewById(R.id.llOverlayInfo);
        TextView debugInfoText = (TextView) rootView.findViewById(R.id.tvDebugInfo);

        voiceButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        goLiveButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        btnRecord.setOnTouchListener(talkTouchListener);
        fullScreenTalkButton.setOnTouchListener(talkTouchListener);
        talkButton2.setOnClickListener(this);
        landscapeTalkButton.setOnClickListener(this);

        e911Image.setOnClickListener(this);
        landscapeVoiceButton.setOnClickListener(this);
        btnFullscreen.setOnClickListener(this);
        fullScreenListenButton.setOnClickListener(this);
        goLiveButton2.setOnClickListener(this);

        signalIcon = (ImageView) rootView.findViewById(R.id.ivSignal);
        batteryLevelIcon = (ImageView) rootView.findViewById(R.id.ivBattery);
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
        normalResolutionView.setOnClickListener(qualityClickListener);
        highResolutionView.setOnClickListener(qualityClickListener);
        autoResolutionView.setOnClickListener(qualityClickListener);

        // The transparent background drawable lets outside touches dismiss a focusable
        // PopupWindow; without a background it does not close on an outside tap.
        resolutionPopup = new PopupWindow(resolutionMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resolutionPopup.setFocusable(true);
        resolutionPopup.setOutsideTouchable(true);
        resolutionPopup.setBackgroundDrawable(new ColorDrawable(0));

        // 初始化倍速菜单
        View speedMenuView = View.inflate(getContext(), R.layout.widget_speed_select, null);
        speed1xPortraitView = speedMenuView.findViewById(R.id.tv1X);
        bottomBarView = speedMenuView.findViewById(R.id.tv2X);
        speed4xPortraitView = speedMenuView.findViewById(R.id.tv4X);
        speed8xPortraitView = speedMenuView.findViewById(R.id.tv8X);

        speed1xPortraitView.setOnClickListener(resolutionClickListener);
        bottomBarView.setOnClickListener(resolutionClickListener);
        speed4xPortraitView.setOnClickListener(resolutionClickListener);
        speed8xPortraitView.setOnClickListener(resolutionClickListener);

        // 初始化横屏倍速菜单
        View speedLandMenuPopupView = View.inflate(getContext(), R.layout.widget_speed_select_land, null);
        autoMenuItemView = speedLandMenuPopupView.findViewById(R.id.tv1X_land);
        normalSpeedView = speedLandMenuPopupView.findViewById(R.id.tv2X_land);
        speed4x = speedLandMenuPopupView.findViewById(R.id.tv4X_land);
        speed8x = speedLandMenuPopupView.findViewById(R.id.tv8X_land);
        autoMenuItemView.setOnClickListener(resolutionClickListener);
        normalSpeedView.setOnClickListener(resolutionClickListener);
        speed4x.setOnClickListener(resolutionClickListener);
        speed8x.setOnClickListener(resolutionClickListener);

        // 只支持2X时隐藏4X和8X，否则隐藏2X
        boolean doubleSpeedOnly = this.deviceInfo.isDoubleSpeedOnly();
        int doubleVisibility = doubleSpeedOnly ? View.VISIBLE : View.GONE;
        int fastVisibility = doubleSpeedOnly ? View.GONE : View.VISIBLE;
        speed1xPortraitView.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(doubleVisibility);
        speed4xPortraitView.setVisibility(fastVisibility);
        speed8xPortraitView.setVisibility(fastVisibility);
        autoMenuItemView.setVisibility(View.VISIBLE);
        normalSpeedView.setVisibility(doubleVisibility);
        speed4x.setVisibility(fastVisibility);
        speed8x.setVisibility(fastVisibility);

        speedPopup = new PopupWindow(speedMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speedPopup.setFocusable(true);
        speedPopup.setOutsideTouchable(true);
        speedPopup.setBackgroundDrawable(new ColorDrawable(0));

        speedLandPopup = new PopupWindow(speedLandMenuPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speedLandPopup.setFocusable(true);
        speedLandPopup.setOutsideTouchable(true);
        speedLandPopup.setBackgroundDrawable(new ColorDrawable(0));

        speedText = (TextView) findView(R.id.rlSpeedPortrait);
        speedText.setOnClickListener(this);
        speedText2 = (TextView) findView(R.id.rlSpeedLandscape);
        speedText2.setOnClickListener(this);

        timelapseImage = (ImageView) findView(R.id.ivTimelapsing);

        int dp140 = DisplayUtil.dp2px(140);
        int dpMinus70 = DisplayUtil.dp2px(-70);
        // The panel is 140dp tall and pulled up by 70dp, so its top half overlaps the view above.
        // setSeekBarShift() moves it by the same 70dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp140);
        layoutParams.setMargins(0, dpMinus70, 0, 0);
        bottomPanel.setLayoutParams(layoutParams);


        // 是否需要强制横屏
        if (getArguments().getBoolean("FORCE_LANDSCAPE", false)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // showCameraHint is only computed when landscape is forced. A portrait start leaves it
            // false, which keeps controlBar hidden in updateBottomBar().
            showCameraHint = (camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.tfstat != 5);
            setupLandscapeLayout();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The E911 button is shown only to US users, and only for channel 0.
        if (E911Manager.instance.isUsUser()
                && deviceInfo.channelIndex == 0) {
            findView(R.id.ivE911).setVisibility(View.VISIBLE);
            findView(R.id.ivE911).setOnClickListener(this);
        }

        whiteLightView = (WhiteLightControlView) rootView.findViewById(R.id.ll_white_light_control);
        whiteLightView.setVisibility(View.GONE);
    }



    /**
     * The landscape toolbar is hidden before the layouts animate out.
     */
    protected void restartUi() {
        hideLandscapeToolbar();
        animateLayoutsOut();
    }

    protected void onConnectFailed(String reason) {
        AntsLog.d("CameraPlayerActivity", "fail to connect camera:" + reason);
        // Open popups and the progress bar are dismissed before the error UI is shown.
        dismissPopups();
        dismissProgressBar();
        // The state is set before the type-2 branch, so isErrorState() is true even when that
        // branch returns early.
        setPlayState(6);
        if (camera != null && camera.getCameraType() == 2) {
            // For camera type 2, failures one and two each bump the counter and show the retry
            // layout. From the third on, the counter stays at 2 and only historyView is shown,
            // with no retry layout and no reason text.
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
                        if (currentFrame != null) {
                            // Once the top bar has slid in, the progress is refreshed from the
                            // last frame. The timestamp is multiplied by a long literal, so the
                            // product is computed in long and cannot overflow int.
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

    protected void showControls() {
        animateTopBarIn();
        updateBottomBar();
    }

    protected void updateBottomBar() {
        if (deviceInfo.hasSeekBar()) {
            // The seek bar is shown only in full screen, while active, with the hint flag set and
            // with playback and history video both available. INVISIBLE rather than GONE keeps its
            // layout space.
            if (showCameraHint && mFullScreen && !inactive && deviceInfo.isPlaybackSupported() && deviceInfo.hasHistoryVideo()) {
                controlBar.setVisibility(View.VISIBLE);
            } else {
                controlBar.setVisibility(View.INVISIBLE);
            }
            animateView(controlBar, false, 0);
        }
        // The button row is animated whether or not the device has a seek bar.
        animateView(buttonsWrap, true, 0);
    }

    protected void setSeekBarShift(boolean shift) {
        if (shift) {
            animateView(bottomPanel, false, DisplayUtil.dp2px(70));
        } else {
            animateView(bottomPanel, false, 0);
        }
        // Records the last shift requested, whether or not the animation has finished.
        seekBarShifted = shift;
    }

    public void showLiveTimeTip() {
        // Only acts while the prompt is hidden, so repeated calls do not queue extra hide tasks.
        // The prompt is hidden after 1000 ms.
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

    public void showHintPopup(View anchor, String hint, boolean isShowClose, String againKey) {
        // The "shown again" key is written as soon as the hint is requested, before it is
        // displayed. Closing with the X writes a different, fixed key.
        if (!TextUtils.isEmpty(againKey)) {
            PreferenceHelper.getInstance().putBoolean(againKey, true);
        }
        //这个是显示的画布
        View vPopWindow = LayoutInflater.from(getActivity()).inflate(R.layout.layout_camera_player_hinttext_pop, null);

        TextView hintText1 = (TextView) vPopWindow.findViewById(R.id.textView);
        ImageView closePopImg = (ImageView) vPopWindow.findViewById(R.id.iv_close);
        hintPopup = new PopupWindow(vPopWindow);
        hintPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintText1.setText(hint);
        if (isShowClose) {
            closePopImg.setVisibility(View.VISIBLE);
        }
        hintPopup.setFocusable(false);
        hintPopup.setOutsideTouchable(false);

        int[] arrayOfInt = new int[2];
        anchor.getLocationInWindow(arrayOfInt);
        // The content view is not laid out yet, so it is measured with UNSPECIFIED specs first.
        // Otherwise getMeasuredHeight() would give 0 and the popup would cover the anchor.
        vPopWindow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Places the popup above the anchor: the anchor's window y, minus the popup's measured
        // height, minus the anchor's height. With the anchor at y 800 and 60 high, and a popup 120
        // high, the popup is drawn at y 620.
        int y = arrayOfInt[1] - hintPopup.getContentView().getMeasuredHeight()
                - anchor.getMeasuredHeight();

        hintPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, arrayOfInt[0], y);

        closePopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintPopup != null) {
                    hintPopup.dismiss();
                }
                PreferenceHelper.getInstance().putBoolean("FRIST_SET_CAMERA_PLAYER_NOT_SMOOTH", true);
            }
        });

        // The handler uses the calling thread's looper, so this must be called on the UI thread.
        // The popup closes itself after 5 seconds if the user has not closed it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from dismissing the popup is caught and printed, so the delayed
                // task cannot throw out of the handler.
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

    @Override
    public void onScaleStats(int scale) {
        StatisticHelper.reportSeekBarScale(getContext(), scale);
    }

    /**
     * 6 is the value onConnectFailed() stores in playState.
     */
    public boolean isErrorState() {
        return playState == 6;
    }
}
