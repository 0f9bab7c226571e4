/*
 * Each test signs in a fresh account on SERVER, opens the settings activity and clicks one
 * control. The e-mail toggle is checked at both ends, first in the server record in MeArea and
 * then in the user info that UserManager holds. Each check is awaited with idleUntil because the
 * update is asynchronous. The sign-out test finds the confirmation dialog among the shown
 * fragments and clicks its right button, then checks the session, the next activity and that
 * settings is finishing.
 */
package com.dorvania.yicamera.activity.user;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.UserManager;
import com.syvolin.base.ui.SimpleDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.MeArea;

/** The user settings save the e-mail choice on the cloud, and signing out returns to the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    @Before
    public void signedIn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
    }

    @Test
    public void theEmailChoiceReachesTheCloud() throws Exception {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.llReceiveEmail).performClick();
        // receivesEmail gives null until the server has stored a choice, so a non-null value means
        // the request arrived; the single click is expected to leave it true.
        idleUntil(() -> MeArea.receivesEmail("10001") != null);
        assertTrue(MeArea.receivesEmail("10001"));
        // The local copy is updated after the server replies, so it is awaited separately from the
        // server record.
        idleUntil(() -> UserManager.getInstance().getUserInfo().isReceiveEmail());
        assertTrue(UserManager.getInstance().getUserInfo().isReceiveEmail());
    }

    @Test
    public void signingOutReturnsToTheSignIn() {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
        // The dialog fragment is committed through the main looper, which must be idled before the
        // fragment manager lists it.
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDialogFragment confirm = null;
        // The loop keeps the last SimpleDialogFragment found; if none is shown, confirm stays null
        // and the click below throws.
        for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
            if (shown instanceof SimpleDialogFragment) {
                confirm = (SimpleDialogFragment) shown;
            }
        }
        // The right button confirms the sign-out; the checks follow with no idling, so sign-out
        // and the start of the next activity happen within this click.
        confirm.getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
        assertFalse(UserManager.getInstance().isLoggedIn());
        Intent signIn = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginPlatformInternationalActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
