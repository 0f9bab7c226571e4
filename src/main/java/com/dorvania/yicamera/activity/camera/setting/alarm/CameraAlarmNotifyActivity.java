/*
 * Runs the alarm-notification settings screen for one camera or doorbell, found by the "uid"
 * intent extra. onCreate connects the camera and calls initView, which binds every row and switch.
 * It then reads the device's capability report, from the camera's cache or from getDeviceInfo, to
 * decide which rows appear, and fetches the server-side alert settings. Edits go one of two ways:
 * straight to the camera through command-helper calls, or into the shared alertSwitchInfo, which
 * sendAlertSettings posts to the server while pendingSwitch records which switch to confirm or
 * roll back. Sub-screens are opened with request codes, and onActivityResult applies what they
 * return.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.smartservice.ServiceManager;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.config.PrefKeyHelper;
import com.dorvania.yicamera.util.TimeUtil;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

/**
 * The class is its own click listener for every row and its own change listener for every
 * indicator switch. onClick toggles a row by calling onSwitchChanged with the inverse of the
 * switch's current state, so tapping a row and tapping its switch follow the same path.
 */
public class CameraAlarmNotifyActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {

    /**
     * Looked up by uid in onCreate. camera is then built from deviceInfo.toP2PDevice() and
     * connected before initView runs, and every command-helper call below relies on both being
     * set.
     */
    protected DeviceInfo deviceInfo = null;
    protected AntsCamera camera = null;
    private TextView alarmTimeText, alarmSensitivityText, alarmFunctionText, alarmFrequencyText, alarmDurationText, doorbellFrequencyText;
    private LinearLayout doorbellSettingLayout;
    private LabelLayout alarmTimeLayout, alarmSensitivityLayout, alarmFrequencyLayout, alarmDurationLayout, pirAreaLayout,
            alarmPersonLayout, alarmRegionLayout, alarmRegionRoiSettingLayout, soundSensitivityLayout, alarmRegionSettingLayout,
            abnormalSoundLayout,doorbellFrequencyLayout,
            abnormalSoundY30Layout,
            babyCryLayout, movingDetectLayout, doorbellPirLayout, removeAlarmLayout, faceRecognitionLayout, detectTimeplanLayout,
            pirDetectAreaLayout, alarmRingLayout, alarmPerson2Layout, alarmFaceLayout;
    private View alarmPersonBottomLine;
    private zjSwitch abnormalSoundSwitch, abnormalSoundY30Switch, personSwitch, regionSwitch, regionRoiSwitch, babyCrySwitch, movingDetectSwitch, alarmRingSwitch, alarmFaceSwitch,
            doorbellPirSwitch, removeAlarmSwitch, faceRecognitionSwitch, alarmPerson2Switch;

    final protected int notifyType = 3;
    /**
     * Holds the server-side alert settings. loadAlarmInfo replaces it wholesale, while
     * applySwitchState and onActivityResult change single fields before each sendAlertSettings
     * post. It starts as an empty instance so initView can set alertFlag from preferences before
     * the server answers.
     */
    protected AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
    /**
     * Corners of the motion-detect region, sent and received together with resolution value 5.
     * They are zeroed when the region switch is turned on or off and filled from the camera's
     * reply or from the region editor's result.
     */
    private int regionTopLeftX, regionTopLeftY, regionBottomRightX, regionBottomRightY;
    /**
     * Tells handleSwitchResult which server-backed switch the current sendAlertSettings call
     * belongs to. handleSwitchResult resets it to -1 after every reply, so -1 means nothing is
     * pending and falls to the default case.
     */
    protected int pendingSwitch = -1;
    /**
     * Sensitivity level from the device info, where 0, 1 and 2 are shown as high, middle and low.
     * It is passed to the sensitivity screen as the current choice and is overwritten as soon as
     * that screen returns a selection.
     */
    private int alarmSensitivity;
    /**
     * Person-detection mode, kept at 0 or 1: updateAlarmMode clamps the camera's value and
     * onSwitchChanged sets it from the switch.
     */
    private int alarmMode;
    /**
     * hasRegion tells onActivityResult whether a region already existed before the editor opened.
     * useMinuteFrequency starts true, but onCreate overwrites it through initFrequencyMode before
     * any view reads it.
     */
    private boolean hasRegion, useMinuteFrequency = true;
    /**
     * Set from v2_extend_motion_roi in applyDeviceInfo. It controls whether the ROI row is ever
     * shown and whether the region editor's result updates the ROI switch.
     */
    private boolean roiSupported = false;
    /**
     * The four PIR zone flags from the doorbell. PIR counts as enabled when any one of them is
     * true.
     */
    private boolean[] doorbellPirAreas = {false, false, false, false};
    private boolean doorbellPirEnabled = false;
    private boolean removeAlarmEnabled = false;
    private boolean faceRecognitionEnabled = false;
    /**
     * Last PIR sensitivity read from the doorbell. It is mirrored to the preference key
     * DEVICE_AREA_SENSITY_<uid>_4, which the doorbell PIR switch reads back when it re-sends the
     * zones.
     */
    private int pirSensitivity = 0;

    /**
     * True only when the camera has cached device info and its v2_extend_abnormal_sound is
     * positive. Before the device info arrives it returns false, so devices that do support the
     * feature are treated as lacking it until then. The result decides whether the baby-cry switch
     * drives soundFlag.
     */
    private boolean hasAbnormalSound(){
        return (camera != null && camera.getCameraInfo()!= null
                && camera.getCameraInfo().deviceInfo != null
                && camera.getCameraInfo().deviceInfo.v2_extend_abnormal_sound> 0);
    }

    /**
     * Keeps the person-detection row and its divider line in step, so hiding the row leaves no
     * stray separator.
     */
    private void setAlarmPersonVisibility(int visibility) {
        alarmPersonLayout.setVisibility(visibility);
        alarmPersonBottomLine.setVisibility(visibility);
    }

    /**
     * With open true, this opens the region editor with the current corners and ROI support under
     * request code 2012, and onActivityResult handles the outcome. With open false, it clears the
     * corners and sends an all-zero region with resolution 5 to the camera. The camera's reply, or
     * null on error, then goes to updateMotionRegion to set the switch and rows.
     */
    private void setAlarmRegion(boolean open) {
        if (open) {
            AntsLog.d("CameraAlarmNotifyActivity", "setAlarmRegion, open, res:5(" + regionTopLeftX + "," + regionTopLeftY + "," + regionBottomRightX + "," + regionBottomRightY + ")");
            Intent intent = new Intent(this, CameraAlarmRegionActivity.class);
            intent.putExtra("uid", deviceInfo.uid);
            intent.putExtra("alarm_region_crop_top_left_x", regionTopLeftX);
            intent.putExtra("alarm_region_crop_top_left_y", regionTopLeftY);
            intent.putExtra("alarm_region_crop_bottom_right_x", regionBottomRightX);
            intent.putExtra("alarm_region_crop_bottom_right_y", regionBottomRightY);
            intent.putExtra("isRoiSupport", roiSupported);
            startActivityForResult(intent, 2012);
        } else {
            showLoading();
            // Keeps the local corners equal to the zeros sent below, so a later reopen of the
            // editor starts from an empty rectangle.
            regionTopLeftX = 0; regionTopLeftY = 0; regionBottomRightX = 0; regionBottomRightY = 0;
            AntsLog.d("CameraAlarmNotifyActivity", "setAlarmRegion, close, res:5(" + 0 + "," + 0 + "," + 0 + "," + 0 + ")");
            camera.getCommandHelper().setMotionDetect(0, 5, 0, 0, 0, 0,
                    new CameraCommandHelper.OnCommandResponse<SMsAVIoctrlMotionDetectCfg>() {
                        @Override
                        public void onResult(SMsAVIoctrlMotionDetectCfg result) {
                            AntsLog.d("CameraAlarmNotifyActivity", "setMotionDetect onResult");
                            dismissLoading();
                            // updateMotionRegion shows the region as on only if the reply has open
                            // == 1 and resolution 5. A reply that reflects the close therefore
                            // turns the switch off and hides both region rows.
                            updateMotionRegion(result);
                        }

                        @Override
                        public void onError(int error) {
                            AntsLog.d("CameraAlarmNotifyActivity", "setMotionDetect onError");
                            dismissLoading();
                            // On error the region is shown as off, even though the camera may
                            // still have it on.
                            updateMotionRegion(null);
                        }
                    });
        }
    }

