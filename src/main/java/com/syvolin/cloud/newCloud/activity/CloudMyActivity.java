/*
 * Shows the "my cloud" screen by placing a CloudMyFragment in fragment_container, built from the
 * intent's uid and model strings and its is_need_pin_code flag, which defaults to false.
 */
package com.syvolin.cloud.newCloud.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.fragment.CloudMyFragment;

@Route(group = "yihome", path = "/cloud/my")
public class CloudMyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_cloud_my);
        CloudMyFragment mFragment = CloudMyFragment.newInstance(getIntent().getStringExtra("uid"),
                getIntent().getStringExtra("model"),
                getIntent().getBooleanExtra("is_need_pin_code", false));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container rather than stacking on top of
        // it.
        transaction.replace(R.id.fragment_container, mFragment);
        transaction.commit();

    }
}
