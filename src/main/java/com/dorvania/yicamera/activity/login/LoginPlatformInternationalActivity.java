/*
 * Runs the international sign-in screen: an email-and-password form, plus Facebook, Xiaomi and a
 * separate user-login screen as other routes, each gated on an agreement tick or dialog. The
 * password path (doLogin) and the third-party path (loginToServer) first check RegionConfig. If
 * extraFlag is set and the stored SELECTED_COUNTRY equals the current locale code, they switch to
 * pendingRegion and log in at once. Otherwise they ask the cloud for the account's region, may
 * switch and persist the server, and then log in. A login answered with 20000 moves on to
 * fetchAgreementThenLogin, then loginWithAccount, and finally MainActivity.
 */
package com.dorvania.yicamera.activity.login;

import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.AgreementManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.config.UserAgreement;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.util.AccountValidator;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.KeyboardListener;
import com.dorvania.yicamera.view.AgreementUrlHolder;
import com.dorvania.yicamera.view.EdittextLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import java.util.Arrays;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listener for the form views is the activity itself (setupListeners and setupAgreement
 * pass this), and onClick dispatches by view id. PasswordEyeListener is implemented only to record
 * a statistics event.
 */
public class LoginPlatformInternationalActivity extends SimpleBarRootActivity implements EdittextLayout.PasswordEyeListener {
    private static final String TAG = LoginPlatformInternationalActivity.class.getSimpleName();

    // Xiaomi OAuth app id
    private static final long XIAOMI_APP_ID = 0L;

    private TextView countryText;
    private TextView forgotPasswordText;
    private TextView signInButton;
    private TextView agreementText;
    /**
     * Wrappers around an EditText: getEdittext gives the field itself, and showError puts an
     * inline message on it. The validation and handleLoginError use them to mark the field at
     * fault.
     */
    private EdittextLayout emailInput;
    private EdittextLayout passwordInput;
    private LinearLayout signUpLayout;
    private LinearLayout loginLayout;
    private RelativeLayout logoLayout;

    /**
     * Set once in initView from the screen class. adjustLayoutForKeyboard restores the logo to
     * this height when the keyboard closes.
     */
    private int logoHeight;
    private RelativeLayout loginMethodLayout;
    /**
     * Both items are inflated from the same third_login_item layout with no parent. They only
     * appear once layoutThirdLoginItems adds them to the screen.
     */
    private RelativeLayout facebookLoginItem;
    private RelativeLayout xiaomiLoginItem;
    private View agreementLayout;
    /**
     * Created at the end of initView and unregistered in onDestroy.
     */
    private KeyboardListener keyboardHelper;
    /**
     * Preference key holding the locale code saved after a successful login. doLogin and
     * loginToServer compare it with the current locale code to decide whether to skip the region
     * query.
     */
    private static final String SELECTED_COUNTRY = "LoginSelectedCountry";
    /**
     * Filled lazily by isChineseLocale on its first call and then reused, so a later locale change
     * is not seen there.
     */
    private java.util.Locale locale;

    /**
     * Created with the activity. onActivityResult forwards every result to it, which is how
     * LoginManager reaches facebookCallback.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private final String[] facebookPermissions = new String[]{"email", "public_profile"};

    /**
     * Shared by the email and password fields. Only afterTextChanged acts, re-evaluating whether
     * the sign-in button may be enabled.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButtonState();
        }
    };
    /**
     * Package-private so the static nested callbacks can reach it through their activity
     * reference. All third-party result callbacks share it, and the shown code only increments it,
     * so one activity instance gets at most two delayed retries in total.
     */
    int retryCount = 0;

    /**
     * Registered in doFacebookLogin only when no unexpired token exists. On success the profile is
     * fetched; on cancel nothing is shown to the user.
     */
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onError(FacebookException error) {
            AntsLog.d(TAG, " doFacebookLogin: onError: " + error.getMessage());
            // showToast goes through runOnUiThread, so this works whichever thread the SDK calls
            // back on.
            showToast(error.getMessage());
        }

        @Override
        public void onSuccess(LoginResult result) {
            AntsLog.d(TAG, " doFacebookLogin: onSuccess " + result.getAccessToken());
            fetchFacebookProfile(result.getAccessToken());
        }

