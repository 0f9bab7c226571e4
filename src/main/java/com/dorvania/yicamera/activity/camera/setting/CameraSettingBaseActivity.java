/*
 * Shows and edits one camera's basic settings, working between the camera connection, the cloud
 * server and local storage. onCreate looks up the device by the "uid" extra, connects the camera
 * and binds every row. It then takes the camera's device-info reply, either cached or fetched,
 * through handleDeviceInfo, which picks the visible rows and the switch states, and then runs the
 * firmware version chain (checkFirmwareVersion, refreshVersionView, fetchNewestVersion,
 * showNewVersion). Row taps reach onClick and switch flips reach onSwitchChanged; most send one
 * command through the camera's command helper and redraw from the reply. Sub-pages report back
 * through onActivityResult by request code. Time zone, chime and temperature unit go to the
 * server, the local database or preferences instead.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.GlobalDefine;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.dorvania.yicamera.fragment.DecodeTypeDialogFragment;
import com.dorvania.yicamera.fragment.TalkModeDialogFragment;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.SingleSubscribeProxy;
import com.syvolin.babycam.BabyInfo;
import com.syvolin.babycam.BabyInfoManager;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as the click listener for every row and the change listener for every switch, so a tapped
 * row is usually routed into onSwitchChanged as if its switch had been flipped.
 */
public class CameraSettingBaseActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener
{
    private LabelLayout llCruiseSetting;
    private LabelLayout llLdcMode;
    private zjSwitch swLdcBending;
    private LabelLayout llLdcModeH20;
    private zjSwitch swLight;
    /**
     * Created and connected in onCreate before any command is sent; every device command goes
     * through its command helper, and its cached camera info supplies deviceInfo and
     * firmwareVersion.
     */
    private AntsCamera camera;
    /**
     * Last day/night value the camera reported; the night-vision switch is reset to it before a
     * new value is sent, and it is replaced from each reply.
     */
    private int dayNightMode;
    private LabelLayout llReverse;
    private zjSwitch swReverse;
    private LabelLayout llNightVisionH18;
    private zjSwitch swNightVisionH18;
    private LabelLayout llNightVisionH21;
    private LabelLayout llResolution;
    private TextView tvResolution;
    /**
     * Last resolution value reported by the camera; sent to the resolution page as the
     * "ResolutionID" extra so that page can preselect it.
     */
    private int resolutionId;
    private LabelLayout llTimeZone;
    private TextView tvTimeZone;
    /**
     * Decides whether tapping the version row opens the upgrade page (true) or retries the version
     * check (false); refreshVersionView and showNewVersion each rewrite it.
     */
    private boolean upgradeEnabled;
    /**
     * Becomes true only after the server answers the newest-version query with code 20000 and a
     * body; nothing in this class sets it back to false.
     */
    private boolean newVersionChecked = false;
    /**
     * One instance is filled in piece by piece: device type, platform, current and previous
     * version, server update fields and the silent-upgrade flag. It is then handed whole to the
     * upgrade page.
     */
    private DeviceUpdateInfo updateInfo = new DeviceUpdateInfo();
    private DeviceInfo device;
    private String uid;
    /**
     * Stays null until the server fetch in onCreate succeeds; a time zone result from the sub-page
     * is ignored while it is null.
     */
    private ServerDeviceInfo serverDeviceInfo;

    private LabelLayout llMicVolume;
    private zjSwitch swMicVolume;

    private LabelLayout llPlayChime;
    private zjSwitch swPlayChime;

    private LabelLayout llVolumeSetting;

    private LabelLayout talkModeLayout;
    private TextView talkModeText;

    private LabelLayout lightSwitchLayout;
    /**
     * Index into the array_light_switch strings; taken from the device's switch_light and passed
     * to the light switch page.
     */
    private int lightSwitchValue;

    private LabelLayout llViewportTrace;
    private zjSwitch swViewportTrace;

    private LabelLayout temperatureUnitLayout;
    private zjSwitch temperatureUnitSwitch;

    private LabelLayout motionTrackLayout;
    private zjSwitch motionTrackSwitch;
    private LabelLayout alarmPersonLayout;
    private zjSwitch alarmPersonSwitch;


    private LabelLayout decodeTypeLayout;
    /**
     * 1 shows the H.264 label and 2 the H.265 label; seeded from deviceInfo and then replaced by
     * each setEncodeType reply.
     */
    private int encodeType;
    private TextView decodeTypeText;
    /**
     * Stays at the not-set value until loadBabyInfo finds a baby for this device; until then,
     * temperature unit changes write only the device-keyed preference.
     */
    private long babyId = BabyInfo.getBABYID_NOTSET();

    /**
     * Returns a constant true, so showing the time zone row depends only on the region check and
     * the oversea SDK flag in onCreate.
     */
    private boolean isTimeZoneSupported() {
        return true;
    }
    //初始化时区
    private void handleTimeZone(String szTimeZone) {
        if(!TextUtils.isEmpty(szTimeZone)) {
            TimeZone deviceTimeZone = TimeZone.getTimeZone(szTimeZone);
            AntsLog.d("CameraSettingBaseActivity", "handleDeviceTimeZone, mDevice.timeZone="+szTimeZone);
            String showTimeZoneText;
            int nTimeZonePos;
            // The lookup uses the ID as normalised by TimeZone, not the raw string from the
            // server.
            nTimeZonePos = findTimeZonePosition(deviceTimeZone.getID());
            AntsLog.d("CameraSettingBaseActivity", "handleDeviceTimeZone, deviceTimeZone.getID()="+deviceTimeZone.getID()+", nTimeZonePos="+nTimeZonePos);
            if (nTimeZonePos < 0) {
                showTimeZoneText = TimeUtil.getTimeZoneName(deviceTimeZone.getID());
                AntsLog.d("CameraSettingBaseActivity", "nTimeZonePos < 0, showTimeZoneText="+showTimeZoneText);
            } else {
                // The ID, name and offset arrays are read as parallel lists. If an ID is found at
                // index 7, the label becomes offsets[7] + "," + names[7], so all three arrays must
                // keep the same order and length.
                String[] timeZoneNames = getResources().getStringArray(R.array.timezone_name);
                String[] timeZoneOffsets = getResources().getStringArray(R.array.timezone_utc_offset);
                showTimeZoneText = timeZoneOffsets[nTimeZonePos] +","+ timeZoneNames[nTimeZonePos];
                AntsLog.d("CameraSettingBaseActivity", "nTimeZonePos >= 0, showTimeZoneText="+showTimeZoneText);
            }
            tvTimeZone.setText(showTimeZoneText);
        }
    }