    /**
     * Maps alertFlag to the period label. "1" shows the full-time label and resets the hours to 8
     * and 18, so a later change to a fixed period starts from those. "2" shows the start and end
     * hours, each formatted by TimeUtil.formatHour and joined by "-". "3" shows the customised
     * label. Any other value, such as "0", leaves the text as it was.
     */
    private void updateAlertPeriodText() {
        if ("1".equals(alertSwitchInfo.alertFlag)) {
            alarmTimeText.setText(R.string.cameraSetting_alert_period_fullTime);
            alertSwitchInfo.startTime = 8;
            alertSwitchInfo.endTime = 18;
        } else if ("2".equals(alertSwitchInfo.alertFlag)) {
            String periodText = TimeUtil.formatHour(alertSwitchInfo.startTime) + "-" + TimeUtil.formatHour(alertSwitchInfo.endTime);
            alarmTimeText.setText(periodText);
        } else if ("3".equals(alertSwitchInfo.alertFlag)) {
            alarmTimeText.setText(R.string.cameraSetting_alert_period_customized);
        }
    }

    /**
     * Posts the whole alertSwitchInfo through the domestic or international WarnModeRequester,
     * passing true as the fourth argument only for non-domestic devices. On failure it shows a
     * message and calls handleSwitchResult(false) to undo the pending switch. On success it caches
     * the posted fields and confirms the switch.
     */
    private void sendAlertSettings() {
        showLoading();
        AntsLog.d("CameraAlarmNotifyActivity", " setAlertInfo ->AlertSwitchInfo: " + alertSwitchInfo);
        WarnModeRequester.getInstance(deviceInfo.isDomestic()).setAlertSwitchInfo(deviceInfo.deviceId, UserManager.getInstance().getUser().getUserId(), alertSwitchInfo, deviceInfo.isDomestic() ? false : true, new ResultCallback<Void>() {
            @Override
            public void onFailure(int i, Bundle bundle) {
                dismissLoading();
                getHelper().showMessage(R.string.set_failed);
                handleSwitchResult(false);
            }

            @Override
            public void onSuccess(int i, Void aVoid) {
                dismissLoading();

                // These preference keys are the cache that applySwitchState reads back, with
                // defaults 8, 18 and 2 when absent. Each post must refresh them, or later switch
                // changes would resend stale times and frequency.
                PreferenceHelper.getInstance().putString(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_FLAG"),
                        alertSwitchInfo.alertFlag);
                PreferenceHelper.getInstance().putString(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_VIDEO_FLAG"),
                        alertSwitchInfo.videoFlag);
                PreferenceHelper.getInstance().putInt(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_START_TIME"),
                        alertSwitchInfo.startTime);
                PreferenceHelper.getInstance().putInt(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_END_TIME"),
                        alertSwitchInfo.endTime);
                PreferenceHelper.getInstance().putInt(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_FREQUENCY"),
                        alertSwitchInfo.frequency);
                // Confirms the pending switch. For motion detection on a V2 device this can also
                // start a setAlarmMode command through onSwitchChanged.
                handleSwitchResult(true);
                deviceInfo.putExtra("pushFlagVideo", alertSwitchInfo.videoFlag);

                // Asks the camera to pull its settings again from the server after the update.
                // Both callbacks are empty, so a failure here goes unnoticed and does not affect
                // the screen.
                camera.getCommandHelper().triggerDeviceSyncInfoFromServer(0, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlTriggerDeviceSyncResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlTriggerDeviceSyncResp result) {

                    }

                    @Override
                    public void onError(int error) {

                    }
                });
            }
        });
    }

    /**
     * Shows or hides the group of rows that depend on motion detection. handleSwitchResult and
     * loadAlarmInfo call it with the switch's confirmed state.
     */
    private void setMovingDetectSubItemsVisible(boolean visible){
        if(visible){
            findView(R.id.llMovingDetectSubItems).setVisibility(View.VISIBLE);
        }else {
            findView(R.id.llMovingDetectSubItems).setVisibility(View.GONE);
        }
    }

    /**
     * Same as above for the rows that depend on sound detection, such as the sensitivity row.
     */
    private void setSoundDetectSubItemsVisible(boolean visible){
        if(visible){
            findViewById(R.id.llSoundDetectSubItems).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.llSoundDetectSubItems).setVisibility(View.GONE);
        }
    }

    /**
     * Sends a new sound sensitivity to the camera. On success it reads the value back from the v1
     * or v2 field of the reply, depending on the device's protocol, and shows that value rather
     * than the one requested. On error the label keeps its old value.
     */
    private void setSoundSensitivity(int numValue) {
        showLoading();
        camera.getCommandHelper().adjustSoundSensitivity(numValue, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {

            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                byte soundSensitivity = 0x00;
                if (!deviceInfo.isV2Protocol()) {
                    soundSensitivity = result.v1_extend_abnormal_sound_sensitivity;
                } else {
                    soundSensitivity = result.v2_extend_abnormal_sound_sensitivity;
                }
                AntsLog.d("CameraAlarmNotifyActivity", "soundSensitivity: " + soundSensitivity);
                dismissLoading();
                updateSoundDecibelText(soundSensitivity);
            }

            @Override
            public void onError(int error) {
                AntsLog.d("CameraAlarmNotifyActivity", " onError: " + error);
                dismissLoading();
            }

        });
    }

    /**
     * Fills the sound-sensitivity description with the number. Exactly 90 uses the decibelUnit01
     * format string and every other value uses decibelUnit02; for example, 80 is shown through
     * decibelUnit02.
     */
    private void updateSoundDecibelText(int decibelValue) {
        TextView textView = (TextView) soundSensitivityLayout.getDescriptionView();
        if (decibelValue == 90) {
            textView.setText(String.format(getString(R.string.cameraSetting_alert_sound_decibelUnit01), decibelValue));
        } else {
            textView.setText(String.format(getString(R.string.cameraSetting_alert_sound_decibelUnit02), decibelValue));
        }
    }


    /**
     * Called from onCreate once deviceInfo and camera are set. It binds every row and registers
     * this class as listener, shows the cached alert period, and then fills the device-dependent
     * parts: device info from the camera's cache or a request, the extra doorbell queries, and
     * last the server settings through loadAlarmInfo.
     */
    private void initView(){
        alarmSensitivityLayout = (LabelLayout)findView(R.id.llAlarmSensitivity);
        alarmSensitivityText = (TextView)alarmSensitivityLayout.getDescriptionView();
        alarmSensitivityLayout.setOnClickListener(this);
        alarmFrequencyLayout = (LabelLayout)findView(com.yitechnology.kamihome.R.id.llAlarmFrequency);
        alarmFrequencyText = (TextView)alarmFrequencyLayout.getDescriptionView();
        alarmFrequencyLayout.setOnClickListener(this);
        doorbellFrequencyLayout = (LabelLayout)findView(R.id.llDoorbellFrequency);
        doorbellFrequencyText = (TextView)doorbellFrequencyLayout.getDescriptionView();
        doorbellFrequencyLayout.setOnClickListener(this);
        alarmFunctionText = (TextView)findView(R.id.tvAlarmFunction);
        alarmDurationLayout = (LabelLayout)findView(R.id.llAlarmDuration);
        alarmDurationText = (TextView)alarmDurationLayout.getDescriptionView();
        alarmDurationLayout.setOnClickListener(this);
        // The duration row is made visible only when RegionFlags.unusedFlag is set. Otherwise it
        // keeps the visibility the layout gives it.
        if (RegionFlags.unusedFlag) {
            alarmDurationLayout.setVisibility(View.VISIBLE);
        }
        // The alarm-frequency row is shown only for non-domestic devices that are not doorbells.
        // Doorbells use the separate doorbell-frequency row.
        if(!deviceInfo.isDomestic() && !deviceInfo.isDoorbell()){
            alarmFrequencyLayout.setVisibility(View.VISIBLE);
        }
        alarmPersonLayout = (LabelLayout)findView(R.id.llAlarmPerson);
        alarmPersonLayout.setOnClickListener(this);
        personSwitch = (zjSwitch)alarmPersonLayout.getIndicatorView();
        personSwitch.setOnSwitchChangedListener(this);
        alarmRegionLayout = (LabelLayout)findView(R.id.llAlarmRegion);
        alarmRegionLayout.setOnClickListener(this);
        regionSwitch = (zjSwitch) alarmRegionLayout.getIndicatorView();
        regionSwitch.setOnSwitchChangedListener(this);
        alarmRegionSettingLayout = (LabelLayout) findView(R.id.llAlarmRegionSetting);
        alarmRegionSettingLayout.setOnClickListener(this);
        alarmRegionRoiSettingLayout = (LabelLayout) findView(R.id.llAlarmRegionRoiSetting);
        alarmRegionRoiSettingLayout.setOnClickListener(this);
        regionRoiSwitch = (zjSwitch) alarmRegionRoiSettingLayout.getIndicatorView();
        regionRoiSwitch.setOnSwitchChangedListener(this);
        findView(R.id.babyCryBottomLine);
        alarmPersonBottomLine = findView(R.id.alarmPersonBottomLine);
        babyCryLayout = (LabelLayout) findView(R.id.llBabyCry);
        babyCryLayout.setOnClickListener(this);
        babyCrySwitch = (zjSwitch) babyCryLayout.getIndicatorView();
        babyCrySwitch.setOnSwitchChangedListener(this);

        abnormalSoundLayout = (LabelLayout) findView(R.id.llAbnormalSound);
        abnormalSoundLayout.setOnClickListener(this);
        abnormalSoundSwitch = (zjSwitch) abnormalSoundLayout.getIndicatorView();
        abnormalSoundSwitch.setOnSwitchChangedListener(this);
        abnormalSoundY30Layout = (LabelLayout) findView(R.id.llAbnormalSoundY30);
        abnormalSoundY30Layout.setOnClickListener(this);
        abnormalSoundY30Switch = (zjSwitch) abnormalSoundY30Layout.getIndicatorView();
        abnormalSoundY30Switch.setOnSwitchChangedListener(this);
        soundSensitivityLayout = (LabelLayout) findView(R.id.llSoundSensitivity);
        soundSensitivityLayout.setOnClickListener(this);

        movingDetectLayout = (LabelLayout) findView(R.id.llMovingDetect);
        movingDetectLayout.setOnClickListener(this);
        movingDetectSwitch = (zjSwitch) movingDetectLayout.getIndicatorView();
        movingDetectSwitch.setOnSwitchChangedListener(this);

        alarmRingLayout = (LabelLayout) findView(R.id.llAlarmRing);
        alarmRingLayout.setOnClickListener(this);
        alarmRingSwitch = (zjSwitch) alarmRingLayout.getIndicatorView();
        alarmRingSwitch.setOnSwitchChangedListener(this);

        alarmFaceLayout = (LabelLayout) findView(R.id.llAlarmFace);
        alarmFaceLayout.setOnClickListener(this);
        alarmFaceSwitch = (zjSwitch) alarmFaceLayout.getIndicatorView();
        alarmFaceSwitch.setOnSwitchChangedListener(this);

        TextView voiceAlarmText = (TextView) findView(R.id.tvVoiceAlarm);
        alarmTimeLayout = (LabelLayout)findView(com.yitechnology.kamihome.R.id.llAlarmTime);
        alarmTimeLayout.setOnClickListener(this);
        // Reads the cached alertFlag, defaulting to "1", so the period text below has a value
        // before loadAlarmInfo replaces the whole object.
        alertSwitchInfo.alertFlag = PreferenceHelper.getInstance().getString(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_FLAG"), "1");
        alarmTimeText = (TextView) alarmTimeLayout.getDescriptionView();
        alarmTimeLayout.setOnClickListener(this);
        pirAreaLayout = (LabelLayout) findView(R.id.llPirAreaSetting);
        pirAreaLayout.setOnClickListener(this);
        updateAlertPeriodText();

        doorbellSettingLayout = (LinearLayout)findView(R.id.doorbellSetting);
        doorbellPirLayout = (LabelLayout)findView(R.id.doorbellPir);
        detectTimeplanLayout = (LabelLayout)findView(R.id.detectTimeplan);
        pirDetectAreaLayout = (LabelLayout)findView(R.id.pirDetectArea);
        removeAlarmLayout = (LabelLayout)findView(R.id.removeAlarm);
        faceRecognitionLayout = (LabelLayout)findView(R.id.faceRecognition);
        alarmPerson2Layout = (LabelLayout) findView(R.id.llAlarmPerson2);
        alarmPerson2Layout.setOnClickListener(this);
        alarmPerson2Switch = (zjSwitch) alarmPerson2Layout.getIndicatorView();
        alarmPerson2Switch.setOnSwitchChangedListener(this);
        doorbellPirSwitch = (zjSwitch) doorbellPirLayout.getIndicatorView();
        removeAlarmSwitch = (zjSwitch) removeAlarmLayout.getIndicatorView();
        faceRecognitionSwitch = (zjSwitch) faceRecognitionLayout.getIndicatorView();
        doorbellPirSwitch.setOnSwitchChangedListener(this);
        removeAlarmSwitch.setOnSwitchChangedListener(this);
        faceRecognitionSwitch.setOnSwitchChangedListener(this);
        doorbellPirLayout.setOnClickListener(this);
        detectTimeplanLayout.setOnClickListener(this);
        pirDetectAreaLayout.setOnClickListener(this);
        removeAlarmLayout.setOnClickListener(this);
        faceRecognitionLayout.setOnClickListener(this);

        // Cached device info is applied at once. Otherwise it is fetched under a loading
        // indicator. If that request fails nothing is applied, and the device-dependent rows keep
        // their layout defaults.
        if (null != camera.getCameraInfo().deviceInfo) {
            applyDeviceInfo(camera.getCameraInfo().deviceInfo);
        } else {
            showLoading();
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", "get device info return success.");
                    applyDeviceInfo(result);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        }
        // For doorbells, three independent queries fill the PIR, remove-alarm and face-recognition
        // switches. Their replies can arrive in any order, each updates only its own state, and
        // errors are ignored.
        if (deviceInfo.isDoorbell()) {
            alarmFunctionText.setVisibility(View.GONE);
            camera.getCommandHelper().getDoorBellPirMode(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDoorBellPirModeResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDoorBellPirModeResp result) {
                    doorbellPirAreas = result.area;
                    // PIR counts as enabled if any zone is on; for example, {false, true, false,
                    // false} gives enabled.
                    doorbellPirEnabled = doorbellPirAreas[0] || doorbellPirAreas[1] || doorbellPirAreas[2] || doorbellPirAreas[3];
                    doorbellPirSwitch.setChecked(doorbellPirEnabled);
                    pirSensitivity = result.pirSensity;
                    // Stores the sensitivity under the key the doorbell PIR switch reads, with
                    // default 5, when it re-sends the zones.
                    PreferenceHelper.getInstance().putInt("DEVICE_AREA_SENSITY_" + deviceInfo.uid + "_4", pirSensitivity);
                    // The time-plan, detection-area and second person rows are shown only while
                    // PIR is enabled.
                    int visibility = doorbellPirEnabled ? View.VISIBLE : View.GONE;
                    detectTimeplanLayout.setVisibility(visibility);
                    pirDetectAreaLayout.setVisibility(visibility);
                    alarmPerson2Layout.setVisibility(visibility);
                }

                @Override
                public void onError(int error) {

                }
            });
            camera.getCommandHelper().getDoorBellRemoveAlarmSwitch(new CameraCommandHelper.OnCommandResponse<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    removeAlarmEnabled = result;
                    removeAlarmSwitch.setChecked(removeAlarmEnabled);
                }

                @Override
                public void onError(int error) {

                }
            });
            camera.getCommandHelper().getDoorBellFaceRecognitionSwitch(new CameraCommandHelper.OnCommandResponse<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    faceRecognitionEnabled = result;
                    faceRecognitionSwitch.setChecked(faceRecognitionEnabled);
                }

                @Override
                public void onError(int error) {

                }
            });
        }
        // Issued without waiting for the device-info request above, so hasAbnormalSound inside its
        // callback reflects whatever device info the camera has cached at that moment.
        loadAlarmInfo();
    }

    /**
     * Finishes a server-backed switch change. On success it applies the switch's side effects; on
     * failure it inverts the switch. Then it clears pendingSwitch and recomputes which rows are
     * enabled. Example: code 2 succeeding with motion on and person off on a V2 device also calls
     * onSwitchChanged(personSwitch, true), which sends setAlarmMode(1).
     */
    private void handleSwitchResult(boolean success) {
        switch (pendingSwitch) {
            case 1:
                if (success) {
                    setSoundDetectSubItemsVisible(abnormalSoundSwitch.isChecked());
                } else {
                    // onSwitchChanged already set the switch to the requested state, so inverting
                    // it here restores the state the server still holds.
                    abnormalSoundSwitch.setChecked(!abnormalSoundSwitch.isChecked());
                }
                break;
            case 2:
                if (success) {
                    setMovingDetectSubItemsVisible(movingDetectSwitch.isChecked());
                    if(deviceInfo.isV2Protocol() &&  movingDetectSwitch.isChecked() && !personSwitch.isChecked()){
                        onSwitchChanged(personSwitch, true);
                    }
                } else {
                    movingDetectSwitch.setChecked(!movingDetectSwitch.isChecked());
                }
                break;
            case 3:
                if (success) {
                    // A confirmed baby-cry change reloads the server settings, because it may have
                    // changed soundFlag through applySwitchState.
                    loadAlarmInfo();
                } else {
                    babyCrySwitch.setChecked(!babyCrySwitch.isChecked());
                }
                break;
            case 4:
                if(success){
                    setSoundDetectSubItemsVisible(abnormalSoundY30Switch.isChecked());
                }else {
                    abnormalSoundY30Switch.setChecked(!abnormalSoundY30Switch.isChecked());
                }
                break;
            default:
                break;
        }
        // Cleared after every outcome, so the next server reply is not taken as belonging to this
        // switch.
        pendingSwitch = -1;
        updateLayoutEnable();
    }

    /**
     * Minute-based intervals are used only when the user supports them and RegionFlags.unusedFlag
     * is set. Otherwise frequency uses levels 0, 1 and 2. onCreate runs this before initView so
     * that the frequency text and screens see the final mode.
     */
    private void initFrequencyMode() {
        useMinuteFrequency = UserManager.getInstance().getUser().supportsMinuteFrequency() && RegionFlags.unusedFlag;
    }

    /**
     * Fetches the server settings under the keyed loading indicator 1. On success it replaces
     * alertSwitchInfo, sets the motion switch from videoFlag, sets the abnormal-sound switch from
     * soundFlag only when the device supports abnormal sound, and refreshes the enabled rows and
     * the period, frequency and duration texts. On failure the screen keeps its current state.
     */
    private void loadAlarmInfo() {
        showLoading(1);
        WarnModeRequester.getInstance(deviceInfo.isDomestic()).getAlertSwitchInfo(deviceInfo.deviceId, UserManager.getInstance().getUser().getUserId(),
                new ResultCallback<AlertSwitchInfo>() {
                    @Override
                    public void onFailure(int i, Bundle bundle) {
                        dismissLoading(1);
                    }

                    @Override
                    public void onSuccess(int i, AlertSwitchInfo alertSwitchInfo) {
                        dismissLoading(1);
                        // The qualified this is needed because the callback parameter has the same
                        // name as the field.
                        CameraAlarmNotifyActivity.this.alertSwitchInfo = alertSwitchInfo;
                        AntsLog.d("CameraAlarmNotifyActivity", " getAlarmInfo ->AlertSwitchInfo: " + alertSwitchInfo);
                        boolean movingDetectionOpen = "1".equals(alertSwitchInfo.videoFlag);
                        movingDetectSwitch.setChecked(movingDetectionOpen);
                        setMovingDetectSubItemsVisible(movingDetectionOpen);
                        // When alertFlag and soundFlag are both "0" and the device has no
                        // abnormal-sound support, baby-cry alerts are off on the server, because
                        // baby cry drives soundFlag on such devices (pendingSwitch 3). The switch
                        // is shown off to match.
                        if ("0".equals(alertSwitchInfo.alertFlag) && "0".equals(alertSwitchInfo.soundFlag) && !hasAbnormalSound()) {
                            babyCrySwitch.setChecked(false);
                        }
                        boolean soundDetectionOpen = "1".equals(alertSwitchInfo.soundFlag);
                        if(hasAbnormalSound()){
                            abnormalSoundSwitch.setChecked(soundDetectionOpen);
                            setSoundDetectSubItemsVisible(soundDetectionOpen);
                        }
                        updateLayoutEnable();
                        updateAlertPeriodText();
                        updateAlarmFrequencyText();
                        updateAlarmDurationText();
                    }
                });
    }

    /**
     * Reads the current motion region from the camera. A reply goes to updateMotionRegion; an
     * error passes null, which shows the region as off.
     */
    private void loadMotionDetectRegion() {
        showLoading();
        camera.getCommandHelper().getMotionDetect(new CameraCommandHelper.OnCommandResponse<SMsAVIoctrlMotionDetectCfg>() {
            @Override
            public void onResult(SMsAVIoctrlMotionDetectCfg result) {
                dismissLoading();
                updateMotionRegion(result);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                updateMotionRegion(null);
            }
        });
    }

    /**
     * While ServiceManager's shared instance is not valid, the label always reads 6 seconds
     * whatever duration is stored. Otherwise it shows alertSwitchInfo.duration, for example 10
     * becomes "10" plus the seconds unit.
     */
    private void updateAlarmDurationText() {
        if (!ServiceManager.getSharedInstance().isValid()) {
            alarmDurationText.setText("6" + " " + getString(R.string.system_time_second));
        } else {
            alarmDurationText.setText(alertSwitchInfo.duration + " " + getString(R.string.system_time_second));
        }
    }

    /**
     * Writes the same text to both the alarm and doorbell frequency rows. In minute mode
     * frequencyInterval holds seconds and is divided by 60 using integer division, so 180 shows 3
     * and 90 shows 1. In level mode 0, 1 and 2 map to high, middle and low, and any other value
     * leaves the text unchanged.
     */
    private void updateAlarmFrequencyText() {
        if (useMinuteFrequency) {
            int intervalSeconds = alertSwitchInfo.frequencyInterval;
            alarmFrequencyText.setText(intervalSeconds / 60 + " " + getString(R.string.system_time_minute));
            doorbellFrequencyText.setText(intervalSeconds / 60 + " " + getString(R.string.system_time_minute));
        } else {
            int frequency = alertSwitchInfo.frequency;
            if (frequency == 0) {
                alarmFrequencyText.setText(R.string.high);
                doorbellFrequencyText.setText(R.string.high);
            } else if (frequency == 1) {
                alarmFrequencyText.setText(R.string.middle);
                doorbellFrequencyText.setText(R.string.middle);
            } else if (frequency == 2) {
                alarmFrequencyText.setText(R.string.low);
                doorbellFrequencyText.setText(R.string.low);
            }
        }
    }

    /**
     * Reads v2_alarm_mode, where anything other than 0 or 1 becomes 0. For example, 3 is stored as
     * 0 and the person switch is turned off.
     */
    private void updateAlarmMode(SMsgAVIoctrlDeviceInfoResp status) {
        alarmMode = status.v2_alarm_mode;
        if (alarmMode != 0 && alarmMode != 1) {
            alarmMode = 0;
        }
        personSwitch.setChecked(alarmMode == 1);
    }

    /**
     * Treats the region as on only when the status is non-null, open is 1 and resolution is 5. It
     * then copies the corners, sets hasRegion, turns the switch on and shows the settings row,
     * plus the ROI row when supported. Every other case, including null from an error, turns the
     * switch off and hides both rows.
     */
    private void updateMotionRegion(SMsAVIoctrlMotionDetectCfg status) {
        if (status != null && status.open == 1 && status.resolution == 5) {
            AntsLog.d("CameraAlarmNotifyActivity", "motionDetect:" + status.open + ",getMotionDetect onResult:top_left_x=" + status.top_left_x + ",bottom_right_x=" + status.bottom_right_x
                    + ",top_left_y=" + status.top_left_y + ",bottom_right_y=" + status.bottom_right_y);
            regionTopLeftX = status.top_left_x;
            regionTopLeftY = status.top_left_y;
            regionBottomRightX = status.bottom_right_x;
            regionBottomRightY = status.bottom_right_y;
            hasRegion = true;
            regionSwitch.setChecked(true);
            alarmRegionSettingLayout.setVisibility(View.VISIBLE);
            // 设备支持ROI并且侦测分析区域打开时才显示ROI开关
            if (roiSupported) {
                alarmRegionRoiSettingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            hasRegion = false;
            regionSwitch.setChecked(false);
            alarmRegionSettingLayout.setVisibility(View.GONE);
            alarmRegionRoiSettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the raw sensitivity and labels 2 as low, 1 as middle and 0 as high. Any other value
     * is kept in the field but leaves the text unchanged.
     */
    private void updateAlarmSensitivity(SMsgAVIoctrlDeviceInfoResp status) {
        alarmSensitivity = status.alarm_sensitivity;
        if (alarmSensitivity == 2) {
            alarmSensitivityText.setText(R.string.low);
        } else if (alarmSensitivity == 1) {
            alarmSensitivityText.setText(R.string.middle);
        } else if (alarmSensitivity == 0) {
            alarmSensitivityText.setText(R.string.high);
        }
    }

    /**
     * The ring row is enabled only while motion detection is on. The frequency, period and
     * duration rows are enabled when at least one of motion, abnormal sound, abnormal sound (Y30)
     * or baby cry is on. The last check must come after the others because it forces the frequency
     * rows back on for device type 3 and doorbells.
     */
    private void updateLayoutEnable() {
        if (!movingDetectSwitch.isChecked()) {
            alarmRingLayout.setLayoutEnable(false);
        } else {
            alarmRingLayout.setLayoutEnable(true);
        }
        if (!movingDetectSwitch.isChecked() && !abnormalSoundSwitch.isChecked() && !abnormalSoundY30Switch.isChecked() && !babyCrySwitch.isChecked()) {
            alarmFrequencyLayout.setLayoutEnable(false);
            doorbellFrequencyLayout.setLayoutEnable(false);
            alarmTimeLayout.setLayoutEnable(false);
            alarmDurationLayout.setLayoutEnable(false);
        } else {
            alarmFrequencyLayout.setLayoutEnable(true);
            doorbellFrequencyLayout.setLayoutEnable(true);
            alarmTimeLayout.setLayoutEnable(true);
            alarmDurationLayout.setLayoutEnable(true);
        }
        if (deviceInfo.getDeviceTypeId() == 3 || deviceInfo.isDoorbell()) {
            alarmFrequencyLayout.setLayoutEnable(true);
            doorbellFrequencyLayout.setLayoutEnable(true);
        }
    }

    // pendingSwitch: 1 = abnormal sound, 2 = motion detection, 3 = baby crying, 4 = abnormal sound (Y30)
    protected void applySwitchState(boolean isChecked) {
        // Turns the pending switch into flag changes. Example: code 2 with isChecked true sets
        // videoFlag to "1". Code 4 always sets soundFlag to "1", whatever isChecked is. Code 3
        // touches soundFlag only on devices without abnormal-sound support. All codes then rebuild
        // the remaining fields and post.
        if (pendingSwitch == 2){
            alertSwitchInfo.videoFlag = isChecked ? "1" : "0";
        }
        if(pendingSwitch == 1){
            alertSwitchInfo.soundFlag = isChecked ? "1" : "0";
        }
        if(pendingSwitch == 4) {
            alertSwitchInfo.soundFlag = "1";
        }
        if(!hasAbnormalSound() && pendingSwitch == 3){
            alertSwitchInfo.soundFlag = isChecked ? "1" : "0";
        }

        // Domestic devices make alertFlag follow the switch ("1" or "0"). Other devices keep the
        // cached flag, defaulting to "1".
        if (deviceInfo.isDomestic()) {
            alertSwitchInfo.alertFlag = isChecked ? "1" : "0";
        } else {
            alertSwitchInfo.alertFlag = PreferenceHelper.getInstance().getString(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_FLAG"),
                    "1");
        }
        // Times and frequency are reloaded from the values cached by the last successful post,
        // defaulting to 8, 18 and 2. These overwrite whatever alertSwitchInfo held before the
        // post.
        alertSwitchInfo.startTime = PreferenceHelper.getInstance().getInt(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_START_TIME"), 8);
        alertSwitchInfo.endTime = PreferenceHelper.getInstance().getInt(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_END_TIME"), 18);
        alertSwitchInfo.frequency = PreferenceHelper.getInstance().getInt(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_FREQUENCY"), 2);
        sendAlertSettings();
    }

    /**
     * Dispatches on request code: 2012 region editor, 2013 sensitivity, 2014, 2015, 2016 and 2027
     * server settings, 2020 sound sensitivity, 10002 doorbell detection area. The server-settings
     * branch and the 2020 and 10002 branches run after the first chain, so a code is handled only
     * by the block that checks it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2012) {
            if (resultCode == RESULT_OK) {
                // Corners default to 0 when the editor omits an extra.
                regionTopLeftX = data.getIntExtra("alarm_region_crop_top_left_x", 0);
                regionTopLeftY = data.getIntExtra("alarm_region_crop_top_left_y", 0);
                regionBottomRightX = data.getIntExtra("alarm_region_crop_bottom_right_x", 0);
                regionBottomRightY = data.getIntExtra("alarm_region_crop_bottom_right_y", 0);
                // The first time a region is saved, this turns on the switch and shows the
                // settings row, plus the ROI row when supported. If a region already existed, the
                // rows are already showing.
                if (!hasRegion) {
                    hasRegion = true;
                    regionSwitch.setChecked(true);
                    alarmRegionSettingLayout.setVisibility(View.VISIBLE);
                    if (roiSupported) {
                        alarmRegionRoiSettingLayout.setVisibility(View.VISIBLE);
                    } else {
                        alarmRegionRoiSettingLayout.setVisibility(View.GONE);
                    }
                }
                // The ROI switch follows the editor's final ROI state. It is on only when
                // "roi_success" is "success" and "close_open_roi" is "open_roi", and off in every
                // other case.
                if (null != data && roiSupported) {
                    // 根据ROI最终状态更新开关
                    String roiSucceed = data.getStringExtra("roi_success");
                    String roiOption = data.getStringExtra("close_open_roi");
                    if (roiSucceed.equals("success") && roiOption.equals("open_roi")) {
                        regionRoiSwitch.setChecked(true);
                    } else {
                        regionRoiSwitch.setChecked(false);
                    }
                }
            } else {
                // Leaving the editor without saving, when no region existed before, turns the
                // switch back off, because onSwitchChanged checked it before the editor opened.
                if (!hasRegion) {
                    regionSwitch.setChecked(false);
                }
                if (null != data && roiSupported) {
                    // 根据ROI最终状态更新开关
                    String roiSucceed = data.getStringExtra("roi_success");
                    String roiOption = data.getStringExtra("close_open_roi");
                    if (roiSucceed.equals("success") && roiOption.equals("open_roi")) {
                        regionRoiSwitch.setChecked(true);
                    } else {
                        regionRoiSwitch.setChecked(false);
                    }
                }
            }
        } else if (requestCode == 2013) {
            if (resultCode == RESULT_OK) {
                // -1 means the screen returned no choice, and then nothing is sent. Otherwise the
                // camera's reply, not the chosen value, sets the label.
                int newAlarmSensitivityID = data.getIntExtra("AlarmSensitivityID", -1);
                if (newAlarmSensitivityID != -1) {
                    alarmSensitivity = newAlarmSensitivityID;
                    showLoading();
                    camera.getCommandHelper().setAlarmSensitivity(newAlarmSensitivityID, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                            dismissLoading();
                            updateAlarmSensitivity(result);
                        }

                        @Override
                        public void onError(int error) {
                            dismissLoading();
                        }
                    });
                }
            }
        }

        // Each of these four screens updates its own part of alertSwitchInfo, refreshes its label
        // and then shares the single post below. If that post fails, handleSwitchResult runs with
        // whatever pendingSwitch holds, and at -1 it only refreshes the enabled rows.
        if ((requestCode == 2015 || requestCode == 2014 || requestCode == 2016 || requestCode == 2027) && resultCode == RESULT_OK) {
            if (requestCode == 2016) {
                alertSwitchInfo.alertFlag = data.getStringExtra("alertFlag");
                alertSwitchInfo.timePeriods = data.getStringExtra("Timeperiods");
                updateAlertPeriodText();
            } else if (requestCode == 2015) {
                alertSwitchInfo.alertFlag = data.getStringExtra("alertFlag");
                alertSwitchInfo.startTime = data.getIntExtra("alertStartTime", 8);
                alertSwitchInfo.endTime = data.getIntExtra("alertEndTime", 18);
                updateAlertPeriodText();
            } else if (requestCode == 2014) {
                // The returned extra is a number of seconds in minute mode, defaulting to 180, or
                // a level in level mode, defaulting to 2.
                if (useMinuteFrequency) {
                    alertSwitchInfo.frequencyInterval = data.getIntExtra("AlarmFrequencyID", 180);
                } else {
                    alertSwitchInfo.frequency = data.getIntExtra("AlarmFrequencyID", 2);
                }
                updateAlarmFrequencyText();
            } else if (requestCode == 2027) {
                alertSwitchInfo.duration = data.getIntExtra("AlarmDurationID", 6);
                updateAlarmDurationText();
            }
            sendAlertSettings();
        }
        if (requestCode == 2020 && resultCode == RESULT_OK) {
            // Compares against the cached device-info value for the device's protocol. The float
            // extra is truncated, so 75.9 becomes 75, and a command is sent only if the value
            // changed.
            int soundSensitivity = 0x00;
            if (!deviceInfo.isV2Protocol()) {
                soundSensitivity = camera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound_sensitivity;
            } else {
                soundSensitivity = camera.getCameraInfo().deviceInfo.v2_extend_abnormal_sound_sensitivity;
            }
            int sensitivityValue = (int) data.getFloatExtra("intent_alarm_sound_sensitivity", 80);
            if (sensitivityValue != soundSensitivity) {
                setSoundSensitivity(sensitivityValue);
            }

        }
        // Runs for any result code when the detection-area screen closes, and re-reads the PIR
        // zones and sensitivity the same way initView does, since that screen may have changed
        // them.
        if (requestCode == 10002) {
            camera.getCommandHelper().getDoorBellPirMode(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDoorBellPirModeResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDoorBellPirModeResp result) {
                    doorbellPirAreas = result.area;
                    doorbellPirEnabled = doorbellPirAreas[0] || doorbellPirAreas[1] || doorbellPirAreas[2] || doorbellPirAreas[3];
                    doorbellPirSwitch.setChecked(doorbellPirEnabled);
                    pirSensitivity = result.pirSensity;
                    PreferenceHelper.getInstance().putInt("DEVICE_AREA_SENSITY_" + deviceInfo.uid + "_4", pirSensitivity);
                    int visibility = doorbellPirEnabled ? View.VISIBLE : View.GONE;
                    detectTimeplanLayout.setVisibility(visibility);
                    pirDetectAreaLayout.setVisibility(visibility);
                    alarmPerson2Layout.setVisibility(visibility);
                }

                @Override
                public void onError(int error) {

                }
            });
        }
    }

    /**
     * Reuses the intent that started this screen, which already carries its extras such as "uid",
     * and retargets it with setClass for each sub-screen. Rows that own a switch are routed
     * through onSwitchChanged with the inverse state. super.onClick runs first so the base bar
     * activity can handle its own views.
     */
    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llAlarmPerson: {
                onSwitchChanged(personSwitch,!personSwitch.isChecked());
                break;
            }
            case R.id.llAlarmPerson2: {
                onSwitchChanged(alarmPerson2Switch, !alarmPerson2Switch.isChecked());
                break;
            }
            case R.id.llAlarmRegion: {
                onSwitchChanged(regionSwitch, !regionSwitch.isChecked());
                break;
            }
            case R.id.llAlarmRegionSetting: {
                setAlarmRegion(true);
                break;
            }
            case R.id.llAlarmRegionRoiSetting: {
                onSwitchChanged(regionRoiSwitch, !regionRoiSwitch.isChecked());
                break;
            }
            // This row uses request code 10002 so the PIR state is read again on return.
            // llPirAreaSetting below opens the same screen with startActivity and no refresh.
            case R.id.pirDetectArea:
                intent.setClass(this, CameraDetectAreaActivity.class);
                intent.putExtra("uid", deviceInfo.getUid());
                startActivityForResult(intent, 10002);
                break;
            case R.id.llAlarmSensitivity:
                intent.setClass(this, CameraAlarmSensitivityActivity.class);
                intent.putExtra("AlarmSensitivityID", alarmSensitivity);
                startActivityForResult(intent, 2013);
                break;

            // Both frequency rows open the same screen under 2014. The extra is the level or the
            // interval in seconds, depending on useMinuteFrequency.
            case com.yitechnology.kamihome.R.id.llAlarmFrequency:
            case R.id.llDoorbellFrequency:
                intent.setClass(this, CameraAlarmFrequencyActivity.class);
                intent.putExtra("uid", deviceInfo.uid);
                if (!useMinuteFrequency) {
                    intent.putExtra("AlarmFrequencyID", alertSwitchInfo.frequency);
                } else {
                    intent.putExtra("AlarmFrequencyID", alertSwitchInfo.frequencyInterval);
                }
                startActivityForResult(intent, 2014);
                break;
            case R.id.llAlarmDuration:
                intent.setClass(this, CameraAlarmTimeActivity.class);
                intent.putExtra("AlarmDurationID", alertSwitchInfo.duration);
                startActivityForResult(intent, 2027);
                break;
            // Domestic devices edit a start and end hour (2015). Other devices edit time periods
            // as well (2016). The two codes are handled differently in onActivityResult.
            case com.yitechnology.kamihome.R.id.llAlarmTime:
                if (deviceInfo.isDomestic()) {
                    intent.setClass(this, CameraAlarmTimeSettingActivity.class);
                    intent.putExtra("alertFlag", alertSwitchInfo.alertFlag);
                    intent.putExtra("alertStartTime", alertSwitchInfo.startTime);
                    intent.putExtra("alertEndTime", alertSwitchInfo.endTime);
                    startActivityForResult(intent, 2015);
                } else {
                    intent.setClass(this, CameraAlarmInternationalTimeSettingActiivty.class);
                    intent.putExtra("alertFlag", alertSwitchInfo.alertFlag);
                    intent.putExtra("alertStartTime", alertSwitchInfo.startTime);
                    intent.putExtra("alertEndTime", alertSwitchInfo.endTime);
                    intent.putExtra("Timeperiods", alertSwitchInfo.timePeriods);
                    startActivityForResult(intent, 2016);
                }
                break;
            case R.id.doorbellPir:
                onSwitchChanged(doorbellPirSwitch, !doorbellPirSwitch.isChecked());
                break;
            case R.id.detectTimeplan:
                intent.setClass(this, CameraSceneSettingActivity.class);
                intent.putExtra("uid", deviceInfo.getUid());
                startActivity(intent);
                break;
            case R.id.removeAlarm:
                onSwitchChanged(removeAlarmSwitch, !removeAlarmSwitch.isChecked());
                break;
            case R.id.faceRecognition:
                onSwitchChanged(faceRecognitionSwitch, !faceRecognitionSwitch.isChecked());
                break;
            case R.id.llBabyCry:
                onSwitchChanged(babyCrySwitch, !babyCrySwitch.isChecked());
                break;
            case R.id.llMovingDetect:
                onSwitchChanged(movingDetectSwitch, !movingDetectSwitch.isChecked());
                break;
            case R.id.llAbnormalSound:
                onSwitchChanged(abnormalSoundSwitch, !abnormalSoundSwitch.isChecked());
                break;
            case R.id.llAbnormalSoundY30:
                onSwitchChanged(abnormalSoundY30Switch, !abnormalSoundY30Switch.isChecked());
                break;
            // Passes the cached int sensitivity for the device's protocol. The 2020 handler
            // compares the returned float with the same cached value.
            case R.id.llSoundSensitivity:
                int value = 0x00;
                if (!deviceInfo.isV2Protocol()) {
                    value = camera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound_sensitivity;
                } else {
                    value = camera.getCameraInfo().deviceInfo.v2_extend_abnormal_sound_sensitivity;
                }
                intent.putExtra("intent_alarm_sound_sensitivity", value);
                intent.setClass(this, CameraSoundSensitivityActivity.class);
                startActivityForResult(intent, 2020);
                break;
            case R.id.llAlarmRing:
                onSwitchChanged(alarmRingSwitch, !alarmRingSwitch.isChecked());
                break;
            case R.id.llAlarmFace:
                onSwitchChanged(alarmFaceSwitch, !alarmFaceSwitch.isChecked());
                break;
            case R.id.llPirAreaSetting:
                intent.setClass(this, CameraDetectAreaActivity.class);
                intent.putExtra("uid", deviceInfo.getUid());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: initFrequencyMode must run before initView renders frequency text, and
     * deviceInfo and the connected camera must exist before initView queries the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_notify);
        setTitle(R.string.cameraSetting_alert1);
        initFrequencyMode();
        String uid = getIntent().getStringExtra("uid");
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
        camera = CameraFactory.getAntsCamera(deviceInfo.toP2PDevice());
        camera.connect();
        initView();
    }

    /**
     * Handles every switch change. Each branch sends a camera command or a server update, and the
     * last line then shows the requested state at once. Some error paths invert the switch again:
     * baby cry, doorbell PIR, and through handleSwitchResult the server-backed switches. Branches
     * whose onError only dismisses the loading indicator keep the new state on screen.
     */
    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        // Both person switches send the same alarm-mode command. alarmMode is updated before the
        // camera replies.
        if (switchView == personSwitch || switchView == alarmPerson2Switch) {
            showLoading();
            alarmMode = isChecked ? 1 : 0;
            camera.getCommandHelper().setAlarmMode(isChecked ? 1 : 0, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", "setAlarmMode onResult" + ", alarmMode:" + (result != null ? result.v2_alarm_mode : "null"));
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", "setAlarmMode onError" + error);
                }
            });
            StatisticHelper.reportSwitch(this, "HumanSettingResult", isChecked);
        } else if (switchView == regionSwitch) {
            // Turning the region on clears the corners, so the editor opened by setAlarmRegion
            // starts empty. Turning it off clears them inside setAlarmRegion.
            if (isChecked) {
                regionTopLeftX = 0; regionTopLeftY = 0; regionBottomRightX = 0; regionBottomRightY = 0;
            }
            setAlarmRegion(isChecked);
            StatisticHelper.reportSwitch(this,"ActivityRegionSettingResult",isChecked);
        } else if (switchView == babyCrySwitch) {
            showLoading();
            // Sends 2 for on and 1 for off, matching applyDeviceInfo, which reads baby_crying_mode
            // == 2 as on.
            camera.getCommandHelper().setBabyCryingMode(isChecked ? 2
                    : 1, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.d("CameraAlarmNotifyActivity", "setBabyCryingMode onResult");
                    dismissLoading();
                    // When soundFlag is "0" on a device without abnormal-sound support, the
                    // server's soundFlag also follows baby cry, through pendingSwitch 3 and a
                    // post. updateLayoutEnable runs in either case, because the baby-cry state
                    // feeds the enabled rows.
                    if("0".equals(alertSwitchInfo.soundFlag) && !hasAbnormalSound()){
                        pendingSwitch = 3;
                        applySwitchState(isChecked);
                    }
                    updateLayoutEnable();
                }

                @Override
                public void onError(int error) {
                    AntsLog.d("CameraAlarmNotifyActivity", "setBabyCryingMode onError=" + error);
                    dismissLoading();
                    babyCrySwitch.setChecked(!isChecked);
                }
            });
            StatisticHelper.reportSwitch(this,"BabySettingResult",isChecked);
        } else if (switchView == regionRoiSwitch) {
            showLoading();
            // Sends 2 for on and 1 for off, matching applyDeviceInfo, which reads
            // v2_extend_motion_roi == 2 as on.
            camera.getCommandHelper().setMotionRectRoiMode(isChecked ? 2
                    : 1, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.d("CameraAlarmNotifyActivity", "setMotionRectRoiMode onResult " + result.v2_extend_motion_roi);
                    dismissLoading();
                }

                @Override
                public void onError(int error) {
                    AntsLog.d("CameraAlarmNotifyActivity", "setMotionRectRoiMode onError=" + error);
                    dismissLoading();
                }
            });
        } else if (switchView == abnormalSoundSwitch){
            // Abnormal sound is stored only on the server, so it goes straight to the post, and
            // handleSwitchResult confirms it or rolls it back.
            pendingSwitch = 1;
            applySwitchState(isChecked);
        } else if (switchView == abnormalSoundY30Switch) {
            // The Y30 sound switch is set on the camera first, with 2 for on and 1 for off. Only
            // after the camera answers is the server post made, with code 4, which always sets
            // soundFlag to "1".
            final int soundSwitch = isChecked ? 2 : 1;
            showLoading();
            camera.getCommandHelper().setAbnormalSound(soundSwitch, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", " obj sound switch:  " + result.v1_extend_abnormal_sound + " sentivity: " + result.v1_extend_abnormal_sound_sensitivity);
                    pendingSwitch = 4;
                    applySwitchState(isChecked);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        } else if (switchView == movingDetectSwitch) {
            // Motion detection is stored on the server. Turning it on also sets the ring switch's
            // checked state here; no ring command is sent from this branch.
            pendingSwitch = 2;
            applySwitchState(isChecked);
            StatisticHelper.reportSwitch(this,"MotionAlertSettingResult",isChecked);
            StatisticHelper.reportMotionAlert(this,deviceInfo.getModel(),isChecked);
            if (isChecked) {
                alarmRingSwitch.setChecked(true);
            }
        } else if (switchView == alarmFaceSwitch) {
            showLoading();
            camera.getCommandHelper().setFaceDetectMode(isChecked ? 1 :
                    0, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", "setFaceDetectMode onResult" + ", alarmMode:" + (result != null ? result.face_detect : "null"));
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", "setFaceDetectMode onError" + error);
                }
            });
            StatisticHelper.reportSwitch(this,"FaceAlertSettingResult",isChecked);
        } else if (switchView == doorbellPirSwitch) {
            showLoading();
            {
                // Off sends all four zones false. On restores the per-zone flags cached under
                // DEVICE_AREA_STATUS_<uid>_1 to _4, each defaulting to true. If all four cached
                // flags are false, every zone is turned on, so enabling never sends an empty zone
                // set.
                boolean[] area = new boolean[4];
                if (isChecked) {
                    area[0] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + deviceInfo.uid + "_1", true);
                    area[1] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + deviceInfo.uid + "_2", true);
                    area[2] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + deviceInfo.uid + "_3", true);
                    area[3] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + deviceInfo.uid + "_4", true);
                    if (!area[0] && !area[1] && !area[2] && !area[3]) {
                        area[0] = true;
                        area[1] = true;
                        area[2] = true;
                        area[3] = true;
                    }
                }

                // Uses the cached sensitivity, defaulting to 5, keeping only the low four bits;
                // for example, 21 & 0x0F gives 5.
                byte sensity = (byte) (PreferenceHelper.getInstance().getInt("DEVICE_AREA_SENSITY_" + deviceInfo.uid + "_4", 5) & 0x0F);
                camera.getCommandHelper().setDoorBellPirMode(area, sensity, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDoorBellPirModeResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlDoorBellPirModeResp result) {
                        dismissLoading();
                        if (isChecked) {
                            detectTimeplanLayout.setVisibility(View.VISIBLE);
                            pirDetectAreaLayout.setVisibility(View.VISIBLE);
                            alarmPerson2Layout.setVisibility(View.VISIBLE);
                        } else {
                            detectTimeplanLayout.setVisibility(View.GONE);
                            pirDetectAreaLayout.setVisibility(View.GONE);
                            alarmPerson2Layout.setVisibility(View.GONE);
                        }
                        AntsLog.d("CameraAlarmNotifyActivity", "setDoorBellPirMode onResult");
                    }

                    @Override
                    public void onError(int error) {
                        AntsLog.d("CameraAlarmNotifyActivity", "setDoorBellPirMode onError " + error);
                        dismissLoading();
                        doorbellPirSwitch.setChecked(!isChecked);
                    }
                });
            }
        } else if (switchView == removeAlarmSwitch) {
            showLoading();
            camera.getCommandHelper().setDoorBellRemoveAlarmSwitch(isChecked, new CameraCommandHelper.OnCommandResponse<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", "setDoorBellRemoveAlarmSwitch onResult");
                }

                @Override
                public void onError(int error) {
                    AntsLog.d("CameraAlarmNotifyActivity", "setDoorBellRemoveAlarmSwitch onError " + error);
                    dismissLoading();
                }
            });
        } else if (switchView == alarmRingSwitch) {
            // Devices that use the double bip send it without a callback or loading indicator.
            // Other devices send setAlarmRing with 2 for on and 1 for off, and set the switch
            // again once the camera confirms.
            if (deviceInfo.usesDoubleBipForAlarmRing()) {
                camera.getCommandHelper().setDoubleBipPlayback(isChecked ? 1 : 0, null);
            } else {
                showLoading();
                camera.getCommandHelper().setAlarmRing(isChecked ? 2 : 1, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                        switchView.setChecked(isChecked);
                        dismissLoading();
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
            }
            StatisticHelper.reportSwitch(this,"AlarmRingSettingResult",isChecked);
        } else if (switchView == faceRecognitionSwitch) {
            showLoading();
            camera.getCommandHelper().setDoorBellFaceRecognitionSwitch(isChecked, new CameraCommandHelper.OnCommandResponse<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    dismissLoading();
                    AntsLog.d("CameraAlarmNotifyActivity", "setDoorBellFaceRecognitionSwitch onResult");
                }

                @Override
                public void onError(int error) {
                    AntsLog.d("CameraAlarmNotifyActivity", "setDoorBellFaceRecognitionSwitch onError " + error);
                    dismissLoading();
                }
            });
        }
        // Shows the requested state immediately, before any command or post has answered.
        switchView.setChecked(isChecked);
    }

    /**
     * Shows the rows that match the device's capabilities and fills their switches. The branches
     * are checked in order: doorbell, device type 3, V2 protocol, basic or legacy alarm model,
     * then all other models. Only the V2 branch, the basic or legacy branch at interface version 6
     * or above, and the last branch when the region applies start loadMotionDetectRegion.
     */
    protected void applyDeviceInfo(SMsgAVIoctrlDeviceInfoResp status) {
        updateAlarmSensitivity(status);
        updateAlarmMode(status);
        if (!deviceInfo.isV2Protocol()) {
            updateSoundDecibelText(status.v1_extend_abnormal_sound_sensitivity);
        } else {
            updateSoundDecibelText(status.v2_extend_abnormal_sound_sensitivity);
        }
        AntsLog.d("CameraAlarmNotifyActivity", " deviceinfo: " + status.baby_crying_mode + " interface_version: " + status.interface_version);

        if (deviceInfo != null) {
            if (deviceInfo.isDoorbell()) {
                alarmFunctionText.setVisibility(View.GONE);
                alarmSensitivityLayout.setVisibility(View.GONE);
                movingDetectLayout.setVisibility(View.GONE);
                alarmTimeLayout.setVisibility(View.GONE);
                alarmRegionLayout.setVisibility(View.GONE);
                doorbellSettingLayout.setVisibility(View.VISIBLE);
                // On doorbells the second person switch is set from v1_extend_human_detect, where
                // 1 means on.
                alarmPerson2Switch.setChecked(status.v1_extend_human_detect == 1);
            } else {
                if (deviceInfo.getDeviceTypeId() == 3) {
                    alarmSensitivityLayout.setVisibility(View.GONE);
                    movingDetectLayout.setVisibility(View.GONE);
                    alarmTimeLayout.setVisibility(View.GONE);
                    alarmRegionLayout.setVisibility(View.GONE);
                } else if (deviceInfo.isV2Protocol()) {
                    alarmSensitivityLayout.setVisibility(View.VISIBLE);
                    setAlarmPersonVisibility(View.VISIBLE);
                    alarmRegionLayout.setVisibility(View.VISIBLE);
                    findView(R.id.triggerAlarmLayout).setVisibility(View.VISIBLE);
                    // The voice-alarm group is shown if the device reports either abnormal sound
                    // or baby cry.
                    if (status.v2_extend_abnormal_sound > 0 || status.baby_crying_mode > 0) {
                        findView(R.id.voiceAlarmLayout).setVisibility(View.VISIBLE);
                    } else {
                        findView(R.id.voiceAlarmLayout).setVisibility(View.GONE);
                    }

                    if (status.v2_extend_abnormal_sound > 0) {
                        abnormalSoundLayout.setVisibility(View.VISIBLE);
                    } else {
                        abnormalSoundLayout.setVisibility(View.GONE);
                    }

                    if (status.v2_extend_abnormal_sound_sensitivity > 0) {
                        soundSensitivityLayout.setVisibility(View.VISIBLE);
                    } else {
                        soundSensitivityLayout.setVisibility(View.GONE);
                    }
                    if (status.baby_crying_mode > 0) {
                        babyCryLayout.setVisibility(View.VISIBLE);
                        if (status.baby_crying_mode == 2) {
                            babyCrySwitch.setChecked(true);
                        } else {
                            babyCrySwitch.setChecked(false);
                        }
                    } else {
                        babyCryLayout.setVisibility(View.GONE);
                    }
                    // A positive v2_extend_motion_roi means ROI is supported, and 2 means it is
                    // currently on.
                    if (status.v2_extend_motion_roi > 0) {
                        roiSupported = true;
                        if (status.v2_extend_motion_roi == 2) {
                            regionRoiSwitch.setChecked(true);
                        } else {
                            regionRoiSwitch.setChecked(false);
                        }
                    } else {
                        roiSupported = false;
                    }
                    // The region is read only after roiSupported is set, so updateMotionRegion
                    // decides correctly whether to show the ROI row.
                    loadMotionDetectRegion();
                } else if (deviceInfo.isBasicAlarmModel() || deviceInfo.isLegacyAlarmModel()) {
                    findView(R.id.triggerAlarmLayout).setVisibility(View.VISIBLE);
                    // At interface version 6 or above, the sensitivity and region rows are shown
                    // and the region is read. Below that, both rows stay hidden.
                    if (status.interface_version >= 6) {
                        alarmSensitivityLayout.setVisibility(View.VISIBLE);
                        alarmRegionLayout.setVisibility(View.VISIBLE);
                        loadMotionDetectRegion();
                    } else {
                        alarmSensitivityLayout.setVisibility(View.GONE);
                        alarmRegionLayout.setVisibility(View.GONE);
                    }
                    setAlarmPersonVisibility(View.GONE);
                } else {
                    if(deviceInfo.hasFaceDetection()){
                        alarmFaceLayout.setVisibility(View.VISIBLE);
                        alarmFaceSwitch.setChecked(status.face_detect == 1);
                    }
                    if (status.interface_version >= 6) {
                        alarmSensitivityLayout.setVisibility(View.VISIBLE);
                    } else {
                        alarmSensitivityLayout.setVisibility(View.GONE);
                    }
                    AntsLog.d("CameraAlarmNotifyActivity", "hardware_version=" + status.hardware_version + " interface_version=" + status.interface_version);
                    // The region row is shown when the hardware version is 12 or when the device
                    // has an alarm region.
                    if (status.hardware_version == 12 || deviceInfo.hasAlarmRegion()) {
                        alarmRegionLayout.setVisibility(View.VISIBLE);
                        loadMotionDetectRegion();
                    } else {
                        alarmRegionLayout.setVisibility(View.GONE);
                    }
                    // The Y30 abnormal-sound row needs both device support and a positive
                    // v1_extend_abnormal_sound. The value 2 means on, and the sub-rows follow the
                    // switch.
                    if (deviceInfo.hasAbnormalSoundDetection() && status.v1_extend_abnormal_sound > 0) {
                        findView(R.id.voiceAlarmLayout).setVisibility(View.VISIBLE);
                        abnormalSoundY30Layout.setVisibility(View.VISIBLE);
                        boolean isOpenSound = status.v1_extend_abnormal_sound == 2;
                        abnormalSoundY30Switch.setChecked(isOpenSound);
                        setSoundDetectSubItemsVisible(isOpenSound);
                        if(status.v1_extend_abnormal_sound_sensitivity > 0){
                            soundSensitivityLayout.setVisibility(View.VISIBLE);
                        } else {
                            soundSensitivityLayout.setVisibility(View.GONE);
                        }
                    }
                    // The baby-cry row is shown only when the device does not hide it, supports it
                    // and reports a positive mode. In every other case the row is hidden.
                    if(!deviceInfo.hidesBabyCry() && deviceInfo.hasBabycryDetection() && status.baby_crying_mode > 0) {
                        findView(R.id.voiceAlarmLayout).setVisibility(View.VISIBLE);
                        babyCryLayout.setVisibility(View.VISIBLE);
                        if (status.baby_crying_mode == 2) {
                            babyCrySwitch.setChecked(true);
                        } else {
                            babyCrySwitch.setChecked(false);
                        }
                    }
                    else {
                        babyCryLayout.setVisibility(View.GONE);
                    }
                    if(deviceInfo.hasHumanMoving()){
                        setAlarmPersonVisibility(View.VISIBLE);
                        personSwitch.setChecked(status.v1_extend_human_detect == 1);
                    }else {
                        setAlarmPersonVisibility(View.GONE);
                    }

                    // 支持双嘟功能
                    if (deviceInfo.hasAlarmRing()) {
                        // The alarm-ring setting comes first: it is on when alarm_ring is 2. Next
                        // is the double bip: it is on when double_bip_playback is 1. If neither
                        // applies, the ring row keeps its layout visibility.
                        alarmRingLayout.setVisibility(View.VISIBLE);
                        alarmRingSwitch.setChecked(status.alarm_ring == 2);
                    } else if (deviceInfo.supportsDoubleBip()) {
                        alarmRingLayout.setVisibility(View.VISIBLE);
                        alarmRingSwitch.setChecked(status.double_bip_playback == 1);
                    }

                    // The trigger-alarm group is shown for every model that reaches this last
                    // branch.
                    findView(R.id.triggerAlarmLayout).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a device record, the sensitivity, person and region rows are all hidden.
            alarmSensitivityLayout.setVisibility(View.GONE);
            setAlarmPersonVisibility(View.GONE);
            alarmRegionLayout.setVisibility(View.GONE);
        }
    }
}
