/*
 * Shows the result of a password reset with up to three optional text lines taken from the
 * launching intent. Each way out of this screen logs the user out and opens the region's login
 * screen in a fresh task. That covers the return button, the toolbar navigation icon and the back
 * key.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.config.RegionConfig;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class ChangePasswordOKActivity extends SimpleBarRootActivity {
    private TextView text1View, text2View, text3View;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_password_reset));
        setContentView(R.layout.activity_show_result);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));

        Intent intent = getIntent();
        String text1 = intent.getStringExtra("text1");
        String text2 = intent.getStringExtra("text2");
        String text3 = intent.getStringExtra("text3");

        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
        text3View = (TextView) findViewById(R.id.text3);

        // Each line is filled and made visible only when its extra was supplied. For example, an
        // intent with only "text2" shows just the middle line.
        if (text1 != null) {
            text1View.setText(text1);
            text1View.setVisibility(View.VISIBLE);
        }
        if (text2 != null) {
            text2View.setText(text2);
            text2View.setVisibility(View.VISIBLE);
        }
        if (text3 != null) {
            text3View.setText(text3);
            text3View.setVisibility(View.VISIBLE);
        }

        // All three exit routes call the same goToLogin, so the user always has to sign in again
        // with the new password.
        findView(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }

        });
    }

    private void goToLogin() {
        UserManager.getInstance().logout(getApplicationContext());
        // The region decides which login screen opens, and the cleared task keeps the user from
        // going back here.
        Intent intent = new Intent(this, RegionConfig.isChina() ? LoginPlatformActivity.class : LoginAreaSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
 
    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
        goToLogin();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the login screen is opened in a new
        // cleared task.
        super.onBackPressed();
        goToLogin();
    }

}
