/*
 * Drives the user detail screen under Robolectric against SERVER. Setup registers an account,
 * signs in, stores a name on the server and opens the activity, then waits until the nickname view
 * shows that name, so each test starts from a loaded screen. save fills both name fields and
 * clicks the save button. Each test then waits with idleUntil for the asynchronous reply before
 * checking the server record in UserArea, the view, the UserManager user and the activity result.
 * The password test follows a chain of two more activities, building each from the intent the
 * previous one started.
 */
package com.dorvania.yicamera.activity.user;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.Forms;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.base.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import standin.cloud.UserArea;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
    private UserDetailActivity activity;

    @Before
    public void open() throws Exception {
        // The user id "10001" links this account to the UserArea name set below and to nameOf in
        // the assertions.
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        // The name is stored before the activity is built, so the screen's first load fetches "Old
        // Name".
        UserArea.setName("10001", "Old", "Name");
        activity = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        // the screen shows the name the server gives
        TextView nickname = activity.findViewById(R.id.tvUserNickname);
        // Waiting here means every test begins after the initial load has filled the view, so
        // later checks never race that first reply.
        idleUntil(() -> nickname.getText().toString().equals("Old Name"));
    }

    private void save(String first, String last) {
        ((EditText) activity.findViewById(R.id.etUserFirstName)).setText(first);
        ((EditText) activity.findViewById(R.id.etUserLastName)).setText(last);
        activity.findViewById(R.id.btnSaveNickname).performClick();
    }

    @Test
    public void theNicknameIsChangedOnTheServerShownAndReturned() throws Exception {
        // The padded " Ann " is stored on the server as "Ann", so the input is trimmed before it
        // is sent; the nickname shown is first and last name joined by one space.
        save(" Ann ", "Lee");
        TextView nickname = activity.findViewById(R.id.tvUserNickname);
        idleUntil(() -> nickname.getText().toString().equals("Ann Lee"));

        assertArrayEquals(new String[]{"Ann", "Lee"}, UserArea.nameOf("10001"));
        assertEquals("Ann Lee", nickname.getText().toString());
        assertEquals("Ann", UserManager.getInstance().getUser().getUserFirstName());
        // The activity result is RESULT_OK after a saved change; the refused case below expects
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void thePasswordIsChangedFromHereAndTheNewOneSignsIn() throws Exception {
        activity.findViewById(R.id.btnChangePassword).performClick();
        // The change screen is built from the intent the detail screen started, so any extras that
        // intent carries reach it.
        UserPasswordChangeActivity change = Robolectric.buildActivity(UserPasswordChangeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Forms.type(change, R.id.etOldPassword, "pw");
        Forms.type(change, R.id.etNewPassword1, "newpass34");
        Forms.type(change, R.id.etNewPassword2, "newpass34");
        change.findViewById(R.id.btnSave).performClick();
        // Waiting for isFinishing marks the end of the save, after which the change screen has
        // started the success screen read below.
        idleUntil(change::isFinishing);

        ChangePasswordOKActivity ok = Robolectric.buildActivity(ChangePasswordOKActivity.class,
                shadowOf(change).getNextStartedActivity()).setup().get();
        assertEquals(ok.getString(R.string.account_password_resetSuccessful),
                ((TextView) ok.findViewById(R.id.text1)).getText().toString());
        // Return ends the session: the user is signed out and sign-in starts over.
        ok.findViewById(R.id.btnReturn).performClick();
        // the test application's region is not China, so the sign-in starts at the area choice
        assertEquals(LoginAreaSelectActivity.class.getName(),
                shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Signing in with the new password shows that the change reached the server, not only the
        // app.
        assertEquals(CloudServer.OK, signIn("ann@example.com", "newpass34"));
    }

    @Test
    public void aRefusedChangeKeepsTheNameAndReturnsNothing() throws Exception {
        // failNext makes only the next request to this path answer 500, so the save fails while
        // the setup's earlier load kept its result.
        SERVER.failNext("/v2/user/info", 500);
        save("Ann", "Lee");
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // After the refusal, the view, the local user and the result all keep the state from
        // setup.
        assertEquals("Old Name", ((TextView) activity.findViewById(R.id.tvUserNickname)).getText().toString());
        assertEquals("Old", UserManager.getInstance().getUser().getUserFirstName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
