/*
 * Checks that UserManager keeps a sign-in across a simulated restart and clears it on logout.
 * restarted resets the private static instance field by reflection and initialises a new manager
 * from the application, so anything asserted afterwards must come from stored data, not memory.
 * Each test signs in against SERVER with the account registered in the setup. The last test starts
 * a user info refresh, signs out while it is in flight and checks that the late reply is not kept.
 */
package com.dorvania.yicamera.base;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dorvania.yicamera.network.ResultCallback;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.Account;
import com.syvolin.cloud.e911.E911Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudServer;
import standin.cloud.UserArea;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Before
    public void account() {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
    }

    /** A new UserManager reading what the last one stored, as after a restart of the app. */
    private static UserManager restarted() throws Exception {
        // Setting the static field to null makes the next getInstance build a fresh manager, which
        // init then loads from the application.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        return UserManager.getInstance();
    }

    @Test
    public void aSignInIsKeptAcrossARestartAndLogoutClearsIt() throws Exception {
        // 20000 is the success code the server replies with.
        assertEquals(20000, signIn("ann@example.com", "pw"));

        Account account = BaseApplication.getInstance().appComponent.getAccount();
        assertTrue(account.isLoggedIn());
        // The sign key is the token and the token secret joined with "&".
        assertEquals("tok-1&secret-1", account.getProfile().getSignKey());
        UserManager manager = restarted();
        assertEquals("10001", manager.getUserId());
        assertEquals("secret-1", manager.getUser().getTokenSecret());

        // the account's E911 state goes with it
        E911Manager.instance.fetchE911Info().blockingFirst();
        manager.logout();
        assertFalse(restarted().isLoggedIn());
        assertNull(E911Manager.instance.getE911Info());
    }

    @Test
    public void aWrongPasswordKeepsNoUserAndReportsTheServersCode() throws Exception {
        assertEquals(CloudServer.WRONG_PASSWORD, signIn("ann@example.com", "wrong"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // A refused sign-in stores nothing that a restart could pick up.
        assertFalse(restarted().isLoggedIn());
    }

    /** The user's details answered after the user signed out are kept for nobody. */
    @Test
    public void detailsAnsweredAfterTheSignOutAreNotKept() throws Exception {
        UserArea.setName("10001", "Ann", "Lee");
        signIn("ann@example.com", "pw");
        AtomicInteger failed = new AtomicInteger();
        // Only onFailure is overridden; the request is still pending when logout runs on the next
        // line.
        UserManager.getInstance().refreshUserInfo(new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, Bundle extra) {
                failed.set(code);
            }
        });
        UserManager.getInstance().logout();

        // The test expects failure code -1 for a reply that arrives after logout, and the first
        // name stays empty rather than taking the server's "Ann".
        idleUntil(() -> failed.get() == -1);
        assertEquals("", UserManager.getInstance().getUser().getUserFirstName());
    }
}
