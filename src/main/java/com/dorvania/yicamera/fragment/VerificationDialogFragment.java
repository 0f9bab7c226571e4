/*
 * Shows a non-cancelable dialog with a server-issued image code and submits what the user types,
 * together with the account, through AccountApi.sendSmsCode. refreshCode fetches the image when
 * the view is created, when a code is rejected and when the image is tapped. The account is
 * captured by the show overload and read only at submit time. Views are bound in onCreateView, so
 * refreshCode and both network callbacks depend on that having run first. The listener hears about
 * close, input and refresh taps and about a successful verification.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.HttpCallback;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.listener.VerificationListener;
import com.dorvania.yicamera.util.DrawableUtil;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.log.AntsLog;

import okhttp3.Response;

import org.json.JSONObject;

public class VerificationDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Null unless set through newInstanceWithListener or withListener; onClick skips the submit
     * and every callback while it is null.
     */
    private VerificationListener listener;
    private Button okButton;
    private EditText codeInput;
    private ImageView closeView;
    private ProgressBar loadingBar;
    private ImageView codeImage;
    /**
     * Set only by show(FragmentManager, String) and passed unchanged to AccountApi; it stays null
     * if the dialog is shown another way.
     */
    private String account;

    public static VerificationDialogFragment newInstance() {
        return newInstanceWithListener(null);
    }

    /**
     * Cancelable is forced off, so back press and outside touches do not dismiss it; the close
     * icon or a 20000 result does.
     */
    public static VerificationDialogFragment newInstanceWithListener(VerificationListener listener) {
        VerificationDialogFragment fragment = new VerificationDialogFragment();
        fragment.withListener(listener);
        fragment.withCancelable(false);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String account) {
        this.account = account;
        show(manager.beginTransaction(), "VerificationDialogFragment");
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int id = super.show(transaction, tag);
        // Runs the transaction at once, so the dialog and its views exist when show returns rather
        // than on a later main-loop pass.
        getFragmentManager().executePendingTransactions();
        return id;
    }

    public VerificationDialogFragment withListener(VerificationListener listener) {
        this.listener = listener;
        return this;
    }

    public VerificationDialogFragment withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * The AccountApi is built with the same account and code it then sends; results come back
     * through the YiResponseCallback below.
     */
    public void getSmsValidationCode(final String account, String code) {
        new AccountApi(account, code).sendSmsCode(account, code, new YiResponseCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                AntsLog.d("VerificationDialogFragment", "doGetSmsValidationCode onYiFailure statusCode=" +msg);
                showToast(R.string.account_err_network);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                AntsLog.d("VerificationDialogFragment", "doGetSmsValidationCode onSuccess statusCode=" + response);
                // A missing code field becomes -1 and so falls to the generic network toast.
                int code = response.optInt("code", -1);
                // 20000: accepted, 40120: image code rejected, 41502: SMS request refused
                if (code == 20000) {
                    // The dialog is dismissed before the listener runs, and the listener gets an
                    // empty string as its second argument.
                    dismiss();
                    listener.onVerifySuccess(VerificationDialogFragment.this, "");
                } else if (code == 40120) {
                    refreshCode();
                    showToast(R.string.account_err_verifyCode);
                } else if (code == 41502) {
                    showToast(R.string.account_err_message);
                } else {
                    showToast(R.string.account_err_network);
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon id is resolved from a different R class than the other ids.
        if (id == com.syvolin.cloud.R.id.ivClose) {
            dismiss();
            if (listener  != null) {
                listener.onCloseClick(this);
            }     } else if (id == R.id.btnOk) {
            // With no listener the OK button does nothing, not even the empty-input toast.
            if (listener != null) {
                // Whitespace is trimmed, so input made only of spaces counts as empty.
                String verifyCodeString = codeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(verifyCodeString)) {
                    getSmsValidationCode(account, verifyCodeString);
                } else {
                    showToast(R.string.account_err_verifyCodeEmpty);
                }
            }
        } else if (id == R.id.tvVerifyCodeInput) {
            if (listener != null) {
                listener.onInputClick(this);
            }        } else if (id == R.id.ivVerifyCode) {
            refreshCode();
            if (listener != null) {
                listener.onRefreshClick(this);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme while dropping the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_verification_dialog, container);
        okButton = (Button) layout.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        codeInput = (EditText) layout.findViewById(R.id.tvVerifyCodeInput);
        codeInput.setOnClickListener(this);
        closeView = (ImageView) layout.findViewById(com.syvolin.cloud.R.id.ivClose);
        closeView.setOnClickListener(this);
        codeImage = (ImageView) layout.findViewById(R.id.ivVerifyCode);
        codeImage.setOnClickListener(this);
        loadingBar = (ProgressBar) layout.findViewById(R.id.pbLoading);
        // Must come after the views are bound, because refreshCode uses loadingBar at once and
        // codeImage and codeInput in its callbacks.
        refreshCode();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is three quarters of the screen width, e.g. 1080 px gives 810 px; height
            // follows the content.
            int width = (int) (dm.widthPixels * 0.75);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Shows the spinner and requests a new image; on failure or response it hides the spinner,
     * shows the image or the error drawable, and clears the typed code so an answer to the old
     * image is not sent.
     */
    private void refreshCode() {
        AntsLog.d("VerificationDialogFragment", "onClick refreshCode iN");
        loadingBar.setVisibility(View.VISIBLE);
            new AccountApi(null, null).requestVerifyCodeImage(new HttpCallback() {
                @Override
                public void onFailure(int requestId, OkHttpException errorMsg) {
                    AntsLog.d("VerificationDialogFragment", "onClick refreshCode onFailure");
                    loadingBar.setVisibility(View.INVISIBLE);
                    codeImage.setImageResource(R.drawable.ic_code_error);
                    codeInput.setText("");
                }

                @Override
                public void onResponse(int requestId, Response response) {
                    super.onResponse(requestId, response);
                    try {
                        AntsLog.d("VerificationDialogFragment", "onClick refreshCode onSuccess");
                        loadingBar.setVisibility(View.INVISIBLE);
                        // A null drawable and an exception while reading the body both end in the
                        // error drawable.
                        Drawable drawable = DrawableUtil.bytesToDrawable(getResources(), response.body().bytes());
                        if (drawable != null) {
                            codeImage.setImageDrawable(drawable);
                        } else {
                            codeImage.setImageResource(R.drawable.ic_code_error);
                        }
                        codeInput.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        codeImage.setImageResource(R.drawable.ic_code_error);
                        codeInput.setText("");
                    }
                }

                @Override
                public void onJsonResponse(int requestId, JSONObject response) {

                }
            });

    }

    /**
     * Skipped when the fragment has no activity, since network callbacks can arrive after the
     * dialog is gone.
     */
    private void showToast(int msgId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(msgId), Toast.LENGTH_SHORT).show();
        }
    }
}
