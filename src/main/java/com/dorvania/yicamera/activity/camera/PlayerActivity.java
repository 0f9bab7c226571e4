/*
 * Runs a camera's live player screen. onCreate reads the device uid from the launching intent and
 * loads the stored device, finishing at once if none is found. It then builds a bottom tab bar
 * from the device's features and ownership, and shows one fragment per tab in either the small
 * panel under the player or the big container. The player fragment sits in its own panel and is
 * resumed or paused as tabs change, and a landscape orientation switches to a full-screen layout.
 * Other screens reach the player, messages, presets and direction control through public methods
 * that pass each call on only when the matching fragment exists.
 */
package com.dorvania.yicamera.activity.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.base.AppUtils;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.CameraPlayerFragment;
import com.dorvania.yicamera.fragment.DirectionCtrlFragment;
import com.syvolin.yiplayer.ui.PlayerMessageFragment;
import com.dorvania.yicamera.fragment.PresetManageFragment;
import com.dorvania.yicamera.fragment.SceneFragment;
import com.dorvania.yicamera.fragment.TimelapsedSettingFragment;
import com.dorvania.yicamera.fragment.VoiceResponseListFragment;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.util.AppContextProvider;
import com.dorvania.yicamera.view.TabLayout;
import com.uber.autodispose.AutoDispose;
import com.syvolin.devicefunction.directionctrl.PTZControlFragment;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.babycam.MotionMagnificationEvent;
import com.syvolin.babycam.controller.BabyControllerFragment;
import com.syvolin.base.BaseMainActivity;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.fragment.CloudMyFragment;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends BaseMainActivity implements TabLayout.OnTabChangedListener, CameraSettingListener,
        PTZControlFragment.SnapshotRequester {


    /**
     * Created in setupTabs and added to R.id.panelPlayer. hideAllFragments never hides it, so it
     * stays on screen while the tab fragments are swapped around it.
     */
    private CameraPlayerFragment cameraPlayerFragment;
    /**
     * Tab fragments are created on the first selection of their tab and then reused. Because the
     * instance is cached, arguments given at creation, such as viewOnly, stay fixed for the life
     * of the activity.
     */
    private DirectionCtrlFragment directionCtrlFragment;
    private PresetManageFragment presetManageFragment;
    private PlayerMessageFragment playerMessageFragment;
    private CloudVideoFragment cloudVideoFragment;
    private CloudMyFragment cloudMyFragment;
    private BabyControllerFragment babyControllerFragment;
    private VoiceResponseListFragment voiceResponseListFragment;
    private SceneFragment sceneFragment;
    private TimelapsedSettingFragment timelapsedSettingFragment;

    private TabLayout tabLayout;
    private View smallContainer;
    private View divideLine;
    private LinearLayout lowBatteryTipLayout;
    private ImageView closeLowBatteryTipView;

    /**
     * Filled once by setupTabs, in the order the capability checks run. Positions in this list
     * match the tab positions given to tabLayout.
     */
    private List<TabLayout.TabItem> tabItems = new ArrayList<>();

    private DeviceInfo deviceInfo;
    private String uid;
    /**
     * Passed to both cloud fragments. It defaults to false when the intent lacks the extra.
     */
    private boolean needPinCode;
    /**
     * Set by enterFullScreen and cleared by exitFullScreen. onBackPressed reads it to choose
     * between leaving portrait mode and closing the screen.
     */
    private boolean isFullScreen = false;
    /**
     * Set when the low-battery tip is shown and cleared only by hideLowBatteryTip. Closing the tip
     * with its close icon leaves the flag set.
     */
    private boolean lowBatteryTipShown = false;

    /**
     * Does nothing for a null fragment. In one transaction it hides every tab fragment already
     * added, then shows the given fragment if it was added before, or adds it to containerId if
     * not. After the commit, the given fragment is the only tracked tab fragment left visible.
     */
    private void showFragment(Fragment fragment, int containerId) {
        if (fragment == null)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        // A plain commit runs asynchronously and throws IllegalStateException if the activity's
        // state has already been saved.
        transaction.commit();
    }

    /**
     * Hides the tab bar, the small panel and the divider, leaving the player and any big-container
     * content. The call comes from a landscape configuration change or from the FORCE_LANDSCAPE
     * extra in onCreate.
     */
    private void enterFullScreen() {
        isFullScreen = true;
        tabLayout.setVisibility(View.GONE);
        smallContainer.setVisibility(View.GONE);
        divideLine.setVisibility(View.GONE);
    }

    private void exitFullScreen() {
        isFullScreen = false;
        tabLayout.setVisibility(View.VISIBLE);
        smallContainer.setVisibility(View.VISIBLE);
        divideLine.setVisibility(View.VISIBLE);
    }

    /**
     * Each fragment is checked for both null and isAdded because the fields stay null until their
     * tab is first chosen. Hiding a fragment that was never added would fail.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (directionCtrlFragment != null && directionCtrlFragment.isAdded())
            transaction.hide(directionCtrlFragment);
        if (presetManageFragment != null && presetManageFragment.isAdded())
            transaction.hide(presetManageFragment);
        if (playerMessageFragment != null && playerMessageFragment.isAdded())
            transaction.hide(playerMessageFragment);
        if (cloudVideoFragment != null && cloudVideoFragment.isAdded())
            transaction.hide(cloudVideoFragment);
        if (cloudMyFragment != null && cloudMyFragment.isAdded())
            transaction.hide(cloudMyFragment);
        if (timelapsedSettingFragment != null && timelapsedSettingFragment.isAdded()) {
            transaction.hide(timelapsedSettingFragment);
        }
        if (sceneFragment != null && sceneFragment.isAdded()) {
            transaction.hide(sceneFragment);
        }
        if (babyControllerFragment != null && babyControllerFragment.isAdded()) {
            transaction.hide(babyControllerFragment);
        }
        if (voiceResponseListFragment != null && voiceResponseListFragment.isAdded()) {
            transaction.hide(voiceResponseListFragment);
        }
    }

    private void setupTabs() {
        // The last argument is the tab type that onTabChanged and updatePlaybackForTab switch on:
        // 0 control, 1 preset, 2 alarm, 3 cloud, 5 timelapse, 6 scene, 7 baby, 8 reply. No tab
        // uses type 4.
        TabLayout.TabItem tabItemControl = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.camera_playerTag_control),
                R.drawable.ic_camera_play_tab_direction_control, 0);

        TabLayout.TabItem tabItemPreset = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.camera_playerTag_collection),
                R.drawable.ic_camera_play_tab_collection, 1);

        TabLayout.TabItem tabItemAlarm = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.camera_playerTag_alarm),
                R.drawable.ic_camera_play_tab_alarm, 2);

        TabLayout.TabItem tabItemCloud = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.camera_playerTag_cloud),
                R.drawable.ic_camera_play_tab_cloud, 3);

        TabLayout.TabItem tabItemTimelapsed = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.camera_player_tag_timelapsed),
                R.drawable.ic_camera_play_tab_timelapsed, 5);

        TabLayout.TabItem tabItemScene = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.system_mode),
                R.drawable.ic_camera_play_tab_scene, 6);

        TabLayout.TabItem tabItemBaby = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.baby_entrance_name),
                R.drawable.ic_camera_play_tab_baby, 7);

        TabLayout.TabItem tabItemReply = new TabLayout.TabItem(AppContextProvider.getContext(), getString(R.string.camera_doorbell_live_reply),
                R.drawable.ic_camera_play_tab_reply, 8);


        // Tabs are appended only when the device supports the feature. The order of these checks
        // is the order of the tabs on screen.
        if (deviceInfo.supportDirectionControl()) {
            tabItems.add(tabItemControl);
        }
        // A shareType of 0 marks the device as owned rather than shared, matching the owner check
        // in onTabChanged. Shared viewers get no preset tab.
        if (deviceInfo.supportPreset() && deviceInfo.shareType == 0) {
            tabItems.add(tabItemPreset);
        }
        if (deviceInfo.supportAlarm()) {
            tabItems.add(tabItemAlarm);
        }
        // Scenes are offered only to owners and only on devices that are not passive.
        if (deviceInfo.supportScene() && (deviceInfo.shareType == 0 && !deviceInfo.isPassiveDevice())) {
            tabItems.add(tabItemScene);
        }
        if (deviceInfo.supportCloud()) {
            // Shared users see the cloud tab when they hold cloud permission. Otherwise the tab is
            // left out and the case is only logged.
            if (deviceInfo.isOwner() || deviceInfo.hasCloudPermission()) {
                tabItems.add(tabItemCloud);
            } else {
                AntsLog.D("no permission to view cloud");
            }
        }
        if (deviceInfo.supportTimelapse() && deviceInfo.shareType == 0) { // 只有拥有者才能显示tab
            tabItems.add(tabItemTimelapsed);
        }

        cameraPlayerFragment = CameraPlayerFragment.newInstance(uid);
        // The intent's pin-code and landscape flags are copied into the player's arguments, which
        // newInstance is expected to have created. The pin-code flag defaults to true here.
        Bundle bundle = cameraPlayerFragment.getArguments();
        bundle.putBoolean("is_need_pin_code", getIntent().getBooleanExtra("is_need_pin_code", true));
        bundle.putBoolean("FORCE_LANDSCAPE", getIntent().getBooleanExtra("FORCE_LANDSCAPE", false));


        if (deviceInfo.isBabyCamera() && deviceInfo.shareType == 0) {
            tabItems.add(tabItemBaby);
        }

        if (deviceInfo.isPassiveDevice() && deviceInfo.shareType == 0) {
            tabItems.add(tabItemReply);
        }

        tabLayout.setTabItemSource(tabItems);
        // A baby camera that has the baby tab opens on it. Every other device opens on the first
        // tab in the list.
        if (deviceInfo.isBabyCamera() && tabItems.contains(tabItemBaby)) {
            // Example: an owned baby camera with direction control and alarm gives the list
            // [control, alarm, baby]. indexOf returns 2, so the tab id at position 2 is selected.
            tabLayout.selectTab(tabLayout.getTabIdAt(tabItems.indexOf(tabItemBaby)));
        } else {
            tabLayout.selectTab(tabLayout.getTabIdAt(0));
        }
        // Like every showFragment call, this also hides any tracked tab fragment that is already
        // added.
        showFragment(cameraPlayerFragment, R.id.panelPlayer);
        //接收入参，tab栏位置特殊设定
        int indexTabPos = getIntent().getIntExtra("bottom_tab_show_index", 0);
        //处理时光轴摄影
        if (indexTabPos == 5)
            tabLayout.selectTab(tabItemTimelapsed.tabId);
    }


    /**
     * Must run before setupTabs, which fills and selects tabs on tabLayout. It must also run
     * before any call to showLowBatteryTip.
     */
    private void initViews() {
        tabLayout = (TabLayout) findView(com.syvolin.cloud.R.id.tabLayout);
        smallContainer = findViewById(R.id.smallContainer);
        divideLine = findViewById(R.id.divideLine);
        tabLayout.setOnTabChangedListener(this);

        lowBatteryTipLayout = (LinearLayout)findViewById(R.id.llLowBatteryTip);
        closeLowBatteryTipView = (ImageView)findViewById(R.id.ivCloseLowBatteryTip);
        // Closing the tip only hides the layout. lowBatteryTipShown stays true, so later
        // showLowBatteryTip calls keep it hidden until hideLowBatteryTip resets the flag.
        closeLowBatteryTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowBatteryTipLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cancel does nothing. OK hands the activity and the uid to E911Manager to handle the
     * emergency-info step.
     */
    public void showE911Dialog(){
        DialogButtonListener buttonListener = new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                E911Manager.instance.handleE911Click(PlayerActivity.this, uid, null, 0);
            }
        };

        getHelper().showConfirmDialog(R.string.e911_fill_info, R.string.cancel, R.string.ok, buttonListener);
    }

    /**
     * Shows the tip once per shown/hidden cycle. A second call while the flag is set does nothing.
     */
    public void showLowBatteryTip(){
        if(!lowBatteryTipShown){
            lowBatteryTipShown = true;
            lowBatteryTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null-checks the layout because it can be called when initViews has not run, for example
     * after onCreate finished early.
     */
    public void hideLowBatteryTip(){
        lowBatteryTipShown = false;
        if(lowBatteryTipLayout != null){
            lowBatteryTipLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The left "go set" button reuses this activity's own intent, so its extras such as uid reach
     * CameraSettingActivity. The call changes that intent object in place, retargeting it and
     * adding fromPlayer. The right button only closes the dialog.
     */
    public void showStorageSettingDialog(){
        getHelper().showConfirmDialog(R.string.camera_w10_hint_storageSetting, R.string.system_goSet, R.string.system_got, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                Intent intent = getIntent();
                intent.setClass(getApplicationContext(), CameraSettingActivity.class);
                intent.putExtra("fromPlayer", true);
                startActivity(intent);
            }
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {

            }
        });
    }


    /**
     * Must run first in onCreate, since every later step uses uid and deviceInfo. deviceInfo is
     * null when the store has no device for the uid.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
        needPinCode = intent.getBooleanExtra("is_need_pin_code", false);
    }


    /**
     * Resumes only a connected player that is not active, and pauses only a connected player that
     * is active. Example: moving from the cloud tab (type 3) to the alarm tab (type 2) while
     * connected and inactive calls resumePlayback.
     */
    private void updatePlaybackForTab(TabLayout.TabItem tabItem) {
        // tabs shown in the small container keep the live player running; the cloud tab stops it
        if (tabItem.type == 0
                || tabItem.type == 1
                || tabItem.type == 2
                || tabItem.type == 5
                || tabItem.type == 7
                || tabItem.type == 8
                || tabItem.type == 6) {
            if (cameraPlayerFragment != null && cameraPlayerFragment.connected && !cameraPlayerFragment.isActive) {
                cameraPlayerFragment.resumePlayback();
            }
        } else {
            if (cameraPlayerFragment != null && cameraPlayerFragment.isActive && cameraPlayerFragment.connected) {
                // This uses pausePlayback2, not the pausePlayback that the public pausePlayback
                // method calls.
                cameraPlayerFragment.pausePlayback2();
            }
        }
    }

    /**
     * When the activity is recreated, the fragment manager restores fragments it held before,
     * while the fields here start out null again. Removing the restored fragments first stops
     * setupTabs from stacking new copies on top of them.
     */
    private void removeExistingFragments() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        AntsLog.d("PlayerActivity", "initView fragments:" + fragments);
        if (fragments != null && fragments.size() > 0) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            // Allowing state loss means this removal cannot throw if the state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needTransparent = true;
        // Keeps the display on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        readIntentExtras();
        // Without a stored device, no tabs or player can be built, so the screen closes before any
        // view setup.
        if (deviceInfo == null) {
            finish();
            return;
        }

        initViews();
        // This order is required: views first so tabLayout exists, stale fragments removed, then
        // tabs and the player added.
        removeExistingFragments();
        setupTabs();

        if(E911Manager.instance.isAlertInProgress()){
            showE911Dialog();
        }

        CloudRepository cloudRepository = CloudRepository.getInstance();
        DeviceCloudInfo myService=  cloudRepository.getDeviceCloudInfo(uid);



        // The storage prompt is shown only to owners of devices that support storage settings and
        // have cloud service in force. It appears once per device: for device id "abc", the key
        // "abc_show_alert" is set to true before the first dialog, so later visits skip it.
        if (myService != null && myService.isInService() && deviceInfo.supportStorageSetting() && deviceInfo.isOwner()){
            boolean isShow = PreferenceHelper.getInstance().getBoolean(deviceInfo.getDeviceId()+"_show_alert", false);
            if (!isShow){
                PreferenceHelper.getInstance().putBoolean(deviceInfo.getDeviceId()+"_show_alert", true);
                showStorageSettingDialog();
            }
        }

        // The same flag is passed to the player's arguments in setupTabs. Here it switches the
        // layout to full screen at once.
        if(getIntent().getBooleanExtra("FORCE_LANDSCAPE", false)){
            enterFullScreen();
        }

    }




    public RadioButton getTabButton(int tabType) {
        return tabLayout.getTabButton(tabType);
    }

    public boolean isPlaying() {
        return cameraPlayerFragment != null && cameraPlayerFragment.isPlaying();
    }

    public void resetPlayer() {
        if (cameraPlayerFragment != null)
            cameraPlayerFragment.resetPlayer();
    }

    /**
     * Returns -1 when there is no player fragment. onResume treats that same value from
     * seekPlayback as "camera offline".
     */
    public int getPositionForTime(long time) {
        return cameraPlayerFragment != null ? cameraPlayerFragment.seekPlayback(time) : -1;
    }

    public void showMessageAt(long time) {
        if (playerMessageFragment != null)
            playerMessageFragment.showMessageAt(time);
    }

    public void refreshPresets() {
        if (presetManageFragment != null)
            presetManageFragment.refreshPresets();
    }

    public void setDirectionControlEnabled(boolean enabled) {
        if (directionCtrlFragment != null)
            directionCtrlFragment.setControlEnabled(enabled);
    }

    @Override
    public void requestSnapshot(PhotoView.PhotoSnapCallback observer) {
        if (cameraPlayerFragment != null)
            cameraPlayerFragment.snapPhoto(observer);
    }

    public void startPlayback() {
        if (cameraPlayerFragment != null)
            cameraPlayerFragment.resumePlayback();
    }

    public void pausePlayback() {
        if (cameraPlayerFragment != null)
            cameraPlayerFragment.pausePlayback();
    }

    /**
     * Falls back to type 2, the alarm tab's type, when the tab bar has no current item.
     */
    public int getCurrentTabType() {
        TabLayout.TabItem tabItem = tabLayout.getCurrentTabItem();
        if (tabItem != null) {
            return tabItem.type;
        } else {
            return 2;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A nonzero alert_time seeks the player to that time on every resume. A result of -1 shows
        // the offline toast, -2 shows the no-SD toast, and any other result shows nothing.
        int alertTime = getIntent().getIntExtra("alert_time", 0);
        if (alertTime != 0) {
            int result = cameraPlayerFragment.seekPlayback(alertTime);
            switch (result) {
                case -1:
                    getHelper().showToast(getString(R.string.camera_hint_offline));
                    break;
                case -2:
                    getHelper().showToast(getString(R.string.storage_hint_noSD));
                    break;
            }
        }

        // Motion-magnification events are received on the main thread and tied to the scope from
        // getScopeProvider. They reach the player only while it is active.
        EventBus.getInstance().toObservable(MotionMagnificationEvent.class).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<MotionMagnificationEvent>autoDisposable(getScopeProvider())).subscribe(new Consumer<MotionMagnificationEvent>() {
            @Override
            public void accept(MotionMagnificationEvent event) throws Exception {
                if (cameraPlayerFragment != null && cameraPlayerFragment.isActive) {
                    cameraPlayerFragment.setMotionMagnifyEnabled(event.enable);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1002 with RESULT_OK. A missing or zero alert_time does
        // nothing.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            long alertTime = data.getLongExtra("alert_time", 0);
            if (alertTime != 0) {
                // The seek runs 1000 ms later on the activity's handler, with the same toast
                // handling for -1 and -2 as onResume.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int result = cameraPlayerFragment.seekPlayback(alertTime);
                        switch (result) {
                            case -1:
                                getHelper().showToast(getString(R.string.camera_hint_offline));
                                break;
                            case -2:
                                getHelper().showToast(getString(R.string.storage_hint_noSD));
                                break;
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back does not close the screen. It requests portrait orientation
        // instead.
        if(isFullScreen){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            // Passive devices are logged out on leaving, unless AppUtils says the connection
            // should be kept.
            if(!AppUtils.shouldKeepDeviceConnected() && deviceInfo != null && deviceInfo.isPassiveDevice()) {//被动设备直接退出登出设备
                CameraFactory.logoutDevice(deviceInfo.uid);
            }
            super.onBackPressed();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gives the full-screen layout, and any other orientation restores the tab bar,
        // small panel and divider.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            enterFullScreen();
        }else{
            exitFullScreen();
        }
    }

    @Override
    public void onTabChanged(TabLayout tabLayout, TabLayout.TabItem tabItem, int position) {
        AntsLog.d("PlayerActivity", "onTabChanged ");
        // Playback is adjusted before the tab's fragment is shown, so the cloud tab pauses the
        // live player before its own video appears.
        updatePlaybackForTab(tabItem);
        switch (tabItem.type) {
            case 1:
                if (presetManageFragment == null) {
                    presetManageFragment = PresetManageFragment.newInstance(uid);
                }
                showFragment(presetManageFragment, R.id.smallContainer);
                StatisticHelper.onPlayerTabClick(this, StatisticHelper.PlayerTabClickEvent.PRESET_TAB);
                break;
            case 0:
                boolean owner = true;
                // Owner means shareType 0. Non-owners get a view-only direction control, and that
                // choice is fixed when the fragment is first created.
                if (deviceInfo.shareType == 0) { // 拥有者
                    owner = true;
                } else { // 非拥有者
                    owner = false;
                }
                if (directionCtrlFragment == null) {
                    boolean viewOnly = !owner;
                    directionCtrlFragment = DirectionCtrlFragment.newInstance(uid, viewOnly);
                }
                showFragment(directionCtrlFragment, R.id.smallContainer);
                StatisticHelper.onPlayerTabClick(this, StatisticHelper.PlayerTabClickEvent.CONTROL_TAB);
                break;
            case 2:
                if (playerMessageFragment == null) {
                    playerMessageFragment = PlayerMessageFragment.newInstance(uid);
                }
                showFragment(playerMessageFragment, R.id.smallContainer);
                StatisticHelper.onPlayerTabClick(this, StatisticHelper.PlayerTabClickEvent.MESSAGE_TAB);
                break;
            case 3:
                CloudRepository cloudRepository = CloudRepository.getInstance();
                ServiceOrder myService=  cloudRepository.getDeviceCloudInfo(deviceInfo.uid);

                // The service state is read on each selection. An active service shows cloud
                // video, and anything else shows the cloud purchase/overview fragment. Both go
                // into the big container, and each instance is cached once made.
                if (myService != null && myService.isInService()){
                if (cloudVideoFragment == null) {
                    cloudVideoFragment = CloudVideoFragment.newInstanceWithoutSeek(deviceInfo.uid, deviceInfo.deviceModel, needPinCode, false, AppUrlConfig.getServerUrl(), null);
                }
                showFragment(cloudVideoFragment, R.id.bigContainer);
                }else {
                    if (cloudMyFragment == null){
                        cloudMyFragment = CloudMyFragment.newInstance(deviceInfo.uid, deviceInfo.nickName,needPinCode);
                    }
                    showFragment(cloudMyFragment, R.id.bigContainer);
                }
                StatisticHelper.onPlayerTabClick(this, StatisticHelper.PlayerTabClickEvent.CLOUD_TAB);
                break;
            case 5:
                if (timelapsedSettingFragment == null) {
                    timelapsedSettingFragment = TimelapsedSettingFragment.newInstance(uid);
                }
                showFragment(timelapsedSettingFragment, R.id.smallContainer);
                StatisticHelper.onPlayerTabClick(this, StatisticHelper.PlayerTabClickEvent.TIMELAPSED_TAB);
                break;
            case 6:
                if (sceneFragment == null) {
                    sceneFragment = SceneFragment.newInstance(deviceInfo.uid);
                }
                showFragment(sceneFragment, R.id.smallContainer);

                break;
            case 7:
                if (babyControllerFragment == null) {
                    babyControllerFragment = BabyControllerFragment.Companion.getInstance(deviceInfo.uid);
                }
                showFragment(babyControllerFragment, R.id.smallContainer);
                StatisticHelper.onPlayerTabClick(this, StatisticHelper.PlayerTabClickEvent.BABY_TAB);
                break;
            case 8:
                if (voiceResponseListFragment == null) {
                    voiceResponseListFragment = VoiceResponseListFragment.Companion.newInstance(deviceInfo.uid);
                }
                showFragment(voiceResponseListFragment, R.id.smallContainer);
                break;
        }
    }

    /**
     * Flips only the tab bar. It leaves isFullScreen and the other panels as they are, and
     * exitFullScreen makes the bar visible again.
     */
    public void toggleTabBarVisibility() {
        if (tabLayout.getVisibility() == View.VISIBLE) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 3 while the screen plays an alert (opened with an alert_time), 0 for the live view. */
    @Override
    public int getPlayerMode() {
        return getIntent().hasExtra("alert_time") ? 3 : 0;
    }

    /**
     * The stored device is reloaded first, so the fragments refreshed after it see the same state.
     */
    @Override
    public void onDeviceInfoUpdated() {
        reloadSettings();
        // the pan-tilt panels of the control and preset tabs take the camera's device info
        if (directionCtrlFragment != null) directionCtrlFragment.onDeviceInfoReceived();
        refreshPresets();
    }

    /** The message tab follows the time being played back. */
    @Override
    public void setPlayTime(long time) {
        showMessageAt(time);
    }

    /**
     * Selecting a point on the progress bar moves the message list the same way playback time
     * does.
     */
    @Override
    public void onProgressSelected(long time) {
        showMessageAt(time);
    }

    /**
     * Reports the tab type, not the tab position, with 2 when no tab is current.
     */
    @Override
    public int getCurrentPage() {
        return getCurrentTabType();
    }

    /** The stored device again, as the settings and the player last wrote it. */
    @Override
    public void reloadSettings() {
        // When the store has no entry, the current deviceInfo is kept, so this method never sets
        // it to null.
        DeviceInfo stored = DeviceManager.getInstance().getDeviceByUid(uid);
        if (stored != null) {
            deviceInfo = stored;
        }
    }
}
