/*
 * Lets a signed-in user change the account password using three length-limited fields: old, new
 * and confirmation. One shared text watcher keeps the save button disabled until all three fields
 * hold text. Tapping save runs validateInput, which stops at the first failing rule and shows its
 * error on that field. Only when validation passes does submitPasswordChange show a loading
 * indicator and send the account name and both passwords, authorized with the stored user id and
 * token. A response code of 20000 opens a confirmation screen and closes this one; any other code,
 * or a failure callback, goes through showSubmitError.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.util.AccountValidator;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.json.JSONObject;

public class UserPasswordChangeActivity extends SimpleBarRootActivity implements EdittextLayout.PasswordEyeClickListener {

    private EdittextLayout oldPasswordLayout;
    private EdittextLayout newPasswordLayout;
    private EdittextLayout confirmPasswordLayout;
    private Button saveButton;

    /**
     * The same watcher is attached to all three fields, so an edit in any one of them re-evaluates
     * the button from the current text of every field, not only the edited one.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String oldPassword = oldPasswordLayout.getEdittext().getText().toString();
            String newPassword = newPasswordLayout.getEdittext().getText().toString();
            String confirmPassword = confirmPasswordLayout.getEdittext().getText().toString();
            // Only emptiness is checked here; the format, matching and strength rules run when
            // save is tapped. For example, old "a", new "b" and confirm "c" enable the button even
            // though they would fail validation.
            if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }
    };

    /**
     * Checks run in a fixed order and return at the first failure, so at most one error is shown
     * per tap. The empty-old-password check repeats the watcher's rule.
     */
    private boolean validateInput() {
        String strOldPwd = oldPasswordLayout.getEdittext().getText().toString();
        if (TextUtils.isEmpty(strOldPwd)) {
            oldPasswordLayout.showError(getString(R.string.account_regist_password));
            return false;
        }

        String strNewPwd1 = newPasswordLayout.getEdittext().getText().toString();
        String strNewPwd2 = confirmPasswordLayout.getEdittext().getText().toString();

        // The new-password field is compared with the old password here. Its format is
        // checked after this.
        if (strNewPwd1.equals(strOldPwd)) {
            newPasswordLayout.showError(getString(R.string.account_err_passwordSame));
            return false;
        }
        if (!AccountValidator.isValidPassword(strNewPwd1)) {
            newPasswordLayout.showError(getString(R.string.account_err_passwordFormt));
            StatisticHelper.trackInternationalLoginEvent(getApplication(), StatisticHelper.InternationalLoginEvent.INCORRECT_PASSWORD_FORMAT);
            return false;
        }
        // The extra strength check applies only in the China region. A passwordStrength result of
        // -1 is rejected as weak; every other value passes.
        if (RegionConfig.isChina() && AccountValidator.passwordStrength(strNewPwd1) == -1) {
            newPasswordLayout.showError(getString(R.string.account_yi_user_password_weak));
            return false;
        }
        // Matching is checked last, so a mismatched confirmation is reported only after the new
        // password has passed the same-as-old, format and (in China) strength checks.
        if (!strNewPwd1.equals(strNewPwd2)) {
            confirmPasswordLayout.showError(getString(R.string.account_err_enterNotMatch));
            return false;
        }
        return true;
    }

    /**
     * Chooses where an error appears. Status 20261 marks the old-password field; every other
     * value, including error types passed from onFailure, shows a generic network toast.
     */
    private void showSubmitError(int statusCode) {
        switch (statusCode) {
            // the old password was rejected
            case 20261:
                oldPasswordLayout.showError(getString(R.string.account_err_password));
                break;
            default:
                getHelper().showToast(getString(R.string.account_err_network));
                break;
        }
    }

    private void submitPasswordChange() {
        if (!validateInput()) {
            return;
        }
        // Both callback branches dismiss this loading indicator before reacting.
        showLoading();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The request uses the id and token of the user held by UserManager, so this screen
        // expects that user info to be present.
        AccountApi api = new AccountApi(userInfo.getUserId(), userInfo.getToken());
        api.changePassword(userInfo.getAccountName(), oldPasswordLayout.getEdittext().getText()
                .toString(), newPasswordLayout.getEdittext().getText().toString(), new YiResponseCallback() {
            @Override
            public void onSuccess(int requestCode, JSONObject result) {
                // A result without a code reads as -1, which is not 20000, so it falls through to
                // the generic toast.
                int code = result.optInt("code", -1);
                dismissLoading();
                if (code == 20000) {
                    Intent intent = new Intent();
                    intent.putExtra("text1", getString(R.string.account_password_resetSuccessful));
                    intent.setClass(UserPasswordChangeActivity.this, ChangePasswordOKActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showSubmitError(code);
                }
            }

            @Override
            public void onFailure(int errorType, String error) {
                dismissLoading();
                showSubmitError(errorType);
            }
        });
    }

    @Override
    public void onPasswordEyeClick() {
        StatisticHelper.trackPasswordEyeClickEvent(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_UPDATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_password);
        setTitle(getString(R.string.account_password_reset));
        oldPasswordLayout = (EdittextLayout) findViewById(R.id.etOldPassword);
        // All three fields are capped at the same password_max_length resource value.
        oldPasswordLayout.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter
                (getResources().getInteger(R.integer.password_max_length))});
        newPasswordLayout = (EdittextLayout) findViewById(R.id.etNewPassword1);
        newPasswordLayout.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter
                (getResources().getInteger(R.integer.password_max_length))});
        confirmPasswordLayout = (EdittextLayout) findViewById(R.id.etNewPassword2);
        confirmPasswordLayout.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter
                (getResources().getInteger(R.integer.password_max_length))});
        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
        // The button starts disabled because the fields start empty. After this, only the watchers
        // attached below change its state.
        saveButton.setEnabled(false);
        oldPasswordLayout.getEdittext().addTextChangedListener(passwordWatcher);
        newPasswordLayout.getEdittext().addTextChangedListener(passwordWatcher);
        confirmPasswordLayout.getEdittext().addTextChangedListener(passwordWatcher);
        oldPasswordLayout.setOnPasswordEyeClickListener(this);
        newPasswordLayout.setOnPasswordEyeClickListener(this);
        confirmPasswordLayout.setOnPasswordEyeClickListener(this);
        // The hint text depends on the region, in step with validateInput applying the strength
        // check only in the China region.
        TextView textView = (TextView) findView(R.id.passwordFormatText);
        if (RegionConfig.isChina()) {
            textView.setText(R.string.account_regist_passwordFormat);
        } else {
            textView.setText(R.string.account_yi_user_password_format);
        }
    }
}
