/*
 * Checks the feedback text, then sends it with the optional contact text, the signed-in user's id
 * and token through AccountApi, showing a loader until the callback returns.
 */
package com.dorvania.yicamera.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.json.JSONObject;

/**
 * The user writes what went wrong (and, if they like, how to reach them) and sends it to the
 * server; the screen closes once it is taken. An empty text is not sent.
 */
public class FeedbackActivity extends SimpleBarRootActivity {
    private EditText feedbackText;
    private EditText contactText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.others_feedback);
        feedbackText = findView(R.id.etFeedback);
        contactText = findView(R.id.etContact);
        findView(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view go to the base activity's onClick.
        if (v.getId() != R.id.btnSubmit) {
            super.onClick(v);
            return;
        }
        // Trimmed first, so a text of only spaces counts as empty and shows the empty toast
        // instead of being sent.
        String content = feedbackText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            getHelper().showToast(R.string.others_feedback_empty);
            return;
        }
        // The loader is dismissed in both callbacks, so it closes whether the server answers or
        // the request fails.
        showLoading();
        UserInfo user = UserManager.getInstance().getUserInfo();
        new AccountApi(user.getUserId(), user.getToken()).sendFeedback(content,
                contactText.getText().toString().trim(), new YiResponseCallback() {
                    @Override
                    public void onSuccess(int requestCmd, JSONObject result) {
                        dismissLoading();
                        // Only code 20000 closes the screen. Any other code, or none at all (read
                        // as -1), shows the network error and keeps the typed text for another
                        // try.
                        if (result.optInt("code", -1) == 20000) {
                            getHelper().showToast(R.string.others_feedback_sent);
                            finish();
                        } else {
                            getHelper().showToast(R.string.account_err_network);
                        }
                    }

                    @Override
                    public void onFailure(int requestCmd, String errorMessage) {
                        dismissLoading();
                        getHelper().showToast(R.string.account_err_network);
                    }
                });
    }
}
