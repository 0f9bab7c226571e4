package com.dorvania.yicamera.activity.face;

import android.content.Intent;
import android.os.Bundle;

import com.dorvania.yicamera.activity.album.FaceManageActivity;
import com.syvolin.base.ui.BaseActivity;

/**
 * All the faces of one camera (the extra "did" holds its uid), as the camera's settings page opens
 * them: the face manager on that camera's tab.
 */
public class FaceAllActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FaceManageActivity.class);
        intent.putExtra("uid", getIntent().getStringExtra("did"));
        startActivity(intent);
        finish();
    }
}