        @Override
        public void onCancel() {
            AntsLog.d(TAG, " doFacebookLogin: onCancel");
        }
    };

    /**
     * Result callback for the direct path of loginToServer, used when the region query is skipped.
     * It keeps every login argument so a retry can replay the same call.
     */
    private static class ServerLoginResultCallback extends ResultCallback<Boolean> {
        private final LoginPlatformInternationalActivity activity;
        private final String loginType;
        private final String userId;
        private final String nickname;
        private final String iconUrl;
        private final String accessToken;
        private final String extraId;
        private final String expiresIn;
        private final String macKey;
        private final String macAlgorithm;
        private final String email;

        ServerLoginResultCallback(LoginPlatformInternationalActivity activity, String loginType, String userId, String nickname, String iconUrl, String accessToken, String extraId, String expiresIn, String macKey, String macAlgorithm, String email) {
            this.activity = activity;
            this.loginType = loginType;
            this.userId = userId;
            this.nickname = nickname;
            this.iconUrl = iconUrl;
            this.accessToken = accessToken;
            this.extraId = extraId;
            this.expiresIn = expiresIn;
            this.macKey = macKey;
            this.macAlgorithm = macAlgorithm;
            this.email = email;
        }

        @Override
        public void onError(int code, Bundle bundle) {
            // Retry up to twice after a short delay
            if (code == -10003 && activity.retryCount < 2) {
                activity.retryCount++;
                // The retry runs through doInUI with 2000 as its second argument.
                // RetryServerLoginTask calls loginToServer again, so the region decision is made
                // afresh.
                activity.doInUI(new RetryServerLoginTask(this), 2000);
                return;
            }
            // Pairs with showLoading(1) in loginToServer.
            activity.dismissLoading(1);
            activity.showErrorMessage(R.string.account_login_failed);
        }

        @Override
        public void onResult(int code, Boolean aBoolean) {
            // The spinner is hidden before branching. On success, fetchAgreementThenLogin shows
            // its own spinner again.
            activity.dismissLoading(1);
            if (code == 20000) {
                // Clearing extraFlag sends the next login through the region query rather than the
                // direct pendingRegion path.
                RegionConfig.extraFlag = false;
                // Saving the current locale code lets the next login compare it against
                // SELECTED_COUNTRY.
                PreferenceHelper.getInstance().putString(SELECTED_COUNTRY, RegionConfig.getCurrentLocale().code);
                activity.fetchAgreementThenLogin();
                // ManualChangeServer is set to true by the region-query callbacks when the cloud's
                // answer was applied. Only then is the chosen server reported back.
                if (PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false)) {
                    String server = RegionConfig.getServerRegion();
                    // Reverses the "TW" to "SEA" mapping applied when the region answer was
                    // stored, so the cloud receives "TW".
                    if ("SEA".equals(server))
                        server = "TW";
                    String finalServer = server;
                    // The report runs in the background and both outcomes are only logged, so
                    // login goes on regardless. The uid is read from UserManager, which holds the
                    // newly logged-in user at this point.
                    CloudApi.setUserRegion(userId, RegionConfig.getCountryCode(), server,
                            UserManager.getInstance().getUserInfo().getUid())
                            .enqueue(new SafeResponseCallback<JSONObject>() {
                                @Override
                                public void onSafeFailure(OkHttpException e) {
                                    AntsLog.E("set login failed country = " + RegionConfig.getCountryCode() + " server = " + finalServer + " " + e.toString());
                                }

                                @Override
                                public void onSafeResponse(JSONObject response) {
                                    AntsLog.D("set login success country = " + RegionConfig.getCountryCode() + " server = " + finalServer);
                                }
                            });
                }

            } else if (code == 30301) {
                // 30301 has its own message. Every other non-20000 code gets the generic
                // login-failed toast.
                activity.showErrorMessage(R.string.account_login_MIHint);
            } else {
                activity.showErrorMessage(R.string.account_login_failed);
            }
        }

        /**
         * Holds only the callback and replays its saved arguments through loginToServer. Each
         * retry therefore creates a new ServerLoginResultCallback or LoginCountryCallback,
         * depending on the region check at that moment.
         */
        private static class RetryServerLoginTask implements Runnable {
            private final ServerLoginResultCallback callback;

            RetryServerLoginTask(ServerLoginResultCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // The arguments are passed in the same order loginToServer declares them.
                // Reordering either list would send, for example, the nickname as the user id.
                callback.activity.loginToServer(callback.loginType, callback.userId, callback.nickname, callback.iconUrl, callback.accessToken, callback.extraId, callback.expiresIn, callback.macKey, callback.macAlgorithm, callback.email);
            }
        }
    }

    /**
     * Handles the cloud's region answer for a third-party login. A failed query or a successful
     * one both end in UserManager.loginThirdParty, and only the result callback differs.
     */
    static class LoginCountryCallback extends SafeResponseCallback<JSONObject> {
        private final LoginPlatformInternationalActivity activity;
        private final String loginType;
        private final String userId;
        private final String nickname;
        private final String iconUrl;
        private final String accessToken;
        private final String extraId;
        private final String expiresIn;
        private final String macKey;
        private final String macAlgorithm;
        private final String email;

        LoginCountryCallback(LoginPlatformInternationalActivity activity, String loginType, String userId, String nickname, String iconUrl, String accessToken, String extraId, String expiresIn, String macKey, String macAlgorithm, String email) {
            this.activity = activity;
            this.loginType = loginType;
            this.userId = userId;
            this.nickname = nickname;
            this.iconUrl = iconUrl;
            this.accessToken = accessToken;
            this.extraId = extraId;
            this.expiresIn = expiresIn;
            this.macKey = macKey;
            this.macAlgorithm = macAlgorithm;
            this.email = email;
        }

        @Override
        public void onSafeFailure(OkHttpException e) {
            AntsLog.E("get login country error " + e.toString());
            // When the region query fails, the login still goes ahead on whatever server
            // RegionConfig already holds.
            UserManager.getInstance().loginThirdParty(loginType, userId, nickname, iconUrl, accessToken, extraId, expiresIn, macKey, macAlgorithm, email, new RetryLoginResultCallback(this));
        }

        @Override
        public void onSafeResponse(JSONObject response) {
            try {
                // If "data" is absent, the call on it below throws, and the catch logs it. The
                // login then continues without changing server.
                JSONObject data = response.optJSONObject("data");
                // The returned region is applied only when the cloud's country equals the current
                // country code. Otherwise the current server is kept.
                if (RegionConfig.getCountryCode().equals(data.optString("country"))) {
                    String server = data.getString("region");
                    // The cloud's "TW" is stored locally as "SEA". The success handlers map it
                    // back before reporting.
                    if ("TW".equals(server))
                        server = "SEA";
                    RegionConfig.setServer(server);
                    // Persists the server and sets ManualChangeServer. That flag later makes the
                    // success handlers call setUserRegion.
                    PreferenceHelper.getInstance().putString("LoginServer", server);
                    PreferenceHelper.getInstance().putBoolean("ManualChangeServer", true);
                }
            } catch (Exception e) {
                AntsLog.E("get login country result failed " + e.toString());
            }
            // Reached after the try block whether or not the region was applied.
            UserManager.getInstance().loginThirdParty(loginType, userId, nickname, iconUrl, accessToken, extraId, expiresIn, macKey, macAlgorithm, email, new LoginResultCallback(this));
        }

        /**
         * Used when the region query failed. Its retry and result handling match
         * ServerLoginResultCallback, and it reads its login arguments from the saved
         * LoginCountryCallback.
         */
        private static class RetryLoginResultCallback extends ResultCallback<Boolean> {
            private final LoginCountryCallback countryCallback;

            RetryLoginResultCallback(LoginCountryCallback countryCallback) {
                this.countryCallback = countryCallback;
            }

            @Override
            public void onError(int code, Bundle bundle) {
                if (code == -10003 && countryCallback.activity.retryCount < 2) {
                    countryCallback.activity.retryCount++;
                    // The retry goes through loginToServer, so the region query is attempted again
                    // rather than repeating loginThirdParty directly.
                    countryCallback.activity.doInUI(new RetryLoginTask(this), 2000);
                    return;
                }
                countryCallback.activity.dismissLoading(1);
                countryCallback.activity.showErrorMessage(R.string.account_login_failed);
            }

            @Override
            public void onResult(int code, Boolean aBoolean) {
                // Pairs with showLoading(1) in loginToServer. The success branch below matches
                // ServerLoginResultCallback.onResult.
                countryCallback.activity.dismissLoading(1);
                if (code == 20000) {
                    RegionConfig.extraFlag = false;
                    PreferenceHelper.getInstance().putString(SELECTED_COUNTRY, RegionConfig.getCurrentLocale().code);
                    countryCallback.activity.fetchAgreementThenLogin();
                    if (PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false)) {
                        String server = RegionConfig.getServerRegion();
                        if ("SEA".equals(server))
                            server = "TW";
                        String finalServer = server;
                        // The third-party userId, not the app uid, is sent as the account for the
                        // region report.
                        CloudApi.setUserRegion(countryCallback.userId, RegionConfig.getCountryCode(), server,
                                UserManager.getInstance().getUserInfo().getUid())
                                .enqueue(new SafeResponseCallback<JSONObject>() {
                                    @Override
                                    public void onSafeFailure(OkHttpException e) {
                                        AntsLog.E("set login failed country = " + RegionConfig.getCountryCode() + " server = " + finalServer + " " + e.toString());
                                    }

                                    @Override
                                    public void onSafeResponse(JSONObject response) {
                                        AntsLog.D("set login success country = " + RegionConfig.getCountryCode() + " server = " + finalServer);
                                    }
                                });
                    }

                } else if (code == 30301) {
                    countryCallback.activity.showErrorMessage(R.string.account_login_MIHint);
                } else {
                    countryCallback.activity.showErrorMessage(R.string.account_login_failed);
                }
            }

            /**
             * Replays the saved LoginCountryCallback arguments through loginToServer.
             */
            private static class RetryLoginTask implements Runnable {
                private final RetryLoginResultCallback resultCallback;

                RetryLoginTask(RetryLoginResultCallback resultCallback) {
                    this.resultCallback = resultCallback;
                }

                @Override
                public void run() {
                    resultCallback.countryCallback.activity.loginToServer(resultCallback.countryCallback.loginType, resultCallback.countryCallback.userId, resultCallback.countryCallback.nickname, resultCallback.countryCallback.iconUrl, resultCallback.countryCallback.accessToken, resultCallback.countryCallback.extraId, resultCallback.countryCallback.expiresIn, resultCallback.countryCallback.macKey, resultCallback.countryCallback.macAlgorithm, resultCallback.countryCallback.email);
                }
            }
        }


        /**
         * Used after a successful region answer. Its error retry and result handling match
         * RetryLoginResultCallback; only the retry runnable type differs.
         */
        private static class LoginResultCallback extends ResultCallback<Boolean> {

            private final LoginCountryCallback countryCallback;

            LoginResultCallback(LoginCountryCallback countryCallback) {
                this.countryCallback = countryCallback;
            }

            @Override
            public void onError(int code, Bundle bundle) {
                // Shares retryCount with the other callbacks, so earlier retries on this activity
                // count toward the limit of two.
                if (code == -10003 && countryCallback.activity.retryCount < 2) {
                    countryCallback.activity.retryCount++;
                    countryCallback.activity.doInUI(new RetryLoginRunnable(this), 2000);
                    return;
                }
                countryCallback.activity.dismissLoading(1);
                countryCallback.activity.showErrorMessage(R.string.account_login_failed);
            }

            @Override
            public void onResult(int code, Boolean aBoolean) {
                countryCallback.activity.dismissLoading(1);
                if (code == 20000) {
                    RegionConfig.extraFlag = false;
                    PreferenceHelper.getInstance().putString(SELECTED_COUNTRY, RegionConfig.getCurrentLocale().code);
                    countryCallback.activity.fetchAgreementThenLogin();
                    if (PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false)) {
                        String server = RegionConfig.getServerRegion();
                        if ("SEA".equals(server))
                            server = "TW";
                        String finalServer = server;
                        CloudApi.setUserRegion(countryCallback.userId, RegionConfig.getCountryCode(), server,
                                UserManager.getInstance().getUserInfo().getUid())
                                .enqueue(new SafeResponseCallback<JSONObject>() {
                                    @Override
                                    public void onSafeFailure(OkHttpException e) {
                                        AntsLog.E("set login failed country = " + RegionConfig.getCountryCode() + " server = " + finalServer + " " + e.toString());
                                    }

                                    @Override
                                    public void onSafeResponse(JSONObject response) {
                                        AntsLog.D("set login success country = " + RegionConfig.getCountryCode() + " server = " + finalServer);
                                    }
                                });
                    }

                } else if (code == 30301) {
                    countryCallback.activity.showErrorMessage(R.string.account_login_MIHint);
                } else {
                    countryCallback.activity.showErrorMessage(R.string.account_login_failed);
                }
            }

            /**
             * Replays the saved arguments through loginToServer, starting the region decision
             * over.
             */
            private static class RetryLoginRunnable implements Runnable {
                private final LoginResultCallback resultCallback;

                RetryLoginRunnable(LoginResultCallback callback) {
                    this.resultCallback = callback;
                }

                @Override
                public void run() {
                    resultCallback.countryCallback.activity.loginToServer(resultCallback.countryCallback.loginType, resultCallback.countryCallback.userId, resultCallback.countryCallback.nickname, resultCallback.countryCallback.iconUrl, resultCallback.countryCallback.accessToken, resultCallback.countryCallback.extraId, resultCallback.countryCallback.expiresIn, resultCallback.countryCallback.macKey, resultCallback.countryCallback.macAlgorithm, resultCallback.countryCallback.email);
                }
            }
        }
    }

    /**
     * Chosen by the KeyboardListener callback in initView and applied by adjustLayoutForKeyboard.
     */
    private enum PageStatus {
        NORMAL,
        WITH_KEYBOARD,
    }

    /**
     * Second stage after any successful sign-in. It is called from the result callbacks and from
     * onActivityResult for request 1010. The agreement must load before loginWithAccount runs. A
     * load failure hides the spinner and shows a toast but does not log the user out.
     */
    final void fetchAgreementThenLogin() {
        showLoading();
        AgreementManager.getInstance().fetchAgreement(new AgreementManager.AgreementCallback() {
            @Override
            public void onSuccess(UserAgreement agreement) {
                loginWithAccount();
            }

            @Override
            public void onFailure() {
                dismissLoading();
                showErrorMessage(R.string.account_login_failed);
            }
        });
    }

    /**
     * Confirms the login through AgreementManager.checkLoginState. An error or a false result logs
     * the user out and shows a toast. A true result refreshes the device list, probes trial status
     * and opens MainActivity.
     */
    private void loginWithAccount() {
        AgreementManager.getInstance().checkLoginState(1, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, Bundle bundle) {
                dismissLoading();
                UserManager.getInstance().logout(LoginPlatformInternationalActivity.this);
                showErrorMessage(R.string.account_login_failed);
            }

            @Override
            public void onResult(int code, Boolean result) {
                if (result) {
                    DeviceManager.getInstance().refreshDeviceList();
                    // The trial probe uses the uid, except when the platform is "kami", in which
                    // case the platform string itself is passed.
                    String account = CloudConfig.PARAMS.getUid();
                    if ("kami".equals(CloudConfig.PARAMS.getPlatform()))
                        account = CloudConfig.PARAMS.getPlatform();
                    // observeOn moves the result to the main thread, because dismissLoading and
                    // gotoMain touch the UI.
                    CloudRepository.getInstance().checkTrialUser(account)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResultObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean isTrial) {
                                    // The trial flag is not used here; success and error both lead
                                    // to MainActivity.
                                    dismissLoading();
                                    gotoMain();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Calls the base observer's error handling first, then
                                    // continues exactly as on success.
                                    super.onError(e);
                                    dismissLoading();
                                    gotoMain();
                                }
                            });

                } else {
                    dismissLoading();
                    UserManager.getInstance().logout(LoginPlatformInternationalActivity.this);
                    showErrorMessage(R.string.account_login_failed);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: agreement tick, then the trimmed
     * account's format, then a non-empty password. For example, with the agreement unticked only
     * the disagreement toast appears, whatever the fields hold.
     */
    private boolean validateInput() {
        if (!agreementLayout.isSelected()) {
            getHelper().showToast(R.string.account_login_disagreement);
            return false;
        }
        if (!AccountValidator.isValidAccount(emailInput.getEdittext().getText().toString().trim())) {
            emailInput.showError(getString(R.string.account_err_accountFormat));
            return false;
        }
        // The password is not trimmed, so a whitespace-only password counts as non-empty here.
        if (TextUtils.isEmpty(passwordInput.getEdittext().getText().toString())) {
            passwordInput.showError(getString(R.string.account_regist_password));
            return false;
        }
        return true;
    }

    /**
     * A message id of -1 shows nothing.
     */
    final void showErrorMessage(int msgId) {
        if (msgId != -1) {
            getHelper().showToast(msgId);
        }
    }

    /**
     * Reuses a current unexpired Facebook token and goes straight to the profile request.
     * Otherwise it registers facebookCallback and starts the SDK login, whose outcome comes back
     * through onActivityResult.
     */
    private void doFacebookLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        AntsLog.d(TAG, "doFacebookLogin --> Facebook isLoggedIn: " + isLoggedIn);
        if (isLoggedIn) {
            fetchFacebookProfile(accessToken);
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
            LoginManager.getInstance().logInWithReadPermissions(LoginPlatformInternationalActivity.this, Arrays.asList(facebookPermissions));
        }
    }

    /**
     * startGetAccessToken returns a future at once. waitForXiaomiAuth waits on it in the
     * background, and on success the profile API is called next.
     */
    private void doXiaomiLogin() {
        waitForXiaomiAuth(new XiaomiOAuthorize()
                .setAppId(XIAOMI_APP_ID)
                .setRedirectUrl("http://auth.example/authLogin/redirect")
                .startGetAccessToken(LoginPlatformInternationalActivity.this));
    }

    /**
     * Request code 1010 is matched in onActivityResult, where RESULT_OK leads to
     * fetchAgreementThenLogin.
     */
    private void navigateToUserLogin() {
        Intent intent = new Intent();
        intent.setClass(LoginPlatformInternationalActivity.this, UserLoginActivity.class);
        startActivityForResult(intent, 1010);
    }

    /**
     * Order matters here. Views are looked up first, methodContainer and itemLayoutParams must
     * exist before layoutThirdLoginItems, and setupListeners needs the inflated third-party items.
     */
    private void initView() {
        loginLayout = (LinearLayout) findView(R.id.llLogin);
        logoLayout = (RelativeLayout) findView(R.id.rlLogo);
        // The compact logo height is used on tablets, HTC devices, or screens narrower than 600 in
        // width over density. For example, 1080 over 3.0 gives 360, which is below 600, so
        // login_logo_height_htc is chosen.
        logoHeight = (int) getResources().getDimension(
                DisplayUtil.isTablet() || DisplayUtil.isHtcDevice()
                        || DisplayUtil.screenWidth / DisplayUtil.density < 600 ? R.dimen.login_logo_height_htc
                        : R.dimen.login_logo_height);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
        rlp.height = logoHeight;
        logoLayout.setLayoutParams(rlp);
        // The country selector gets its status-bar top margin only on HTC devices or screens below
        // 600 wide; tablets alone don't qualify.
        if (DisplayUtil.isHtcDevice() || DisplayUtil.screenWidth / DisplayUtil.density < 600) {
            rlp = (RelativeLayout.LayoutParams)findView(R.id.countryLayout).getLayoutParams();
            rlp.topMargin = (int) getResources().getDimension(R.dimen.login_area_select_top_margin_with_status_bar);
            findView(R.id.countryLayout).setLayoutParams(rlp);
        }

        // Inflated with a null parent, so each item gets layout params only when
        // layoutThirdLoginItems adds it.
        facebookLoginItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.third_login_item, null);
        xiaomiLoginItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.third_login_item, null);
        loginMethodLayout = (RelativeLayout) findView(R.id.rlLoginMethod);
        countryText = (TextView) findView(R.id.showCountryText);
        forgotPasswordText = (TextView) findView(R.id.tvForgotPassword);
        signUpLayout = (LinearLayout) findView(R.id.llSignUp);
        signInButton = (TextView) findView(R.id.btnSignIn);
        emailInput = (EdittextLayout) findView(R.id.etEmail);
        passwordInput = (EdittextLayout) findView(com.syvolin.yiplayer.R.id.etPassword);
        agreementText = (TextView) findView(R.id.tvUserAgreement);
        agreementLayout = findView(R.id.llUserAgreement);

        ((ImageView) facebookLoginItem.findViewById(R.id.logo_iv)).setImageDrawable(getResources().getDrawable(R.drawable.facebook_logo));
        ((ImageView) xiaomiLoginItem.findViewById(R.id.logo_iv)).setImageDrawable(getResources().getDrawable(R.drawable.xiaomi_logo));

        ((TextView) facebookLoginItem.findViewById(R.id.desc_tv)).setText(R.string.account_login_facebook);
        ((TextView) xiaomiLoginItem.findViewById(R.id.desc_tv)).setText(R.string.mi_login_hint);

        facebookLoginItem.findViewById(R.id.content_rl).setBackgroundResource(R.drawable.bg_facebook_login);
        xiaomiLoginItem.findViewById(R.id.content_rl).setBackgroundResource(R.drawable.bg_mi_login);

        // Weight 1 on each item, so Xiaomi and Facebook share the row equally when both are shown.
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        methodContainer = new LinearLayout(LoginPlatformInternationalActivity.this);
        methodContainer.setOrientation(LinearLayout.HORIZONTAL);

        layoutThirdLoginItems();

        // Shows the Chinese country name only for a zh language in the CN country, as
        // isChineseLocale decides.
        countryText.setText(isChineseLocale() ? RegionConfig.getCurrentLocale().chinese : RegionConfig.getCurrentLocale().english);
        // Stays disabled until updateLoginButtonState finds the agreement ticked and both fields
        // non-empty.
        signInButton.setEnabled(false);

        setupListeners();
        setupAgreement();

        // Maps the keyboard state to a PageStatus and passes the keyboard height along for the
        // bottom margin.
        keyboardHelper = new KeyboardListener(findView(R.id.root_view), new KeyboardListener.Callback() {
            @Override
            public void onKeyboardChanged(boolean keyboardActive, int keyboardHeight) {
                adjustLayoutForKeyboard(keyboardActive ? PageStatus.WITH_KEYBOARD : PageStatus.NORMAL, keyboardHeight);
            }
        });
    }

    /**
     * Unlike validateInput, the email is not trimmed here, so spaces alone enable the button but
     * then fail the account-format check.
     */
    private void updateLoginButtonState() {
        boolean isReady = agreementLayout.isSelected()
                && !TextUtils.isEmpty(emailInput.getEdittext().getText().toString())
                && !TextUtils.isEmpty(passwordInput.getEdittext().getText().toString());
        signInButton.setEnabled(isReady);
    }

    /**
     * Turns a login error code into an inline field error where one fits. Any unlisted code gets a
     * network-error toast. Every code is logged afterwards.
     */
    private void handleLoginError(int code) {
        switch (code) {
            case 20253:
                emailInput.showError(getString(R.string.account_err_inexistence));
                break;
            // Falls through, so 20261 shows the same password error as 40001.
            case 20261:
            // The cloud's sign-in (v2/auth/login) answers a wrong password with 40001.
            case 40001:
                passwordInput.showError(getString(R.string.account_err_password));
                break;
            case 40110:
                emailInput.showError(getString(R.string.account_err_nonactivated));
                break;
            default:
                getHelper().showToast(getString(R.string.account_err_network));
                break;
        }
        AntsLog.d(TAG, "Error code: " + code);
    }

    /**
     * True only when the country is "CN" and the language matches that of Locale("zh"). For
     * example, zh-TW gives false and en-CN gives false. Both branches apply the same test; the
     * first only fills the cached locale.
     */
    private boolean isChineseLocale() {
        if (locale == null) {
            locale = LoginPlatformInternationalActivity.this.getResources().getConfiguration().locale;
            return !"CN".equals(locale.getCountry()) || !locale.getLanguage().equals(new Locale("zh").getLanguage()) ? false : true;
        } else {
            return !"CN".equals(locale.getCountry()) || !locale.getLanguage().equals(new Locale("zh").getLanguage()) ? false : true;
        }
    }

    /**
     * The indices come from the THIRD_PARTY_ constants. Any other value does nothing.
     */
    private void onThirdPartyOptionSelected(int index) {
        if (index == THIRD_PARTY_USER_LOGIN_INDEX) {
            navigateToUserLogin();
        } else if (index == THIRD_PARTY_XIAOMI_LOGIN_INDEX) {
            doXiaomiLogin();
        } else if (index == THIRD_PARTY_FACEBOOK_LOGIN_INDEX) {
            doFacebookLogin();
        }
    }

    /**
     * NORMAL restores the logo height, margins and forgot-password link. WITH_KEYBOARD shrinks the
     * logo, hides the link and lifts the form by the keyboard height plus a margin.
     */
    private void adjustLayoutForKeyboard(PageStatus statusCode, int keyboardHeight) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) signInButton.getLayoutParams();
        switch (statusCode) {
            case NORMAL:
                logoParams.height = logoHeight;
                logoLayout.setLayoutParams(logoParams);
                rlp.bottomMargin = (int) getResources().getDimension(R.dimen.login_view_bottom_margin);
                loginLayout.setLayoutParams(rlp);
                btnParams.topMargin = (int) getResources().getDimension(R.dimen.login_btn_top_margin);
                signInButton.setLayoutParams(btnParams);
                forgotPasswordText.setVisibility(View.VISIBLE);
                break;
            case WITH_KEYBOARD:
                logoParams.height = (int) getResources().getDimension(R.dimen.login_logo_height_with_keyboard);
                logoLayout.setLayoutParams(logoParams);
                // For example, with keyboardHeight 800 px the bottom margin becomes 800 plus
                // login_view_bottom_margin_with_keyboard. Narrow or HTC screens then add the extra
                // dimen below.
                rlp.bottomMargin = keyboardHeight + (int) getResources().getDimension(R.dimen.login_view_bottom_margin_with_keyboard);
                if (DisplayUtil.isHtcDevice() || DisplayUtil.screenWidth / DisplayUtil.density < 600)
                    rlp.bottomMargin += (int) getResources().getDimension(R.dimen.login_view_bottom_margin_with_keyboard_extra);
                loginLayout.setLayoutParams(rlp);
                btnParams.topMargin = (int) getResources().getDimension(R.dimen.login_btn_top_margin_with_keyboard);
                signInButton.setLayoutParams(btnParams);
                forgotPasswordText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Validates, reads the trimmed account and the raw password, and shows the spinner. It then
     * chooses the direct pendingRegion login or the region query, using the same test as
     * loginToServer.
     */
    private void doLogin() {
        if (!validateInput()) return;

        final String account = emailInput.getEdittext().getText().toString().trim();
        final String password = passwordInput.getEdittext().getText().toString();
        showLoading();

        // The direct path runs only when extraFlag is set and the locale code saved at the last
        // login equals the current one.
        if (RegionConfig.extraFlag && RegionConfig.getCurrentLocale().code.equals(PreferenceHelper.getInstance().getString(SELECTED_COUNTRY))) {
            AntsLog.E("current country = " + RegionConfig.getCurrentLocale().code + " login country = " + PreferenceHelper.getInstance().getString(SELECTED_COUNTRY));
            // Switches to pendingRegion before the login call, so the request goes to that server.
            RegionConfig.setServer(RegionConfig.pendingRegion);
            UserManager.getInstance().loginWithPassword(account, password, new ResultCallback<Boolean>() {
                @Override
                public void onError(int errorCode, Bundle extras) {
                    dismissLoading();
                    handleLoginError(errorCode);
                }

                @Override
                public void onResult(int resultCode, Boolean data) {
                    dismissLoading();
                    if (resultCode == 20000) {

                        // Here the agreement fetch starts before SELECTED_COUNTRY is saved, and
                        // extraFlag is not cleared at this point.
                        fetchAgreementThenLogin();
                        PreferenceHelper.getInstance().putString(SELECTED_COUNTRY, RegionConfig.getCurrentLocale().code);
                        if (PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false)) {
                            String server = RegionConfig.getServerRegion();
                            if ("SEA".equals(server))
                                server = "TW";
                            String uid = UserManager.getInstance().getUserInfo().getUid();
                            String finalServer = server;
                            // The email account, not the app uid, is sent as the account
                            // identifier. The uid goes as the last argument.
                            CloudApi.setUserRegion(account, RegionConfig.getCountryCode(), server, uid)
                                    .enqueue(new SafeResponseCallback<JSONObject>() {
                                        @Override
                                        public void onSafeFailure(OkHttpException e) {
                                            AntsLog.E("set login failed country = " + RegionConfig.getCountryCode() + " server = " + finalServer + " " + e.toString());
                                        }

                                        @Override
                                        public void onSafeResponse(JSONObject response) {
                                            // On this path extraFlag is cleared only when the
                                            // region report succeeds. If the report fails, or
                                            // ManualChangeServer is false, it stays set.
                                            RegionConfig.extraFlag = false;
                                            AntsLog.D("set login success country = " + RegionConfig.getCountryCode() + " server = " + finalServer);
                                        }
                                    });
                        }
                    } else {
                        handleLoginError(resultCode);
                    }
                }
            });
        } else {
            // Asks the cloud which region the email account belongs to, sending the current
            // country code.
            CloudApi.queryUserRegion(account, RegionConfig.getCountryCode()).enqueue(new SafeResponseCallback<JSONObject>() {
                @Override
                public void onSafeFailure(OkHttpException e) {
                    AntsLog.E("get login country error " + e.toString());
                    // A failed region query still logs in on the current server.
                    UserManager.getInstance().loginWithPassword(account, password, new ResultCallback<Boolean>() {
                        @Override
                        public void onError(int errorCode, Bundle extras) {
                            dismissLoading();
                            handleLoginError(errorCode);
                        }

                        @Override
                        public void onResult(int resultCode, Boolean data) {
                            dismissLoading();
                            if (resultCode == 20000) {
                                // On this path extraFlag is cleared and SELECTED_COUNTRY saved
                                // before the agreement fetch starts.
                                RegionConfig.extraFlag = false;
                                PreferenceHelper.getInstance().putString(SELECTED_COUNTRY, RegionConfig.getCurrentLocale().code);
                                fetchAgreementThenLogin();
                                if (PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false)) {
                                    String server = RegionConfig.getServerRegion();
                                    if ("SEA".equals(server))
                                        server = "TW";
                                    String finalServer = server;
                                    CloudApi.setUserRegion(account, RegionConfig.getCountryCode(), server, UserManager.getInstance().getUserInfo().getUid())
                                            .enqueue(new SafeResponseCallback<JSONObject>() {
                                                @Override
                                                public void onSafeFailure(OkHttpException e) {
                                                    AntsLog.E("set login failed country = " + RegionConfig.getCountryCode() + " server = " + finalServer + " " + e.toString());
                                                }

                                                @Override
                                                public void onSafeResponse(JSONObject response) {
                                                    AntsLog.D("set login success country = " + RegionConfig.getCountryCode() + " server = " + finalServer);
                                                }
                                            });
                                }

                            } else {
                                handleLoginError(resultCode);
                            }
                        }
                    });
                }

                @Override
                public void onSafeResponse(JSONObject response) {
                    try {
                        AntsLog.E("get login region = " + response.toString());
                        JSONObject data = response.optJSONObject("data");
                        // A missing "data" object throws here and is caught below. The login then
                        // proceeds on the current server.
                        if (RegionConfig.getCountryCode().equals(data.optString("country"))) {
                            String server = data.getString("region");
                            // Same "TW" to "SEA" mapping as LoginCountryCallback, before the
                            // server is set and persisted.
                            if ("TW".equals(server))
                                server = "SEA";
                            RegionConfig.setServer(server);
                            PreferenceHelper.getInstance().putString("LoginServer", server);
                            PreferenceHelper.getInstance().putBoolean("ManualChangeServer", true);

                        }
                    } catch (Exception e) {
                        AntsLog.E("get login country result failed " + e.toString());
                    }
                    // Runs whether or not the region was applied, since it sits after the try
                    // block.
                    UserManager.getInstance().loginWithPassword(account, password, new ResultCallback<Boolean>() {
                        @Override
                        public void onError(int errorCode, Bundle extras) {
                            dismissLoading();
                            handleLoginError(errorCode);
                        }

                        @Override
                        public void onResult(int resultCode, Boolean data) {
                            dismissLoading();
                            if (resultCode == 20000) {
                                RegionConfig.extraFlag = false;
                                fetchAgreementThenLogin();
                                PreferenceHelper.getInstance().putString(SELECTED_COUNTRY, RegionConfig.getCurrentLocale().code);
                                if (PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false)) {
                                    String server = RegionConfig.getServerRegion();
                                    if ("SEA".equals(server))
                                        server = "TW";
                                    String uid = UserManager.getInstance().getUserInfo().getUid();
                                    String finalServer = server;
                                    CloudApi.setUserRegion(account, RegionConfig.getCountryCode(), server, uid)
                                            .enqueue(new SafeResponseCallback<JSONObject>() {
                                                @Override
                                                public void onSafeFailure(OkHttpException e) {
                                                    AntsLog.E("set login failed country = " + RegionConfig.getCountryCode() + " server = " + finalServer + " " + e.toString());
                                                }

                                                @Override
                                                public void onSafeResponse(JSONObject result) {
                                                    AntsLog.D("set login success country = " + RegionConfig.getCountryCode() + " server = " + finalServer);
                                                }
                                            });
                                }

                            } else {
                                handleLoginError(resultCode);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Requests the Graph "me" object with the fields set below. It then passes the id, name,
     * email, picture URL and token to loginToServer with login type "9".
     */
    private void fetchFacebookProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                AntsLog.d(TAG, " GraphRequest.newMeRequest  onCompleted: " + object);
                if (object != null) {
                    String id = object.optString("id");
                    String name = object.optString("name");
                    String email = object.optString("email");
                    // The avatar is read from the nested picture.data.url object.
                    String avatar = object.optJSONObject("picture").optJSONObject("data").optString("url");
                    String token = accessToken.getToken();
                    // The expiry is sent as the remaining lifetime in milliseconds, counted when
                    // the response arrives. For example, a token expiring 3,600,000 ms from now
                    // gives "3600000".
                    String tokenExpirationDuration = String.valueOf(accessToken.getExpires().getTime() - System.currentTimeMillis());
                    // Facebook passes null for extraId, macKey and macAlgorithm, while the Xiaomi
                    // path passes empty strings and its MAC values.
                    loginToServer("9", id, name, avatar, token, null, tokenExpirationDuration, null, null, email);
                } else {
                    String message = getString(R.string.account_login_failed);
                    // The Graph error message, when present, replaces the generic login-failed
                    // text.
                    if (response != null && response.getError() != null) {
                        message = response.getError().getErrorMessage();
                    }
                    showToast(message);
                }
            }
        });

        Bundle parameters = new Bundle();
        // Limits the "me" response to the fields read in onCompleted. It must be set before
        // executeAsync.
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Caps both field lengths from integer resources and wires click handling. The third-party
     * items open the agreement dialog first. It also restores the last used account into the email
     * field.
     */
    private void setupListeners() {
        InputFilter[] emailFilters = {new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))};
        emailInput.getEdittext().setFilters(emailFilters);

        InputFilter[] passwordFilters = {new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))};
        passwordInput.getEdittext().setFilters(passwordFilters);

        passwordInput.setOnPasswordEyeClickListener(this);

        signUpLayout.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        countryText.setOnClickListener(this);

        facebookLoginItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third-party routes never start directly; the user must accept the dialog shown
                // by showAgreementDialog.
                showAgreementDialog(THIRD_PARTY_FACEBOOK_LOGIN_INDEX);
            }
        });
        xiaomiLoginItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreementDialog(THIRD_PARTY_XIAOMI_LOGIN_INDEX);
            }
        });
        findView(R.id.tvUserLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreementDialog(THIRD_PARTY_USER_LOGIN_INDEX);
            }
        });

        EditText input = emailInput.getEdittext();
        input.addTextChangedListener(textWatcher);
        passwordInput.getEdittext().addTextChangedListener(textWatcher);
        // The account is set after the watcher is attached, so afterTextChanged re-evaluates the
        // sign-in button with the restored value.
        input.setText(PreferenceHelper.getInstance().getString("LAST_USER_ACCOUNT"));
        // Puts the cursor after the restored account.
        input.setSelection(input.getText().length());
    }

    /**
     * Created in initView and reused on every layoutThirdLoginItems call.
     */
    LinearLayout methodContainer;
    private LinearLayout.LayoutParams itemLayoutParams;
    RelativeLayout.LayoutParams methodLayoutParams;

    /**
     * Both containers are cleared first, so the reused item views have no parent when re-added;
     * Android throws when adding a view that already has one. This lets onNewIntent call it again
     * safely.
     */
    private void layoutThirdLoginItems() {
        methodContainer.removeAllViews();
        loginMethodLayout.removeAllViews();
        methodContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Taiwan shows Xiaomi then Facebook in a full-width row, and Korea shows Facebook alone in
        // a full-width row. Every other region shows Facebook alone, 175 dp wide and centred.
        if (RegionConfig.isTaiwan()) {
            methodLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            methodContainer.addView(xiaomiLoginItem, itemLayoutParams);
            methodContainer.addView(facebookLoginItem, itemLayoutParams);
            loginMethodLayout.addView(methodContainer, methodLayoutParams);
        } else if (RegionConfig.isKorea()) {
            methodLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            methodContainer.addView(facebookLoginItem, itemLayoutParams);
            loginMethodLayout.addView(methodContainer, methodLayoutParams);
        } else {
            methodLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(175.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            methodLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loginMethodLayout.addView(facebookLoginItem, methodLayoutParams);
        }
    }

    /**
     * Reads the URL key from AgreementUrlHolder, and does nothing when it is empty. Otherwise it
     * loads the agreement, fills the agreement text with its links and opens either the agreement
     * or the privacy page.
     */
    private void showUserAgreement() {
        String url = AgreementUrlHolder.getInstance().getUrl();
        if (!TextUtils.isEmpty(url)) {
            showLoading();
            AgreementManager.getInstance().fetchAgreement(new AgreementManager.AgreementCallback() {
                @Override
                public void onSuccess(final UserAgreement agreement) {
                    dismissLoading();
                    if (!TextUtils.isEmpty(url) && agreement != null) {
                        // The text is filled from the loaded agreement's two URLs, and applyLink
                        // makes them clickable.
                        agreementText.setText(Html.fromHtml(getString(R.string.account_login_agreement, agreement.agreementUrl, agreement.privacyUrl)));
                        AgreementManager.getInstance().applyLink(agreementText);
                        String agreementUrl;
                        // Only the exact value "agreement" opens the agreement page. Any other
                        // non-empty value opens the privacy page.
                        if (url.equals("agreement")) {
                            agreementUrl = agreement.agreementUrl;
                        } else {
                            agreementUrl = agreement.privacyUrl;
                        }
                        H5Activity.launch(LoginPlatformInternationalActivity.this, agreementUrl);
                    }
                    // The holder is cleared even when the agreement came back null, so the next
                    // tap needs a fresh value.
                    AgreementUrlHolder.getInstance().setUrl(null);
                }

                @Override
                public void onFailure() {
                    dismissLoading();
                    getHelper().showToast(R.string.network_getDataFailed);
                }
            });
        }
    }


    /**
     * Runs when the launch intent carries "user_account_delete_success". It clears
     * LAST_USER_ACCOUNT and shows a one-button message with the deleted email. It runs in onCreate
     * before initView, so setupListeners then restores the cleared account.
     */
    private void showDeleteSuccessDialog() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("user_account_delete_success") != null) {
            String autoLoginEmail = intent.getStringExtra("user_account_delete_success");
            PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", "");
            getHelper().showMessageDialog(null, String.format(getString(R.string.account_hint_deleteSuccessful), autoLoginEmail), 1, getString(R.string.ok), false, new DialogButtonListener() {
                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment) {

                }

                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment) {

                }
            });
        }
    }

    /**
     * Runs through runOnUiThread, so the Facebook and Graph callbacks can call it from any thread.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getHelper().showToast(msg);
            }
        });
    }

    /**
     * Shows the agreement hint in a custom dialog. Agree runs the chosen third-party route and
     * cancel does nothing. Tapping the hint text reaches onClick under tvThirdUserAgreement, which
     * opens the agreement page.
     */
    private void showAgreementDialog(final int whichIndex) {
        View agreementView = getLayoutInflater().inflate(R.layout.dialog_user_agreement, null);
        TextView textView = (TextView) agreementView.findViewById(R.id.tvThirdUserAgreement);
        textView.setOnClickListener(this);
        AgreementManager.getInstance().setHintText(textView, R.string.account_login_agreementHint);

        getHelper().showCustomDialog(agreementView,
                R.string.account_login_agreementCancel,
                R.string.account_login_agreementAgree,
                new DialogButtonListener() {
                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment) {
                    }

                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment) {
                        onThirdPartyOptionSelected(whichIndex);
                    }
                });
    }

    /**
     * Finishing this screen keeps Back from returning to it after login.
     */
    private void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The three indices are distinct values passed from the click handlers to
     * onThirdPartyOptionSelected.
     */
    private static final int THIRD_PARTY_FACEBOOK_LOGIN_INDEX = 1;
    private static final int THIRD_PARTY_XIAOMI_LOGIN_INDEX = 0;
    private static final int THIRD_PARTY_USER_LOGIN_INDEX = 3;

    private void setupAgreement() {
        agreementLayout.setOnClickListener(this);
        // The link binding covers the agreement text. Its own click is handled in onClick,
        // alongside the checkbox row's click.
        AgreementManager.getInstance().bindAgreementLink(agreementText);
        agreementText.setOnClickListener(this);
    }

    /////////// XIAOMI OAUTH
    private void waitForXiaomiAuth(final XiaomiOAuthFuture future) {
        // Waits on the OAuth future in the background and handles the outcome in onPostExecute on
        // the UI thread. Any exception is stored in the error field and a null result returned.
        new AsyncTask<Void, Void, XiaomiOAuthResults>() {

            Exception error;

            @Override
            protected XiaomiOAuthResults doInBackground(Void... params) {
                try {
                    return (XiaomiOAuthResults) future.getResult();
                } catch (XMAuthericationException e) {
                    error = e;
                } catch (OperationCanceledException e) {
                    error = e;
                } catch (Exception e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(XiaomiOAuthResults result) {
                // A token result goes on to the profile API call with the access token, MAC key,
                // MAC algorithm and expiry.
                if (result != null) {
                    callXiaomiOpenApi(result.getAccessToken(),
                            result.getMacKey(),
                            result.getMacAlgorithm(),
                            result.getExpiresIn());
                } else {
                    boolean isCanceled = false;
                    if (error != null) {
                        // Only a cancellation is silent. Any other failure, including a null
                        // result with no stored error, shows the login-failed toast.
                        isCanceled = error instanceof OperationCanceledException;
                        AntsLog.d(TAG, "waitAndShowFutureResult Exception:" + error.toString());
                    }
                    if (!isCanceled) {
                        getHelper().showToast(R.string.account_login_failed);
                    }
                }
            }

        }.execute();
    }

    /**
     * Shows the spinner in onPreExecute, waits on the profile future in the background, and parses
     * the JSON body on the UI thread. A zero "code" leads to loginToServer with login type "1".
     */
    private void waitForXiaomiUserInfo(final XiaomiOAuthFuture future, final String accessToken, final String macKey, final String macAlgorithm, final String tokenExpirationDuration) {
        new AsyncTask<Void, Void, String>() {
            Exception error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return (String) future.getResult();
                } catch (XMAuthericationException e) {
                    error = e;
                } catch (Exception e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // The spinner is hidden first. On success loginToServer shows its own spinner
                // again.
                dismissLoading();
                if (result != null) {
                    try {
                        JSONObject responseJson = new JSONObject(result);
                        // A missing "code" defaults to -1 and is treated like any other non-zero
                        // code. In that case nothing further happens and no message is shown.
                        int errorCode = responseJson.optInt("code", -1);
                        if (errorCode == 0) {
                            JSONObject dataJson = responseJson.optJSONObject("data");
                            // Read with optString, so absent fields arrive as empty strings.
                            String nickname = dataJson.optString("miliaoNick");
                            String userId = dataJson.optString("userId");
                            String avatar = dataJson.optString("miliaoIcon_320");
                            // The Xiaomi token, MAC key, MAC algorithm and expiry come from the
                            // earlier OAuth step. extraId and email are empty strings.
                            loginToServer("1", userId, nickname, avatar, accessToken, "", tokenExpirationDuration, macKey, macAlgorithm, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error != null) {
                        AntsLog.d(TAG, "waitAndShowFutureResult Exception:" + error.toString());
                    } else {
                        AntsLog.d(TAG, "waitAndShowFutureResult done and ... get no result");
                    }
                    // Shown both when an exception was stored and when the future produced no
                    // body.
                    getHelper().showToast(R.string.account_login_failed);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
        }.execute();
    }

    @Override
    public void onPasswordEyeClick() {
        // Only records a statistics event; the visibility toggle itself happens in EdittextLayout.
        StatisticHelper.trackPasswordEyeClickEvent(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_LOGIN);
    }

    /**
     * Shared by Facebook, Xiaomi and every retry. showLoading(1) pairs with dismissLoading(1) in
     * the result callbacks. The branch test matches doLogin's.
     */
    protected void loginToServer(String loginType, String userId, String nickname, String iconUrl, String accessToken, String extraId, String expiresIn, String macKey, String macAlgorithm, String email) {
        showLoading(1);
        if (RegionConfig.extraFlag && RegionConfig.getCurrentLocale().code.equals(PreferenceHelper.getInstance().getString(SELECTED_COUNTRY))) {
            // pendingRegion becomes the server before the login call on this direct path.
            RegionConfig.setServer(RegionConfig.pendingRegion);
            UserManager.getInstance().loginThirdParty(loginType, userId, nickname, iconUrl, accessToken, extraId, expiresIn, macKey, macAlgorithm, email,
                    new ServerLoginResultCallback(LoginPlatformInternationalActivity.this, loginType, userId, nickname, iconUrl, accessToken, extraId, expiresIn, macKey, macAlgorithm, email));
        } else {
            // The region query is keyed by the third-party userId rather than an email.
            CloudApi.queryUserRegion(userId, RegionConfig.getCountryCode())
                    .enqueue(new LoginCountryCallback(LoginPlatformInternationalActivity.this, loginType, userId, nickname, iconUrl, accessToken, extraId, expiresIn, macKey, macAlgorithm, email));
        }


    }

    /**
     * Calls the "/user/profile" open API with the OAuth token and MAC values. It passes the same
     * values on so waitForXiaomiUserInfo can hand them to loginToServer.
     */
    protected void callXiaomiOpenApi(String accessToken, String macKey, String macAlgorithm, String expiresIn) {
        waitForXiaomiUserInfo(new XiaomiOAuthorize().callOpenApi(this,
                XIAOMI_APP_ID,
                "/user/profile",
                accessToken, macKey,
                macAlgorithm), accessToken, macKey, macAlgorithm, expiresIn);
    }

    /**
     * The CallbackManager must see every activity result. Otherwise LoginManager never delivers
     * the login outcome to facebookCallback. The 1010 request from navigateToUserLogin also passes
     * through it; a sign-in there goes on as this screen's own does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            fetchAgreementThenLogin();
        }
    }

    @Override
    public void onClick(View v) {
        // Each view registered with this is handled here. Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.btnSignIn:
                doLogin();
                break;
            case R.id.llSignUp:
                toActivity(UserRegisterActivity.class);
                StatisticHelper.trackInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.REGISTER);
                break;
            case R.id.llUserAgreement:
                // Flipping the selected state acts as the agreement checkbox. For example, ticking
                // it with both fields filled enables the sign-in button at once.
                boolean isAgreed = agreementLayout.isSelected();
                agreementLayout.setSelected(!isAgreed);
                updateLoginButtonState();
                break;
            case R.id.showCountryText:
                toActivity(LoginAreaSelectActivity.class);
                break;
            case R.id.tvForgotPassword:
                toActivity(ResetPasswordActivity.class);
                StatisticHelper.trackInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.FORGOT_PASSWORD);
                break;
            case R.id.tvUserAgreement:
            case R.id.tvThirdUserAgreement:
                // Both the screen's agreement text and the dialog's hint text open the agreement
                // through showUserAgreement.
                showUserAgreement();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before showDeleteSuccessDialog and initView look up views.
        setContentView(R.layout.activity_login_platform_international);
        hideTitleBar(true);
        // Runs before initView, so the cleared account is in place when setupListeners restores
        // the email field.
        showDeleteSuccessDialog();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardHelper != null) {
            // The null check covers a destroy before initView created the listener.
            keyboardHelper.unregister();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Rebuilds the third-party row for the current RegionConfig when the activity is brought
        // back with a new intent.
        layoutThirdLoginItems();

        // This label test checks only for country "CN". For example, an en-CN locale shows the
        // Chinese name here but the English one in initView.
        countryText.setText(getResources().getConfiguration().locale.getCountry().equals("CN") ? RegionConfig.getCurrentLocale().chinese : RegionConfig.getCurrentLocale().english);
        AgreementManager.getInstance().bindAgreementLink(agreementText);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
