package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg;

/**
 * The motion detection zone (opened by CameraAlarmNotifyActivity for a result, with "uid" and the
 * zone's corners, all 0 when none is set): its four edges in the camera's 1280x720 picture, as
 * PeopleStatisticsGuideThirdFragment measures a zone; with none set, the whole picture. Saving
 * sets the zone on the camera (motion detection on, resolution 5, as the caller reads it back)
 * and hands back the corners the camera took, under the names they came in.
 */
public class CameraAlarmRegionActivity extends SimpleBarRootActivity {
    private static final String[] CORNERS = {"alarm_region_crop_top_left_x", "alarm_region_crop_top_left_y",
            "alarm_region_crop_bottom_right_x", "alarm_region_crop_bottom_right_y"};
    private static final int[] EDGES = {R.id.sbRegionLeft, R.id.sbRegionTop, R.id.sbRegionRight, R.id.sbRegionBottom};

    private final SeekBar[] edges = new SeekBar[EDGES.length];
    private AntsCamera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cameraSetting_alert_region);
        setContentView(R.layout.activity_camera_alarm_region);
        int[] zone = new int[EDGES.length];
        for (int i = 0; i < EDGES.length; i++) {
            zone[i] = getIntent().getIntExtra(CORNERS[i], 0);
        }
        if (zone[0] == 0 && zone[1] == 0 && zone[2] == 0 && zone[3] == 0) {
            zone = new int[]{0, 0, 1280, 720};
        }
        for (int i = 0; i < EDGES.length; i++) {
            edges[i] = findView(EDGES[i]);
            edges[i].setProgress(zone[i]);
        }
        camera = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid")).toP2PDevice());
        camera.connect();
        findView(R.id.btnRegionSave).setOnClickListener(v -> save());
    }

    private void save() {
        showLoading();
        camera.getCommandHelper().setMotionDetect(1, 5, edges[0].getProgress(), edges[1].getProgress(),
                edges[2].getProgress(), edges[3].getProgress(), new CameraCommandHelper.OnCommandResponse<SMsAVIoctrlMotionDetectCfg>() {
                    @Override
                    public void onResult(SMsAVIoctrlMotionDetectCfg taken) {
                        dismissLoading();
                        int[] zone = {taken.top_left_x, taken.top_left_y, taken.bottom_right_x, taken.bottom_right_y};
                        Intent data = new Intent();
                        for (int i = 0; i < CORNERS.length; i++) {
                            data.putExtra(CORNERS[i], zone[i]);
                        }
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        dismissLoading();
                        getHelper().showShortToastRes(R.string.set_failed);
                    }
                });
    }
}
