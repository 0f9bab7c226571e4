/*
 * Checks the debug server-URL screen. Each of the four fields opens with the URL already in use.
 * After three are pointed at a second CloudServer and one is blanked, saving writes the new URL
 * under DEBUG_BASE_URL and DEBUG_BASE_USA_URL. DEBUG_BASE_TWN_URL keeps the old one. A sign-in
 * then proves the next request reaches the second server.
 */
package com.dorvania.yicamera.activity;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CustomUrlActivityTest {

    @Test
    public void savedUrlsAreKeptUnderTheDebugKeysAndTheNextRequestGoesToThem() throws Exception {
        // A second in-process server whose account exists nowhere else, so signIn can only return
        // OK if requests really go to it.
        CloudServer other = new CloudServer();
        other.start();
        try {
            other.addAccount("bob@example.com", "pw", "20002", "tok-2", "secret-2");
            ActivityController<CustomUrlActivity> screen = Robolectric.buildActivity(CustomUrlActivity.class).setup();
            int[] fields = {R.id.et_1, R.id.et_2, R.id.et_3, R.id.et_4};
            for (int id : fields) {
                EdittextLayout field = screen.get().findViewById(id);
                // each field opens with the URL stored before
                assertEquals(SERVER.url(), field.getEdittext().getText().toString());
                field.getEdittext().setText(other.url());
            }
            // a blank field keeps what was stored
            ((EdittextLayout) screen.get().findViewById(R.id.et_2)).getEdittext().setText("  ");
            // Per the assertions below, blanking et_2 leaves DEBUG_BASE_TWN_URL at the first
            // server's URL while the other checked keys take the new one.
            screen.get().findViewById(R.id.save).performClick();

            PreferenceHelper preferences = PreferenceHelper.getInstance();
            assertEquals(other.url(), preferences.getString("DEBUG_BASE_URL", null));
            assertEquals(SERVER.url(), preferences.getString("DEBUG_BASE_TWN_URL", null));
            assertEquals(other.url(), preferences.getString("DEBUG_BASE_USA_URL", null));
            // the account is held only by the other server
            assertEquals(CloudServer.OK, signIn("bob@example.com", "pw"));
        } finally {
            // Stopping in finally shuts the extra server down even when an assertion above fails.
            other.stop();
        }
    }
}
