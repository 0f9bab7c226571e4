/*
 * Checks that the video download screen retries a stored download. Setup gives account 10001
 * camera CAM1, with three video segments on SERVER starting at START. It then clears the record
 * store and fetches the devices. Each test stores one record, opens the screen, taps its row and
 * polls the stored record's status. A stretch on the segments ends with a file holding them joined
 * in order. A stretch past them ends in status 2, with the recorder not left busy. The store and
 * the screen list outlive one test's application, so records are deleted in setup and the screen
 * is closed after each test.
 */
package com.syvolin.cloud.newCloud;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.BaseApplication;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.image.CloudRecordManager;
import com.syvolin.cloud.newCloud.image.CloudRecordManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudVideoDownloadTest {
    /**
     * Seconds since the epoch; the video starts here, and records take it in milliseconds.
     */
    private static final long START = 1_765_000_000L;
    private ActivityController<CloudVideoDownloadActivity> screen;
    /**
     * Segment sizes are 14, 7 and 5 bytes, 26 in all, which is the size the row reports.
     */
    private static final byte[][] SEGMENTS = {"first segment ".getBytes(), "second ".getBytes(), "third".getBytes()};

    @Before
    public void signedInWithACameraAndItsCloudVideo() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25"));
        SERVER.imageArea().addVideo("CAM1", START, SEGMENTS);
        signIn("ann@example.com", "pw");
        // The store outlives one test's application.
        CloudRecordManager.getInstance().deleteRecords(CloudRecordManager.getInstance().queryRecords("10001"));
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    /** A record as the video screen stores it: a stretch of CAM1's video, its download failed. */
    private static CloudRecordInfo failedRecord(long start, long end) {
        // The record's times are in milliseconds, hence start * 1000 and end * 1000.
        CloudRecordInfo info = new CloudRecordInfo(1, "10001", "CAM1", 2, start * 1000, end * 1000,
                System.currentTimeMillis());
        CloudRecordManager.getInstance().updateRecord(info);
        return info;
    }

    private static CloudRecordInfo stored() {
        List<CloudRecordInfo> records = CloudRecordManager.getInstance().queryRecords("10001");
        // Exactly one record must exist for the account; any other count fails the test.
        assertEquals(1, records.size());
        return records.get(0);
    }

    private CloudVideoDownloadActivity open() {
        screen = Robolectric.buildActivity(CloudVideoDownloadActivity.class).setup();
        return screen.get();
    }

    /** The app's screen list outlives one test's application: close the screen. */
    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private static void tapRow(CloudVideoDownloadActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Clicks the row at adapter position 0, the single stored record.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void aChosenVideosSegmentsAreFetchedAndSavedAsAFile() throws Exception {
        // START to START + 30 falls on the segments added in setup.
        failedRecord(START, START + 30);
        CloudVideoDownloadActivity activity = open();

        tapRow(activity);
        // Polls the store, which the download updates in the background, until status 0.
        idleUntil(() -> stored().status == 0);

        CloudRecordInfo record = stored();
        assertEquals(0, record.status);
        assertArrayEquals("first segment second third".getBytes(), Files.readAllBytes(Paths.get(record.filePath)));
        // One more second lets the row redraw with its final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView state = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoDownloadState);
        // 26 B is the sum of the three segment sizes.
        assertEquals(activity.getString(R.string.cloud_videoDownloadSuccessful) + " 26 B", state.getText().toString());
    }

    @Test
    public void aStretchWithNoCloudVideoEndsFailedAndSaysSo() throws Exception {
        // START + 100 to START + 130 lies past the segments, so SERVER has no video for it.
        failedRecord(START + 100, START + 130);
        CloudVideoDownloadActivity activity = open();

        tapRow(activity);
        idleUntil(() -> stored().status == 2);

        // The request gives the stretch's start in seconds, not in milliseconds.
        assertEquals(String.valueOf(START + 100), SERVER.received().stream()
                .filter(r -> r.path.equals("/v4/cloud/get_cloud_video")).findFirst().get().params.get("start_time"));
        assertEquals(2, stored().status);
        assertFalse("a later download is not refused", CloudRecordManager2.getInstance().isRecording());
    }
}
