/*
 * Opens the cloud video player for one camera by placing a CloudVideoFragment in
 * fragment_container. The fragment is built from the intent's uid, pin-code flag and seek time,
 * plus the device's nickname and a cloud key from cloudKeyProvider. The activity keeps a reference
 * to the fragment so it can pass activity results on and let it handle Back in landscape or
 * selection mode.
 */
package com.syvolin.cloud.newCloud.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.R;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment;

@Route(path = "/cloud/video_player")
public class CloudVideoActivity extends BaseActivity {

    DeviceManager deviceRepo;
    AppParams cloudKeyProvider;

    private CloudVideoFragment videoFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (videoFragment != null){
            videoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment while it is landscape or selecting; otherwise the activity
        // closes as usual.
        if (videoFragment != null && (videoFragment.isLandscape || videoFragment.isSelecting)) {
            videoFragment.handleBack();
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // deviceRepo and cloudKeyProvider are not assigned in this class and are read later in
        // this method, so inject is called first.
        CloudFacade.component.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_cloud_video);
        final String uid = getIntent().getStringExtra("uid");
        boolean isPinCode = getIntent().getBooleanExtra("is_need_pin_code", false);
        long time = getIntent().getLongExtra("CLOUD_SEEK_TIME", 0L);
        getIntent().getBooleanExtra("go_open_cloud", false);
        DeviceStatus d = deviceRepo.findDevice(uid);
        // Missing extras default to a seek time of 0 and no pin code; if findDevice returns null,
        // the nickname passed is an empty string.
        videoFragment = CloudVideoFragment.newInstance(uid,
                d != null ? d.getNickname() : "", isPinCode, time, false, cloudKeyProvider.get(CloudConfig.PARAMS.getCloudKey()),null);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, videoFragment);
        transaction.commit();

    }
}
