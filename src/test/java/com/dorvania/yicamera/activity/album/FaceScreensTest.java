package com.dorvania.yicamera.activity.album;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.dorvania.yicamera.R;
import com.dorvania.yicamera.fragment.FaceManageFragment;
import com.dorvania.yicamera.util.FileUtil;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.cloud.CloudServer;

/**
 * The face manager and the face viewer, signed in with camera CAM1 (no face recognition).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {
    private Application app;

    @Before
    public void signedIn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25"));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theFaceManagerHasTheAllProductsPageWhichShowsNoFacesWithoutFaceAlerts() {
        FaceManageActivity screen = Robolectric.buildActivity(FaceManageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("All products", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.face_tab_title)).getText().toString());
        FaceManageFragment page = (FaceManageFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals(0, page.getFaceCount());
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.photoEmptyLayout).getVisibility());
    }

    @Test
    public void aFaceOpenedInTheViewerIsSavedToTheAlbum() throws Exception {
        File crop = new File(app.getFilesDir(), "alert/f1_0.jpg");
        crop.getParentFile().mkdirs();
        Files.write(crop.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(app, FaceViewerActivity.class)
                .putExtra("photopath", crop.getAbsolutePath()).putExtra("uid", "CAM1");
        FaceViewerActivity viewer = Robolectric.buildActivity(FaceViewerActivity.class, intent).setup().get();

        viewer.findViewById(R.id.albumDownload).performClick();

        File[] saved = new File(FileUtil.getPhotoDirectory()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_0.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved[0].toPath()));
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());
    }
}
