package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Opened from the video backup screen's tutorial link: the steps of setting up the backup and of
 * finding the backed-up videos on the router's disk.
 */
public class CameraVideoBackupCheckTutorialActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.storage_backup_tutorial);
        setContentView(R.layout.activity_camera_video_backup_tutorial);
    }
}
