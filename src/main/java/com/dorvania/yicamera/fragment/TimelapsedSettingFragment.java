/*
 * Lets the user pick a time-lapse shoot duration in hours and minutes and an output video length
 * in seconds, saves both per device uid, and starts or stops a time-lapse on the camera while
 * following its countdown. Starting runs startRecording, which fetches fresh device info, checks
 * the PTZ modes and settings, calls the server start API and then sendTimelapseState(2), which
 * begins polling. Stopping goes through a confirmation dialog to sendTimelapseState(1), then the
 * server stop API. pollProgress asks the camera every 5 seconds and passes the remaining time to
 * updateRecordingState, which switches the controls between idle and recording. onCreate must run
 * before onCreateView, because initViews needs uid and the option arrays.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.smartservice.ServiceManager;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.HttpClient;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.network.ResultCallback;
import com.syvolin.devicefunction.timelapse.iot.TimelapsedSampleDialogFragment;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.TimelapseStopEvent;
import com.syvolin.base.event.RecordStateEvent;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.syvolin.devicefunction.widget.WheelView;

/**
 * Fragment that is both the click handler for its rows and the confirm and wheel listener for the
 * two picker dialogs; it tells the dialogs apart by comparing references.
 */
public class TimelapsedSettingFragment extends BaseFragment implements View.OnClickListener, WheelPickerDialogFragment.OnConfirmListener, WheelPickerDialogFragment.OnWheelChangeListener {

    private static final String TAG = "TimelapsedSettingFragment";
    /**
     * Device uid taken from the fragment arguments; it is appended to every preference key so
     * settings are kept separately per camera.
     */
    protected String uid;
    protected DeviceInfo deviceInfo;
    protected AntsCamera camera;

    /**
     * Two option groups, hours then minutes, for the shoot-duration picker; parseSeconds relies on
     * this size of 2.
     */
    private List<String[]> timeOptions;
    /**
     * One option group of 5 to 30 seconds for the video-length picker; parseSeconds relies on this
     * size of 1.
     */
    private List<String[]> secondOptions;
    /**
     * Kept so onConfirmed and onWheelSelected can tell by identity which picker sent the callback.
     */
    private WheelPickerDialogFragment shootDurationDialog;
    private WheelPickerDialogFragment videoDurationDialog;

    /**
     * Wheel indexes, not values, given to the picker as its initial position; they are replaced by
     * the confirmed list.
     */
    private List<Integer> shootDurationSelection;
    private List<Integer> videoDurationSelection;
    private TextView remindedTimeView;
    private TextView videoDurationView;
    private TextView shootDurationView;
    private TextView enableView;
    private TextView shootTimeLabelView;
    private TextView timelapsedLabelView;
    private TextView subscribeView;
    private LinearLayout smartServiceDisableLayout;
    private RelativeLayout smartServiceEnableLayout;

    /**
     * Shoot duration in seconds; 0 means not chosen yet, and startRecording refuses to start while
     * it is 0.
     */
    private int shootDurationSeconds;
    /**
     * Video length in seconds; 0 means not chosen yet, and blocks starting just like a zero shoot
     * duration.
     */
    private int videoDurationSeconds;
    private String[] hourOptions;
    private String[] minuteOptions;
    private String[] secondsOptions;

    private boolean polling; // polling flag
    private boolean recording; // recording flag
    /**
     * Runs progressRunnable later; stopPolling clears every pending callback on it, not just one.
     */
    private Handler handler = new Handler();
    /**
     * Counts disconnected polls in a row; pollProgress stops polling once it passes 2.
     */
    private int retryCount;
    private int lapseMode = 0;
    /**
     * Server task id used only by the new API to stop the task; read from preferences in onCreate
     * and replaced when a task is created.
     */
    private String timelapsedTaskId;
    /**
     * Chooses between the task-based server calls and the uid-based ones; set in onCreate.
     */
    private boolean useNewApi = false;

