/*
 * Shows the SD card sizes the caller passed in at once, then asks the camera for fresh device info
 * and overwrites them. Formatting goes through a confirmation dialog, and only its right button
 * sends formatSdCard. The format's reply reuses Reply's size display, then stores the card status
 * on the device and sets RESULT_OK while the page stays open.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The camera's SD card: its size and free space (in MB; "sdTotalSize" and "sdFreeSize" as the
 * settings page last read them, then as the camera reports them) and formatting it, after a
 * confirmation. A format stores the card's new status on the device and sets RESULT_OK.
 */
public class CameraSDCardSettingActivity extends SimpleBarRootActivity {
    private DeviceInfo device;
    private AntsCamera camera;
    private TextView totalView, freeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sd_card_title);
        setContentView(R.layout.activity_camera_sdcard_setting);
        totalView = findView(R.id.tvSdTotal);
        freeView = findView(R.id.tvSdFree);
        // The sizes from the intent fill the screen while the camera answers. Missing extras show
        // 0.
        showSizes(getIntent().getIntExtra("sdTotalSize", 0), getIntent().getIntExtra("sdFreeSize", 0));
        device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        // This first read shows no loading indicator, unlike the format. The intent's sizes stand
        // until it answers, and on error they stay.
        camera.getCommandHelper().getDeviceInfo(new Reply());
        findView(R.id.btnSdFormat).setOnClickListener(v -> getHelper().showConfirmDialog(R.string.sd_card_format_confirm,
                R.string.system_cancel, R.string.sd_card_format, true, new DialogButtonListener() {
                    // The left button is cancel, so nothing is sent.
                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                    }

                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                        showLoading();
                        camera.getCommandHelper().formatSdCard(new Reply() {
                            @Override
                            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
                                // super.onResult dismisses loading and shows the new sizes before
                                // the status is stored.
                                super.onResult(info);
                                device.sdStatus = info.tfstat;
                                getHelper().showShortToastRes(R.string.sd_card_formatted);
                                // The page does not finish here; the caller gets RESULT_OK when
                                // the user leaves.
                                setResult(RESULT_OK);
                            }
                        });
                    }
                }));
    }

    private void showSizes(int totalMb, int freeMb) {
        // Takes megabytes and gives the format string gigabytes as a float: 30720 MB gives 30.0
        // and 512 MB gives 0.5.
        totalView.setText(getString(R.string.sd_card_total, totalMb / 1024f));
        freeView.setText(getString(R.string.sd_card_free, freeMb / 1024f));
    }

    private class Reply implements CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
        @Override
        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
            dismissLoading();
            showSizes(info.total, info.free);
        }

        @Override
        public void onError(int errorCode) {
            dismissLoading();
            getHelper().showShortToastRes(R.string.network_failed_request);
        }
    }
}
