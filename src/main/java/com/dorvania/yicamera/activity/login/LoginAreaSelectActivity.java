package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.CountrySelectActivity;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.Locale;

/**
 * The signed-out entry outside China: the user picks the country or area (CountrySelectActivity,
 * which keeps the choice in RegionConfig) and goes on to sign in there, on the China sign-in when
 * the choice is served from China. A screen that signed the user out passes "userPasswordError",
 * the text telling why (0 for none).
 */
public class LoginAreaSelectActivity extends SimpleBarRootActivity {
    private static final int REQUEST_COUNTRY = 1;
    /** The sign-in outside China. */
    static final String INTERNATIONAL_LOGIN = "com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity";

    private TextView countryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_area_select);
        setTitle(R.string.choose_location);
        hideNavigationIcon(true);
        countryText = findView(R.id.tvCountry);
        findView(R.id.llCountry).setOnClickListener(this);
        findView(R.id.btnNext).setOnClickListener(this);
        showCountry();
        int messageId = getIntent().getIntExtra("userPasswordError", 0);
        if (messageId != 0) {
            getHelper().showToast(messageId);
        }
    }

    private void showCountry() {
        LocaleInfo locale = RegionConfig.getCurrentLocale();
        if (locale != null) {
            countryText.setText(Locale.getDefault().getLanguage().equals("zh") ? locale.chinese : locale.english);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCountry:
                startActivityForResult(new Intent(this, CountrySelectActivity.class), REQUEST_COUNTRY);
                break;
            case R.id.btnNext:
                Intent intent = new Intent();
                if (RegionConfig.isChina()) {
                    intent.setClass(this, LoginPlatformActivity.class);
                } else {
                    intent.setClassName(this, INTERNATIONAL_LOGIN);
                }
                // Opened from the sign-in to change the country, this replaces that sign-in, which
                // opens anew with the country chosen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK) {
            showCountry();
        }
    }
}
