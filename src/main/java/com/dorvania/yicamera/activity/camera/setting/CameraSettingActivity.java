/*
 * Opens camera settings for the device named by the "uid" extra and closes at once if the device
 * manager does not know that uid. It shows the shared-camera settings fragment when the device's
 * shareType is nonzero, or the full settings fragment otherwise.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.CameraSettingFragment;
import com.dorvania.yicamera.fragment.CameraSettingShareFragment;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.SimpleBarRootFragment;

/**
 * Registered with ARouter under this path, so it can be opened by path.
 */
@Route(path = "/system/camera_setting")
public class CameraSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needTransparent = true;
        setContentView(R.layout.activity_camera_setting);

        String uid = getIntent().getStringExtra("uid");
        DeviceInfo info = DeviceManager.getInstance().getDeviceByUid(uid);
        if (info == null) {
            finish();
            return;
        }
        SimpleBarRootFragment fragment = info.shareType != 0 ? CameraSettingShareFragment.newInstance(uid)
                : CameraSettingFragment.newInstance(uid);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

    }

}
