/*
 * Shows and edits a camera's video backup settings: whether backup is on, which disk it goes to
 * (router or mobile), the recording resolution and the retention period. Loading takes one of two
 * paths. One path makes a single WarnModeRequester request. The other runs two requests together,
 * the server-side device record from DeviceManager and a video-backup command sent to the camera
 * over its P2P connection, and applyBackupInfo merges them once both have arrived. After loading,
 * the four settings are copied into the original* fields, and the row clicks edit backupInfo in
 * place. Leaving the screen compares backupInfo against those originals. It then finishes, saves
 * through the same path that loaded, or first asks for confirmation when the retention period was
 * shortened.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.VideoBackupInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Handles clicks for every row through the base class's onClick override, and also listens to the
 * backup toggle switch directly.
 */
public class CameraVideoBackupActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {
    private String TAG = "CameraVideoBackupActivity";
    /**
     * Snapshot of the four settings as loaded. onNavigationIconClick compares against it to decide
     * whether anything must be saved, and the cancel button of the save dialog restores disk,
     * resolution and period from it.
     */
    private int originalEnable = 0;
    private int originalResolution = 0;
    private int originalPeriod = 0;
    private int originalDisk = 0;
    /**
     * Working copy that the rows edit. It stays null until loading succeeds, and while it is null
     * the back action just closes the screen.
     */
    private VideoBackupInfo backupInfo;
    /**
     * Legacy-path server record. Its routerBackup block supplies the initial settings and is
     * written back, modified, when saving.
     */
    private ServerDeviceInfo serverDeviceInfo;
    private DeviceInfo deviceInfo;
    /**
     * Legacy-path camera reply. It feeds VideoBackupInfo.applyResponse, which fills the storage
     * status fields that the server record does not carry.
     */
    private AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp videoBackupResp;
    /**
     * Drives the legacy-path connection timeout. It is cancelled on a camera result, on a camera
     * error, on timeout and in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Ticks left before the camera command is treated as timed out. It drops to -1 once the
     * timeout has fired, and onResult checks for that.
     */
    private int timeoutCountdown = 18;
    /**
     * Scheduled with no delay and a 1000 ms period, so it first sees 18, then 17, and so on. On
     * the tick that sees 0 (about 18 seconds in) it cancels the timer, drops the legacy loading
     * indicator and shows the not-found layout. It then decrements to -1.
     */
    TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the view changes and the counter update
            // are posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check runs before the decrement, so the tick that reads 0 still triggers
                    // the timeout, and the value left afterwards is -1.
                    if (timeoutCountdown < 1) {
                        timer.cancel();
                        dismissLoading(2);
                        routerSwitchLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    }
                    AntsLog.d(TAG, "TimerTask timeOut=" + timeoutCountdown);
                    timeoutCountdown--;
                }
            });
        }
    };

    private LabelLayout routerSwitchLayout, routerDiskLayout, mobileDiskLayout, hdLayout, sdLayout, dayLayout, weekLayout, monthLayout, unlimitedLayout;
    private ImageView routerImage, routerDiskIcon, mobileDiskIcon, hdIcon, sdIcon, dayIcon, weekIcon, monthIcon, unlimitedIcon;
    private TextView routerDes1, routerDes2, cannotBackupText, routerDiskTitle, mobileDiskTitle, hdTitle, sdTitle, freeSpaceText, tutorialText;
    private ScrollView scrollView;
    private LinearLayout routerBackupLayout, resolutionLayout, notFoundLayout;
    private zjSwitch backupSwitch;
    private String uid;

    /**
     * Picks the router disk only when it is selected (backupDisk 0) and reports a nonzero total.
     * Otherwise it falls back to the mobile disk, including the case where router is selected but
     * has no disk. Sizes are multiplied by 1024*1024 as longs before formatting, so a stored free
     * value of 2048 becomes 2,147,483,648 bytes.
     */
    private void showFreeSpaceHint(VideoBackupInfo videoBackupInfo) {
        long freeSpace = 0;
        long totalSpace = 0;
        if((videoBackupInfo.backupDisk == 0) && 0 != videoBackupInfo.routerDiskTotal){
            freeSpace = videoBackupInfo.routerDiskFree;
            totalSpace = videoBackupInfo.routerDiskTotal;
        }else{
            freeSpace = videoBackupInfo.mobileDiskFree;
            totalSpace = videoBackupInfo.mobileDiskTotal;
        }
        freeSpaceText.setText(Html.fromHtml(String.format(getString(R.string.storage_freeSpaceHint), Formatter.formatFileSize(CameraVideoBackupActivity.this, freeSpace * 1024 * 1024), Formatter.formatFileSize(CameraVideoBackupActivity.this, totalSpace * 1024 * 1024))));
    }

    /**
     * Reached only when the switch is being turned on. If the cached cloud info shows cloud
     * storage both open and in service, the switch is forced back off and a tip is shown instead.
     * If no cloud info is cached for this uid, enabling is refused with a network message. Only in
     * the remaining case do the settings panel and backupInfo.backupEnable follow the requested
     * state.
     */
    private void applyBackupSwitch(boolean isEnable) {
        DeviceCloudInfo deviceCloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(uid);
        if (deviceCloudInfo != null) {
            if (deviceCloudInfo.isOpenCloud() && deviceCloudInfo.isInService()) {
                backupSwitch.setChecked(false);
                showTipDialog( R.string.storage_cloudHint);
            }else {
                if (isEnable) {
                    routerBackupLayout.setVisibility(View.VISIBLE);
                } else {
                    routerBackupLayout.setVisibility(View.GONE);
                }
                backupSwitch.setChecked(isEnable);
                backupInfo.backupEnable = isEnable ? 1 : 0;
            }
        }else{
            backupSwitch.setChecked(false);
            getHelper().showMessage( R.string.network_failed_getInfo);
        }
    }

    /**
     * The loading indicator ids keep the spinners apart: 1 for the settings request and 2 for the
     * legacy camera command. Each is dismissed on its own callbacks. Any failure hides the switch
     * row and shows the not-found layout instead of settings.
     */
    private void loadBackupData() {
        if (deviceInfo.isNewBackupApi()) {
            showLoading(1);
            // Success replaces backupInfo wholesale with the server's copy. applyBackupInfo then
            // snapshots the originals and draws the views.
            WarnModeRequester.getInstance(deviceInfo.isNewBackupApi()).getVideoBackupInfo(deviceInfo.did, new ResultCallback<VideoBackupInfo>() {
                @Override
                public void onFailure(int errorCode, Bundle requestArgs) {
                    dismissLoading(1);
                    routerSwitchLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, VideoBackupInfo videoBackupInfo) {
                    dismissLoading(1);
                    backupInfo = videoBackupInfo;
                    applyBackupInfo();
                }
            });
        } else {
            showLoading(1);
            // Legacy path. The server record and the camera reply arrive independently, and each
            // stores its part and calls applyBackupInfo. Because applyBackupInfo does nothing
            // until both parts are present, the order of arrival does not matter.
            DeviceManager.getInstance().fetchDeviceInfoByUid(uid).subscribe(new SafeResponseCallback<ServerDeviceInfo>() {
                @Override
                public void onSafeResponse(ServerDeviceInfo info) {
                    dismissLoading(1);
                    serverDeviceInfo = info;
                    applyBackupInfo();
                }

                @Override
                public void onSafeFailure(OkHttpException error) {
                    dismissLoading(1);
                    routerSwitchLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
            });
            // The countdown starts before the connection is opened, so the 18 seconds cover
            // connecting as well as the command itself.
            showLoading(2);
            timer.schedule(timeoutTask, 0, 1000);
            AntsCamera antsCamera = CameraFactory.getAntsCamera(deviceInfo.toP2PDevice());
            // The connection is opened before the command is requested on the same camera object's
            // command helper.
            antsCamera.connect();
            antsCamera.getCommandHelper().getVideoBackup(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp data) {
                    // Cancelling first stops any later tick from switching the screen to not-found
                    // after a real result has arrived.
                    timer.cancel();
                    dismissLoading(2);
                    videoBackupResp = data;
                    // After a timeout the countdown is -1, so a late reply is stored but does not
                    // redraw a screen that already shows not-found.
                    if(timeoutCountdown >= 0) {
                        applyBackupInfo();
                    }
                }

                @Override
                public void onError(int errCode) {
                    // A camera error ends the countdown the same way a timeout would, but it shows
                    // the not-found layout immediately.
                    timer.cancel();
                    dismissLoading(2);
                    routerSwitchLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The originals are captured before refreshViews runs. refreshViews can then rewrite
     * backupInfo.backupDisk to match which disks are usable, and such an adjustment differs from
     * originalDisk, so it counts as a change when leaving.
     */
    private void applyBackupInfo() {
        if (deviceInfo.isNewBackupDevice()) {
            // The branch is chosen by isNewBackupDevice, while loadBackupData chose its request by
            // isNewBackupApi, so which fields are populated depends on both flags.
            if (null != backupInfo) {
                originalEnable = backupInfo.backupEnable;
                originalResolution = backupInfo.resolution;
                originalPeriod = backupInfo.backupPeriod;
                originalDisk = backupInfo.backupDisk;
                refreshViews();
            }
        } else {
            // Requires the server record, its routerBackup block and the camera reply together.
            // The first of the two legacy callbacks to arrive therefore returns here without
            // effect.
            if (null != serverDeviceInfo && null != serverDeviceInfo.routerBackup && null != videoBackupResp) {
                backupInfo = new VideoBackupInfo();
                // Storage status comes from the camera reply, and the four user settings below are
                // then overridden from the server record.
                backupInfo.applyResponse(videoBackupResp);
                backupInfo.backupEnable = serverDeviceInfo.routerBackup.enable;
                backupInfo.resolution = serverDeviceInfo.routerBackup.resolution;
                backupInfo.backupPeriod = serverDeviceInfo.routerBackup.period;
                backupInfo.backupDisk = serverDeviceInfo.routerBackup.disk;
                originalEnable = backupInfo.backupEnable;
                originalResolution = backupInfo.resolution;
                originalPeriod = backupInfo.backupPeriod;
                originalDisk = backupInfo.backupDisk;
                refreshViews();
            }
        }

    }

    /**
     * Redraws from backupInfo through a decision tree. The SD card status must be 1, otherwise the
     * no-SD page is shown. The router status must be nonzero, otherwise the router-failure page is
     * shown. After that, the result depends on which disks report a size and how much space they
     * have free. Free sizes are divided by 1024 with integer division. Under 5 blocks choosing a
     * disk when backup is off, and under 1 triggers a warning when backup is already on. For
     * example, a free value of 5119 gives 4 (too little) and 5120 gives 5 (enough).
     */
    private void refreshViews() {
        AntsLog.d(TAG, "initViewData " + backupInfo.toString());
        if (backupInfo.sdCardStatus == 1) {
            // Storage titles and row enablement are set before the branches, so the
            // branch-specific titles and disabling below override them.
            if (backupInfo.routerStatus != 0) {
                showStorageInfo(backupInfo);
                updateDiskEnabled(backupInfo);
                // Only 0 and 1 are handled. Any other value leaves the switch and panel visibility
                // as they were.
                if (backupInfo.backupEnable == 0) {
                    backupSwitch.setChecked(false);
                    scrollView.setVisibility(View.VISIBLE);
                    routerSwitchLayout.setVisibility(View.VISIBLE);
                    routerBackupLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.GONE);
                } else if (backupInfo.backupEnable == 1) {
                    backupSwitch.setChecked(true);
                    routerBackupLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    routerSwitchLayout.setVisibility(View.VISIBLE);
                }
                // With neither disk reporting a size, only the not-found page is shown. The disk,
                // resolution and period selections are not applied in this case.
                if (backupInfo.routerDiskTotal == 0 && backupInfo.mobileDiskTotal == 0) {
                    routerImage.setBackgroundResource(R.drawable.hdd);
                    routerDes1.setText(R.string.cameraSetting_backup_hint_unableMIRouter);
                    routerDes2.setVisibility(View.VISIBLE);
                    routerDes2.setText(R.string.cameraSetting_backup_miRouter_hint_update);
                    cannotBackupText.setVisibility(View.VISIBLE);
                    routerSwitchLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    // Both disks present. With backup off, a default disk is chosen from free
                    // space. If both are short, the no-space page is shown. For example, router
                    // 4000 (/1024 = 3) and mobile 8000 (/1024 = 7) land in the next branch, which
                    // selects mobile (1) and disables the router row.
                    if (backupInfo.routerDiskTotal != 0 && backupInfo.mobileDiskTotal != 0) {
                        if (backupInfo.routerDiskFree / 1024 < 5 && backupInfo.mobileDiskFree / 1024 < 5) {
                            if (backupInfo.backupEnable == 0) {
                                routerImage.setBackgroundResource(R.drawable.hdd);
                                routerDes1.setText(R.string.storage_hint_noSpace);
                                routerDes2.setVisibility(View.INVISIBLE);
                                cannotBackupText.setVisibility(View.VISIBLE);
                                routerSwitchLayout.setVisibility(View.GONE);
                                scrollView.setVisibility(View.GONE);
                                notFoundLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (backupInfo.routerDiskFree / 1024 < 5 && backupInfo.mobileDiskFree / 1024 >= 5) {
                            if (backupInfo.backupEnable == 0) {
                                backupInfo.backupDisk = 1;
                                routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backupRouter_insufficientSpace))));
                                routerDiskLayout.setEnabled(false);
                            }
                        } else if (backupInfo.routerDiskFree / 1024 >= 5) {
                            if (backupInfo.backupEnable == 0) {
                                backupInfo.backupDisk = 0;
                                if (backupInfo.mobileDiskFree / 1024 < 5) {
                                    mobileDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backup_hintMobileDisk02))));
                                    mobileDiskLayout.setEnabled(false);
                                }
                            }
                        }
                        // With backup already on, the stored disk is kept. It gets a warning
                        // dialog and the can't-check icon if under 1, and the other disk's row is
                        // disabled if it is under 5.
                        if (backupInfo.backupEnable == 1) {
                            if (backupInfo.backupDisk == 0) {
                                if (backupInfo.routerDiskFree / 1024 < 1) {
                                    routerDiskLayout.setEnabled(false);
                                    routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backupRouter_insufficientSpace))));
                                    showTipDialog(R.string.storage_hint_noSpaceRouterDisk);
                                    Drawable disableDrawable = ContextCompat.getDrawable(CameraVideoBackupActivity.this, R.drawable.ic_can_not_checked);
                                    routerDiskIcon.setImageDrawable(disableDrawable);
                                }
                                if (backupInfo.mobileDiskFree / 1024 < 5) {
                                    mobileDiskLayout.setEnabled(false);
                                    mobileDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backup_hintMobileDisk02))));
                                }
                            } else {
                                if (backupInfo.mobileDiskFree / 1024 < 1) {
                                    mobileDiskLayout.setEnabled(false);
                                    mobileDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backup_hintMobileDisk02))));
                                    showTipDialog(R.string.storage_hint_noSpaceMoveDisk);
                                    Drawable disableDrawable = ContextCompat.getDrawable(CameraVideoBackupActivity.this, R.drawable.ic_can_not_checked);
                                    mobileDiskIcon.setImageDrawable(disableDrawable);
                                }
                                if (backupInfo.routerDiskFree / 1024 < 5) {
                                    routerDiskLayout.setEnabled(false);
                                    routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backupRouter_insufficientSpace))));
                                }
                            }
                        }
                    }
                    // Only the router disk reports a size. Below 5 with backup off, the no-space
                    // page is shown. With backup on, the router is flagged only if it is under 1,
                    // and a stored mobile choice gets the can't-check icon.
                    if (backupInfo.routerDiskTotal != 0 && backupInfo.mobileDiskTotal == 0) {
                        if (backupInfo.routerDiskFree / 1024 < 5) {
                            if (backupInfo.backupEnable == 0) {
                                routerImage.setBackgroundResource(R.drawable.hdd);
                                routerDes1.setText(R.string.storage_hint_noSpace2);
                                routerDes2.setVisibility(View.INVISIBLE);
                                cannotBackupText.setVisibility(View.VISIBLE);
                                routerSwitchLayout.setVisibility(View.GONE);
                                scrollView.setVisibility(View.GONE);
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else if (backupInfo.backupDisk == 0) {
                                if (backupInfo.routerDiskFree / 1024 < 1) {
                                    showTipDialog(R.string.storage_hint_noSpaceRouterDisk);
                                    routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backupRouter_insufficientSpace))));
                                    routerDiskLayout.setEnabled(false);
                                    Drawable disableDrawable = ContextCompat.getDrawable(CameraVideoBackupActivity.this, R.drawable.ic_can_not_checked);
                                    routerDiskIcon.setImageDrawable(disableDrawable);
                                }
                            } else {
                                if (backupInfo.routerDiskFree / 1024 < 5) {
                                    routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backupRouter_insufficientSpace))));
                                    routerDiskLayout.setEnabled(false);
                                }
                                Drawable disableDrawable = ContextCompat.getDrawable(CameraVideoBackupActivity.this, R.drawable.ic_can_not_checked);
                                mobileDiskIcon.setImageDrawable(disableDrawable);
                                mobileDiskLayout.setEnabled(false);
                            }
                        } else {
                            mobileDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_mobileDisk))));
                            mobileDiskLayout.setEnabled(false);
                            if(backupInfo.backupEnable == 1 && backupInfo.backupDisk == 1){
                                Drawable disableDrawable = ContextCompat.getDrawable(CameraVideoBackupActivity.this, R.drawable.ic_can_not_checked);
                                mobileDiskIcon.setImageDrawable(disableDrawable);
                            }else{
                                backupInfo.backupDisk = 0;
                            }
                        }
                    }
                    // Mirror of the router-only case, for when only the mobile disk reports a
                    // size. The roles of the two disks and their codes 0 and 1 are swapped.
                    if (backupInfo.routerDiskTotal == 0 && backupInfo.mobileDiskTotal != 0) {
                        if (backupInfo.mobileDiskFree / 1024 < 5) {
                            if (backupInfo.backupEnable == 0) {
                                routerImage.setBackgroundResource(R.drawable.hdd);
                                routerDes1.setText(R.string.storage_hint_noSpace);
                                routerDes2.setVisibility(View.INVISIBLE);
                                cannotBackupText.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                routerSwitchLayout.setVisibility(View.GONE);
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else if (backupInfo.mobileDiskFree / 1024 < 1) {
                                showTipDialog(R.string.storage_hint_noSpaceMoveDisk);
                                mobileDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backup_hintMobileDisk02))));
                                Drawable disableDrawable = ContextCompat.getDrawable(CameraVideoBackupActivity.this, R.drawable.ic_can_not_checked);
                                mobileDiskIcon.setImageDrawable(disableDrawable);
                                mobileDiskLayout.setEnabled(false);
                            }
                        } else {
                            routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_router))));
                            routerDiskLayout.setEnabled(false);
                            if (backupInfo.backupEnable == 1 && backupInfo.backupDisk == 0) {
                                Drawable disableDrawable = ContextCompat.getDrawable(CameraVideoBackupActivity.this, R.drawable.ic_can_not_checked);
                                routerDiskIcon.setImageDrawable(disableDrawable);
                            } else {
                                backupInfo.backupDisk = 1;
                            }
                        }
                    }
                    // The selections are applied after all the adjustments above, so the icons
                    // reflect the final values. setBackupDisk also refreshes the free-space hint
                    // for the chosen disk.
                    setBackupDisk(backupInfo.backupDisk);
                    setBackupResolution(backupInfo.resolution);
                    setBackupPeriod(backupInfo.backupPeriod);
                    // The resolution section is hidden in every branch that reaches here, even
                    // though its selection is still applied just above.
                    resolutionLayout.setVisibility(View.GONE);
                }
                // Runs for any nonzero router status, including the no-disk page, so the hint
                // always reflects the current backupDisk.
                showFreeSpaceHint(backupInfo);
            } else {
                routerImage.setBackgroundResource(R.drawable.router);
                routerDes1.setText(R.string.cameraSetting_backup_MI_failed);
                routerDes2.setVisibility(View.INVISIBLE);
                cannotBackupText.setVisibility(View.VISIBLE);
                routerSwitchLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        } else {
            routerImage.setBackgroundResource(R.drawable.sd);
            routerDes1.setText(R.string.storage_hint_noSD);
            routerDes2.setVisibility(View.INVISIBLE);
            cannotBackupText.setVisibility(View.VISIBLE);
            routerSwitchLayout.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When a disk reports a size, its row title shows free and total space, scaled from stored
     * units by 1024*1024. Otherwise the row gets a plain label. The resolution and period titles
     * are fixed hint strings.
     */
    private void showStorageInfo(VideoBackupInfo videoBackupInfo) {
        if (videoBackupInfo.routerDiskTotal != 0) {
            routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backupRouter_usableSpace), Formatter.formatFileSize(CameraVideoBackupActivity.this, videoBackupInfo.routerDiskFree * 1024 * 1024), Formatter.formatFileSize(CameraVideoBackupActivity.this, videoBackupInfo.routerDiskTotal * 1024 * 1024))));
        } else {
            routerDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_router))));
        }
        if (videoBackupInfo.mobileDiskTotal != 0) {
            mobileDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_backup_hintMobileDisk01), Formatter.formatFileSize(CameraVideoBackupActivity.this, videoBackupInfo.mobileDiskFree * 1024 * 1024), Formatter.formatFileSize(CameraVideoBackupActivity.this, videoBackupInfo.mobileDiskTotal * 1024 * 1024))));
        } else {
            mobileDiskTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_mobileDisk))));
        }
        hdTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_videoHDHint))));
        sdTitle.setText(Html.fromHtml(String.format(getString(R.string.storage_videoSDHint))));
        dayLayout.getTitleView().setText(Html.fromHtml(String.format(getString(R.string.storage_hint_noSpaceDay))));
        weekLayout.getTitleView().setText(Html.fromHtml(String.format(getString(R.string.storage_hint_noSpaceWeek))));
        monthLayout.getTitleView().setText(Html.fromHtml(String.format(getString(R.string.storage_hint_noSpaceMonth))));
    }

    /**
     * The switch, titles and icons are child views obtained from the LabelLayout rows. The rows
     * must therefore be found first, and all of this must happen before bindListeners and
     * loadBackupData touch these fields.
     */
    private void initView() {
        routerSwitchLayout = findView(R.id.llRouterBackupSwitch);
        routerDiskLayout = findView(R.id.llDiskRouter);
        mobileDiskLayout = findView(R.id.llDiskMobile);
        hdLayout = findView(R.id.llDiskBackupHD);
        sdLayout = findView(R.id.llDiskBackupSD);
        dayLayout = findView(R.id.llDiskBackupDay);
        weekLayout = findView(R.id.llDiskBackupWeek);
        monthLayout = findView(R.id.llDiskBackupMonth);
        unlimitedLayout = findView(R.id.llDiskBackupUnlimited);
        scrollView = findView(R.id.svRouterBackupLayout);
        routerBackupLayout = findView(R.id.llRouterBackupLayout);
        resolutionLayout = findView(R.id.llResolutionSetting);
        TextView resultTitle = findView(R.id.tvResolutionTitle);
        routerImage = findView(R.id.ivRouter);
        routerDes1 = findView(R.id.tvRouterDes1);
        routerDes2 = findView(R.id.tvRouterDes2);
        cannotBackupText = findView(R.id.tvCameraVideoCanNotBackup);
        notFoundLayout = findView(R.id.llNotFind);
        freeSpaceText = findView(R.id.tvRouterSpace);
        backupSwitch = (zjSwitch) routerSwitchLayout.getIndicatorView();
        routerDiskTitle = routerDiskLayout.getTitleView();
        mobileDiskTitle = mobileDiskLayout.getTitleView();
        hdTitle = hdLayout.getTitleView();
        sdTitle = sdLayout.getTitleView();
        routerDiskIcon = routerDiskLayout.getIconView();
        mobileDiskIcon = mobileDiskLayout.getIconView();
        hdIcon = hdLayout.getIconView();
        sdIcon = sdLayout.getIconView();
        dayIcon = dayLayout.getIconView();
        weekIcon = weekLayout.getIconView();
        monthIcon = monthLayout.getIconView();
        unlimitedIcon = unlimitedLayout.getIconView();
        tutorialText = findView(R.id.tvVideoBackupCheckTutorial);
    }

    /**
     * Codes 0 to 3 are day, week, month and unlimited, as mapped in onClick. The chosen option is
     * the one whose icon is disabled, and all the others are enabled. Any other code leaves the
     * icons unchanged but is still stored.
     */
    private void setBackupPeriod(int type) {
        if (type == 0) {
            dayIcon.setEnabled(false);
            weekIcon.setEnabled(true);
            monthIcon.setEnabled(true);
            unlimitedIcon.setEnabled(true);
        } else if (type == 1) {
            dayIcon.setEnabled(true);
            weekIcon.setEnabled(false);
            monthIcon.setEnabled(true);
            unlimitedIcon.setEnabled(true);
        } else if (type == 2) {
            dayIcon.setEnabled(true);
            weekIcon.setEnabled(true);
            monthIcon.setEnabled(false);
            unlimitedIcon.setEnabled(true);
        } else if (type == 3) {
            dayIcon.setEnabled(true);
            weekIcon.setEnabled(true);
            monthIcon.setEnabled(true);
            unlimitedIcon.setEnabled(false);
        }
        backupInfo.backupPeriod = type;
    }

    /**
     * Code 0 is the router disk and 1 is the mobile disk. The chosen one's icon is disabled. The
     * free-space hint is recomputed because it depends on the selected disk.
     */
    private void setBackupDisk(int type) {
        if (type == 0) {
            routerDiskIcon.setEnabled(false);
            mobileDiskIcon.setEnabled(true);
        } else if (type == 1) {
            routerDiskIcon.setEnabled(true);
            mobileDiskIcon.setEnabled(false);
        }
        backupInfo.backupDisk = type;
        showFreeSpaceHint(backupInfo);
    }

    /**
     * Code 0 is HD and 1 is SD. As with the other selectors, the chosen option's icon is the
     * disabled one.
     */
    private void setBackupResolution(int type) {
        if (type == 0) {
            hdIcon.setEnabled(false);
            sdIcon.setEnabled(true);
        } else if (type == 1) {
            hdIcon.setEnabled(true);
            sdIcon.setEnabled(false);
        }
        backupInfo.resolution = type;
    }

    /**
     * A disk row is clickable only when that disk reports a nonzero total. refreshViews may
     * disable rows further afterwards.
     */
    private void updateDiskEnabled(VideoBackupInfo backupInfo) {
        if (backupInfo.routerDiskTotal == 0) {
            routerDiskLayout.setEnabled(false);
        } else {
            routerDiskLayout.setEnabled(true);
        }
        if (backupInfo.mobileDiskTotal == 0) {
            mobileDiskLayout.setEnabled(false);
        } else {
            mobileDiskLayout.setEnabled(true);
        }
    }

    /**
     * Every row reports to this activity's onClick, and the switch reports separately to
     * onSwitchChanged.
     */
    private void bindListeners() {
        routerSwitchLayout.setOnClickListener(this);
        routerDiskLayout.setOnClickListener(this);
        mobileDiskLayout.setOnClickListener(this);
        hdLayout.setOnClickListener(this);
        sdLayout.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        unlimitedLayout.setOnClickListener(this);
        backupSwitch.setOnSwitchChangedListener(this);
        tutorialText.setOnClickListener(this);
        cannotBackupText.setOnClickListener(this);
    }

    /**
     * The left (cancel) button puts period, disk and resolution back to their loaded values and
     * keeps the screen open. The enable state is not restored here. The right button saves, which
     * closes the screen.
     */
    public void showSaveConfirmDialog(int tipsId) {
        getHelper().showConfirmDialog(tipsId, R.string.cancel, R.string.ok, true, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment) {
                setBackupPeriod(originalPeriod);
                setBackupDisk(originalDisk);
                setBackupResolution(originalResolution);
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment) {
                saveBackupConfig();
            }
        });
    }

    /**
     * A single OK button with no listener, so the dialog just closes.
     */
    public void showTipDialog(int tipsId) {
        getHelper().showTwoButtonDialogWithOptions(tipsId, R.string.ok, true, null);
    }

    /**
     * Whatever the outcome, a save that is actually sent closes the screen, and a failure shows a
     * message first. If the needed data was never loaded, nothing is sent and the screen stays
     * open.
     */
    public void saveBackupConfig() {
        if (deviceInfo.isNewBackupApi()) {
            if (backupInfo != null) {
                showLoading(3);
                WarnModeRequester.getInstance(deviceInfo.isNewBackupApi()).setVideoBackupInfo(deviceInfo.did, backupInfo, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int errorCode, Bundle requestArgs) {
                        dismissLoading(3);
                        getHelper().showMessage( R.string.save_failed);
                        finish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Boolean aBoolean) {
                        dismissLoading(3);
                        finish();
                    }
                });
            }
        } else {
            if (null != serverDeviceInfo && null != serverDeviceInfo.routerBackup) {
                // The edited settings are copied back into the same server record that was loaded,
                // and the whole record is uploaded.
                serverDeviceInfo.routerBackup.enable = backupInfo.backupEnable;
                serverDeviceInfo.routerBackup.resolution = backupInfo.resolution;
                serverDeviceInfo.routerBackup.period = backupInfo.backupPeriod;
                serverDeviceInfo.routerBackup.disk = backupInfo.backupDisk;
                AntsLog.d(TAG, "mServerDeviceInfoRouterBackup.mEnable=" + serverDeviceInfo.routerBackup.enable);
                showLoading(3);
                DeviceManager.getInstance().setDeviceInfo(serverDeviceInfo).subscribe(new SafeResponseCallback<JSONObject>() {
                    @Override
                    public void onSafeFailure(OkHttpException error) {
                        dismissLoading(3);
                        getHelper().showMessage( R.string.save_failed);
                        finish();
                    }
                    @Override
                    public void onSafeResponse(JSONObject response) {
                        dismissLoading(3);
                        // Only after a successful upload is a device sync requested for this uid.
                        DeviceManager.getInstance().triggerDeviceSync(uid);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * The system back button goes through the same compare-and-save flow as the toolbar back icon.
     */
    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    /**
     * Maps each row to the numeric codes used by the setBackup* methods. The selection is only
     * changed locally here, and saving happens when leaving the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llRouterBackupSwitch:
                // Tapping the whole switch row flips the state by passing the inverse of the
                // current checked state, so the cloud check in applyBackupSwitch still applies.
                onSwitchChanged(backupSwitch, !backupSwitch.isChecked());
                break;
            case R.id.llDiskRouter:
                setBackupDisk(0);
                break;
            case R.id.llDiskMobile:
                setBackupDisk(1);
                break;
            case R.id.llDiskBackupHD:
                setBackupResolution(0);
                break;
            case R.id.llDiskBackupSD:
                setBackupResolution(1);
                break;
            case R.id.llDiskBackupDay:
                setBackupPeriod(0);
                break;
            case R.id.llDiskBackupWeek:
                setBackupPeriod(1);
                break;
            case R.id.llDiskBackupMonth:
                setBackupPeriod(2);
                break;
            case R.id.llDiskBackupUnlimited:
                setBackupPeriod(3);
                break;
            case R.id.tvVideoBackupCheckTutorial:
                Intent intent = new Intent(CameraVideoBackupActivity.this, CameraVideoBackupCheckTutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.tvCameraVideoCanNotBackup:
                // Opens a help page in the in-app web view, with an empty title.
                WebViewActivity.launch(CameraVideoBackupActivity.this, "", "http://www.camera-vendor.example/home_faq/faq/55/?lang=cn");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_backup);
        setTitle(R.string.storage_backupVideoSetting);
        toolbar.setBackgroundColor(getResources().getColor(R.color.titleBar_color));
        setBaseLineTitleBarColor(getResources().getColor(R.color.titleBar_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        setNavigationIcon(R.drawable.ic_back_player);// 设置返回按钮的图片
        // Both the uid and the device looked up from it must be ready before loadBackupData, which
        // dereferences deviceInfo.
        uid = getIntent().getStringExtra("uid");
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
        // Views are bound before the listeners and before loading, since load callbacks write
        // straight into these fields.
        initView();
        bindListeners();
        loadBackupData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick posts view changes after the activity is gone.
        timer.cancel();
    }

    /**
     * Compares all four settings against the snapshot. If nothing changed, or nothing was loaded,
     * the screen closes without saving. If the period was lowered, a warning for the new period
     * must be confirmed first; any other change is saved at once. For example, an original period
     * of 2 (month) now set to 0 (day) shows the day hint. Period 3 can never be lower than the
     * original, so it has no case.
     */
    @Override
    public void onNavigationIconClick(View v) {
        AntsLog.d(TAG, "onNavigationIconClick videoBackupInfo=" + backupInfo);
        if (null == backupInfo) {
            finish();
            return;
        }
        if (originalEnable == backupInfo.backupEnable && originalDisk == backupInfo.backupDisk && originalResolution == backupInfo.resolution && originalPeriod == backupInfo.backupPeriod) {
            finish();
            return;
        } else {
            AntsLog.d(TAG, "videoBackupInfo.backupPeriod=" + backupInfo.backupPeriod + "org backupPeriod=" + originalPeriod);
            if (backupInfo.backupPeriod < originalPeriod) {
                switch (backupInfo.backupPeriod) {
                    case 0:
                        showSaveConfirmDialog( R.string.storage_backup_hintDay);
                        break;
                    case 1:
                        showSaveConfirmDialog( R.string.storage_backup_hintWeek);
                        break;
                    case 2:
                        showSaveConfirmDialog( R.string.storage_backup_hintMonth);
                        break;
                }
            } else {
                saveBackupConfig();
            }
        }
    }

    /**
     * Turning the switch on goes through the cloud check in applyBackupSwitch, while turning it
     * off applies at once: the panel is hidden and backupEnable is set to 0.
     */
    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        if (switchView == backupSwitch) {
            if (isChecked) {
                applyBackupSwitch(isChecked);
            } else {
                backupSwitch.setChecked(false);
                routerBackupLayout.setVisibility(View.GONE);
                backupInfo.backupEnable = 0;
            }
        }
    }
}
