package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Opened from the video backup screen's tutorial link. Only its title bar is written yet.
 */
public class CameraVideoBackupCheckTutorialActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.storage_backup_tutorial);
    }
}
