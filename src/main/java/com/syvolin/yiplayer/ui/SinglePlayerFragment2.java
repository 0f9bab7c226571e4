/*
 * Shows one camera's stream in a view sized from a ViewModel shared across the activity.
 * onViewCreated resolves the device by uid, builds and connects the camera, and wires the video
 * player, which receives frames through the AntsCameraListener callbacks. onResume arms a connect
 * timeout, and resumePlayback starts or resumes the camera along with a 5-second keep-alive loop;
 * onPause saves a snapshot and pauses. Camera errors, timeouts and the retry button all lead to
 * handleConnectError, which either shows a retry panel or calls reconnectCamera. reconnectCamera
 * is throttled by the reconnecting flag and a repeating reconnectRunnable.
 */
package com.syvolin.yiplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.bus.event.SnapshotSavedEvent;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.PhotoView;
import com.xiaomi.fastvideo.VideoFrame;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.glide.ImageLoader;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.BitmapUtils;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.FileUtils;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.image.HdModelChecker;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerInjector;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.view.ProgressOverlayView;
import com.syvolin.yiplayer.viewmodel.PlaybackMenuViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * The camera listener callbacks bring frames, progress and errors in; the player listeners report
 * taps, data-rate updates and scale changes.
 */
public class SinglePlayerFragment2 extends BaseFragment implements
                                                        AntsCameraListener,
                                                        View.OnClickListener,
                                                        AntsVideoPlayer3.OnDataRateChangedListener,
                                                        AntsVideoPlayer3.OnMotionClickListener {
    private static final String TAG = "SinglePlayerFragment2";

    protected AntsVideoPlayer3 videoPlayer;
    private ImageView coverImage;
    private RelativeLayout pinCodeLayout;
    private RelativeLayout menuLayout;
    private TextView deviceNameText;
    /**
     * Injected in onCreate; here it is used only to report the fullscreen click event.
     */
    BuilderProvider yiStatistic;

    private P2PDevice p2pDevice;
    protected AntsCamera camera;
    protected String uid;
    protected DeviceStatus deviceInfo;
    /**
     * Injected in onCreate; onViewCreated resolves the uid argument to a DeviceStatus through it.
     */
    DeviceManager deviceStore;

    private RelativeLayout progressLayout;
    private RelativeLayout retryLayout;
    private TextView connectErrorText;
    private RelativeLayout videoRelative;
    private ProgressOverlayView progressView;
    /**
     * The last video frame received. Non-null means at least one frame arrived, which gates the
     * pause snapshot and the success counter in onDestroyView; it is also the end point of the
     * delivery-rate sample.
     */
    private AVFrame currentFrame;
    private String bufferingText;
    private String initingText;

    private PlaybackMenuViewModel viewModel;
    private int liveLayoutId;

    /**
     * Written only through setCameraState: 1 after initCamera, 2 after start or resume, 4 after
     * pause, 5 after stop, 6 after a shown error, 7 after the device reports its camera closed.
     * Error callbacks are dropped in 6 and 7, and the keep-alive loop stops rescheduling in 6.
     */
    private int cameraState = 0;
    private boolean needPinCode;

    /**
     * Package-visible so the reconnect tasks can clear it. While it is true, reconnectCamera does
     * nothing and handleConnectError shows no error text.
     */
    boolean reconnecting = false;
    /**
     * False after queryDeviceInfo sees the camera closed; pausePlayback then skips the snapshot.
     */
    private boolean cameraEnabled = true;
    /**
     * Set by initCamera and cleared in onDestroyView; without it startCamera, resumeCamera and the
     * switch in resumePlayback do nothing.
     */
    private boolean cameraInitialized = false;
    protected boolean isLive = true;
    private boolean showHistory = false;

    /**
     * Decoded presentation time in milliseconds. It is written only on the UI thread, and only
     * when it moves by a second or more.
     */
    private long lastFrameTimeMs = 0L;

    private DecodeOneVideoFrameCallback decodeCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(VideoFrame videoFrame) {
            // Scaled by 1000 into the millisecond unit of lastFrameTimeMs; a timeStamp of 12
            // becomes 12000.
            final long pts1 = videoFrame.timeStamp * 1000L;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Small jitter is ignored in either direction: with 12000 stored, 12500 is
                    // skipped, while 13000 or 11000 replaces it.
                    if (Math.abs(pts1 - lastFrameTimeMs) >= 1000) {
                        lastFrameTimeMs = pts1;
                    }
                }
            });
        }
    };

    /**
     * Of the decoder error hooks, only a hardware decode exception acts; performance reports and
     * other exceptions are ignored.
     */
    private HardDecodeExceptionCallback hardDecodeCallback = new HardDecodeExceptionCallback() {
        @Override
        public void onDecodePerformance(long decodeTime) {
        }

        @Override
        public void onHardDecodeException(Exception exception) {
            // Falls back to software decoding on the UI thread: the player is cleared, paused,
            // initialised again with the hardware flag false and the same two callbacks, then
            // resumed.
            doInUI(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.clearView();
                    videoPlayer.pause();
                    videoPlayer.init(getActivity(), false, deviceInfo.getIp(), hardDecodeCallback, decodeCallback);
                    videoPlayer.resume();
                }
            });
        }

        @Override
        public void onOtherException(Throwable throwable) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Runs checkTimeouts every 5 seconds and reschedules itself until cameraState is 6.
     * startKeepAlive posts the first run, and stopKeepAlive or removeCallbacksAndMessages cancels
     * it.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            checkTimeouts();
            if (cameraState != 6) {
                getHandler().postDelayed(keepAliveRunnable, 5000L);
            }
        }
    };

    private void setCameraState(int state) {
        AntsLog.D("mCurrentAntsCameraState change to:" + state);
        cameraState = state;
    }

    /**
     * Reports a synthetic error with reason -1005 when the progress overlay has been up for more
     * than 30 seconds, or videoStartMs is more than 60 seconds old. handleConnectError turns that
     * reason into a reconnect. When that reconnect starts, its showProgressBar resets
     * loadingStartMs, so the 30-second window begins again. A value of -1 in either timestamp
     * switches its check off.
     */
    private void checkTimeouts() {
        AntsLog.d(TAG, "checkConnectTimeout, loadingStartMilliSeconds:" + loadingStartMs + ", videoStartMilliSeconds:" + videoStartMs);
        long now = System.currentTimeMillis();
        if (loadingStartMs != -1) {
            if (now - loadingStartMs > 30000L) {
                // Both branches report the same error, so the counter only cycles. Timeouts one to
                // three raise it to 1, 2 and 3; the fourth sees 3, resets it to 0 and reports
                // again.
                if (uiConnectRetries <= 2){
                    AntsLog.d(TAG, "checkConnectTimeout UI auto reconnect after 30 seconds");
                    uiConnectRetries++;
                    receiveErrorState("ui_connect_timeout", -9999, -1005);
                } else {
                    AntsLog.d(TAG, "checkConnectTimeout UI show error after 30 seconds");
                    uiConnectRetries = 0;
                    receiveErrorState("ui_connect_timeout", -9999, -1005);
                }
            }
        }
        if (videoStartMs != -1) {
            if (now - videoStartMs > 60000L) {
                // The same cycle with a limit of 3: the counter climbs from 1 to 4, then the fifth
                // timeout resets it to 0.
                if (videoFlowRetries <= 3){
                    AntsLog.d(TAG, "checkVideoFlowTimeout UI auto reconnect after 60 seconds");
                    videoFlowRetries++;
                    receiveErrorState("ui_connect_timeout", -9998, -1005);
                } else {
                    AntsLog.d(TAG, "checkVideoFlowTimeout UI show error after 60 seconds");
                    videoFlowRetries = 0;
                    receiveErrorState("ui_connect_timeout", -9998, -1005);
                }
            }
        }

    }

    /**
     * Does nothing unless the device is known and a pin code was requested. With a pincode set it
     * shows the cached blurred snapshot at the getModel() path, or the default drawable. Otherwise
     * it drops needPinCode and resets this uid's freeze counters to their defaults (-1, 1),
     * writing only if they differ.
     */
    private void showCoverImage(String uid) {
        if (deviceInfo == null || !needPinCode) {
            return;
        }
        if (deviceInfo.getPincodeStatus() == 1) {
            coverImage.setVisibility(View.VISIBLE);
            String imageUrl = deviceInfo.getModel();
            String imageUri = "file://" + imageUrl;
            File cameraImageFile = new File(imageUrl);
            if (deviceInfo.getPincodeStatus() == 1) {
                if (cameraImageFile.exists()) {
                    ImageLoader.loadImage(getContext(), imageUri, coverImage, R.drawable.img_camera_blur_pic_def);
                } else {
                    coverImage.setImageResource(R.drawable.img_camera_blur_pic_def);
                }
            }

            pinCodeLayout.setVisibility(View.VISIBLE);
        } else {
            needPinCode = false;
            int tryTimes = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
            long startTime = PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1L);
            if (startTime >= 0 || tryTimes > 1) {
                PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
                PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
            }
        }
    }

    /**
     * Hiding the overlay also sets both timestamps to -1, which disables both checks in
     * checkTimeouts until showProgressBar runs again.
     */
    private void dismissProgressBar() {
        AntsLog.d(TAG, "dismissProgressBar");
        progressView.hide();
        loadingStartMs = -1;
        videoStartMs = -1;
    }

    /**
     * onResume posts this after connectTimeoutMs. Any progress, frame or video-info callback, and
     * stopLive, remove it. If it does run, it disconnects and passes reason -1000, which shows the
     * network-failure text with "(-3003)" unless a reconnect is in progress.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "connect timed out ");
            if (camera != null) {
                camera.disconnect();
            }
            handleConnectError(-3003, -1000);
        }
    };

    /**
     * True once a sample has been taken in state 3, so the next sample has a baseline frame to
     * measure against.
     */
    private boolean hasPreviousFrame = false;
    /**
     * Holds at most 8 delivery ratios; the oldest is dropped before a ninth is added.
     */
    private LinkedList<Float> rateHistory = new LinkedList<Float>();
    /**
     * Latched once the trimmed average falls below 0.5. From then on updateNetworkCheck only
     * clears hasPreviousFrame, and nothing in this class sets it back.
     */
    private boolean networkPoor = false;
    /**
     * Latched by onFrameBufferIsFull; nothing in this class resets it.
     */
    private boolean frameBufferFull = false;
    /**
     * Latched by onScreenScaleChanged once the rounded scale is 0.65 or less.
     */
    private boolean lowScreenScale = false;

    /**
     * Takes one sample per data-rate report. In state 3 it turns the frames counted since the last
     * sample into a ratio over the frame-number gap and keeps the last 8 ratios. Once 8 are held,
     * the network is marked poor if their average without the lowest is under 0.5. In any other
     * state the window, baseline and history are reset.
     */
    private void updateNetworkCheck() {
        if (networkPoor ) {
            hasPreviousFrame = false;
            return;
        }

        if (cameraState == 3) {
            float rate = 0f;
            if (hasPreviousFrame) {
                if (previousFrame != null && currentFrame != null) {
                    if (previousFrame.getFrmNo() < currentFrame.getFrmNo()) {
                        // Example: 15 frames counted while frame numbers went from 100 to 130
                        // gives 0.5. A gap that is not positive leaves rate at 0, which is still
                        // recorded, and anything above 1 is clipped to 1.
                        rate = (float) frameCountInWindow / (currentFrame.getFrmNo() - previousFrame.getFrmNo());
                        rate = rate > 1f ? 1f : rate;
                    }
                }
                AntsLog.d(TAG, "network check rate:" + String.format("%.3f", rate));
                if (rateHistory.size() >= 8) {
                    rateHistory.remove(0);
                }
                rateHistory.add(rate);
            }
            AntsLog.d(TAG, "network check rate_rates:" + rateHistory.toString());
            if (rateHistory.size() >= 8) {
                // The lowest of the 8 values is left out, so a single bad sample cannot pull the
                // average under 0.5 on its own.
                rate = averageRate(rateHistory, true);
                AntsLog.d(TAG, "network check rate_average:" + String.format("%.3f", rate));

                if (rate < 0.5F
                        && !networkPoor) {
                    networkPoor = true;
                }
            }
            // The current frame becomes the baseline, and the count restarts for the next window.
            hasPreviousFrame = true;
            frameCountInWindow = 0;
            previousFrame = currentFrame;
        } else {
            hasPreviousFrame = false;
            frameCountInWindow = 0;
            previousFrame = null;
            rateHistory.clear();
        }
    }

    private int frameCountInWindow = 0;
    private AVFrame previousFrame = null;

    /**
     * Mean of the list, optionally leaving out one copy of its smallest value. For 0.2, 0.6, 0.8
     * and 1.0 with ignoreOne, the result is (2.6 - 0.2) / 3 = 0.8. Null or empty input gives 0.
     * The only caller passes at least 8 values; with a single value and ignoreOne, the float
     * division is 0/0, which gives NaN.
     */
    private float averageRate(LinkedList<Float> rates, boolean ignoreOne) {
        float sum = 0;
        if (rates == null || rates.size() == 0) {
            return sum;
        }
        float min = rates.get(0);
        int count = rates.size();
        for (Float rate : rates) {
            sum += rate;
            if (min > rate) {
                min = rate;
            }
        }
        if (ignoreOne) {
            sum -= min;
            count = count - 1;
        }
        return sum / count;
    }

    private void loadStrings() {

        bufferingText = getString(R.string.camera_buffing);
        initingText = getString(R.string.camera_initing);
    }

    /**
     * Builds this device's camera through PlayerInjector, registers this fragment as its listener
     * and starts connecting. TNP cameras first have their connection info for the uid refreshed.
     * cameraInitialized is set here, which permits later starts and resumes. The resulting state 1
     * makes resumePlayback call startCamera(true).
     */
    private void initCamera() {
        p2pDevice = PlayerInjector.cameraInterface.getP2PDevice(deviceInfo);
        this.camera = PlayerInjector.cameraInterface.createCamera(p2pDevice);
        this.camera.setAntsCameraListener(this);
        if (this.camera instanceof AntsCameraTnp) {
            PlayerInjector.cameraInterface.refreshTnpInfo(camera.getUID());
        }
        // This log shows at most the first 10 characters of each id; the debug log below prints
        // them in full.
        AntsLog.D("AntsCamera connect, uid:" + truncateUid(p2pDevice.uid) + ", p2pid:" + truncateUid(p2pDevice.p2pid) + ", type:" + p2pDevice.getTypeDes());
        AntsLog.d(TAG, "AntsCamera connect, uid:" + p2pDevice.uid +
                                ", p2pid:" + p2pDevice.p2pid + ", type:" + p2pDevice.getTypeDes() +
                                ", model:" + p2pDevice.model +
                                ", tnpSeverString:" + p2pDevice.tnpServerString);
        cameraInitialized = true;
        this.camera.connect();
        this.camera.reset();
        this.camera.setEnableListening(false);
        AntsLog.D("innerInitCamera");
        this.setCameraState(1);
        AntsLog.d(TAG, "------------------------ mAntsCamera.getDeviceModel() = " + this.camera.getDeviceModel());
    }

    /**
     * Pauses playback but leaves the connection alone. State 4 makes the next resumePlayback
     * choose resumeCamera.
     */
    private void pauseCamera() {
        if (this.camera != null) {
            this.camera.pausePlay();
        }
        AntsLog.D("innerPauseCamera");
        setCameraState(4);
    }

    /**
     * Delay of each reconnectRunnable post. It is re-posted by every reconnect and by every
     * connecting-progress update below 100.
     */
    private long reconnectIntervalMs = 20000L;
    /**
     * Delay that onResume gives connectTimeoutRunnable.
     */
    private long connectTimeoutMs = 30000L;
	/**
	 * Number of reconnectRunnable runs since the last frame, video-info change, retry click or
	 * give-up. receiveConnectingProgress gives up once it exceeds 2.
	 */
	private int reconnectCount = 0;
    /**
     * Allows only one reconnect at a time: further calls do nothing until the delayed start clears
     * reconnecting. With realReconnect, the camera disconnects first and
     * ReconnectDisconnectCallback restarts it one second after the answer. Otherwise
     * startCamera(false) runs after one second. In both cases reconnectRunnable is pushed back by
     * reconnectIntervalMs, so the reconnect repeats if nothing cancels it.
     */
    private void reconnectCamera(final boolean realReconnect) {
        if (!reconnecting) {
            reconnecting = true;
            showProgressBar();
            retryLayout.setVisibility(View.GONE);
            if (realReconnect) {
                // disconnect first, then start again once the disconnect has answered
                camera.disconnect(new ReconnectDisconnectCallback(this,realReconnect));
            }else{
                AntsLog.d(TAG, "innerReconnectCamera");
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        reconnecting = false;
                        startCamera(realReconnect);
                    }
                },1000);
            }
            // Removing before posting keeps at most one pending reconnectRunnable.
            getHandler().removeCallbacks(reconnectRunnable);
            getHandler().postDelayed(reconnectRunnable, reconnectIntervalMs);
        }
    }

    /**
     * Used after a pause, in state 4. It reconnects, resumes playback, queries the device and
     * shows the overlay, which restarts the 30-second connect window.
     */
    private void resumeCamera() {
        if (!cameraInitialized) {
            return;
        }
        camera.connect();
        camera.resumePlay();
        queryDeviceInfo();
        showProgressBar();
        retryLayout.setVisibility(View.GONE);
        AntsLog.d(TAG, "innerResumeCamera");
        setCameraState(2);
    }

    /**
     * Package-visible for the reconnect tasks. It connects only when asked, requests resolution 2
     * and starts playback. The overlay shows the buffering text if the camera is already
     * connected, otherwise the initialising text with the current percentage, such as "40%". The
     * device query at the end can stop the live view if the camera reports it is closed.
     */
    final void startCamera(boolean reconnect) {
        if (!cameraInitialized) {
            return;
        }
        if (reconnect) {
            camera.connect();
        }

        setResolution(2);
        camera.startPlay();
        if (camera.isConnected()) {
            progressView.setProgressText(bufferingText);
        } else {
            progressView.setProgressText(initingText + camera.getConnectingProgress() + "%");
        }
        showProgressBar();
        retryLayout.setVisibility(View.GONE);
        AntsLog.D("innerStartCamera");
        setCameraState(2);
        queryDeviceInfo();
    }

    /**
     * onDestroyView calls this only after removing this fragment as listener. The disconnect
     * passes a null callback, so nothing restarts afterwards, and the state stays at 5.
     */
    private void stopCamera() {
        camera.stopPlay();
        camera.reset();
        AntsLog.D("innerStopCamera");
        setCameraState(5);
        if (camera != null) {
            camera.disconnect(null);
        }
    }

    /**
     * Reads on a background thread the snapshot that saveLastSnapshot4 writes to the
     * getMacAddress() path, then hands it to the player on the UI thread. A missing file or a load
     * failure gives null, so nothing is added. The null check on the player covers a fragment that
     * has already released it.
     */
    private void loadLastSnapshot() {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                File snapFile_4 = new File(deviceInfo.getMacAddress());
                try {

                    if(snapFile_4.exists()) {
                        return BitmapUtils.loadBitmap(deviceInfo.getMacAddress());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if(bitmap != null && videoPlayer != null) {
                    videoPlayer.addBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * Slides a view by 30 dp and fades it over 300 ms. Showing moves it up from 30 dp below and
     * fades alpha from 0 to 1, making it visible at the start. Hiding reverses both and sets GONE
     * only at the end, so the fade-out remains visible.
     */
    private void animateView(final View v, final Boolean show) {

        float offsetY = DisplayUtils.dpToPx(getContext(), 30);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, show ? offsetY : 0f, show ? 0f : offsetY),
                PropertyValuesHolder.ofFloat(View.ALPHA, show ? 0f : 1f, show ? 1f : 0f));

        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    v.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        });
        anim.start();
    }

    /**
     * All four arguments are written only for a non-empty uid. Otherwise the bundle stays empty
     * and onViewCreated reads a null uid and the defaults.
     */
    public static SinglePlayerFragment2 newInstance(String uid, boolean needPinCode, int livePosition, boolean showHistory) {

        SinglePlayerFragment2 fragment = new SinglePlayerFragment2();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(uid)) {
            args.putString("uid", uid);
            args.putBoolean("is_need_pin_code", needPinCode);
            args.putBoolean(MultiPlayerFragment2.Companion.getKey(), showHistory);
            args.putInt("intent_key_live_layout_id", livePosition);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs when the device reports its camera closed. It pauses playback, hides the overlay,
     * cancels the connect timeout and any pending reconnect, and enters state 7, so later error
     * callbacks are dropped. Clearing cameraEnabled also stops the snapshot on pause.
     */
    private void stopLive() {
        cameraEnabled = false;
        camera.pausePlay();
        dismissProgressBar();
        setCameraState(7);
        getHandler().removeCallbacks(connectTimeoutRunnable);
        getHandler().removeCallbacks(reconnectRunnable);
    }

    /**
     * Only sets the flag back; it starts nothing.
     */
    private void resumeLive() {
        cameraEnabled = true;
    }

    /**
     * Keeps the first 10 characters for logging, so a 16-character id is cut to 10. Shorter ids
     * pass through unchanged, and null or empty gives "".
     */
    private String truncateUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (uid.length() >= 10) {
                return uid.substring(0, 10);
            } else {
                return uid;
            }
        }
        return "";
    }

    /**
     * state is the state code shown in parentheses; reason is the reason that picks the branch. The -1002,
     * -1005 and -1007 reasons reconnect instead of showing text. Any text is suppressed while a
     * reconnect is in progress. Type-2 cameras also refresh TNP connection info for some state
     * codes.
     */
    private void handleConnectError(int state, int reason) {
        String text = "";
        switch (reason) {
            case -1006:
                text = getString(R.string.camera_w10_hint_connectMax) + "(" + state + ")";
                break;
            case -1001:
                text = getString(R.string.camera_hint_offline) + "(" + state + ")";
                break;
            case -1003:
                text = getString(R.string.network_connectNetworkFailed) + "(" + state + ")";
                break;
            case -998:
                text = getString(R.string.network_connectNetworkFailed) + "(" + state + ")";
                break;
            case -1000:
                text = getString(R.string.network_connectNetworkFailed) + "(" + state + ")";
                break;
            case -1002:
                // Type-2 cameras restart without the disconnect step; all others disconnect first.
                reconnectCamera(camera.getCameraType() != 2);
                break;
            case -1005:
                reconnectCamera(true);
                break;
            case -1007:
                PlayerInjector.cameraInterface.refreshTnpInfo(camera.getUID());
                reconnectCamera(true);
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            if (!reconnecting) {
                showConnectError(text);
            }
        }

        // Runs for every reason, including those that reconnect, and only reads the state code.
        if (camera != null && camera.getCameraType() == 2) {
            if (state == -3001) {
                PlayerInjector.cameraInterface.setNeedUpdateTnpInfo(true);
            } else if (state == -3007 || state == -3023) {
                // If both a cached server string and a cached key exist for the uid, they are
                // pushed into the camera; otherwise updateTnpInfo is asked for them.
                String cachedTnpIp = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + p2pDevice.uid);
                String cachedTnpKey = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + p2pDevice.uid);
                if (!TextUtils.isEmpty(cachedTnpIp) && !TextUtils.isEmpty(cachedTnpKey)) {
                    camera.updateTnpConnectInfo(cachedTnpIp, cachedTnpKey);
                } else {
                    PlayerInjector.cameraInterface.updateTnpInfo(camera, p2pDevice.uid, null);
                }
            }
        }

    }

    /**
     * Needs storage permission, and creates the hidden snapshot folder before asking the player
     * for a frame. On a new thread, the frame is scaled to 640x360, the original is recycled, and
     * the result is written as JPEG to the getMacAddress() path. With a pincode set, a blurred
     * copy also goes to the getModel() path that showCoverImage loads.
     */
    private void saveLastSnapshot4() {

        if(!getHelper().hasStoragePermission()) {
            return;
        }
        final File historyFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/device_last_snapshot/");
        if(!historyFolder.exists()) {
            historyFolder.mkdirs();
        }

        if(videoPlayer == null) {
            return;
        }

        try {
            AntsLog.d(TAG, "saveLastSnapshot()");
            videoPlayer.snap(new PhotoView.PhotoSnapCallback() {

                @Override
                public void onSnap(final Bitmap bitmap) {

                    AntsLog.d(TAG, "start save bitmap !");
                    if(bitmap == null) {
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AntsLog.d(TAG, "start save bitmap !");
                            FileOutputStream fileOutputStream = null;
                            FileOutputStream fileOutputStream_smallImage = null;
                            try {
                                Bitmap normalB = BitmapUtils.scaleBitmap(bitmap,640,360);
                                bitmap.recycle();
                                File fileHome_4 = new File(deviceInfo.getMacAddress());
                                fileOutputStream = new FileOutputStream(fileHome_4);
                                normalB.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.flush();
                                if(deviceInfo.getPincodeStatus() == 1) {
                                    File fileDeviceList_4 = new File(deviceInfo.getModel());
                                    fileOutputStream_smallImage = new FileOutputStream(fileDeviceList_4);
                                    Bitmap smallB = FileUtils.blurBitmap(normalB,40);
                                    smallB.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream_smallImage);
                                    fileOutputStream_smallImage.flush();
                                    smallB.recycle();
                                }
                                normalB.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                    if (fileOutputStream_smallImage != null) {
                                        fileOutputStream_smallImage.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Posted in finally, so listeners hear of it even when a write
                                // failed.
                                EventBus.getInstance().post(new SnapshotSavedEvent());
                            }
                        }
                    }).start();
                }
            });
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    /**
     * Sends the resolution command and ignores both its answer and any error.
     */
    private void setResolution(int resolution) {
        camera.getCommandHelper().setResolution(resolution, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer integer) {
            }

            @Override
            public void onError(int i) {
            }
        });
    }

    /**
     * Starts the 30-second connect window for checkTimeouts and switches off the video window.
     */
    private void showProgressBar() {
        AntsLog.d(TAG, "showProgressBar");
        progressView.show();
        loadingStartMs = System.currentTimeMillis();
        videoStartMs = -1;
    }

    private void startKeepAlive() {
        // The first keep-alive check runs 5 seconds after resume.
        getHandler().postDelayed(this.keepAliveRunnable, 5000L);
    }

    private void stopKeepAlive() {
        getHandler().removeCallbacks(this.keepAliveRunnable);
    }

    @Override
    public void receiveP2pTypeInfo(String s, int i) {
        // Stores the P2P type the camera reports for this uid through PlayerInjector.
        PlayerInjector.cameraInterface.saveP2pTypeInfo(getActivity().getApplicationContext(), uid, s, i);
    }

    /**
     * Animates only from a settled visibility: show from GONE, hide from VISIBLE. A repeated value
     * while the view is settled therefore does not run the animation again.
     */
    private void toggleMenu(final boolean show) {
        if (show) {
            Log.d("MenuLog", "--- " + uid + "-----SinglePlayerFragment2----" + show + "----- toggleMenu : " + menuLayout.getVisibility());
            if (menuLayout.getVisibility() == View.GONE) {
                animateView(menuLayout, true);
            }
        } else {
            Log.d("MenuLog", "--- " + uid + "-----SinglePlayerFragment2----" + show + "----- toggleMenu : " + menuLayout.getVisibility());
            if (menuLayout.getVisibility() == View.VISIBLE) {
                animateView(menuLayout, false);
            }
        }
    }


    /**
     * Asks the device for its info 100 ms later on the UI thread. A close_camera value of 1 stops
     * the live view, and any other value re-enables snapshots. Errors are only logged. The
     * callback parameter named deviceInfo hides the field of the same name.
     */
    public void queryDeviceInfo() {
        AntsLog.d(TAG, "start to getDeviceInfo!");
        doInUI(new Runnable() {
            @Override
            public void run() {
                camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        AntsLog.d(TAG, "getDeviceInfo onResult!");
                        AntsLog.d(TAG, "getDeviceInfo onResult!    deviceInfo.speak_mode = " + deviceInfo.speak_mode);

                        if (deviceInfo.close_camera == 1) {
                            stopLive();
                        }else{
                            resumeLive();
                        }
                    }

                    @Override
                    public void onError(int i) {
                        AntsLog.d(TAG, "getDeviceInfo onError!");
                    }
                });
            }
        }, 100);
    }

    /**
     * A snapshot is saved only when at least one frame arrived and the device has not closed the
     * camera. Then the camera pauses and the keep-alive loop stops.
     */
    public void pausePlayback() {
        if (currentFrame != null) {
            if (cameraEnabled) {
                saveLastSnapshot4();
            }
        }
        AntsLog.e(TAG, " pause p2p");
        pauseCamera();
        stopKeepAlive();
    }

    /**
     * Resumes the player, shows the saved snapshot, restarts the keep-alive loop and re-registers
     * the listener. The camera state picks the next step: 0 or 1 starts with a connect, and 4
     * resumes from pause. Any other state starts nothing here; after a shown error (6) or stopLive
     * (7), only the retry button or a reconnect restarts the camera.
     */
    public void resumePlayback() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if(videoPlayer != null) {
                    videoPlayer.resume();
                }
            }
        });
        loadLastSnapshot();

        startKeepAlive();
        if(camera != null) {
            camera.setAntsCameraListener(this);
        }

        if (cameraInitialized) {
            switch (this.cameraState) {
                case 0:
                case 1:
                    startCamera(true);
                    break;
                case 4:
                    resumeCamera();
                    break;
            }
        }

    }

    /**
     * Uses the full size from the ViewModel; chosen when the sort mode equals this fragment's
     * layout id.
     */
    protected void layoutLandscape() {
        int mediaWidth = viewModel.getWidth();
        int mediaHeight = viewModel.getHeight();
        videoRelative.setLayoutParams(new FrameLayout.LayoutParams(mediaWidth, mediaHeight));
        videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(mediaWidth, mediaHeight));
        videoPlayer.layOutLandscape();
    }

    /**
     * Half the ViewModel size in each direction, so 1080x720 gives 540x360. Used on creation and
     * for sort mode 0.
     */
    protected void layoutPortrait() {
        int mediaWidth = viewModel.getWidth() / 2;
        int mediaHeight = viewModel.getHeight() / 2;
        videoRelative.setLayoutParams(new FrameLayout.LayoutParams(mediaWidth, mediaHeight));
        videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(mediaWidth, mediaHeight));
        videoPlayer.layOutPortrait(mediaWidth, mediaHeight);
    }

    /**
     * Must run after videoPlayer is found and initCamera has built the camera, because it reads
     * the device IP and the camera type.
     */
    protected void initViews(View root) {
        videoRelative = (RelativeLayout) root.findViewById(R.id.videoRelative);

        // The model check sets the default for the stored hardware-decode preference, then
        // HdModelChecker combines that result with the preference to decide the flag.
        int isAllow = HdModelChecker.getInstance().checkModelList();
        boolean isHard = PreferenceHelper.getInstance().getBoolean("isHardDecode", isAllow == 1 ? true : false);
        isHard = HdModelChecker.getInstance().isAllowed(isAllow, isHard);


        videoPlayer.init(getContext(), isHard, deviceInfo.getIp(), hardDecodeCallback, decodeCallback);


        if (camera.getCameraType() == 2) {
            videoPlayer.setFrameFlowPattern(5);
        } else {
            videoPlayer.setFrameFlowPattern(1);
        }
        videoPlayer.setOnMotionClickListener(this);
        videoPlayer.setOnDataRateChangedListener(this);

        progressLayout = (RelativeLayout) root.findViewById(R.id.rlCameraProgressLayout);
        loadStrings();
        progressView = new ProgressOverlayView(getContext(), progressLayout);
        menuLayout = (RelativeLayout) root.findViewById(R.id.rlMenu);
        deviceNameText = (TextView) root.findViewById(R.id.tvDeviceName);
        deviceNameText.setText(deviceInfo.getNickname());

        coverImage = (ImageView) findView(R.id.ivCover);
        pinCodeLayout = (RelativeLayout) findView(R.id.pincode_rl);
        pinCodeLayout.setOnClickListener(this);


        retryLayout = (RelativeLayout) root.findViewById(R.id.rlRetry);
        connectErrorText = (TextView) root.findViewById(R.id.tvConnectError);

        root.findViewById(R.id.ivConnectRetry).setOnClickListener(this);

        root.findViewById(R.id.ivFullscreen).setOnClickListener(this);


        root.findViewById(R.id.ivHistory).setOnClickListener(this);
        root.findViewById(R.id.ivHistory).setVisibility(showHistory ? View.VISIBLE : View.GONE);
        layoutPortrait();
    }

    /**
     * Hides the overlay, which stops both timeouts, then enters state 6. That ends the keep-alive
     * loop and drops further error callbacks until a start or resume changes the state. The retry
     * button leads back through reconnectCamera.
     */
    protected void showConnectError(String error) {
        AntsLog.d(TAG, "fail to connect camera:" + error);
        dismissProgressBar();
        setCameraState(6);
        connectErrorText.setText(error);
        retryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the fragment whose layout id matches hides its pincode cover.
     */
    public void hideCover(int layoutId) {
        if (liveLayoutId == layoutId) {
            coverImage.setVisibility(View.GONE);
            pinCodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void receiveSendIOError(int i, int i1) {
    }

    /**
     * Camera errors and synthetic errors from checkTimeouts both arrive here. They are dropped
     * once an error is on screen (6) or the device has closed the camera (7).
     */
    @Override
    public void receiveErrorState(String step, int state, int errorCode) {

        AntsLog.D("receiveErrorState, step:" + step + ", state:" + state + ", reason:" + errorCode);
        if (cameraState != 6 &&
                cameraState != 7) {
            handleConnectError(state, errorCode);
        }
    }

    @Override
    public void receivePasswordError(int state, int reason) {
        if (cameraState != 6 &&
                cameraState != 7) {
            // The arguments go in swapped order: the callback's reason becomes the displayed code,
            // and its state picks the branch.
            handleConnectError(reason, state);
        }
    }

    @Override
    public void receiveConnectSuccess() {

    }

    /**
     * Any progress cancels the connect timeout. Below 100, the pending reconnect is pushed back by
     * reconnectIntervalMs, unless reconnectCount is above 2. In that case the count resets, the
     * camera disconnects and the network error is shown. So after three reconnectRunnable runs,
     * the next partial progress update gives up. At 100, the pending reconnect is cancelled and
     * the text switches to buffering.
     */
    @Override
    public void receiveConnectingProgress(int process) {
        AntsLog.D("receiveConnectProgress:" + process);

        getHandler().removeCallbacks(connectTimeoutRunnable);

        if (process != 100) {
            getHandler().removeCallbacks(reconnectRunnable);
	        if (reconnectCount > 2) {
	            AppLogger.errorTagged(TAG, "reconnect time out $reconnectCount");
	            reconnectCount = 0;
	            camera.disconnect();
	            handleConnectError(-3003, -1000);
	        } else {
	            getHandler().postDelayed(reconnectRunnable, reconnectIntervalMs);
	        }
            progressView.setProgressText(initingText + process + "%");
        } else {
            progressView.setProgressText(bufferingText);
            getHandler().removeCallbacks(reconnectRunnable);
        }
    }

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        // A frame shows the connection works, so below it resets reconnectCount and cancels the
        // connect timeout and any pending reconnect. The frame is kept for the rate check and the
        // pause snapshot.
        AntsLog.d(TAG, " receiveVideoFrameData getFrmNo=" + (int) avFrame.getFrmNo() + " avFrame.isIFrame=" + avFrame.isIFrame());

        if (videoPlayer != null)
            videoPlayer.addAvFrame(avFrame);
        currentFrame = avFrame;
        reconnectCount = 0;
        getHandler().removeCallbacks(connectTimeoutRunnable);
		getHandler().removeCallbacks(reconnectRunnable);
    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
    }

    @Override
    public void receiveStopSpeakingStatus(int i) {
        AntsLog.d(TAG, "receiveStopSpeakingStatus=" + i);
    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {
    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        // Treated as the start of video: the overlay hides, which clears both timeouts. The
        // frame's live flag is recorded, and the reconnect machinery is reset as it is for a
        // frame.
        dismissProgressBar();

        AntsLog.d(TAG," liveFlag: " + Integer.toBinaryString(avFrame.liveFlag));
        isLive = avFrame.isLive();

        reconnectCount = 0;
        getHandler().removeCallbacks(connectTimeoutRunnable);
		getHandler().removeCallbacks(reconnectRunnable);
    }

    @Override
    public void onFrameRateCalculate(int i) {
    }

    @Override
    public void onScreenWindowChanged(boolean b, int i, int i1, int left, int top, int right, int bottom) {
        AntsLog.d(TAG, "onScreenWindowChanged:" + i + "," + i1 + ", (" + left +","+top+","+right+","+bottom+ "), isFinger:" + b +
                ", isLive:" + isLive + ", state:"+cameraState);
    }

    @Override
    public void onDataRateChanged(int i, int i1) {
        // Each data-rate report is one network-check sample; the state check below it has no
        // effect.
        updateNetworkCheck();
        if (cameraState != 3) {
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_player2, container, false);
    }

    /**
     * Reads the arguments and resolves the device, returning early if it isn't found, which leaves
     * the camera and views unset. The order matters: videoPlayer is looked up before initCamera
     * and initViews, and initViews needs the camera. The delayed runnable only logs the measured
     * size 5 seconds later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.uid = getArguments().getString("uid");
        deviceInfo = deviceStore.findDevice(this.uid);
        this.liveLayoutId = getArguments().getInt("intent_key_live_layout_id");
        this.needPinCode = getArguments().getBoolean("is_need_pin_code", false);
        this.showHistory = getArguments().getBoolean(MultiPlayerFragment2.Companion.getKey(), false);
        if (deviceInfo == null) {
            return;
        }
        videoPlayer = (AntsVideoPlayer3) view.findViewById(R.id.videoPlayer);

        initCamera();
        initViews(view);
        showCoverImage(uid);

        Log.d("MultiPlayerFragment2", "1  " + uid + " mVideoRelative.getWidth = " + videoRelative.getWidth());
        Log.d("MultiPlayerFragment2", "2  " + uid + " mVideoRelative.getHeight = " + videoRelative.getHeight());

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MultiPlayerFragment2", uid + "  mVideoRelative.getWidth = " + videoRelative.getWidth());
                Log.d("MultiPlayerFragment2", uid + "  mVideoRelative.getHeight = " + videoRelative.getHeight());
            }
        }, 5000);

    }

    @Override
    public void onClick(View v) {
        // Retry resets reconnectCount and forces a disconnect-then-reconnect. Fullscreen clears
        // the shared fullscreen flag, reports an event and opens the fullscreen route for this uid
        // with is_need_pin_code false. History passes this layout id to setScreenRotation. The
        // pincode cover selects this layout id.
        if (v.getId() == R.id.ivConnectRetry) {
		    reconnectCount = 0;
            reconnectCamera(true);
        } else if (v.getId() == R.id.ivFullscreen) {

            viewModel.setFullScreen(false);

            yiStatistic.newBuilder(getActivity()).setEventName("home_multiplescreen").addParam("result","home_multiplescreen_single_device").report();
            ARouter.getInstance().build("/muti/fullscreen")
                    .withString("uid",uid)
                    .withBoolean("is_need_pin_code", false)
                    .navigation();

        } else if (v.getId() == R.id.ivHistory) {
            viewModel.setScreenRotation(liveLayoutId);
        } else if (v.getId() == R.id.pincode_rl) {
            viewModel.setSelectedIndex(liveLayoutId);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so deviceStore and yiStatistic are set before any
        // use.
        PlayerInjector.playerComponent.injectSinglePlayerFragment2(this);
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to the activity, so every fragment that obtains it this way
        // shares the menu and sort state.
        viewModel = ViewModelProviders.of(getActivity()).get(PlaybackMenuViewModel.class);

        viewModel.getMenuVisibleLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                Log.d("MenuLog", "--- " + uid + "-----SinglePlayerFragment2--------- showMenuData onChanged : " + show);
                Log.d("MenuLog", "--- " + uid + "-----SinglePlayerFragment2--------- showMenuData getLifecycle().getCurrentState() : " +
                        getLifecycle().getCurrentState());
                // Ignored unless this fragment is resumed.
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    toggleMenu(show);
                }
            }
        });


        viewModel.getSortModeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer sortMode) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {

                    // Sort mode 0 shows this view at half size. A mode equal to this fragment's
                    // layout id shows it at full size. Any other mode hides it.
                    if (sortMode == 0) {
                        layoutPortrait();
                        videoRelative.setVisibility(View.VISIBLE);
                    } else if (sortMode == liveLayoutId) {
                        layoutLandscape();
                        videoRelative.setVisibility(View.VISIBLE);
                    } else {
                        videoRelative.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d(TAG, "onFrameBufferIsFull");
        if (!frameBufferFull) {
            frameBufferFull = true;
        }
    }

    /**
     * Tears down in this order: starts and resumes are blocked; the camera is stopped only if this
     * fragment was still its listener; the player is released; a successful session is counted
     * when any frame arrived; all handler tasks are dropped; and the camera disconnects.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        cameraInitialized = false;
        if (this.camera != null && this.camera.removeAntsCameraListener(this)) {
            stopCamera();
        }
        if (videoPlayer != null) {
            videoPlayer.setOnMotionClickListener(null);
            videoPlayer.setOnDataRateChangedListener(null);
            videoPlayer.setOnPizJumpListener(null);
            videoPlayer.release();
            videoPlayer = null;
        }

        if (currentFrame != null) {
            int succesCount = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0);
            succesCount++;
            PreferenceHelper.getInstance().putInt("COUNT_OF_SUCCESS_CONNECT", succesCount);
            AntsLog.d(TAG, "receiveConnectSuccess-->countOfSuccessConnect:" + succesCount);
        }
        getHandler().removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.disconnect();
		}

    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d(TAG, "onLongTimeDecodeErrorHappened");
    }

    @Override
    public void onLongTimeNoDataHappened() {
        AntsLog.d(TAG, "onLongTimeNoDataHappened");
    }

    @Override
    public void onMotionClick(View view, MotionEvent motionEvent) {
        Log.d("MenuLog", "----------------- onMotionClick ");
        viewModel.toggleMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves a snapshot if allowed, pauses the camera and stops the keep-alive loop.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MultiPlayerFragment2", "----------SinglePlayerFragment2------ onResume");
        // Clears every pending task, including keep-alive and reconnects, before arming a fresh
        // connect timeout; resumePlayback then posts keep-alive again.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().postDelayed(connectTimeoutRunnable, connectTimeoutMs);
        resumePlayback();
    }

    @Override
    public void onScreenScaleChanged(float v) {
        // Truncates the factor to one decimal: 0.69 becomes 0.6, which is at most 0.65 and latches
        // lowScreenScale.
        int vInt = (int) (v * 10);
        float rate = (float) (vInt * 1. / 10);
        AntsLog.d(TAG, "onScreenScaleChanged factor:" + rate);
        if (rate <= 0.65 && !lowScreenScale) {
            lowScreenScale = true;
        }
    }

    /**
     * The time the progress overlay was shown, or -1 while hidden; checkTimeouts applies the
     * 30-second limit to it.
     */
    private long loadingStartMs = -1;
    /**
     * -1 disables the 60-second video check; showProgressBar and dismissProgressBar both set it to
     * -1.
     */
    private long videoStartMs = -1;
    /**
     * Cycle counters for the two checks in checkTimeouts.
     */
    private int uiConnectRetries = 0;
    private int videoFlowRetries = 0;

    /**
     * Fires when no frame, video info or full progress arrived within reconnectIntervalMs. It
     * reconnects with a disconnect first and counts the attempt. reconnectCamera posts it again,
     * so it repeats every 20 seconds until a frame, video info, 100% progress or stopLive cancels
     * it. If a reconnect is already in progress, the call does nothing but the count still rises.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "enter reconnnect runnable");
            reconnectCamera(true);
	    	reconnectCount ++;

        }
    };
}
