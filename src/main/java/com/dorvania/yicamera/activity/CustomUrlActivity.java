/*
 * Debug screen for overriding four server URLs: base, TWN, EU and USA. onCreate fills each field
 * with the value saved under its DEBUG_ key, or with the current AppUrlConfig value when none is
 * saved. saveUrls writes each non-empty field both into AppUrlConfig's static field and into
 * PreferenceHelper. Saving happens on the save button and on the navigation icon, and back is
 * routed through the navigation icon handler.
 */
package com.dorvania.yicamera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class CustomUrlActivity extends SimpleBarRootActivity {
    EdittextLayout serverUrlLayout;
    EdittextLayout twnUrlLayout;
    EdittextLayout euUrlLayout;
    EdittextLayout usaUrlLayout;
    /**
     * Keys the overrides are saved under; onCreate reads them back on the next visit.
     */
    private String baseUrlKey = "DEBUG_BASE_URL";
    private String twnUrlKey = "DEBUG_BASE_TWN_URL";
    private String euUrlKey = "DEBUG_BASE_EU_URL";
    private String usaUrlKey = "DEBUG_BASE_USA_URL";

    /**
     * 保存
     */
    private void onSaveClick(View v) {
        saveUrls();
    }

    /**
     * 保存Url
     */
    private void saveUrls() {
        // Input is trimmed, so a blank field leaves both AppUrlConfig and the saved value
        // unchanged; a URL can't be cleared from this screen.
        String url = serverUrlLayout.getEdittext().getText().toString().trim();
        if (!TextUtils.isEmpty(url)) {
            // The static field changes immediately; the saved copy is what onCreate shows on the
            // next visit.
            AppUrlConfig.baseUrl = url;
            PreferenceHelper.getInstance().putString(baseUrlKey, url);
        }
        String twnUrl = twnUrlLayout.getEdittext().getText().toString().trim();
        if (!TextUtils.isEmpty(twnUrl)) {
            AppUrlConfig.twnUrl = twnUrl;
            PreferenceHelper.getInstance().putString(twnUrlKey, twnUrl);
        }
        String euUrl = euUrlLayout.getEdittext().getText().toString().trim();
        if (!TextUtils.isEmpty(euUrl)) {
            AppUrlConfig.euUrl = euUrl;
            PreferenceHelper.getInstance().putString(euUrlKey, euUrl);
        }
        String usaUrl = usaUrlLayout.getEdittext().getText().toString().trim();
        if (!TextUtils.isEmpty(usaUrl)) {
            AppUrlConfig.usaUrl = usaUrl;
            PreferenceHelper.getInstance().putString(usaUrlKey, usaUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the navigation handler, so leaving either way saves first.
        onNavigationIconClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_url);
        serverUrlLayout = (EdittextLayout) findView(R.id.et_1);
        // With a null default, a missing key and an empty saved string both fall back to
        // AppUrlConfig's current value.
        String oldUrl = PreferenceHelper.getInstance().getString(baseUrlKey, null);
        if (!TextUtils.isEmpty(oldUrl)) {
            serverUrlLayout.getEdittext().setText(oldUrl);
        } else {
            serverUrlLayout.getEdittext().setText(AppUrlConfig.baseUrl);
        }

        twnUrlLayout = (EdittextLayout) findView(R.id.et_2);
        oldUrl = PreferenceHelper.getInstance().getString(twnUrlKey, null);
        if (!TextUtils.isEmpty(oldUrl)) {
            twnUrlLayout.getEdittext().setText(oldUrl);
        } else {
            twnUrlLayout.getEdittext().setText(AppUrlConfig.twnUrl);
        }

        euUrlLayout = (EdittextLayout) findView(R.id.et_3);
        oldUrl = PreferenceHelper.getInstance().getString(euUrlKey, null);
        if (!TextUtils.isEmpty(oldUrl)) {
            euUrlLayout.getEdittext().setText(oldUrl);
        } else {
            euUrlLayout.getEdittext().setText(AppUrlConfig.euUrl);
        }

        usaUrlLayout = (EdittextLayout) findView(R.id.et_4);
        oldUrl = PreferenceHelper.getInstance().getString(usaUrlKey, null);
        if (!TextUtils.isEmpty(oldUrl)) {
            usaUrlLayout.getEdittext().setText(oldUrl);
        } else {
            usaUrlLayout.getEdittext().setText(AppUrlConfig.usaUrl);
        }
        findView(R.id.save).setOnClickListener(v -> onSaveClick(v));
    }

    @Override
    public void onNavigationIconClick(View v) {
        // Saves before calling super, so the edits are stored before the base class handles the
        // navigation.
        saveUrls();
        super.onNavigationIconClick(v);
    }
}
