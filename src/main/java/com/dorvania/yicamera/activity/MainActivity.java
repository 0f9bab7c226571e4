/*
 * Runs the app's main screen: a bottom RadioGroup of four tabs whose selection swaps
 * DeviceListFragment, AlertFragment, CloudVideoFragment and UserProfileFragment inside
 * rlMainContent, plus startup work, push routing and a shake-to-feedback detector. onCreate sends
 * first-run and signed-out users to other screens, then builds the view, restores the tab and
 * starts syncs, push registration and RxBus subscriptions. onResume requests storage permission,
 * registers the accelerometer and, as its last step, routes any push intent kept by onCreate or
 * onNewIntent. Every tab change goes through selectTab, which checks a button so that
 * onCheckedChanged creates, shows or rebuilds the fragment and updates checkedTab, which
 * reportTabDuration and onSaveInstanceState also read. The push being handled travels through
 * MiMessageReceiver's static getters, shared by handlePushIntent, startPushTarget and
 * handleMiPushEvent.
 */
package com.dorvania.yicamera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.activity.login.WelcomeVideoActivity;
import com.dorvania.yicamera.activity.message.DeviceStateMessageActivity;
import com.dorvania.yicamera.activity.user.FeedbackActivity;
import com.dorvania.yicamera.alert.AlertNotifier;
import com.dorvania.yicamera.base.AgreementManager;
import com.dorvania.yicamera.base.AlertQuery;
import com.dorvania.yicamera.base.AppActivityManager;
import com.dorvania.yicamera.base.AppBootstrap;
import com.dorvania.yicamera.base.AppIdentity;
import com.dorvania.yicamera.base.AppInitializer;
import com.dorvania.yicamera.base.AppNotifier;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.PushDeviceInfo;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.base.UserTipHelper;
import com.dorvania.yicamera.bean.AgreementInfo;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.bean.deviceshare.DeviceMessagePushInfo;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.config.AdAnimation;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.config.AppExitHelper;
import com.dorvania.yicamera.config.CloudStorage;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.config.UserAgreement;
import com.dorvania.yicamera.db.AlertDao;
import com.dorvania.yicamera.db.AlertTimeDao;
import com.dorvania.yicamera.db.BannerDeviceDao;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.db.InvitationDao;
import com.dorvania.yicamera.facetag.FaceTagManager;
import com.dorvania.yicamera.fragment.DeviceListFragment;
import com.dorvania.yicamera.fragment.AlertFragment;
import com.dorvania.yicamera.fragment.ShakeDialogFragment;
import com.dorvania.yicamera.fragment.UserProfileFragment;
import com.dorvania.yicamera.listener.ShakeDialogListener;
import com.dorvania.yicamera.network.BaseApiClient;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.receiver.FlagHolder;
import com.dorvania.yicamera.receiver.MiMessageReceiver;
import com.dorvania.yicamera.server.ServerConfig;
import com.dorvania.yicamera.service.SplashDownloadService;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.ThreadPool;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.uber.autodispose.AutoDispose;
import com.syvolin.babycam.BabyDiaryInfoActivity;
import com.syvolin.base.BaseMainActivity;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.event.CameraTabEvent;
import com.syvolin.base.bean.ChatbotUtils;
import com.syvolin.base.event.ChatbotKeyEvent;
import com.syvolin.base.event.ChatbotSwitchEvent;
import com.syvolin.base.h5.RobotActivity;
import com.syvolin.base.event.LogoutEvent;
import com.syvolin.base.event.MiPushEvent;
import com.syvolin.base.event.PlayerController;
import com.syvolin.base.event.PushInfoEvent;
import com.syvolin.base.event.RemoveAddTipEvent;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.permission.PermissionCallback;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.base.prefs.permission.PermissionManager;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.event.CloudDownloadEvent;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.DoorbellTalkActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONObject;

public class MainActivity extends BaseMainActivity implements SensorEventListener, RadioGroup.OnCheckedChangeListener, CloudVideoFragment.DeviceSelectCallback {
    /**
     * Each RxBus subscription made in registerRxBus is kept in one of these fields so
     * disposeSubscriptions can end it in onDestroy; every one is also bound to the scope provider
     * through AutoDispose, so either path stops delivery.
     */
    Disposable logoutSubscription;
    Disposable removeAddTipSubscription;
    Disposable miPushSubscription;
    Disposable cloudDownloadSubscription;
    Disposable deviceRefreshSubscription;
    Disposable chatbotSubscription;
    Disposable cameraTabSubscription;
    /**
     * Time of the last back press that only showed the exit toast; a second press less than 2000
     * ms later leaves the activity.
     */
    private long lastBackPressTime;
    /**
     * The four tab fragments are created lazily by onCheckedChanged and reset to null by initView;
     * each stays null until its tab is first chosen, and the cloud one is replaced on every visit
     * to its tab.
     */
    private DeviceListFragment deviceListFragment;
    private CloudVideoFragment cloudVideoFragment;
    private UserProfileFragment userProfileFragment;
    private AlertFragment alertFragment;
    private ViewGroup userTipsContainer;
    private RadioGroup mainTabGroup;
    private RadioButton cameraTabButton, cloudTabButton, myTabButton, alertTabButton;
    /**
     * Wall-clock time of the last tab switch, -1 until one is recorded; reportTabDuration measures
     * each tab's time from it and onSaveInstanceState keeps it across recreation.
     */
    private long lastTabSwitchTime = -1L;
    /**
     * Resource id of the tab whose fragment is showing, or -1 before the first one;
     * onCheckedChanged ignores a check of this same id, so re-selecting the current tab does
     * nothing.
     */
    private int checkedTab = -1;
    /**
     * Set by onDevicesLoaded when there is no active device; onRemoveAddTipEvent shows the add tip
     * only while it is set and the camera tab is the checked one.
     */
    private boolean cameraTabTipPending = false;
    /**
     * Set through setDiscoverDot; updateMyTabDot shows the dotted My-tab icon while this is true
     * or a cloud service is current.
     */
    private boolean hasDiscoverDot = false;
    /**
     * Read once when the activity object is built; handlePushIntent and syncAlertMessages use this
     * instance rather than asking UserManager again.
     */
    private UserInfo currentUser = UserManager.getInstance().getUser();
    /**
     * Intent holding a "yps_extra" push payload, saved by onCreate or onNewIntent and consumed,
     * then set back to null, by handlePushIntent during onResume.
     */
    private Intent pushIntent = null;
    /**
     * Requested on every onResume unless permissionSettingsPending is set, with request code 109
     * and permissionCallback as the result handler.
     */
    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Device the cloud tab opens with, set through setSelectedDevice, onDeviceSelected or a "uid"
     * extra in onNewIntent; while null the cloud tab falls back to the first active device or an
     * empty uid.
     */
    private DeviceInfo selectedDevice = null;
    /**
     * One intent reused for every feedback launch from the shake dialog; only its target class is
     * set before each start.
     */
    private Intent feedbackIntent = new Intent();