    //刷新版本信息
    private void refreshVersionView() {
        LabelLayout llVersion = findView(R.id.llVersion);
        TextView tvVersion = llVersion.getSubtitleView();
        upgradeEnabled = true;
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp;
        if (null != camera.getCameraInfo().deviceInfo) {
            sMsgAVIoctrlDeviceInfoResp = camera.getCameraInfo().deviceInfo;
        } else {
            sMsgAVIoctrlDeviceInfoResp = null;
        }
        // The mic row needs both a device-info reply and a positive model check against the
        // current version. The switch reads checked for any mic_mode other than 101.
        if (sMsgAVIoctrlDeviceInfoResp != null && CameraModelConfig.isMicVolumeSupported(updateInfo.currentVersion, sMsgAVIoctrlDeviceInfoResp.mic_mode, device)) {
            llMicVolume.setVisibility(View.VISIBLE);
            swMicVolume.setChecked(sMsgAVIoctrlDeviceInfoResp.mic_mode != 101);
        } else {
            llMicVolume.setVisibility(View.GONE);
        }
        // An empty version means it could not be read, so upgrading is disabled. The subtitle is
        // left blank only for models whose version is optional and whose hardware_version is 0;
        // all other cases show the fetch-failed text.
        if (TextUtils.isEmpty(updateInfo.currentVersion)) {
            upgradeEnabled = false;
            if (device.isVersionOptional() && sMsgAVIoctrlDeviceInfoResp != null && sMsgAVIoctrlDeviceInfoResp.hardware_version == 0) {
                tvVersion.setText("");
            } else {
                tvVersion.setText(R.string.update_failed_getNewVersion);
            }
        } else {
            // This is the only place that gives the version row a click listener, so the row
            // starts reacting to taps only after a version has been read.
            llVersion.setOnClickListener(this);
            tvVersion.setText(String.format(getString(R.string.update_currentVersion02), updateInfo.currentVersion));
            // In the home region, the reverse row shows for models that support it on every
            // version, or when String.compareTo puts the version after the fixed build string. The
            // comparison is lexicographic: a version starting "1.9" is greater because '9' sorts
            // after '8' at the third character. In onCreate this runs after handleDeviceInfo, so
            // it overrides that method's reverse row choice.
            if (RegionConfig.isHomeRegion()) {
                if (device.isReverseSupportedOnAllVersions() || updateInfo.currentVersion.compareTo("1.8.5.1I_201506291725") > 0) {
                    llReverse.setVisibility(View.VISIBLE);
                } else {
                    llReverse.setVisibility(View.GONE);
                }
            }
        }
    }

    //展示新版本信息
    private void showNewVersion() {
        AntsLog.d("CameraSettingBaseActivity", "handleNewVersion " + updateInfo);
        LabelLayout llVersion = findView(R.id.llVersion);
        TextView tvVersion = (TextView) llVersion.getDescriptionView();
        upgradeEnabled = true;
        if (newVersionChecked) {
            if (updateInfo.hasNewVersion) {
                // With a newer version available, the text is cleared and a badge drawable is
                // shown as the view's background.
                tvVersion.setText("");
                tvVersion.setBackgroundResource(R.drawable.ic_version_new);
            } else {
                tvVersion.setText(R.string.update_version_hint_latestAlready);
            }
        } else {
            tvVersion.setText(R.string.update_failed_getNewVersion);
            upgradeEnabled = false;
        }
    }

    /**
     * The raw value is stored even when it is not 1, 2 or 3; in that case the label keeps whatever
     * it showed before.
     */
    private void updateResolution(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        resolutionId = deviceInfo.v2_hd_resolution;
        if (resolutionId == 1) {
            tvResolution.setText(R.string.resolution_high_title);
        } else if (resolutionId == 2) {
            tvResolution.setText(R.string.resolution_super_title);
        } else if (resolutionId == 3) {
            tvResolution.setText(R.string.resolution_super1080_title);
        }
    }

    private void saveTimeZone() {
        // Runs on an io worker, off the main thread, and reads the device.timeZone set before
        // scheduling.
        DeviceManager.getInstance().triggerDeviceSync(uid);
        // Writes the uid and time zone pair into the local Room database so the stored device
        // matches what was just saved on the server.
        AppDataBase db= AppDataBase.getOrCreate(AntsApplication.getInstance2());
        db.updateDeviceTimeZone(device.uid,device.timeZone);
    }

    /**
     * Called from doOnNext in the time zone save chain, so it runs on a successful server reply
     * before the subscriber's onSafeResponse. It shows "offset,name" in the label, stores the ID
     * on the in-memory device and hands persistence to an io worker.
     */
    private void onTimeZoneSaved(String timeZone, String timeZoneName, String timeZoneID, JSONObject json) throws Exception {
        tvTimeZone.setText(String.format("%s,%s", timeZone, timeZoneName));
        device.timeZone = timeZoneID;
        // The ID must be assigned above before this is scheduled, because saveTimeZone reads
        // device.timeZone when it runs on the worker.
        Schedulers.io().scheduleDirect(this::saveTimeZone);
    }

