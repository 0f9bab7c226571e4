/*
 * Lets the user view and edit a camera's scheduled power-on and power-off times through a master
 * switch and two wheel pickers. onCreate wires the views, fills the hour and minute wheel options
 * and starts loadSchedule, whose result fills scheduleInfo and the two schedule fields that
 * refreshView draws from. Each edit, from a picker or the switch, builds fresh copies of both
 * schedules from the current ones and changes only the edited part. It then sends both through
 * saveSchedule, and the fields are replaced only after the server accepts them. Times are
 * 10-character strings with the hour at index 6-7 and the minute at 8-9.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.ServerDeviceInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfoPowerSchedule;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.WheelPickerDialogFragment;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.log.AntsLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CameraSchedulePowerActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {
    private static final String TAG = "CameraSchedulePowerActivity";
    private TextView powerOnText, powerOffText;
    private LinearLayout subItemsLayout;
    private zjSwitch powerSwitch;
    private String uid;

    /**
     * Holds the device record from the last successful load; saveSchedule attaches it to each
     * schedule and skips the request while it is still null.
     */
    private ServerDeviceInfo scheduleInfo;
    /**
     * The last schedules the server returned or accepted; null until the load succeeds, and
     * refreshView draws nothing while either is null.
     */
    private ServerDeviceInfoPowerSchedule powerOnSchedule;
    private ServerDeviceInfoPowerSchedule powerOffSchedule;

    /**
     * Set each time a picker opens so onPickerConfirmed can tell by reference which schedule the
     * confirmed dialog edits.
     */
    private WheelPickerDialogFragment powerOnPicker, powerOffPicker;

    /**
     * Two wheel groups, hours 00-23 and minutes 00-59, so a wheel index equals the number it
     * shows, e.g. index 7 is "07".
     */
    private List<String[]> timeOptions;
    private List<String> timeLabels;

    private void initTimeOptions(){
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.format(Locale.getDefault(), "%02d", i);
        }
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = String.format(Locale.getDefault(), "%02d", i);
        }
        // Group 0 is hours and group 1 minutes, the index order that buildScheduleTime and
        // getPickerDefault rely on.
        timeOptions = Arrays.asList(hours, minutes);
        timeLabels = Arrays.asList(getString(R.string.system_time_hour), getString(R.string.system_time_minute));
    }

    /**
     * Returns the row text: repeat text, a space and HH:MM read from the time string, e.g. a time
     * ending in "0730" shows as "<repeat> 07:30". A missing time, or one not exactly 10 characters
     * long, falls back to the only-once label with 8:00 for power on and 22:00 for any other type.
     */
    private String formatScheduleText(ServerDeviceInfoPowerSchedule schedule, String type){
        if(schedule == null || TextUtils.isEmpty(schedule.time) || schedule.time.length() != 10){
            //默认时间
            if("schedule_power_on".equals(type)){
                return getString(R.string.system_onlyOnce) + " " + "8:00";
            }else{
                return getString(R.string.system_onlyOnce) + " " + "22:00";
            }
        }
        String hour = schedule.time.substring(6, 8);
        String minute = schedule.time.substring(8, 10);
        return AntsUtil.getRepeatText(this, schedule.repeat) + " " + hour + ":" + minute;
    }

    /**
     * Returns {hour, minute} as two-character strings, or two nulls when the time is missing or
     * not 10 characters long, which getPickerDefault treats as no stored time.
     */
    private String[] parseScheduleTime(ServerDeviceInfoPowerSchedule schedule){
        String[] time = new String[2];
        if(schedule == null || TextUtils.isEmpty(schedule.time) || schedule.time.length() != 10){
            //默认时间
            return time;
        }
        time[0] = schedule.time.substring(6, 8);
        time[1] = schedule.time.substring(8, 10);
        return time;
    }

    /**
     * Builds a new time string by appending the chosen two-digit hour and minute to
     * TimeUtil.formatDate of the current moment; e.g. indexes [7, 30] append "0730". Without
     * values or options it uses the default time for the type.
     */
    private String buildScheduleTime(List<Integer> timeVal, String type){
        if(timeVal == null || timeOptions == null || timeOptions.get(0) == null || timeOptions.get(1) == null) {
            return ServerDeviceInfoPowerSchedule.getDefaultTime(type);
        }

        return TimeUtil.formatDate(System.currentTimeMillis()) + timeOptions.get(0)[timeVal.get(0)] + timeOptions.get(1)[timeVal.get(1)];
    }

    /**
     * Gives the picker an empty repeat string when no schedule is loaded.
     */
    private String getScheduleRepeat(ServerDeviceInfoPowerSchedule schedule){
        return schedule == null ? "" : schedule.repeat;
    }

    /**
     * Returns wheel indexes for the stored time of the given type, falling back to [8, 0] for
     * power on and [22, 0] for power off. Because the wheels start at 00, a parsed "07" is both
     * the hour and its index. Only a type exactly equal to "schedule_power_on" selects the
     * power-on schedule; any other string means power off.
     */
    private List<Integer> getPickerDefault(String type){
        List<Integer> timeVal;
        String[] time;
        if (type.equals("schedule_power_on")) {
            time = parseScheduleTime(powerOnSchedule);
            timeVal = Arrays.asList(8, 0);
        } else {
            time = parseScheduleTime(powerOffSchedule);
            timeVal = Arrays.asList(22, 0);
        }

        if(!TextUtils.isEmpty(time[0]) && !TextUtils.isEmpty(time[1])){
            timeVal = Arrays.asList(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
        }

        return timeVal;
    }

    /**
     * AutoDispose ties the subscription to the activity's scope provider so the callback stops
     * once that scope ends. On failure only the spinner is dismissed, leaving the fields null and
     * the view unrefreshed.
     */
    private void loadSchedule() {
        showLoading();
        DeviceManager.getInstance().fetchDeviceInfoByUid(uid)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new SafeResponseCallback<ServerDeviceInfo>() {
            @Override
            public void onSafeResponse(ServerDeviceInfo result) {
                dismissLoading();
                AntsLog.d(TAG, " result: " + result.result);
                scheduleInfo = result;
                powerOnSchedule = scheduleInfo.powerOnSchedule;
                powerOffSchedule = scheduleInfo.powerOffSchedule;
                refreshView();
            }

            @Override
            public void onSafeFailure(OkHttpException e) {
                dismissLoading();
            }
        });
    }

    /**
     * Sends both schedules in one request, each first given scheduleInfo; if no device record has
     * loaded yet it returns without a request. Local fields change only on success, so a failed
     * save leaves the screen showing the previous state. After success a device sync is triggered
     * for uid.
     */
    private void saveSchedule(final ServerDeviceInfoPowerSchedule onSchedule, final ServerDeviceInfoPowerSchedule offSchedule) {
        showLoading();

        if(onSchedule != null)
            onSchedule.setDeviceInfo(scheduleInfo);
        if(offSchedule != null)
            offSchedule.setDeviceInfo(scheduleInfo);
        if(scheduleInfo == null) {
            dismissLoading();
            return;
        }

        DeviceManager.getInstance().setPowerSchedules(scheduleInfo, onSchedule, offSchedule).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new SafeResponseCallback<JSONObject>() {
            @Override
            public void onSafeFailure(OkHttpException e) {
                dismissLoading();
            }

            @Override
            public void onSafeResponse(JSONObject result) {
                dismissLoading();
                AntsLog.d(TAG, " setServerDeviceInfoSchedulePower success");
                powerOnSchedule = onSchedule;
                powerOffSchedule = offSchedule;
                refreshView();
                DeviceManager.getInstance().triggerDeviceSync(uid);
            }
        });
    }

    private void refreshView() {
        // Waits until both schedules are known, since the switch state depends on both.
        if (powerOnSchedule == null || powerOffSchedule == null) {
            return;
        }

        // The master switch is on and the time rows are shown when either schedule has a nonzero
        // status; both zero hides the rows and turns the switch off.
        if (powerOnSchedule.status == 0 && powerOffSchedule.status == 0) {
            subItemsLayout.setVisibility(View.GONE);
            powerSwitch.setChecked(false);
        } else {
            subItemsLayout.setVisibility(View.VISIBLE);
            powerSwitch.setChecked(true);
        }

        //显示开机时间
        powerOnText.setText(formatScheduleText(powerOnSchedule, "schedule_power_on"));

        //显示关机时间
        powerOffText.setText(formatScheduleText(powerOffSchedule, "schedule_power_off"));
    }

    /**
     * Returns true only when the picked hour and minute both match the other schedule's time as
     * getPickerDefault gives it, so that schedule's default also counts. E.g. picking 22:00 for
     * power on while no power-off time is stored reports a conflict. The type argument names the
     * other schedule, not the one being edited.
     */
    boolean isTimeConflict(List<Integer> values, String type){
        List<Integer> otherTime = getPickerDefault(type);
        for(int i = 0; i < otherTime.size(); i++){
            if(values.get(i) != otherTime.get(i)){
                return false;
            }
        }
        return true;
    }

    /**
     * Starts from fresh copies of both schedules carrying over repeat, non-empty time and status,
     * then marks the confirming picker's schedule as enabled with its new repeat and time. The
     * untouched schedule is sent unchanged because saveSchedule posts both together; a picker
     * matching neither field leaves both copies as they were.
     */
    public void onPickerConfirmed(WheelPickerDialogFragment picker, List<Integer> values, String repeatVal){
        ServerDeviceInfoPowerSchedule schedule = ServerDeviceInfoPowerSchedule.create("schedule_power_on");
        ServerDeviceInfoPowerSchedule powerOffSchedule = ServerDeviceInfoPowerSchedule.create("schedule_power_off");
        if (this.powerOnSchedule != null) {
            schedule.repeat = this.powerOnSchedule.repeat;
            if (!TextUtils.isEmpty(this.powerOnSchedule.time)) {
                schedule.time = this.powerOnSchedule.time;
            }
            schedule.status = this.powerOnSchedule.status;
        }
        if (this.powerOffSchedule != null) {
            powerOffSchedule.repeat = this.powerOffSchedule.repeat;
            if (!TextUtils.isEmpty(this.powerOffSchedule.time)) {
                powerOffSchedule.time = this.powerOffSchedule.time;
            }
            powerOffSchedule.status = this.powerOffSchedule.status;
        }
        if (picker == this.powerOnPicker) {
            schedule.status = 1;
            schedule.repeat = repeatVal;
            schedule.time = buildScheduleTime(values, "schedule_power_on");
        } else if (picker == this.powerOffPicker) {
            powerOffSchedule.status = 1;
            powerOffSchedule.repeat = repeatVal;
            powerOffSchedule.time = buildScheduleTime(values, "schedule_power_off");
        }

        saveSchedule(schedule, powerOffSchedule);
    }

    /**
     * Each time row opens a new picker preset to the stored time and repeat days. Its confirm
     * listener checks the picked time against the opposite schedule and shows a conflict message
     * instead of saving when they match.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCameraSchedulePowerOn:
                WheelPickerDialogFragment onPicker = new WheelPickerDialogFragment();
                onPicker.withOptionGroups(timeOptions);
                onPicker.withLabels(timeLabels);
                onPicker.withShowRepeatDay(true);
                onPicker.withCyclic(true);
                onPicker.withSelectedIndexes(getPickerDefault("schedule_power_on"));
                onPicker.withRepeatDays(getScheduleRepeat(powerOnSchedule));
                onPicker.withConfirmListener((picker, values, value) -> {
                    if(isTimeConflict(values, "schedule_power_off")){
                        getHelper().showMessage(R.string.cameraSetting_on_off_time_conflict);
                    }else{
                        onPickerConfirmed(picker, values, value);
                    }
                });
                // Stored before showing so onPickerConfirmed can match the dialog by reference.
                powerOnPicker = onPicker;

                powerOnPicker.show(getSupportFragmentManager(), "mPickerDialogOn");
                break;
            case R.id.llCameraSchedulePowerOff:
                WheelPickerDialogFragment offPicker = new WheelPickerDialogFragment();
                offPicker.withOptionGroups(timeOptions);
                offPicker.withLabels(timeLabels);
                offPicker.withShowRepeatDay(true);
                offPicker.withCyclic(true);
                offPicker.withSelectedIndexes(getPickerDefault("schedule_power_off"));
                offPicker.withRepeatDays(getScheduleRepeat(powerOffSchedule));
                offPicker.withConfirmListener((picker, values, value) -> {
                    if(isTimeConflict(values, "schedule_power_on")){
                        getHelper().showMessage(R.string.cameraSetting_on_off_time_conflict);
                    }else{
                        onPickerConfirmed(picker, values, value);
                    }
                });
                powerOffPicker = offPicker;

                powerOffPicker.show(getSupportFragmentManager(), "mPickerDialogOff");
                break;
            case R.id.llCameraSchedulePower:
                // A tap on the master row acts as toggling the switch; the switch itself is
                // redrawn by refreshView only after a successful save.
                onSwitchChanged(powerSwitch, !powerSwitch.isOn());
        }
    }

    /**
     * Views are looked up before loadSchedule runs because its result callback calls refreshView,
     * and uid must be read from the "uid" extra before the fetch.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_schedule_power);
        setTitle(R.string.cameraSetting_timing);

        LabelLayout layout = (LabelLayout) findView(R.id.llCameraSchedulePowerOn);
        powerOnText = (TextView) layout.getDescriptionView();
        layout = (LabelLayout) findView(R.id.llCameraSchedulePowerOff);
        powerOffText = (TextView) layout.getDescriptionView();
        findView(R.id.llCameraSchedulePowerOn).setOnClickListener(this);
        findView(R.id.llCameraSchedulePowerOff).setOnClickListener(this);
        subItemsLayout = (LinearLayout) findView(R.id.llSchedulePowerSubItems);

        layout = (LabelLayout) findView(R.id.llCameraSchedulePower);
        layout.setOnClickListener(this);
        powerSwitch = (zjSwitch) layout.getIndicatorView();
        powerSwitch.setOnSwitchChangedListener(this);

        initTimeOptions();

        uid = getIntent().getStringExtra("uid");
        loadSchedule();
    }

    /**
     * Unlike a picker confirm, this copies repeat and time but not status, then sets both statuses
     * to 1 when checked or 0 when unchecked, so the switch enables or disables both schedules
     * together. Each change is also reported as a TimeSwitchClick event.
     */
    public void onSwitchChanged(zjSwitch switchButton, boolean isChecked) {
        if (switchButton == powerSwitch) {
            StatisticHelper.onEvent(CameraSchedulePowerActivity.this, YiEvent.TimeSwitchClick);
            ServerDeviceInfoPowerSchedule schedule = ServerDeviceInfoPowerSchedule.create("schedule_power_on");
            ServerDeviceInfoPowerSchedule powerOffSchedule = ServerDeviceInfoPowerSchedule.create("schedule_power_off");
            if (powerOnSchedule != null) {
                schedule.repeat = powerOnSchedule.repeat;
                if (!TextUtils.isEmpty(this.powerOnSchedule.time)) {
                    schedule.time = powerOnSchedule.time;
                }
            }
            if (this.powerOffSchedule != null) {
                powerOffSchedule.repeat = this.powerOffSchedule.repeat;
                if (!TextUtils.isEmpty(this.powerOffSchedule.time)) {
                    powerOffSchedule.time = this.powerOffSchedule.time;
                }
            }

            schedule.status = isChecked ? 1 : 0;
            powerOffSchedule.status = isChecked ? 1 : 0;
            saveSchedule(schedule, powerOffSchedule);
        }
    }

}
