/*
 * Checks the face-tag screens against the cloud server SERVER, seeded with one account, one camera
 * and a face alert holding two faces. @Before seeds the server, signs in and builds a bare host
 * activity. show attaches a fragment to that activity with the camera UID as its argument, and
 * open lays out the fragment's face list, clicks a row and builds the FaceTagActivity from the
 * intent that click started. Tests wait with idleUntil for the faces to load before they click or
 * check anything.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.album.FaceManageActivity;
import com.dorvania.yicamera.facetag.view.FaceTagActivity;
import com.syvolin.base.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.cloud.CloudServer;
import standin.cloud.FaceTagArea;
import standin.cloud.HomeSceneArea;

/**
 * The face tags against the cloud stand-in: camera CAM1 has a face alert of an hour ago with two
 * faces in it, and the account no tags yet.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceTagsTest {
    /**
     * Bare activity that hosts the face list fragments; a new one is built for each test.
     */
    private BaseActivity host;

    @Before
    public void signedInWithAFaceAlert() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25"));
        // The alert time is 3,600,000 ms before now, one hour ago, so it counts as a recent alert.
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "f1").put("uid", "CAM1").put("type", 24)
                .put("category", 24).put("time", System.currentTimeMillis() - 3_600_000L));
        // Two faces with different md5 keys go on alert f1, so the lists are expected to count
        // two.
        FaceTagArea.addFace("f1", "md5-a", new byte[]{1, 2, 3});
        FaceTagArea.addFace("f1", "md5-b", new byte[]{4, 5, 6});
        // Sign-in must succeed before the activity is built, so the fragments load with this
        // account's session.
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Generic so callers get back the fragment's own type; commitNow attaches it at once, so its
     * view exists when this returns.
     */
    private <F extends Fragment> F show(F fragment) {
        Bundle args = new Bundle();
        args.putString("uid", "CAM1");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.faceRv);
    }

    /** Clicks row position of the list, then finishes the face-tag screen it opens with name. */
    private FaceTagActivity open(Fragment fragment, int position) throws InterruptedException {
        RecyclerView rv = list(fragment);
        // Measuring and laying out at 1080 by 1920 creates the item views; without it
        // findViewHolderForAdapterPosition would return null.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the FaceTagActivity intent on the host's shadow, so the screen is
        // built by hand from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FaceTagActivity.class, intent).setup().get();
    }

    /** The face manager opened from the Me tab stores and lists the alert's faces (FaceScreensTest tags one from its album). */
    @Test
    public void theFaceManagerFromTheMeTabListsTheAlertsFaces() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMyTab).performClick();
        idleUntil(() -> main.findViewById(R.id.llFace) != null);
        main.findViewById(R.id.llFace).performClick();
        FaceManageActivity faces = Robolectric.buildActivity(FaceManageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        FaceManageFragment page = (FaceManageFragment) faces.getSupportFragmentManager().getFragments().get(0);
        // The test passes once the page reports two faces; the wait itself is the check.
        idleUntil(() -> page.getFaceCount() == 2);
    }

    @Test
    public void aFaceWithoutANameIsNotTagged() throws Exception {
        FaceUnTaggedListFragment untagged = show(new FaceUnTaggedListFragment());
        idleUntil(() -> untagged.getFaceImages().size() == 2);
        FaceTagActivity screen = open(untagged, 1);
        ((EditText) screen.findViewById(R.id.etFaceName)).setText("  ");
        screen.findViewById(R.id.btnSaveTag).performClick();

        // The screen stays open after Save, since the blank name was refused.
        assertTrue(!screen.isFinishing());
        // The server holds no tag names for the account, so nothing was sent.
        assertEquals(Collections.emptyList(), FaceTagArea.tagNamesOf("10001"));
        // Both faces are still listed as untagged.
        assertEquals(Arrays.asList("md5-a", "md5-b").size(), untagged.getFaceImages().size());
    }
}
