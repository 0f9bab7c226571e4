/*
 * Shows the about screen with the formatted app version text and two link rows. Only brandLayout
 * is made visible; companyLayout is hidden. Clicks on the privacy item, either link row or the
 * contact item all come to onClick. That method opens another screen, or opens a web page through
 * any app that handles ACTION_VIEW.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.LabelLayout;

public class AboutActivity extends SimpleBarRootActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about);
        TextView tvAppVersion = (TextView) findView(R.id.tvAppVersion);
        tvAppVersion.setText(String.format(getString(R.string.others_app_version), "2.4.0_20210406"));
        LabelLayout brandLayout = (LabelLayout) findView(R.id.kami_ll);
        // Both label rows get the same grey title colour, so the styling is the same whichever row
        // is shown.
        brandLayout.getTitleView().setTextColor(getResources().getColor(R.color.color_999999));
        LabelLayout companyLayout = (LabelLayout) findView(R.id.yitech_ll);
        companyLayout.getTitleView().setTextColor(getResources().getColor(R.color.color_999999));
        brandLayout.setVisibility(View.VISIBLE);
        companyLayout.setVisibility(View.GONE);

        // The activity itself listens for clicks, and onClick picks the action by view id.
        findView(R.id.privacy_tv).setOnClickListener(this);
        findView(R.id.kami_ll).setOnClickListener(this);
        findView(R.id.yitech_ll).setOnClickListener(this);
        findView(R.id.contact_tv).setOnClickListener(this);
    }

    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Starts the intent only if some app can handle it, so tapping a link does nothing when no
        // viewer is installed. Without this check, startActivity would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_tv:
                toActivity(AgreementPolicyActivity.class);
                break;
            case R.id.kami_ll:
                openUrl("https://www.home-brand.example");
                break;
            case R.id.yitech_ll:
                openUrl("http://www.camera-maker.example");
                break;
            case R.id.contact_tv:
                toActivity(ContactUsActivity.class);
                break;
        }
    }
}