    /**
     * Sends the chime state for this user and device uid through the requester for the device's
     * cloud key. The loading spinner stays up until either callback, and only a failure shows a
     * toast.
     */
    private void setChimeStatus(boolean state) {
        showLoading();
        WarnModeRequester.create(device.getCloudKey()).setChimeStatus(UserManager.getInstance().getUserInfo().getUserId(), device.uid, state, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, Bundle bundle) {
                AntsLog.d("CameraSettingBaseActivity", "getChimeStatus-onFailure:" + code);
                getHelper().showToast(R.string.system_saveFailed);
                dismissLoading();
            }

            @Override
            public void onSuccess(int code, Boolean aBoolean) {
                AntsLog.d("CameraSettingBaseActivity", "getChimeStatus-onSuccess:" + code);
                dismissLoading();
            }
        });
    }

    /**
     * 2 unchecks the switch; any other value, including 1 and 3, checks it.
     */
    private void setDayNightSwitch(int nDayNight) {
        if (nDayNight == 2) {
            swNightVisionH18.setChecked(false);
        } else {
            swNightVisionH18.setChecked(true);
        }
        AntsLog.d("CameraSettingBaseActivity", "setDayNightSwitchState nDayNight=" + nDayNight);
    }

    /**
     * 1 shows auto, 2 off and 3 on; any other value, such as the -1 default from the infrared
     * page, leaves the text unchanged.
     */
    private void setDayNightText(int nDayNight) {
        TextView tvMsgText = (TextView) llNightVisionH21.getDescriptionView();
        switch (nDayNight) {
            case 1:
                tvMsgText.setText(getString(R.string.system_auto));
                break;
            case 2:
                tvMsgText.setText(getString(R.string.system_off));
                break;
            case 3:
                tvMsgText.setText(getString(R.string.system_on));
                break;
        }
    }

    /**
     * The index must fall inside array_light_switch; it comes either from the device's
     * switch_light or from the light switch page's result.
     */
    private void setLightSwitchText(int index) {
        String[] lightSwitchTexts = getResources().getStringArray(R.array.array_light_switch);
        TextView tvLightSwitch = lightSwitchLayout.getSubtitleView();
        tvLightSwitch.setText(lightSwitchTexts[index]);
    }

    /**
     * Values are 0 for both off, 1 for motion tracking and 2 for person alarm. Turning either on
     * while the camera reports a non-zero v1_lapse_left_time sends nothing and shows a dialog
     * instead.
     */
    private void setMotionTrack(final zjSwitch switchView, boolean state, final int value) {
        if ((state) && null != camera && camera.getCameraInfo() != null && camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.v1_lapse_left_time != 0) {
            getHelper().showConfirmDialog(R.string.timelapse_hint_openLater, R.string.system_got, new DialogButtonListener() {
                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

                }

                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                    // The confirm button flips the switch back, undoing the user's toggle; the
                    // other button does nothing.
                    switchView.setChecked(!switchView.isChecked());
                }
            });
        } else {
            showLoading();
            // The reply's bytes are not read; both switches are set from the value that was
            // requested.
            camera.getCommandHelper().setMotionTrackState(value, new CameraCommandHelper.OnCommandResponse<byte[]>() {
                @Override
                public void onResult(byte[] result) {
                    // Keeps the two switches mutually exclusive: 0 clears both, 1 checks only
                    // motion tracking, and any other value checks only person alarm.
                    if (value == 0) {
                        motionTrackSwitch.setChecked(false);
                        alarmPersonSwitch.setChecked(false);
                    } else if (value == 1) {
                        motionTrackSwitch.setChecked(true);
                        alarmPersonSwitch.setChecked(false);
                    } else {
                        motionTrackSwitch.setChecked(false);
                        alarmPersonSwitch.setChecked(true);
                    }
                    dismissLoading();
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Sends the light-on duration picked on the light switch page; the reply is only logged and
     * clears the spinner.
     */
    private void setWhiteLightDuration(int value) {
        showLoading();
        AntsLog.e("===", "=setWhiteLight==" + value);
        camera.getCommandHelper().setLightTimeLength(value, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {
                dismissLoading();
                AntsLog.e("===", "=setLightTimeLength==" + result);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                AntsLog.e("===", "=setLightTimeLength=onError=" + error);
            }
        });
    }

    /**
     * An informational alert: both button handlers are empty, so any button just closes it.
     */
    private void showBatteryHint() {
        getHelper().showAlertDialog(R.string.cameraSetting_basic_audio_hint_battery, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
            }
        });
    }

    private void showTalkModeDialog() {
        // The dialog receives 1 when phone mode is active and 0 for talkback, along with the
        // camera and device it works on.
        TalkModeDialogFragment.newInstance(device.isTalkMode ? 1 : 0, camera, device,
                new TalkModeDialogFragment.OnTalkModeListener() {
                    @Override
                    public void onModeConfirmed(boolean checked) {
                        AntsLog.e("czc", "onDialogOkBtnClick---isConversation=" + checked);
                        // The choice is stored on the device and written to the local database
                        // before the camera is told. Mode 2 means phone mode and 1 means talkback.
                        device.isTalkMode = checked;
                        AppDataBase db = AppDataBase.getOrCreate(getBaseContext());
                        db.updateDeviceInfo(device);
                        int mode;
                        if (device.isTalkMode) { //通话模式
                            talkModeText.setText(R.string.cameraSetting_basic_audioMode_phone);
                            mode = 2;
                        } else { //实时对讲模式
                            talkModeText.setText(R.string.cameraSetting_basic_audioMode_talkback);
                            mode = 1;
                        }
                        // Sent without a callback, so the label and the database keep the new mode
                        // whatever the camera answers.
                        camera.getCommandHelper().setAudioMode(mode);
                        StatisticHelper.recordTalkMode(CameraSettingBaseActivity.this, device.isTalkMode);
                    }

                    @Override
                    public void onChargeRequired() {
                        showBatteryHint();
                    }
                }, true).show(getSupportFragmentManager());
    }

    private void showDecodeTypeDialog() {
        // The current encodeType is preselected; the type picked in the dialog is sent to the
        // camera.
        DecodeTypeDialogFragment.newInstance(encodeType, decodeType -> {
            showLoading();
            camera.getCommandHelper().setEncodeType(decodeType, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    // The label and encodeType follow the type the camera reports back, not the
                    // one that was picked. Values other than 1 and 2 are still stored but leave
                    // the label unchanged.
                    if (result.v1_encode_type == 1) {
                        decodeTypeText.setText(R.string.cameraSetting_decode_h264);
                    } else if (result.v1_encode_type == 2) {
                        decodeTypeText.setText(R.string.cameraSetting_decode_h265);
                    }
                    encodeType = result.v1_encode_type;
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        }, true).show(getSupportFragmentManager());
    }

    private void updateTemperatureUnit() {
        // The key is the device uid plus "_TEMP_UNIT", so uid "abc" reads "abc_TEMP_UNIT",
        // defaulting to 1 when unset. 0 shows the first unit string, 1 the second, and anything
        // else an empty label.
        int type = PreferenceHelper.getInstance().getInt(device.uid + "_TEMP_UNIT", 1);
        AntsLog.d("CameraSettingBaseActivity", "updateTemperatureUnit : type = " + type);
        String unit = "";
        if (type == 0) {
            unit = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value1);
        } else if (type == 1) {
            unit = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value2);
        }
        ((TextView) temperatureUnitLayout.getDescriptionView()).setText(unit);
    }

    /**
     * Fetches the device record only when the device exists and has no time zone yet. The emitted
     * map is ignored, and errors are only logged.
     */
    private void fetchDeviceMetadataIfNeeded() {
        if (device == null) {
            return;
        }
        if (!TextUtils.isEmpty(device.timeZone)) {
            return;
        }
        ObservableSubscribeProxy<HashMap<String, String>> proxy = DeviceManager.getInstance()
                .fetchAndSaveDevice(device.getDid())
                .as(AutoDispose.autoDisposable(getScopeProvider()));

        proxy.subscribe(new Consumer<HashMap<String, String>>() {
            @Override
            public void accept(HashMap<String, String> map) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AntsLog.d("CameraSettingBaseActivity", "fetchAndSaveDevice-onError:" + throwable);
            }
        });
    }

    private void showImageRolloverDialog() {
        // The switch has already been toggled when this runs, so the hint describes the state
        // being switched to.
        int hintId = swReverse.isChecked() ? R.string.cameraSetting_basic_imageRollover_hint_on : R.string.cameraSetting_basic_imageRollover_hint_off;
        getHelper().showChoiceDialog(hintId, R.string.cancel, R.string.ok, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                // Cancel flips the switch back to its previous state; no command is sent.
                swReverse.setChecked(!swReverse.isChecked());
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                boolean isChecked = swReverse.isChecked();
                swReverse.setChecked(isChecked);
                showLoading();
                // Sends the switch's current state. Only on success is the main screen restarted;
                // an error just clears the spinner.
                camera.getCommandHelper().setReverse(swReverse.isChecked(), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        restartMainActivity();
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
            }

        });
    }
    /**
     * Looks up the baby linked to this device uid for the current user and receives the result on
     * the main thread.
     */
    private void loadBabyInfo() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        BabyInfoManager  babyMngr = new BabyInfoManager(user.getUserId());
        SingleSubscribeProxy<BabyInfo> proxy = babyMngr.getBabyInfoByDeviceId(uid).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider()));
        proxy.subscribe(new Consumer<BabyInfo>() {

            @Override
            public void accept(BabyInfo value) throws Exception {
                // A null result falls back to the not-set ID. When a baby is found, the device's
                // unit is copied to the baby-keyed preference so both keys agree.
                babyId = value != null ? value.getBabyId() : BabyInfo.getBABYID_NOTSET();
                if (babyId != BabyInfo.getBABYID_NOTSET()) {
                    PreferenceHelper.getInstance().putInt(babyId + "_TEMP_UNIT",
                            PreferenceHelper.getInstance().getInt(device.uid + "_TEMP_UNIT", 1));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AntsLog.d("CameraSettingBaseActivity", "getBabyInfoByDeviceId-onError:" + throwable);
            }
        });
    }

    /**
     * Fills the chime switch from the server: a failure shows it off, and a success shows the
     * reported value.
     */
    private void loadChimeStatus() {
        WarnModeRequester.create(device.getCloudKey()).getChimeStatus(UserManager.getInstance().getUserInfo().getUserId(), device.uid, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, Bundle bundle) {
                AntsLog.d("CameraSettingBaseActivity", "getChimeStatus-onFailure:" + code);
                swPlayChime.setChecked(false);
            }

            @Override
            public void onSuccess(int code, Boolean chimeOn) {
                AntsLog.d("CameraSettingBaseActivity", "getChimeStatus-onSuccess:" + code);
                swPlayChime.setChecked(chimeOn);
            }
        });

    }

    /**
     * Linear search with exact, case-sensitive equals over timezone_id. It returns the index of
     * the first match or -1, so a match at index 0 is valid, which is why the caller tests for
     * less than 0.
     */
    private int findTimeZonePosition(String toFind) {
        String[] timeZoneID = getResources().getStringArray(R.array.timezone_id);
        int i = 0;
        boolean bFind = false;
        while (i < timeZoneID.length) {
            if (toFind.equals(timeZoneID[i])) {
                bFind = true;
                break;
            }
            i++;
        }
        if (!bFind) {
            i = -1;
        }
        return i;
    }

    /**
     * Asks the server for the newest firmware, sending the model, did, serial number, device type,
     * platform, uid and current version. Loading ID 2 pairs with the dismissLoading(2) calls in
     * both callbacks.
     */
    private void fetchNewestVersion() {
        showLoading(2);
        WarnModeRequester.create(device.getCloudKey()).getNewestVersion(device.getModel(), device.did, device.serialNumber, updateInfo.deviceType, updateInfo.platform, device.uid, updateInfo.currentVersion, new ResultCallback<DeviceUpdateInfo>() {
            @Override
            public void onFailure(int code, Bundle bundle) {
                dismissLoading(2);
                AntsLog.d("CameraSettingBaseActivity", "getNewestVersion-onFailure:" + code);
                showNewVersion();
            }

            @Override
            public void onSuccess(int code, DeviceUpdateInfo deviceUpdateInfo) {
                dismissLoading(2);
                AntsLog.d("CameraSettingBaseActivity", "getNewestVersion-onSuccess:" + code);
                // Only code 20000 with a body counts. The server fields are copied onto the
                // existing updateInfo instead of replacing it, so the locally set version, type,
                // platform and previous version survive.
                if (code == 20000 && deviceUpdateInfo != null) {
                    newVersionChecked = true;
                    updateInfo.hasNewVersion = deviceUpdateInfo.hasNewVersion;
                    updateInfo.latestVersion = deviceUpdateInfo.latestVersion;
                    updateInfo.updateDescription = deviceUpdateInfo.updateDescription;
                    updateInfo.downloadUrl = deviceUpdateInfo.downloadUrl;
                    updateInfo.fileChecksum = deviceUpdateInfo.fileChecksum;
                    updateInfo.updateMode = deviceUpdateInfo.updateMode;
                }
                // Runs on every success, including replies that didn't count, so the view shows
                // either the fresh result or the state from an earlier check.
                showNewVersion();
            }
        });
    }

    //检查固件版本信息
    private void checkFirmwareVersion() {
        // Device type and platform are set first because fetchNewestVersion sends them.
        updateInfo.deviceType = AntsUtil.getDeviceType(device, camera.getCameraInfo().deviceInfo);
        updateInfo.platform = AntsUtil.getPlatform();
        // A firmware version cached on the camera is used without a query; otherwise the camera is
        // asked for it.
        if (!TextUtils.isEmpty(camera.getCameraInfo().firmwareVersion)) {
            updateInfo.currentVersion = camera.getCameraInfo().firmwareVersion;
            refreshVersionView();
            fetchNewestVersion();
        } else {
            showLoading(2);
            camera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                @Override
                public void onResult(String result) {
                    AntsLog.i("CameraSettingBaseActivity", "doGetCameraVersion-onResult:" + result);
                    dismissLoading(2);
                    updateInfo.currentVersion = result;
                    refreshVersionView();
                    fetchNewestVersion();
                }

                @Override
                public void onError(int error) {
                    AntsLog.i("CameraSettingBaseActivity", "doGetCameraVersion-onError:" + error);
                    dismissLoading(2);
                    refreshVersionView();
                }
            });
        }

    }

    /**
     * Reads the version the camera could roll back to and stores it in updateInfo for the upgrade
     * page. An error leaves it unchanged, and loading ID 4 pairs with both dismiss calls.
     */
    private void fetchPreVersion(){
        showLoading(4);
        AntsLog.i("CameraSettingBaseActivity", "getPreVersion IN:");
        camera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                AntsLog.i("CameraSettingBaseActivity", "getPreVersion-onResult:" + result);
                updateInfo.previousVersion = result;
                dismissLoading(4);
            }

            @Override
            public void onError(int error) {
                AntsLog.i("CameraSettingBaseActivity", "getPreVersion-onError =" + error);
                dismissLoading(4);
            }
        });
    }
    //光敏上电设置界面
    private void openLightSwitchPage() {
        // Reads the current light duration before opening the page and passes it as "result", with
        // the mode index as "LightSwitch". Request code 10005 matches the branch in
        // onActivityResult. On error the page is not opened.
        AntsLog.e("===", "getWhiteLight");
        showLoading();
        camera.getCommandHelper().getLightTimeLength(new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {
                dismissLoading();
                AntsLog.e("===", "=setLightTimeLength=onResult=" + result);
                Intent intent = new Intent(CameraSettingBaseActivity.this, CameraLightSwitchActivity.class);
                intent.putExtra("result", result);
                intent.putExtra("LightSwitch", lightSwitchValue);
                startActivityForResult(intent, 10005);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                AntsLog.e("===", "=setLightTimeLength=onError=" + error);
            }
        });
    }

    /**
     * CLEAR_TOP removes the activities stacked above an existing MainActivity, and SINGLE_TOP
     * reuses that instance through onNewIntent instead of creating a new one. finish then closes
     * this page.
     */
    private void restartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    private void handleDayNight(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
        // The stored mode and the switch are updated for every model; the H21 text is written only
        // when its row is showing.
        dayNightMode = sMsgAVIoctrlDeviceInfoResp.day_night_mode;
        setDayNightSwitch(dayNightMode);
        AntsLog.d("CameraSettingBaseActivity", "handleDayNight = " + dayNightMode);
        // In handleDeviceInfo the H21 row is made visible before this is called, so H21 devices
        // get their text on the first reply.
        if (llNightVisionH21.getVisibility() == View.VISIBLE) {
            setDayNightText(dayNightMode);
        }
    }
    /**
     * A null reply changes nothing. Otherwise it sets the common switches, then branches on the
     * model to choose rows, and finally sets the rows that depend on model flags.
     */
    private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (deviceInfo == null){
            return;
        }else {
            AntsLog.d("CameraSettingBaseActivity", "deviceInfo.close_light  = " + deviceInfo.close_light);

            // close_light 1 shows the light off and any other value shows it on; the state is
            // mirrored into the in-memory device.
            swLight.setChecked(deviceInfo.close_light == 1 ? false : true);
            device.lightOn = swLight.isChecked();

            // Any non-zero reverse_mode counts as reversed.
            swReverse.setChecked((deviceInfo.reverse_mode == 0) ? false : true);
            device.isReverse = swReverse.isChecked();
            AntsLog.d("CameraSettingBaseActivity", "device interface_version:" + deviceInfo.interface_version + ", isDeviceH21:" + device.isH21());

            if (device.isH21()) {
                llLdcMode.setVisibility(View.VISIBLE);
                llLdcModeH20.setVisibility(View.GONE);
                llResolution.setVisibility(View.VISIBLE);
                llNightVisionH21.setVisibility(View.VISIBLE);
                llReverse.setVisibility(View.VISIBLE);
                llVolumeSetting.setVisibility(View.VISIBLE);
                llNightVisionH18.setVisibility(View.GONE);
                AntsLog.d("CameraSettingBaseActivity", "deviceInfo.v2_extend_video_talkmode=" + deviceInfo.v2_extend_video_talkmode);
                // On H21 the talk mode row shows only when both extended talk-mode and mic-boost
                // fields are positive.
                if (deviceInfo.v2_extend_video_talkmode > 0 && deviceInfo.v2_extend_micboost_set > 0) {
                    talkModeLayout.setVisibility(View.VISIBLE);
                }
                swLdcBending.setChecked(deviceInfo.ldc_mode != 0);
                updateResolution(deviceInfo);
                handleDayNight(deviceInfo);
                // A positive rollback field marks rollback as supported and fetches the previous
                // version for the upgrade page.
                if (deviceInfo.v2_extend_version_rollback > 0 ){
                updateInfo.rollbackSupported = true;
                    fetchPreVersion();
                }
            } else {
                // Outside the home region the reverse row needs interface_version 2 or higher; in
                // the home region refreshVersionView decides it later.
                if (!RegionConfig.isHomeRegion()) {
                    if (deviceInfo.interface_version >= 2) {
                        llReverse.setVisibility(View.VISIBLE);
                    } else {
                        llReverse.setVisibility(View.GONE);
                    }
                }
                // The night-vision switch row needs interface_version 5 or higher; older devices
                // don't have their day/night state read at all.
                if (deviceInfo.interface_version >= 5) {
                    llNightVisionH18.setVisibility(View.VISIBLE);
                    handleDayNight(deviceInfo);
                } else {
                    llNightVisionH18.setVisibility(View.GONE);
                }

                if (device.isTalkModeSupported()) {
                    talkModeLayout.setVisibility(View.VISIBLE);
                }

                // The percentage LDC row shows when the model supports percentages, or when LDC is
                // configurable and ldc_mode is not 101.
                if (device.isLdcPercentSupported() ||  (device.isLdcConfigurable() && (deviceInfo.ldc_mode != 101))) {
                    llLdcModeH20.setVisibility(View.VISIBLE);
                } else {
                    llLdcModeH20.setVisibility(View.GONE);
                }

                if (device.isViewportTraceSupported()) {
                    swViewportTrace.setChecked(deviceInfo.v1_viewport_trace == 2);
                }

                // The chime and LDC-hidden checks run after the choices above, so they override
                // them: chime models lose the reverse and LDC rows whatever was decided earlier.
                if(device.isChimeSupported()){
                    llReverse.setVisibility(View.GONE);
                    llLdcModeH20.setVisibility(View.GONE);
                }
                if (device.isLdcHidden()) {
                    llLdcModeH20.setVisibility(View.GONE);
                }
                // Rows that only H21 uses are hidden for every other model.
                llLdcMode.setVisibility(View.GONE);
                llNightVisionH21.setVisibility(View.GONE);
                llResolution.setVisibility(View.GONE);
                llVolumeSetting.setVisibility(View.GONE);


            }


            // Person alarm takes precedence: when it is supported, only its row shows. Both
            // switches use the same 0, 1 and other mapping as setMotionTrack, and they keep their
            // states when pizInfo is null.
            if (device.isMotionTrackSupported() || device.isPersonAlarmSupported()) {
                if (device.isPersonAlarmSupported()) {
                    motionTrackLayout.setVisibility(View.GONE);
                    alarmPersonLayout.setVisibility(View.VISIBLE);
                }else{
                    motionTrackLayout.setVisibility(View.VISIBLE);
                    alarmPersonLayout.setVisibility(View.GONE);
                }
                if (deviceInfo.pizInfo != null) {
                    if (deviceInfo.pizInfo.motionTrackState == 0) {
                        motionTrackSwitch.setChecked(false);
                        alarmPersonSwitch.setChecked(false);
                    } else if (deviceInfo.pizInfo.motionTrackState == 1) {
                        motionTrackSwitch.setChecked(true);
                        alarmPersonSwitch.setChecked(false);
                    } else {
                        motionTrackSwitch.setChecked(false);
                        alarmPersonSwitch.setChecked(true);
                    }
                }
            } else {
                motionTrackLayout.setVisibility(View.GONE);
                alarmPersonLayout.setVisibility(View.GONE);
            }

            if (device.isCruiseSupported()) {
                llCruiseSetting.setVisibility(View.VISIBLE);
            } else {
                llCruiseSetting.setVisibility(View.GONE);
            }

            // The codec row shows only in the home region and only when the device reports a
            // positive encode type.
            if(deviceInfo.v1_encode_type > 0 && RegionConfig.isHomeRegion()) {
                decodeTypeLayout.setVisibility(View.VISIBLE);
                encodeType = deviceInfo.v1_encode_type;
                if (encodeType == 1) {
                    decodeTypeText.setText(R.string.cameraSetting_decode_h264);
                } else if (encodeType == 2) {
                    decodeTypeText.setText(R.string.cameraSetting_decode_h265);
                }
            } else {
                decodeTypeLayout.setVisibility(View.GONE);
            }
            // switch_light is read for every model and used directly as the string array index.
            lightSwitchValue = deviceInfo.switch_light;
            setLightSwitchText(lightSwitchValue);
        }

    }

    /**
     * Each request code pairs with one startActivityForResult call: 10005 is the light switch
     * page, 2006 time zone, 2008 resolution and 2009 infrared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10005 && resultCode == RESULT_OK) {
            // -1 means the page returned no mode. The label is set before the camera confirms and
            // is then rewritten from the reply.
            int result = data.getIntExtra("LightSwitch", -1);
            if (result != -1) {
                setLightSwitchText(result);
                showLoading();
                camera.getCommandHelper().setSwitchLight(result, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                        dismissLoading();
                        lightSwitchValue = response.switch_light;
                        setLightSwitchText(lightSwitchValue);
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
            }

            // In this branch the duration is always sent, even when no mode was returned, and it
            // defaults to 0 when the extra is missing.
            int lightDuration = data.getIntExtra("result", 0);
            AntsLog.e("===", "= setWhiteLight(result) =" + lightDuration);
            setWhiteLightDuration(lightDuration);

        } else if (requestCode == 2006 && resultCode == RESULT_OK && serverDeviceInfo != null) {
            showLoading();
            String timeZoneID = data.getStringExtra("TimeZoneID");
            String timeZone = data.getStringExtra("TimeZoneOffset");
            String timeZoneName = data.getStringExtra("TimeZoneName");
            // The server record is updated in place and sent. doOnNext runs onTimeZoneSaved before
            // onSafeResponse shows the success toast.
            serverDeviceInfo.timeZoneId = timeZoneID;
            serverDeviceInfo.timeZone = device.timeZone;
            DeviceManager.getInstance().setDeviceInfo(serverDeviceInfo)
                    .doOnNext(resp -> onTimeZoneSaved(timeZone, timeZoneName, timeZoneID, resp))
                    .as(AutoDispose.autoDisposable(getScopeProvider()))
                    .subscribe(new SafeResponseCallback<JSONObject>() {
                        @Override
                        public void onSafeResponse(JSONObject json) {
                            dismissLoading();
                            getHelper().showToast(R.string.timezone_setting_success);
                        }

                        @Override
                        public void onSafeFailure(OkHttpException e) {
                            dismissLoading();
                            getHelper().showToast(R.string.timezone_setting_failure);
                        }
                    });
            // Sent straight away, not after the server save completes.
            camera.getCommandHelper().triggerDeviceSyncInfoFromServer(1, null);
        } else if (requestCode == 2008 && resultCode == RESULT_OK) {
            // -1 means no resolution was returned, and then nothing is sent; the label is redrawn
            // from the camera's reply.
            int id = data.getIntExtra("ResolutionID", -1);
            if (id != -1) {
                StatisticHelper.recordResolution(this, id);
                showLoading();
                camera.getCommandHelper().setResolutionHigh(id, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        updateResolution(result);
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
            }
        } else if (requestCode == 2009 && resultCode == RESULT_OK) {
            // The -1 default leaves the text unchanged because setDayNightText has no case for it;
            // the event is recorded only for positive IDs.
            int id = data.getIntExtra("InfraredID", -1);
            setDayNightText(id);
            if (id > 0) {
                StatisticHelper.recordEvent(this, "IRLightSettingResult", id);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The launching intent is reused so extras such as "uid" travel to each sub-page; setClass
        // retargets the same Intent object each time.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.llLight:
                // Calls the listener with the state the switch is about to take, then flips the
                // switch to match.
                onSwitchChanged(swLight, !swLight.isChecked());
                swLight.setChecked(!swLight.isChecked());
                break;
            case R.id.llResolution:
                intent.setClass(CameraSettingBaseActivity.this, CameraResolutionActivity.class);
                intent.putExtra("ResolutionID", resolutionId);
                startActivityForResult(intent, 2008);
                break;
            case R.id.llNightVisionH18:
                onSwitchChanged(swNightVisionH18, !swNightVisionH18.isChecked());
                swNightVisionH18.setChecked(!swNightVisionH18.isChecked());
                break;
            case R.id.llNightVisionH21:
                intent.setClass(CameraSettingBaseActivity.this, CameraInfraredSettingActivity.class);
                startActivityForResult(intent, 2009);
                break;
            case R.id.llReverse:
                onSwitchChanged(swReverse, !swReverse.isChecked());
                swReverse.setChecked(!swReverse.isChecked());
                break;
            case R.id.llLdcMode:
                onSwitchChanged(swLdcBending, !swLdcBending.isChecked());
                swLdcBending.setChecked(!swLdcBending.isChecked());
                break;
            case R.id.llLdcModeH20:
                intent.setClass(CameraSettingBaseActivity.this, CameraLdcPercentActivity.class);
                startActivity(intent);
                break;
            case R.id.llMicVolume:
                // The switch is not flipped here; the mic branch of onSwitchChanged sets it from
                // the camera's reply. The statistic therefore records the switch as it is at this
                // moment.
                onSwitchChanged(swMicVolume, !swMicVolume.isChecked());
                StatisticHelper.recordMicVolume(this, device.getModel(), swMicVolume.isChecked());
                break;
            case R.id.llMotionTrack:
                // Neither motion switch is flipped here; setMotionTrack sets both when the camera
                // replies.
                onSwitchChanged(motionTrackSwitch, !motionTrackSwitch.isChecked());
                break;
            case R.id.llAlarmPerson:
                onSwitchChanged(alarmPersonSwitch, !alarmPersonSwitch.isChecked());
                break;
            case R.id.llVersion:
                if (upgradeEnabled) {
                    if (null != camera && camera.getCameraInfo().deviceInfo != null) {
                        // Copies the silent-upgrade flag into updateInfo before it is sent to the
                        // upgrade page.
                        updateInfo.silentUpgrade = camera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                    }
                    intent.setClass(CameraSettingBaseActivity.this, CameraUpgradeActivity.class);
                    intent.putExtra("CAMERA_UPDATE_INFO_PARCELABLE", updateInfo);
                    startActivity(intent);
                } else {
                    checkFirmwareVersion();
                }
                break;
            case R.id.llTimeZone:
                intent.setClass(CameraSettingBaseActivity.this, CameraTimeZoneActivity.class);
                startActivityForResult(intent, 2006);
                break;
             case R.id.llPlayChime:
                 // The order is reversed here because the chime branch reads the switch itself
                 // rather than the checked argument.
                 swPlayChime.setChecked(!swPlayChime.isChecked());
                 onSwitchChanged(swPlayChime, swPlayChime.isChecked());
                break;
            case R.id.llVolumeSetting:
                intent.setClass(CameraSettingBaseActivity.this, CameraVolumeSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.llTalkMode://弹出对讲模式选择对话框（通话模式、实时对讲模式）
                showTalkModeDialog();
                break;
            case R.id.llLightSwitch:
                openLightSwitchPage();
                break;
            case R.id.llDecodeType:
                showDecodeTypeDialog();
                break;
            case R.id.llViewportTrace:
                onSwitchChanged(swViewportTrace, !swViewportTrace.isChecked());
                swViewportTrace.setChecked(!swViewportTrace.isChecked());
                break;
            case R.id.llCruiseSetting:
                // getIntent returns the same Intent object used above, so this also carries the
                // launch extras.
                Intent intentCruise = getIntent();
                intentCruise.setClass(CameraSettingBaseActivity.this, CruiseSettingActivity.class);
                startActivity(intentCruise);
                break;
            case R.id.llTemperatureUnit:
                onSwitchChanged(temperatureUnitSwitch, !temperatureUnitSwitch.isChecked());
                temperatureUnitSwitch.setChecked(!temperatureUnitSwitch.isChecked());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_base_setting);
        setTitle(R.string.camera_settings_title);

        // The "uid" extra selects the device, and the camera is created from the device's camera
        // uid and connected before any command is issued.
        uid = getIntent().getStringExtra("uid");
        device = DeviceManager.getInstance().getDeviceByUid(uid);
        camera = CameraFactory.createCamera(device.getCameraUid());
        camera.connect();

        LabelLayout llLight = findView(R.id.llLight);
        // Each switch is the row's indicator view; the switch gets this activity as change
        // listener and the row gets it as click listener.
        swLight = (zjSwitch) llLight.getIndicatorView();
        swLight.setOnSwitchChangedListener(this);
        llLight.setOnClickListener(this);
        if (!device.isLightSupported()) {
            llLight.setVisibility(View.GONE);
        }
        llReverse = findView(R.id.llReverse);
        swReverse = (zjSwitch) llReverse.getIndicatorView();
        swReverse.setOnSwitchChangedListener(this);
        llReverse.setOnClickListener(this);

        llLdcMode = findView(R.id.llLdcMode);
        swLdcBending = (zjSwitch) llLdcMode.getIndicatorView();
        swLdcBending.setOnSwitchChangedListener(this);
        llLdcMode.setOnClickListener(this);
        llLdcModeH20 = findView(R.id.llLdcModeH20);
        llLdcModeH20.setOnClickListener(this);
        llNightVisionH21 = findView(R.id.llNightVisionH21);
        llNightVisionH21.setOnClickListener(this);
        llNightVisionH18 = findView(R.id.llNightVisionH18);
        swNightVisionH18 = (zjSwitch) llNightVisionH18.getIndicatorView();
        swNightVisionH18.setOnSwitchChangedListener(this);
        llNightVisionH18.setOnClickListener(this);
        llResolution = findView(R.id.llResolution);
        tvResolution = (TextView) llResolution.getDescriptionView();
        llResolution.setOnClickListener(this);
        llTimeZone = findView(R.id.llTimeZone);
        tvTimeZone = llTimeZone.getSubtitleView();
        llTimeZone.setOnClickListener(this);
        llMicVolume = findView(R.id.llMicVolume);
        swMicVolume = (zjSwitch) llMicVolume.getIndicatorView();
        llMicVolume.setOnClickListener(this);
        swMicVolume.setOnSwitchChangedListener(this);
        llPlayChime = findView(R.id.llPlayChime);
        swPlayChime = (zjSwitch) llPlayChime.getIndicatorView();
        llPlayChime.setOnClickListener(this);
        swPlayChime.setOnSwitchChangedListener(this);
        llVolumeSetting = findView(R.id.llVolumeSetting);
        llVolumeSetting.setOnClickListener(this);
        talkModeLayout = findView(R.id.llTalkMode);
        talkModeLayout.setOnClickListener(this);
        talkModeText = (TextView) talkModeLayout.getDescriptionView();
        decodeTypeLayout = findView(R.id.llDecodeType);
        decodeTypeLayout.setOnClickListener(this);
        decodeTypeText = (TextView) decodeTypeLayout.getDescriptionView();
        lightSwitchLayout = findView(R.id.llLightSwitch);
        lightSwitchLayout.setOnClickListener(this);
        if(device != null && device.lightSwitchSupport()) {
             lightSwitchLayout.setVisibility(View.VISIBLE);
        }
        AntsLog.e("CameraSettingBaseActivity","mDevice.lightSwitchSupport():"+device.lightSwitchSupport());
        llViewportTrace = findView(R.id.llViewportTrace);
        llViewportTrace.setOnClickListener(this);
        swViewportTrace = (zjSwitch) llViewportTrace.getIndicatorView();
        swViewportTrace.setOnSwitchChangedListener(this);

        llCruiseSetting = findView(R.id.llCruiseSetting);
        llCruiseSetting.setOnClickListener(this);

        motionTrackLayout = findView(R.id.llMotionTrack);
        motionTrackSwitch = (zjSwitch) motionTrackLayout.getIndicatorView();
        motionTrackSwitch.setOnSwitchChangedListener(this);
        motionTrackLayout.setOnClickListener(this);

        alarmPersonLayout = findView(R.id.llAlarmPerson);
        alarmPersonSwitch = (zjSwitch) alarmPersonLayout.getIndicatorView();
        alarmPersonSwitch.setOnSwitchChangedListener(this);
        alarmPersonLayout.setOnClickListener(this);

        if (device.isViewportTraceSupported()) {
            llViewportTrace.setVisibility(View.VISIBLE);
        }

        if(device.isChimeSupported()) {
            llPlayChime.setVisibility(View.VISIBLE);
            loadChimeStatus();
        } else {
            llPlayChime.setVisibility(View.GONE);
        }

        if (device.isTalkMode) {
            talkModeText.setText(R.string.cameraSetting_basic_audioMode_phone);
        } else {
            talkModeText.setText(R.string.cameraSetting_basic_audioMode_talkback);
        }

        temperatureUnitLayout = (LabelLayout) findView(R.id.llTemperatureUnit);
        temperatureUnitLayout.setOnClickListener(this);
        temperatureUnitSwitch = (zjSwitch) temperatureUnitLayout.getIndicatorView();
        // The initial state is set before the listener is attached, so this activity's
        // onSwitchChanged cannot receive it.
        temperatureUnitSwitch
                .setChecked(PreferenceHelper.getInstance().getInt(device.uid + "_TEMP_UNIT", 1) == 1);
        temperatureUnitSwitch.setOnSwitchChangedListener(this);

        if (device.isTemperatureUnitSupported()) {
            temperatureUnitLayout.setVisibility(View.VISIBLE);
            updateTemperatureUnit();
        } else {
            temperatureUnitLayout.setVisibility(View.GONE);
        }
        // In both paths checkFirmwareVersion runs after handleDeviceInfo, so refreshVersionView's
        // reverse row choice comes after the model-based one.
        if (null != camera.getCameraInfo().deviceInfo) {
            handleDeviceInfo(camera.getCameraInfo().deviceInfo);
            checkFirmwareVersion();
        } else {
            showLoading(1);
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    //连接情况取得设备信息成功， 用来初始化默认界面成员信息
                    dismissLoading(1);
                    AntsLog.d("CameraSettingBaseActivity", "get device info return success.");

                    //初始化每个开关换按钮状态
                    handleDeviceInfo(result);
                    checkFirmwareVersion();
                }

                @Override
                public void onError(int error) {
                  // If the device info cannot be read, the rows keep their layout defaults and no
                  // version check starts.
                  dismissLoading(1);
                    AntsLog.d("CameraSettingBaseActivity", "get device info return error:" + error);
                    getHelper().showToast(R.string.network_failed_connectCamera);
                }
            });
        }
        // The time zone row is hidden in the home region; elsewhere it appears only with the
        // oversea SDK flag, and the fetched server record is kept for the later save.
        if (RegionConfig.isHomeRegion()) {
            llTimeZone.setVisibility(View.GONE);
        } else if (GlobalDefine.IS_OVERSEA_SDK && isTimeZoneSupported()) {
            llTimeZone.setVisibility(View.VISIBLE);
            showLoading(3);
            DeviceManager.getInstance().fetchDeviceInfoByUid(uid)
                    .as(AutoDispose.autoDisposable(getScopeProvider()))
                    .subscribe(new SafeResponseCallback<ServerDeviceInfo>() {
                        @Override
                        public void onSafeResponse(ServerDeviceInfo info) {
                            dismissLoading(3);
                            serverDeviceInfo = info;
                            handleTimeZone(serverDeviceInfo.timeZoneId);
                        }

                        @Override
                        public void onSafeFailure(OkHttpException e) {
                            dismissLoading(3);
                        }
                    });
        }

        //获取BABY信息
        loadBabyInfo();
        // Runs after the listeners are in place; it only reaches the server when the stored device
        // has no time zone.
        fetchDeviceMetadataIfNeeded();
    }

    /**
     * Dispatches on the identity of the switch; row taps in onClick reach here as well.
     */
    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean checked) {
        //前灯设置（开/关）
        if (switchView == swLight) {
            // The reply is only logged; the switch keeps the state the user chose.
            camera.getCommandHelper().doOpenOrCloseLight(checked, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                    AntsLog.d("CameraSettingBaseActivity", "onSwitchChanged sMsgAVIoctrlDeviceInfoResp.close_light  = "
                            + sMsgAVIoctrlDeviceInfoResp.close_light);
                }

                @Override
                public void onError(int error) {
                    AntsLog.d("CameraSettingBaseActivity", "onSwitchChanged: onError   i = " + error);
                }
            });
            StatisticHelper.recordLight(this, checked);
        }else if (switchView == swReverse){ //画面翻转
            // H21 devices ask for confirmation first and restart the main screen afterwards; other
            // models get the value at once with no callback.
            if (device.isH21()) {
                showImageRolloverDialog();
            }else {
                camera.getCommandHelper().setReverse(checked, null);
            }
            StatisticHelper.recordReverse(this, checked);
        }else if(switchView == swLdcBending) { //畸变
            // Sends 1 for checked and 0 for unchecked, with no callback.
            camera.getCommandHelper().setLdcMode(checked ? 1 : 0, null);
            StatisticHelper.recordSwitchEvent(this,"DistortionSettingResult",swLdcBending.isChecked());
        }else if(switchView == swMicVolume){ //麦克风静音
            showLoading();
            // Checked sends 100 and unchecked sends 101; the switch is then set from the mic_mode
            // the camera reports.
            camera.getCommandHelper().setMicVolume(checked ? 100 : 101, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                    dismissLoading();
                    swMicVolume.setChecked(response.mic_mode != 101);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        }else if (switchView == swPlayChime){
            // Reads the switch's current state, which is why the chime row flips the switch before
            // calling here.
            if(swPlayChime.isChecked()){
                setChimeStatus(true);
            }else{
                setChimeStatus(false);
            }
        } else if (switchView == swNightVisionH18) { //夜视模式
            // The switch snaps back to the last reported mode until the reply arrives; unchecked
            // sends 2 and checked sends 1, matching setDayNightSwitch.
            setDayNightSwitch(dayNightMode);
            showLoading();
            camera.getCommandHelper().setDayNight(!checked ? 2 : 1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                    dismissLoading();
                    handleDayNight(response);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
            StatisticHelper.recordNightVision(this, checked);
        } else if(switchView == swViewportTrace) { // 视角跟踪
            showLoading();
            // Checked sends 2 and unchecked sends 1, matching handleDeviceInfo, which treats 2 as
            // on.
            camera.getCommandHelper().setViewportTrace(checked ? 2 : 1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                    dismissLoading();
                    AntsLog.d("CameraSettingBaseActivity", " setViewportTrace: " +response.v1_viewport_trace);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        } else if (switchView == motionTrackSwitch) { // 移动侦测
            // Motion tracking sends 1 or 0; when it is turned on, the person alarm switch is
            // cleared at once.
            setMotionTrack(switchView, checked, checked ? 1 : 0);
            if (checked) {
                alarmPersonSwitch.setChecked(false);
            }
        } else if (switchView == alarmPersonSwitch) { // 警戒检测
            // Person alarm sends 2 or 0, and clears the motion switch when it is turned on.
            setMotionTrack(switchView, checked, checked ? 2 : 0);
            if (checked) {
                motionTrackSwitch.setChecked(false);
            }
        } else if(switchView == temperatureUnitSwitch) {
            // Checked stores 1 and unchecked stores 0 under the device key, and under the baby key
            // too once loadBabyInfo has found a baby; the label is then redrawn.
            if(checked) {
                PreferenceHelper.getInstance().putInt(device.uid + "_TEMP_UNIT", 1);
                if(babyId != BabyInfo.getBABYID_NOTSET()) {
                    PreferenceHelper.getInstance().putInt(babyId + "_TEMP_UNIT", 1);
                }

            } else {
                PreferenceHelper.getInstance().putInt(device.uid + "_TEMP_UNIT", 0);
                if(babyId != BabyInfo.getBABYID_NOTSET()) {
                    PreferenceHelper.getInstance().putInt(babyId + "_TEMP_UNIT", 0);
                }
            }
            updateTemperatureUnit();
        }
    }
}
