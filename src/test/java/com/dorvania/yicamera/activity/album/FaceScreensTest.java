package com.dorvania.yicamera.activity.album;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.dorvania.yicamera.R;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertViewModel;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.facetag.view.FaceTagActivity;
import com.dorvania.yicamera.fragment.FaceManageFragment;
import com.dorvania.yicamera.util.FileUtil;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Collections;

import standin.cloud.CloudServer;
import standin.cloud.FaceTagArea;
import standin.cloud.HomeSceneArea;

/**
 * The face manager and the face viewer, signed in with camera CAM1 (no face recognition).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {
    private Application app;

    /**
     * Every test starts from account 10001 with CAM1 registered and storage permissions granted.
     */
    @Before
    public void signedIn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("nickName", "Door").put("configName", "y25"));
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
        // With only CAM1 the manager shows just the "All products" tab.
        assertEquals(1, tabs.getTabCount());
        assertEquals("All products", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.face_tab_title)).getText().toString());
        FaceManageFragment page = (FaceManageFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // No face alert was seeded in this test, so the page counts zero faces and shows its empty
        // layout.
        assertEquals(0, page.getFaceCount());
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.photoEmptyLayout).getVisibility());
    }

    /**
     * A face alert f1 of CAM1 an hour ago, its image encrypted, two faces in it; the alert tab has
     * stored the week's alerts (as AlertViewModel does) and the app its device list.
     */
    private void addFaceAlert() throws Exception {
        // The device list is fetched first and blocking, so the alert and face screens can resolve
        // CAM1.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // The same key is given to serveAlertFile and sent as the alert's photoPwd, so the app can
        // open the image it downloads.
        String key = "0123456789abcdef0123456789abcdef";
        String image = FaceTagArea.serveAlertFile("f1.png", "image/png", new byte[]{9, 9}, key);
        // The alert is placed one hour back (3,600,000 ms), inside the week fetched below; its
        // type and category 24 match the fetch's type filter.
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "f1").put("uid", "CAM1").put("type", 24)
                .put("category", 24).put("time", System.currentTimeMillis() - 3_600_000L)
                .put("imageUrl", image).put("photoPwd", key));
        // Two faces are added to alert f1 in this order; the album's crops follow it, so f1_0
        // holds {1,2,3} and f1_1 holds {4,5,6}.
        FaceTagArea.addFace("f1", "md5-a", new byte[]{1, 2, 3});
        FaceTagArea.addFace("f1", "md5-b", new byte[]{4, 5, 6});
        // The window runs from getQueryStartTime() to that plus 7 × 86,400,000 = 604,800,000 ms.
        // blockingFirst makes the fetch finish before the test continues.
        new AlertViewModel().fetchAlertPage("10001", false, new String[]{"CAM1"}, Alert.getQueryStartTime(),
                Alert.getQueryStartTime() + 7 * 86_400_000L, new int[]{24}).blockingFirst();
    }

    @Test
    public void theFaceAlbumListsACamerasFacesFromTheStandInAndSavesThemToTheAlbum() throws Exception {
        addFaceAlert();
        Intent intent = new Intent(app, FaceAlbumActivity.class).putExtra("uid", "CAM1");
        FaceAlbumActivity album = Robolectric.buildActivity(FaceAlbumActivity.class, intent).setup().get();
        File secondCrop = new File(app.getFilesDir(), "alert/f1_1.jpg");
        // Waiting for the second crop, f1_1.jpg, means both crops have been written; its bytes
        // must equal the second face added.
        idleUntil(secondCrop::exists);
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(secondCrop.toPath()));
        assertEquals(View.GONE, album.findViewById(R.id.photoEmptyLayout).getVisibility());

        album.findViewById(R.id.imageEdit).performClick();
        album.findViewById(R.id.albumAllChoose).performClick();
        album.findViewById(R.id.albumDownload).performClick();
        File albumDir = new File(FileUtil.getPhotoDirectory());
        // The save runs in the background and ends with a toast, so a toast appearing marks the
        // point where the directory can be read.
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        String[] saved = albumDir.list();
        // list() gives no order, so sorting puts "_0.jpg" before "_1.jpg" for the suffix check.
        java.util.Arrays.sort(saved);
        assertEquals(2, saved.length);
        assertTrue(saved[0].endsWith("_0.jpg") && saved[1].endsWith("_1.jpg"));
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());
    }

    /** Taps row position of a face list in the album, names the face there and hands the result back. */
    private static void tag(FaceAlbumActivity album, RecyclerView list, int position, String name) throws Exception {
        // Measure and layout are needed before findViewHolderForAdapterPosition returns a holder
        // for the row.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The row opens FaceTagActivity through a request for a result; the test builds that
        // screen from the recorded intent.
        Intent opened = shadowOf(album).getNextStartedActivityForResult().intent;
        FaceTagActivity screen = Robolectric.buildActivity(FaceTagActivity.class, opened).setup().get();
        // A null name means remove the tag with btnDeleteTag; otherwise the name is typed and
        // saved with btnSaveTag.
        if (name == null) {
            screen.findViewById(R.id.btnDeleteTag).performClick();
        } else {
            ((EditText) screen.findViewById(R.id.etFaceName)).setText(name);
            screen.findViewById(R.id.btnSaveTag).performClick();
        }
        // The tag screen finishes only once its server call completes, so waiting on isFinishing
        // means the tag change has reached FaceTagArea.
        idleUntil(screen::isFinishing);
        // Feeding RESULT_OK back to the album is what makes it reload its named and unnamed lists.
        shadowOf(album).receiveResult(opened, Activity.RESULT_OK, null);
    }

    @Test
    public void theFaceManagersAlbumNamesAFaceThenRenamesAndDeletesItsTag() throws Exception {
        // CAM2 adds a camera with a tab of its own; its alert f2 carries no image, only two face
        // crops.
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("nickName", "Hall").put("configName", "h30"));
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "f2").put("uid", "CAM2").put("type", 24)
                .put("category", 24).put("time", System.currentTimeMillis() - 3_600_000L));
        FaceTagArea.addFace("f2", "md5-c", new byte[]{7, 8, 9});
        FaceTagArea.addFace("f2", "md5-d", new byte[]{6, 5, 4});
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        FaceManageActivity manager = Robolectric.buildActivity(FaceManageActivity.class).setup().get();
        ((TabLayout) manager.findViewById(R.id.tabLayout)).getTabAt(1).select();
        manager.findViewById(R.id.tvFaceAlbum).performClick();
        FaceAlbumActivity album = Robolectric.buildActivity(FaceAlbumActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        TabLayout pages = album.findViewById(R.id.albumTabs);
        // The test uses fragment 1 as the named-faces page and fragment 2 as the unnamed one,
        // matching album tabs 1 and 2 selected below.
        java.util.List<androidx.fragment.app.Fragment> shown = album.getSupportFragmentManager().getFragments();
        RecyclerView named = shown.get(1).requireView().findViewById(R.id.faceRv);
        RecyclerView unnamed = shown.get(2).requireView().findViewById(R.id.faceRv);

        pages.getTabAt(2).select();
        // Both crops of f2 start out unnamed.
        idleUntil(() -> unnamed.getAdapter().getItemCount() == 2);
        tag(album, unnamed, 0, "Ann");
        assertEquals(Collections.singletonList("Ann"), FaceTagArea.tagNamesOf("10001"));
        // Naming one face moves it: the unnamed list drops to 1 and the named list rises to 1.
        idleUntil(() -> unnamed.getAdapter().getItemCount() == 1 && named.getAdapter().getItemCount() == 1);

        pages.getTabAt(1).select();
        // Renaming the named face replaces its tag on the server instead of adding a second one.
        tag(album, named, 0, "Anna");
        assertEquals(Collections.singletonList("Anna"), FaceTagArea.tagNamesOf("10001"));
        idleUntil(() -> named.getAdapter().getItemCount() == 1);
        named.measure(1080, 1920);
        named.layout(0, 0, 1080, 1920);
        assertEquals("Anna", ((TextView) named.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        // Deleting the tag empties the server's name list and returns the face to the unnamed
        // list, which is back to 2.
        tag(album, named, 0, null);
        assertEquals(Collections.emptyList(), FaceTagArea.tagNamesOf("10001"));
        idleUntil(() -> named.getAdapter().getItemCount() == 0 && unnamed.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFaceOpenedInTheViewerIsSavedToTheAlbum() throws Exception {
        // The crop is written by hand under files/alert, so the viewer needs no alert fetch.
        File crop = new File(app.getFilesDir(), "alert/f1_0.jpg");
        crop.getParentFile().mkdirs();
        Files.write(crop.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(app, FaceViewerActivity.class)
                .putExtra("photopath", crop.getAbsolutePath()).putExtra("uid", "CAM1");
        FaceViewerActivity viewer = Robolectric.buildActivity(FaceViewerActivity.class, intent).setup().get();

        viewer.findViewById(R.id.albumDownload).performClick();

        // The file and the toast are checked straight after the click with no idling, so the
        // viewer must finish saving inside the click itself.
        File[] saved = new File(FileUtil.getPhotoDirectory()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_0.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved[0].toPath()));
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());
    }
}
