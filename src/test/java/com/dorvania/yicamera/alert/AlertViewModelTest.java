/*
 * Tests the alert view model and the alert download helpers against SERVER. Setup registers three
 * cameras and four alerts, one to four hours old, in categories 1 and 2, then signs in. Alert a2
 * also carries video and image URLs served by FaceTagArea under KEY, with that key as its
 * passwords. page requests alerts for CAM1 and CAM2 only within the query window and returns their
 * ids in order, so CAM3's alert a4 never appears in a page. Deletion tests compare the server list
 * in HomeSceneArea with a fresh page, and download tests wait on callbacks with idleUntil.
 */
package com.dorvania.yicamera.alert;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.paging.PagedList;

import com.dorvania.yicamera.download.DownloadAlertVideoTask;
import com.dorvania.yicamera.fragment.AlertImageSubscriber;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.view.RoundImageView2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudServer;
import standin.cloud.FaceTagArea;
import standin.cloud.HomeSceneArea;

/**
 * The alert data against the cloud stand-in: an account with three cameras and four alerts of
 * this week, in two categories; one alert has an encrypted video and image.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertViewModelTest {
    /**
     * One key serves a2's files and is also given to the alert as videoPwd and photoPwd, so the
     * downloads can return the plain bytes checked below.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private final long now = System.currentTimeMillis();
    /**
     * end is seven days after the query start, 7 × 86,400,000 ms, so the window covers the alerts
     * created a few hours before now.
     */
    private final long end = Alert.getQueryStartTime() + 7 * 86_400_000L;
    private final byte[] video = "alert video bytes".getBytes(StandardCharsets.UTF_8);
    private final byte[] image = "alert image bytes".getBytes(StandardCharsets.UTF_8);

    @Before
    public void signedInWithAlerts() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        for (String uid : new String[]{"CAM1", "CAM2", "CAM3"}) {
            SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("configName", "y25"));
        }
        String videoUrl = FaceTagArea.serveAlertFile("a2.mp4", "video/mp4", video, KEY);
        String imageUrl = FaceTagArea.serveAlertFile("a2.png", "image/png", image, KEY);
        // Each alert is one more hour older (3,600,000 ms steps), so newest first gives a1, a2,
        // a3, a4, the order the pages return.
        addAlert("a1", "CAM1", 1, now - 3_600_000L, null);
        addAlert("a2", "CAM2", 2, now - 7_200_000L, new JSONObject().put("videoUrl", videoUrl)
                .put("imageUrl", imageUrl).put("videoPwd", KEY).put("photoPwd", KEY));
        addAlert("a3", "CAM1", 2, now - 10_800_000L, null);
        addAlert("a4", "CAM3", 2, now - 14_400_000L, null);
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
    }

    private void addAlert(String id, String uid, int category, long time, JSONObject more) throws Exception {
        // The common keys are put into the given object, so a2 keeps its URLs and passwords next
        // to them.
        JSONObject alert = more != null ? more : new JSONObject();
        HomeSceneArea.addAlert("10001", alert.put("alertId", id).put("uid", uid).put("type", 1)
                .put("category", category).put("time", time));
    }

    private List<String> page(AlertViewModel model, int... categories) {
        // blockingFirst blocks until the first page is emitted; the uid list is fixed here, so no
        // page ever includes CAM3.
        PagedList<Alert> page = model.fetchAlertPage("10001", false, new String[]{"CAM1", "CAM2"},
                Alert.getQueryStartTime(), end, categories).blockingFirst();
        List<String> ids = new ArrayList<>();
        for (Alert alert : page) {
            // getMid gives the id that the assertions compare with the alertId values set up
            // above.
            ids.add(alert.getMid());
        }
        return ids;
    }

    @Test
    public void aPageOfTheChosenCamerasAndCategoriesLoadsAndAnAlertIsDeletedThere() throws Exception {
        AlertViewModel model = new AlertViewModel();
        // Category 2 on CAM1 and CAM2 gives a2 and a3; an empty category list gives all three
        // alerts of those cameras.
        assertEquals(Arrays.asList("a2", "a3"), page(model, 2));
        assertEquals(Arrays.asList("a1", "a2", "a3"), page(model));

        PagedList<Alert> page = model.fetchAlertPage("10001", false, new String[]{"CAM2"},
                Alert.getQueryStartTime(), end, new int[]{2}).blockingFirst();
        // The only category 2 alert on CAM2 is a2, so this deletes a2.
        model.deleteAlert(page.get(0));
        // latestAlertTime for CAM2 drops to 0 once the local store holds no CAM2 alert, which
        // marks the local delete as done.
        idleUntil(() -> AlertRepository.getAlertDao().latestAlertTime(new String[]{"CAM2"}) == 0);

        assertEquals(Arrays.asList("a1", "a3", "a4"), HomeSceneArea.alertIdsOf("10001"));
        // a2 is gone both from the server's list and from a fresh local page.
        assertEquals(Arrays.asList("a3"), page(model, 2));
    }

    @Test
    public void anAlertTheCloudDoesNotDeleteStaysListed() throws Exception {
        AlertViewModel model = new AlertViewModel();
        Alert gone = model.fetchAlertPage("10001", false, new String[]{"CAM1"},
                Alert.getQueryStartTime(), end, new int[]{1}).blockingFirst().get(0);
        // An alert id the server does not hold makes the server-side delete fail, while the mid
        // stays "a1".
        gone.setAlertId("not-there");
        model.deleteAlert(gone);
        // A failed delete gives no signal to wait on, so a fixed sleep lets it finish before
        // checking that nothing changed.
        Thread.sleep(300);

        assertEquals(4, HomeSceneArea.alertIdsOf("10001").size());
        // The page still lists a1, so a delete the server refuses does not remove the alert
        // locally either.
        assertEquals(Arrays.asList("a1", "a2", "a3"), page(model));
    }

    @Test
    public void anAlertsVideoDownloadsToAFileAndItsImageLoads() throws Exception {
        Alert alert = new AlertViewModel().fetchAlertPage("10001", false, new String[]{"CAM2"},
                Alert.getQueryStartTime(), end, new int[]{2}).blockingFirst().get(0);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        File target = new File(activity.getCacheDir(), "a2.mp4");
        AtomicReference<String> saved = new AtomicReference<>();
        // execute takes the source URL and the target path; exactly one of the two callbacks sets
        // saved, to the path or to "failed".
        new DownloadAlertVideoTask(alert, activity, new DownloadAlertVideoTask.DownloadCallback() {
            @Override
            public void onDownloadSuccess(Alert alert, String path) {
                saved.set(path);
            }

            @Override
            public void onDownloadFailed(Alert alert) {
                saved.set("failed");
            }
        }).execute(alert.getVideoUrl(), target.getPath());
        idleUntil(() -> saved.get() != null);
        assertEquals(target.getPath(), saved.get());
        // Only the first video.length bytes are compared, so trailing bytes in the file would not
        // fail the check.
        assertArrayEquals(video, Arrays.copyOf(Files.readAllBytes(target.toPath()), video.length));

        RoundImageView2 view = new RoundImageView2(activity, Robolectric.buildAttributeSet().build());
        // onNext starts loading a2's image; the test then waits for the file at getImagePath
        // rather than for the view.
        new AlertImageSubscriber(view, alert, new ImageView(activity)).onNext(alert);
        File imageFile = new File(alert.getImagePath(activity));
        idleUntil(imageFile::exists);
        assertArrayEquals(image, Arrays.copyOf(Files.readAllBytes(imageFile.toPath()), image.length));
    }

    @Test
    public void aVideoTheServerDoesNotHaveFails() throws Exception {
        // This bare alert has only a mid, and the URL below names a file the server does not
        // serve.
        Alert alert = new Alert();
        alert.setMid("x");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        File target = new File(activity.getCacheDir(), "x.mp4");
        AtomicReference<Alert> failed = new AtomicReference<>();
        new DownloadAlertVideoTask(alert, activity, new DownloadAlertVideoTask.DownloadCallback() {
            @Override
            public void onDownloadSuccess(Alert alert, String path) {
            }

            @Override
            public void onDownloadFailed(Alert alert) {
                failed.set(alert);
            }
        }).execute(SERVER.url() + "alert/files/missing.mp4", target.getPath());
        idleUntil(() -> failed.get() != null);
        assertEquals(alert, failed.get());
        // A failed download must leave either no file or an empty one at the target.
        assertTrue(!target.exists() || target.length() == 0);
    }
}
