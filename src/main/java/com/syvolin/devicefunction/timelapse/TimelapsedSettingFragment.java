/*
 * Shows and runs a camera's time-lapse recording: the user picks how long to shoot (hours and
 * minutes) and how long the output video should be (seconds), both saved per device uid, then
 * starts or stops the recording on the camera. Start goes startTimelapse → device manager
 * startTimelapsedPhotography → sendTimelapsedState(2) → startPolling. Stop goes through a confirm
 * dialog to sendTimelapsedState(1). While isPolling is set, pollRunnable runs pollProgress on the
 * handler, which reads the seconds left from the device and feeds updateUiState until the device
 * reports 0. isTimelapseRunning and the enable button's selected state decide whether the duration
 * pickers may open.
 */
package com.syvolin.devicefunction.timelapse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.devicefunction.R;
import com.syvolin.devicefunction.timelapse.iot.TimelapsedSampleDialogFragment;
import com.syvolin.devicefunction.widget.WheelView;
import com.syvolin.log.AntsLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment that also receives both wheel pickers' confirm and constraint callbacks, telling them
 * apart by comparing against shootDurationDialog and videoDurationDialog.
 */
public class TimelapsedSettingFragment extends BaseFragment implements View.OnClickListener, WheelPickerDialogFragment.ConfirmListener, WheelPickerDialogFragment.ConstraintListener {
    protected String uid;
    protected DeviceStatus deviceBean;
    private TextView remindedTimeText;
    private TextView shootDurationText;
    private TextView videoDurationText;
    private TextView enableButton;
    private TextView shootTimeLabel;
    private TextView videoTimeLabel;
    private TextView subscribeText;
    private LinearLayout smartServiceDisableLayout;
    private RelativeLayout smartServiceEnableLayout;
    /**
     * Shoot length in seconds, a whole number of minutes; 0 means not yet chosen and blocks
     * starting.
     */
    private int shootDuration;
    /**
     * Output video length in seconds, one of the secondOptions values (5 to 30); 0 means not yet
     * chosen.
     */
    private int videoDuration;
    protected AntsCamera camera;
    /**
     * True while a recording is believed active; while set, the duration rows show a toast instead
     * of opening a picker.
     */
    private boolean isTimelapseRunning;
    /**
     * Held only so the picker callbacks can tell which dialog fired, by reference comparison.
     */
    private WheelPickerDialogFragment shootDurationDialog;
    private WheelPickerDialogFragment videoDurationDialog;
    /**
     * Runs pollRunnable; stopPolling clears every pending message on it.
     */
    private Handler handler = new Handler();

    /**
     * Guards against starting a second polling chain, and pollAgainLater only reschedules while it
     * is set.
     */
    private boolean isPolling;

    private String[] hourOptions;
    private String[] minuteOptions;
    private List<String[]> shootDurationOptions;
    /**
     * Wheel indexes into hourOptions and minuteOptions, not values.
     */
    private List<Integer> shootDurationSelection;

    private String[] secondOptions;
    private List<String[]> videoDurationOptions;
    private List<Integer> videoDurationSelection;
    /**
     * Counts consecutive polls made with no connected camera.
     */
    private int pollRetryCount;

