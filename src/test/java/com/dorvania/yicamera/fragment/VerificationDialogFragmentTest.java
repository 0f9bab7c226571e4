/*
 * Walks a phone sign-up through the register screen. Asking for a code opens the verification
 * dialog, which loads an image code and rejects blank and wrong input. Once the image code is
 * right, the dialog has the server send an SMS code and closes. That SMS code, the phone and a
 * password then complete registration, and a sign-in with them checks that the account exists.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.Forms;
import com.dorvania.yicamera.activity.login.UserRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountArea;
import standin.cloud.AccountCodeArea;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class VerificationDialogFragmentTest {

    @Test
    public void aPhoneSignsUpWithTheSmsCodeSentOnceTheImageCodeIsRight() throws Exception {
        UserRegisterActivity host = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        Forms.type(host, R.id.etAccount, "5550100");
        // The code request opens the dialog under its tag in the activity's fragment manager.
        host.findViewById(R.id.tvGetCode).performClick();
        VerificationDialogFragment dialog = (VerificationDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("VerificationDialogFragment");
        View view = dialog.requireView();
        ImageView picture = view.findViewById(R.id.ivVerifyCode);
        EditText input = view.findViewById(R.id.tvVerifyCodeInput);
        View loading = view.findViewById(R.id.pbLoading);
        // The loading bar turns invisible once the image has loaded, and the image is then a
        // bitmap.
        idleUntil(() -> loading.getVisibility() == View.INVISIBLE);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        // blank input sends nothing
        input.setText("  ");
        // The empty-code toast is checked at once, with no waiting, since no server answer is
        // involved.
        view.findViewById(R.id.btnOk).performClick();
        assertEquals(host.getString(R.string.account_err_verifyCodeEmpty), ShadowToast.getTextOfLatestToast());

        // a wrong code is refused, and a new picture clears the input
        input.setText("1111");
        view.findViewById(R.id.btnOk).performClick();
        // The refusal comes back from the server; the dialog then loads a new image, and no SMS
        // has gone to the phone.
        idleUntil(() -> host.getString(R.string.account_err_verifyCode).equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals("", input.getText().toString());
        assertEquals(0, AccountCodeArea.smsSentTo("5550100"));

        // The server's current image code, so this attempt passes.
        input.setText(AccountCodeArea.code());
        view.findViewById(R.id.btnOk).performClick();
        idleUntil(() -> host.getString(R.string.account_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one SMS is sent, and the dialog removes itself.
        assertEquals(1, AccountCodeArea.smsSentTo("5550100"));
        assertFalse(dialog.isAdded());

        // The code the server sent to this phone for registration.
        Forms.type(host, R.id.etCode, AccountArea.codeSentTo("register", "5550100"));
        Forms.type(host, R.id.etPassword, "fresh1234");
        host.findViewById(R.id.btnSubmit).performClick();
        // The activity finishes once registration succeeds; the sign-in after it uses the new
        // password.
        idleUntil(host::isFinishing);
        assertEquals(CloudServer.OK, signIn("5550100", "fresh1234"));
    }
}
