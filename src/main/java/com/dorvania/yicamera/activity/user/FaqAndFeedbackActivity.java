/*
 * Help screen with four rows: a FAQ page chosen by region, the feedback form, a blog page, and a
 * switch for device log upload. The switch state is kept in preferences under "isUploadDeviceLog".
 * Tapping its row saves the opposite of the current state and then flips the switch.
 * onSwitchChanged writes the preference only when the changed switch is this screen's upload
 * switch.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.config.RegionConfig;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;

public class FaqAndFeedbackActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {

    private boolean uploadLogEnabled = false;
    private zjSwitch uploadLogSwitch;
    private LabelLayout uploadLogLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_and_feedback);
        setTitle(R.string.others_help_feedback);

        findView(com.yitechnology.kamihome.R.id.llFAQ).setOnClickListener(this);
        findView(R.id.llFeedback).setOnClickListener(this);
        uploadLogLayout = (LabelLayout)findViewById(R.id.llUploadLog);
        uploadLogLayout.setOnClickListener(this);

        // When the preference has never been stored, log upload counts as on, because the default
        // is true.
        uploadLogEnabled = PreferenceHelper.getInstance().getBoolean("isUploadDeviceLog", true);
        uploadLogSwitch = (zjSwitch) uploadLogLayout.getIndicatorView();
        uploadLogSwitch.setOnSwitchChangedListener(this);
        uploadLogSwitch.setChecked(uploadLogEnabled);

        findView(R.id.llBlog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case com.yitechnology.kamihome.R.id.llFAQ:
                String faqUrl;
                // Regions are checked in order and the first match wins. Any region that matches
                // none of them gets the same page as China.
                if (RegionConfig.isChina()) {
                    faqUrl = "http://www.camera-vendor.example/home_faq";
                } else if (RegionConfig.isKorea()) {
                    faqUrl = "http://faq.camera-vendor-tw.example/?lang=kr";
                } else if (RegionConfig.isUsa() || RegionConfig.isJapan()) {
                    faqUrl = "http://faq.us.camera-vendor.example";
                } else if (RegionConfig.isEurope()) {
                    faqUrl = "http://faq.eu.camera-vendor.example";
                } else if (RegionConfig.isTaiwan()) {
                    faqUrl = "http://faq.camera-vendor-tw.example/?lang=tw";
                } else if (RegionConfig.isSoutheastAsia()){
                    faqUrl = "http://faq.camera-vendor-tw.example/?lang=en";
                } else {
                    faqUrl = "http://www.camera-vendor.example/home_faq";
                }
                WebViewActivity.launch(this, "", faqUrl);
                break;
            case R.id.llFeedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.llUploadLog:
                // Saves the new value first and then flips the visible switch, so a tap anywhere
                // on the row acts like tapping the switch. For example, if the switch is on, false
                // is stored and the switch turns off.
                onSwitchChanged(uploadLogSwitch, !uploadLogSwitch.isChecked());
                uploadLogSwitch.setChecked(!uploadLogSwitch.isChecked());
                break;
            case R.id.llBlog:
                H5Activity.launch(this, "https://news.camera-maker.example/");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch zjSwitch, boolean enable) {
        if (zjSwitch == uploadLogSwitch) {
            PreferenceHelper.getInstance().putBoolean("isUploadDeviceLog", enable);
        }
    }
}
