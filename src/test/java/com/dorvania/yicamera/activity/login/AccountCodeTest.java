/*
 * Runs the registration and password-reset forms against SERVER. Each test asks for a code, reads
 * the code the server recorded for that address, then submits it with a password. The helpers
 * count the toasts before a click, then wait until a new toast, a field error or the form
 * finishing shows that the server answered. Success is checked by signing in with the new
 * password.
 */
package com.dorvania.yicamera.activity.login;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dorvania.yicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountArea;
import standin.cloud.CloudServer;

/**
 * Each test builds its own form screens and adds an account to SERVER only when it needs an
 * existing one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCodeTest {
    /** The server's answer is shown: a toast, an error under a field, or the form closed. */
    private static boolean answered(Activity screen, int toastsBefore) {
        // Any of the four conditions counts as an answer, so callers must check which one
        // appeared.
        return ShadowToast.shownToastCount() > toastsBefore || screen.isFinishing()
                || Forms.errorOf(screen, R.id.etAccount) != null || Forms.errorOf(screen, R.id.etCode) != null;
    }

    /** Asks for a code for account and waits for the server's answer. */
    private static String askCode(Activity screen, String kind, String account) throws InterruptedException {
        Forms.type(screen, R.id.etAccount, account);
        // Counting the toasts before the click keeps a toast from an earlier step from counting as
        // this answer.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.tvGetCode).performClick();
        idleUntil(() -> answered(screen, toasts));
        // This is null when the server sent no code, as for an address that is already registered.
        return AccountArea.codeSentTo(kind, account);
    }

    private static void submit(Activity screen, String code, String password) throws InterruptedException {
        Forms.type(screen, R.id.etCode, code);
        Forms.type(screen, R.id.etPassword, password);
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> answered(screen, toasts));
    }

    @Test
    public void aNewAccountIsCreatedWithItsCodeAndCanSignIn() throws Exception {
        UserRegisterActivity screen = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        String code = askCode(screen, "register", "new@example.com");
        assertNotNull(code);
        submit(screen, code, "fresh1234");
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        // Signing in with the new password proves that the account now exists on the server.
        assertEquals(CloudServer.OK, signIn("new@example.com", "fresh1234"));

        // the home tab of the new account loads, up to its baby service, asked by its user id
        Robolectric.buildActivity(com.dorvania.yicamera.activity.MainActivity.class).setup();
        String userId = com.dorvania.yicamera.base.UserManager.getInstance().getUserId();
        // The user id is read before the wait so the lambda compares against the signed-in user;
        // the wait ends once a storage status request carries that id.
        idleUntil(() -> SERVER.received().stream().anyMatch(r -> r.path.equals("/bs/v8/storage/status")
                && userId.equals(r.params.get("userid"))));
    }

    @Test
    public void aTakenAddressOrABadCodeIsRefused() throws Exception {
        SERVER.addAccount("ann@example.com", "oldpass12", "10001", "tok", "sec");
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        assertNull(askCode(register, "register", "ann@example.com"));
        assertEquals(register.getString(R.string.account_err_accountExists), Forms.errorOf(register, R.id.etAccount));

        String code = askCode(register, "register", "new@example.com");
        // Appending a digit makes the code differ from the one the server sent.
        submit(register, code + "9", "fresh1234");
        assertEquals(register.getString(R.string.account_err_code), Forms.errorOf(register, R.id.etCode));
        assertFalse(register.isFinishing());
        // WRONG_PASSWORD here shows that the refused code created no account.
        assertEquals(CloudServer.WRONG_PASSWORD, signIn("new@example.com", "fresh1234"));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        code = askCode(reset, "reset", "ann@example.com");
        // A wrong code is refused first; the right one then resets the password, which the sign-in
        // with reset5678 proves.
        submit(reset, "000000", "reset5678");
        assertEquals(reset.getString(R.string.account_err_code), Forms.errorOf(reset, R.id.etCode));
        submit(reset, code, "reset5678");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "reset5678"));
    }
}
