package com.dorvania.yicamera.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.AgreementInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.UserAgreement;
import com.dorvania.yicamera.view.AgreementUrlHolder;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.YiResponseCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The signed-in user's consent to the user agreement and the privacy policy, kept by the server.
 */
public class AgreementManager {
    private static final AgreementManager INSTANCE = new AgreementManager();

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the user's consent: state 1 accepts, 0 revokes. The server's code 20000 reaches
     * onSuccess(20000, true); another code, or a failed request (its HTTP status), reaches
     * onFailure with the server's message when there is one.
     */
    public void updateAgreement(int state, final ResultCallback<Boolean> callback) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        new AccountApi(user.getUserId(), user.getToken()).updateAgreement(state, new YiResponseCallback() {
            @Override
            public void onSuccess(int requestCmd, JSONObject result) {
                int code = result.optInt("code", -1);
                if (code == 20000) {
                    callback.onSuccess(code, true);
                } else {
                    Bundle extra = new Bundle();
                    extra.putString("message", result.optString("message"));
                    callback.onFailure(code, extra);
                }
            }

            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                callback.onFailure(requestCmd, null);
            }
        });
    }

    /** Told the agreement section of the app config. */
    public interface AgreementCallback {
        void onSuccess(UserAgreement agreement);

        void onFailure();
    }

    /**
     * The agreement section of the app config held (AdPathHelper), at once.
     */
    public void fetchAgreement(AgreementCallback callback) {
        UserAgreement agreement = AdPathHelper.getUserAgreement();
        if (agreement == null) {
            callback.onFailure();
        } else {
            callback.onSuccess(agreement);
        }
    }

    /**
     * Asks the server whether the signed-in user has accepted the agreement (GET
     * v2/user/agreement): onSuccess(20000, null) when accepted, onSuccess(20000, info) with the
     * state when not, so the user is asked; onFailure when the request fails. Answers on the main
     * thread.
     */
    public void fetchAgreement(final ResultCallback<AgreementInfo> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject reply = null;
            try {
                reply = CloudApi.requestSigned("v2/user/agreement", CloudApi.METHOD_GET, new HashMap<>()).execute().body();
            } catch (Exception e) {
                reply = null;
            }
            final JSONObject result = reply;
            main.post(() -> {
                if (result == null || result.optInt("code", -1) != 20000) {
                    callback.onFailure(result == null ? -1 : result.optInt("code", -1), null);
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                int state = data == null ? 0 : data.optInt("state");
                callback.onSuccess(20000, state == 1 ? null : new AgreementInfo(state));
            });
        }).start();
    }

    /**
     * The user accepts (1) or revokes (0) the agreement: updateAgreement.
     */
    public void acceptAgreement(int state, ResultCallback<Boolean> callback) {
        updateAgreement(state, callback);
    }

    /**
     * Completes a sign-in: the user's consent given on the sign-in screen (state 1) is sent
     * (updateAgreement); onResult(20000, true) lets the user in.
     */
    public void checkLoginState(int state, ResultCallback<Boolean> callback) {
        updateAgreement(state, callback);
    }

    /**
     * Makes the links of textView's text tappable: a tap keeps the link's address in
     * AgreementUrlHolder, for textView's click listener to open.
     */
    public void applyLink(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AgreementUrlHolder.getInstance().setUrl(link.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets textView to the text of hintRes naming the app's agreement and service (from the app
     * config), with tappable links.
     */
    public void setHintText(TextView textView, int hintRes) {
        UserAgreement agreement = AdPathHelper.getUserAgreement();
        textView.setText(Html.fromHtml(textView.getContext().getString(hintRes, agreement.appName, agreement.serviceName)));
        applyLink(textView);
    }

    /**
     * Sets textView to the sign-in screen's agreement line, whose links name the pages
     * ("agreement", "privacy"), tappable.
     */
    public void bindAgreementLink(TextView textView) {
        textView.setText(Html.fromHtml(textView.getContext().getString(R.string.account_login_agreement, "agreement", "privacy")));
        applyLink(textView);
    }
}