    /**
     * Routes a pending push to a tab or screen from the values MiMessageReceiver exposes once it
     * has been handed the intent. Branches are tried in order on the push type and subtype, and
     * only for a logged-in user; the "0" plus subtype "9" branch must stay ahead of the plain "0"
     * branch, which would otherwise catch it.
     */
    private void handlePushIntent() {
        MiMessageReceiver.handleYIFCMPusher(pushIntent);
        // The field is cleared before routing so a later onResume does not route the same push
        // twice; the local copy is kept only to strip its "yps_extra" afterwards.
        Intent handledIntent = pushIntent;
        pushIntent = null;
        if (MiMessageReceiver.getIsMiPush()) {
            // Stores the push's device id for the rest of the app before any branch runs, so alert
            // and camera screens can read which device sent it.
            PushDeviceInfo.deviceId = MiMessageReceiver.getDeviceId();
            if (currentUser.isLoggedIn()) {
                String type = MiMessageReceiver.getType();
                // Type "3" switches to the My tab underneath and opens the album in panorama mode
                // on top, logging the entry as coming from a push.
                if (type.equals("3")) {
                    selectTab(R.id.rbMyTab);
                    Intent intent = new Intent(MainActivity.this, AlbumActivity.class);
                    intent.putExtra("IS_PANORAMA", true);
                    startActivity(intent);
                    StatisticHelper.onEntryPanoramaEvent(this, StatisticHelper.EntryPanoramaEvent.FROM_PUSH);
                } else if (type.equals("share")) {
                    if (MiMessageReceiver.getSubType().equals("1")) {
                        selectTab(R.id.rbMyTab);
                    } else if (MiMessageReceiver.getSubType().equals("4")) {
                        selectTab(R.id.rbCameraTab);
                    }
                    startPushTarget();
                } else if (type.equals("login") || type.equals("device_state")) {
                    selectTab(R.id.rbMyTab);
                    startPushTarget();
                    MiMessageReceiver.resetMiPush();
                } else if (type.equals("1000")) {
                    MiMessageReceiver.resetMiPush();
                    if (DeviceManager.getInstance().isAlertEnabled() && deviceListFragment != null) {
                        selectTab(R.id.rbCameraTab);
                        deviceListFragment.refreshView();
                    } else {
                        selectTab(R.id.rbAlertTab);
                    }
                } else if (type.equals("cloud")) {
                    // Only message types 1 and 2 lead anywhere: type 1 opens the purchase page
                    // when the first listed device has cloudServiceType 0, type 2 opens it
                    // whenever a url came with the push.
                    int messageType = MiMessageReceiver.getMessageType();
                    String url = MiMessageReceiver.getUrl();
                    if (messageType == 1
                            || messageType == 2) {
                        String deviceId = MiMessageReceiver.getDeviceId();
                        if (messageType == 1
                                && !TextUtils.isEmpty(deviceId)) {
                            // 只处理第一个设备 ID
                            String[] deviceIds = deviceId.split(",");
                            DeviceInfo device =
                                    DeviceManager.getInstance().getDeviceByUid(deviceIds[0]);
                            if (device != null && device.cloudServiceType == 0) {
                                CloudRepository.getInstance().openPurchasePage();
                            }
                        } else if (messageType == 2
                                && !TextUtils.isEmpty(url)) {
                            CloudRepository.getInstance().openPurchasePage();
                        }
                    }
                } else if ("0".equals(type)
                        && String.valueOf(9).equals(MiMessageReceiver.getSubType())) {
                    // A doorbell press older than one minute (60 × 1000 ms) is shown as an alert
                    // message instead of a live talk, and this return skips the reset and extra
                    // removal at the end of the method.
                    if ((System.currentTimeMillis() - MiMessageReceiver.getAlertTime()) > 60 * 1000) {
                        PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", PushDeviceInfo.deviceId);
                        selectTab(R.id.rbAlertTab);
                        StatisticHelper.onEntryAlertEvent(this, StatisticHelper.EntryAlertEvent.FROM_PUSH);
                        return;
                    }
                    Intent intent = new Intent(this, DoorbellTalkActivity.class);
                    intent.putExtra("uid", MiMessageReceiver.getDeviceId());
                    startActivity(intent);
                } else if (type.equals("0")
                        || type.equals("256")
                        || ((type.equals("1024") || type.equals("512")) && !MiMessageReceiver.isSeniorAlert())) {
                    PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", PushDeviceInfo.deviceId);
                    selectTab(R.id.rbAlertTab);
                    StatisticHelper.onEntryAlertEvent(this, StatisticHelper.EntryAlertEvent.FROM_PUSH);
                    if (handledIntent != null) {
                        handledIntent.removeExtra("yps_extra");
                    }
                    return;
                } else if (type.equals("1536")
                        || ((type.equals("1024") || type.equals("512")) && MiMessageReceiver.isSeniorAlert())) {
                    if (RegionFlags.defaultEnabled) {
                        PushInfoEvent pushInfoEvent = new PushInfoEvent(true);
                        pushInfoEvent.setAlertTime(MiMessageReceiver.getAlertTime());
                        pushInfoEvent.setDeviceId(MiMessageReceiver.getDeviceId());
                        pushInfoEvent.setSubType(MiMessageReceiver.getSubType());
                        RxBus.getInstance().post(pushInfoEvent);
                        selectTab(R.id.rbCameraTab);
                    } else {
                        PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", PushDeviceInfo.deviceId);
                        selectTab(R.id.rbAlertTab);
                    }
                } else if (type.equals("diaryId")) {
                    Intent intent = new Intent(this, BabyDiaryInfoActivity.class);
                    intent.putExtra("baby_id", MiMessageReceiver.getBabyId());
                    intent.putExtra("diaryId", MiMessageReceiver.getDiaryId());
                    intent.putExtra("diaryTime", MiMessageReceiver.getAlertTime());
                    startActivity(intent);
                }
                // Branches that do not return end here: the receiver's push state is reset and the
                // extra removed from the intent, so any later hasExtra check on that same intent
                // object no longer sees it.
                MiMessageReceiver.resetMiPush();
                if (handledIntent != null) {
                    handledIntent.removeExtra("yps_extra");
                }
            }
        }

        // Runs on every call, push or not: a raised FlagHolder flag opens the cloud tab once and
        // is cleared so the next resume does not reopen it.
        if (FlagHolder.getFlag()) {
            FlagHolder.setFlag(false);
            cloudTabButton.setChecked(true);
        }
    }

    /**
     * Releases the camera instances and unregisters push only for a user who is still logged in; a
     * null or logged-out user leaves both untouched.
     */
    private void releaseUserSession() {
        UserInfo userInfo = UserManager.getInstance().getUser();
        if (userInfo != null && userInfo.isLoggedIn()) {
            CameraFactory.release(this);
            PushDeviceInfo.unregister(this);
        }
    }

    /**
     * Sets or clears only the light-status-bar bit and keeps every other system UI flag; for
     * example, with flags 0x100 and light true the result is 0x100 |
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and light false masks just that bit out again. Below API 23
     * the call does nothing.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            int flags;
            if (light) {
                flags = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags = systemUiVisibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }

    }

    /**
     * Kept true while the settings dialog is due or showing, so onResume stops asking for storage
     * permission; the dialog's go-to-settings button sets it back to false.
     */
    private boolean permissionSettingsPending = false;

    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
            if ((deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && !PermissionHelper.shouldShowRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    || (deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !PermissionHelper.shouldShowRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                permissionSettingsPending = true;
                showPermissionSettingsDialog();
            }
        }
    };

