/*
 * Builds the settings page for one camera: it looks up the device by the uid argument, connects
 * its camera, wires each settings row, and fills the rows from three sources. Those sources are
 * the camera's device-info command, account and push HTTP requests, and the cloud repository.
 * Switch changes go through onSwitchChanged, which sends a camera command or server request and
 * sets or reverts the switch in the callback. Row clicks either toggle a switch through that same
 * handler or open a sub-activity, whose result comes back to onActivityResult by request code.
 * refreshSettings, run from onResume and onHiddenChanged, reloads cloud and device state. The
 * deviceInfoLoaded flag and a 20-second timeout decide when the page falls back to its offline
 * layout.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.connection.SwitchWifiActivity;
import com.dorvania.yicamera.activity.camera.setting.BabyCamAlarmSetting;
import com.dorvania.yicamera.activity.camera.setting.CameraChangeNameActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraIntelligentGestureActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkInfoActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPowerManageActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSDCardSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSchedulePowerActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingBaseActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSmartInteractionActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraVideoBackupActivity;
import com.dorvania.yicamera.activity.camera.setting.EchoShowActivity;
import com.dorvania.yicamera.activity.camera.setting.OnvifSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmWeixinPublicActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraRecoedDurationActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity;
import com.dorvania.yicamera.activity.face.FaceAllActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.CameraStatusApi;
import com.dorvania.yicamera.base.FingerprintHelper;
import com.dorvania.yicamera.base.PushSettingManager;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.JsonResponseCallback;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.config.PrefKeyHelper;
import com.dorvania.yicamera.util.DisplayUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.RefreshEvent;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.activity.CloudMyActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class CameraSettingFragment extends SimpleBarRootFragment implements View.OnClickListener, zjSwitch.OnSwitchChangedListener {

    /**
     * Log tag; it is also prefixed to the pincode log tag in openPincodeSetting.
     */
    private static final String TAG = CameraSettingFragment.class.getSimpleName();

    /**
     * Looked up from DeviceManager by deviceUid in onViewCreated. It is looked up again after the
     * SD-card screen returns, so the SD status reflects what that screen stored.
     */
    private DeviceInfo deviceInfo;
    /**
     * Comes from CameraFactory for this device and is connected in onViewCreated. Every device
     * command, such as video on/off, motion record, encode type and baby volume, goes through its
     * command helper.
     */
    private AntsCamera camera;
    private zjSwitch motionDetectSwitch, encodeTypeSwitch, cameraOnSwitch, appNotifySwitch, weixinSwitch, alarmVideoSwitch, offlineNotifySwitch;
    private zjSwitch highResolutionSwitch, pincodeSwitch, fingerprintSwitch;
    private LabelLayout onvifLayout;
    private LabelLayout myCloudLayout, motionDetectLayout, alarmSettingLayout, appNotifyLayout, weixinLayout, weixinPublicLayout;
    private LabelLayout alarmVideoLayout, offlineNotifyLayout, networkInfoLayout, videoBackupLayout, videoLengthLayout, extraInteractionLayout;
    private LabelLayout switchWifiLayout, echoShowLayout, cameraShareLayout, deviceLightLayout, deviceVolumeLayout;
    private LinearLayout interactionLayout, babyDeviceSettingLayout;
    private LabelLayout fingerprintLayout;
    private FingerprintHelper fingerprintHelper;
    private LabelLayout sdCardLayout;
    /**
     * Read from the hosting activity's intent extra is_need_pin_code; when true, checkPincode runs
     * before the rest of the page is wired.
     */
    private boolean needPinCode;
    private TextView videoLengthTitle, cloudStatusView, videoLengthView, notificationTitleView;
    private TextView cameraNameView;
    private View unlockView, alarmLayout, sdCardContainer, pincodeSettingView;
    private View viewLine, bottomLine;
    /**
     * Set in onAttach only when the activity implements CameraSettingListener; onResume uses it to
     * refresh only while the host shows page 4.
     */
    private CameraSettingListener host;
    private String deviceUid;
    private String accountId;
    /**
     * Taken from the bind_openid field of the push reply. With it false, turning the push switch
     * on first asks the user to follow, rather than saving the flag straight away.
     */
    private boolean bindOpenId;
    /**
     * Set after the mini-program request is sent; the next refreshSettings clears it and reloads
     * the push state five seconds later, once the user has had time to act in the other app.
     */
    private boolean qrCodeSent;
    /**
     * SD capacity values copied from the device-info reply and passed unchanged as extras to the
     * SD-card screen.
     */
    private int sdTotalSize;
    private int sdFreeSize;
    /**
     * True once the device-info reply reports safe SD removal; passed to the SD-card screen under
     * the extra key sdUmoutSupport.
     */
    private boolean sdUnmountSupported;
    /**
     * Filled by loadVideoLength. It holds the record duration that the video-length screen starts
     * from and that saveVideoLength changes.
     */
    private ServerDeviceInfo serverDeviceInfo;
    /**
     * Created at field initialisation with the application context, so it exists before the
     * fragment attaches and is used only to send the mini-program launch request.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(AntsApplication.getAppContext(), "YOUR_WECHAT_APP_ID", true);
    private AccountApi weixinClient;
    /**
     * Starts empty so alarmFlag can be set in onViewCreated. loadAlarmVideoSetting replaces the
     * whole object with the server's copy, which saveAlarmVideo later sends back.
     */
    private AlertSwitchInfo pushSettings = new AlertSwitchInfo();
    /**
     * Starts true. showCameraOffline(true) sets it false and showCameraOffline(false) sets it
     * back. While it is false, applyDeviceInfo ignores replies and a device-info error re-runs the
     * timeout at once.
     */
    private boolean deviceInfoLoaded = true;
    /**
     * Posted with a 20-second delay when device info is requested. It switches to the offline
     * layout only if the camera still has no cached device info, and it skips a missing or
     * finishing activity.
     */
    private final Runnable deviceInfoTimeout = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (camera.getCameraInfo().deviceInfo == null) {
                getHelper().showMessage(R.string.network_failed_connectCamera);
                showCameraOffline(true);
            }
        }
    };

    /**
     * Baby-device volume and light percentages; they stay 50 until getBabyDeviceInfo answers and
     * are the initial slider values for showBrightnessDialog.
     */
    private int volumeLevel = 50, lightLevel = 50;

    /**
     * The uid stored under "uid" is the only argument; onViewCreated reads it back to find the
     * device.
     */
    public static CameraSettingFragment newInstance(String deviceUid) {
        CameraSettingFragment fragmentSetting = new CameraSettingFragment();
        Bundle args = new Bundle();
        args.putString("uid", deviceUid);
        fragmentSetting.setArguments(args);
        return fragmentSetting;
    }

    /**
     * Only reached for online devices, because onViewCreated returns earlier for offline ones.
     * Shows the pincode section and asks the server whether the pincode is disabled, so the
     * switch, setting row and fingerprint row match it.
     */
    private void initPincodeViews() {
        View llPincodeLayout = findView(R.id.llPincodeLayout);
        LabelLayout llPincode = findView(R.id.llPincode);
        pincodeSettingView = findView(R.id.llPincodeSetting);
        fingerprintLayout = findView(R.id.llPincodeFingerprint);

        llPincodeLayout.setVisibility(View.VISIBLE);

        pincodeSettingView.setOnClickListener(this);
        llPincode.setOnClickListener(this);

        // Both switches report to onSwitchChanged; the pincode row click also goes there through
        // onClick.
        pincodeSwitch = (zjSwitch) llPincode.getIndicatorView();
        fingerprintSwitch = (zjSwitch) fingerprintLayout.getIndicatorView();

        pincodeSwitch.setOnSwitchChangedListener(this);
        fingerprintSwitch.setOnSwitchChangedListener(this);

        // Loading key 5, dismissed by that key in both callbacks below.
        showLoading(5);
        WarnModeRequester.getInstance(deviceInfo.isNewPlatform()).getPincodeDisabled(UserManager.getInstance().getUserInfo().getUserId(), deviceInfo.deviceId, "",
                new ResultCallback<Boolean>() {

                    @Override
                    public void onFailure(int i, Bundle bundle) {
                        dismissLoading(5);
                    }

                    @Override
                    public void onSuccess(int i, Boolean pincodeDisabled) {
                        dismissLoading(5);
                        // The switch shows the opposite of the disabled flag, and the
                        // reset-pincode row is shown only while a pincode is active.
                        pincodeSwitch.setChecked(!pincodeDisabled.booleanValue());
                        pincodeSettingView.setVisibility(pincodeDisabled.booleanValue() ? View.GONE : View.VISIBLE);
                        // The fingerprint row appears only with an active pincode on hardware the
                        // helper supports. Its switch is on when a stored fingerprint entry for
                        // this uid exists, e.g. a non-empty PINCODE_FINGERPRINT<uid> value.
                        if (!pincodeDisabled && fingerprintHelper.isSupported()) {
                            String fingerprintData = PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT" + deviceUid);
                            fingerprintLayout.setVisibility(View.VISIBLE);
                            fingerprintSwitch.setChecked(!TextUtils.isEmpty(fingerprintData) ? true : false);
                        }
                    }
                });
    }

    /**
     * Runs on the UI thread through doInUI. Version-1 pincode devices must pass the check screen
     * (request 1001, and a failed check finishes the activity); other devices only have their
     * stored freeze counters cleared.
     */
    private void checkPincode() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (deviceInfo.pincodeVersion == 1) {
                    Intent intent = new Intent(getActivity(), CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", deviceInfo.uid);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    AntsLog.d(TAG, "checkPinCode uid=" + deviceUid);
                    // A missing entry reads as 1 try, and a missing start time reads as -1, so the
                    // reset below writes only when a freeze was recorded.
                    int freezeTryTime = PreferenceHelper.getInstance().getInt("freeze_try_times" + deviceUid, 1);
                    // reset the stored freeze state
                    if (PreferenceHelper.getInstance().getLong("freeze_time_start" + deviceUid, -1L) >= 0L || freezeTryTime > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceUid, -1L);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceUid, 1);
                    }
                }
            }
        });

    }

    /**
     * When neither push channel is on, the offline-notify switch would have no way to deliver, so
     * it is turned off on the server as well.
     */
    private void disableOfflineNotifyIfNoPush() {
        if (!weixinSwitch.isChecked() && !appNotifySwitch.isChecked() && offlineNotifySwitch.isChecked()) {
            setOfflineNotify(false);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_camera_setting;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: deviceUid and deviceInfo must be set before the camera, pincode and
        // layout code below reads them.
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.system_settings);
        if (getArguments() != null) {
            deviceUid = getArguments().getString("uid");
            deviceInfo = DeviceManager.getInstance().getDeviceByUid(deviceUid);
            // An unknown uid finishes the activity and stops setup, so nothing later runs with a
            // null device.
            if (deviceInfo == null) {
                getActivity().finish();
                return;
            }
        }

        fingerprintHelper = new FingerprintHelper(getContext());
        camera = CameraFactory.getCamera(deviceInfo.getCameraDevice());
        // The connection is opened here, so the device-info and baby-device commands sent later
        // have a session to use.
        camera.connect();
        needPinCode = getActivity().getIntent().getBooleanExtra("is_need_pin_code", false);
        if (needPinCode) {
            checkPincode();
        }

        notificationTitleView = (TextView) view.findViewById(R.id.llTitleNotification);
        viewLine = view.findViewById(R.id.llviewline);
        bottomLine = view.findViewById(R.id.llViewLineBottom);
        alarmLayout = view.findViewById(R.id.llAlarmLayout);
        sdCardContainer = view.findViewById(R.id.llSDCardLayout);

        LabelLayout cameraNameLayout = findView(R.id.llCameraName);
        cameraNameLayout.setOnClickListener(this);
        cameraNameView = (TextView) cameraNameLayout.getDescriptionView();
        cameraNameView.setMaxEms(10);
        cameraNameView.setText(deviceInfo.nickName);

        switchWifiLayout = findView(R.id.llNetworkSwitchWifi);
        switchWifiLayout.setOnClickListener(this);
        cameraShareLayout = findView(R.id.llCameraShare);
        // Sharing is offered only to the owner of an unshared device: a shared device, or any
        // non-zero shareFlag, hides the row.
        cameraShareLayout.setVisibility(deviceInfo.isShared() || deviceInfo.shareFlag != 0 ? View.GONE : View.VISIBLE);
        cameraShareLayout.setOnClickListener(this);
        findView(R.id.btnCameraRemove).setOnClickListener(this);

        myCloudLayout = findView(R.id.myCloud);
        myCloudLayout.setOnClickListener(this);
        cloudStatusView = (TextView) myCloudLayout.getDescriptionView();

        // An offline device gets only the rows wired above. Every switch and row field below stays
        // null, and refreshSettings returns early for the same flag, so those fields are not
        // touched for an offline device.
        if (!deviceInfo.online) {
            showCameraOffline(true);
            return;
        }
        LabelLayout cameraOnLayout = findView(R.id.llCameraOn);
        cameraOnSwitch = ((zjSwitch) cameraOnLayout.getIndicatorView());
        cameraOnSwitch.setOnSwitchChangedListener(this);
        cameraOnLayout.setOnClickListener(this);
        // Devices that cannot switch their camera off never show the camera-on row.
        if (deviceInfo.isCameraSwitchUnsupported()) {
            cameraOnLayout.setVisibility(View.GONE);
        } else {
            cameraOnLayout.setVisibility(View.VISIBLE);
        }
        LabelLayout encodeLayout = findView(R.id.llEncodeType);
        encodeTypeSwitch = (zjSwitch) encodeLayout.getIndicatorView();
        encodeTypeSwitch.setOnSwitchChangedListener(this);
        encodeLayout.setOnClickListener(this);
        LabelLayout highResolutionLayout = findView(R.id.llHighResolution);
        highResolutionSwitch = (zjSwitch) highResolutionLayout.getIndicatorView();
        highResolutionSwitch.setOnSwitchChangedListener(this);
        highResolutionLayout.setOnClickListener(this);
        motionDetectLayout = findView(R.id.llMotionDetect);
        motionDetectSwitch = (zjSwitch) motionDetectLayout.getIndicatorView();
        motionDetectSwitch.setOnSwitchChangedListener(this);
        motionDetectLayout.setOnClickListener(this);
        alarmSettingLayout = findView(R.id.llAlarmSetting);
        alarmSettingLayout.setOnClickListener(this);
        echoShowLayout = findView(R.id.llEchoShow);
        echoShowLayout.setOnClickListener(this);
        onvifLayout = findView(R.id.llOnvif);
        onvifLayout.setOnClickListener(this);

        if (deviceInfo.supportsEchoShow()) {
            echoShowLayout.setVisibility(View.VISIBLE);
        }
        if (RegionFlags.isOnvifEnabled) {
            onvifLayout.setVisibility(View.VISIBLE);
        }
        // The alarm flag comes from preferences keyed by uid plus a region-specific key,
        // defaulting to "1" when nothing is stored.
        pushSettings.alarmFlag = PreferenceHelper.getInstance().getString(deviceInfo.uid + PrefKeyHelper.getKey("ALARM_FLAG"), "1");

        alarmVideoLayout = findView(R.id.llAlarmVideo);
        alarmVideoLayout.setOnClickListener(this);
        alarmVideoSwitch = (zjSwitch) alarmVideoLayout.getIndicatorView();
        alarmVideoSwitch.setOnSwitchChangedListener(this);

        offlineNotifyLayout = findView(R.id.llDevOfflineNotify);
        offlineNotifyLayout.setOnClickListener(this);
        offlineNotifySwitch = (zjSwitch) offlineNotifyLayout.getIndicatorView();
        offlineNotifySwitch.setOnSwitchChangedListener(this);

        // Offline notification is offered only in the China region; loadOfflineNotifySetting below
        // is limited the same way.
        if (RegionConfig.isChinaRegion()) {
            offlineNotifyLayout.setVisibility(View.VISIBLE);
        }

        appNotifyLayout = findView(R.id.llAPPNotify);
        appNotifyLayout.setOnClickListener(this);
        appNotifySwitch = (zjSwitch) appNotifyLayout.getIndicatorView();
        appNotifySwitch.setOnSwitchChangedListener(this);

        weixinLayout = findView(R.id.llWeixin);
        weixinSwitch = (zjSwitch) weixinLayout.getIndicatorView();
        weixinSwitch.setOnSwitchChangedListener(this);
        weixinPublicLayout = findView(R.id.llWeixinPublic);
        weixinPublicLayout.setOnClickListener(this);

        LabelLayout cameraSettingLayout = findView(R.id.llCameraSetting);
        cameraSettingLayout.setOnClickListener(this);
        networkInfoLayout = findView(R.id.llNetworkInfo);
        // The network-info row is clickable only when an SSID is known; with an empty or null SSID
        // it is hidden, which also affects isNetworkLayoutVisible.
        if (!TextUtils.isEmpty(deviceInfo.wifiSsid)) {
            ((TextView) networkInfoLayout.getDescriptionView()).setText(deviceInfo.wifiSsid);
            networkInfoLayout.setOnClickListener(this);
        } else {
            networkInfoLayout.setVisibility(View.GONE);
        }
        interactionLayout = findView(R.id.llInteractionLayout);
        extraInteractionLayout = findView(R.id.llSmartVoice);
        LabelLayout schedulePowerLayout = findView(R.id.llCameraTimingPowerOnOff);
        // Extra interaction needs both device support and the China region; the gesture row in the
        // same section is added later by applyDeviceInfo.
        if (deviceInfo.supportsInteraction() && RegionConfig.isChinaRegion()) {
            extraInteractionLayout.setVisibility(View.VISIBLE);
            extraInteractionLayout.setOnClickListener(this);
            interactionLayout.setVisibility(View.VISIBLE);
        }
        unlockView = findView(R.id.rlUnlock);
        // The unlock banner opens the cloud purchase page; loadCloudInfo and applyCameraOnState
        // decide whether it or the cloud row is shown.
        unlockView.setOnClickListener(v -> CloudRepository.getInstance().openPurchasePage());
        if (deviceInfo.supportsSchedulePower()) {
            schedulePowerLayout.setOnClickListener(this);
            schedulePowerLayout.setVisibility(View.VISIBLE);
        }
        sdCardLayout = findView(R.id.llSDcard);
        videoBackupLayout = findView(R.id.llVideoBackup);
        videoBackupLayout.setOnClickListener(this);
        videoLengthLayout = findView(R.id.llVideoLength);
        videoLengthLayout.setOnClickListener(this);
        videoLengthView = (TextView) videoLengthLayout.getDescriptionView();
        videoLengthTitle = (TextView) videoLengthLayout.getTitleView();
        // The title is recoloured directly because the row may be disabled later, and this keeps
        // the title in the normal label colour.
        videoLengthTitle.setTextColor(getResources().getColor(R.color.label_title_color));
        videoLengthLayout.getSubtitleView();

        LabelLayout cameraPowerLayout = findView(R.id.llCameraPowerManage);
        cameraPowerLayout.setVisibility(View.GONE);

        // A stored NEED_UPDATE flag for this uid puts the new-version badge behind the
        // camera-setting row's description.
        if (getHelper().getBooleanPreference("NEED_UPDATE" + deviceInfo.uid, false)) {
            ((TextView) cameraSettingLayout.getDescriptionView()).setBackgroundResource(R.drawable.ic_version_new);
        }
        loadAlarmVideoSetting();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // weixinClient must exist before loadAppPushSetting and loadWeixinPush below, which both
        // send their requests through it.
        weixinClient = new AccountApi(userInfo.getToken(), userInfo.getTokenSecret());
        accountId = UserManager.getInstance().getUserInfo().getUserId();
        initPincodeViews();
        // In the China region both push rows are loaded and shown; elsewhere the whole
        // notification block, its separators and the alarm-video row are hidden.
        if (RegionConfig.isChinaRegion()) {
            loadAppPushSetting();
            loadWeixinPush();
            appNotifyLayout.setVisibility(View.VISIBLE);
            weixinLayout.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.GONE);
            notificationTitleView.setVisibility(View.GONE);
            alarmVideoLayout.setVisibility(View.GONE);
            appNotifyLayout.setVisibility(View.GONE);
            weixinLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        if (RegionConfig.isChinaRegion()) {
            loadOfflineNotifySetting();
        }

        // The video-length row appears when any one of these four capabilities holds, e.g. a
        // low-power device with no length support still gets it.
        if (deviceInfo.supportsVideoLength() || deviceInfo.isLowPowerDevice() || deviceInfo.supportsEventVideoLength() || deviceInfo.supportsCloudVideoLength()) {
            videoLengthLayout.setVisibility(View.VISIBLE);
            loadVideoLength();
        } else {
            videoLengthLayout.setVisibility(View.GONE);
        }

        // Face management is offered only on low-power devices that also report face support.
        if (deviceInfo.isLowPowerDevice() && deviceInfo.supportsFaceManager()) {
            findView(R.id.llFaceManager).setOnClickListener(this);
            findView(R.id.llFaceManager).setVisibility(View.VISIBLE);
        }
        babyDeviceSettingLayout = findView(R.id.llBabyDeviceSetting);
        deviceLightLayout = findView(R.id.llDeviceLight);
        deviceVolumeLayout = findView(R.id.llDeviceVolume);
        deviceVolumeLayout.setOnClickListener(this);
        deviceLightLayout.setOnClickListener(this);

        // Volume and light rows live in this section, so only baby devices can reach
        // showBrightnessDialog.
        if (deviceInfo.isBabyDevice()) {
            babyDeviceSettingLayout.setVisibility(View.VISIBLE);
        } else {
            babyDeviceSettingLayout.setVisibility(View.GONE);
        }

        // On a low-power device with no cloud plan in service, the video-length row is shown but
        // disabled; loadCloudInfo can disable it later for this device too.
        if (deviceInfo.isLowPowerDevice() && !CloudRepository.getInstance().hasInService()) {
            videoLengthLayout.setLayoutEnable(false);
        }
    }

    private void confirmDeleteCamera() {
        // The left button only closes the dialog; the right one starts removal and logs the event
        // with whether the page was opened from the offline dialog.
        getHelper().showConfirmDialog(R.string.cameraSetting_delete_hint_confirm, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                unbindCamera();
                if (getActivity() != null) {
                    boolean fromOfflineDialog = getActivity().getIntent().getBooleanExtra("fromOfflineDialog", false);
                    StatisticHelper.logCameraDelete(getActivity(), deviceInfo.getModel(), fromOfflineDialog);
                }
            }
        });
    }

    /**
     * Reads the alert switch from the platform-specific requester using loading key 4. A failure
     * shows the switch off and keeps the local pushSettings.
     */
    private void loadAlarmVideoSetting() {
        showLoading(4);
        WarnModeRequester.getInstance(deviceInfo.isNewPlatform()).getAlertSwitch(deviceInfo.deviceId, UserManager.getInstance().getUserInfo().getUserId(), new ResultCallback<AlertSwitchInfo>() {
            @Override
            public void onFailure(int i, Bundle bundle) {
                dismissLoading(4);
                alarmVideoSwitch.setChecked(false);
            }

            @Override
            public void onSuccess(int i, AlertSwitchInfo pushSettings) {
                dismissLoading(4);
                CameraSettingFragment.this.pushSettings = pushSettings;
                // A camera whose alert video was never set has no videoAlertFlag: it shows off.
                boolean open = "1".equals(pushSettings.videoAlertFlag);
                alarmVideoSwitch.setChecked(open);
            }
        });
    }

    /**
     * Loads the app push flag with loading key 3. A failed request shows the switch on, matching
     * the default used when the reply lacks a flag.
     */
    private void loadAppPushSetting() {
        showLoading(3);
        weixinClient.getAppPush(accountId, deviceUid, new JsonResponseCallback() {

            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                dismissLoading(3);
                AntsLog.d("weixin", "get_app_push_fail");
                appNotifySwitch.setChecked(true);
            }

            @Override
            public void onSuccess(int requestCmd, JSONObject object) {
                dismissLoading(3);
                try {
                    boolean open = true;
                    AntsLog.d("weixin", "get_app_push_success:" + object);
                    int code = object.optInt("code");
                    JSONObject data = object.optJSONObject("data");
                    // Only a reply with code 20000 and a data object can turn the switch off:
                    // app_push_flag 0 gives off, a missing flag counts as 1, and any other reply
                    // leaves it on.
                    if (code == 20000 && data != null) {
                        int flag = data.optInt("app_push_flag", 1);
                        open = flag == 1;
                    }
                    appNotifySwitch.setChecked(open);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loading key 7, the same key used by the offline-notify calls. The result is observed on the
     * Android main thread and auto-disposed with the fragment's scope.
     */
    private void loadCloudInfo() {
        showLoading(7);
        CloudRepository.getInstance().queryDeviceCloud(deviceInfo.uid).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<DeviceCloudInfo>() {

                    @Override
                    public void onNext(DeviceCloudInfo deviceCloudInfo) {
                        dismissLoading(7);
                        // A plan that is not in service disables the video-length row.
                        if (!deviceCloudInfo.isInService()) {
                            videoLengthLayout.setLayoutEnable(false);
                        }
                        // The unlock banner replaces the cloud row while unlock is offered and the
                        // device has no plan that is both in service and bound.
                        if (CloudRepository.getInstance().shouldShowUnlock() && (deviceCloudInfo == null || !deviceCloudInfo.isInService() || !deviceCloudInfo.hasBind())) {
                            unlockView.setVisibility(View.VISIBLE);
                            myCloudLayout.setVisibility(View.GONE);
                        } else {
                            unlockView.setVisibility(View.GONE);
                            myCloudLayout.setVisibility(View.VISIBLE);
                        }
                        if (deviceCloudInfo != null) {
                            long startTime = deviceCloudInfo.getStartTime();
                            long endTime = deviceCloudInfo.getEndTime();
                            // A zero start or end time means no plan was ever bought, and the
                            // region only picks the wording of that message.
                            if (startTime == 0 || endTime == 0) {
                                if (RegionConfig.isChinaRegion()) {
                                    cloudStatusView.setText(R.string.cloud_serviceNotPurchased);
                                } else {
                                    cloudStatusView.setText(R.string.cloud_noSubscription);
                                }
                            } else {
                                if (deviceCloudInfo.isInService()) {
                                    cloudStatusView.setText(R.string.cloud_serviceUsing);
                                } else {
                                    // For a lapsed plan, a pending free trial takes precedence,
                                    // then an unbound plan reads as no subscription, and otherwise
                                    // the plan reads as expired.
                                    FreeCloudInfo freeCloudInfo = CloudRepository.getInstance().getFreeCloudInfo(deviceInfo.uid);
                                    if (freeCloudInfo != null && freeCloudInfo.shouldActive()) {
                                        cloudStatusView.setText(R.string.cloud_activate_go);
                                    } else if (!deviceCloudInfo.hasBind()) {
                                        cloudStatusView.setText(R.string.cloud_noSubscription);
                                    } else {
                                        cloudStatusView.setText(R.string.cloud_serviceExpired);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        dismissLoading(7);
                        // Only an OkHttpException with code 50004 changes the page, and it is
                        // treated like having no plan. Other errors only dismiss the loading
                        // indicator.
                        if (throwable instanceof OkHttpException) {
                            OkHttpException rx = (OkHttpException) throwable;
                            if (rx.getCode() == 50004) {
                                FreeCloudInfo freeCloudInfo = CloudRepository.getInstance().getFreeCloudInfo(deviceInfo.uid);
                                if (freeCloudInfo != null && freeCloudInfo.shouldActive()) {
                                    cloudStatusView.setText(R.string.cloud_activate_go);
                                } else {
                                    if (CloudRepository.getInstance().shouldShowUnlock()) {
                                        unlockView.setVisibility(View.VISIBLE);
                                        myCloudLayout.setVisibility(View.GONE);
                                    } else {
                                        unlockView.setVisibility(View.GONE);
                                        myCloudLayout.setVisibility(View.VISIBLE);
                                    }
                                    cloudStatusView.setText(R.string.cloud_noSubscription);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads the offline-notify state with loading key 7. An unsuccessful result leaves the switch
     * as it was.
     */
    private void loadOfflineNotifySetting() {
        showLoading(7);
        PushSettingManager.getInstance().getOfflineNotify(deviceUid, new PushSettingManager.ResultListener<Integer>() {
            @Override
            public void onResult(boolean isSuc, int errCode, Integer result) {
                dismissLoading(7);
                if (isSuc) {
                    // Only a result of 1 turns the switch on; any other value turns it off.
                    offlineNotifySwitch.setChecked(result == 1 ? true : false);
                }
            }
        });
    }

    private void loadVideoLength() {
        // Fetches the server copy of the device without a loading indicator. The copy is kept for
        // the video-length screen and for saveVideoLength, and its duration is shown in the row.
        DeviceManager.getInstance().fetchDeviceInfoByUid(deviceUid).as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<ServerDeviceInfo>() {
                    @Override
                    public void onNext(ServerDeviceInfo serverDeviceInfo) {
                        CameraSettingFragment.this.serverDeviceInfo = serverDeviceInfo;
                        AntsLog.d("getServerDeviceInfo", "------- " + serverDeviceInfo.properties.toString());
                        if (serverDeviceInfo != null) {
                            videoLengthView.setText(getString(R.string.cameraSetting_video_length, serverDeviceInfo.recordSetting.duration));
                        }
                    }
                });
    }

    /**
     * Loads the push state with loading key 2. The public-account row is shown only when the reply
     * is code 20000 and the account has a bound openid.
     */
    private void loadWeixinPush() {
        showLoading(2);
        weixinClient.getWeixinPush(accountId, deviceUid, new JsonResponseCallback() {

            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                dismissLoading(2);
                weixinSwitch.setChecked(false);
                weixinPublicLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int requestCmd, JSONObject object) {
                dismissLoading(2);
                int code = object.optInt("code");
                JSONObject data = object.optJSONObject("data");
                // Example: code 20000 with bind_openid true and push_flag 0 shows the switch off
                // but keeps the public row; a missing push_flag counts as 1.
                if (code == 20000 && data != null) {
                    int flag = data.optInt("push_flag", 1);
                    bindOpenId = data.optBoolean("bind_openid");
                    if (bindOpenId) {
                        weixinSwitch.setChecked(flag == 1);
                        weixinPublicLayout.setVisibility(View.VISIBLE);
                    } else {
                        weixinSwitch.setChecked(false);
                        weixinPublicLayout.setVisibility(View.GONE);
                    }

                } else {
                    weixinSwitch.setChecked(false);
                    weixinPublicLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps pinType to the screen's mode and to the request code handled in onActivityResult: 0 set
     * (2003), 1 reset (2004), 2 clear (2005), 3 check for fingerprint (2022). Any other value
     * opens nothing.
     */
    private void openPincodeSetting(int pinType) {
        AntsLog.d(TAG + "pincode", "pinType:" + pinType);
        Intent intent = new Intent(getActivity(), CameraPincodeSettingActivity.class);
        intent.putExtra("uid", deviceInfo.uid);
        if (pinType == 0) {
            intent.putExtra("pincodeType", "setPincode");
            startActivityForResult(intent, 2003);
        } else if (pinType == 1) {
            intent.putExtra("pincodeType", "resetPincode");
            startActivityForResult(intent, 2004);
        } else if (pinType == 2) {
            intent.putExtra("pincodeType", "clearPincode");
            startActivityForResult(intent, 2005);
        } else if (pinType == 3) {
            intent.putExtra("pincodeType", "checkPincode");
            intent.putExtra("openFingerprintType", true);
            startActivityForResult(intent, 2022);
        }
    }

    /**
     * Fills rows from the camera's device-info reply. It reads the motion, camera-on and alarm
     * fields, which exist only for online devices. Replies arriving after the page switched to
     * offline are dropped.
     */
    private void applyDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
        if (!deviceInfoLoaded) {
            return;
        }
        // The gesture row needs a positive gesture mode in the reply and must not be ruled out by
        // the device record; it also reveals the shared interaction section.
        if (deviceInfoResp.v2_extend_gesture_mode > 0 && !deviceInfo.isGestureUnsupported()) {
            LabelLayout interactionLayout = findView(R.id.llInteraction);
            this.interactionLayout.setVisibility(View.VISIBLE);
            interactionLayout.setVisibility(View.VISIBLE);
            interactionLayout.setOnClickListener(this);
        }

        if (deviceInfoResp.v2_extend_safe_remove_sd > 0) {
            sdUnmountSupported = true;
        }
        // A record_mode of 1 shows motion detection off and any other value shows it on; the
        // result is copied to deviceInfo.isMotionDetect for other screens.
        motionDetectSwitch.setChecked(deviceInfoResp.record_mode == 1 ? false : true);
        deviceInfo.isMotionDetect = motionDetectSwitch.isChecked();
        AntsLog.d(TAG, "video_backup=" + deviceInfoResp.video_backup);
        videoBackupLayout.setVisibility(View.GONE);//关闭该功能
        // The SD status is stored on the device record first, because updateSdCardStatus reads
        // deviceInfo.sdStatus rather than the reply.
        deviceInfo.sdStatus = deviceInfoResp.tfstat;
        sdTotalSize = deviceInfoResp.total;
        sdFreeSize = deviceInfoResp.free;
        updateSdCardStatus();
        AntsLog.d(TAG, "device interface version:" + deviceInfoResp.interface_version);
        // these devices only show the alarm settings from interface version 2 on
        if (deviceInfo.requiresNewInterface() && (!deviceInfo.requiresNewInterface() || deviceInfoResp.interface_version < 2)) {
            alarmLayout.setVisibility(View.GONE);
        } else {
            alarmLayout.setVisibility(View.VISIBLE);
        }
        // A close_camera of 0 means the camera is on. applyCameraOnState then shows or hides the
        // sections that depend on it.
        boolean isOpen = deviceInfoResp.close_camera == 0;
        cameraOnSwitch.setChecked(isOpen);
        applyCameraOnState(isOpen);
    }

    /**
     * Switches the whole page between the offline and normal layouts and records the state in
     * deviceInfoLoaded. Every loading indicator is cleared, so callbacks still in flight cannot
     * leave a spinner behind.
     */
    private void showCameraOffline(boolean offline) {
        deviceInfoLoaded = !offline;
        dismissAllLoading();
        if (deviceInfo.isCameraSwitchUnsupported()) {
            findView(R.id.llCameraOn).setVisibility(View.GONE);
        } else {
            findView(R.id.llCameraOn).setVisibility(offline ? View.GONE : View.VISIBLE);
        }
        findView(R.id.llDeviceInfo).setVisibility(offline ? View.GONE : View.VISIBLE);
        findView(R.id.llNotificationLayout).setVisibility(offline ? View.GONE : View.VISIBLE);
        findView(R.id.llCloudLayout).setVisibility(offline ? View.GONE : View.VISIBLE);
        findView(R.id.llSDCardLayout).setVisibility(offline ? View.GONE : View.VISIBLE);
        findView(R.id.tvGetCameraInfoFail).setVisibility(offline ? View.VISIBLE : View.GONE);
        // For wifi-switch devices the offline layout swaps network info for the switch-wifi row
        // and keeps the network section visible; other devices hide that section while offline.
        if (deviceInfo.supportsWifiSwitch()) {
            findView(R.id.llNetworkInfo).setVisibility(offline ? View.GONE : View.VISIBLE);
            findView(R.id.llNetworkSwitchWifi).setVisibility(offline ? View.VISIBLE : View.GONE);
            findView(R.id.llNetworkLayout).setVisibility(offline ? View.VISIBLE : View.GONE);
        } else {
            findView(R.id.llNetworkLayout).setVisibility(offline ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * True when either network row is visible; applyCameraOnState uses it so the network section
     * is not shown empty.
     */
    private boolean isNetworkLayoutVisible() {
        return networkInfoLayout.getVisibility() == View.VISIBLE || switchWifiLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Requests a QR code from the server. The switch returns to off unless the reply has code
     * 20000 and wxApi.sendReq returns true.
     */
    private void requestWeixinQrCode() {
        // Loading key 1, the same key used for the device-info request in loadDeviceState.
        showLoading(1);
        weixinClient.getWeixinQrCode(accountId, deviceUid, new JsonResponseCallback() {

            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                dismissLoading(1);
                AntsLog.d(TAG, "weixin get_qrcode_fail");
                weixinSwitch.setChecked(false);
            }

            @Override
            public void onSuccess(int requestCmd, JSONObject object) {
                dismissLoading(1);
                AntsLog.d(TAG, "weixin get_qrcode_success:" + object);
                if (object != null && object.has("code")) {
                    int code = object.optInt("code");
                    if (20000 == code) {
                        // The reply's qrCode string becomes the mini-program path; a true result
                        // from sendReq marks qrCodeSent so refreshSettings reloads the push state
                        // later.
                        String url = object.optString("qrCode");
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINIPROGRAM_ID";
                        req.miniprogramType = 1;
                        req.path = url;
                        if (wxApi.sendReq(req)) {
                            qrCodeSent = true;
                        } else {
                            weixinSwitch.setChecked(false);
                        }
                    } else {
                        weixinSwitch.setChecked(false);
                    }
                } else {
                    weixinSwitch.setChecked(false);
                }
            }
        });
    }

    /**
     * deviceInfo.onOff is set before the activity check, so the model is updated even when the
     * page is finishing. The cloud block needs the region flag, the camera on, and device support.
     */
    private void applyCameraOnState(boolean isOpen) {
        deviceInfo.onOff = isOpen;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Device-info and notification sections follow the camera state; updateSettingsVisibility
        // then recomputes the SD-card section with the same flag.
        this.findView(R.id.llDeviceInfo).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        this.findView(R.id.llNotificationLayout).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        updateSettingsVisibility(isOpen);
        // The cloud section needs all three conditions. The banner-versus-row choice below uses
        // the repository's cached cloud info, so a null cache entry shows the unlock banner
        // whenever unlock is offered.
        if (RegionFlags.cloudFeature && isOpen && deviceInfo.supportsCloud()) {
            this.findView(R.id.llCloudLayout).setVisibility(View.VISIBLE);
            DeviceCloudInfo cloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(deviceUid);
            if (CloudRepository.getInstance().shouldShowUnlock() && (cloudInfo == null || !cloudInfo.isInService() || !cloudInfo.hasBind())) {
                unlockView.setVisibility(View.VISIBLE);
                myCloudLayout.setVisibility(View.GONE);
            } else {
                unlockView.setVisibility(View.GONE);
                myCloudLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.findView(R.id.llCloudLayout).setVisibility(View.GONE);
        }
        // The network section shows only while the camera is on and at least one network row is
        // visible.
        if (isOpen && isNetworkLayoutVisible()) {
            this.findView(R.id.llNetworkLayout).setVisibility(View.VISIBLE);
        } else {
            this.findView(R.id.llNetworkLayout).setVisibility(View.GONE);
        }
        /**
         * 上传相机的状态
         */
        CameraStatusApi.uploadCameraStatus(deviceUid,
                isOpen ? "1" : "0",
                new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int errorCode, Bundle bundle) {
                        AntsLog.d(TAG, " uploadCameraStatus: onFailure ");
                    }

                    @Override
                    public void onSuccess(int httpCode, Boolean response) {
                        AntsLog.d(TAG, " uploadCameraStatus: " + response);
                    }
                });
    }

    /**
     * Bottom-sheet slider for a baby-device level: type 1 edits volume and type 2 edits light.
     * Save stores the new percentage locally, updates the row and sends it to the camera.
     */
    private void showBrightnessDialog(final int type, final int initProgress) {
        final Dialog dialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_light_panel, null);
        final SeekBar progressBar = view.findViewById(com.syvolin.cloud.R.id.progressBar);
        TextView title = view.findViewById(R.id.title);
        final TextView currentProgress = view.findViewById(R.id.currentProgress);
        final TextView percent0 = view.findViewById(R.id.percent0);
        final TextView percent100 = view.findViewById(R.id.percent100);
        TextView save = view.findViewById(R.id.save);
        if (type == 1) {
            title.setText(R.string.baby_setting_popup_volume_head);
        } else if (type == 2) {
            title.setText(R.string.baby_setting_popup_light_head);
        }
        currentProgress.setText(initProgress + "%");
        // Pixel widths of the two edge labels' texts, used to hide an edge label when the moving
        // percentage label would overlap it.
        final int maxSize = (int) currentProgress.getPaint().measureText("100%");
        final int minSize = (int) currentProgress.getPaint().measureText("0%");
        SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                Log.i(TAG, "onProgressChanged: " + progress + "  fromUser " + byUser);
                // Programmatic changes are skipped, including the setProgress below; the onShow
                // listener places the label for the initial value instead.
                if (!byUser) return;
                currentProgress.setText(progress + "%");
                RelativeLayout layout = (RelativeLayout) currentProgress.getParent();
                int width = layout.getWidth();
                int halfTextWidth = (int) currentProgress.getPaint().measureText(progress + "%") / 2;
                // Centres the label over the thumb, then clamps it inside the track. Example:
                // width 1000, progress 50, "50%" measuring 60 gives half 30, so left is 470; this
                // lies between 0 and 940, so it is kept.
                int left = (int) (progress / 100.0F * width) - halfTextWidth;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentProgress.getLayoutParams();
                if (left < 0) {
                    left = 0;
                }
                int textWidth = halfTextWidth * 2;
                if (left > width - textWidth) {
                    left = width - textWidth;
                }
                // The 0% edge label hides once the moving label starts within its width; e.g.
                // progress 2 with "2%" measuring 40 gives left 0, which is below minSize, so it
                // hides.
                if (left < minSize) {
                    percent0.setVisibility(View.GONE);
                } else {
                    percent0.setVisibility(View.VISIBLE);
                }
                // The 100% edge label hides when the moving label's right edge passes width minus
                // maxSize.
                if (left + textWidth > width - maxSize) {
                    percent100.setVisibility(View.GONE);
                } else {
                    percent100.setVisibility(View.VISIBLE);
                }
                lp.leftMargin = left;

                currentProgress.setLayoutParams(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        progressBar.setOnSeekBarChangeListener(progressListener);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    volumeLevel = progressBar.getProgress();
                    ((TextView) deviceVolumeLayout.getDescriptionView()).setText(volumeLevel + "%");
                    // The 0 to 100 progress fits in a byte without change; both command callbacks
                    // are empty, so the row shows the new value whatever the camera answers.
                    camera.getCommandHelper().setBabyPlayerVolume((byte) progressBar.getProgress(), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp result) {

                        }

                        @Override
                        public void onError(int error) {

                        }
                    });
                } else if (type == 2) {
                    lightLevel = progressBar.getProgress();
                    ((TextView) deviceLightLayout.getDescriptionView()).setText(lightLevel + "%");
                    camera.getCommandHelper().setBabyLightBrightness((byte) progressBar.getProgress(), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp result) {

                        }

                        @Override
                        public void onError(int error) {

                        }
                    });
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);

        // The window is pinned to the bottom at full width and content height, with the
        // rounded-top background.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;    //底部
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;                 // 宽度为全屏
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;                //高度为自适应
        p.horizontalMargin = 0;
        dialogWindow.setAttributes(p);

        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_upside_corner16_white);
        // Repeats the placement arithmetic for initProgress once the dialog is shown, since the
        // change listener ignores the non-user setProgress call.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                currentProgress.setText(initProgress + "%");
                RelativeLayout layout = (RelativeLayout) currentProgress.getParent();
                int width = layout.getWidth();
                int halfTextWidth = (int) currentProgress.getPaint().measureText(initProgress + "%") / 2;
                int left = (int) (initProgress / 100.0F * width) - halfTextWidth;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentProgress.getLayoutParams();
                if (left < 0) {
                    left = 0;
                }
                int textWidth = halfTextWidth * 2;
                if (left > width - textWidth) {
                    left = width - textWidth;
                }
                if (left < minSize) {
                    percent0.setVisibility(View.GONE);
                } else {
                    percent0.setVisibility(View.VISIBLE);
                }
                if (left + textWidth > width - maxSize) {
                    percent100.setVisibility(View.GONE);
                } else {
                    percent100.setVisibility(View.VISIBLE);
                }
                lp.leftMargin = left;

                currentProgress.setLayoutParams(lp);
            }
        });
        progressBar.setProgress(initProgress);

        dialog.show();
    }

    /**
     * Sends the video on/off command. Only a successful reply updates the page through
     * applyCameraOnState; an error just clears the loading indicator and leaves the switch as the
     * caller set it.
     */
    private void setCameraVideo(final boolean isOpen) {
        camera.getCommandHelper().doOpenOrCloseVideo(isOpen, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                applyCameraOnState(isOpen);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * Sends the whole pushSettings object, and the last flag is true for the old platform. On
     * success the switch is set from the saved flag and a device sync starts; a failure only shows
     * a message.
     */
    private void saveAlarmVideo() {
        showLoading();
        WarnModeRequester.getInstance(deviceInfo.isNewPlatform()).setAlertSwitch(deviceInfo.deviceId, UserManager.getInstance().getUserInfo().getUserId(), pushSettings, !deviceInfo.isNewPlatform(), new ResultCallback<Void>() {
            @Override
            public void onFailure(int i, Bundle bundle) {
                dismissLoading();
                getHelper().showMessage(R.string.system_saveFailed);
            }

            @Override
            public void onSuccess(int i, Void aVoid) {
                dismissLoading();
                boolean open = pushSettings.videoAlertFlag.equals("1");
                alarmVideoSwitch.setChecked(open);
                DeviceManager.getInstance().triggerDeviceSync(deviceUid);
            }
        });
    }

    /**
     * Saves the app push flag with loading key 6. The switch changes and the callback runs only
     * when the request succeeds with code 20000; other codes and failures show a save error.
     */
    private void setAppPush(boolean isOpen, final Runnable callback) {
        showLoading(6);
        String flag = isOpen ? "1" : "0";
        weixinClient.setAppPush(accountId, deviceUid, flag, new JsonResponseCallback() {
            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                dismissLoading(6);
                getHelper().showMessage(R.string.system_saveFailed);
                AntsLog.d("weixin", "set_app_push_fail");
            }

            @Override
            public void onSuccess(int requestCmd, JSONObject object) {
                dismissLoading(6);
                try {
                    AntsLog.d("weixin", "set_app_push_success:" + object);
                    int code = object.optInt("code");
                    if (code != 20000) {
                        getHelper().showMessage(R.string.system_saveFailed);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appNotifySwitch.setChecked(isOpen);
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Saves offline notify as 1 or 0 with loading key 7; the switch is set to the requested state
     * only when the manager reports success.
     */
    private void setOfflineNotify(final boolean status) {
        showLoading(7);
        PushSettingManager.getInstance().setOfflineNotify(deviceUid, status ? 1 : 0, new PushSettingManager.ResultListener<Integer>() {
            @Override
            public void onResult(boolean modifySucc, int errCode, Integer result) {
                dismissLoading(7);
                if (modifySucc) {
                    offlineNotifySwitch.setChecked(status);
                } else {
                    getHelper().showMessage(R.string.system_saveFailed);
                }
            }
        });
    }

    /**
     * Rebuilds the SD row from deviceInfo.sdStatus and then recomputes the SD section. Motion
     * detection stays visible only for statuses 0, 1 and 4, except on device type 3, whose motion
     * row is left as it is.
     */
    private void updateSdCardStatus() {
        sdCardLayout.setOnClickListener(this);
        TextView statusText = (TextView) sdCardLayout.getDescriptionView();
        sdCardLayout.setEnabled(true);
        sdCardLayout.setVisibility(View.VISIBLE);
        sdCardLayout.getIndicatorView().setVisibility(View.VISIBLE);
        statusText.setMaxWidth(DisplayUtil.dpToPx(150.0F));
        // Starts as GONE so that statuses 2, 3, 5, 6 and any unlisted value hide the motion-detect
        // row.
        int visible = View.GONE;
        switch (deviceInfo.sdStatus) {
            case 0:
                statusText.setText(R.string.storage_status_good);
                visible = View.VISIBLE;
                break;
            case 1:
                statusText.setText(R.string.storage_hint_sdSlow);
                visible = View.VISIBLE;
                break;
            case 2:
                statusText.setSingleLine(false);
                statusText.setText(R.string.storage_formatRequest);
                break;
            case 3:
                statusText.setSingleLine(false);
                statusText.setText(R.string.storage_formatRequest);
                break;
            case 4:
                statusText.setSingleLine(false);
                statusText.setText(R.string.storage_hint_noSpace);
                visible = View.VISIBLE;
                break;
            // Status 5 removes the SD row and video backup entirely, which can make
            // updateSettingsVisibility hide the whole section.
            case 5:
                statusText.setText(R.string.storage_status_noSD);
                sdCardLayout.setEnabled(false);
                sdCardLayout.getIndicatorView().setVisibility(View.GONE);
                sdCardLayout.setVisibility(View.GONE);
                videoBackupLayout.setVisibility(View.GONE);
                break;
            // Status 6 keeps the row but disables it and hides its indicator, so it cannot be
            // opened while the status is shown.
            case 6:
                statusText.setText(R.string.storage_formating);
                sdCardLayout.setEnabled(false);
                sdCardLayout.getIndicatorView().setVisibility(View.GONE);
                break;
        }
        if (deviceInfo.getDeviceType() != 3) {
            motionDetectLayout.setVisibility(visible);
        }
        updateSettingsVisibility(true);
    }

    /**
     * Requires serverDeviceInfo to be loaded. The local copy is changed before the request and
     * restored if the request fails.
     */
    private void saveVideoLength(int videoLength) {
        if (serverDeviceInfo == null) {
            getHelper().showMessage(R.string.system_saveFailed);
            return;
        }
        // The duration is changed before the request so a quick reopen shows the new value; the
        // old value is kept for rollback.
        final int oldLength = serverDeviceInfo.recordSetting.duration;
        serverDeviceInfo.recordSetting.duration = videoLength;
        DeviceManager.getInstance().setRecordDuration(serverDeviceInfo, serverDeviceInfo.recordSetting)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new SafeResponseCallback<JSONObject>() {
                    @Override
                    public void onSafeResponse(JSONObject jsonObject) {
                        DeviceManager.getInstance().triggerDeviceSync(deviceUid);
                    }

                    @Override
                    public void onSafeFailure(OkHttpException e) {
                        serverDeviceInfo.recordSetting.duration = oldLength;
                        videoLengthView.setText(getString(R.string.cameraSetting_video_length, oldLength));
                        getHelper().showMessage(R.string.system_saveFailed);
                    }
                });
    }

    /**
     * Saves the push flag with loading key 5. The switch was already set by the caller, so a
     * failed request or a code other than 20000 flips it back to !isOpen.
     */
    private void setWeixinPush(final boolean isOpen) {
        showLoading(5);
        String flag = isOpen ? "1" : "0";
        weixinClient.setWeixinPush(accountId, deviceUid, flag, new JsonResponseCallback() {
            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                dismissLoading(5);
                AntsLog.d(TAG, "weixin set_weixin_push_fail");
                weixinSwitch.setChecked(!isOpen);
            }

            @Override
            public void onSuccess(int requestCmd, JSONObject object) {
                dismissLoading(5);
                AntsLog.d(TAG, "weixin set_weixin_push_success:" + object);
                int code = object.optInt("code");
                if (code != 20000) {
                    weixinSwitch.setChecked(!isOpen);
                }
            }
        });
    }

    /**
     * Asks before turning push off: returning puts the switch back on, and confirming saves the
     * off flag.
     */
    private void confirmCloseWeixin() {
        getHelper().showDialog(R.string.cameraSetting_weChat_hint_notReceiveMsg, R.string.system_return, R.string.system_confirmClose, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                weixinSwitch.setChecked(true);
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                setWeixinPush(false);
            }
        });
    }

    /**
     * Shown when push is turned on without a bound openid: returning sets the switch off, and
     * going ahead requests the mini-program QR code.
     */
    private void confirmFollowWeixin() {
        getHelper().showDialog(R.string.cameraSetting_weChat_hint_follow, R.string.system_return, R.string.system_goSet, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                weixinSwitch.setChecked(false);
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                requestWeixinQrCode();
            }
        });
    }

    /**
     * The SD section is hidden when all four of its rows are hidden. Otherwise it shows for an
     * online device with SD support. A low-power device keeps the section but only the
     * video-length row, and any other device hides it.
     */
    private void updateSettingsVisibility(boolean isOnline) {
        if (sdCardLayout.getVisibility() == View.GONE && motionDetectLayout.getVisibility() == View.GONE &&
                videoBackupLayout.getVisibility() == View.GONE && videoLengthLayout.getVisibility() == View.GONE) {
            sdCardContainer.setVisibility(View.GONE);
        } else if (isOnline && deviceInfo.supportsSdCard()) {
            sdCardContainer.setVisibility(View.VISIBLE);
        } else if (deviceInfo.isLowPowerDevice()) {
            sdCardContainer.setVisibility(View.VISIBLE);
            sdCardLayout.setVisibility(View.GONE);
            motionDetectLayout.setVisibility(View.GONE);
            videoBackupLayout.setVisibility(View.GONE);
        } else {
            sdCardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the device on the server with loading key 6. On success it stops the camera, clears
     * its inversion preference, broadcasts a refresh and returns to a single MainActivity.
     */
    private void unbindCamera() {
        showLoading(6);
        DeviceManager.getInstance().removeDevice(deviceInfo).
                as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new SafeResponseCallback<JSONObject>() {

            @Override
            public void onSafeFailure(OkHttpException okHttpException) {
                dismissLoading(6);
                AntsLog.d(TAG, "unbind device fail");
                getHelper().showMessage(R.string.cameraSetting_delete_hint_failed);
            }

            @Override
            public void onSafeResponse(JSONObject jsonResponse) {
                dismissLoading(6);
                camera.stopPlay();
                camera.disconnect();
                getHelper().removePreference(deviceInfo.uid + "CAMERA_IS_INVERSION");
                getHelper().showMessage(R.string.cameraSetting_delete_hint_succeed);
                EventBus.getInstance().post(new RefreshEvent());

                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity forward and drops the
                // screens above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Used when the camera is being turned off during a time-lapse. It stops the time-lapse on the
     * camera, then on the server, and only then turns video off; a failure at either step restores
     * the switch to on.
     */
    private void stopTimelapse() {
        if (camera != null) {
            camera.getCommandHelper().setTimelapsedState(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.d(TAG, " sMsgAVIoctrlDeviceInfoResp: " + result.v1_lapse_left_time);
                    CameraStatusApi.stopTimelapsedPhotographyByUID(deviceUid,
                            "5",
                            new ResultCallback<Boolean>() {
                                @Override
                                public void onFailure(int errorCode, Bundle bundle) {
                                    AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: onFailure ");
                                    dismissLoading();
                                    cameraOnSwitch.setChecked(true);
                                }

                                @Override
                                public void onSuccess(int httpCode, Boolean response) {
                                    AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: " + response);
                                    setCameraVideo(false);
                                }
                            });

                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, " setTimelapsedState failed");
                    dismissLoading();
                    cameraOnSwitch.setChecked(true);
                }
            });
        }
    }

    /**
     * Loads live device state. An always-online device first leaves the offline layout. A cached
     * device-info reply is applied at once; otherwise it is requested, with the timeout as a
     * fallback.
     */
    public void loadDeviceState() {
        if (deviceInfo.isAlwaysOnline()) {
            showCameraOffline(false);
        }

        if (deviceInfo.isBabyDevice()) {
            camera.getCommandHelper().getBabyDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp result) {
                    // Replaces the 50 defaults, so the next slider opens at the camera's current
                    // levels.
                    lightLevel = result.light_brightness;
                    volumeLevel = result.palyer_volume;
                    ((TextView) deviceLightLayout.getDescriptionView()).setText(lightLevel + "%");
                    ((TextView) deviceVolumeLayout.getDescriptionView()).setText(volumeLevel + "%");
                }

                @Override
                public void onError(int error) {

                }
            });
        }

        // A reply the camera already cached is applied directly, with no request and no timeout
        // posted.
        if (camera.getCameraInfo().deviceInfo != null) {
            applyDeviceInfo(camera.getCameraInfo().deviceInfo);
        } else {
            showLoading(1);
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.d(TAG, "get device info return success.");
                    dismissLoading(1);
                    if (result != null) {
                        applyDeviceInfo(result);
                    }
                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "get device info return error:" + error);
                    dismissLoading(1);
                    // An error when the page is already marked offline runs the timeout check now
                    // instead of waiting 20 seconds; removing it first keeps a single pending
                    // copy.
                    if (!deviceInfoLoaded) {
                        getHandler().removeCallbacks(deviceInfoTimeout);
                        getHandler().post(deviceInfoTimeout);
                    }
                }
            });
            // The fallback timer is posted after the request is sent. It reverts to the offline
            // layout only if no device info has arrived by then, and onDestroy removes it.
            getHandler().postDelayed(deviceInfoTimeout, 20000L);
        }
    }

    /**
     * Offline devices get no refresh. Cloud info loads only when the feature flag and device both
     * allow it, and a pending QR request triggers one delayed push reload.
     */
    public void refreshSettings() {
        if (!deviceInfo.online) {
            return;
        }
        if (RegionFlags.cloudFeature && deviceInfo.hasCloudInfo()) {
            loadCloudInfo();
        }
        loadDeviceState();
        if (qrCodeSent) {
            qrCodeSent = false;
            // The five-second delay gives the server time to record the follow made in the other
            // app before the push state is read again.
            doInUI(new Runnable() {
                @Override
                public void run() {
                    loadWeixinPush();
                }
            }, 5000L);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When opened from the player, the page goes straight to the record-duration screen; its
        // result comes back under request 10001 like a row click.
        if (getActivity() != null && getActivity().getIntent().getBooleanExtra("fromPlayer", false)) {
            Intent intent = new Intent(getActivity(), CameraRecoedDurationActivity.class);
            intent.putExtra("uid", deviceInfo.uid);
            startActivityForResult(intent, 10001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the launches in onClick and openPincodeSetting. Most results are
        // acted on only with RESULT_OK, while the pincode and fingerprint codes also handle
        // cancellation.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            // The SD screen may have changed the status, so the device record is read again before
            // the row is rebuilt.
            deviceInfo = DeviceManager.getInstance().getDeviceByUid(deviceUid);
            updateSdCardStatus();
        } else if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            String cloudDeviceStateName = data.getStringExtra("cloudDeviceState");
            if (!TextUtils.isEmpty(cloudDeviceStateName)) {
                cloudStatusView.setText(cloudDeviceStateName);
            }
        } else if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            cameraNameView.setText(deviceInfo.nickName);
        } else if (requestCode == 2005) {
            if (resultCode == Activity.RESULT_OK) {// 清除成功
                if (fingerprintSwitch.isChecked()) {//取消成功后，把指纹删除,并更改界面及sharepreference的值
                    fingerprintSwitch.setChecked(false);
                    PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + deviceUid);
                }
                pincodeSettingView.setVisibility(View.GONE);
                fingerprintLayout.setVisibility(View.GONE);
            } else {//失败
                pincodeSwitch.setChecked(true);
            }
        } else if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK) {// 成功
                pincodeSettingView.setVisibility(View.VISIBLE);
                if (fingerprintHelper.isSupported()) {
                    fingerprintLayout.setVisibility(View.VISIBLE);
                }
            } else {//失败
                pincodeSwitch.setChecked(false);
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // A passed pincode check may have changed the stored password, so the camera's
                // password is updated when it no longer matches.
                if (!camera.isSamePasswrod(deviceInfo.password)) {
                    AntsLog.d(TAG, "updatePassword");
                    camera.updatePassword(deviceInfo.password);
                }
            } else {
                getActivity().finish();
            }
        } else if (requestCode == 2022) {
            if (resultCode == Activity.RESULT_OK) {
                fingerprintSwitch.setChecked(true);
                // The fingerprint entry stores the device's current pincode under
                // PINCODE_FINGERPRINT<uid>, which initPincodeViews later reads to decide the
                // switch state.
                PreferenceHelper.getInstance().putString("PINCODE_FINGERPRINT" + deviceUid, deviceInfo.pinCode);
            } else {
                fingerprintSwitch.setChecked(false);
            }
        } else if (requestCode == 2004) {//修改pincode
            if (resultCode == Activity.RESULT_OK) {
                // After a pincode change the stored entry is rewritten with the new pincode on
                // supported hardware, so the fingerprint data follows it.
                if (fingerprintHelper.isSupported()) {
                    PreferenceHelper.getInstance().putString("PINCODE_FINGERPRINT" + deviceUid, deviceInfo.pinCode);
                }
            }
        } else if (requestCode == 10001) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("RECORD_DURATION_KEY")) {
                    // A missing duration defaults to 6. The row text updates before the save, and
                    // saveVideoLength restores the old text if the request fails.
                    int videoLength = data.getIntExtra("RECORD_DURATION_KEY", 6);
                    videoLengthView.setText(getString(R.string.cameraSetting_video_length, videoLength));
                    saveVideoLength(videoLength);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CameraSettingListener) {
            host = (CameraSettingListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        // Most rows reuse the hosting activity's own intent, so its existing extras travel with
        // each launch; setClass and putExtra change that intent object itself.
        Intent intent = getActivity().getIntent();
        switch (v.getId()) {
            case R.id.llCameraName:
                intent.setClass(getActivity(), CameraChangeNameActivity.class);
                intent.putExtra("did", deviceInfo.uid);
                intent.putExtra("CAMERA_SETTING_NAME_FROM", 1);
                startActivityForResult(intent, 2017);
                break;
            case R.id.llSDcard:
                intent.setClass(getActivity(), CameraSDCardSettingActivity.class);
                intent.putExtra("sdTotalSize", sdTotalSize);
                intent.putExtra("sdFreeSize", sdFreeSize);
                intent.putExtra("sdUmoutSupport", sdUnmountSupported);
                startActivityForResult(intent, 2001);
                break;
            case R.id.myCloud:
                StatisticHelper.logEvent(getContext(), "EnterCloud", "SettingsCloud");
                intent.setClass(getActivity(), CloudMyActivity.class);
                startActivityForResult(intent, 2002);
                break;
            case R.id.llCameraOn:
                // Row clicks on switch rows call the switch handler with the toggled value, then
                // flip the switch. The motion, alarm-video, notify and push rows leave the switch
                // to their handlers.
                onSwitchChanged(cameraOnSwitch, !cameraOnSwitch.isChecked());
                cameraOnSwitch.setChecked(!cameraOnSwitch.isChecked());
                break;
            case R.id.btnCameraRemove:
                confirmDeleteCamera();
                break;
            case R.id.llEncodeType:
                onSwitchChanged(encodeTypeSwitch, !encodeTypeSwitch.isChecked());
                encodeTypeSwitch.setChecked(!encodeTypeSwitch.isChecked());
                break;
            case R.id.llHighResolution:
                onSwitchChanged(highResolutionSwitch, !highResolutionSwitch.isChecked());
                highResolutionSwitch.setChecked(!highResolutionSwitch.isChecked());
                break;
            case R.id.llMotionDetect:
                onSwitchChanged(motionDetectSwitch, !motionDetectSwitch.isChecked());
                break;
            case R.id.llAlarmSetting:
                if (deviceInfo.isBabyDevice()) {
                    intent.setClass(getActivity(), BabyCamAlarmSetting.class);
                } else {
                    intent.setClass(getActivity(), CameraAlarmNotifyActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.llCameraSetting:
                intent.setClass(getActivity(), CameraSettingBaseActivity.class);
                startActivity(intent);
                break;
            case R.id.llNetworkInfo:
                intent.setClass(getActivity(), CameraNetworkInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.llNetworkSwitchWifi:
                // The camera is told to switch wifi before the switch-wifi screen opens; no
                // response callback is passed.
                camera.getCommandHelper().switchWifi(2, null);
                Intent switchWifiIntent = new Intent(getActivity(), SwitchWifiActivity.class);
                switchWifiIntent.putExtra("uid", deviceUid);
                startActivity(switchWifiIntent);
                break;
            case R.id.llAlarmVideo:
                onSwitchChanged(alarmVideoSwitch, !alarmVideoSwitch.isChecked());
                break;
            case R.id.llAPPNotify:
                onSwitchChanged(appNotifySwitch, !appNotifySwitch.isChecked());
                break;
            case R.id.llDevOfflineNotify:
                onSwitchChanged(offlineNotifySwitch, !offlineNotifySwitch.isChecked());
                break;
            case R.id.llWeixin:
                onSwitchChanged(weixinSwitch, !weixinSwitch.isChecked());
                break;
            case R.id.llWeixinPublic:
                intent.setClass(getActivity(), CameraAlarmWeixinPublicActivity.class);
                startActivity(intent);
                break;
            case R.id.llVideoBackup:
                intent.setClass(getActivity(), CameraVideoBackupActivity.class);
                startActivity(intent);
                break;
            case R.id.llVideoLength:
                Intent intentVideLength = new Intent(getActivity(), CameraRecoedDurationActivity.class);
                intentVideLength.putExtra("uid", deviceInfo.uid);
                // The screen starts from the server duration when loaded, otherwise from 6, the
                // same default used when its result lacks a value.
                if (serverDeviceInfo != null) {
                    intentVideLength.putExtra("RECORD_DURATION_KEY", serverDeviceInfo.recordSetting.duration);
                } else {
                    intentVideLength.putExtra("RECORD_DURATION_KEY", 6);
                }
                startActivityForResult(intentVideLength, 10001);
                break;
            case R.id.llSmartVoice:
                intent.setClass(getActivity(), CameraSmartInteractionActivity.class);
                startActivity(intent);
                break;
            case R.id.llInteraction:
                intent.setClass(getActivity(), CameraIntelligentGestureActivity.class);
                startActivity(intent);
                break;
            case R.id.llCameraPowerManage:
                intent.setClass(getActivity(), CameraPowerManageActivity.class);
                startActivity(intent);
                break;
            case R.id.llCameraTimingPowerOnOff:
                intent.setClass(getActivity(), CameraSchedulePowerActivity.class);
                startActivity(intent);
                break;
            case R.id.llEchoShow:
                intent.setClass(getActivity(), EchoShowActivity.class);
                intent.putExtra("path", "https://h5.example/home/#/echoShow");
                intent.putExtra("uid", deviceUid);
                intent.putExtra("INTENT_KEY_WEBLOAD_TITLE", getString(R.string.echo_show));
                startActivity(intent);
                break;
            case R.id.llOnvif:
                intent.setClass(getActivity(), OnvifSettingActivity.class);
                intent.putExtra("uid", deviceUid);
                startActivity(intent);
                break;
            case R.id.llPincode:
                onSwitchChanged(pincodeSwitch, !pincodeSwitch.isChecked());
                pincodeSwitch.setChecked(!pincodeSwitch.isChecked());
                break;
            case R.id.llPincodeSetting:
                openPincodeSetting(1);
                break;
            case R.id.llCameraShare:
                StatisticHelper.trackClickEvent(getActivity(), StatisticHelper.ClickEvent.CAMERA_SETTING_SHARE);
                intent.putExtra("uid", deviceInfo.uid);
                intent.setClass(getActivity(), DeviceShareActivity.class);
                startActivity(intent);
                break;
            case R.id.llFaceManager:
                intent.setClass(getActivity(), FaceAllActivity.class);
                intent.putExtra("did", deviceInfo.uid);
                startActivity(intent);
                break;
            case R.id.llDeviceVolume:
                showBrightnessDialog(1, volumeLevel);
                break;
            case R.id.llDeviceLight:
                showBrightnessDialog(2, lightLevel);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot run against this fragment after it is destroyed.
        getHandler().removeCallbacks(deviceInfoTimeout);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again refreshes the page; hiding does nothing.
        if (!hidden) {
            refreshSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A device not found in onViewCreated leaves deviceInfo null while the activity finishes,
        // and this guard skips the rest.
        if (deviceInfo == null) {
            return;
        }
        // Focus moves to the camera-name text, so no other view on the page takes initial focus.
        cameraNameView.setFocusable(true);
        cameraNameView.setFocusableInTouchMode(true);
        cameraNameView.requestFocus();
        // With a host, refresh happens only while it reports page 4; without one, every resume
        // refreshes.
        if (host != null) {
            if (host.getCurrentPage() == 4) {
                refreshSettings();
            }
        } else {
            refreshSettings();
        }
    }

    /**
     * Handles every switch on the page. Switches that need confirmation or a request set or revert
     * themselves in callbacks. Changes to the app or push switches finish by checking whether
     * offline notify still has a channel.
     */
    @Override
    public void onSwitchChanged(zjSwitch switchButton, boolean status) {
        if (switchButton == cameraOnSwitch) {
            showLoading();
            // Before turning the camera off, the live device info is read: a running time-lapse
            // (positive lapse time) needs confirmation, otherwise video is turned off directly.
            if (!status) {
                camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                        if (sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time > 0) {
                            getHelper().showDialog(R.string.timelapse_hint_closeRecording, R.string.system_off, R.string.system_cancel, new DialogButtonListener() {
                                @Override
                                public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                                    stopTimelapse();

                                }

                                @Override
                                public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                    dismissLoading();
                                    // Cancelling flips the switch back from the state it was moved
                                    // to.
                                    cameraOnSwitch.setChecked(!cameraOnSwitch.isChecked());
                                }
                            });
                        } else {
                            setCameraVideo(false);
                        }
                    }

                    @Override
                    public void onError(int i) {
                        dismissLoading();
                        cameraOnSwitch.setChecked(true);
                    }
                });
            } else {
                setCameraVideo(status);
            }
        } else if (switchButton == motionDetectSwitch) {
            // The motion command is sent without a response callback, and the switch takes the new
            // state at once.
            camera.getCommandHelper().setMotionRecord(status, null);
            motionDetectSwitch.setChecked(status);
            StatisticHelper.logSwitchEvent(getContext(), "MotionDetectSettingResult", motionDetectSwitch.isChecked());
        } else if (switchButton == pincodeSwitch) {
            if (status) {
                // The switch is left to onActivityResult, which corrects it when the set or clear
                // screen does not return RESULT_OK.
                openPincodeSetting(0);//设置pincode
            } else {
                openPincodeSetting(2);//清除pincode
            }
            StatisticHelper.logSwitchEvent(getContext(), "PINSettingResult", pincodeSwitch.isChecked());
        } else if (switchButton == appNotifySwitch) {
            setAppPush(status, null);
        } else if (switchButton == offlineNotifySwitch) {
            // Enabling offline notify with both push channels off first offers to turn on app
            // push, and offline notify is saved only after that push save succeeds.
            if (status && !appNotifySwitch.isChecked() && !weixinSwitch.isChecked()) {
                getHelper().showDialog(R.string.cameraSetting_notificion_hint_appOpen, R.string.cancel,
                        R.string.system_turnonNotification, new DialogButtonListener() {
                            @Override
                            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                                offlineNotifySwitch.setChecked(false);
                            }

                            @Override
                            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                setAppPush(true, new Runnable() {

                                    @Override
                                    public void run() {
                                        setOfflineNotify(true);
                                    }
                                });

                            }
                        });
            } else {
                setOfflineNotify(status);
            }
        } else if (switchButton == weixinSwitch) {
            getHelper().isWechatInstalled();
            AntsLog.d(TAG, "isBindWeixin=" + bindOpenId + " status=" + status);
            // Without the app installed the status is inverted, so the switch returns to where it
            // was before the change and a hint is shown.
            if (getHelper().isWechatInstalled()) {
                if (!bindOpenId && status) {
                    confirmFollowWeixin();
                } else {
                    if (status) {
                        setWeixinPush(true);
                    } else {
                        confirmCloseWeixin();
                    }
                }
            } else {
                status = !status;
                getHelper().showMessage(R.string.cameraSetting_weChat_hint_noWechat);
            }
            // The switch shows the chosen state right away; the confirm dialogs and setWeixinPush
            // revert it when the user backs out or the save fails.
            switchButton.setChecked(status);
            StatisticHelper.logSwitchEvent(getContext(), "WechatAlertSettingResult", weixinSwitch.isChecked());
        } else if (switchButton == alarmVideoSwitch) {
            // Only videoAlertFlag is changed in the shared pushSettings object before the whole
            // object is saved.
            pushSettings.videoAlertFlag = status ? "1" : "0";
            saveAlarmVideo();
            StatisticHelper.logSwitchEvent(getContext(), "VideoAlertSettingResult", alarmVideoSwitch.isChecked());
        } else if (switchButton == encodeTypeSwitch) {
            AntsLog.d(TAG, "swEncodeType status=" + status);
            showLoading();
            // Encode type and resolution both send 2 for on and 1 for off; the switch is not
            // reverted on error, and only the loading indicator is cleared.
            camera.getCommandHelper().setEncodeType(status ? 2 : 1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        } else if (switchButton == highResolutionSwitch) {
            AntsLog.d(TAG, "setHighResolution status=" + status);
            showLoading();
            camera.getCommandHelper().setHighResolution(status ? 2 : 1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                    dismissLoading();
                }

                @Override
                public void onError(int i) {
                    dismissLoading();
                }
            });
        } else if (switchButton == fingerprintSwitch) {
            if (status) {
                openPincodeSetting(3);
            } else {
                // Turning fingerprint off only removes the stored entry; turning it on goes
                // through the check screen (request 2022) first.
                PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + deviceUid);
            }
        }

        // Runs after either push switch is handled, reading the switch states at this moment.
        if (switchButton == appNotifySwitch || switchButton == weixinSwitch) {
            disableOfflineNotifyIfNoPush();
        }
    }
}