    /**
     * Formats a millisecond count as HH:mm in UTC, so a duration reads as hours and minutes; for
     * example 3,660,000 ms gives "01:01". Hours wrap past 24.
     */
    public static String formatUtcTime(long timeinmills) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(timeinmills);
    }

    /**
     * Builds the wheel contents: hours 0–12, minutes 0–59, and video seconds 5–30. The defaults
     * are 2 h 0 min and index 18, which is the value "23" because each entry is i + 5.
     */
    private void initOptions() {
        hourOptions = new String[13];
        for (int i = 0; i < hourOptions.length; i++) {
            hourOptions[i] = String.valueOf(i);
        }

        minuteOptions = new String[60];
        for (int i = 0; i < minuteOptions.length; i++) {
            minuteOptions[i] = String.valueOf(i);
        }

        shootDurationOptions = Arrays.asList(hourOptions, minuteOptions);
        shootDurationSelection = Arrays.asList(2, 0);

        secondOptions = new String[26];
        for (int i = 0; i < secondOptions.length; i++) {
            secondOptions[i] = String.valueOf(i + 5);
        }
        videoDurationOptions = Collections.singletonList(secondOptions);
        videoDurationSelection = Collections.singletonList(18);
    }

    /**
     * Turns the saved seconds back into wheel indexes. For example, shootDuration 5400 gives hour
     * 1 and minute 30, so indexes [1, 30], and videoDuration 10 gives index 5. A value missing
     * from the options gives -1.
     */
    private void restoreSelection() {
        int time = shootDuration;
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        int hourIndex = indexOfOption(hour + "", hourOptions);
        int minuteIndex = indexOfOption(minute + "", minuteOptions);
        int videoIndex = indexOfOption(videoDuration + "", secondOptions);
        shootDurationSelection = Arrays.asList(hourIndex, minuteIndex);
        videoDurationSelection = Collections.singletonList(videoIndex);

    }

    /**
     * Drops any leftover seconds. For example, 5400 gives "1" + hour label + "30" + minute label,
     * and 600 gives "10" + minute label only.
     */
    private String formatDuration(int time) {
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%d%s%d%s", hour, getString(R.string.system_time_hour),
                    minute, getString(R.string.system_time_minute));
        }
        return String.format(Locale.getDefault(), "%d%s", minute, getString(R.string.system_time_minute));
    }

    /**
     * Shows the seconds left as HH:mm via formatUtcTime, followed by a localized suffix. For
     * example, 61 s becomes 120 after rounding and shows as "00:02".
     */
    private String formatRemainingTime(int time) {
        // round up to the next whole minute
        time = time + 59;
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        int second = time % 60;
        return formatUtcTime(time * 1000) + " " + getString(R.string.timelapse_finishRecordlater);
    }


    /**
     * Picks the conversion by list size. Two indexes mean a shoot duration: (hour × 60 + minute) ×
     * 60, so [2, 0] gives 7200. One index means a video duration: the secondOptions value, so [18]
     * gives 23. Any other input gives 0. The indexes must be within the option arrays.
     */
    private int toSeconds(List<Integer> value) {
        int seconds = 0;
        if (value != null && value.size() == 2 && shootDurationOptions != null && shootDurationOptions.size() == 2) {
            Integer hour = value.get(0);
            Integer minute = value.get(1);
            seconds = (Integer.parseInt(hourOptions[hour]) * 60 + Integer.parseInt(minuteOptions[minute])) * 60;
        } else if (value != null && value.size() == 1 && videoDurationOptions != null && videoDurationOptions.size() == 1) {
            Integer secondIndex = value.get(0);
            seconds = Integer.parseInt(secondOptions[secondIndex]);
        }

        AntsLog.d("TimelapsedSettingFragment", " secondsStr: " + seconds);

        return seconds;
    }

    /**
     * One polling step. It asks the camera for device info, reschedules itself while seconds
     * remain or on error, and stops once the device reports 0.
     */
    private void pollProgress() {

        AntsLog.d("TimelapsedSettingFragment", "getTimelapsedProgress  ");
        if (camera == null || !camera.isConnected()) {
            AntsLog.d("TimelapsedSettingFragment", "camera is not connected  ");
            // A fourth consecutive disconnected poll gives up and ends polling. Up to that point
            // the query is still sent.
            if (pollRetryCount > 2) {
                pollRetryCount = 0;
                stopPolling();
                return;
            }
            pollRetryCount++;

        }

        // Without a camera there is nothing to query, so the counter resets and no next poll is
        // scheduled.
        if (camera == null) {
            pollRetryCount = 0;
            return;
        }
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        if (deviceInfo != null) {
                            pollRetryCount = 0;
                            AntsLog.d("TimelapsedSettingFragment", "v1_lapse_left_time: " + deviceInfo.v1_lapse_left_time);
                            // 0 seconds left means the device is no longer recording. stopPolling
                            // also resets the UI to idle.
                            if (deviceInfo.v1_lapse_left_time == 0) {
                                stopPolling();
                            } else {
                                pollAgainLater();

                            }
                            // Runs after the scheduling decision, so a nonzero value here puts the
                            // UI back into the running state.
                            updateUiState(deviceInfo.v1_lapse_left_time);
                        }

                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d("TimelapsedSettingFragment", "onError: " + errorCode);
                        pollAgainLater();
                    }
                }

        );
    }

    /** The next poll, 5 seconds on, while polling is on; a poll already waiting is replaced. */
    private void pollAgainLater() {
        if (isPolling) {
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 5000);
        }
    }

    /**
     * A single shared instance, so removeCallbacks in pollAgainLater can find and replace the
     * pending post.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollProgress();
        }
    };

    /**
     * Linear search by string equality; returns -1 when the value is absent.
     */
    private int indexOfOption(String value, String[] option) {
        for (int i = 0; i < option.length; i++) {
            if (value.equals(option[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wires clicks and looks up the text views, then loads the saved durations for this uid. It
     * restores both wheel selections only when both durations are saved; otherwise the defaults
     * from initOptions stay. A 0 duration leaves that row's layout text unchanged.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.tvTimeLapsedTips).setOnClickListener(this);
        view.findViewById(R.id.ivTimeLapsedEnable).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedShootDuration).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedVideoDuration).setOnClickListener(this);
        remindedTimeText = view.findViewById(R.id.tvTimelapsedRemindedTime);
        shootDurationText = view.findViewById(R.id.tvShootTimeSelect);
        videoDurationText = view.findViewById(R.id.tvTimelapsedSelect);
        enableButton = view.findViewById(R.id.ivTimeLapsedEnable);
        shootTimeLabel = view.findViewById(R.id.tvShootTimeLabel);
        videoTimeLabel = view.findViewById(R.id.tvTimelapsedLabel);
        view.findViewById(R.id.btnTimelapsedPhotos).setOnClickListener(this);
        subscribeText = view.findViewById(R.id.tv_subscribe);
        subscribeText.setOnClickListener(TimelapsedSettingFragment.this);


        shootDuration = PreferenceHelper.getInstance().getInt("TIMELAPSED_SHOOT_DURATION" + uid, 0);
        videoDuration = PreferenceHelper.getInstance().getInt("TIMELAPSED_VIDEO_DURATION" + uid, 0);

        smartServiceDisableLayout = view.findViewById(R.id.llSmartServiceDisable);
        smartServiceEnableLayout = view.findViewById(R.id.rlSmartServiceEnable);

        if (shootDuration != 0 && videoDuration != 0) {
            restoreSelection();
         }

        if (shootDuration != 0) {
            shootDurationText.setText(formatDuration(shootDuration));
        }
        if (videoDuration != 0) {
            videoDurationText.setText(String.format(Locale.getDefault(), "%d%s", videoDuration,
                    getString(R.string.system_time_second)));
        }
    }

    /**
     * Sends the camera the recording state. 2 is sent after a successful start request and 1 from
     * the stop confirmation. The loading indicator is dismissed in each result path.
     */
    private void sendTimelapsedState(int state) {

        if (camera != null) {
            showLoading();
            camera.getCommandHelper().setTimelapsedState(state, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                            AntsLog.d("TimelapsedSettingFragment", " sMsgAVIoctrlDeviceInfoResp: " + deviceInfo.v1_lapse_left_time);
                            // Start confirmed: mark running, begin polling after 500 ms, and store
                            // a per-uid flag.
                            if (state == 2) {
                                AntsLog.d("TimelapsedSettingFragment", "onResult: COMMAND ON");

                                isTimelapseRunning = true;
                                startPolling(500);
                                PreferenceHelper.getInstance().putBoolean("pref_key_timelapsed" + uid, true);
                                dismissLoading();
                            } else {
                                // Any other state is treated as a stop. Polling ends at once, and
                                // the device manager stop request's result only dismisses the
                                // loading indicator.
                                isTimelapseRunning = false;
                                stopPolling();
                                BaseApplication.Companion.getInstance().appComponent.getDeviceManager().stopTimelapsedPhotography(uid, String.valueOf(5), new ResultObserver<Boolean>() {
                                    @Override
                                    public void onNext(Boolean result) {
                                        AntsLog.d("TimelapsedSettingFragment", " stopTimelapsedPhotographyByUID: " + result);
                                        dismissLoading();
                                    }
                                });
                                // Shows whatever time the camera still reports right after the
                                // stop command.
                                updateUiState(deviceInfo.v1_lapse_left_time);
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            dismissLoading();
                            AntsLog.d("TimelapsedSettingFragment", " failed");
                        }
                    }
            );
        }
    }

    /**
     * Creates a fresh two-wheel picker opened at the current selection. Only this dialog gets the
     * constraint listener, which keeps a 0-hour choice at 10 minutes or more.
     */
    private void showShootDurationDialog() {
        WheelPickerDialogFragment shootDurationDialogFragment = new WheelPickerDialogFragment();
        shootDurationDialogFragment.setDisplayItems(shootDurationOptions);
        shootDurationDialogFragment.setSelectedIndexes(shootDurationSelection);
        shootDurationDialogFragment.setLabels(Arrays.asList(getString(R.string.system_time_hour),
                getString(R.string.system_time_minute)));
        shootDurationDialogFragment.setConfirmListener(this);
        shootDurationDialogFragment.setShowRepeatDay(false);
        shootDurationDialogFragment.setConstraintListener(this);
        shootDurationDialogFragment.setCyclic(false);
        shootDurationDialogFragment.setBottomButton(true);
        shootDurationDialog = shootDurationDialogFragment;
        shootDurationDialogFragment.show(getFragmentManager(), "shootDurationDialog");
    }

    /**
     * Creates a one-wheel seconds picker with no constraint listener, so any 5–30 value can be
     * confirmed.
     */
    private void showVideoDurationDialog() {
        WheelPickerDialogFragment videoDurationDialogFragment = new WheelPickerDialogFragment();
        videoDurationDialogFragment.setDisplayItems(videoDurationOptions);
        videoDurationDialogFragment.setSelectedIndexes(videoDurationSelection);
        videoDurationDialogFragment.setLabels(Collections.singletonList(getString(R.string.system_time_second)));
        videoDurationDialogFragment.setConfirmListener(this);
        videoDurationDialogFragment.setShowRepeatDay(false);
        videoDurationDialogFragment.setCyclic(false);
        videoDurationDialogFragment.setBottomButton(true);
        videoDurationDialog = videoDurationDialogFragment;
        videoDurationDialogFragment.show(getFragmentManager(), "timelapsedDurationDialog");
    }


    /**
     * Called from each onResume. It looks up the device again, builds and connects the camera,
     * then syncs the recording state. Cached device info updates the UI at once; otherwise a fresh
     * query is sent and its errors are ignored.
     */
    private void connectCamera() {
        BaseApplication.Companion companion = BaseApplication.Companion;
        deviceBean = companion.getInstance().appComponent.getDeviceManager().findDevice(uid);
        // With no device, camera keeps its earlier value and nothing is synced.
        if (deviceBean == null) return;

        P2PDevice p2PDevice = companion.getInstance().appComponent.getDeviceManager().toP2PDevice(deviceBean);
        camera = companion.getInstance().appComponent.getDeviceManager().toAntsCamera(p2PDevice);
        camera.connect();

        if (camera.getCameraInfo() != null && camera.getCameraInfo().deviceInfo != null) {
            updateUiState(camera.getCameraInfo().deviceInfo.v1_lapse_left_time);
            // Starts polling if the cached info shows a recording still running.
            handleDeviceInfo(camera.getCameraInfo().deviceInfo);
        } else {

            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                            handleDeviceInfo(result);
                        }

                        @Override
                        public void onError(int errorCode) {
                        }
                    }
            );
        }


    }

    /**
     * Does nothing if a chain already exists, so repeated calls from handleDeviceInfo and
     * sendTimelapsedState do not double the poll rate.
     */
    private void startPolling(long delay) {

        AntsLog.d("TimelapsedSettingFragment", "startPollingRunnable isPolling： " + isPolling);
        if (isPolling) {
            return;
        }
        handler.postDelayed(pollRunnable, delay);
        isPolling = true;
    }

    /**
     * Returns the UI to idle before clearing the handler. The isPolling guard means a second call
     * changes nothing, including the UI.
     */
    private void stopPolling() {
        AntsLog.d("TimelapsedSettingFragment", "stopPollingRunnable isPolling： " + isPolling);
        if (!isPolling) return;

        updateUiState(0);
        handler.removeCallbacksAndMessages(null);
        isPolling = false;
    }


    /**
     * value is the seconds left. 0 means idle and re-enables the duration rows. Any nonzero value
     * disables them and shows Stop, and only a positive value also shows the remaining-time text.
     * The isAdded check skips view work when camera callbacks arrive after the fragment is gone.
     */
    private void updateUiState(int value) {
        if (isAdded() && !isDetached()) {
            if (value == 0) {
                isTimelapseRunning = false;
                remindedTimeText.setText("");
                remindedTimeText.setVisibility(View.GONE);
                enableButton.setSelected(false);
                enableButton.setText(R.string.system_camera_record);

                shootTimeLabel.setEnabled(true);
                shootDurationText.setEnabled(true);
                videoTimeLabel.setEnabled(true);
                videoDurationText.setEnabled(true);

            } else {
                enableButton.setSelected(true);
                enableButton.setText(R.string.system_stop);

                shootTimeLabel.setEnabled(false);
                shootDurationText.setEnabled(false);
                videoTimeLabel.setEnabled(false);
                videoDurationText.setEnabled(false);

                if (value > 0) {
                    remindedTimeText.setVisibility(View.VISIBLE);
                    remindedTimeText.setText(formatRemainingTime(value));

                }

                isTimelapseRunning = true;

            }
        } else {
            AntsLog.d("TimelapsedSettingFragment", " fragment is detached");
        }
    }

    /**
     * Reads fresh device info, then checks in order: pan-tilt modes, saved durations, and whether
     * the device is already recording. Only then does it ask the device manager to start.
     */
    private void startTimelapse() {
        if (camera == null) {
            return;
        }
        showLoading();
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        // End time in epoch seconds. For example, with shootDuration 7200 it is
                        // the current second plus 7200.
                        long endTime = (System.currentTimeMillis() + shootDuration * 1000) / 1000;
                        int timelapsedTime = videoDuration;
                        AntsLog.d("TimelapsedSettingFragment", "obj: " + deviceInfo.v1_lapse_left_time + " endTime: " + endTime + " timelapsedTime: " + timelapsedTime);
                        dismissLoading();
                        AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo = deviceInfo.pizInfo;
                        // Cruise and motion-tracking checks apply only when the device reports
                        // pan-tilt info and supports either feature. Each active mode shows its
                        // own reason, and the start is abandoned.
                        if (pizInfo != null && (deviceBean.supportsFeature(DeviceFeature.motionTrackSupport) || deviceBean.supportsFeature(DeviceFeature.motionCruiseSuppport))) {

                            if (pizInfo.curiseState == 1 && pizInfo.motionTrackState == 1) {
                                getHelper().showSingleButtonDialog(
                                        String.format(getString(R.string.timelapse_hint_openFailedReason),
                                                getString(R.string.camera_motionTrack_tyoe)),
                                        R.string.system_got, dialogListener);
                                return;
                            } else if (pizInfo.curiseState == 1) {
                                getHelper().showSingleButtonDialog(
                                        String.format(getString(R.string.timelapse_hint_openFailedReason),
                                                getString(R.string.camera_autoCruise_auto)),
                                        R.string.system_got, dialogListener);
                                return;
                            } else if (pizInfo.motionTrackState == 1) {
                                getHelper().showSingleButtonDialog(
                                        String.format(getString(R.string.timelapse_hint_openFailedReason),
                                                getString(R.string.camera_motionTrack_tag)),
                                        R.string.system_got, dialogListener);
                                return;
                            }

                        }


                        // Both durations must have been confirmed at least once, since 0 is the
                        // unset value.
                        if (shootDuration == 0 || videoDuration == 0) {
                            getHelper().showMessageDialog(R.string.timelapse_hint_settingDurationFirst, R.string.ok, dialogListener);
                            return;
                        }
                        // A nonzero left time means the camera is already recording, so no second
                        // start is sent.
                        if (deviceInfo.v1_lapse_left_time == 0) {
                            showLoading();
                            BaseApplication.Companion.getInstance().appComponent.getDeviceManager().startTimelapsedPhotography(uid, String.valueOf(endTime),
                                    String.valueOf(timelapsedTime), new ResultObserver<Boolean>() {
                                        @Override
                                        public void onNext(Boolean result) {
                                            dismissLoading();
                                            if (result) {
                                                // Only after the server side accepts the start is
                                                // the camera told to begin.
                                                sendTimelapsedState(2);
                                            } else {
                                                getHelper().showToast(R.string.timelapse_hint_startFailed);
                                            }
                                        }
                                    });
                        } else {
                            getHelper().showToast(R.string.timelapse_hint_recording);
                        }

                    }

                    @Override
                    public void onError(int errorCode) {
                        dismissLoading();
                        AntsLog.d("TimelapsedSettingFragment", "onError: " + errorCode);
                    }
                }

        );
    }

    /**
     * A nonzero left time means a recording is in progress, so polling starts after 500 ms and the
     * first poll updates the UI. It is public and also runs for the fetched-info path in
     * connectCamera.
     */
    public void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        AntsLog.d("TimelapsedSettingFragment", " onDeviceConnected: .. " + isAdded()
                + " leftTime: " + result.v1_lapse_left_time);
        if (result.v1_lapse_left_time != 0) {
            startPolling(500);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvTimeLapsedTips) {
            if (getActivity() != null) {
                TimelapsedSampleDialogFragment timelapsedSampleDialogFragment = TimelapsedSampleDialogFragment.newInstance();
                timelapsedSampleDialogFragment.show(getFragmentManager());
            }
        } else if (id == R.id.ivTimeLapsedEnable) {

            // The selected state is set by updateUiState, so selected means recording: the button
            // then asks for confirmation, and only the right-hand button stops.
            if (!enableButton.isSelected()) {
                startTimelapse();
            } else {
                getHelper().showConfirmDialog(R.string.timelapse_hint_confirmEnd,
                        R.string.cloud_PCS_setGuide, R.string.timelapse_stopNow, new DialogButtonListener() {
                            @Override
                            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

                            }

                            @Override
                            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                sendTimelapsedState(1);
                            }
                        });
            }
        } else if (id == R.id.llTimelapsedShootDuration) {
            // Durations cannot change during a recording.
            if (!isTimelapseRunning) {
                showShootDurationDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }

        } else if (id == R.id.llTimelapsedVideoDuration) {
            if (!isTimelapseRunning) {
                showVideoDurationDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }

        } else if (id == R.id.btnTimelapsedPhotos) {
            // Opens the time-lapse album route as page type 2 with return enabled.
            ARouter.getInstance()
                    .build("/system/album/timelapsed")
                    .withInt("alertPageType", 2)
                    .withBoolean("canReturn", true)
                    .navigation();
        }
    }


    /**
     * Requires a "uid" argument. initOptions must run here, before onCreateView, because bindViews
     * may call restoreSelection, which reads the option arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        uid = arguments.getString("uid");
        initOptions();
        deviceBean = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().findDevice(uid);
        if (deviceBean == null) return;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devfun_fragment_timelapsed_setting, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Stops polling so no poll runs on the handler after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
    }

    /**
     * connectCamera refreshes deviceBean before the feature check picks which layout to show.
     */
    @Override
    public void onResume() {
        super.onResume();
        connectCamera();

        if (!deviceBean.supportsFeature(DeviceFeature.timelapseSupport)) {
            smartServiceDisableLayout.setVisibility(View.VISIBLE);
            smartServiceEnableLayout.setVisibility(View.GONE);
        } else {
            smartServiceDisableLayout.setVisibility(View.GONE);
            smartServiceEnableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For the shoot picker only, and only when the hour wheel is at 0: minutes 0–9 are scrolled up
     * by 10 − current. For example, 3 scrolls by 7 to land on 10.
     */
    @Override
    public void onConstraintChanged(WheelPickerDialogFragment fragment, WheelView firstWheel, WheelView secondWheel) {
        if (fragment == this.shootDurationDialog) {
            if (firstWheel.getCurrentItem() != 0) {
                return;
            }
            int currentItem = secondWheel.getCurrentItem();
            if (currentItem <= 9) {
                // with 0 hours, keep the minutes at 10 or more
                secondWheel.scroll(10 - currentItem, 500);
            }
        }
    }

    /**
     * Stores the confirmed picker values as the current selection and the duration, keyed by uid,
     * and updates the row text.
     */
    @Override
    public void onConfirm(WheelPickerDialogFragment fragment, List<Integer> values, String timeStr) {
        if (fragment == this.shootDurationDialog) {

            int shootTimeSeconds = toSeconds(values);
            // Caps shooting at 6 hours (21,600 s). [6, 0] is accepted, while [6, 1] (21,660) or
            // [7, 0] (25,200) is refused and nothing is saved.
            if (shootTimeSeconds > 21600) {
                getHelper().showToast(R.string.support_longtime_timelapsed_later);
                return;
            }

            shootDurationSelection = values;
            shootDuration = toSeconds(values);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_SHOOT_DURATION" + uid, shootDuration);
            shootDurationText.setText(formatDuration(shootDuration));
        } else if (fragment == this.videoDurationDialog) {
            videoDurationSelection = values;
            videoDuration = toSeconds(values);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_VIDEO_DURATION" + uid, videoDuration);
            videoDurationText.setText(String.format(Locale.getDefault(), "%d%s", videoDuration,
                    getString(R.string.system_time_second)));
        }
    }

    /**
     * Polling stops here. If a recording is still running on the next onResume, connectCamera and
     * handleDeviceInfo start it again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stopPolling();
    }

    /**
     * Shared listener for the notice dialogs; neither button takes any action here.
     */
    private DialogButtonListener dialogListener = new DialogButtonListener() {
        @Override
        public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

        }

        @Override
        public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
        }
    };
}