    /**
     * Offers only a way to the system's app-details page; the left button does nothing and leaves
     * permissionSettingsPending set, so onResume keeps skipping the request.
     */
    private void showPermissionSettingsDialog() {
        getHelper().showPermissionDialog(getString(R.string.system_permission_ask_title),
                getString(R.string.system_permission_ask_content),
                0,
                getString(R.string.system_goSet),
                false,
                new DialogButtonListener() {
                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

                    }

                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                        permissionSettingsPending = false;
                        // The package: URI points the settings screen at this app; NEW_TASK,
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of this task
                        // and out of recents.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Shows two guided tips in a queue, one after the other, each a focus circle placed from the
     * screen size minus dimension resources, so on a 1080-pixel-wide screen the first centre is
     * 1080 minus layout_margin_33dp from the left edge.
     */
    private void showMainTips() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        FancyShowCaseView.Builder userTipBuilder = new FancyShowCaseView.Builder(this);
        userTipBuilder.focusCircleAtPosition((int) (width - getResources().getDimension(R.dimen.layout_margin_33dp)), (int) getResources().getDimension(R.dimen.layout_margin_75dp),
                (int) getResources().getDimension(R.dimen.layout_margin_18dp));
        userTipBuilder.customView(R.layout.main_user_tip, v -> {

        });
        FancyShowCaseView userTipView = userTipBuilder.build();

        FancyShowCaseView.Builder sceneTipBuilder = new FancyShowCaseView.Builder(this);
        // The second circle sits near the bottom-right corner: width minus layout_margin_52dp
        // across and height minus layout_margin_8dp down, with a layout_margin_30dp radius.
        sceneTipBuilder.focusCircleAtPosition((int) (width - getResources().getDimension(R.dimen.layout_margin_52dp)), (int) (height - getResources().getDimension(R.dimen.layout_margin_8dp)),
                (int) getResources().getDimension(R.dimen.layout_margin_30dp));
        sceneTipBuilder.customView(R.layout.scene_setting_tip, v -> {

        });
        FancyShowCaseView sceneTipView = sceneTipBuilder.build();

        FancyShowCaseQueue tipQueue = new FancyShowCaseQueue();
        tipQueue.add(userTipView);
        tipQueue.add(sceneTipView);
        // Finishing the queue stores SHOW_MAIN_TIPS as false, so from the next onCreate
        // showMainTipsOrAgreement takes the agreement path instead.
        tipQueue.setCompleteListener(() -> PreferenceHelper.getInstance().putBoolean("SHOW_MAIN_TIPS", false));
        tipQueue.show();
    }

    /**
     * Disposes each stored subscription that exists and is still live; null fields, left by
     * subscriptions never made, are skipped, and calling this twice does no harm.
     */
    private void disposeSubscriptions() {
        if (logoutSubscription != null && !logoutSubscription.isDisposed()) {
            logoutSubscription.dispose();
        }
        if (removeAddTipSubscription != null && !removeAddTipSubscription.isDisposed()) {
            removeAddTipSubscription.dispose();
        }
        if (miPushSubscription != null && !miPushSubscription.isDisposed()) {
            miPushSubscription.dispose();
        }
        if (cloudDownloadSubscription != null && !cloudDownloadSubscription.isDisposed()) {
            cloudDownloadSubscription.dispose();
        }
        if (deviceRefreshSubscription != null && !deviceRefreshSubscription.isDisposed()) {
            deviceRefreshSubscription.dispose();
        }
        if (chatbotSubscription != null && !chatbotSubscription.isDisposed()) {
            chatbotSubscription.dispose();
        }
        if (cameraTabSubscription != null && !cameraTabSubscription.isDisposed()) {
            cameraTabSubscription.dispose();
        }
    }

    /**
     * Fetches the current agreement and, only when one comes back, shows a dialog that cannot be
     * dismissed without a choice; a failed fetch shows nothing.
     */
    private void showAgreementDialog() {
        AgreementManager.getInstance().fetchAgreement(new ResultCallback<AgreementInfo>() {
            @Override
            public void onFailure(int i, Bundle bundle) {

            }

            @Override
            public void onSuccess(int i, AgreementInfo agreementInfo) {
                if (agreementInfo != null) {
                    UserAgreement userAgreement = AdPathHelper.getUserAgreement();
                    Spanned agreement = Html.fromHtml(getString(R.string.account_login_agreementHint,
                            userAgreement.appName, userAgreement.serviceName));
                    getHelper().showAgreementDialog(getString(R.string.account_login_agreementUpdate),
                            agreement,
                            getString(R.string.account_login_agreementCancel),
                            getString(R.string.account_login_agreementAgree),
                            false,
                            new DialogButtonListener() {
                                @Override
                                public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                                    // Declining signs the user out and closes the main screen.
                                    UserManager.getInstance().logout(MainActivity.this);
                                    finish();
                                }

                                @Override
                                public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                    // Accepting sends acceptance with value 1 and keeps the
                                    // loading indicator up until either callback arrives; both
                                    // outcomes only hide it, so a failed acceptance is not retried
                                    // here.
                                    showLoading();
                                    AgreementManager.getInstance().acceptAgreement(1, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onFailure(int i, Bundle bundle) {
                                            dismissLoading();
                                        }

                                        @Override
                                        public void onSuccess(int i, Boolean aBoolean) {
                                            dismissLoading();
                                        }
                                    });
                                }
                            });
                }
            }
        });
    }

    /**
     * Synchronized and guarded by isFinishing, so a second LogoutEvent that arrives after the
     * first has called finish returns at once instead of starting the login screen again.
     */
    private synchronized void logoutOnInvalidToken(LogoutEvent logoutEvent) {
        if (isFinishing() || logoutEvent == null) {
            return;
        }
        AntsLog.D("autoLogoutAndShowTokenPasswordInvalidDialog:" + logoutEvent.code);
        int messageId = R.string.account_login_expire;
        // Picks the message shown on the login screen: code 1 uses the password-changed text, 3
        // the account-deleted text, and 2 or any other code keeps the session-expired text.
        switch (logoutEvent.code) {
            case 1:
                messageId = R.string.account_login_passwordChanged;
                break;
            case 2:
                break;
            case 3:
                messageId = R.string.account_deleted;
                break;
        }
        UserManager.getInstance().logout(getApplicationContext());
        Intent loginIntent = new Intent(this, RegionConfig.isChina() ? LoginPlatformActivity.class : LoginAreaSelectActivity.class);
        loginIntent.putExtra("userPasswordError", messageId);
        // CLEAR_TASK with NEW_TASK leaves the login screen alone in a fresh task, so back from it
        // cannot return to this activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Logs how long the previous tab was shown and restarts the clock; a call with the same id on
     * both sides is ignored. For example, switch times 10 000 and 25 000 ms report 15 000 ms for
     * the previous tab. The first switch, with the clock still -1, only starts timing, and a clock
     * that went backwards reports nothing.
     */
    private void reportTabDuration(int lastTabId, int currentTabId) {
        if (lastTabId == currentTabId) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (lastTabSwitchTime != -1L && currentTime > lastTabSwitchTime) {
            long duration = currentTime - lastTabSwitchTime;
            // Ids that toTabIndex does not know map to -1, which matches no case, so the time is
            // not reported but the clock is still reset below.
            switch (toTabIndex(lastTabId)) {
                case 0:
                    StatisticHelper.onMainTabDuration(this, StatisticHelper.MainTabClickEvent.CAMERA_LIST_FRAGMENT, duration);
                    break;
                case 1:
                    StatisticHelper.onMainTabDuration(this, StatisticHelper.MainTabClickEvent.ALERT_FRAGMENT, duration);
                    break;
                case 2:
                    StatisticHelper.onMainTabDuration(this, StatisticHelper.MainTabClickEvent.CLOUD_FRAGMENT, duration);
                    break;
                case 3:
                    StatisticHelper.onMainTabDuration(this, StatisticHelper.MainTabClickEvent.USER_FRAGMENT, duration);
                    break;
                case 4:
                    StatisticHelper.onMainTabDuration(this, StatisticHelper.MainTabClickEvent.MALL_FRAGMENT, duration);
                    break;
            }
        }
        lastTabSwitchTime = currentTime;
    }

    /**
     * Maps a tab's RadioButton id to the index used for duration reports, with -1 for any other
     * value, including the -1 of no tab yet.
     */
    private int toTabIndex(int tabId) {
        if (tabId == R.id.rbCameraTab) {
            return 0;
        } else if (tabId == R.id.rbAlertTab) {
            return 1;
        } else if (tabId == R.id.rbCloudTab) {
            return 2;
        } else if (tabId == R.id.rbMyTab) {
            return 3;
        }
        return -1;
    }

    /**
     * Rebuilds the push's device id, type and subtype into a DeviceMessagePushInfo and hands it
     * over as the "DEVICE_PUSH_MESSAGE" extra to whichever screen the type calls for.
     */
    private void startPushTarget() {
        DeviceMessagePushInfo deviceMessagePushInfo = new DeviceMessagePushInfo();
        deviceMessagePushInfo.setDeviceId(MiMessageReceiver.getDeviceId());
        deviceMessagePushInfo.setType(MiMessageReceiver.getType());
        deviceMessagePushInfo.setSubType(MiMessageReceiver.getSubType());
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_PUSH_MESSAGE", deviceMessagePushInfo);
        // Share subtype "1" opens the device state messages, "4" opens nothing, and any other
        // subtype opens the share screen for that device.
        if (deviceMessagePushInfo.getType().equals("share")) {
            if (deviceMessagePushInfo.getSubType().equals("1")) {
                Intent intentMessage = new Intent(MainActivity.this, DeviceStateMessageActivity.class);
                intentMessage.putExtras(bundle);
                startActivity(intentMessage);
            } else if (!deviceMessagePushInfo.getSubType().equals("4")) {
                Intent intentShare = new Intent(MainActivity.this, DeviceShareActivity.class);
                intentShare.putExtra("uid", deviceMessagePushInfo.getDeviceId());
                intentShare.putExtras(bundle);
                startActivity(intentShare);
            }
        } else if (deviceMessagePushInfo.getType().equals("login") || deviceMessagePushInfo.getType().equals("device_state")) {
            Intent intentMessage = new Intent(MainActivity.this, DeviceStateMessageActivity.class);
            intentMessage.putExtras(bundle);
            startActivity(intentMessage);
        }
    }

    /**
     * Asks the server for app configuration only in dogfood builds; outside them, or when the
     * version name cannot be read, it returns without a request.
     */
    private void checkAppVersion() {
        if (!RegionConfig.dogfood) {
            return;
        }
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(version)) {
            return;
        }
        // Always "1" here, since the method has already returned when dogfood is off.
        String dog = RegionConfig.dogfood ? "1" : "0";
        new BaseApiClient().fetchAppConfig(UserManager.getInstance().getUser().getUserId(),
                version,
                dog,
                RegionConfig.getCountryCode(),
                RegionConfig.getLanguage(),
                new YiResponseCallback() {
                    @Override
                    public void onSuccess(int what, JSONObject jsonObject) {
                        int code = jsonObject.optInt("code", -1);
                        // Response code 20274 triggers the tester dialog; any other code, and any
                        // failure, is ignored.
                        if (code == 20274) {
                            showInnerTesterDialog();
                        }
                    }

                    @Override
                    public void onFailure(int what, String error) {

                    }
                });
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * On API 26 and up registers a notification channel, whose id and name are both the
     * doorbell_sound string, with lights, vibration and the doorbell_ring_sound raw resource
     * played under notification usage. Re-creating a channel with an existing id keeps the sound
     * and vibration it was first created with.
     */
    private void createDoorbellChannel() {
        Uri sound = Uri.parse("android.resource://com.yitechnology.kamihome/raw/doorbell_ring_sound");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel channel = new NotificationChannel(getString(R.string.doorbell_sound), getString(R.string.doorbell_sound), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("");
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setSound(sound, audioAttributes);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Asks for a store rating only when the user has not rated, at least 1 209 600 000 ms (14
     * days) have passed since it was last shown, and there have been five or more successful
     * connections. With a 13-day gap or four connections nothing happens.
     */
    private void checkRateDialog() {
        boolean isUserRateApp = PreferenceHelper.getInstance().getBoolean("IS_APP_RATED_BY_USER", false);
        long lastShownPopupTime = PreferenceHelper.getInstance().getLong("LAST_RATE_DIALOG_SHOWN_TIME", 0);
        int connectCount = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0);
        boolean isTimeAvailable = (System.currentTimeMillis() - lastShownPopupTime) > 1209600000L;
        if (!isUserRateApp && isTimeAvailable && connectCount >= 5) {
            ArrayList<String> installedMarkets = AppUtil.getMarketApps(this);
            // Needs at least one store app on the device; the shown time is stored as soon as the
            // dialog appears, so declining still waits another 14 days.
            if (installedMarkets != null && installedMarkets.size() != 0) {
                AntsLog.d("MainActivity", "installed market app " + installedMarkets.toString());
                getHelper().showRateDialog(getString(R.string.others_rate_dialog),
                        getString(R.string.system_notReally),
                        getString(R.string.rate_dialog_right_btn_text),
                        new DialogButtonListener() {
                            @Override
                            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

                            }

                            @Override
                            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                // The store and package are chosen by region, the international
                                // branch naming the Google Play package; IS_APP_RATED_BY_USER is
                                // set only on this button, which stops the dialog for good.
                                String packageName = RegionConfig.isChina() ? "com.dorvania.yicamera"
                                        : "com.dorvania.yicamera.international";
                                String marketName = RegionConfig.isChina() ? ""
                                        : "com.android.vending";
                                AppUtil.openMarket(MainActivity.this, packageName, marketName);
                                PreferenceHelper.getInstance().putBoolean("IS_APP_RATED_BY_USER", true);
                            }
                        });
                PreferenceHelper.getInstance().putLong("LAST_RATE_DIALOG_SHOWN_TIME", System.currentTimeMillis());
            } else {
                AntsLog.d("MainActivity", "can not find any installed market app ");
            }
        }
    }

    /**
     * Fetches Firebase Remote Config at most once every 7 200 000 ms (2 hours); the time is
     * written before the fetch, so a failed fetch also waits out the full interval.
     */
    private void fetchRemoteConfig() {
        final long lastQueryRemoteConfigTime =
                PreferenceHelper.getInstance().getLong("QUERY_REMOTE_CONFIG_TIME");
        long now = System.currentTimeMillis();
        long queryTimeDelta = now - lastQueryRemoteConfigTime;
        if (queryTimeDelta < 7200000L) {
            return;
        }
        PreferenceHelper.getInstance()
                .putLong("QUERY_REMOTE_CONFIG_TIME", now);
        //init
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                .Builder()
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defautls);
        //fetch to activate
        remoteConfig.fetch(0)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            AntsLog.D("getRemoteConfig get remote config success");
                        } else {
                            AntsLog.D("getRemoteConfig exception:" + task.getException().toString());
                        }
                        // Runs on failure too, reading the active or default value. The flag is
                        // set with a chance of uploadMIPushLog percent: with 30, a random 0–99
                        // below 30 sets it in about 30 of 100 launches; with 0 it is never set and
                        // with 100 or more always.
                        long pushMiLog = remoteConfig.getLong("uploadMIPushLog");
                        int random = new Random().nextInt(100);
                        boolean uploadMiRegisterLog = random < pushMiLog;
                        PreferenceHelper.getInstance()
                                .putBoolean("DEVICE_UPLOAD_MI_REGISTER_LOG", uploadMiRegisterLog);
                        AntsLog.D("getRemoteConfig remote config " +
                                "uploadMIPushLog:" + pushMiLog + ",random:" + random);
                    }
                });
    }

    /**
     * Tells an in-house tester, through a confirm dialog wrapped in doInUI, that this build needs
     * a new sign-in; confirming logs out, opens the regional login screen and closes this one,
     * while the other button keeps the session.
     */
    private void showInnerTesterDialog() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                getHelper().showConfirmDialog(R.string.others_innertester,
                        new DialogButtonListener() {
                            @Override
                            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

                            }

                            @Override
                            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                UserManager.getInstance().logout(getApplicationContext());
                                Intent intent = new Intent(MainActivity.this, RegionConfig.isChina() ? LoginPlatformActivity.class : LoginAreaSelectActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Creates the doorbell channel first, then binds the stored FCM token to this install; with no
     * stored token only the channel is created. The request's lifetime follows the activity
     * through AutoDispose, and the result is only logged.
     */
    private void registerFcmToken() {
        createDoorbellChannel();

        final String token = PreferenceHelper.getInstance().getString("FCM_TOKEN");
        if (!TextUtils.isEmpty(token)) {
            try {
                String version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                CloudApi.bindPush("2", token, AppIdentity.getUniqueId(), version, "1")
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .subscribe(new SafeResponseCallback<JSONObject>() {
                            @Override
                            public void onSafeFailure(OkHttpException e) {
                                AntsLog.E("fcm register result set failed " + e.toString());
                            }

                            @Override
                            public void onSafeResponse(JSONObject data) {
                                AntsLog.D("set fcm push result success = 1");
                            }
                        });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the server's invitations with the local table and stores the merged list in its
     * place, then refreshes the My tab. A failed, null or empty answer leaves the table as it was.
     */
    private void syncInvitations() {
        DeviceShareManager.getInstance().queryInvitations(new DeviceShareManager.InvitationCallback<List<InvitationInfoInvitee>>() {
            @Override
            public void onResult(boolean success, int code, List<InvitationInfoInvitee> invitationInfos) {
                if (!success || invitationInfos == null || invitationInfos.size() == 0) {
                    return;
                }
                final List<InvitationInfoInvitee> invitationInfoList = InvitationDao.getInstance().getAll();
                for (int i = 0; i < invitationInfos.size(); i++) {
                    String invitationUid = invitationInfos.get(i).uid;
                    // A server status other than 1 always gets displayState 1; an invitation with
                    // status 1 takes the local copy's displayState when one with the same uid
                    // exists, otherwise it keeps the server's value.
                    if (invitationInfos.get(i).status != 1) {
                        invitationInfos.get(i).displayState = 1;
                    }
                    for (int j = 0; j < invitationInfoList.size(); j++) {
                        if (invitationUid.equals(invitationInfoList.get(j).uid)
                                && invitationInfos.get(i).status == 1) {
                            invitationInfos.get(i).displayState = invitationInfoList.get(j).displayState;
                        }
                    }

                }
                // The table is cleared and refilled from the merged list, so local entries the
                // server no longer returns are dropped.
                InvitationDao.getInstance().clear();
                InvitationDao.getInstance().saveAll(invitationInfos);
                if (userProfileFragment != null) {
                    userProfileFragment.refreshMainTab();
                }
            }
        });
    }

    /**
     * Queries alerts in epoch seconds up to now, starting from the user's last stored alert time
     * or, when none is stored (0 or less), 92 days back (3600 × 24 × 92 seconds). The My tab is
     * refreshed only when the query succeeds and returns at least one alert.
     */
    private void syncAlertMessages() {
        long endTime = System.currentTimeMillis() / 1000;
        long startTime = endTime - 3600 * 24 * 92;
        long lastAlertTime =
                AlertTimeDao.getInstance().getDao().getLastAlertTime(currentUser.getUserId());
        if (lastAlertTime > 0) {
            startTime = lastAlertTime;
        }
        AlertQuery.getInstance().queryAlerts("", startTime, endTime, 0,
                1, new AlertQuery.Callback<List<AlertInfo>>() {
                    @Override
                    public void onResult(boolean success, int code, List<AlertInfo> result, int alertUnReadCount) {
                        if (success && userProfileFragment != null && !result.isEmpty()) {
                            userProfileFragment.refreshMainTab();
                        }
                    }
                });
    }

    /**
     * The guided tips take priority; once they have been completed, non-China regions check for an
     * agreement update on each start instead.
     */
    private void showMainTipsOrAgreement() {
        if (PreferenceHelper.getInstance().getBoolean("SHOW_MAIN_TIPS", true)) {
            showMainTips();
        } else if (!RegionConfig.isChina()) {
            showAgreementDialog();
        }
    }

    @Override
    public void setSelectedDevice(DeviceStatus device) {
        // The cast requires the DeviceStatus to be a DeviceInfo; the stored device is used the
        // next time the cloud tab rebuilds its fragment.
        selectedDevice = (DeviceInfo) device;
    }

    public void setDiscoverDot(boolean showDot) {
        hasDiscoverDot = showDot;
        updateMyTabDot();
    }

    /**
     * Shows the dotted camera icon while PushDeviceInfo holds any device and the plain icon
     * otherwise; refreshAlerts and onDevicesLoaded call this to keep the dot current.
     */
    public void updateCameraTabDot() {
        AntsLog.d("MainActivity", " info.size: " + PushDeviceInfo.getSize());
        if (PushDeviceInfo.hasDevice()) {
            cameraTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_live_point, 0, 0);
        } else {
            cameraTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_camera, 0, 0);
        }
    }

    @Override
    public void onDeviceSelected(DeviceStatus device) {
        selectedDevice = (DeviceInfo) device;
    }

    public void updateMyTabDot() {
        // Dot shown when a discover dot was set or CloudRepository has a current service.
        if (hasDiscoverDot || CloudRepository.getInstance().getCurrentServiceInfo() != null) {
            myTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_discover_dot, 0, 0);
        } else {
            myTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_discover, 0, 0);
        }
    }

    /**
     * Checking a button fires onCheckedChanged, which does the fragment work; an id that is not
     * one of the four tabs changes nothing.
     */
    public void selectTab(int id) {
        if (R.id.rbCameraTab == id) {
            cameraTabButton.setChecked(true);
        } else if (R.id.rbCloudTab == id) {
            cloudTabButton.setChecked(true);
        } else if (R.id.rbMyTab == id) {
            myTabButton.setChecked(true);
        } else if (R.id.rbAlertTab == id) {
            alertTabButton.setChecked(true);
        }
    }

    /**
     * Hides the tip in llUserTips and stores SCENE_SETTING_TIP false.
     */
    public void hideSceneSettingTip() {
        new UserTipHelper().hideTip(userTipsContainer);
        PreferenceHelper.getInstance().putBoolean("SCENE_SETTING_TIP", false);
    }

    @Override
    public DeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Replaces the cloud fragment with a new one for the chosen device in one transaction and
     * records the device; the other fragments are hidden first so only the new one is visible.
     */
    @Override
    public void onCloudDeviceChanged(DeviceStatus device) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        onDeviceSelected(device);
        transaction.remove(cloudVideoFragment);
        cloudVideoFragment = CloudVideoFragment.newInstanceNoSeek(device.getUid(), device.getDeviceKey(), true, true, ServerConfig.getBaseUrl(), this);
        transaction.add(R.id.rlMainContent, cloudVideoFragment);
        transaction.commit();
    }

    /**
     * Passes every result on to the device list and cloud fragments when they exist, whatever the
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (deviceListFragment != null) {
            deviceListFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (cloudVideoFragment != null) {
            cloudVideoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait and goes no further.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        // Two presses less than 2000 ms apart exit: presses at t and t+1500 ms leave the app,
        // while presses at t and t+2500 ms show the toast again and restart the wait from the
        // second press.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
            AppExitHelper.onExit();
            return;
        }
        lastBackPressTime = System.currentTimeMillis();
        getHelper().showToast(R.string.others_exit_app);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedTab == checkedId) {
            return;
        }
        BaseFragment fragment = null;
        switch (checkedId) {
            case R.id.rbCameraTab:
                if (deviceListFragment == null) {
                    deviceListFragment = new DeviceListFragment();
                }
                fragment = deviceListFragment;
                // Camera tab reports its duration with 0 as the current id, which is never a tab's
                // resource id.
                deviceListFragment.updateStatusBarStyle();
                StatisticHelper.onMainTabClick(this, StatisticHelper.MainTabClickEvent.CAMERA_LIST_FRAGMENT);
                reportTabDuration(checkedTab, 0);
                break;
            case R.id.rbCloudTab:
                // The cloud tab is removed and rebuilt on every visit so it opens on the current
                // device; a failing removal is logged and the new fragment is built anyway.
                if (cloudVideoFragment != null) {
                    try {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        if (cloudVideoFragment.isAdded()) {
                            transaction.remove(cloudVideoFragment);
                        }
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        AntsLog.E("remove fragment error " + e.toString());
                    }
                }
                List<DeviceInfo> devices = DeviceManager.getInstance().getActiveDevices();
                // With no chosen device, the first active device is used, and with no devices at
                // all an empty uid and null key.
                if (selectedDevice == null) {
                    if (devices.size() > 0) {
                        final DeviceInfo deviceInfo = devices.get(0);
                        this.selectedDevice = deviceInfo;
                        cloudVideoFragment = CloudVideoFragment.newInstanceNoSeek(deviceInfo.uid, deviceInfo.deviceKey, true, true, ServerConfig.getBaseUrl(), this);
                        selectedDevice = null;
                    } else {
                        cloudVideoFragment = CloudVideoFragment.newInstanceNoSeek("", null, true, true, ServerConfig.getBaseUrl(), this);
                    }
                } else {
                    cloudVideoFragment = CloudVideoFragment.newInstanceNoSeek(selectedDevice.uid, selectedDevice.deviceKey, true, true, ServerConfig.getBaseUrl(), this);
                }
                fragment = cloudVideoFragment;
                setLightStatusBar(this, false);
                StatisticHelper.onMainTabClick(this, StatisticHelper.MainTabClickEvent.CLOUD_FRAGMENT);
                break;
            case R.id.rbAlertTab:
                // Opening the alert tab puts back the icon without a dot.
                alertTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_message, 0, 0);
                if (alertFragment == null) {
                    alertFragment = new AlertFragment();
                }
                fragment = alertFragment;
                reportTabDuration(checkedTab, 1);
                setLightStatusBar(MainActivity.this, true);
                StatisticHelper.onMainTabClick(this, StatisticHelper.MainTabClickEvent.DISCOVER_CLICK);
                break;
            case R.id.rbMyTab:
                // A new profile fragment loads itself; an existing one is told to refresh its
                // camera count, user info and tab content.
                if (userProfileFragment == null) {
                    userProfileFragment = new UserProfileFragment();
                } else {
                    userProfileFragment.updateCameraCount();
                    userProfileFragment.reloadUserInfo();
                    userProfileFragment.refreshMainTab();
                }
                fragment = userProfileFragment;
                StatisticHelper.onMainTabClick(this, StatisticHelper.MainTabClickEvent.USER_FRAGMENT);
                reportTabDuration(checkedTab, 3);
                setLightStatusBar(MainActivity.this, true);
                break;
            default:
                break;
        }
        // An existing fragment is shown and a new one added; commitAllowingStateLoss lets this
        // also run after the state has been saved. checkedTab moves only when a fragment was
        // chosen, so an unknown id leaves it as it was.
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            hideAllFragments(transaction);
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.rlMainContent, fragment);
            }
            transaction.commitAllowingStateLoss();
            checkedTab = checkedId;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab bar is hidden in landscape and shown in portrait.
        findView(R.id.llMainTab).setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first start (a stored guide version below 6) plays the welcome video, which writes
        // version 6 and comes back here.
        if (PreferenceHelper.getInstance().getInt("GUIDE_VERSION", 0) < 6) {
            startActivity(new Intent(this, WelcomeVideoActivity.class));
            finish();
            return;
        }
        // The launcher: signed out, the sign-in flow opens in its place, as after a logout.
        if (!UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, RegionConfig.isChina() ? LoginPlatformActivity.class : LoginAreaSelectActivity.class));
            finish();
            return;
        }
        // A push payload is only kept here; it is routed in onResume once the view and tabs exist.
        if (getIntent() != null) {
            if (getIntent().hasExtra("yps_extra")) {
                AntsLog.d("MainActivity", "-------------- onCreate = " + getIntent().getStringExtra("yps_extra"));
                pushIntent = getIntent();
            }
        }
        setContentView(R.layout.activity_main);
        final Window window = getWindow();
        // Lets the app draw the status bar background rather than keeping it translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        UserManager.getInstance().init(getApplication());
        AppBootstrap.init();
        DisplayUtils.updateStatusBarHeight(this);
        FaceTagManager.init();
        // initView must run before selectTab, since it finds the tab buttons and drops fragments
        // the system restored.
        initView();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        DisplayUtil.initDensity(this);
        if (savedInstanceState != null) {
            // Restores the tab saved by onSaveInstanceState; a missing or unknown id falls back to
            // the camera tab. The saved switch time keeps duration reports running across
            // recreation.
            int checkedTab = savedInstanceState.getInt("BUNDLE_CHECKED_TAB", -1);
            lastTabSwitchTime = savedInstanceState.getLong("BUNDLE_CHECKED_TAB_TIME");
            if (R.id.rbCameraTab != checkedTab
                    && R.id.rbCloudTab != checkedTab
                    && R.id.rbAlertTab != checkedTab
                    && R.id.rbMyTab != checkedTab) {
                selectTab(R.id.rbCameraTab);
            } else {
                selectTab(checkedTab);
            }
        } else {
            selectTab(R.id.rbCameraTab);
        }
        AppIdentity.init(this, getApplicationContext());

        registerFcmToken();

        syncInvitations();
        syncAlertMessages();

        AppInitializer.init();

        AppNotifier.getInstance().register(this, true);

        checkAppVersion();

        // The alert database is prepared off the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AlertDao.getInstance().init(getApplicationContext());
            }
        });

        // RxBus listeners start after the view exists, since their handlers switch tabs and change
        // tab buttons.
        registerRxBus();
        initChatbot();


        // 首次显示主页提示, 否则非中国区显示协议更新
        showMainTipsOrAgreement();

        // The rating check and banner are wrapped so that any failure is only logged and does not
        // stop the rest of onCreate.
        try {
            checkRateDialog();
            BannerDeviceDao.getInstance().showBanner(this);
        } catch (Exception e) {
            AntsLog.d("MainActivity", "Exception: msg= " + e.toString());
        }

        // Push is registered here only when no MiPush is in progress.
        if (!MiMessageReceiver.getIsMiPush()) {
            PushDeviceInfo.register(this);
        }

        StatisticHelper.trackClickEvent(this, StatisticHelper.ClickEvent.PAGE_HOME);
        updateCameraTabDot();

        fetchRemoteConfig();

        AppConfig appConfig = AdPathHelper.getAppConfig();
        CloudStorage cloudStorage = AdPathHelper.getCloudStorage();
        AdAnimation adAnimation = AdPathHelper.getAdAnimation();
        String storageDir = AdPathHelper.getStoragePath(0);
        String adDir = AdPathHelper.getAdPath();
        // The download service starts when either the cloud storage assets or the ad animation
        // need a new download, as judged against the app config and its local folder.
        if (CloudStorage.needsDownload(appConfig.cloudStorage, cloudStorage, storageDir)
                || AdAnimation.needsDownload(appConfig.adAnimation, adAnimation, adDir)) {
            try {
                startService(new Intent(MainActivity.this, SplashDownloadService.class));
            } catch (Exception e) {
                AntsLog.e("MainActivity", "start download service error " + e.toString());
            }
        }

        CloudConfig cloudConfig = CloudConfig.INSTANCE;
        String uid = cloudConfig.getUid();
        // For the "kami" platform, the platform name takes the place of the uid in the trial
        // check.
        if ("kami".equals(cloudConfig.getPlatform())) {
            uid = cloudConfig.getPlatform();
        }
        // The trial check's result is not used here; the subscription is tied to the activity's
        // scope.
        CloudRepository.getInstance()
                .checkTrialUser(uid)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean trial) {
                        //no result here
                    }
                });
    }

    /**
     * Releases all cameras, ends subscriptions and logs the final tab's time before the user
     * session is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraFactory.releaseAll();
        disposeSubscriptions();
        // -2 never equals checkedTab, so the time on the last shown tab is always reported,
        // provided a switch time was recorded.
        reportTabDuration(checkedTab, -2);
        releaseUserSession();
    }

    /**
     * Android calls onResume after this, so a saved push is routed there; a "uid" extra selects
     * the cloud device and a valid "main_fragment" tab id is opened first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AntsLog.d("MainActivity", "onNewIntent");
        if (intent != null) {
            if (intent.hasExtra("uid")) {
                String uid = intent.getStringExtra("uid");
                // An unknown uid stores null, which sends the cloud tab back to its fallback
                // device.
                setSelectedDevice(DeviceManager.getInstance().getDeviceByUid(uid));
            }
            int tabId = intent.getIntExtra("main_fragment", -1);
            if (R.id.rbCameraTab == tabId
                    || R.id.rbCloudTab == tabId
                    || R.id.rbAlertTab == tabId
                    || R.id.rbMyTab == tabId) {
                selectTab(tabId);
            }
            if (intent.hasExtra("yps_extra")) {
                pushIntent = intent;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means shakes are only detected while this screen is in front;
        // onResume registers again.
        sensorManager.unregisterListener(this);
    }

    /**
     * Results are passed to PermissionManager first; the settings dialog is then shown if any
     * denied permission still needs a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().dispatchResult(requestCode, permissions, grantResults);
        List<String> deniedPermissions = new ArrayList<>();
        List<String> rationalePermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
                if (PermissionHelper.shouldShowRationale(this, permission)) {
                    rationalePermissions.add(permission);
                }
            }
        }
        if (!rationalePermissions.isEmpty()) {
            permissionSettingsPending = true;
            showPermissionSettingsDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage permission is requested again on each resume until it is granted or the settings
        // dialog is pending.
        if (!permissionSettingsPending) {
            PermissionHelper.from(this).requestPermissions(this, 109, permissionCallback, storagePermissions);
        }
        // SENSOR_DELAY_UI delivers readings often enough for onSensorChanged's 120 ms sampling.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        AlertNotifier.INSTANCE.refresh();
        // Focus is moved to the tab group each time the screen returns.
        mainTabGroup.setFocusable(true);
        mainTabGroup.setFocusableInTouchMode(true);
        mainTabGroup.requestFocus();
        AntsLog.E("focus view = " + getWindow().getCurrentFocus());
        updateMyTabDot();
        // Push routing comes last, once permission, sensor and tab state are in place.
        handlePushIntent();
    }

    /**
     * Paired with onCreate, which reads both values back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("BUNDLE_CHECKED_TAB", checkedTab);
        outState.putLong("BUNDLE_CHECKED_TAB_TIME", lastTabSwitchTime);
    }

    /**
     * Shake detection state: the last sampled time and acceleration, and whether the dialog is
     * showing, so one shake opens a single dialog.
     */
    private long lastSensorTime;
    private float lastAccelX;
    private float lastAccelY;
    private float lastAccelZ;
    private boolean shakeDialogShowing = false;
    /**
     * Compared with onSensorChanged's score, the change in acceleration divided by the sampling
     * interval in ms, times 10 000.
     */
    private int shakeThreshold = 3000;
    private SensorManager sensorManager = null;
    private Vibrator vibrator = null;

    @Override
    public void onSensorChanged(SensorEvent event) {
        //现在检测时间
        long currentSensorTime = System.currentTimeMillis();
        //距上次检测的时间间隔
        long timeInterval = (currentSensorTime - lastSensorTime);
        // Readings less than 120 ms after the last sample are dropped.
        if (timeInterval < 120) {
            return;
        }
        lastSensorTime = currentSensorTime;
        //现在的加速度
        float currentAccelX = event.values[0];
        float currentAccelY = event.values[1];
        float currentAccelZ = event.values[2];
        //加速度变化=(现在的加速度 - 上次检测时的加速度)
        float deltaX = currentAccelX - lastAccelX;
        float deltaY = currentAccelY - lastAccelY;
        float deltaZ = currentAccelZ - lastAccelZ;
        //记录最后的加速度
        lastAccelX = currentAccelX;
        lastAccelY = currentAccelY;
        lastAccelZ = currentAccelZ;
        // Example: changes of 30, 20 and 10 give a length of √1400 ≈ 37.4; over 120 ms that is
        // 37.4 / 120 × 10 000 ≈ 3118, at or above 3000, so it counts as a shake. After a long
        // pause the interval is large and the score small, so the first reading only refreshes the
        // stored values.
        double pressure = Math.sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)) / timeInterval * 10000;
        if (pressure >= shakeThreshold) {
            // Needs log upload allowed (true by default) and no dialog already showing; the flag
            // is set before showing so further shakes are ignored.
            if (PreferenceHelper.getInstance().getBoolean("isUploadDeviceLog", true) && !shakeDialogShowing) {
                shakeDialogShowing = true;
                vibrator.vibrate(500);
                ShakeDialogFragment fragment = ShakeDialogFragment.getInstance();
                // Each way of leaving the dialog clears the showing flag; disabling upload also
                // stores false, which stops later shakes from opening it at all.
                fragment.setListener(new ShakeDialogListener() {
                    @Override
                    public void onFeedbackClicked(ShakeDialogFragment fragment) {
                        shakeDialogShowing = false;
                        feedbackIntent.setClass(MainActivity.this, FeedbackActivity.class);
                        startActivity(feedbackIntent);
                    }

                    @Override
                    public void onDisableUploadClicked(ShakeDialogFragment fragment) {
                        shakeDialogShowing = false;
                        PreferenceHelper.getInstance().putBoolean("isUploadDeviceLog", false);
                    }

                    @Override
                    public void onDismissed(ShakeDialogFragment fragment) {
                        shakeDialogShowing = false;
                    }
                });
                fragment.show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public boolean isMain() {
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Finds the tab group and buttons, then removes any of the four tab fragments the
     * FragmentManager restored after recreation, so the fragments selectTab creates are not shown
     * over stale copies.
     */
    private void initView() {
        mainTabGroup = (RadioGroup) findView(R.id.rgMainTab);
        mainTabGroup.setOnCheckedChangeListener(this);
        userTipsContainer = (ViewGroup) findViewById(R.id.llUserTips);

        cameraTabButton = (RadioButton) findView(R.id.rbCameraTab);
        cloudTabButton = (RadioButton) findView(R.id.rbCloudTab);
        alertTabButton = (RadioButton) findView(R.id.rbAlertTab);
        myTabButton = (RadioButton) findView(R.id.rbMyTab);

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        AntsLog.d("MainActivity", "initView fragments:" + fragments);
        if (fragments != null && fragments.size() > 0) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment instanceof CloudVideoFragment
                        || fragment instanceof AlertFragment
                        || fragment instanceof UserProfileFragment
                        || fragment instanceof DeviceListFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commit();
        }

        // References are cleared and checkedTab reset to -1 so that the first selectTab is not
        // ignored as a repeat.
        cloudVideoFragment = null;
        userProfileFragment = null;
        alertFragment = null;
        deviceListFragment = null;
        checkedTab = -1;
    }

    /**
     * Only fragments that exist and are added are hidden; the caller commits the transaction.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (deviceListFragment != null && deviceListFragment.isAdded()) {
            transaction.hide(deviceListFragment);
        }
        if (cloudVideoFragment != null && cloudVideoFragment.isAdded()) {
            transaction.hide(cloudVideoFragment);
        }
        if (userProfileFragment != null && userProfileFragment.isAdded()) {
            transaction.hide(userProfileFragment);
        }
        if (alertFragment != null && alertFragment.isAdded()) {
            transaction.hide(alertFragment);
        }
    }

    private void onLogoutEvent(LogoutEvent logoutEvent) throws Exception {
        AntsLog.d("MainActivity", "rxbus call LogoutEvent");
        // All LogoutEvent handling goes through logoutOnInvalidToken, including its guard against
        // running twice.
        logoutOnInvalidToken(logoutEvent);
    }

    private void onRemoveAddTipEvent(RemoveAddTipEvent removeAddTipEvent) throws Exception {
        AntsLog.d("MainActivity", "rxbus call RemoveAddTipEvent");
        // The tip is shown only while no camera exists and the camera tab is the one in front.
        if (cameraTabTipPending && checkedTab == R.id.rbCameraTab) {
            UserTipHelper userTipHelper = new UserTipHelper();
            userTipHelper.showTip(MainActivity.this, userTipsContainer, 0);
        }
    }

    private void onMiPushEvent(MiPushEvent mReceiveMiPushEvent) throws Exception {
        AntsLog.d("MainActivity", "rxbus call ReceiveMiPushEvent");
        handleMiPushEvent(mReceiveMiPushEvent);
    }

    /**
     * Reacts to a push arriving while the app runs, using the event's own values rather than
     * MiMessageReceiver's; an empty type does nothing.
     */
    private void handleMiPushEvent(MiPushEvent mReceiveMiPushEvent) {
        String type = mReceiveMiPushEvent.getType();
        String subType = mReceiveMiPushEvent.getSubType();
        if (!TextUtils.isEmpty(type)) {
            // A login push, or a share push with subtype "1", puts the dot on the My tab when it
            // is not the one showing.
            if (type.equals("login") || (type.equals("share") && subType.equals("1"))) {
                if (!myTabButton.isChecked()) {
                    myTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_discover_dot, 0, 0);
                }
                setDiscoverDot(true);
            }
            if (type.equals("device_bind")
                    || type.equals("256")
                    || type.equals("512")
                    || type.equals("1024")
                    || type.equals("1536")) {
                // Alert-type pushes are passed on as a PushInfoEvent flagged false, unlike the
                // true used in handlePushIntent.
                PushInfoEvent pushInfoEvent = new PushInfoEvent(false);
                pushInfoEvent.setAlertTime(mReceiveMiPushEvent.getTime());
                pushInfoEvent.setDeviceId(mReceiveMiPushEvent.getDeviceId());
                pushInfoEvent.setSubType(subType);
                RxBus.getInstance().post(pushInfoEvent);
            } else if ("1000".equals(type)) {
                if (deviceListFragment != null) {
                    deviceListFragment.startLoading();
                }
                selectTab(R.id.rbCameraTab);
            }
            if (type.equals("0") &&
                    String.valueOf(9).equals(subType)) {
                AntsLog.d("Main", "getDeviceInfo   ; AppManager.getActivityName() = " +
                        AppActivityManager.getActivityName());
                AntsLog.d("Main", "getDeviceInfo   ; PlayerActivity.class.getName() = " +
                        PlayerActivity.class.getName());
                AntsLog.d("Main", "getDeviceInfo   ; mReceiveMiPushEvent.getTime() = " +
                        mReceiveMiPushEvent.getTime());

                // A doorbell push opens the talk screen only while the app is in the foreground
                // and neither the talk nor the player screen is in front, and the push state is
                // reset only then.
                if (AppActivityManager.isForeground()
                        && !DoorbellTalkActivity.class.getName().equals(AppActivityManager.getActivityName())
                        && !PlayerActivity.class.getName().equals(AppActivityManager.getActivityName())) {
                    Intent intent = new Intent(this, DoorbellTalkActivity.class);
                    intent.putExtra("alert_time", mReceiveMiPushEvent.getTime());
                    intent.putExtra("uid", mReceiveMiPushEvent.getDeviceId());
                    startActivity(intent);
                    MiMessageReceiver.resetMiPush();
                }
            }
        }

    }

    /**
     * The notification and its builder are made on the first event and reused; each call posts id
     * 1001 again, so one notification is replaced rather than new ones added. Tapping it opens
     * CloudVideoDownloadActivity.
     */
    private void showDownloadNotification(CloudDownloadEvent mCloudDownloadEvent) throws Exception {
        if (notificationManager == null) {
            Intent notificationIntent = new Intent(this, CloudVideoDownloadActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String tileText = getString(R.string.cloud_videoDownloading_tryLater);
            String contextText = getString(R.string.cloud_videoTransmission);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(tileText);
            notificationBuilder.setContentText(contextText);
            // Progress is shown as 0 of 100 and never advanced here.
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setAutoCancel(true);

        }
        notificationManager.notify(1001, notificationBuilder.build());
    }

    private void onChatbotKey(ChatbotKeyEvent chatbotKeyEvent) throws Exception {
        // The page key is sent as the "chatbot" value of a custom statistics event; a failure
        // building the map is logged and the event is still sent.
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("chatbot", chatbotKeyEvent.getKey());
        } catch (Exception e) {
            AntsLog.E("chatbot stastics error " + e.toString());
        }
        StatisticHelper.onCustomEvent(this, true, "chatbot", map);
        AntsLog.d("Main", "getChatbotKey = " + chatbotKeyEvent.getKey());
    }

    private void onCameraTabEvent(CameraTabEvent cameraTabEvent) throws Exception {
        selectTab(R.id.rbCameraTab);
    }

    private void registerRxBus() {
        // Every listener below is delivered on the main thread, since the handlers change views
        // and tabs.
        logoutSubscription = RxBus.getInstance().observe(LogoutEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(logoutEvent -> onLogoutEvent(logoutEvent));
        removeAddTipSubscription = RxBus.getInstance().observe(RemoveAddTipEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(removeAddTipEvent -> onRemoveAddTipEvent(removeAddTipEvent));
        miPushSubscription = RxBus.getInstance().observe(MiPushEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(mReceiveMiPushEvent -> onMiPushEvent(mReceiveMiPushEvent));
        cloudDownloadSubscription = RxBus.getInstance().observe(CloudDownloadEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(mCloudDownloadEvent -> showDownloadNotification(mCloudDownloadEvent));
        deviceRefreshSubscription = RxBus.getInstance().observe(PlayerController.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(playerController -> AlbumUtil.getInstance().increasePhotoCount());
        chatbotSubscription = RxBus.getInstance().observe(ChatbotKeyEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(chatbotKeyEvent -> onChatbotKey(chatbotKeyEvent));
        cameraTabSubscription = RxBus.getInstance().observe(CameraTabEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(cameraTabEvent -> onCameraTabEvent(cameraTabEvent));
    }

    // --- what the device list calls ---

    /** A camera's alert button was switched: the camera tab's dot follows the pushed alerts. */
    public void refreshAlerts() {
        // Refreshes only the camera tab's dot.
        updateCameraTabDot();
    }

    /**
     * Told by the device list when its devices have loaded: with no camera the add-camera tip
     * is pending (shown on RemoveAddTipEvent), and the camera tab's dot is brought up to date.
     */
    public void onDevicesLoaded() {
        // An empty list of active devices makes the add-camera tip pending; any device clears it.
        cameraTabTipPending = DeviceManager.getInstance().getActiveDevices().isEmpty();
        updateCameraTabDot();
        updateMyTabDot();
    }

    /**
     * The chatbot button shows while the page in front is one that the chatbot serves
     * (ChatbotUtils.isChatbotEnabled, checked again on each ChatbotSwitchEvent). A tap reports that
     * page's key (ChatbotKeyEvent, counted by onChatbotKey) and opens the chatbot's page.
     */
    private void initChatbot() {
        View chatbot = findView(R.id.ivChatbot);
        chatbot.setOnClickListener(v -> {
            // The key is posted before the chatbot page opens, so onChatbotKey counts the tap.
            RxBus.getInstance().post(new ChatbotKeyEvent(ChatbotUtils.getChatbotPageName()));
            // The chatbot URL carries the user id, the app version and the Android release.
            startActivity(new Intent(this, RobotActivity.class).putExtra("path", ChatbotUtils.buildChatbotUrl(
                    UserManager.getInstance().getUserId(), AntsUtil.getAppVersion(), Build.VERSION.RELEASE)));
        });
        // This subscription is not stored in a field; it ends with the activity's scope through
        // AutoDispose.
        RxBus.getInstance().observe(ChatbotSwitchEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> chatbot.setVisibility(ChatbotUtils.isChatbotEnabled() ? View.VISIBLE : View.GONE));
    }
}
