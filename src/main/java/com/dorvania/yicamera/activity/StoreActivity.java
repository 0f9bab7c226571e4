package com.dorvania.yicamera.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.fragment.StoreFragment;
import com.syvolin.base.ui.BaseActivity;

/**
 * The store, opened from the Discover and "Me" tabs: StoreFragment on the whole screen (its list
 * from v2/store/list; its back button closes this screen).
 */
@Route(path = "/device/store")
public class StoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StoreFragment()).commit();
        }
    }
}
