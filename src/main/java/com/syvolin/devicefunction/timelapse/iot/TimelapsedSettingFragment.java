/*
 * A settings screen for a camera timelapse: the user picks a shoot duration on a day/hour/minute
 * wheel and a video length on a seconds wheel, and both are saved per device uid in
 * PreferenceHelper and restored when the view is built. onCreate connects the camera and builds
 * the wheel options, initViews reloads the saved durations, and onConfirm writes each new choice
 * back and rebuilds the allowed video range from the shoot duration. Starting goes from
 * startTimelapse through the device manager to setTimelapseState(2), which begins polling device
 * info every five seconds. Each poll passes the remaining time to updateRecordingState and the
 * progress listener until the device reports zero.
 */
package com.syvolin.devicefunction.timelapse.iot;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.devicefunction.R;
import com.syvolin.devicefunction.widget.WheelView;
import com.syvolin.log.AntsLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own click, wheel-confirm and wheel-scroll listener, so onClick tells sources
 * apart by view id, and onConfirm and onWheelScrolled compare the dialog with the stored dialog
 * references.
 */
public class TimelapsedSettingFragment extends BaseFragment implements
        View.OnClickListener, WheelPickerDialogFragment.ConfirmListener,WheelPickerDialogFragment.WheelScrollListener {

    private TextView shootDurationText;
    private TextView remindedTimeText;
    private TextView videoDurationText;
    private TextView enableButton;
    private TextView shootDurationLabel;
    private TextView videoDurationLabel;
    /**
     * Highest hour on the shoot wheel: 23 for devices with the lapse_video capability and 12
     * otherwise. initWheelOptions sets it before it builds hourOptions.
     */
    private int hourLimit = 12;

    private List<String[]> shootDurationColumns;
    /**
     * Indexes for the day, hour and minute columns. Each option list starts at "0" and counts up
     * by one, so an index equals the value it shows.
     */
    private List<Integer> shootDurationSelection;

    private List<String[]> videoDurationColumns;
    /**
     * One-item list holding the index of the chosen second in secondOptions, or -1 when the stored
     * video length is not among the current options.
     */
    private List<Integer> videoDurationSelection;

    /**
     * Chosen shoot and video lengths in seconds. Zero means not set yet, and startTimelapse then
     * asks the user to set the durations first.
     */
    private int shootDurationSeconds;
    private int videoDurationSeconds;

    private String[] dayOptions;
    private String[] hourOptions;
    private String[] minuteOptions;
    /**
     * Video lengths in seconds as strings, rebuilt by rebuildVideoOptions whenever the shoot
     * duration changes.
     */
    private String[] secondOptions;

    private AntsCamera camera;

    /**
     * Set from camera replies in setTimelapseState and updateRecordingState. While it is true,
     * tapping a duration row only shows a toast.
     */
    private boolean isTimelapseRunning;
    /**
     * Guards the poll loop: startPolling does nothing while it is set, and pollAgainLater
     * reschedules only while it is set. A reply that arrives after stopPolling therefore ends the
     * loop.
     */
    private boolean isPolling;
    /**
     * Built with the no-argument constructor, so it runs pollRunnable on the looper of the thread
     * that created the fragment.
     */
    private final Handler pollHandler = new Handler();
    protected String deviceUid;
    protected DeviceStatus device;
    private TimelapseProgressListener progressListener;
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollProgress();
        }
    };
    private WheelPickerDialogFragment shootDurationDialog;
    private WheelPickerDialogFragment videoDurationDialog;
    /**
     * Buttons that do nothing, for the single-button and message dialogs in startTimelapse, which
     * need a listener but take no action when dismissed.
     */
    private DialogButtonListener dialogListener = new DialogButtonListener() {
        @Override
        public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

        }

        @Override
        public void onDialogRightBtnClick(SimpleDialogFragment fragment) {

        }
    };

    /**
     * Receives the remaining timelapse time.
     */
    public interface TimelapseProgressListener {
        void onLeftTimeChanged(int leftTime);
    }

    // Resets the video duration to the first option when it lies outside the current options
    private void clampVideoDuration() {
        // The bounds are the first and last strings of secondOptions, so this must run after
        // rebuildVideoOptions. Example: a 10 s video with a new shoot duration of 2 days (172800
        // s) gives options 20..60, so the length becomes 20, the index 0, and the preference and
        // label are updated.
        if(!(videoDurationSeconds >= Integer.parseInt(secondOptions[0]) && videoDurationSeconds <= Integer.parseInt(secondOptions[secondOptions.length - 1]))) {
            videoDurationSeconds = Integer.parseInt(secondOptions[0]);
            videoDurationSelection = Collections.singletonList(findIndex(videoDurationSeconds + "", secondOptions));
            PreferenceHelper.getInstance().putInt("TIMELAPSED_VIDEO_DURATION" + deviceUid, videoDurationSeconds);
            videoDurationText.setText(String.format(Locale.getDefault(), "%d%s", videoDurationSeconds, getString(R.string.system_time_second)));
        }
    }

    /**
     * Reads device, so onCreate calls initCamera first. A null device falls back to the 12-hour
     * limit.
     */
    private void initWheelOptions() {
        if (device != null && device.hasCapability("lapse_video")) {
            hourLimit = 23;
        } else {
            hourLimit = 12;
        }
        // Days run 0 to 7, hours 0 to hourLimit and minutes 0 to 59, and each option is its own
        // number as a string.
        dayOptions = new String[8];
        for (int i = 0; i <= 7; i++) {
            dayOptions[i] = String.valueOf(i);
        }
        hourOptions = new String[hourLimit + 1];
        for (int i = 0; i <= hourLimit; i++) {
            hourOptions[i] = String.valueOf(i);
        }
        minuteOptions = new String[60];
        for (int i = 0; i < 60; i++) {
            minuteOptions[i] = String.valueOf(i);
        }
        shootDurationColumns = Arrays.asList(dayOptions, hourOptions, minuteOptions);
        // The default shoot selection is 0 days, 2 hours, 0 minutes. The rebuildVideoOptions call
        // below replaces the video index set here with a lookup of videoDurationSeconds.
        shootDurationSelection = Arrays.asList(0, 2, 0);
        videoDurationSelection = Collections.singletonList(18);

        rebuildVideoOptions();
    }

    private void rebuildVideoOptions() {
        // From 12 hours (43200 s) up, the video may last from shoot/8640 to shoot/1440 seconds: 5
        // to 30 for 43200 s, 10 to 60 for one day (86400 s) and 70 to 420 for seven days. Shorter
        // shoots get the fixed range 5 to 30, which is 26 options.
        if(shootDurationSeconds >= 43200) {
            int minVideoSeconds = shootDurationSeconds / 8640;
            int maxVideoSeconds = shootDurationSeconds / 1440;
            secondOptions = new String[maxVideoSeconds - minVideoSeconds + 1];
            for (int i = 0; i < secondOptions.length; i++) {
                secondOptions[i] = String.valueOf(i + minVideoSeconds);
            }
        } else {
            secondOptions = new String[30 - 5 + 1];
            for (int i = 0; i < secondOptions.length; i++) {
                secondOptions[i] = String.valueOf(i + 5);
            }
        }
        videoDurationColumns = Collections.singletonList(secondOptions);
        // Index of the current video length in the new options. It is -1 when the length is not
        // among them, and clampVideoDuration then resets it.
        videoDurationSelection = Collections.singletonList(findIndex(videoDurationSeconds + "", secondOptions));
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and shows only the largest units. 90061
     * s gives 1 day 1 hour 1 minute and 3720 s gives 1 hour 2 minutes. Seconds appear only below
     * one minute, such as 45 s. The reminded-time text follows after a space.
     */
    private String formatRemindedTime(int seconds) {
        int d = seconds / 86400;
        int h = (seconds % 86400) / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) {
            sb.append(String.format(Locale.getDefault(), "%d%s%d%s%d%s", d, getString(R.string.system_time_day), h, getString(R.string.system_time_hour), m, getString(R.string.system_time_minute)));
        } else if (h > 0) {
            sb.append(String.format(Locale.getDefault(), "%d%s%d%s", h, getString(R.string.system_time_hour), m, getString(R.string.system_time_minute)));
        } else if (m > 0) {
            sb.append(String.format(Locale.getDefault(), "%d%s", m, getString(R.string.system_time_minute)));
        } else {
            sb.append(String.format(Locale.getDefault(), "%d%s", s, getString(R.string.system_time_second)));
        }
        sb.append(" ");
        sb.append(getString(R.string.camera_player_timelapsed_reminded_time));
        return sb.toString();
    }

    /**
     * Turns the saved shoot duration back into wheel indexes. Example: 93600 s is 1 day, 2 hours
     * and 0 minutes, which gives indexes 1, 2, 0. An hour above hourLimit, such as 13 on a 12-hour
     * device, is not found and yields -1.
     */
    private void restoreSelections() {
        int shootDurationSeconds = this.shootDurationSeconds;
        int shootDurationDays = shootDurationSeconds / 86400;
        int shootDurationHours = (shootDurationSeconds % 86400) / 3600;
        int shootDurationMinutes = (shootDurationSeconds % 3600) / 60;
        int shootDurationDayIndex = findIndex(shootDurationDays + "", dayOptions);
        int shootDurationHourIndex = findIndex(shootDurationHours + "", hourOptions);
        int shootDurationMinuteIndex = findIndex(shootDurationMinutes + "", minuteOptions);
        shootDurationSelection = Arrays.asList(shootDurationDayIndex, shootDurationHourIndex, shootDurationMinuteIndex);
        rebuildVideoOptions();
    }

    /**
     * Works like formatRemindedTime but never shows seconds, so anything under a minute prints as
     * 0 minutes. 7200 s prints as 2 hours 0 minutes.
     */
    private String formatDuration(int seconds) {
        int d = seconds / 86400;
        int h = (seconds % 86400) / 3600;
        int m = (seconds % 3600) / 60;
        if (d > 0) {
            return String.format(Locale.getDefault(), "%d%s%d%s%d%s", d, getString(R.string.system_time_day), h, getString(R.string.system_time_hour), m, getString(R.string.system_time_minute));
        } else if (h > 0) {
            return String.format(Locale.getDefault(), "%d%s%d%s", h, getString(R.string.system_time_hour), m, getString(R.string.system_time_minute));
        }
        return String.format(Locale.getDefault(), "%d%s", m, getString(R.string.system_time_minute));
    }

    /**
     * Chooses a layout by matching the selection size against the column lists: three shoot
     * columns, two hour/minute columns, or the single video column. Example: shoot indexes 0, 2, 0
     * give (0*1440 + 2*60 + 0)*60 = 7200 s, and video index 0 in 5..30 gives 5. Any other shape
     * returns 0.
     */
    private int selectionToSeconds(List<Integer> selection) {
        int seconds = 0;
        if(selection != null && selection.size() == 3 && shootDurationColumns != null && shootDurationColumns.size() == 3) {
            int d = Integer.parseInt(dayOptions[selection.get(0)]);
            int h = Integer.parseInt(hourOptions[selection.get(1)]);
            int m = Integer.parseInt(minuteOptions[selection.get(2)]);
            seconds = (d * 24 * 60 + h * 60 + m) * 60;
        } else if(selection != null && selection.size() == 2 && shootDurationColumns != null && shootDurationColumns.size() == 2) {
            int h = Integer.parseInt(hourOptions[selection.get(0)]);
            int m = Integer.parseInt(minuteOptions[selection.get(1)]);
            seconds = (h * 60 + m) * 60;
        } else if(selection != null && selection.size() == 1&& videoDurationColumns != null && videoDurationColumns.size() == 1) {
            seconds = Integer.parseInt(secondOptions[selection.get(0)]);
        }
        AntsLog.d("TimelapsedSettingFragment"," secondsStr: " + seconds);
        return seconds;
    }

    /**
     * One poll: reconnects the camera if needed, asks for device info and reads
     * v1_lapse_left_time. Zero ends the loop, while any other value or an error schedules the next
     * poll. The loop therefore runs until the device reports zero or stopPolling is called.
     */
    private void pollProgress() {
        AntsLog.d("TimelapsedSettingFragment","getTimelapsedProgress  ");
        AntsLog.d("getDeviceInfo","----------------- 7 ");
        if (camera == null || !camera.isConnected()) {
            initCamera();
        }
        AntsLog.d("getDeviceInfo","----------------- 8 ");
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                AntsLog.d("getDeviceInfo","----------------- 9 ");
                if (sMsgAVIoctrlDeviceInfoResp != null) {
                    AntsLog.d("getDeviceInfo","----------------- 10 ");
                    AntsLog.d("TimelapsedSettingFragment", "v1_lapse_left_time: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    if (sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time == 0) {
                        // stopPolling already switches the UI to idle, and the
                        // updateRecordingState call below repeats that with the same zero.
                        stopPolling();
                        // onTimelapseStopped is called only when the per-device started flag saved
                        // by setTimelapseState(2) is present.
                        if (PreferenceHelper.getInstance().getBoolean("pref_key_timelapsed" + deviceUid, false)) {
                            onTimelapseStopped();
                        }
                    }else {
                        AntsLog.d("getDeviceInfo","----------------- 11 ");
                        pollAgainLater();
                    }
                    // The same left time drives the UI and the listener, whether the run has ended
                    // or is still going.
                    updateRecordingState(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    if (progressListener != null) {
                        progressListener.onLeftTimeChanged(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    }
                }
            }

            @Override
            public void onError(int error) {
                AntsLog.d("TimelapsedSettingFragment", "onError: " + error);
                pollAgainLater();
            }
        });

    }

    /** The next poll, 5 seconds on, while polling is on; a poll already waiting is replaced. */
    private void pollAgainLater() {
        if (isPolling) {
            pollHandler.removeCallbacks(pollRunnable);
            pollHandler.postDelayed(pollRunnable, 5 * 1000);
        }
    }

    private void onTimelapseStopped() {
    }

    /**
     * Linear search by string equality. Returns the first matching index, or -1 when nothing
     * matches.
     */
    private int findIndex(String value, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the uid that newInstance stored in the arguments, looks up the device, and converts it
     * to a P2P device and then an AntsCamera before connecting. When no device is found it returns
     * early and leaves device and camera as they were.
     */
    private void initCamera() {
        deviceUid = getArguments().getString("uid");
        device = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().findDevice(deviceUid);
        if(device == null) {
            return;
        }
        P2PDevice p2PDevice = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().toP2PDevice(device);
        camera = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().toAntsCamera(p2PDevice);
        camera.connect();
    }

    /**
     * deviceUid is part of every preference key read here, so initCamera must already have set it
     * in onCreate.
     */
    private void initViews(View view) {
        view.findViewById(R.id.tvTimeLapsedTips).setOnClickListener(this);
        enableButton = view.findViewById(R.id.ivTimeLapsedEnable);
        enableButton.setOnClickListener(this);

        view.findViewById(R.id.llTimelapsedShootDuration).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedVideoDuration).setOnClickListener(this);

        remindedTimeText = view.findViewById(R.id.tvTimelapsedRemindedTime);
        shootDurationText = view.findViewById(R.id.tvShootTimeSelect);
        videoDurationText = view.findViewById(R.id.tvTimelapsedSelect);
        enableButton = view.findViewById(R.id.ivTimeLapsedEnable);
        shootDurationLabel = view.findViewById(R.id.tvShootTimeLabel);
        videoDurationLabel = view.findViewById(R.id.tvTimelapsedLabel);
        view.findViewById(R.id.btnTimelapsedPhotos).setOnClickListener(this);



        // Zero is the default for a missing key, so it means nothing has been saved for this
        // device.
        shootDurationSeconds =  PreferenceHelper.getInstance().getInt("TIMELAPSED_SHOOT_DURATION" + deviceUid, 0);
        videoDurationSeconds =  PreferenceHelper.getInstance().getInt("TIMELAPSED_VIDEO_DURATION" + deviceUid, 0);

        // Wheel indexes are restored only when both values are saved, but each label is filled on
        // its own.
        if(shootDurationSeconds != 0 && videoDurationSeconds != 0) {
            restoreSelections();
        }

        if(shootDurationSeconds != 0)
            shootDurationText.setText(formatDuration(shootDurationSeconds));

        if(videoDurationSeconds != 0)
            videoDurationText.setText(String.format(Locale.getDefault(), "%d%s", videoDurationSeconds, getString(R.string.system_time_second)));

    }

    /**
     * initCamera reads the uid stored here under "uid" when onCreate runs.
     */
    public static TimelapsedSettingFragment newInstance(String uid) {
        TimelapsedSettingFragment fragment = new TimelapsedSettingFragment();
        Bundle args = new Bundle();
        args.putString("uid",uid);
        fragment.setArguments(args);
        return fragment;
    }

    // state 2 starts the timelapse, any other value stops it
    private void setTimelapseState(int state) {
        // Sends the state to the camera and changes local state only on the reply. With a null
        // camera nothing happens, and a failed command only hides the loading indicator.
        if (camera != null) {
            showLoading();
            camera.getCommandHelper().setTimelapsedState(state, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                    AntsLog.d("TimelapsedSettingFragment", " sMsgAVIoctrlDeviceInfoResp: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    AntsLog.d("getDeviceInfo", " sMsgAVIoctrlDeviceInfoResp: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);

                    // Starting schedules the first poll 500 ms later and saves the per-device
                    // started flag that pollProgress checks.
                    if (state == 2) {
                        isTimelapseRunning = true;
                        startPolling(500);
                        PreferenceHelper.getInstance().putBoolean("pref_key_timelapsed" + deviceUid, true);
                    } else {
                        isTimelapseRunning = false;
                        stopPolling();
                        onTimelapseStopped();
                        // Stopping also tells the device manager to stop the run, passing the
                        // string "5". Its result only hides the loading indicator again.
                        BaseApplication.Companion.getInstance().appComponent.getDeviceManager().stopTimelapsedPhotography(deviceUid, "5", new ResultObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {
                                AntsLog.d("TimelapsedSettingFragment", " stopTimelapsedPhotographyByUID: " + aBoolean);
                                dismissLoading();
                            }
                        });
                    }
                    dismissLoading();
                    // The left time in the reply sets the controls, so a stop reply that reports
                    // zero returns the screen to idle.
                    updateRecordingState(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    if (progressListener != null) {
                        progressListener.onLeftTimeChanged(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    }
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.d("TimelapsedSettingFragment", " failed");
                }
            });
        }
    }

    /**
     * The dialog is stored so that onConfirm and onWheelScrolled can recognise it. This fragment
     * is both its confirm and its scroll listener, while the video dialog gets no scroll listener.
     */
    private void showShootDurationDialog() {
        WheelPickerDialogFragment dialog = new WheelPickerDialogFragment();
        dialog.setDisplayItems(shootDurationColumns);
        dialog.setSelectedIndexes(shootDurationSelection);
        dialog.setLabels(Arrays.asList(
                getString(R.string.system_time_day),
                getString(R.string.system_time_hour),
                getString(R.string.system_time_minute)
        ));
        dialog.setConfirmListener(this);
        dialog.setShowRepeatDay(false);
        dialog.setWheelListener(this);
        dialog.setCyclic(false);
        dialog.setBottomButton(false);
        shootDurationDialog = dialog;
        dialog.show(getFragmentManager(), "shootDurationDialog");
    }

    /**
     * Shows the current secondOptions and videoDurationSelection, so these reflect the last
     * rebuildVideoOptions run for the latest shoot duration.
     */
    private void showVideoDurationDialog() {
        WheelPickerDialogFragment dialog = new WheelPickerDialogFragment();
        dialog.setDisplayItems(videoDurationColumns);
        dialog.setSelectedIndexes(videoDurationSelection);
        dialog.setLabels(Collections.singletonList(getString(R.string.system_time_second)));
        dialog.setConfirmListener(this);
        dialog.setShowRepeatDay(false);
        dialog.setCyclic(false);
        dialog.setBottomButton(false);
        videoDurationDialog = dialog;
        dialog.show(getFragmentManager(), "timelapsedDurationDialog");
    }

    /**
     * The first poll runs after delayMs, and pollAgainLater spaces the later ones five seconds
     * apart.
     */
    private void startPolling(long delayMs) {
        AntsLog.d("TimelapsedSettingFragment", "startPollingRunnable isPolling： " + isPolling);
        if (isPolling) return;
        pollHandler.postDelayed(pollRunnable, delayMs);
        isPolling = true;
    }

    /**
     * Resets the UI to idle, drops every pending message in pollHandler and clears the flag. When
     * not polling it returns at once, so the repeated calls from onDestroy and onSaveInstanceState
     * have no effect.
     */
    private void stopPolling() {
        AntsLog.d("TimelapsedSettingFragment", "stopPollingRunnable isPolling： " + isPolling);
        if (!isPolling) return;
        updateRecordingState(0);
        pollHandler.removeCallbacksAndMessages(null);
        isPolling = false;
    }

    private void updateRecordingState(int leftTime) {
        // Returns early when the fragment is not attached, because its views may not exist then.
        if (!this.isAdded() || this.isDetached() ) {
            AntsLog.d("TimelapsedSettingFragment", " fragment is detached");
            return;
        }
        // A zero left time shows the idle state. Any other value locks the duration rows and turns
        // the button into Stop, and the remaining time is shown only when it is positive.
        if (leftTime== 0) {
            isTimelapseRunning = false;
            remindedTimeText.setVisibility(View.GONE);
            remindedTimeText.setText("");
            enableButton.setSelected(false);
            enableButton.setText(R.string.system_camera_record);
            shootDurationLabel.setEnabled(true);
            shootDurationText.setEnabled(true);
            videoDurationLabel.setEnabled(true);
            videoDurationText.setEnabled(true);
        } else {
            enableButton.setSelected(true);
            enableButton.setText(R.string.system_stop);
            shootDurationLabel.setEnabled(false);
            shootDurationText.setEnabled(false);
            videoDurationLabel.setEnabled(false);
            videoDurationText.setEnabled(false);
            if (leftTime > 0) {
                remindedTimeText.setText(formatRemindedTime(leftTime));
                remindedTimeText.setVisibility(View.VISIBLE);
            } else {
                remindedTimeText.setVisibility(View.GONE);
            }
            isTimelapseRunning = true;
        }

    }

    /**
     * Takes a device-info reply received elsewhere. When a run is in progress (left time not
     * zero), polling starts 500 ms later; otherwise nothing happens.
     */
    public void onDeviceConnected(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (deviceInfo != null) {
            if (deviceInfo.v1_lapse_left_time != 0) {
                AntsLog.d("TimelapsedSettingFragment", " onDeviceConnected: .. " + this.isAdded() + " leftTime: " + deviceInfo.v1_lapse_left_time);
                startPolling(500);
            }
        }
    }

    /**
     * The listener receives every left time from pollProgress and setTimelapseState. Passing null
     * stops the notifications.
     */
    public void setProgressListener(TimelapseProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void onConfirm(WheelPickerDialogFragment dialog, List<Integer> selection, String result) {
        if (dialog == shootDurationDialog) {
            // When the shoot dialog's right button shows the subscribe text, confirming opens the
            // purchase page and leaves the durations unchanged.
            if(getString(R.string.do_subcribe).equals(dialog.getRightButtonText())) {
                CloudRepository.getInstance().openPurchasePage();
                return;
            }
            // shootDurationSelection becomes the same list object as selection, so the set calls
            // below also change what selectionToSeconds reads afterwards.
            shootDurationSelection = selection;
            DeviceCloudInfo deviceCloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(device.getDeviceName());
            boolean cloudServiceValid = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind();
            // Without an active cloud service the shoot duration is limited to 12 hours
            if (device.hasCapability("lapse_video") && !cloudServiceValid) {
                if(selection != null && selection.size() == 3 && shootDurationColumns != null && shootDurationColumns.size() == 3) {
                    // More than 12 hours means any day, an hour index above 12, or exactly 12 with
                    // nonzero minutes. Because index equals value, 1 day 3 hours 15 minutes
                    // becomes 0, 12, 0, which is 43200 s.
                    if (selection.get(0) != 0 || selection.get(1) > 12 || (selection.get(1) == 12 && selection.get(2) != 0)) {
                        shootDurationSelection.set(0, 0);
                        shootDurationSelection.set(1, 12);
                        shootDurationSelection.set(2, 0);
                    }
                } else if(selection != null && selection.size() == 2) {
                    // In the two-column layout, only the last hour with nonzero minutes is cut
                    // back to 12 hours and 0 minutes.
                    if(shootDurationColumns != null && shootDurationColumns.size() == 2 && selection.get(0) ==  hourOptions.length - 1 && selection.get(1) != 0) {
                        shootDurationSelection.set(0, 12);
                        shootDurationSelection.set(1, 0);
                    }
                }

            }
            shootDurationSeconds = selectionToSeconds(selection);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_SHOOT_DURATION" + deviceUid, shootDurationSeconds);
            shootDurationText.setText(formatDuration(shootDurationSeconds));
            // Rebuild first, then clamp: a shoot duration of 12 hours or more changes the allowed
            // video range, and the current video length is reset if it falls outside that range.
            rebuildVideoOptions();
            clampVideoDuration();
        } else if (dialog == videoDurationDialog) {
            // The video choice is stored as picked, since the wheel only offers values from
            // secondOptions.
            videoDurationSelection = selection;
            videoDurationSeconds = selectionToSeconds(selection);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_VIDEO_DURATION" + deviceUid, videoDurationSeconds);
            videoDurationText.setText(String.format(Locale.getDefault(), "%d%s", videoDurationSeconds, getString(R.string.system_time_second)));

        }
    }

    @Override
    public void onWheelScrolled(WheelPickerDialogFragment dialog, List<WheelView> wheelViews) {
        if(!isAdded()) return;
        // Runs while the shoot wheels move. It shows a red warning when the choice passes 12 hours
        // for an online lapse_video device without a bound, in-service cloud plan, and it moves
        // the wheels to keep the duration between 10 minutes and 7 days.
        if(dialog == shootDurationDialog ) {
            DeviceCloudInfo deviceCloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(device.getDeviceName());
            boolean cloudServiceValid = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind();
            if (device.isOnline() && device.hasCapability("lapse_video") && !cloudServiceValid &&
                    (wheelViews.get(0).getCurrentItem() > 0 || wheelViews.get(1).getCurrentItem() > 12 || (wheelViews.get(1).getCurrentItem() == 12 && wheelViews.get(2).getCurrentItem() != 0))) {
                dialog.setCenterText(getString(R.string.timelapsed_ex_unsubcribe_warn));
                dialog.setCenterTextColor(Color.parseColor("#ffe42749"));
                dialog.setCenterTextVisibility(View.VISIBLE);
            } else {
                dialog.setCenterTextVisibility(View.GONE);
            }

            // At seven days, hours and minutes are scrolled back to zero
            if(wheelViews.get(0).getCurrentItem() == 7 ) {
                wheelViews.get(1).scroll(-wheelViews.get(1).getCurrentItem(), 10);
                wheelViews.get(2).scroll(-wheelViews.get(2).getCurrentItem(), 10);
            }

            // At 0 days and 0 hours the minute wheel is scrolled up to 10, which makes 10 minutes
            // the shortest shoot. For example, minute index 4 is scrolled forward by 6 items.
            if(wheelViews.get(0).getCurrentItem() == 0 &&  wheelViews.get(1).getCurrentItem() == 0) {
                if(wheelViews.get(2).getCurrentItem() <= 9) {
                    wheelViews.get(2).scroll(10 - wheelViews.get(2).getCurrentItem(), 10);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTimeLapsedTips) {
            if (getActivity() != null) {
                TimelapsedSampleDialogFragment.newInstance().show(this.getFragmentManager());
            }
        } else if (v.getId() == R.id.ivTimeLapsedEnable) {
            AntsLog.d("TimeLapsed", "----------------- 1");
            // The enable button's selected state, which updateRecordingState sets, decides between
            // starting a run and asking to stop it.
            if (!enableButton.isSelected()) {
                AntsLog.d("TimeLapsed", "----------------- 2");
                startTimelapse();
            } else {
                AntsLog.d("TimeLapsed", "----------------- 3");
                getHelper().showConfirmDialog( R.string.timelapse_hint_confirmEnd,
                        R.string.cloud_PCS_setGuide,
                        R.string.timelapse_stopNow,
                        new DialogButtonListener() {
                            @Override
                            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                // Confirming sends state 1, which stops the run.
                                setTimelapseState(1);
                            }

                            @Override
                            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

                            }
                        });
            }
        } else if (v.getId() == R.id.llTimelapsedShootDuration) {
            // The durations cannot be changed while a run is active.
            if (!isTimelapseRunning) {
                showShootDurationDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }
        } else if (v.getId() == R.id.llTimelapsedVideoDuration) {
            if (!isTimelapseRunning) {
                showVideoDurationDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }
        } else if (v.getId() == R.id.btnTimelapsedPhotos) {
            // Opens the timelapse album route with page type 2 and returning allowed.
            ARouter.getInstance()
                    .build("/system/album/timelapsed")
                    .withInt("alertPageType",2)
                    .withBoolean("canReturn",true)
                    .navigation();
        }
    }


    private void startTimelapse() {
        // Checks in order that a camera exists, that the shoot duration fits the cloud plan, that
        // the PTZ is neither cruising nor tracking, that both durations are set and that the
        // device reports no run in progress. Only then is the device manager asked to start, and
        // on success setTimelapseState(2) is sent to the camera.
        if(camera == null) return;
        AntsLog.d("TimeLapsed", "----------------- 4");
        DeviceCloudInfo deviceCloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(device.getDeviceName());
        boolean cloudServiceValid = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind();
        // Without a valid cloud plan, a lapse_video device cannot shoot for more than 12 hours, so
        // the picker opens again instead of starting.
        if(device.hasCapability("lapse_video") && (!cloudServiceValid)&& shootDurationSeconds > 43200) {
            showShootDurationDialog();
            return;
        }
        AntsLog.d("TimeLapsed", "----------------- 5");
        showLoading();
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                AntsLog.d("TimeLapsed", "----------------- 6");
                // End time in Unix seconds: now plus the shoot duration. shootDurationSeconds *
                // 1000 is int arithmetic, and even 7 days 23 hours 59 minutes (691140 s) gives
                // 691,140,000, below the int limit of 2,147,483,647.
                long endTime = (System.currentTimeMillis() + shootDurationSeconds * 1000) / 1000;
                int timelapsedTime = videoDurationSeconds;
                AntsLog.d("TimelapsedSettingFragment", "obj: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time + " endTime: " + endTime + " timelapsedTime: " + timelapsedTime);
                dismissLoading();
                SMsgAVIoctrlPTZInfoResp pizInfo = sMsgAVIoctrlDeviceInfoResp.pizInfo;
                if (pizInfo != null) {
                    // Cruise and motion tracking each block a start. The message names whichever
                    // is on, and a different text is used when both are on.
                    if (pizInfo.curiseState == 1 && pizInfo.motionTrackState == 1) {
                        getHelper().showSingleButtonDialog(String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tyoe)),
                                R.string.system_got, dialogListener);
                        return;
                    } else if (pizInfo.curiseState == 1) {
                        getHelper().showSingleButtonDialog(String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_autoCruise_auto)), R.string.system_got, dialogListener);
                        return;
                    } else if (pizInfo.motionTrackState == 1) {
                        getHelper().showSingleButtonDialog(String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tag)), R.string.system_got, dialogListener);
                        return;
                    }
                }

                if (shootDurationSeconds != 0 && videoDurationSeconds != 0) {
                    // A nonzero left time means the device is already recording, so only a toast
                    // is shown.
                    if (sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time == 0) {
                        showLoading();
                        BaseApplication.Companion.getInstance().appComponent.getDeviceManager().startTimelapsedPhotography(
                                deviceUid, endTime + "", timelapsedTime+"", new ResultObserver<Boolean>() {
                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        dismissLoading();
                                        if(aBoolean) {
                                            setTimelapseState(2);
                                        } else {
                                            getHelper().showToast(R.string.timelapse_hint_startFailed);
                                        }
                                    }
                                }
                        );
                    } else {
                        getHelper().showToast(R.string.timelapse_hint_recording);
                    }
                } else {
                    getHelper().showMessageDialog(R.string.timelapse_hint_settingDurationFirst,
                            R.string.ok, dialogListener);
                }

            }

            @Override
            public void onError(int error) {
                AntsLog.d("TimelapsedSettingFragment", "onError: " + error);
                dismissLoading();
                getHelper().showToast(R.string.timelapse_hint_startFailed);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initCamera must run before initWheelOptions, which reads the device's capability to
        // choose the hour limit.
        initCamera();
        AntsLog.d("TimelapsedSettingFragment", "---------------------TimelapsedSettingFragment------ onCreate");
        initWheelOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.devfun_fragment_timelapsed_setting, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling so that no more device-info requests are sent once the fragment is gone.
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Polling also stops here. Only setTimelapseState(2) or onDeviceConnected start it again.
        stopPolling();
    }
}
