/*
 * Opens the cloud image index screen for a signed-in camera in Robolectric and checks how the
 * day's images are loaded and shown. Before each test, four images are seeded on SERVER, three for
 * yesterday and one for three days ago. The screen is opened with CURRENT_DATE days like those the
 * video screen passes. The tests read the sticky grid's rows through its adapter, inspect the
 * image queries SERVER recorded, and check the downloaded thumbnail, a date picked in the calendar
 * popup, and the empty state after a server failure.
 */
package com.syvolin.cloud.newCloud;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.http.crypto.HmacSha1;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.view.StickyGridHeadersGridView;
import com.syvolin.base.view.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudImageIndexTest {
    private static final byte[] PICTURE = "a jpeg of the porch".getBytes();
    /**
     * Local midnight of the day before the test runs, in epoch milliseconds.
     */
    private long yesterday;
    private long threeDaysAgo;
    private ActivityController<CloudImageIndexActivity> screen;

    /**
     * Steps back daysAgo calendar days from now and clears the time fields, so midnight(1) is
     * 00:00:00.000 local time yesterday.
     */
    private static long midnight(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Before
    public void signedInWithACameraAndItsImages() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25")
                .put("password", "cam-pw").put("firmwareVersion", "9.1.0"));
        // CAM2 has no images seeded; the failure test opens this camera.
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("configName", "y25"));
        yesterday = midnight(1);
        threeDaysAgo = midnight(3);
        // Image times are offsets from midnight: 9:15, 14:30 and 15:00 yesterday, and 20:00 three
        // days ago.
        SERVER.imageArea().addImage("CAM1", yesterday + (9 * 60 + 15) * 60000L, 100, PICTURE);
        SERVER.imageArea().addImage("CAM1", yesterday + (14 * 60 + 30) * 60000L, 1, PICTURE);
        SERVER.imageArea().addImage("CAM1", yesterday + 15 * 3600000L, 1, PICTURE);
        SERVER.imageArea().addImage("CAM1", threeDaysAgo + 20 * 3600000L, 103, PICTURE);
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    /** The screen as the video screen opens it: the camera and its days with video. */
    private CloudImageIndexActivity open() {
        return open("CAM1");
    }

    private CloudImageIndexActivity open(String uid) {
        ArrayList<CloudVideoDay> days = new ArrayList<>();
        // Days are listed oldest first, and each timeStamp is in seconds, so the millisecond
        // midnight is divided by 1000.
        for (long day : new long[]{threeDaysAgo, yesterday}) {
            CloudVideoDay videoDay = new CloudVideoDay();
            videoDay.timeStamp = day / 1000;
            videoDay.isHasVideo = true;
            days.add(videoDay);
        }
        Intent intent = new Intent(BaseApplication.getInstance(), CloudImageIndexActivity.class)
                .putExtra("uid", uid).putParcelableArrayListExtra("CURRENT_DATE", days);
        // setup() runs the activity up to resumed; the controller is kept so close() can destroy
        // it.
        screen = Robolectric.buildActivity(CloudImageIndexActivity.class, intent).setup();
        return screen.get();
    }

    /** The app's screen list outlives one test's application: close the screen. */
    @After
    public void close() {
        // screen stays null when a test fails before opening the activity.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** The grid's rows: a header as its time range, a row of images as "n images". */
    private static List<String> rows(CloudImageIndexActivity activity) {
        StickyGridHeadersGridView grid = activity.findViewById(R.id.cloudImageGridView);
        ListAdapter rows = grid.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view. A row with a
            // cloudImageSubtitle2 view is a header and contributes its text; any other row
            // contributes its image count as "n images".
            View row = rows.getView(i, null, grid);
            TextView range = row.findViewById(R.id.cloudImageSubtitle2);
            texts.add(range != null ? range.getText().toString() : countImages(row) + " images");
        }
        return texts;
    }

    private static int countImages(View row) {
        // Counts the direct children of an image row that contain an ivImage view.
        ViewGroup cells = (ViewGroup) row;
        int count = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i).findViewById(R.id.ivImage) != null) {
                count++;
            }
        }
        return count;
    }

    private static List<String> imageQueriesFrom() {
        List<String> starts = new ArrayList<>();
        // Keeps the start_time of every image query in the order SERVER received them, so the last
        // element belongs to the most recent load.
        SERVER.received().stream().filter(r -> r.path.equals("/v4/cloud/get_cloud_images"))
                .forEach(r -> starts.add(r.params.get("start_time")));
        return starts;
    }

    @Test
    public void theDaysImagesLoadGroupedByTimeOfDay() throws Exception {
        CloudImageIndexActivity activity = open();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.cloudImageGridView);
        // The grid loads asynchronously, so the test waits until it is visible and has rows.
        idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() > 0);

        // The expected rows follow the screen's grouping as asserted: two images under
        // 12:00–18:00, one under 06:00–12:00, one under 18:00–24:00, with headers in that order.
        assertEquals(List.of("12:00 -- 18:00", "2 images", "06:00 -- 12:00", "1 images",
                "18:00 -- 24:00", "1 images"), rows(activity));
        // the images are asked for with the camera's pincode
        assertEquals(HmacSha1.CreateHash("cam-pw", "CAM1"), SERVER.received().stream()
                .filter(r -> r.path.equals("/v4/cloud/get_cloud_images")).findFirst().get().params.get("pincode"));
        // An image record with the 15:00 image's uid and time yields the local thumbnail path for
        // that image. The test waits for the file to exist and then checks that it holds exactly
        // the seeded bytes.
        CloudImageInfo newest = new CloudImageInfo();
        newest.uid = "CAM1";
        newest.createTime = yesterday + 15 * 3600000L;
        File picture = new File(newest.getVideoThumbnailLocalPath(activity));
        idleUntil(picture::exists);
        assertArrayEquals(PICTURE, Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void pickingADateReloadsThatDay() throws Exception {
        CloudImageIndexActivity activity = open();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.cloudImageGridView);
        idleUntil(() -> grid.getAdapter().getCount() > 0);

        activity.findViewById(R.id.dateTextView).performClick();
        // Clicking the date text shows a popup window; Robolectric's shadow of the application
        // returns the most recently shown one.
        PopupWindow popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        MaterialCalendarView calendar = popup.getContentView().findViewById(R.id.calendarView);
        CalendarDay day = CalendarDay.from(threeDaysAgo);
        calendar.setSelectedDate(day);
        calendar.findViewWithTag(day).performClick();
        // Two adapter rows means one header plus one row of images, which is the single 20:00
        // image three days ago.
        idleUntil(() -> grid.getAdapter().getCount() == 2);

        assertEquals(List.of("18:00 -- 24:00", "1 images"), rows(activity));
        // The last image query starts at that day's midnight in seconds.
        assertEquals(String.valueOf(threeDaysAgo / 1000), imageQueriesFrom().get(imageQueriesFrom().size() - 1));
        // After the pick, the date label shows the time of that day's image, and the popup is
        // closed.
        assertEquals(TimeUtils.formatDateTime(threeDaysAgo + 20 * 3600000L),
                ((TextView) activity.findViewById(R.id.dateTextView)).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void whenTheCloudFailsTheScreenShowsTheStoredImagesNoneHereInsteadOfWaiting() throws Exception {
        // Only the next image query answers with HTTP 500; the screen then shows its empty layout
        // and hides the grid.
        SERVER.failNext("/v4/cloud/get_cloud_images", 500);
        CloudImageIndexActivity activity = open("CAM2");
        View empty = activity.findViewById(R.id.cloudImageEmptyLayout);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cloudImageGridView).getVisibility());
    }
}