    /**
     * Re-entry point for each poll; pollProgress posts it again itself, so one posting keeps the
     * loop going until stopPolling removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            pollProgress();
        }
    };

    /**
     * No-op buttons for the info and warning dialogs in startRecording, which only need to be
     * dismissed.
     */
    private DialogButtonListener dialogListener = new DialogButtonListener() {
        @Override
        public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {

        }

        @Override
        public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {

        }
    };

    /**
     * Formats a millisecond span as hours and minutes on a 24-hour clock. UTC is set so that a
     * span counted from the epoch prints with no time-zone shift; 3,600,000 ms gives "01:00".
     * Spans of a day or more wrap around.
     */
    public static String formatClock(long timeMs) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(timeMs);
    }

    /**
     * Builds the picker options: hours 0 to 12 and minutes 0 to 59, so each index equals its
     * value, and seconds 5 to 30, so index i is value 5 + i. The default shoot selection (2, 0)
     * means 2 hours 0 minutes. The default video index 18 means 23 seconds.
     */
    private void initOptions() {
        hourOptions = new String[13];//0-12
        for (int i = 0; i < 13; i++) {
            hourOptions[i] = String.valueOf(i);
        }
        minuteOptions = new String[60];//0-59
        for (int i = 0; i < 60; i++) {
            minuteOptions[i] = String.valueOf(i);
        }
        timeOptions = Arrays.asList(hourOptions, minuteOptions);
        shootDurationSelection = Arrays.asList(2, 0);
        secondsOptions = new String[26];//5-30
        for (int i = 0; i < 26; i++) {
            secondsOptions[i] = String.valueOf(5 + i);
        }
        secondOptions = Collections.singletonList(secondsOptions);
        videoDurationSelection = Collections.singletonList(18);
    }

    /**
     * Turns the saved durations back into wheel indexes. A shoot duration of 5400 s gives hour 1
     * and minute 30, so indexes (1, 30). A 10 s video gives index 5. A value with no matching
     * option gives index -1.
     */
    private void restoreSelection() {
        int hour = shootDurationSeconds / 3600;
        int minute = shootDurationSeconds % 3600 / 60;
        // Matching by string works because the option arrays hold plain String.valueOf values with
        // no padding.
        int hourIndex = indexOfOption("" + hour, hourOptions);
        int minuteIndex = indexOfOption("" + minute, minuteOptions);
        int secondsIndex = indexOfOption("" + videoDurationSeconds, secondsOptions);

        shootDurationSelection = Arrays.asList(hourIndex, minuteIndex);
        videoDurationSelection = Collections.singletonList(secondsIndex);
    }

    /**
     * Shows hours only when there is at least one. 5400 s reads as 1 hour and 30 minutes; 600 s
     * reads as 10 minutes alone. Any leftover seconds are dropped.
     */
    private String formatDurationText(int duration) {
        int hour = duration / 3600;
        int minute = duration % 3600 / 60;
        String time;
        if (hour > 0) {
            time = String.format(Locale.getDefault(), "%d%s%d%s", hour, getString(R.string.system_time_hour), minute, getString(R.string.system_time_minute));
        } else {
            time = String.format(Locale.getDefault(), "%d%s", minute, getString(R.string.system_time_minute));
        }
        return time;
    }

    /**
     * Builds the "finishes in" text from the seconds the camera reports, shown as HH:mm through
     * formatClock.
     */
    private String formatRemainingText(int remainingTime) {
        // round the remaining time up to the next whole minute
        remainingTime += 59;
        String time;
        int hour = remainingTime / 3600;
        int minute = remainingTime % 3600 / 60;
        int second = remainingTime % 60;
        long remainingMs = remainingTime * 1000;
        time = formatClock(remainingMs) + " " + getString(R.string.timelapse_finishRecordlater);
        return time;
    }

    /**
     * Turns picker indexes into seconds, and uses the list size to tell which picker the indexes
     * came from. Two indexes are read as hours and minutes: (1, 30) gives (1 × 60 + 30) × 60 =
     * 5400. One index is read as seconds: (5) gives 10. Any other shape gives 0.
     */
    private int parseSeconds(List<Integer> values) {
        int seconds = 0;
        if (values != null && values.size() == 2 && timeOptions != null && timeOptions.size() == 2) {
            int hourIndex = values.get(0);
            int minuteIndex = values.get(1);
            seconds = (Integer.parseInt(hourOptions[hourIndex]) * 60 + Integer.parseInt(minuteOptions[minuteIndex])) * 60;
        } else if (values != null && values.size() == 1 && secondOptions != null && secondOptions.size() == 1) {
            int secondsIndex = values.get(0);
            seconds = Integer.parseInt(secondsOptions[secondsIndex]);
        }
        AntsLog.d(TAG, " secondsStr: " + seconds);
        return seconds;
    }

    /**
     * Handles one poll of the camera's time-lapse countdown. Each reply either ends the loop or
     * schedules the next poll in 5 seconds, and a failed request also schedules the next one. When
     * the camera is missing or disconnected it counts the miss, and on the fourth miss in a row it
     * stops polling for good.
     */
    private void pollProgress() {
        AntsLog.d(TAG, "getTimelapsedProgress  ");
        if (camera == null || !camera.isConnected()) {
            // 连接断开停止轮询。
            AntsLog.d(TAG, "camera is not connected  ");
            if (retryCount > 2) {
                retryCount = 0;
                stopPolling();
                return;
            } else {
                retryCount++;
            }
        }
        // A camera that is not connected but not null is still queried, so a poll can recover if
        // the request succeeds.
        if (camera != null) {
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
                    if (info != null) {
                        retryCount = 0; // reset
                        AntsLog.d(TAG, "v1_lapse_left_time: " + info.v1_lapse_left_time);
                        // A left time of 0 means the camera has no time-lapse running, so polling
                        // ends and other listeners are told through TimelapseStopEvent.
                        if (info.v1_lapse_left_time == 0) {
                            // 倒计时为0停止轮询
                            stopPolling();
                            EventBus.getInstance().post(new TimelapseStopEvent());
                        } else {
                            handler.postDelayed(progressRunnable, 5000);
                        }
                        // Runs after stopPolling on purpose: the reported time decides the final
                        // state of the controls, even though stopPolling has already reset them to
                        // idle.
                        updateRecordingState(info.v1_lapse_left_time);
                    }
                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "onError: " + error);
                    // 请求失败，继续轮询
                    handler.postDelayed(progressRunnable, 5000);
                }
            });
        } else {
            // With no camera, no request is made and no next poll is posted from here, so the loop
            // ends without stopPolling being called.
            retryCount = 0;
        }
    }

    /**
     * Linear search by string equality; returns -1 when the value is not an option, and callers
     * pass that index on as it is.
     */
    private int indexOfOption(String value, String[] options) {
        for (int i = 0; i < options.length; i++) {
            if (value.equals(options[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wires clicks and loads the saved durations for this uid. It depends on onCreate having set
     * uid and built the option arrays.
     */
    private void initViews(View view) {
        view.findViewById(R.id.tvTimeLapsedTips).setOnClickListener(this);
        view.findViewById(R.id.ivTimeLapsedEnable).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedShootDuration).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedVideoDuration).setOnClickListener(this);

        remindedTimeView = (TextView) view.findViewById(R.id.tvTimelapsedRemindedTime);
        shootDurationView = (TextView) view.findViewById(R.id.tvShootTimeSelect);
        videoDurationView = (TextView) view.findViewById(R.id.tvTimelapsedSelect);
        enableView = (TextView) view.findViewById(R.id.ivTimeLapsedEnable);
        shootTimeLabelView = (TextView) view.findViewById(R.id.tvShootTimeLabel);
        timelapsedLabelView = (TextView) view.findViewById(R.id.tvTimelapsedLabel);

        view.findViewById(R.id.btnTimelapsedPhotos).setOnClickListener(this);
        subscribeView = view.findViewById(R.id.tv_subscribe);
        subscribeView.setOnClickListener(this);

        //读取上次选择的latency和duration
        shootDurationSeconds = PreferenceHelper.getInstance().getInt("TIMELAPSED_SHOOT_DURATION" + uid, 0);
        videoDurationSeconds = PreferenceHelper.getInstance().getInt("TIMELAPSED_VIDEO_DURATION" + uid, 0);

        smartServiceDisableLayout = (LinearLayout) view.findViewById(R.id.llSmartServiceDisable);
        smartServiceEnableLayout = (RelativeLayout) view.findViewById(R.id.rlSmartServiceEnable);

        // Rebuilds the wheel positions only when both values were saved; otherwise the defaults
        // from initOptions stay in place.
        if (shootDurationSeconds != 0 && videoDurationSeconds != 0) {
            restoreSelection();
        }

        if (shootDurationSeconds != 0) {
            shootDurationView.setText(formatDurationText(shootDurationSeconds));
        }
        if (videoDurationSeconds != 0) {
            videoDurationView.setText(String.format(Locale.getDefault(), "%d%s", videoDurationSeconds, getString(R.string.system_time_second)));
        }
    }

    /**
     * Puts the uid in the arguments so onCreate can read it back, including when the system
     * recreates the fragment.
     */
    public static TimelapsedSettingFragment newInstance(String uid) {
        TimelapsedSettingFragment timelapsedSettingsFragment = new TimelapsedSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        timelapsedSettingsFragment.setArguments(bundle);
        return timelapsedSettingsFragment;
    }

    /**
     * Sends a time-lapse state command to the camera and acts on the reply. State 2 marks the
     * fragment as recording, starts polling after 500 ms and saves a per-uid flag. Any other state
     * stops polling and then tells the server to stop, by task id under the new API or by uid
     * otherwise. In that case loading is dismissed only when the server replies. Nothing happens,
     * and no loading is shown, when the camera is null.
     */
    private void sendTimelapseState(final int state) {
        if (camera != null) {
            showLoading();
            camera.getCommandHelper().setTimelapsedState(state, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
                    AntsLog.d(TAG, " sMsgAVIoctrlDeviceInfoResp: " + info.v1_lapse_left_time);
                    if (state == 2) {
                        AntsLog.d(TAG, "onResult: COMMAND ON");
                        recording = true;
                        startPolling(500);
                        PreferenceHelper.getInstance().putBoolean("pref_key_timelapsed" + uid, true);
                        dismissLoading();
                    } else {
                        recording = false;
                        stopPolling();
                        if (useNewApi) {
                            HttpClient.stopTimelapseTask(timelapsedTaskId, "5", new ResultCallback<Boolean>() {
                                @Override
                                public void onFailure(int errorCode, Bundle extra) {
                                    dismissLoading();
                                    AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: onFailure ");
                                }

                                @Override
                                public void onSuccess(int code, Boolean data) {
                                    AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: " + data);
                                    // Posted only when the server confirms the stop, so listeners
                                    // are not told after a failed request.
                                    EventBus.getInstance().post(new TimelapseStopEvent());
                                    dismissLoading();
                                }
                            });
                        } else {
                            HttpClient.stopTimelapse(uid, "5", new ResultCallback<Boolean>() {
                                @Override
                                public void onFailure(int errorCode, Bundle extra) {
                                    AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: onFailure ");
                                    dismissLoading();
                                }

                                @Override
                                public void onSuccess(int code, Boolean data) {
                                    AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: " + data);
                                    EventBus.getInstance().post(new TimelapseStopEvent());
                                    dismissLoading();
                                }
                            });
                        }
                    }
                    // Runs right away in both branches, before any server call returns, so the
                    // controls follow the camera's reported left time.
                    updateRecordingState(info.v1_lapse_left_time);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.d(TAG, " failed");
                }
            });
        }
    }


    /**
     * Opens the hours-and-minutes picker at the current selection. The wheel listener is attached
     * only here, so the 10-minute minimum applies only to this picker.
     */
    private void showShootDurationPicker() {
        WheelPickerDialogFragment dialog = new WheelPickerDialogFragment();
        dialog.withOptionGroups(timeOptions);
        dialog.withSelectedIndexes(shootDurationSelection);
        dialog.withLabels(Arrays.asList(getString(R.string.system_time_hour),
                getString(R.string.system_time_minute)));
        dialog.withConfirmListener(this);
        dialog.withShowRepeatDay(false);
        dialog.withWheelListener(this);
        dialog.withCyclic(false);
        dialog.withBottomButton(true);
        shootDurationDialog = dialog;
        dialog.show(getFragmentManager(), "shootDurationDialog");
    }

    /**
     * Opens the seconds picker. It has no wheel listener, so every value from 5 to 30 can be
     * picked.
     */
    private void showVideoDurationPicker() {
        WheelPickerDialogFragment timeLapsedDurationDialog = new WheelPickerDialogFragment();
        timeLapsedDurationDialog.withOptionGroups(secondOptions);
        timeLapsedDurationDialog.withSelectedIndexes(videoDurationSelection);
        timeLapsedDurationDialog.withLabels(Collections.singletonList(getString(R.string.system_time_second)));
        timeLapsedDurationDialog.withConfirmListener(this);
        timeLapsedDurationDialog.withShowRepeatDay(false);
        timeLapsedDurationDialog.withCyclic(false);
        timeLapsedDurationDialog.withBottomButton(true);
        videoDurationDialog = timeLapsedDurationDialog;
        timeLapsedDurationDialog.show(getFragmentManager(), "timelapsedDurationDialog");
    }

    /**
     * initViews runs here and reads uid and the options, which onCreate has already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devfun_fragment_timelapsed_setting, container, false);
        initViews(view);
        return view;
    }

    /**
     * Reads the uid and any saved task id, builds the picker options and chooses the server API.
     * When the device is unknown it returns early and useNewApi keeps its default of false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        uid = bundle.getString("uid");
        // The running task's id, kept for when this screen is opened again to stop it.
        timelapsedTaskId = PreferenceHelper.getInstance().getString("pref_key_timelapsed_task" + uid, null);
        initOptions();
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
        if (deviceInfo == null) {
            return;
        }

        // The task-based API is used only when both the account platform and the device protocol
        // are new.
        if (UserManager.getInstance().getUser().isNewPlatform() && deviceInfo.isV2Protocol()) {
            useNewApi = true;
        } else {
            useNewApi = false;
        }
    }

    /**
     * Reconnects on every resume, which also refreshes the recording state, and shows the settings
     * panel only for devices with time-lapse support that also pass the region and platform check.
     */
    @Override
    public void onResume() {
        super.onResume();
        connectCamera();
        if (deviceInfo != null && deviceInfo.hasTimelapse() && (!RegionFlags.unusedFlag || UserManager.getInstance().getUser().isNewPlatform())) {
            smartServiceDisableLayout.setVisibility(View.GONE);
            smartServiceEnableLayout.setVisibility(View.VISIBLE);
        } else {
            smartServiceDisableLayout.setVisibility(View.VISIBLE);
            smartServiceEnableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Polling stops here so no callbacks touch the views after the state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
    }

    /**
     * The enable button's selected state, set by updateRecordingState, decides whether a click
     * starts a recording or asks to stop one. The two duration rows refuse to open while recording
     * is true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTimeLapsedTips:
                StatisticHelper.onEvent(getActivity(), YiEvent.TimesLapseGuide_Click);
                if (getActivity() != null) {
                    TimelapsedSampleDialogFragment.newInstance().show(getFragmentManager());
                }
                break;
            case R.id.ivTimeLapsedEnable:
                if (!enableView.isSelected()) {
                    StatisticHelper.onEvent(getActivity(), YiEvent.TimesLapseBeginClick);
                    startRecording();
                } else {
                    StatisticHelper.onEvent(getActivity(), YiEvent.TimesLapseCloseClick);
                    getHelper().showConfirmDialog(R.string.timelapse_hint_confirmEnd, R.string.camera_player_timelapsed_continue, R.string.timelapse_stopNow, new DialogButtonListener() {
                        @Override
                        public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {
                        }

                        @Override
                        public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                            // The right button is the "stop now" choice; state 1 leads to the stop
                            // path in sendTimelapseState.
                            sendTimelapseState(1);
                        }
                    });
                }
                break;
            case R.id.llTimelapsedShootDuration:
                if (!recording) {
                    showShootDurationPicker();
                } else {
                    getHelper().showToast(R.string.timelapse_hint_setDisable);
                }
                break;
            case R.id.llTimelapsedVideoDuration:
                if (!recording) {
                    showVideoDurationPicker();
                } else {
                    getHelper().showToast(R.string.timelapse_hint_setDisable);
                }
                break;
            case R.id.btnTimelapsedPhotos:
                Intent intent = new Intent(mActivity, AlbumActivity.class);
                intent.putExtra("IS_TIMELAPSED", true);
                startActivity(intent);
                break;
            case R.id.tv_subscribe:
                // 跳转到订阅页面
                ServiceManager.getSharedInstance().openPurchase(getContext());
                break;
        }
    }

    /**
     * hourWheel is the hour wheel and minuteWheel the minute wheel. With 0 hours, any minute from 0
     * to 9 scrolls forward to 10, keeping the shoot duration at 10 minutes or more. For example,
     * minute 4 scrolls by 6.
     */
    @Override
    public void onWheelSelected(WheelPickerDialogFragment wheelPickerDialogFragment, WheelView hourWheel, WheelView minuteWheel) {
        // 0:0的时候，分钟数弹回10分钟
        if (wheelPickerDialogFragment == shootDurationDialog) {
            // Wheel indexes equal the hour and minute values, because both option arrays start at
            // 0.
            if (hourWheel.getCurrentItem() == 0 && minuteWheel.getCurrentItem() <= 9) {
                minuteWheel.scroll(10 - minuteWheel.getCurrentItem(), 500);
            }
        }
    }

    /**
     * Called with cached or freshly fetched device info. It begins polling only when the camera
     * reports a time-lapse in progress; startPolling ignores the call if polling is already
     * running.
     */
    public void onDeviceInfoReceived(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
        AntsLog.d(TAG, " onDeviceConnected: .. " + isAdded() + " leftTime: " + info.v1_lapse_left_time);
        if(info.v1_lapse_left_time!=0){
            startPolling(500);
        }
    }

    /**
     * Saves a confirmed picker choice and shows it. A shoot duration over 6 × 3600 = 21,600 s is
     * rejected with a toast and leaves the old selection unchanged: 7 hours (25,200 s) is refused,
     * while exactly 6 hours is allowed. Values are saved under the same keys that initViews reads
     * back.
     */
    @Override
    public void onConfirmed(WheelPickerDialogFragment wheelPickerDialogFragment, List<Integer> list, String s) {
        if (wheelPickerDialogFragment == shootDurationDialog) {
            if (parseSeconds(list) > 6 * 3600) {
                getHelper().showToast(R.string.support_longtime_timelapsed_later);
                return;
            }
            shootDurationSelection = list;
            shootDurationSeconds = parseSeconds(list);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_SHOOT_DURATION" + uid, shootDurationSeconds);
            shootDurationView.setText(formatDurationText(shootDurationSeconds));
        } else if (wheelPickerDialogFragment == videoDurationDialog) {
            videoDurationSelection = list;
            videoDurationSeconds = parseSeconds(list);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_VIDEO_DURATION" + uid, videoDurationSeconds);
            videoDurationView.setText(String.format(Locale.getDefault(), "%d%s", videoDurationSeconds, getString(R.string.system_time_second)));
        }
    }

    /**
     * Gets the camera for this uid and connects it. It uses cached device info when there is some,
     * to update the controls and maybe start polling at once; otherwise it asks the camera, and
     * errors from that request are ignored. If the device is unknown, the camera field keeps its
     * old value.
     */
    private void connectCamera() {
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
        if (deviceInfo != null) {
            camera = CameraFactory.getAntsCamera(deviceInfo.toP2PDevice());
            camera.connect();
            if (camera.getCameraInfo() != null && camera.getCameraInfo().deviceInfo != null) {
                updateRecordingState(camera.getCameraInfo().deviceInfo.v1_lapse_left_time);
                onDeviceInfoReceived(camera.getCameraInfo().deviceInfo);
            } else {
                camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                        onDeviceInfoReceived(sMsgAVIoctrlDeviceInfoResp);
                    }

                    @Override
                    public void onError(int i) {

                    }
                });
            }
        }
    }

    /**
     * Posts the first poll after the given delay in milliseconds. The polling flag stops a second
     * chain of pollProgress calls from starting while one is already running.
     */
    private void startPolling(long delay) {
        AntsLog.d(TAG, "startPollingRunnable isPolling： " + polling);
        if (polling) {
            return;
        }
        handler.postDelayed(progressRunnable, delay);
        polling = true;
    }


    /**
     * Does nothing unless polling. Otherwise it resets the controls to idle by passing 0, then
     * removes every pending callback on the handler and clears the flag.
     */
    private void stopPolling() {
        AntsLog.d(TAG, "stopPollingRunnable isPolling： " + polling);
        if (!polling) {
            return;
        }
        updateRecordingState(0);
        handler.removeCallbacksAndMessages(null);
        polling = false;
    }

    /**
     * Switches the controls between idle and recording from a remaining time in seconds, and sets
     * the recording flag that onClick checks. It does nothing except log when the fragment is not
     * attached, so calls from late callbacks are harmless. RecordStateEvent is posted on every
     * call while attached.
     */
    private void updateRecordingState(int remainingTime) {
        if (isAdded() && !isDetached()) {
            EventBus.getInstance().post(new RecordStateEvent(remainingTime));
            boolean isRecord;
            if (remainingTime == 0) {
                recording = false;
                isRecord = false;
                remindedTimeView.setText("");
                remindedTimeView.setVisibility(View.GONE);
                enableView.setSelected(isRecord);
                enableView.setText(R.string.system_camera_record);
                shootTimeLabelView.setEnabled(true);
                shootDurationView.setEnabled(true);
                timelapsedLabelView.setEnabled(true);
                videoDurationView.setEnabled(true);
            } else {
                isRecord = true;
                enableView.setSelected(isRecord);
                enableView.setText(R.string.system_stop);
                shootTimeLabelView.setEnabled(false);
                shootDurationView.setEnabled(false);
                timelapsedLabelView.setEnabled(false);
                videoDurationView.setEnabled(false);
                // A negative time still locks the controls, but the countdown text is left as it
                // was.
                if (remainingTime > 0) {
                    remindedTimeView.setVisibility(View.VISIBLE);
                    remindedTimeView.setText(formatRemainingText(remainingTime));
                }
                recording = true;
            }
        } else {
            AntsLog.d(TAG, " fragment is detached");
        }
    }


    /**
     * Checks the camera's current state before starting. The PTZ cruise and tracking checks come
     * first and each shows its own reason dialog; then both durations must be set. The server
     * start call is made only when the camera reports no running time-lapse. A successful server
     * call leads to sendTimelapseState(2).
     */
    private void startRecording() {
        if (camera == null) {
            return;
        }
        showLoading();
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(final AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
                // The end time is in epoch seconds and is worked out when the reply arrives. With
                // a clock of 1,000,000 ms and a shoot duration of 7200 s it is (1,000,000 +
                // 7,200,000) / 1000 = 8200.
                final long endTime = (System.currentTimeMillis() + shootDurationSeconds * 1000) / 1000;
                final int timelapsedTime = videoDurationSeconds;
                AntsLog.d(TAG, "obj: " + info.v1_lapse_left_time + " endTime: " + endTime + " timelapsedTime: " + timelapsedTime);
                // Loading is dismissed here so that the dialogs below can show, and it is shown
                // again only before the server call.
                dismissLoading();
                // 检查跟踪模式和环绕模式
                AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo = info.pizInfo;
                // The PTZ states are checked only when the device offers cruise or tracking, so
                // other devices skip these checks.
                if (pizInfo != null && (deviceInfo.hasMotionCruise() || deviceInfo.hasMotionTrack())) {
                    // 自动巡航+自动跟踪
                    if (pizInfo.curiseState == 1 && pizInfo.motionTrackState == 1) {
                        getHelper().showSingleButtonDialog(String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tyoe)), R.string.system_got, dialogListener);
                        return;
                    } else if (pizInfo.curiseState == 1) {
                        // 自动巡航
                        getHelper().showSingleButtonDialog(String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_autoCruise_auto)), R.string.system_got, dialogListener);
                        return;
                    } else if (pizInfo.motionTrackState == 1) {
                        // 指定目标追踪
                        getHelper().showSingleButtonDialog(String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tag)), R.string.system_got, dialogListener);
                        return;
                    } else if (pizInfo.motionTrackState == 2) {
                        // 自动跟踪
                        getHelper().showSingleButtonDialog(getString(R.string.alert_person_track_in_timelapsed), R.string.system_got, dialogListener);
                        return;
                    }
                }
                if (shootDurationSeconds == 0 || videoDurationSeconds == 0) {
                    getHelper().showMessageDialog(R.string.timelapse_hint_settingDurationFirst, R.string.ok, dialogListener);
                    return;
                }
                // A nonzero left time means a time-lapse is already running, so a second one is
                // not started and a toast is shown.
                if (info.v1_lapse_left_time == 0) {
                    showLoading();
                    if (useNewApi) {
                        HttpClient.createTimelapseTask(lapseMode, uid, String.valueOf(endTime), String.valueOf(timelapsedTime), new ResultCallback<String>() {
                            @Override
                            public void onFailure(int errorCode, Bundle extra) {
                                AntsLog.d(TAG, "onFailure ");
                                dismissLoading();
                                getHelper().showToast(R.string.timelapse_hint_startFailed);
                            }

                            @Override
                            public void onSuccess(int code, String data) {
                                AntsLog.d(TAG, "onSuccess ");
                                dismissLoading();
                                // The id is kept in memory and in preferences so that either this
                                // fragment or a later one can pass it to stopTimelapseTask.
                                timelapsedTaskId = data;
                                PreferenceHelper.getInstance().putString("pref_key_timelapsed_task" + uid, data);
                                sendTimelapseState(2);
                            }
                        });
                    } else {
                        HttpClient.startTimelapse(uid, String.valueOf(endTime), String.valueOf(timelapsedTime), new ResultCallback<Boolean>() {
                            @Override
                            public void onFailure(int errorCode, Bundle extra) {
                                AntsLog.d(TAG, "onFailure ");
                                dismissLoading();
                                getHelper().showToast(R.string.timelapse_hint_startFailed);
                            }

                            @Override
                            public void onSuccess(int code, Boolean data) {
                                AntsLog.d(TAG, "onSuccess ");
                                dismissLoading();
                                sendTimelapseState(2);
                            }
                        });
                    }
                } else {
                    getHelper().showToast(R.string.timelapse_hint_recording);
                }

            }

            @Override
            public void onError(int error) {
                dismissLoading();
                AntsLog.d(TAG, "onError: " + error);
            }
        });
    }


}
