package com.dorvania.yicamera.activity.camera.setting;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.activity.WebViewActivity;

/**
 * The page that links a camera to Amazon Echo Show: the web page of the extra "path" for the
 * camera of "uid", under the title "INTENT_KEY_WEBLOAD_TITLE".
 */
public class EchoShowActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra("path");
        String uid = getIntent().getStringExtra("uid");
        if (path != null && !TextUtils.isEmpty(uid)) {
            getIntent().putExtra("path", Uri.parse(path).buildUpon().appendQueryParameter("uid", uid).build().toString());
        }
        getIntent().putExtra("title", getIntent().getStringExtra("INTENT_KEY_WEBLOAD_TITLE"));
        super.onCreate(savedInstanceState);
    }
}
