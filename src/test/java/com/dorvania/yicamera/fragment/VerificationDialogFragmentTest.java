package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.listener.VerificationListener;
import com.syvolin.base.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountCodeArea;

@RunWith(RobolectricTestRunner.class)
public class VerificationDialogFragmentTest {

    static class Heard implements VerificationListener {
        int sent;

        public void onVerifySuccess(VerificationDialogFragment dialog, String result) { sent++; }
        public void onCloseClick(VerificationDialogFragment dialog) { }
        public void onInputClick(VerificationDialogFragment dialog) { }
        public void onRefreshClick(VerificationDialogFragment dialog) { }
    }

    @Test
    public void theImageCodeIsCheckedBeforeTheSmsCodeIsSent() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Heard heard = new Heard();
        VerificationDialogFragment dialog = VerificationDialogFragment.newInstanceWithListener(heard);
        dialog.show(host.getSupportFragmentManager(), "ann@example.com");
        View view = dialog.requireView();
        ImageView picture = view.findViewById(R.id.ivVerifyCode);
        EditText input = view.findViewById(R.id.tvVerifyCodeInput);
        View loading = view.findViewById(R.id.pbLoading);
        idleUntil(() -> loading.getVisibility() == View.INVISIBLE);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        // blank input sends nothing
        input.setText("  ");
        view.findViewById(R.id.btnOk).performClick();
        assertEquals(host.getString(R.string.account_err_verifyCodeEmpty), ShadowToast.getTextOfLatestToast());

        // a wrong code is refused, and a new picture clears the input
        input.setText("1111");
        view.findViewById(R.id.btnOk).performClick();
        idleUntil(() -> host.getString(R.string.account_err_verifyCode).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(host.getString(R.string.account_err_verifyCode), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals("", input.getText().toString());
        assertEquals(0, heard.sent);
        assertEquals(0, AccountCodeArea.smsSentTo("ann@example.com"));

        input.setText(AccountCodeArea.code());
        view.findViewById(R.id.btnOk).performClick();
        idleUntil(() -> heard.sent == 1);
        assertEquals(1, heard.sent);
        assertEquals(1, AccountCodeArea.smsSentTo("ann@example.com"));
        assertFalse(dialog.isAdded());
    }
}
