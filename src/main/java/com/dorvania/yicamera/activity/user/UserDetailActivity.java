package com.dorvania.yicamera.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.network.ResultCallback;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The signed-in user's details, opened from the "Me" tab's user icon (request code 6002): the
 * nickname (first and last name) as the server keeps it, and a change of it. A change the server
 * takes is shown and the screen's result becomes RESULT_OK, so the "Me" tab redraws the profile;
 * a refused one leaves the name shown as it was. Its "Change password" opens the password change.
 */
public class UserDetailActivity extends SimpleBarRootActivity {
    private TextView nicknameView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        setTitle(getString(R.string.user_detail_title));
        nicknameView = findViewById(R.id.tvUserNickname);
        firstNameEdit = findViewById(R.id.etUserFirstName);
        lastNameEdit = findViewById(R.id.etUserLastName);
        findViewById(R.id.btnSaveNickname).setOnClickListener(this);
        findViewById(R.id.btnChangePassword).setOnClickListener(this);
        showUser();
        UserManager.getInstance().refreshUserInfo(new ResultCallback<Boolean>() {
            @Override
            public void onResult(int code, Boolean data) {
                showUser();
            }
        });
    }

    private void showUser() {
        UserInfo user = UserManager.getInstance().getUser();
        nicknameView.setText((user.getUserFirstName() + " " + user.getUserLastName()).trim());
        firstNameEdit.setText(user.getUserFirstName());
        lastNameEdit.setText(user.getUserLastName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnChangePassword) {
            toActivity(UserPasswordChangeActivity.class);
            return;
        }
        if (v.getId() != R.id.btnSaveNickname) {
            super.onClick(v);
            return;
        }
        UserManager.getInstance().updateUserName(firstNameEdit.getText().toString().trim(),
                lastNameEdit.getText().toString().trim(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int code, Boolean data) {
                        showUser();
                        setResult(Activity.RESULT_OK);
                    }

                    @Override
                    public void onError(int code, Bundle extra) {
                        getHelper().showShortToastRes(R.string.save_failed);
                    }
                });
    }
}
